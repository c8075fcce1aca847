/*
 * Builds one ARCAGenReferentialCfg for each referential child of the referentials element, in
 * document order, and keeps them in a list. A referential whose constructor throws, for instance
 * on a bad type attribute, ends the whole load; other tags only raise an alert.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCALogService;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
* Configuration read access for all referential generic features.
*/
public class ARCAGenReferentialsCfg {

	/* private constants */

	private static final String XML_TAG_REFERENTIAL = "referential";

	/* private attributes */

	private List referentialConfigList;

	/**
	* Constructor.
	*/
	public ARCAGenReferentialsCfg ( final Element rootElement ) {
		this.referentialConfigList = new ArrayList();
		for ( Node currentChild = rootElement.getFirstChild() ; currentChild != null ; currentChild = currentChild.getNextSibling() ) {
			if ( currentChild instanceof Element ) {
				final Element currentElement = (Element) currentChild;
				final String elementName = currentElement.getNodeName();
				if ( elementName.equalsIgnoreCase(XML_TAG_REFERENTIAL) ) {
					this.referentialConfigList.add(new ARCAGenReferentialCfg(currentElement));
				} else {
					ARCALogService.alert(
						new StringBuffer("[Config] Loading /general/referentials - Unexpected tag: ").append(elementName).toString()
					);
				}
			}
		}
	}

	/**
	 * Returns the stored list itself, which is empty but not null when there are no referential
	 * children.
	 */
	public List getReferentialConfigList () {
		return this.referentialConfigList;
	}

}
