/*
 * Builds a generic entity's context by parsing its supported-application-context attribute into
 * properties and merging them into the inherited context map; a null parse result adds nothing.
 */
package com.pelderio.arca;

import com.pelderio.arca.elements.ARCAAttributeName;

import java.util.Properties;

public abstract class GenericEntityContext extends ARCAContext 
{
	protected GenericEntity genericEntity;
	protected GenericEntityContext(GenericEntity genericEntity)
	{
		this.genericEntity = genericEntity;
		Properties properties = ARCAUtil.parseStringToProperties(
                genericEntity.getStringAttribute(ARCAAttributeName.ATT_SUPPORTEDAPPLICATIONCONTEXT));
        if (properties != null)
        {
            context.putAll(properties);
        }
	}
}
