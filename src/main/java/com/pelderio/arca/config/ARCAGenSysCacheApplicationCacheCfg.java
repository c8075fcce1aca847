/*
 * Reads the application cache timeouts, given in seconds in the configuration, and stores them in
 * milliseconds. Both come from child element text matched by tag name ignoring case.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCALogService;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ARCAGenSysCacheApplicationCacheCfg {
	// XML tags
	private static final String XML_TAG_DEFAULT_ENTRY_TIME_OUT = "default-entry-timeout";
	private static final String XML_TAG_MIN_ENTRY_TIMEOUT = "min-entry-timeout";

	private int defaultEntryTimeoutMS;
	private int minEntryTimeoutMS;

	public ARCAGenSysCacheApplicationCacheCfg(Element generalElement) {
		for (Node currentChild = generalElement.getFirstChild(); currentChild != null; currentChild = currentChild.getNextSibling()) {
			if (currentChild instanceof Element) {
				Element currentElement = (Element)currentChild;
				String elementName = currentElement.getNodeName();
				// The text is read before the tag is checked, so every child element, even an
				// unexpected one, must have a child node or this line throws.
				String value = currentElement.getFirstChild().getNodeValue();

				// Example: '30' becomes 30000 ms; int arithmetic wraps for values above 2147483
				// seconds.
				if (elementName.equalsIgnoreCase(XML_TAG_DEFAULT_ENTRY_TIME_OUT)) {
					// Default entry timeout
					this.defaultEntryTimeoutMS = Integer.parseInt(value) * 1000;
				} else if (elementName.equalsIgnoreCase(XML_TAG_MIN_ENTRY_TIMEOUT)) {
					// Min entry timeout
					this.minEntryTimeoutMS = Integer.parseInt(value) * 1000;
				} else {
					ARCALogService.alert(
						new StringBuffer("[Config] Loading /general/system/cache/application-cache")
							.append(" - Unexpected tag: ")
							.append(elementName).toString());
				}
			}
		}
	}

	public int getDefaultEntryTimeoutMS() {
		return this.defaultEntryTimeoutMS;
	}

	public int getMinEntryTimeoutMS() {
		return this.minEntryTimeoutMS;
	}
}
