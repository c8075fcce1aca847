/*
 * Parses one activity filtering rule inside a referential. The rule is tied to a person super
 * domain id and has a default filtering mode, either all or active, plus an optional exceptions
 * list of service-class names. The referential type and name are passed in only to build paths for
 * log and error messages. An unrecognized default-filtering value is both logged and thrown as a
 * RuntimeException, so the enclosing rules list is never built with an invalid rule.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCAIdentifier;
import com.pelderio.arca.ARCALogService;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ARCAGenReferentialActivityFilteringRuleCfg {

	/**
	 * The values stored in defaultFiltering, matching the attribute values "all" and "active".
	 */
	public static final int FILTERING_ALL=0;
	public static final int FILTERING_ACTIVE=1;
	
	private static final String XML_ATTR_PERSON_SUPER_DOMAIN_ID="person-super-domain-id";
	private static final String XML_ATTR_DEFAULT_FILTERING="default-filtering";

	private static final String XML_TAG_EXCEPTIONS="exceptions";
	private static final String XML_TAG_SERVICE_CLASS="service-class";
	
	private String referentialName;
	private ARCAIdentifier personSuperDomainId;
	private int defaultFiltering;
	/**
	 * Null when no exceptions tag is present; otherwise a list copied from the string set that
	 * ARCACommonStringSetCfg reads out of the service-class children.
	 */
	private List exceptionList;
	
	public ARCAGenReferentialActivityFilteringRuleCfg(Element rootElement,String referentialType, String referentialName) {
		this.referentialName=referentialName;
		personSuperDomainId=new ARCAIdentifier(rootElement.getAttribute(XML_ATTR_PERSON_SUPER_DOMAIN_ID));
		String defaultFilteringAttr=rootElement.getAttribute(XML_ATTR_DEFAULT_FILTERING);
		// The comparison ignores case, so "ACTIVE" and "Active" both map to FILTERING_ACTIVE.
		if (defaultFilteringAttr.equalsIgnoreCase("all"))
			defaultFiltering=FILTERING_ALL;
		else if (defaultFilteringAttr.equalsIgnoreCase("active"))
			defaultFiltering=FILTERING_ACTIVE;
		else {
			ARCALogService.alert(new StringBuffer("[Config] Loading /general/referentials/referential#type=").append(referentialType).append("#name=").append(referentialName).append("/activity-filtering-rules/activity-filtering-rule - Illegal ").append(XML_ATTR_DEFAULT_FILTERING).append(" attribute: ").append(defaultFilteringAttr).append(" - 'all' or 'active' expected").toString());
			// The exception stops the constructor, so no location string is built and no children
			// are read for a rule with a bad value.
			throw new RuntimeException(new StringBuffer("[Config] Loading /general/referentials/referential#type=").append(referentialType).append("#name=").append(referentialName).append("/activity-filtering-rules/activity-filtering-rule - Illegal ").append(XML_ATTR_DEFAULT_FILTERING).append(" attribute: ").append(defaultFilteringAttr).append(" - 'all' or 'active' expected").toString());
		}
		// The path combines the referential type and name with the rule's id and filtering
		// attribute, e.g. type "T", name "N", filtering "active" gives
		// ".../referential#type=T#name=N/activity-filtering-rules/activity-filtering-rule#person-super-domain-id=<id>#default-filtering=active".
		String location=new StringBuffer("/general/referentials/referential#type=").append(referentialType).append("#name=").append(referentialName).append("/activity-filtering-rules/activity-filtering-rule#").append(XML_ATTR_PERSON_SUPER_DOMAIN_ID).append("=").append(personSuperDomainId).append("#").append(XML_ATTR_DEFAULT_FILTERING).append("=").append(defaultFilteringAttr).toString();
		Node current=rootElement.getFirstChild();
		while (current!=null) {
			if (current instanceof Element) {
				Element el=(Element) current;
				String nodeName=el.getNodeName();
				if (nodeName.equalsIgnoreCase(XML_TAG_EXCEPTIONS)) {
					// A repeated exceptions tag replaces the earlier list.
					exceptionList=new ArrayList(new ARCACommonStringSetCfg(el,location+"/"+XML_TAG_EXCEPTIONS,XML_TAG_SERVICE_CLASS).getStringSet());
				} else
					ARCALogService.alert(new StringBuffer("[Config] Loading ").append(location).append(" - Unexpected tag: ").append(nodeName).toString());
			}
			current=current.getNextSibling();
		}
	}

	public int getDefaultFiltering() {
		return defaultFiltering;
	}

	public List getExceptionList() {
		return exceptionList;
	}

	public ARCAIdentifier getPersonSuperDomainId() {
		return personSuperDomainId;
	}

	public String getReferentialName() {
		return referentialName;
	}
}
