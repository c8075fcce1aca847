/*
 * Reads the object-reader element, whose only recognized child is extra-languages. That child is
 * parsed by ARCAGenReadersObjectReaderExtraLanguagesCfg, and anything else is logged.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCALogService;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ARCAGenReadersObjectReaderCfg {

	private static final String XML_TAG_EXTRA_LANGUAGES="extra-languages";
	
	/**
	 * Null when extra-languages is absent, so callers must check before calling
	 * getExtraLanguageArray on it.
	 */
	private ARCAGenReadersObjectReaderExtraLanguagesCfg extraLanguagesConfig;
	
	public ARCAGenReadersObjectReaderCfg(Element rootElement) {
		Node current=rootElement.getFirstChild();
		while (current!=null) {
			if (current instanceof Element) {
				Element el=(Element) current;
				String nodeName=el.getNodeName();
				if (nodeName.equalsIgnoreCase(XML_TAG_EXTRA_LANGUAGES)) {
					extraLanguagesConfig=new ARCAGenReadersObjectReaderExtraLanguagesCfg(el);
				} else
					ARCALogService.alert(new StringBuffer("[Config] Loading /general/readers/object-reader").append(" - Unexpected tag: ").append(nodeName).toString());
			}
			current=current.getNextSibling();
		}
	}

	public ARCAGenReadersObjectReaderExtraLanguagesCfg getExtraLanguagesConfig() {
		return extraLanguagesConfig;
	}
}
