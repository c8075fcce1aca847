package com.pelderio.arca.internal;

import com.pelderio.arca.ARCASystemException;
import com.pelderio.arca.config.ARCAGenConfig;
import com.pelderio.arca.config.ARCAGenSearchRulesRequiredAttributesRuleCfg;
import com.pelderio.arca.elements.ARCAAttributeName;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Holds the search settings read once from the configuration: scopes, chunk sizes, the attribute
 * names to add to each request, and the per-topic completion managers.
 */
public class SearchRulesManager {
	/* the all user attributes ARCA attribute name */
	private static final ARCAAttributeName ATTRIBUTE_ALL_USER_ATTRIBUTES = new ARCAAttributeName("*");
	/* the complementary information search completion rules */
	private Set defaultRequiredOperationalAttributeNameSet;
	private Set defaultRequiredUserAttributeNameSet;
	/* the chunk sizes */
	private int chunkSizeGroup;
	private int chunkSizeObject;
	/* the group search scope */
	private int groupSearchScope;
	/* the role search scope */
	private int roleSearchScope;
	/* the search completion rules for each ARCA object class */
	/*
	 * Class ARCA object class name (key) -> {ARCAAttributeName, ...} the complementary operationnal attributes (values)
	 */
	private Map targetClassNameToRequiredOperationalAttributeNameSetMap;
	/*
	 * Class ARCA object class name (key) -> {ARCAAttributeName, ...} the complementary user attributes (values)
	 */
	private Map targetClassNameToRequiredUserAttributeNameSetMap;
	private AccountSuspendedSCManager accountSuspendedSCManager;
	/* valued search completion rules managers */
	private AttributeSCManager attributeSCManager;
	private CostCenterSCManager costCenterSCManager;
	private DateRangeSCManager dateRangeSCManager;
	private NameSCManager nameSCManager;
	private PersonManagementDomainSearchRulesManager personManagementDomainSearchRulesManager;
	private ReferentialUnitTypeSCManager referentialUnitTypeSCManager;
	private RelationSCManager relationSCManager;

	/**
	 * Instanciate a new SearchRulesManager.
	 * 
	 * @param generalConfig
	 *            the ARCAGen configuration
	 */
	public SearchRulesManager(ARCAGenConfig generalConfig) throws ARCASystemException {
		// Both maps are keyed by the target class's fully qualified name, as returned by
		// Class.getName().
		this.targetClassNameToRequiredOperationalAttributeNameSetMap = new HashMap();
		this.targetClassNameToRequiredUserAttributeNameSetMap = new HashMap();

		// Read once at construction. Later changes to the configuration are not seen by this
		// instance.
		this.groupSearchScope = generalConfig.getSearchRulesConfig().getGroupSearchScope();
		this.roleSearchScope = generalConfig.getSearchRulesConfig().getRoleSearchScope();
		this.chunkSizeObject = generalConfig.getSearchRulesConfig().getChunkSizeObject();
		this.chunkSizeGroup = generalConfig.getSearchRulesConfig().getChunkSizeGroup();

		// the required attributes rules (default and specific) from the
		// configuration
		ARCAGenSearchRulesRequiredAttributesRuleCfg requiredAttributesRuleConfig = generalConfig.getSearchRulesConfig()
				.getRequiredAttributesRulesConfig().getDefaultRuleConfig();
		// Null default sets become an empty set, so completeRequestedAttributeNameSet can call
		// isEmpty without null checks.
		this.defaultRequiredUserAttributeNameSet = toNotNullSet(requiredAttributesRuleConfig
				.getRequiredUserAttributeNameSet());
		this.defaultRequiredOperationalAttributeNameSet = toNotNullSet(requiredAttributesRuleConfig
				.getRequiredOperationalAttributeNameSet());
		// Per-class rules. A later rule with the same target class name replaces an earlier one in
		// each map.
		Iterator it = generalConfig.getSearchRulesConfig().getRequiredAttributesRulesConfig()
				.getRequiredAttributesRuleConfigList().iterator();
		while (it.hasNext()) {
			requiredAttributesRuleConfig = (ARCAGenSearchRulesRequiredAttributesRuleCfg) it.next();

			Set requiredUserAttributeNameSet = requiredAttributesRuleConfig.getRequiredUserAttributeNameSet();
			// Null or empty sets are not stored, so a lookup for that class returns null and adds
			// nothing.
			if ((requiredUserAttributeNameSet != null) && (!requiredUserAttributeNameSet.isEmpty())) {
				// The configuration's own set is stored here without copying.
				this.targetClassNameToRequiredUserAttributeNameSetMap.put(requiredAttributesRuleConfig
						.getTargetClassName(), requiredUserAttributeNameSet);
			}

			Set requiredOperationalAttributeNameSet = requiredAttributesRuleConfig
					.getRequiredOperationalAttributeNameSet();
			if ((requiredOperationalAttributeNameSet != null) && (!requiredOperationalAttributeNameSet.isEmpty())) {
				this.targetClassNameToRequiredOperationalAttributeNameSetMap.put(requiredAttributesRuleConfig
						.getTargetClassName(), requiredOperationalAttributeNameSet);
			}
		}

		// Each sub-manager receives the whole configuration.
		this.personManagementDomainSearchRulesManager = new PersonManagementDomainSearchRulesManager(generalConfig);
		this.attributeSCManager = new AttributeSCManager(generalConfig);
		this.relationSCManager = new RelationSCManager(generalConfig);
		this.costCenterSCManager = new CostCenterSCManager(generalConfig);
		this.referentialUnitTypeSCManager = new ReferentialUnitTypeSCManager(generalConfig);
		this.nameSCManager = new NameSCManager(generalConfig);
		this.accountSuspendedSCManager = new AccountSuspendedSCManager(generalConfig);
		this.dateRangeSCManager = new DateRangeSCManager(generalConfig);
	}

	/**
	 * Completes the given AttributeName set with the default search completion rules.
	 * 
	 * @param requestedAttributeNameSet
	 *            the AttributeName set
	 */
	public void completeRequestedAttributeNameSet(Set requestedAttributeNameSet) {
		// Operational attributes are always added, because in LDAP "*" returns only user
		// attributes and operational ones must be named.
		if (!this.defaultRequiredOperationalAttributeNameSet.isEmpty()) {
			requestedAttributeNameSet.addAll(this.defaultRequiredOperationalAttributeNameSet);
		}

		// When "*" was requested, all user attributes already come back, so the default user
		// attributes are not added. The test relies on ARCAAttributeName equality with "*".
		if (!requestedAttributeNameSet.contains(ATTRIBUTE_ALL_USER_ATTRIBUTES)
				&& !this.defaultRequiredUserAttributeNameSet.isEmpty()) {
			requestedAttributeNameSet.addAll(this.defaultRequiredUserAttributeNameSet);
		}
	}

	/**
	 * Completes the given AttributeName set with the search completion rules which are specific to the given ARCA class.
	 * 
	 * @param requestedAttributeNameSet
	 *            the AttributeName set
	 * @param targetClass
	 *            the ARCA class
	 */
	public void completeRequestedAttributeNameSet(Set requestedAttributeNameSet, Class targetClass) {
		// Adds only the class-specific rules, not the defaults. A class without a rule adds
		// nothing, and a null targetClass throws NullPointerException.
		Set attributeNameSet = (Set) this.targetClassNameToRequiredOperationalAttributeNameSetMap.get(targetClass
				.getName());

		if (attributeNameSet != null) {
			requestedAttributeNameSet.addAll(attributeNameSet);
		}

		// The operational names were added first, but they cannot introduce "*", so this test
		// still reflects what the caller requested.
		if (!requestedAttributeNameSet.contains(ATTRIBUTE_ALL_USER_ATTRIBUTES)) {
			attributeNameSet = (Set) this.targetClassNameToRequiredUserAttributeNameSetMap.get(targetClass.getName());
			if (attributeNameSet != null) {
				requestedAttributeNameSet.addAll(attributeNameSet);
			}
		}
	}

	/**
	 * Gets the account is active / is suspended search rule manager.
	 * 
	 * @return the account is active / is suspended search rule manager.
	 */
	public AccountSuspendedSCManager getAccountSuspendedSCManager() {
		return accountSuspendedSCManager;
	}

	/**
	 * Gets the attribute search rules manager.
	 * 
	 * @return the attribute search rules manager.
	 */
	public AttributeSCManager getAttributeSCManager() {
		return attributeSCManager;
	}

	/**
	 * Gets the chunk size group attribute.
	 * 
	 * @return the chunk size group attribute.
	 */
	public int getChunkSizeGroup() {
		return chunkSizeGroup;
	}

	/**
	 * Gets the chunk size object attribute.
	 * 
	 * @return the chunk size object attribute.
	 */
	public int getChunkSizeObject() {
		return chunkSizeObject;
	}

	/**
	 * Gets the cost center search rules manager.
	 * 
	 * @return the cost center search rules manager.
	 */
	public CostCenterSCManager getCostCenterSCManager() {
		return costCenterSCManager;
	}

	/**
	 * Gets the date range search rules manager.
	 * 
	 * @return the date range search rules manager.
	 */
	public DateRangeSCManager getDateRangeSCManager() {
		return dateRangeSCManager;
	}

	/**
	 * Gets the group search scope attribute.
	 * 
	 * @return the group search scope attribute.
	 */
	public int getGroupSearchScope() {
		return groupSearchScope;
	}

	/**
	 * Gets the name search rules manager.
	 * 
	 * @return the name search rules manager.
	 */
	public NameSCManager getNameSCManager() {
		return nameSCManager;
	}

	/**
	 * Gets the PersonManagementDomain search rules manager.
	 * 
	 * @return the PersonManagementDomain search rules manager.
	 */
	public PersonManagementDomainSearchRulesManager getPersonManagementDomainSearchRulesManager() {
		return personManagementDomainSearchRulesManager;
	}

	/**
	 * Gets the referential unit type search rule manager.
	 * 
	 * @return the referential unit type search rule manager.
	 */
	public ReferentialUnitTypeSCManager getReferentialUnitTypeSCManager() {
		return referentialUnitTypeSCManager;
	}

	/**
	 * Gets the relation search rules manager.
	 * 
	 * @return the relation search rules manager.
	 */
	public RelationSCManager getRelationSCManager() {
		return relationSCManager;
	}

	/**
	 * Gets the role search scope attribute.
	 * 
	 * @return the role search scope attribute.
	 */
	public int getRoleSearchScope() {
		return roleSearchScope;
	}

	/**
	 * Returns the shared immutable empty set. It is only ever read here, never added to.
	 */
	private Set toNotNullSet(Set set) {
		if (set == null) {
			return Collections.EMPTY_SET;
		}
		return set;
	}
}
