/*
 * Base for context-attribute configurations: it keeps the attribute name given at construction and
 * makes each subclass supply its query fragment.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCAConfigurationException;

public abstract class ARCACtxAttributesObjectCfg {

	protected String attributeName;

	public ARCACtxAttributesObjectCfg(String attributeName) throws ARCAConfigurationException {
		super();
		this.attributeName = attributeName;
	}

	public String getAttributeName() {
		return attributeName;
	}

	abstract public String getQueryElement();
}
