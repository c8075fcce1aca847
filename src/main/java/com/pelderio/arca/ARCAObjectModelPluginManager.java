package com.pelderio.arca;

import com.pelderio.arca.config.ARCAGenConfig;
import com.pelderio.arca.config.ARCAGenObjectModelPluginsBasicPluginCfg;
import com.pelderio.arca.config.ARCAGenObjectModelPluginsRelationPluginCfg;
import com.pelderio.arca.elements.ARCARelation;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Interne à l'API ARCA.
 *
 * Le gestionnaire de plug-in pour le modèle objet.
 */
class ARCAObjectModelPluginManager {

	// Dans cette map :
	//   - les clés sont des noms des classes de bases du modèle objet
	//   - les valeurs sont une liste d'instances des plug-ins à exécuter sur les objets de la classe
	private Map objectModelClassNameToBasicPluginListMap = new HashMap();
	
	// Dans cette map :
	//   - les clés sont des noms des classes de bases du modèle objet
	//   - les valeurs sont une liste d'instances des plug-ins de relation pour les objets de la classe
	private Map objectModelClassNameToRelationPluginListMap = new HashMap();
	
	/**
	 * Cached parameter types, filled on first use by the ternaries below and then reused by every
	 * later plugin instantiation.
	 */
	private static Class contextManagerClass;
	private static Class classClass;
	private static Class propertiesClass;
	private static Class relationClass;

	/**
	 * Construction du gestionnaire de plug-in à partir de la configuration générale.
	 * Instancie les plug-ins.
	 */
	public ARCAObjectModelPluginManager(ARCAContextManager mgr, ARCAGenConfig generalConfig) throws ARCASystemException {

		// Pour chacun des plug-ins à associer à des classes du modèle objet ...
		Iterator basicPluginConfigIt = generalConfig.getObjectModelPluginsConfig().getBasicPluginsConfig().getPluginConfigList().iterator();
		// Each config entry adds exactly one instance, appended in config order; two entries with
		// the same class name and plugin yield two instances.
		while (basicPluginConfigIt.hasNext()) {
			ARCAGenObjectModelPluginsBasicPluginCfg basicPluginConfig = (ARCAGenObjectModelPluginsBasicPluginCfg) basicPluginConfigIt.next();

			// On récupère (ou crée), la liste des plug-ins de niveau objet associés
			// à cette classe du modèle objet
			List basicPluginConfigList = getBasicPluginList(basicPluginConfig.getObjectModelClassName(), true);

			// On instancie le plug-in
			basicPluginConfigList.add(instanciateBasicPlugin(basicPluginConfig, mgr));
		}

		// Idem pour les plug-ins de relation
		Iterator relationPluginConfigIt = generalConfig.getObjectModelPluginsConfig().getRelationPluginsConfig().getPluginConfigList().iterator();
		while (relationPluginConfigIt.hasNext()) {
			ARCAGenObjectModelPluginsRelationPluginCfg relationPluginConfig = (ARCAGenObjectModelPluginsRelationPluginCfg) relationPluginConfigIt.next();
			
			// A relation plugin is keyed by the object model class name only, so several relations
			// of one class share one list.
			List relationPluginConfigList = getRelationPluginList(relationPluginConfig.getObjectModelClassName(), true);
			
			relationPluginConfigList.add(instanciateRelationPlugin(relationPluginConfig, mgr, relationPluginConfig.getRelation()));
		}

	}

	/**
	 * Interne à l'API ARCA.
	 * Retourne la liste des plug-in de niveau objet à appliquer pour la classe du modèle objet.
	 * Retourne null si aucun plug-in n'a été configuré pour la classe du modèle objet.
	 *
	 * @param objectModelClassName nom de la classe du modèle objet
	 */
	public List getBasicPluginList(String objectModelClassName) {
		return getBasicPluginList(objectModelClassName, false);
	}

	/**
	 * Interne à l'API ARCA.
	 * Retourne la liste des plug-in de relation à appliquer pour la classe du modèle objet.
	 * Retourne null si aucun plug-in n'a été configuré pour la classe du modèle objet.
	 *
	 * @param objectModelClassName nom de la classe du modèle objet
	 */
	public List getRelationPluginList(String objectModelClassName) {
		return getRelationPluginList(objectModelClassName, false);
	}

	
	/**
	 * @param objectModelClassName nom de la classe du modèle objet
	 * @param create si à true, créer une liste vide pour la classe. sinon, retourne null si il n'y a pas de liste enregistrée
	 */
	private List getBasicPluginList(String objectModelClassName, boolean create) {
		// The constructor passes create=true; the public getters pass false, so asking about an
		// unconfigured class returns null and registers nothing.
		List basicPluginList = (List) objectModelClassNameToBasicPluginListMap.get(objectModelClassName);
		if (basicPluginList != null)
			return basicPluginList;
		if (create) {
			basicPluginList = new ArrayList();
			objectModelClassNameToBasicPluginListMap.put(objectModelClassName, basicPluginList);
		}
		return basicPluginList;
	}

	/**
	 * @param objectModelClassName nom de la classe du modèle objet
	 * @param create si à true, créer une liste vide pour la classe. sinon, retourne null si il n'y a pas de liste enregistrée
	 */
	private List getRelationPluginList(String objectModelClassName, boolean create) {
		List relationPluginList = (List) objectModelClassNameToRelationPluginListMap.get(objectModelClassName);
		if (relationPluginList != null)
			return relationPluginList;
		if (create) {
			relationPluginList = new ArrayList();
			objectModelClassNameToRelationPluginListMap.put(objectModelClassName, relationPluginList);
		}
		return relationPluginList;
	}

	/**
	 * Interne à l'API ARCA.
	 * Instancie le plug-in basic déclaré.
	 *
	 * @return le plug-in de niveau objet déclaré
	 * @throws ARCASystemException si une erreur système s'est produite.
	 */
	private ARCAObjectModelBasicPlugin instanciateBasicPlugin(ARCAGenObjectModelPluginsBasicPluginCfg basicPluginConfig, ARCAContextManager mgr) throws ARCASystemException {

		String pluginClassName = basicPluginConfig.getPluginClassName();

		// Must match, type for type and in order, a public constructor (ARCAContextManager, Class,
		// Properties, Properties, Properties) of the plugin, because getConstructor only finds
		// exact matches.
		Class[] parameterTypes = {
				(contextManagerClass != null) ? contextManagerClass : (contextManagerClass = loadNullClass("com.pelderio.arca.ARCAContextManager")),
				(classClass != null) ? classClass : (classClass = loadNullClass("java.lang.Class")),
				(propertiesClass != null) ? propertiesClass : (propertiesClass = loadNullClass("java.util.Properties")),
				(propertiesClass != null) ? propertiesClass : (propertiesClass = loadNullClass("java.util.Properties")),
				(propertiesClass != null) ? propertiesClass : (propertiesClass = loadNullClass("java.util.Properties"))
			};
		

		Class objectClass = null;
		try {
			// The object class goes through Class.forName, while the plugin class is loaded
			// through this class's class loader in instanciatePlugin.
			objectClass = Class.forName(basicPluginConfig.getObjectClassName());
		} catch (ClassNotFoundException exc) {
			ARCALogService.alert("[PluginManager] Class '" + basicPluginConfig.getObjectClassName() + " cound not be found");
			throw new ARCAInternalException(getClass().getName(),
					"instanciateBasicPlugin(ARCAGenObjectModelPluginsBasicPluginCfg)", 
					"Class '" + basicPluginConfig.getObjectClassName() + " cound not be found");
		}

		// Same order as parameterTypes: identity properties, then sub-properties, then init
		// properties.
		Object[] initArgs = {
				mgr, 
				objectClass,
				basicPluginConfig.getObjectIdentityProperties(),
				basicPluginConfig.getObjectSubProperties(),
				basicPluginConfig.getInitProperties()
			};

		try {
			// A ClassCastException here means the configured class loaded and constructed but is
			// not an ARCAObjectModelBasicPlugin.
			ARCAObjectModelBasicPlugin basicPlugin = (ARCAObjectModelBasicPlugin) instanciatePlugin(pluginClassName, parameterTypes, initArgs);
			ARCALogService.debug("[PluginManager] Plugin '" + pluginClassName + "' instantiated");
			return basicPlugin;
		} catch (ClassCastException exc) {
			ARCALogService.alert("[PluginManager] Plugin '" + pluginClassName + "' instantiation failed - " + exc);
			throw new ARCAInternalException(this.getClass().getName(),
					"instanciateBasicPlugin(ARCAGenObjectModelPluginsBasicPluginCfg)",
					exc);
		}

	}

	/**
	 * Turns ClassNotFoundException into an unchecked Error, so callers need no throws clause and
	 * the ARCASystemException catches never see it.
	 */
	private Class loadNullClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	private Object instanciatePlugin(String pluginClassName, Class[] parameterTypes, Object[] initArgs) throws ARCASystemException {
		try {
			Class pluginClass = getClass().getClassLoader().loadClass(pluginClassName);
			Constructor pluginConstructor = pluginClass.getConstructor(parameterTypes);
			// Exceptions thrown by the plugin constructor arrive wrapped in
			// InvocationTargetException and end in the generic catch below.
			return pluginConstructor.newInstance(initArgs);
		} catch (ClassNotFoundException exc) {
			ARCALogService.debug("[PluginManager] Class '" + pluginClassName + "' cound not be found");
			throw new ARCAInternalException(this.getClass().getName(),
					"instanciatePlugin(ARCAGenObjectModelPluginsRelationPluginCfg, ARCAContextManager, ARCARelation)",
					exc);
		} catch (NoSuchMethodException exc) {
			ARCALogService.alert("[PluginManager] Class '" + pluginClassName + " - Plugin constructor not found");
			throw new ARCAInternalException(this.getClass().getName(),
					"instanciatePlugin(ARCAGenObjectModelPluginsRelationPluginCfg, ARCAContextManager, ARCARelation)",
					exc);
		} catch (Exception exc) {
			ARCALogService.alert("[PluginManager] Class '" + pluginClassName + " - " + exc);
			throw new ARCAInternalException(this.getClass().getName(),
					"instanciatePlugin(ARCAGenObjectModelPluginsRelationPluginCfg, ARCAContextManager, ARCARelation)",
					exc);
		}
	}

	/**
	 * Interne à l'API ARCA.
	 * Instancie le plug-in relation.
	 */
	private ARCAObjectModelRelationPlugin instanciateRelationPlugin(ARCAGenObjectModelPluginsRelationPluginCfg relationPluginConfig, ARCAContextManager mgr, ARCARelation relation) throws ARCASystemException {

		String pluginClassName = relationPluginConfig.getPluginClassName();
		
		// Same as the basic case with ARCARelation inserted third, giving six parameters.
		Class[] parameterTypes = {
				(contextManagerClass != null) ? contextManagerClass : (contextManagerClass = loadNullClass("com.pelderio.arca.ARCAContextManager")),
				(classClass != null) ? classClass : (classClass = loadNullClass("java.lang.Class")),
				(relationClass != null) ? relationClass : (relationClass = loadNullClass("com.pelderio.arca.elements.ARCARelation")),
				(propertiesClass != null) ? propertiesClass : (propertiesClass = loadNullClass("java.util.Properties")),
				(propertiesClass != null) ? propertiesClass : (propertiesClass = loadNullClass("java.util.Properties")),
				(propertiesClass != null) ? propertiesClass : (propertiesClass = loadNullClass("java.util.Properties"))
			};
		
		Class objectClass = null;
		try {
			objectClass = Class.forName(relationPluginConfig.getObjectClassName());
		} catch (ClassNotFoundException exc) {
			ARCALogService.alert("[PluginManager] Class '" + relationPluginConfig.getObjectClassName() + " cound not be found");
			throw new ARCAInternalException(getClass().getName(),
					"instanciateBasicPlugin(ARCAGenObjectModelPluginsBasicPluginCfg)", 
					"Class '" + relationPluginConfig.getObjectClassName() + " cound not be found");
		}

		// The relation sits third, matching parameterTypes.
		Object[] initArgs = {
				mgr, 
				objectClass,
				relation,
				relationPluginConfig.getObjectIdentityProperties(),
				relationPluginConfig.getObjectSubProperties(),
				relationPluginConfig.getInitProperties()
			};

		try {
			ARCAObjectModelRelationPlugin objectModelRelationPlugin = (ARCAObjectModelRelationPlugin) instanciatePlugin(pluginClassName, parameterTypes, initArgs);
			ARCALogService.debug("[PluginManager] Plugin '" + pluginClassName + "' instantiated");
			return objectModelRelationPlugin;
		} catch (ClassCastException exc) {
			ARCALogService.alert("[PluginManager] Plugin '" + pluginClassName + "' instantiation failed - " + exc);
			throw new ARCAInternalException(this.getClass().getName(),
					"instanciateRelationPlugin(ARCAGenObjectModelPluginsRelationPluginCfg, ARCAContextManager, ARCARelation)",
					exc);
		}


	}

}
