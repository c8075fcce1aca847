/*
 * Builds the relation-plugins section as a list of plugin configurations in document order. Each
 * plugin child becomes an ARCAGenObjectModelPluginsRelationPluginCfg, and any other element tag is
 * reported through ARCALogService.alert.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCALogService;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ARCAGenObjectModelPluginsRelationPluginsCfg {

	private static final String XML_TAG_PLUGIN="plugin";
	
	/**
	 * Raw list of ARCAGenObjectModelPluginsRelationPluginCfg. It is created before the loop, so it
	 * is empty rather than null when there are no plugin tags.
	 */
	private List pluginConfigList;
	
	public ARCAGenObjectModelPluginsRelationPluginsCfg(Element root) {
		pluginConfigList=new ArrayList();
		Node current=root.getFirstChild();
		while (current!=null) {
			if (current instanceof Element) {
				Element el=(Element) current;
				String nodeName=el.getNodeName();
				if (nodeName.equalsIgnoreCase(XML_TAG_PLUGIN)) 
					pluginConfigList.add(new ARCAGenObjectModelPluginsRelationPluginCfg(el));
				else
					ARCALogService.alert(new StringBuffer("[Config] Loading ").append("/general/object-model-plugins/relation-plugins").append(" Unexpected tag: ").append(nodeName).toString());
			}
			current=current.getNextSibling();
		}
	}

	public List getPluginConfigList() {
		return pluginConfigList;
	}

}
