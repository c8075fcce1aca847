/*
 * Maps each person super domain identifier in the general configuration to a visibility manager
 * class and a VisibilityRule, then builds a manager for an authenticated person by reflection. The
 * constructor walks every configured rule once. For each rule it loads the class through this
 * class's loader and stores both map entries under the same identifier.
 * instanciateVisibilityManager later looks up both entries with the person's super domain
 * identifier and calls the class's (context manager, person, rule) constructor. Creation failures
 * are logged; directory, security and system exceptions from the plugin are rethrown as they are,
 * and all others are wrapped in ARCAInternalException.
 */
package com.pelderio.arca;

import com.pelderio.arca.config.ARCAGenConfig;
import com.pelderio.arca.config.ARCAGenVisibilityRuleCfg;
import com.pelderio.arca.internal.VisibilityRule;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class VisibilityManagerInstanciator {

	// Attributs
	private ARCAContextManager mgr;
	/**
	 * Super domain identifier to loaded Class; a null value records a configured class that could
	 * not be found.
	 */
	private Map personSuperDomainIdToVisibilityManagerClassMap;
	/**
	 * Super domain identifier to the VisibilityRule built from the same configuration entry as the
	 * class.
	 */
	private Map personSuperDomainIdToVisibilityRulesMap;
	
	// Constructeur
	public VisibilityManagerInstanciator(ARCAContextManager mgr, ARCAGenConfig generalConfig) throws ARCASystemException {	
		this.mgr = mgr;
		personSuperDomainIdToVisibilityManagerClassMap = new HashMap();
		personSuperDomainIdToVisibilityRulesMap = new HashMap();
		
		Iterator visibilityRuleIterator = generalConfig.getVisibilityRulesConfig()
											.getVisibilityRuleListConfig()
											.iterator();
		ARCAGenVisibilityRuleCfg visibilityRuleConfig;
		
		// If two entries share a super domain identifier, the later one overwrites the earlier in
		// both maps.
		while (visibilityRuleIterator.hasNext()) {
			visibilityRuleConfig = (ARCAGenVisibilityRuleCfg)visibilityRuleIterator.next();
			loadVisibilityManagerClass(visibilityRuleConfig);
			personSuperDomainIdToVisibilityRulesMap.put(visibilityRuleConfig.getPersonSuperDomainId(), new VisibilityRule(visibilityRuleConfig));
		}
	}
	
	public VisibilityManager instanciateVisibilityManager(Person authPerson) throws ARCASystemException, ARCADirectoryException, ARCASecurityException {
		Class				visibilityManagerClass;
		
		// A null here covers two cases: an identifier absent from the configuration, and one whose
		// class failed to load. Both end in the not-supported exception.
		visibilityManagerClass = (Class)personSuperDomainIdToVisibilityManagerClassMap.get(authPerson.getPersonSuperDomain().getARCAIdentifier());
		if (visibilityManagerClass == null)	{
			// Personne pas reconnu
			ARCALogService.alert(this.getClass().getName() + ".instanciateVisibilityManager() - Person : " + authPerson.getDN() + " - PersonSuperDomain inattendu");
			throw new ARCAPersonSuperDomainNotSupportedException(authPerson.getPersonSuperDomain().getARCAIdentifier());
		} else {
			// Checked separately from the class lookup; a missing rule is reported as an internal
			// error rather than as an unsupported super domain.
			VisibilityRule visibilityRule = (VisibilityRule)personSuperDomainIdToVisibilityRulesMap.get(authPerson.getPersonSuperDomain().getARCAIdentifier());
			if (visibilityRule == null) {
				// PersonSuperDomain inattendu
				ARCALogService.alert(this.getClass().getName() + ".instanciateVisibilityManager() - Person : " + authPerson.getDN() + " - PersonSuperDomain inattendu");
				throw new ARCAInternalException(this.getClass().getName(), "instanciateVisibilityManager(Person)",
					"Person : " + authPerson.getDN() + " - PersonSuperDomain inattendu");
			} else {
				Constructor visibilityManagerConstructor;
				// getConstructor matches parameter types exactly, and these are the runtime
				// classes of the context manager and the person. The plugin must therefore declare
				// a public constructor with exactly those classes; one taking a supertype is not
				// found and ends in NoSuchMethodException.
				Class[] parameterTypes = { this.mgr.getClass(), authPerson.getClass(), VisibilityRule.class };
				Object[] initArgs = { mgr, authPerson, visibilityRule };
				try {
					visibilityManagerConstructor = visibilityManagerClass.getConstructor(parameterTypes);
					return((VisibilityManager)visibilityManagerConstructor.newInstance(initArgs));
				} catch (NoSuchMethodException exc)	{
					// Pb de plug-in
					ARCALogService.alert(this.getClass().getName() + ".instanciateVisibilityManager() - PluginClassName : " + visibilityManagerClass.getName() + " - Constructeur non trouvé");
					throw new ARCAInternalException(this.getClass().getName(), "instanciateVisibilityManager(Person)", exc);
				}	catch (InvocationTargetException exc) {
					// Exceptions thrown by the plugin constructor arrive wrapped. These three
					// checked types are unwrapped and rethrown so callers see them as if thrown
					// directly.
					if(exc.getTargetException() != null) {
						if (exc.getTargetException() instanceof ARCASystemException)
							throw (ARCASystemException) exc.getTargetException();
						if (exc.getTargetException() instanceof ARCADirectoryException)
							throw (ARCADirectoryException) exc.getTargetException();
						if (exc.getTargetException() instanceof ARCASecurityException)
							throw (ARCASecurityException) exc.getTargetException();
					}
					// Any other cause, including runtime exceptions, is logged and wrapped in
					// ARCAInternalException, which keeps the original cause.
					ARCALogService.warning(this.getClass().getName() + ".instanciateVisibilityManager() - PluginClassName : " + visibilityManagerClass.getName() + " - InvocationTargetException : " + exc);
					throw new ARCAInternalException(this.getClass().getName(), "instanciateVisibilityManager(Person)", exc.getTargetException());
				} catch (InstantiationException exc) {
					// Pb de plug-in 
					ARCALogService.alert(this.getClass().getName() + ".instanciateVisibilityManager() - PluginClassName : " + visibilityManagerClass.getName() + " - InstantiationException : " + exc);
					throw new ARCAInternalException(this.getClass().getName(), "instanciateVisibilityManager(Person)", exc);
				} catch (IllegalAccessException exc) {
					ARCALogService.alert(this.getClass().getName() + ".instanciateVisibilityManager() - PluginClassName : " + visibilityManagerClass.getName() + " - IllegalAccessException : " + exc);
					throw new ARCAInternalException(this.getClass().getName(), "instanciateVisibilityManager(Person)", exc);
				} catch (ClassCastException exc) {
					// Raised when the constructed object is not a VisibilityManager.
					ARCALogService.alert(this.getClass().getName() + ".instanciateVisibilityManager() - PluginClassName : " + visibilityManagerClass.getName() + " - ClassCastException : " + exc);
					throw new ARCAInternalException(this.getClass().getName(), "instanciateVisibilityManager(Person)", exc);	
				}
			}
		}
	}
	
	/**
	 * Resolves the configured class name through this class's class loader and records the result
	 * under the rule's super domain identifier.
	 */
	private void loadVisibilityManagerClass(ARCAGenVisibilityRuleCfg visibilityRuleConfig) throws ARCASystemException {
		String visibilityManagerClassName = visibilityRuleConfig.getVisibilityRuleManagerConfig().getVisibilityManagerClassName();
		try {
			personSuperDomainIdToVisibilityManagerClassMap.put(visibilityRuleConfig.getPersonSuperDomainId(), getClass().getClassLoader().loadClass(visibilityManagerClassName));
		} catch (ClassNotFoundException exc) {
			ARCALogService.warning(this.getClass().getName() + ".loadVisibilityManagerClass() - VisibilityManagerClass : " + visibilityManagerClassName + " - ClassNotFoundException");
			// A missing class does not stop construction; the null entry makes later requests for
			// this super domain fail in instanciateVisibilityManager instead.
			personSuperDomainIdToVisibilityManagerClassMap.put(visibilityRuleConfig.getPersonSuperDomainId(), null);
		}
	}
}
