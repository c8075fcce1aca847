/*
 * Turns the language children of an extra-languages element into a normalized string array. Each
 * value is trimmed and lower-cased, and values are kept in document order.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCALogService;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ARCAGenReadersObjectReaderExtraLanguagesCfg {

	private static final String XML_TAG_LANGUAGE="language";
	
	private String[] extraLanguageArray;
	
	public ARCAGenReadersObjectReaderExtraLanguagesCfg(Element rootElement) {
		// Values are gathered in a growable list first because the number of language tags is
		// unknown until the loop ends.
		List list=new ArrayList();
		Node current=rootElement.getFirstChild();
		while (current!=null) {
			if (current instanceof Element) {
				Element el=(Element) current;
				String nodeName=el.getNodeName();
				if (nodeName.equalsIgnoreCase(XML_TAG_LANGUAGE)) {
					// Normalizes case and spacing, e.g. " EN " becomes "en". Duplicates are kept
					// and lowercasing uses the default locale.
					list.add(el.getFirstChild().getNodeValue().trim().toLowerCase());
				} else
					ARCALogService.alert(new StringBuffer("[Config] Loading /general/readers/object-reader/extra-languages").append(" - Unexpected tag: ").append(nodeName).toString());
			}
			current=current.getNextSibling();
		}
		// The array is sized to the list, so with no language tags the result is an empty array
		// rather than null.
		extraLanguageArray=(String[])list.toArray(new String[list.size()]);
	}

	public String[] getExtraLanguageArray() {
		return extraLanguageArray;
	}
}
