/*
 * Reads the readers section, which at present holds a single object-reader configuration. Other
 * tags are logged and skipped.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCALogService;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ARCAGenReadersCfg {

	private static final String XML_TAG_OBJECT_READER="object-reader";
	
	/**
	 * Null when there is no object-reader tag. If the tag repeats, the last one replaces the
	 * earlier ones.
	 */
	private ARCAGenReadersObjectReaderCfg objectReaderConfig;
	
	public ARCAGenReadersCfg(Element rootElement) {
		Node current=rootElement.getFirstChild();
		while (current!=null) {
			if (current instanceof Element) {
				Element el=(Element) current;
				String nodeName=el.getNodeName();
				if (nodeName.equalsIgnoreCase(XML_TAG_OBJECT_READER)) 
					objectReaderConfig=new ARCAGenReadersObjectReaderCfg(el);
				else
					ARCALogService.alert(new StringBuffer("[Config] Loading /general/readers").append(" - Unexpected tag: ").append(nodeName).toString());
			}
			current=current.getNextSibling();
		}
	}

	public ARCAGenReadersObjectReaderCfg getObjectReaderConfig() {
		return objectReaderConfig;
	}
}
