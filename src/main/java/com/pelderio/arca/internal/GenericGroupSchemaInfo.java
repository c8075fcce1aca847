package com.pelderio.arca.internal;

import com.pelderio.arca.config.ARCAGenSchemaGenericGroupCfg;
import com.pelderio.arca.elements.ARCAAttributeName;

/**
 * Attribute names and extension suffix for generic groups, copied from configuration once. No
 * value is checked here, so the getters return whatever configuration supplied, null included.
 */
public class GenericGroupSchemaInfo {
	// Name of the LDAP field in which the member entities of a group are defined
	private ARCAAttributeName memberAttributeName;
	
	// Name of the LDAP field hosting the member class
	private ARCAAttributeName memberClassAttributeName;
	
	// Name of the LDAP field hosting the manager class
	private ARCAAttributeName managerClassAttributeName;
	
	// Value of the extension mechanism
	private String extensionSuffix;
	
	public GenericGroupSchemaInfo(ARCAGenSchemaGenericGroupCfg genericGroupConfig) {
		memberAttributeName = genericGroupConfig.getMemberAttributeName();
		memberClassAttributeName = genericGroupConfig.getMemberClassAttributeName();
		managerClassAttributeName = genericGroupConfig.getManagerClassAttributeName();
		extensionSuffix = genericGroupConfig.getExtensionSuffix();
	}

	public String getExtensionSuffix() {
		return extensionSuffix;
	}

	public ARCAAttributeName getManagerClassAttributeName() {
		return managerClassAttributeName;
	}

	public ARCAAttributeName getMemberAttributeName() {
		return memberAttributeName;
	}

	public ARCAAttributeName getMemberClassAttributeName() {
		return memberClassAttributeName;
	}

}
