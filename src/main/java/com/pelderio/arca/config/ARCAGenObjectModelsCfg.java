/*
 * Collects every object-model child of the object-models element as an ARCAGenObjectModelCfg, in
 * document order. Other element tags are logged against the "/general/object-models" location and
 * ignored.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCALogService;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ARCAGenObjectModelsCfg {

	private static final String XML_TAG_OBJECT_MODEL="object-model";
	
	/**
	 * Raw list of ARCAGenObjectModelCfg, empty but never null when the section has no object-model
	 * tags. The getter returns this live list itself.
	 */
	private List objectModelConfigList;
	
	public ARCAGenObjectModelsCfg(Element rootElement) {
		objectModelConfigList=new ArrayList();
		String location="/general/object-models";
		Node current=rootElement.getFirstChild();
		while (current!=null) {
			if (current instanceof Element) {
				Element el=(Element) current;
				String nodeName=el.getNodeName();
				if (nodeName.equalsIgnoreCase(XML_TAG_OBJECT_MODEL)) 
					objectModelConfigList.add(new ARCAGenObjectModelCfg(el));
				else
					ARCALogService.alert(new StringBuffer("[Config] Loading ").append(location).append(" - Unexpected tag: ").append(nodeName).toString());
			}
			current=current.getNextSibling();
		}
	}

	public List getObjectModelConfigList() {
		return objectModelConfigList;
	}

}
