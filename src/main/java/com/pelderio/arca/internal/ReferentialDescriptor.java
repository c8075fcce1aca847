package com.pelderio.arca.internal;

import com.pelderio.arca.ARCAIdentifier;
import com.pelderio.arca.ARCAInternalException;
import com.pelderio.arca.ARCALogService;
import com.pelderio.arca.ARCASystemException;
import com.pelderio.arca.Person;
import com.pelderio.arca.config.ARCAGenReferentialActivityFilteringRuleCfg;
import com.pelderio.arca.config.ARCAGenReferentialActivityFilteringRulesCfg;
import com.pelderio.arca.config.ARCAGenReferentialCfg;
import com.pelderio.arca.elements.ARCAAttributeName;
import com.pelderio.arca.services.ARCABasicService;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * This class represents the referential descriptor
 */
public abstract class ReferentialDescriptor {

    //------------------------------------------------------------
    // Fields
    //------------------------------------------------------------

    /** Base identifier of the referential entries */
    protected ARCAIdentifier baseId;

    /** set of allowed superdomain identifiers */
    protected Set allowedSuperDomainIdSet;
    /** Activity attribute name */
    private ARCAAttributeName activityAttributeName;
    /** Searchargument for attribute objectclass */
    protected SearchArgument objectClassSearchArgument;
    /** ObjectClass LDAP*/
    protected String objectClassLDAP;
    /** RDN attribute name */
    protected ARCAAttributeName rdnAttributeName;
    /** Name attribute name */
    protected ARCAAttributeName nameAttributeName;
    /** Display name attribute name */
    protected ARCAAttributeName displayNameAttributeName;
    /** Referential name */
    protected String referentialName;
    /** Searchargument for attribute activity with value 'Active' */
    protected SearchArgument searchArgumentActive;
    /** Searchargument for attribute activity with value 'Inactive' */
    protected SearchArgument searchArgumentInactive;
    /** Activity attribute value for active objects */
    private String valueActive;
    /** Activity attribute value for inactive objects */
    private String valueInactive;
    /** Load-all flag */
    protected boolean loadAll;
    /** Map of filtering rules (key=person super domain id, value=ActivityFilteringRule) */
    protected Map personSuperDomainIdToActivityFilteringRuleMap;
    /** Type attribute name */
    private ARCAAttributeName typeAttributeName;
    /** Type attribute default resources */
    protected Properties typeDefaultResources;
    /** Type attribute lang to resources map */
    protected Map typeLangToResourcesMap;
    /** Type attribute values */
    protected String[] typeValues;

    //------------------------------------------------------------
    // Constructor(s)
    //------------------------------------------------------------
    public ReferentialDescriptor(ARCAGenReferentialCfg referentialConfig) throws ARCASystemException {
        this.referentialName = referentialConfig.getReferentialName();
        this.objectClassLDAP = referentialConfig.getObjectConfig().getObjectClassLDAP();
        this.nameAttributeName = referentialConfig.getObjectConfig().getNameAttributeName();
        this.displayNameAttributeName = referentialConfig.getObjectConfig().getDisplayNameAttributeName();
        this.typeAttributeName = referentialConfig.getObjectConfig().getTypeAttributeName();
        this.activityAttributeName = referentialConfig.getObjectConfig().getActivityAttributeName();
        this.valueActive = referentialConfig.getObjectConfig().getValueActive();
        this.valueInactive = referentialConfig.getObjectConfig().getValueInactive();
        this.baseId = referentialConfig.getDITConfig().getBaseId();
        this.rdnAttributeName = referentialConfig.getDITConfig().getRDNAttributeName();
        this.loadAll = referentialConfig.getDAOConfig().isLoadAll();

        // A missing set becomes an empty set, so isAllowed then refuses every user and
        // applyFilterActiveOnly always throws.
        this.allowedSuperDomainIdSet = referentialConfig.getAllowedSuperDomainIdSet();
        if (this.allowedSuperDomainIdSet == null) {
            this.allowedSuperDomainIdSet = Collections.EMPTY_SET;
        }
        ARCAGenReferentialActivityFilteringRulesCfg activityFilteringRulesConfig = referentialConfig.getActivityFilteringRulesConfig();
        // With no rules config the map stays null, and applyFilterActiveOnly returns false for
        // every allowed user. An empty rules list gives an empty map instead, and checkObject then
        // requires an empty allowed set.
        if (activityFilteringRulesConfig != null) {
            this.personSuperDomainIdToActivityFilteringRuleMap = new HashMap();
            ActivityFilteringRule rule;
            for (Iterator ruleIt = activityFilteringRulesConfig.getActivityFilteringRuleConfigList().iterator(); ruleIt.hasNext();) {
                ARCAGenReferentialActivityFilteringRuleCfg ruleConfig = (ARCAGenReferentialActivityFilteringRuleCfg) ruleIt.next();
                rule = new ActivityFilteringRule(ruleConfig);
                // A repeated super domain id replaces the earlier rule, so the last one configured
                // wins.
                this.personSuperDomainIdToActivityFilteringRuleMap.put(ruleConfig.getPersonSuperDomainId(), rule);
            }
        } else {
            this.personSuperDomainIdToActivityFilteringRuleMap = null;
        }

        this.typeValues = referentialConfig.getTypeValues();
        // Default and per-language resources are set or left null together. getTypeResource
        // handles each being null on its own.
        if (referentialConfig.getTypeResourcesConfig() != null) {
            this.typeDefaultResources = referentialConfig.getTypeResourcesConfig().getDefaultResources();
            this.typeLangToResourcesMap = referentialConfig.getTypeResourcesConfig().getLangToResourcesMap();
        } else {
            this.typeDefaultResources = null;
            this.typeLangToResourcesMap = null;
        }

        // Validation runs after every field is loaded and before the search arguments are built.
        // It trims the active and inactive values, so the arguments below use the trimmed forms: "
        // Active " becomes "Active".
        this.checkObject();
        this.objectClassSearchArgument  = new SearchArgument(ARCAAttributeName.ATT_OBJECTCLASS, SearchArgument.OP_EQUALS, this.objectClassLDAP);
        // Without an activity attribute both search arguments stay null, as the getters below
        // document.
        if (this.activityAttributeName != null) {
            this.searchArgumentActive  = new SearchArgument(this.activityAttributeName, SearchArgument.OP_EQUALS, this.valueActive);
            this.searchArgumentInactive  = new SearchArgument(this.activityAttributeName, SearchArgument.OP_EQUALS, this.valueInactive);
        }
    }

    //------------------------------------------------------------
    // Service methods
    //------------------------------------------------------------

    /**
     * 	This method applies the activity filtering rule of the user's super domain to the given service.
     *
     * 	@param user the user.
     * 	@param service the service for which search must be done.
     * 	@return <code>false</code> if no activity filtering rules are defined,
     *          the result of the matching activity filtering rule otherwise.
     * 	@throws ARCASystemException in case of failure.
     */
    public boolean applyFilterActiveOnly(Person user,
									        ARCABasicService service) throws ARCASystemException {
	    // Users outside the allowed set are rejected before any rule lookup. This is why the
	    // lookup below never misses.
	    if (!this.isAllowed(user)) {
		    ARCALogService.warning("[Referentials] ReferentialDescriptor.applyFilterActiveOnly() - ReferentialName '" + this.referentialName
				                          											+ "' - User '" + user.getARCAIdentifier() + "' user is not authorized");
		    throw new ARCAInternalException(getClass().getName(),
                                    "applyFilterActiveOnly(Person, ARCABasicService)",
                                    "ReferentialName '" + this.referentialName
		    	                                                                        + "' - User '" + user.getARCAIdentifier() + "' user is not authorized");
	    }

	    // A null map means no filtering rules were configured, which is different from a user
	    // having no rule.
	    if (this.personSuperDomainIdToActivityFilteringRuleMap == null) {
		    return false;
	    }
	    // checkObject made the rule keys equal to the allowed set, and isAllowed passed above, so
	    // this get returns a rule and never null.
	    ActivityFilteringRule activityFilteringRule = (ActivityFilteringRule) this.personSuperDomainIdToActivityFilteringRuleMap.get(user.getPersonSuperDomain().getARCAIdentifier());
	    return activityFilteringRule.applyFilterActiveOnly(service);
    }

    public ARCAAttributeName getActivityAttributeName() {
        return this.activityAttributeName;
    }

    public ARCAIdentifier getBaseId() {
        return this.baseId;
    }

    public ARCAAttributeName getDisplayNameAttributeName() {
        return this.displayNameAttributeName;
    }

    public ARCAAttributeName getNameAttributeName() {
        return this.nameAttributeName;
    }

    public String getObjectClassLDAP() {
        return this.objectClassLDAP;
    }

    public SearchArgument getObjectClassSearchArgument() {
        return this.objectClassSearchArgument;
    }

    public ARCAAttributeName getRDNAttributeName() {
        return this.rdnAttributeName;
    }

    public String getReferentialName() {
        return this.referentialName;
    }

    /**
     * Returns the search argument for attribute activity with value <code>active</code>.
     * @return the search argument for attribute activity with value <code>active</code>
     *         or <code>null</code> if no activity attribute is defined in this referential.
     */
    public SearchArgument getSearchArgumentActive() {
        return this.searchArgumentActive;
    }

    /**
     * Returns the search argument for attribute activity with value <code>inactive</code>.
     * @return the search argument for attribute activity with value <code>inactive</code>
     *         or <code>null</code> if no activity attribute is defined in this referential.
     */
    public SearchArgument getSearchArgumentInactive() {
        return this.searchArgumentInactive;
    }

    public ARCAAttributeName getTypeAttributeName() {
        return this.typeAttributeName;
    }

    /**
     * Returns the type resource corresponding to specified value in specified language.
     * @return the type resource corresponding to specified value in specified language or <code>null</code>, if no type
     *         resource is defined for this language.
     */
    public String getTypeResource(String value, String lang) {
    	if(typeLangToResourcesMap == null) {
    		return null;
    	}
    	// The default resources are not used as a fallback here: an unknown language gives null
    	// even when getTypeResource(value) would find a value.
    	Properties localizedResources = (Properties) typeLangToResourcesMap.get(lang);
    	if(localizedResources == null) {
    		return null;
    	}
    	return localizedResources.getProperty(value);
    }

    /**
     * Returns the type resource corresponding to specified value in default language. If no default resource exists it returns <code>null</code>.
     * @return the type resource corresponding to specified value in default language or <code>null</code>, if no type
     *         resource is defined.
     */
    public String getTypeResource(String value) {
    	// Properties.getProperty also searches that table's own defaults, if it has any.
    	if(typeDefaultResources == null) {
    		return null;
    	}
    	return typeDefaultResources.getProperty(value);
    }

    public String[] getTypeValues() {
    	return this.typeValues;
    }

    public String getValueActive() {
        return this.valueActive;
    }

    public String getValueInactive() {
        return this.valueInactive;
    }

    public boolean hasTypeResources() {
        // Only the default resources are checked, so this can be true while a given language has
        // no resources.
        if (this.typeDefaultResources != null) {
            return true;
        }
        return false;
    }

    /**
     * 	This method is used to know if the super domain of the user is allowed.
     *
     * 	@param user the user.
     * 	@return <code>true</code> if super domain is allowed,
     *          <code>false</code> otherwise.
     */
    public boolean isAllowed(Person user) {
        // Compares the user's super domain identifier by equals. It never returns true when the
        // allowed set was empty.
        return this.allowedSuperDomainIdSet.contains(user.getPersonSuperDomain().getARCAIdentifier());
    }

    /**
     * Returns the load-all flag of this referential descriptor.
     *
     * @return <code>true</code> if load-all is configured,
     *         <code>false</code> otherwise.
     */
    public boolean isLoadAll() {
        return this.loadAll;
    }

    //------------------------------------------------------------
    // Common private methods
    //------------------------------------------------------------
    private void checkObject() throws ARCASystemException {
        // Active and inactive values are required only when an activity attribute is set. They
        // must not be blank once trimmed.
        if (this.activityAttributeName != null) {
        	if ((this.valueActive == null) || (this.valueActive.trim().length() == 0)) {
 		        ARCALogService.alert("[Referentials] ReferentialDescriptor.checkObject() - ReferentialName '" + this.referentialName + "' - Value active is not defined");
            	throw new ARCAInternalException(getClass().getName(),
            							"checkObject()",
                                        "ReferentialName '" + this.referentialName + "' - Value active is not defined");
            } else {
                // The value is stored trimmed, so getValueActive and the search argument never
                // carry surrounding spaces.
                this.valueActive = this.valueActive.trim();
            }
        	if ((this.valueInactive == null) || (this.valueInactive.trim().length() == 0)) {
 		        ARCALogService.alert("[Referentials] ReferentialDescriptor.checkObject() - ReferentialName '" + this.referentialName + "' - Value inactive is not defined");
            	throw new ARCAInternalException(getClass().getName(),
            							"checkObject()",
                                        "ReferentialName '" + this.referentialName + "' - Value inactive is not defined");
            } else {
                this.valueInactive = this.valueInactive.trim();
            }
        }

        // Filtering rules need an activity attribute to filter on. Their keys must also equal the
        // allowed set exactly: a missing rule or an extra one aborts construction.
        if (this.personSuperDomainIdToActivityFilteringRuleMap != null) {
            if (this.activityAttributeName == null) {
                ARCALogService.alert("[Referentials] ReferentialDescriptor.checkObject() - ReferentialName '" + this.referentialName + "' - ActivityAttributeName is not defined");
                throw new ARCAInternalException(getClass().getName(),
                                "checkObject()",
                                "ReferentialName : " + this.referentialName + " - ActivityAttributeName non d\u00e9fni");
            }
            // the set of allowed super domain id and the set of activity filtering rules keys must match exactly
            if (!this.allowedSuperDomainIdSet.equals(this.personSuperDomainIdToActivityFilteringRuleMap.keySet())) {
                ARCALogService.alert("[Referentials] ReferentialDescriptor.checkObject() - ReferentialName '" + this.referentialName + "' - Inconsistency  between visibility rules and filtering rules");
                throw new ARCAInternalException(getClass().getName(),
                                "checkObject()",
                                "ReferentialName '" + this.referentialName + "' - Inconsistency  between visibility rules and filtering rules");
            }
        }

        // The type attribute and a non-empty typeValues array must be given together. An empty
        // array counts as absent.
        if (this.typeAttributeName != null) {
        	if ((this.typeValues == null) || (this.typeValues.length == 0)) {
                ARCALogService.alert("[Referentials] ReferentialDescriptor.checkObject() - ReferentialName '" + this.referentialName + "' - TypeAttribute is defined whereas TypeValues is not");
                throw new ARCAInternalException(getClass().getName(),
                                "checkObject()",
                                "ReferentialName '" + this.referentialName + "' - TypeAttribute is defined whereas TypeValues is not");
        	}
        } else {
        	// typeValues without a type attribute is refused just like the reverse case.
        	if ((this.typeValues != null) && (this.typeValues.length > 0)) {
                ARCALogService.alert("[Referentials] ReferentialDescriptor.checkObject() - ReferentialName '" + this.referentialName + "' - TypeValues is defined wheras TypeAttribute is not");
                throw new ARCAInternalException(getClass().getName(),
                                "checkObject()",
                                "ReferentialName '" + this.referentialName + "' - TypeValues is defined wheras TypeAttribute is not");
        	}
        }
    }
}
