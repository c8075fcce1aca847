/*
 * Parses one context element's XML definition into a user-modify flag, a default code and
 * description, and per-language codes and descriptions. The per-language entries are keyed by the
 * trimmed, lowercased xml:lang value. The nested PresentationData reads the code and description
 * children of a default-presentation or presentation element. Lookups by language fall back to the
 * defaults only when that key has no presentation.
 */
package com.pelderio.arca;

import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ApplicationUserContextElementMetaData extends ContextElementMetaData
{

    /**
     * Holds the code and description of one presentation element; a missing child leaves its field
     * null, and a repeated child overwrites the earlier value.
     */
    private static class PresentationData
    {


	private String code;
	private String description;



	public PresentationData(String code, String description)
	{
	    this.code	        = code;
	    this.description    = description;
	}

	public PresentationData(Element pElement)
	{
	    NodeList	    list	= pElement.getChildNodes();
	    Node	    node;
	    String	    name;
	    String	    value;

	    for (int i = 0; i < list.getLength(); i++)
	    {

		node = list.item(i);

		if (node instanceof Element)
		{

		    name    = node.getNodeName();
		    // An empty code or description element has no child node and gives a null value
		    // here.
		    value   = (node.getFirstChild() == null) ? null : node.getFirstChild().getNodeValue();

		    // Tag names are matched ignoring case; any other child element is ignored.
		    if (name.equalsIgnoreCase(ApplicationUserContextElementMetaData.XML_TAG_CODE))
		    {
			this.code = value;
		    }
		    else if (name.equalsIgnoreCase(ApplicationUserContextElementMetaData.XML_TAG_DESCRIPTION))
		    {
			this.description = value;
		    }

		}

	    }

	}



	public String getCode()
	{
	    return code;
	}

	public String getDescription()
	{
	    return description;
	}

    }



    public final static String	XML_TAG_DEFAULT_PRESENTATION    = "default-presentation";
    public final static String	XML_TAG_PRESENTATION		    = "presentation";
    public final static String	XML_TAG_CODE			    = "code";
    public final static String	XML_TAG_DESCRIPTION		    = "description";



    public final static String	XML_ATTR_USER_MODIFY		    = "user-modify";
    public final static String	XML_ATTR_LANG			    = "xml:lang";



    protected String	   defaultCode;
    protected String	   defaultDescription;
    protected boolean	   userModify;
    protected HashMap	   presentationDataMap = null;



    public ApplicationUserContextElementMetaData	(Element pElement)
    {
	super(pElement);

	PresentationData    presData;

	// Boolean.valueOf gives true only for the text "true" in any letter case, so any other value
	// gives false.
	this.userModify = Boolean.valueOf(pElement.getAttribute(XML_ATTR_USER_MODIFY)).booleanValue();

	ARCALogService.debug(new StringBuffer(String.valueOf(this.getClass().getName()))
                .append(".ContextElementMetaData() - name=")                   
		.append(super.name)
                .append(" type=")                   
		.append(super.type)
                .append(" userModify=")                   
		.append(userModify)
		.toString());

	presentationDataMap = new HashMap();

	NodeList list = pElement.getChildNodes();
	Node	 node;
	Element  subElement;

	for (int i = 0; i < list.getLength(); i++)
	{

	    node = list.item(i);

	    if (node instanceof Element)
	    {

		subElement = (Element) node;

		if (subElement.getNodeName().equalsIgnoreCase(XML_TAG_DEFAULT_PRESENTATION))
		{
		    // A repeated default-presentation overwrites the earlier defaults; without one, both
		    // defaults stay null.
		    presData = new PresentationData(subElement);
		    this.defaultCode		= presData.getCode();
		    this.defaultDescription = presData.getDescription();
		}
		else if (subElement.getNodeName().equalsIgnoreCase(ApplicationUserContextElementMetaData.XML_TAG_PRESENTATION))
		{
		    // The language key is trimmed and lowercased, so lookups must pass the lowercased
		    // form; a repeated language replaces the earlier entry.
		    String attr = subElement.getAttribute(XML_ATTR_LANG).trim().toLowerCase();

		    presData = new PresentationData(subElement);

		    presentationDataMap.put(attr, presData);
		}
		else
		{
		    // Unknown child elements are only logged as warnings, not rejected.
		    ARCALogService.warning(new StringBuffer(String.valueOf(this.getClass().getName()))
			    .append(".ApplicationUserContextElementMetaData() - Element inattendu ")
			    .append(subElement.getNodeName())
			    .toString());

		}

	    }

	}
    }



    /**
     * Looks the language up exactly as given; for example, "en" finds a presentation declared with
     * xml:lang=" EN ", but "EN" falls back to the default code. A presentation that has no code
     * child returns null rather than the default.
     */
    public String getCode(String pLang)
    {
	PresentationData pPresentationData = (PresentationData) presentationDataMap.get(pLang);

	if (pPresentationData == null)
	{
	    return this.defaultCode;
	}
	else
	{
	    return pPresentationData.getCode();
	}

    }

    public String getDefaultCode()
    {
	return this.defaultCode;
    }

    public String getDefaultDescription()
    {
	return this.defaultDescription;
    }

    public String getDescription(String pLang)
    {
	PresentationData pPresentationData = (PresentationData) presentationDataMap.get(pLang);

	if (pPresentationData == null)
	{
	    return this.defaultDescription;
	}
	else
	{
	    return pPresentationData.getDescription();
	}

    }

    /**
     * Exact-key test used by the reader to decide whether a language has its own presentation.
     */
    public boolean isLangAvailable(String pLang)
    {
	return presentationDataMap.containsKey(pLang);
    }

    public boolean isUserModify()
    {
	return this.userModify;
    }

    public String toString() {

	StringBuffer sb = new StringBuffer();

	sb.append("name=");
	sb.append(this.getName());
	sb.append(" userModify=");
	sb.append(this.isUserModify());

	return sb.toString();

    }

}
