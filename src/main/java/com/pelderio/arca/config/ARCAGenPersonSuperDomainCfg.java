/*
 * Reads one person super domain: its id attribute plus optional virtual, objectclass and
 * permissions child tags. The id goes into a location string, and that string is used both in
 * warnings and as the path given to ARCACommonPermissionSetCfg. Tags that are absent keep their
 * defaults: virtual stays false, the object class stays null and the permission set stays empty.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCAIdentifier;
import com.pelderio.arca.ARCALogService;

import java.util.Collections;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ARCAGenPersonSuperDomainCfg {

	private static final String XML_ATTR_ID="id";
	
	private static final String XML_TAG_VIRTUAL="virtual";
	private static final String XML_TAG_OBJECTCLASS="objectclass";
	private static final String XML_TAG_PERMISSIONS="permissions";
	
	private ARCAIdentifier id;
	
	private boolean virtual=false;
	private String objectClass;
	/**
	 * Starts as the shared immutable empty set, so getPermissionSet does not return null when no
	 * permissions tag is present.
	 */
	private Set permissionSet=Collections.EMPTY_SET;
	
	public ARCAGenPersonSuperDomainCfg(Element rootElement) {
		id=new ARCAIdentifier(rootElement.getAttribute(XML_ATTR_ID));
		// For example, an id whose string form is "staff" gives
		// "/general/person-super-domains/person-super-domain#id=staff".
		String location="/general/person-super-domains/person-super-domain#id="+id;
		Node current=rootElement.getFirstChild();
		while (current!=null) {
			if (current instanceof Element) {
				Element el=(Element) current;
				String nodeName=el.getNodeName();
				if (nodeName.equalsIgnoreCase(XML_TAG_VIRTUAL)) 
					virtual=Boolean.valueOf(el.getFirstChild().getNodeValue()).booleanValue();
				else if (nodeName.equalsIgnoreCase(XML_TAG_OBJECTCLASS))
					objectClass=el.getFirstChild().getNodeValue();
				else if (nodeName.equalsIgnoreCase(XML_TAG_PERMISSIONS))
					permissionSet=new ARCACommonPermissionSetCfg(el,location+"/"+XML_TAG_PERMISSIONS).getPermissionSet();
				else
					ARCALogService.alert(new StringBuffer("[Config] Loading ").append(location).append(" - Unexpected tag: ").append(nodeName).toString());
			}
			current=current.getNextSibling();
		}
	}

	public ARCAIdentifier getId() {
		return id;
	}

	public String getObjectClass() {
		return objectClass;
	}

	public Set getPermissionSet() {
		return permissionSet;
	}

	public boolean isVirtual() {
		return virtual;
	}

}
