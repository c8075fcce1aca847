/*
 * Reads two boolean flags, load-all and load-roots, from a referential's dao element. Each flag
 * stays false when its tag is absent, and unknown tags are logged as alerts without stopping the
 * load.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCALogService;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
* Configuration read access for referential DAO features.
*/
public class ARCAGenReferentialDAOCfg {

	/* private constants */

	private static final String XML_TAG_LOAD_ALL = "load-all";
	private static final String XML_TAG_LOAD_ROOTS = "load-roots";

	/* private attributes */

	private boolean loadAll;
	private boolean loadRoots;

	/**
	* Constructor.
	*/
	public ARCAGenReferentialDAOCfg ( final Element rootElement, final String referentialType, final String referentialName ) {
		for ( Node currentChild = rootElement.getFirstChild() ; currentChild != null ; currentChild = currentChild.getNextSibling() ) {
			if ( currentChild instanceof Element ) {
				final Element currentElement = (Element) currentChild;
				final String elementName = currentElement.getNodeName();
				if ( elementName.equalsIgnoreCase(XML_TAG_LOAD_ALL) ) {
					// Boolean.valueOf gives true only for the text "true" in any case, so "yes",
					// "1" or " true " with spaces all give false; an empty element has no first
					// child, and this line would then throw NullPointerException.
					this.loadAll = Boolean.valueOf(currentElement.getFirstChild().getNodeValue()).booleanValue();
				} else if ( elementName.equalsIgnoreCase(XML_TAG_LOAD_ROOTS) ) {
					this.loadRoots = Boolean.valueOf(currentElement.getFirstChild().getNodeValue()).booleanValue();
				} else {
					ARCALogService.alert(
						new StringBuffer("[Config] Loading /general/referentials/referential#type=").append(referentialType).append("#name=").append(referentialName).append("/dao - Unexpected tag: ").append(elementName).toString()
					);
				}
			}
		}
	}

	public boolean isLoadAll () {
		return this.loadAll;
	}

	public boolean isLoadRoots () {
		return this.loadRoots;
	}

}
