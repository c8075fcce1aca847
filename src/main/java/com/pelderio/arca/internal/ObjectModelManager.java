/*
 * Groups object model schemas by the class name of the model class each schema reports, building
 * them all from configuration at construction and passing the given RelationManager to each
 * schema. Lookups find the list for a class and leave the choice among its schemas to
 * ObjectModelSchemaList, using identity and sub properties.
 */
package com.pelderio.arca.internal;

import com.pelderio.arca.ARCALogService;
import com.pelderio.arca.ARCASystemException;
import com.pelderio.arca.config.ARCAGenConfig;
import com.pelderio.arca.config.ARCAGenObjectModelCfg;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class ObjectModelManager {

	private Map objectModelClassNameToObjectModelSchemaListMap;

	public ObjectModelManager(ARCAGenConfig generalConfig, RelationManager relationManager) throws ARCASystemException {
		objectModelClassNameToObjectModelSchemaListMap = new HashMap();
		for (Iterator it = generalConfig.getObjectModelsConfig().getObjectModelConfigList().iterator(); it.hasNext(); ) {
			ARCAGenObjectModelCfg objectModelConfig = (ARCAGenObjectModelCfg)it.next();
			ObjectModelSchema objectModelSchema = new ObjectModelSchema(objectModelConfig, relationManager);
			// Keyed by the schema's own getObjectModelClass result rather than by a name read
			// straight from configuration.
			getObjectModelSchemaList(objectModelSchema.getObjectModelClass(), true).add(objectModelSchema);
		}
	}

	public ObjectModelSchema getObjectModelSchema(Class objectModelClass) throws ARCASystemException {
		// Shorthand for the three-argument lookup with both property sets null.
		return getObjectModelSchema(objectModelClass, null, null);
	}

	public ObjectModelSchema getObjectModelSchema(Class objectModelClass, Properties identityProperties, Properties subProperties) throws ARCASystemException {
		ObjectModelSchemaList objectModelSchemaList = getObjectModelSchemaList(objectModelClass, false);
		// No list means no schema was configured for this exact class name; a warning is logged
		// and null is returned rather than thrown.
		if (objectModelSchemaList == null) {
			ARCALogService.warning("[ModelSchema] ObjectModelManager.getObjectModelSchema() - ObjectModelClass '" + objectModelClass.getName() + "' - Model not found");
			return null;
		}
		return objectModelSchemaList.getObjectModelSchema(identityProperties, subProperties);
	}

	private ObjectModelSchemaList getObjectModelSchemaList(Class objectModelClass, boolean create) {
		ObjectModelSchemaList objectModelSchemaList = (ObjectModelSchemaList)objectModelClassNameToObjectModelSchemaListMap.get(objectModelClass.getName());
		if (objectModelSchemaList != null) {
			return objectModelSchemaList;
		}
		if (!create) {
			return null;
		} else {
			objectModelSchemaList = new ObjectModelSchemaList(objectModelClass);
			objectModelClassNameToObjectModelSchemaListMap.put(objectModelClass.getName(), objectModelSchemaList);
			return objectModelSchemaList;
		}
	}

}
