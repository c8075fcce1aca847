/*
 * Holds, as read once from a DIT configuration entry, an object class name with its base
 * identifier and RDN attribute name; no method changes them after construction.
 */
package com.pelderio.arca.internal;

import com.pelderio.arca.ARCAIdentifier;
import com.pelderio.arca.config.ARCAGenDITObjectDITCfg;
import com.pelderio.arca.elements.ARCAAttributeName;

public class ObjectDITInfo {

	private String objectClassName;
	private ARCAIdentifier baseId;
	private ARCAAttributeName rdnAttributeName;


	public ObjectDITInfo(ARCAGenDITObjectDITCfg objectDITConfig) {
		objectClassName = objectDITConfig.getObjectClassName();
		baseId = objectDITConfig.getBaseId();
		rdnAttributeName = objectDITConfig.getRDNAttributeName();
	}

	public ARCAIdentifier getBaseId() {
		return baseId;
	}

	public String getObjectClassName() {
		return objectClassName;
	}

	public ARCAAttributeName getRDNAttributeName() {
		return rdnAttributeName;
	}

}
