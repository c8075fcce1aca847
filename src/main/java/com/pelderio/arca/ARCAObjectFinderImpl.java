package com.pelderio.arca;

import com.pelderio.arca.elements.ARCAAttributeName;
import com.pelderio.arca.elements.ARCARelation;
import com.pelderio.arca.internal.AccountSuspendedSCManager;
import com.pelderio.arca.internal.AttributeSCManager;
import com.pelderio.arca.internal.AttributeSCRule;
import com.pelderio.arca.internal.CombinabilityInfo;
import com.pelderio.arca.internal.CostCenterSCManager;
import com.pelderio.arca.internal.CostCenterSCRule;
import com.pelderio.arca.internal.DateRangeSCManager;
import com.pelderio.arca.internal.DateRangeSCRule;
import com.pelderio.arca.internal.NameSCManager;
import com.pelderio.arca.internal.NameSCRule;
import com.pelderio.arca.internal.ReferentialUnitTypeSCManager;
import com.pelderio.arca.internal.RelationManager;
import com.pelderio.arca.internal.RelationRule;
import com.pelderio.arca.internal.RelationSCManager;
import com.pelderio.arca.internal.RelationSCRule;
import com.pelderio.arca.internal.SearchArgument;
import com.pelderio.arca.internal.SearchCriteriaValidator;
import com.pelderio.arca.internal.SearchParameters;
import com.pelderio.arca.search.ARCASearchCriteria;
import com.pelderio.arca.search.ARCASearchCriterion;
import com.pelderio.arca.search.AccountSuspendedSC;
import com.pelderio.arca.search.AttributeSC;
import com.pelderio.arca.search.CostCenterSC;
import com.pelderio.arca.search.DateRangeSC;
import com.pelderio.arca.search.GenericEntityDomainSC;
import com.pelderio.arca.search.NameSC;
import com.pelderio.arca.search.PersonSuperDomainSC;
import com.pelderio.arca.search.ReferentialUnitActivityStateSC;
import com.pelderio.arca.search.ReferentialUnitTypeSC;
import com.pelderio.arca.search.RelationSC;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

/**
 * Common attributes and methods of all <code>ARCAObjectFinder</code> classes.
 */
abstract class ARCAObjectFinderImpl {
    /**
     * The virtual ARCA attribute name that stands for any possible
     * user-defined ARCA attributes.
     */
    protected static ARCAAttributeName ATTRIBUTE_ALL_USER_ATTRIBUTES =
        new ARCAAttributeName("*");

    /**
     * The virtual ARCA attribute name that stands for no ARCA attribute.
     */
    protected static ARCAAttributeName ATTRIBUTE_NO_ATTRIBUTE =
        new ARCAAttributeName("1.1");

    /**
     * The virtual ARCA attribute name to find object classes.
     */
    protected static ARCAAttributeName ATTRIBUTE_OBJECT_CLASS =
        new ARCAAttributeName("objectclass");

    /**
     * A default instance of <code>Properties</code> to be passed to
     * objects that do not care about their values.
     */
    protected static final Properties EMPTY_PROPERTIES = new Properties();

    /**
     * The <code>AccountSuspendedSCManager</code> to be used.
     */
    protected AccountSuspendedSCManager accountSuspendedSCManager;

    /**
     * The <code>AttributeSCManager</code> to be used.
     */
    protected AttributeSCManager attributeSCManager;

    /**
     * The <code>CostCenterSCManager</code> to be used.
     */
    protected CostCenterSCManager costCenterSCManager;

    /**
     * The date format used to set the <code>ARCAAttributes</code> containing
     * dates and the <code>ARCASearchCriteria</code> containing <code>Date</code> values.
     */
    protected DateFormat dateFormat;

    /**
     * The <code>DateRangeSCManager</code> to be used.
     */
    protected DateRangeSCManager dateRangeSCManager;

    /**
     * The <code>NameSCManager</code> to be used.
     */
    protected NameSCManager nameSCManager;

    /**
     * The <code>ReferentialUnitTypeSCManager</code> to be used.
     */
    protected ReferentialUnitTypeSCManager referentialUnitTypeSCManager;

    /**
     * The <code>RelationManager</code> to be used.
     */
    protected RelationManager relationManager;

    /**
     * The <code>RelationSCManager</code> to be used.
     */
    protected RelationSCManager relationSCManager;

    /**
     * The maximum size of the <code>Set</code> returned by the <code>search</code>
     * and <code>searchAll</code> methods.
     */
    protected int sizeLimit;

    /**
     * The <code>Properties</code> to be used as a parameter for methods
     * requiring identity information.
     */
    protected Properties targetIdentityProperties;

    /**
     * The <code>ARCAContextManager</code>.
     */
    protected ARCAContextManager mgr;

    /**
     * The <code>ARCAUserSession</code> implied in the current operation.
     */
    protected ARCAUserSession userSession;

    /**
     * The name of the <code>ARCA</code> attribute on which the profile objects
     * creation date is stored.
     */
    protected ARCAAttributeName creationDateAttributeName;

    /**
     * The name of the <code>ARCA</code> attribute on which the profile objects
     * last modification date is stored.
     */
    protected ARCAAttributeName lastModificationDateAttributeName;

    /**
     * The <code>VisibilityManager</code> used to discriminate inaccessible
     * profile objects and profile object attributes.
     */
    protected VisibilityManager visibilityManager;

    /**
     * Creates a new <code>ARCAObjectFinderImpl</code> with an empty <code>targetIdentityProperties</code>.
     *
     * @param mgr           The hosting <code>ARCAContextManager</code>.
     * @param userSession   The <code>ARCAUserSession</code> implied in the current operation.
     */
    protected ARCAObjectFinderImpl(ARCAContextManager mgr, ARCAUserSession userSession) {
        // Every finder built through this constructor shares the single static EMPTY_PROPERTIES
        // instance. Writing into targetIdentityProperties would change it for all of them.
        this(mgr, userSession, EMPTY_PROPERTIES);
    }

    /**
     * Creates a new <code>ARCAObjectFinderImpl</code>.
     *
     * @param mgr                       The hosting <code>ARCAContextManager</code>.
     * @param userSession               The <code>ARCAUserSession</code> implied in the current operation.
     * @param targetIdentityProperties  To identify the target objects.
     */
    protected ARCAObjectFinderImpl(ARCAContextManager mgr, ARCAUserSession userSession, Properties targetIdentityProperties) {
        this.mgr = mgr;
        this.userSession = userSession;
        this.targetIdentityProperties = targetIdentityProperties;

        // All of these settings and managers are read once, at construction. A finder keeps the
        // values it started with.
        sizeLimit = mgr.getSystemManager().getSizeLimit();
        // Each finder gets its own SimpleDateFormat. Instances of that class keep mutable state
        // and are not thread-safe, so this one must not be shared across threads.
        dateFormat = new SimpleDateFormat(mgr.getObjectSchemaInfoManager().getDatePattern());
        // The calendar is replaced so that dates are formatted in the schema's time zone and not
        // in the JVM default zone. The pattern and the zone are read once, here.
        dateFormat.setCalendar(new GregorianCalendar(mgr.getObjectSchemaInfoManager().getTimeZone()));
        creationDateAttributeName = mgr.getObjectSchemaInfoManager().getCreationDateAttributeName();
        lastModificationDateAttributeName = mgr.getObjectSchemaInfoManager().getLastModificationDateAttributeName();
        relationManager = mgr.getRelationManager();
        attributeSCManager = mgr.getSearchRulesManager().getAttributeSCManager();
        relationSCManager = mgr.getSearchRulesManager().getRelationSCManager();
        costCenterSCManager = mgr.getSearchRulesManager().getCostCenterSCManager();
        referentialUnitTypeSCManager = mgr.getSearchRulesManager().getReferentialUnitTypeSCManager();
        nameSCManager = mgr.getSearchRulesManager().getNameSCManager();
        accountSuspendedSCManager = mgr.getSearchRulesManager().getAccountSuspendedSCManager();
        dateRangeSCManager = mgr.getSearchRulesManager().getDateRangeSCManager();
        // The user session is dereferenced here, so it must not be null.
        visibilityManager = userSession.getVisibilityManager();
    }

    /**
     * Validates and adds the specificed <code>AccountSuspendedSC</code>
     * to the <code>SearchParameters</code> and <code>SearchCriteriaValidator</code>.
     *
     * @param searchParameters      The <code>SearchParameters</code>
     *                              to be configured.
     * @param criteriaValidator     The <code>SearchCriteriaValidator</code>
     *                              to be configured.
     * @param targetClass           The objects <code>Class</code> to use.
     * @param accountSuspendedSC    The <code>AccountSuspendedSC</code>
     *                              to be validated and added.
     *
     * @throws ARCASystemException
     * @throws ARCASearchCriteriaException
     */
    protected void addSearchCriterion(SearchParameters searchParameters,
            SearchCriteriaValidator criteriaValidator, Class targetClass,
            AccountSuspendedSC accountSuspendedSC)
        throws ARCASystemException, ARCASearchCriteriaException {
        // Validation comes first because it throws when no rule exists for the target class. The
        // combinability and argument lookups below come after it.
        validateSearchCriterion(targetClass, accountSuspendedSC);

        CombinabilityInfo ci = accountSuspendedSCManager.getCombinabilityInfo(
            targetClass, accountSuspendedSC.getAccountSuspended());

        // The criterion is registered with the validator before its argument is added. If
        // registration throws, searchParameters is left untouched for this criterion.
        criteriaValidator.addSearchCriterion(accountSuspendedSC,
            ci.isCombinedOnly(), ci.isSelfCombinable());

        SearchArgument sa = accountSuspendedSCManager.getSearchArgument(targetClass,
            accountSuspendedSC.getAccountSuspended());

        searchParameters.add(sa);
    }

    /**
     * Validates and adds the specificed <code>AttributeSC</code>
     * to the <code>SearchParameters</code> and <code>SearchCriteriaValidator</code>.
     *
     * @param searchParameters  The <code>SearchParameters</code>
     *                          to be configured.
     * @param criteriaValidator The <code>SearchCriteriaValidator</code>
     *                          to be configured.
     * @param targetClass       The objects <code>Class</code> to use.
     * @param attributeSC       The <code>AttributeSC</code>
     *                          to be validated and added.
     *
     * @throws ARCASearchCriteriaException
     */
    protected void addSearchCriterion(SearchParameters searchParameters,
            SearchCriteriaValidator criteriaValidator, Class targetClass,
            AttributeSC attributeSC)
        throws ARCASearchCriteriaException {
        validateSearchCriterion(targetClass, attributeSC);

        // Attribute criteria are always registered as not combined-only and self-combinable,
        // whatever the attribute's rule says.
        criteriaValidator.addSearchCriterion(attributeSC, false, true);

        // The operator value is passed through unchanged. Operators other than 0 to 3 add no
        // search argument.
        switch (attributeSC.getOperator()) {
            case ARCASearchCriterion.OP_EQUALS:
                searchParameters.add(new SearchArgument(attributeSC.getAttributeName(),
                    SearchArgument.OP_EQUALS, attributeSC.getAttributeValue()));
                break;

            case ARCASearchCriterion.OP_STARTS_WITH:
                searchParameters.add(new SearchArgument(attributeSC.getAttributeName(),
                    SearchArgument.OP_STARTS_WITH, attributeSC.getAttributeValue()));
                break;

            case ARCASearchCriterion.OP_ENDS_WITH:
                searchParameters.add(new SearchArgument(attributeSC.getAttributeName(),
                    SearchArgument.OP_ENDS_WITH, attributeSC.getAttributeValue()));
                break;

            case ARCASearchCriterion.OP_CONTAINS:
                searchParameters.add(new SearchArgument(attributeSC.getAttributeName(),
                    SearchArgument.OP_CONTAINS, attributeSC.getAttributeValue()));
                break;
        }
    }

    /**
     * Validates and adds the specificed <code>CostCenterSC</code>
     * to the <code>SearchParameters</code> and <code>SearchCriteriaValidator</code>.
     *
     * @param searchParameters      The <code>SearchParameters</code>
     *                              to be configured.
     * @param criteriaValidator     The <code>SearchCriteriaValidator</code>
     *                              to be configured.
     * @param targetClass           The objects <code>Class</code> to use.
     * @param costCenterSC          The <code>CostCenterSC</code>
     *                              to be validated and added.
     *
     * @throws ARCASearchCriteriaException
     */
    protected void addSearchCriterion(SearchParameters searchParameters,
            SearchCriteriaValidator criteriaValidator, Class targetClass,
            CostCenterSC costCenterSC)
        throws ARCASearchCriteriaException {
        validateSearchCriterion(targetClass, costCenterSC);

        // Validation at the start of this method has already thrown if this rule is null. The cost
        // center always uses operator 0.
        CostCenterSCRule scRule = costCenterSCManager.getCostCenterSCRule(targetClass);

        criteriaValidator.addSearchCriterion(costCenterSC,
            scRule.isCombinedOnly(), scRule.isSelfCombinable());

        searchParameters.add(new SearchArgument(scRule.getAttributeName(),
            SearchArgument.OP_EQUALS, costCenterSC.getCostCenterValue()));
    }

    /**
     * Validates and adds the specificed <code>DateRangeSC</code>
     * to the <code>SearchParameters</code> and <code>SearchCriteriaValidator</code>.
     *
     * @param searchParameters      The <code>SearchParameters</code>
     *                              to be configured.
     * @param criteriaValidator     The <code>SearchCriteriaValidator</code>
     *                              to be configured.
     * @param targetClass           The objects <code>Class</code> to use.
     * @param dateRangeSC           The <code>DateRangeSC</code>
     *                              to be validated and added.
     *
     * @throws ARCASearchCriteriaException
     */
    protected void addSearchCriterion(SearchParameters searchParameters,
        SearchCriteriaValidator criteriaValidator, Class targetClass,
        DateRangeSC dateRangeSC)
        throws ARCASearchCriteriaException {
        validateSearchCriterion(targetClass, dateRangeSC);

        // The rule is looked up with the criterion itself, so different date attributes can carry
        // different combinability flags.
        DateRangeSCRule scRule = dateRangeSCManager.getDateRangeSCRule(targetClass,
            targetIdentityProperties, dateRangeSC);

        criteriaValidator.addSearchCriterion(dateRangeSC,
            scRule.isCombinedOnly(), scRule.isSelfCombinable());

        // With an end date, the two-date SearchArgument constructor is used. Without one, operator
        // 6 is used with the begin date alone. Both dates go through dateFormat, so they carry the
        // schema's date pattern and time zone.
        if (dateRangeSC.getEndDate() != null) {
            searchParameters.add(new SearchArgument(dateRangeSC.getAttributeName(),
                dateFormat.format(dateRangeSC.getBeginDate()),
                dateFormat.format(dateRangeSC.getEndDate())));
        } else {
            searchParameters.add(new SearchArgument(dateRangeSC.getAttributeName(),
                SearchArgument.OP_GT_OR_EQUAL, dateFormat.format(dateRangeSC.getBeginDate())));
        }
    }

    /**
     * Rejects the specificed <code>GenericEntityDomainSC</code> by throwing
     * an <code>ARCAIllegalSearchCriterionException</code>.
     * This method doesn't use its other parameters.
     *
     * @param searchParameters          The <code>SearchParameters</code>.
     * @param criteriaValidator         The <code>SearchCriteriaValidator</code>.
     * @param targetClass               The objects <code>Class</code>.
     * @param genericEntityDomainSC     The <code>GenericEntityDomainSC</code>.
     *
     * @throws ARCASearchCriteriaException
     * @throws ARCASystemException
     */
    protected void addSearchCriterion(SearchParameters searchParameters,
            SearchCriteriaValidator criteriaValidator, Class targetClass,
            GenericEntityDomainSC genericEntityDomainSC)
        throws ARCASystemException, ARCASearchCriteriaException {
        // This criterion type is always refused here. The method is protected and not final, so a
        // subclass can accept it by overriding.
        throw new ARCAIllegalSearchCriterionException(genericEntityDomainSC);
    }

    /**
     * Validates and adds the specificed <code>NameSC</code>
     * to the <code>SearchParameters</code> and <code>SearchCriteriaValidator</code>.
     *
     * @param searchParameters  The <code>SearchParameters</code>
     *                          to be configured.
     * @param criteriaValidator The <code>SearchCriteriaValidator</code>
     *                          to be configured.
     * @param targetClass       The objects <code>Class</code> to use.
     * @param nameSC            The <code>NameSC</code>
     *                          to be validated and added.
     *
     * @throws ARCASearchCriteriaException
     */
    protected void addSearchCriterion(SearchParameters searchParameters,
            SearchCriteriaValidator criteriaValidator, Class targetClass,
            NameSC nameSC)
        throws ARCASearchCriteriaException {
        validateSearchCriterion(targetClass, nameSC);

        // Name criteria, like attribute criteria, are registered as not combined-only and
        // self-combinable. The rule is fetched only after registration.
        criteriaValidator.addSearchCriterion(nameSC, false, true);

        NameSCRule scRule = nameSCManager.getNameSCRule(
            targetClass, targetIdentityProperties);

        // The operator is passed through unchanged against the rule's attribute name. Operators
        // other than 0 to 3 add no search argument.
        switch (nameSC.getOperator()) {
            case ARCASearchCriterion.OP_EQUALS:
                searchParameters.add(new SearchArgument(scRule.getAttributeName(),
                    SearchArgument.OP_EQUALS, nameSC.getNameValue()));
                break;

            case ARCASearchCriterion.OP_STARTS_WITH:
                searchParameters.add(new SearchArgument(scRule.getAttributeName(),
                    SearchArgument.OP_STARTS_WITH, nameSC.getNameValue()));
                break;

            case ARCASearchCriterion.OP_ENDS_WITH:
                searchParameters.add(new SearchArgument(scRule.getAttributeName(),
                    SearchArgument.OP_ENDS_WITH, nameSC.getNameValue()));
                break;

            case ARCASearchCriterion.OP_CONTAINS:
                searchParameters.add(new SearchArgument(scRule.getAttributeName(),
                    SearchArgument.OP_CONTAINS, nameSC.getNameValue()));
                break;
        }
    }

    /**
     * Rejects the specificed <code>PersonSuperDomainSC</code> by throwing
     * an <code>ARCAIllegalSearchCriterionException</code>.
     * This method doesn't use its other parameters.
     *
     * @param searchParameters          The <code>SearchParameters</code>.
     * @param criteriaValidator         The <code>SearchCriteriaValidator</code>.
     * @param targetClass               The objects <code>Class</code>.
     * @param personSuperDomainSC       The <code>PersonSuperDomainSC</code>.
     *
     * @throws ARCASearchCriteriaException
     * @throws ARCASystemException
     */
    protected void addSearchCriterion(SearchParameters searchParameters,
            SearchCriteriaValidator criteriaValidator, Class targetClass,
            PersonSuperDomainSC personSuperDomainSC)
        throws ARCASystemException, ARCASearchCriteriaException {
        // This criterion type is always refused here. A subclass can override the method to accept
        // it.
        throw new ARCAIllegalSearchCriterionException(personSuperDomainSC);
    }

    /**
     * Rejects the specificed <code>ReferentialUnitActivityStateSC</code> by throwing
     * an <code>ARCAIllegalSearchCriterionException</code>.
     * This method doesn't use its other parameters.
     *
     * @param searchParameters              The <code>SearchParameters</code>.
     * @param criteriaValidator             The <code>SearchCriteriaValidator</code>.
     * @param targetClass                   The objects <code>Class</code>.
     * @param referentialUnitActivityStateSC The <code>ReferentialUnitActivityStateSC</code>.
     *
     * @throws ARCASearchCriteriaException
     * @throws ARCASystemException
     */
    protected void addSearchCriterion(SearchParameters searchParameters,
            SearchCriteriaValidator criteriaValidator, Class targetClass,
            ReferentialUnitActivityStateSC referentialUnitActivityStateSC)
        throws ARCASystemException, ARCASearchCriteriaException {
        // This criterion type is always refused here. A subclass can override the method to accept
        // it.
        throw new ARCAIllegalSearchCriterionException(referentialUnitActivityStateSC);
    }

    /**
     * Rejects the specificed <code>ReferentialUnitTypeSC</code> by throwing
     * an <code>ARCAIllegalSearchCriterionException</code>.
     * This method doesn't use its other parameters.
     *
     * @param searchParameters          The <code>SearchParameters</code>.
     * @param criteriaValidator         The <code>SearchCriteriaValidator</code>.
     * @param targetClass               The objects <code>Class</code>.
     * @param referentialUnitTypeSC     The <code>ReferentialUnitTypeSC</code>.
     *
     * @throws ARCASearchCriteriaException
     * @throws ARCASystemException
     */
    protected void addSearchCriterion(SearchParameters searchParameters,
            SearchCriteriaValidator criteriaValidator, Class targetClass,
            ReferentialUnitTypeSC referentialUnitTypeSC)
        throws ARCASystemException, ARCASearchCriteriaException {
        // This criterion type is always refused here. A subclass can override the method to accept
        // it.
        throw new ARCAIllegalSearchCriterionException(referentialUnitTypeSC);
    }

    /**
     * Validates and adds the specificed <code>RelationSC</code>
     * to the <code>SearchParameters</code> and <code>SearchCriteriaValidator</code>.
     *
     * @param searchParameters  The <code>SearchParameters</code>
     *                          to be configured.
     * @param criteriaValidator The <code>SearchCriteriaValidator</code>
     *                          to be configured.
     * @param targetClass       The objects <code>Class</code> to use.
     * @param relationSC        The <code>RelationSC</code>
     *                          to be validated and added.
     *
     * @throws ARCASystemException
     * @throws ARCASearchCriteriaException
     */
    protected void addSearchCriterion(SearchParameters searchParameters,
            SearchCriteriaValidator criteriaValidator, Class targetClass,
            RelationSC relationSC)
        throws ARCASystemException, ARCASearchCriteriaException {
        validateSearchCriterion(targetClass, relationSC);

        ARCAObject roc = relationSC.getObject();
        ARCARelation relation = relationSC.getRelation();
        RelationSCRule scRule = relationSCManager.getRelationSCRule(targetClass,
            targetIdentityProperties, relationSC);

        // Attribute location 1: the relation rule is looked up from the related object
        if (scRule.getAttributeLocation() == RelationSCRule.LOCATION_SOURCE) {
            RelationRule rule = relationManager.getRelationRule(roc, relation,
                targetClass, targetIdentityProperties);

            // Classes are compared by name, not by identity, so two classes with the same name
            // count as a match even if different class loaders loaded them. Only when the target
            // class is the rule's source class does the relation owner decide the path. Validation
            // has already made sure the owner is supplied and is 0 or 1 in that case.
            if (rule.getSourceClass().getName().equals(targetClass.getName())) {
                int owner = relationSC.getRelationOwner();

                // Owner 0 adds an ordinary argument that combines under the rule's flags. Owner 1
                // makes this the single criterion and turns the related object into the search
                // source. Validation throws on any other value, so no default branch is needed.
                switch (owner) {
                    case RelationSC.OWNER_TARGET:
                        criteriaValidator.addSearchCriterion(relationSC,
                            scRule.isCombinedOnly(), scRule.isSelfCombinable());

                        // Format 0 matches on the full ARCA identifier. Any other format matches
                        // on the value of the identifier's first relative identifier only. The
                        // same choice is repeated at line 540.
                        if (rule.getFormat() == RelationRule.FORMAT_DN) {
                            searchParameters.add(new SearchArgument(rule.getAttributeName(),
                                SearchArgument.OP_EQUALS, roc.getARCAIdentifier()));
                        } else {
                            searchParameters.add(new SearchArgument(rule.getAttributeName(),
                                SearchArgument.OP_EQUALS, roc.getARCAIdentifier()
                                .getFirstRelativeIdentifier().getValue()));
                        }

                        break;

                    case RelationSC.OWNER_OBJECT:
                        criteriaValidator.setSingleSearchCriterion(relationSC);

                        searchParameters.setSource(relationSC.getObject(),
                            rule.getAttributeName(), rule.getFormat());

                        break;
                }
            } else {
                // When the target class is not the rule's source class, the owner is never read.
                // The criterion always becomes the single criterion and the related object becomes
                // the search source.
                criteriaValidator.setSingleSearchCriterion(relationSC);

                searchParameters.setSource(relationSC.getObject(),
                    rule.getAttributeName(), rule.getFormat());
            }
        } else {
            // The rule is looked up from the target class's side. Validation has already thrown if
            // it is null, so it can be dereferenced here without a check.
            RelationRule rule = relationManager.getRelationRule(targetClass,
                targetIdentityProperties, relation, relationSC.getObject());

            criteriaValidator.addSearchCriterion(relationSC,
                scRule.isCombinedOnly(), scRule.isSelfCombinable());

            if (rule.getFormat() == RelationRule.FORMAT_DN) {
                searchParameters.add(new SearchArgument(rule.getAttributeName(),
                    SearchArgument.OP_EQUALS, roc.getARCAIdentifier()));
            } else {
                searchParameters.add(new SearchArgument(rule.getAttributeName(),
                    SearchArgument.OP_EQUALS, roc.getARCAIdentifier()
                    .getFirstRelativeIdentifier().getValue()));
            }
        }
    }

    /**
     * Converts the specified <code>ARCAAttributeName[]</code>
     * to a <code>HashSet</code>.
     *
     * @param attributes    The <code>ARCAAttributeName[]</code>
     *                      to convert.
     */
    protected HashSet asHashSet(ARCAAttributeName[] attributes) {
        // A null array gives null, not an empty set. An empty array gives an empty set. Duplicate
        // names collapse according to ARCAAttributeName equality.
        if (attributes == null) {
            return null;
        }

        HashSet attributesSet = new HashSet();

        for (int i = 0; i < attributes.length; i++) {
            attributesSet.add(attributes[i]);
        }

        return attributesSet;
    }

    /**
     * Throws an <code>ARCAIllegalSearchValueException</code>
     * if the specified value is null or empty.
     *
     * @param searchValue    The value to be asserted.
     *
     * @throws ARCASearchCriteriaException
     */
    protected void assertSearchValueIsValid(String searchValue)
        throws ARCASearchCriteriaException {
        // The value is trimmed before the length test, so a string of only whitespace is refused
        // just like null or "".
        if ((searchValue == null) ||
                (searchValue.trim().length() == 0)) {
            ARCALogService.warning("ARCAObjectFinder.assertSearchValueIsValid()" +
                " - Null or empty value");
            throw new ARCAIllegalSearchValueException();
        }
    }

    /**
     * Adds the <code>ARCASearchCriteria</code>
     * to the specified <code>SearchParameters</code>.
     *
     * @param searchParameters  The <code>SearchParameters</code>
     *                          to be configured.
     * @param searchCriteria    The <code>ARCASearchCriteria</code>.
     * @param targetClass       The objects <code>Class</code>.
     *
     * @throws ARCASystemException
     * @throws ARCASearchCriteriaException
     */
    protected void buildSearchParameters(SearchParameters searchParameters,
        ARCASearchCriteria searchCriteria, Class targetClass)
        throws ARCASystemException, ARCASearchCriteriaException {
        // A new validator is created on each call, so combinability is tracked only within this
        // one set of criteria. If a criterion throws, the loop stops and searchParameters keeps
        // whatever was added before it.
        SearchCriteriaValidator criteriaValidator = new SearchCriteriaValidator();
        Iterator it = searchCriteria.getAll();

        // Each criterion is dispatched on its runtime type to the matching overload. A type
        // outside this chain is refused.
        while (it.hasNext()) {
            ARCASearchCriterion searchCriterion = (ARCASearchCriterion) it.next();

            if (searchCriterion instanceof AccountSuspendedSC) {
                addSearchCriterion(searchParameters, criteriaValidator,
                    targetClass, (AccountSuspendedSC) searchCriterion);
            } else if (searchCriterion instanceof AttributeSC) {
                addSearchCriterion(searchParameters, criteriaValidator,
                    targetClass, (AttributeSC) searchCriterion);
            } else if (searchCriterion instanceof CostCenterSC) {
                addSearchCriterion(searchParameters, criteriaValidator,
                    targetClass, (CostCenterSC) searchCriterion);
            } else if (searchCriterion instanceof DateRangeSC) {
                addSearchCriterion(searchParameters, criteriaValidator,
                    targetClass, (DateRangeSC) searchCriterion);
            } else if (searchCriterion instanceof GenericEntityDomainSC) {
                addSearchCriterion(searchParameters, criteriaValidator,
                    targetClass, (GenericEntityDomainSC) searchCriterion);
            } else if (searchCriterion instanceof NameSC) {
                addSearchCriterion(searchParameters, criteriaValidator,
                    targetClass, (NameSC) searchCriterion);
            } else if (searchCriterion instanceof PersonSuperDomainSC) {
                addSearchCriterion(searchParameters, criteriaValidator,
                    targetClass, (PersonSuperDomainSC) searchCriterion);
            } else if (searchCriterion instanceof ReferentialUnitActivityStateSC) {
                addSearchCriterion(searchParameters, criteriaValidator,
                    targetClass, (ReferentialUnitActivityStateSC) searchCriterion);
            } else if (searchCriterion instanceof ReferentialUnitTypeSC) {
                addSearchCriterion(searchParameters, criteriaValidator,
                    targetClass, (ReferentialUnitTypeSC) searchCriterion);
            } else if (searchCriterion instanceof RelationSC) {
                addSearchCriterion(searchParameters, criteriaValidator,
                    targetClass, (RelationSC) searchCriterion);
            } else {
                throw new ARCAIllegalSearchCriterionException(searchCriterion);
            }
        }

        // Combination rules can only be checked once every criterion has been registered, so this
        // call must stay after the loop.
        criteriaValidator.validate();
    }

    /**
     * Removes discarded search attributes from the specified <code>Set</code>.
     * To be called with the <code>returningAttributes</code>
     * parameter of the <code>searchAll</code> and <code>search</code> methods.
     *
     * @param attributeSet  The <code>Set</code> to clear.
     */
    protected void clearSearchAttributes(Set attributeSet) {
        // Both virtual names are removed by ARCAAttributeName equality, and a warning is logged
        // only when a removal actually happened. The set must be mutable and not null.
        if (attributeSet.remove(ATTRIBUTE_ALL_USER_ATTRIBUTES)) {
            ARCALogService.warning(new StringBuffer("ARCAObjectFinder.clearSearchAttributes()" +
                    " - Illegal attribute: '").append(ATTRIBUTE_ALL_USER_ATTRIBUTES).append(
                    "' - Attribute removed").toString());
        }

        if (attributeSet.remove(ATTRIBUTE_NO_ATTRIBUTE)) {
            ARCALogService.warning(new StringBuffer("ARCAObjectFinder.clearSearchAttributes()" +
                    " - Illegal attribute: '").append(ATTRIBUTE_NO_ATTRIBUTE).append(
                    "' - Attribute removed").toString());
        }
    }

    /**
     * Validates the specificed <code>AccountSuspendedSC</code>.
     *
     * @param targetClass           The objects <code>Class</code>.
     * @param accountSuspendedSC    The <code>AccountSuspendedSC</code>
     *                              to validate.
     *
     * @throws ARCASystemException
     * @throws ARCASearchCriteriaException
     */
    protected void validateSearchCriterion(Class targetClass, AccountSuspendedSC accountSuspendedSC)
        throws ARCASystemException, ARCASearchCriteriaException {
        // Only the existence of a rule for the target class is checked. The suspended flag itself
        // is not examined here.
        if (accountSuspendedSCManager.getAccountSuspendedSCRule(targetClass) == null) {
            throw new ARCAIllegalSearchCriterionException(accountSuspendedSC);
        }
    }

    /**
     * Validates the specificed <code>ARCASearchCriterion</code>.
     *
     * @param targetClass       The objects <code>Class</code>.
     * @param searchCriterion   The <code>ARCASearchCriterion</code>
     *                          to validate.
     *
     * @throws ARCASystemException
     * @throws ARCASearchCriteriaException
     */
    protected void validateSearchCriterion(Class targetClass, ARCASearchCriterion searchCriterion)
        throws ARCASystemException, ARCASearchCriteriaException {
        // Dispatch is on the runtime type. Any type not listed here is refused with
        // ARCAIllegalSearchCriterionException.
        if (searchCriterion instanceof AccountSuspendedSC) {
            validateSearchCriterion(targetClass, (AccountSuspendedSC) searchCriterion);
        } else if (searchCriterion instanceof AttributeSC) {
            validateSearchCriterion(targetClass, (AttributeSC) searchCriterion);
        } else if (searchCriterion instanceof CostCenterSC) {
            validateSearchCriterion(targetClass, (CostCenterSC) searchCriterion);
        } else if (searchCriterion instanceof DateRangeSC) {
            validateSearchCriterion(targetClass, (DateRangeSC) searchCriterion);
        } else if (searchCriterion instanceof GenericEntityDomainSC) {
            validateSearchCriterion(targetClass, (GenericEntityDomainSC) searchCriterion);
        } else if (searchCriterion instanceof NameSC) {
            validateSearchCriterion(targetClass, (NameSC) searchCriterion);
        } else if (searchCriterion instanceof PersonSuperDomainSC) {
            validateSearchCriterion(targetClass, (PersonSuperDomainSC) searchCriterion);
        } else if (searchCriterion instanceof RelationSC) {
            validateSearchCriterion(targetClass, (RelationSC) searchCriterion);
        } else if (searchCriterion instanceof ReferentialUnitActivityStateSC) {
            validateSearchCriterion(targetClass, (ReferentialUnitActivityStateSC) searchCriterion);
        } else if (searchCriterion instanceof ReferentialUnitTypeSC) {
            validateSearchCriterion(targetClass, (ReferentialUnitTypeSC) searchCriterion);
        } else {
            throw new ARCAIllegalSearchCriterionException(searchCriterion);
        }
    }

    /**
     * Validates the specificed {@link com.pelderio.arca.search.AttributeSC AttributeSC}.
     *
     * @param targetClass   The objects <code>Class</code>.
     * @param attributeSC   The <code>AttributeSC</code>
     *                      to validate.
     *
     * @throws ARCASearchCriteriaException
     */
    protected void validateSearchCriterion(Class targetClass, AttributeSC attributeSC)
        throws ARCASearchCriteriaException {
        AttributeSCRule scRule = attributeSCManager.getAttributeSCRule(targetClass,
            targetIdentityProperties, attributeSC);

        // A missing rule means the attribute may not be searched on this target class. The
        // exception carries the attribute name.
        if (scRule == null) {
            throw new ARCAUnauthorizedlSearchAttributeException(attributeSC.getAttributeName().toString());
        }

        // Checks on the value and the operator are left to the rule.
        scRule.validateAttributeSC(attributeSC);
    }

    /**
     * Validates the specificed {@link com.pelderio.arca.search.CostCenterSC CostCenterSC}.
     *
     * @param targetClass   The objects <code>Class</code>.
     * @param costCenterSC  The <code>CostCenterSC</code>
     *                      to validate.
     *
     * @throws ARCASearchCriteriaException
     */
    protected void validateSearchCriterion(Class targetClass, CostCenterSC costCenterSC)
        throws ARCASearchCriteriaException {
        CostCenterSCRule scRule = costCenterSCManager.getCostCenterSCRule(targetClass);

        // After the rule check, the cost center value must not be null, empty or whitespace-only.
        if (scRule == null) {
            throw new ARCAIllegalSearchCriterionException(costCenterSC);
        }

        assertSearchValueIsValid(costCenterSC.getCostCenterValue());
    }

    /**
     * Validates the specificed {@link com.pelderio.arca.search.DateRangeSC DateRangeSC}.
     *
     * @param targetClass   The objects <code>Class</code>.
     * @param dateRangeSC   The <code>DateRangeSC</code>
     *                      to validate.
     *
     * @throws ARCASearchCriteriaException
     */
    protected void validateSearchCriterion(Class targetClass, DateRangeSC dateRangeSC)
        throws ARCASearchCriteriaException {
        // The date checks run before the rule lookup. A malformed range is therefore refused with
        // ARCAIllegalSearchValueException even when its attribute is not authorized. When an end
        // date is given, it must be strictly after the begin date; equal dates and reversed dates
        // fail separately, each with its own log text. Without an end date, no ordering check is
        // made.
        if ((dateRangeSC.getEndDate() != null) &&
                dateRangeSC.getBeginDate().equals(dateRangeSC.getEndDate())) {
            ARCALogService.warning(new StringBuffer("ARCAObjectFinder.validateSearchCriterion()" +
                    " - BeginDate: '").append(dateRangeSC.getBeginDate()).append("'" +
                    " - EndDate: '").append(dateRangeSC.getEndDate()).append(
                    "' - Illegal values").toString());
            throw new ARCAIllegalSearchValueException();
        }

        if ((dateRangeSC.getEndDate() != null) &&
                dateRangeSC.getBeginDate().after(dateRangeSC.getEndDate())) {
            ARCALogService.warning(new StringBuffer("ARCAObjectFinder.validateSearchCriterion()" +
                    " - BeginDate: '").append(dateRangeSC.getBeginDate()).append("'" +
                    " - EndDate: '").append(dateRangeSC.getEndDate()).append(
                    "' - Illegal order").toString());
            throw new ARCAIllegalSearchValueException();
        }

        // The same rule is fetched again in addSearchCriterion(…, DateRangeSC). This null check is
        // what allows that method to use the rule unchecked.
        DateRangeSCRule scRule = dateRangeSCManager.getDateRangeSCRule(targetClass,
            targetIdentityProperties, dateRangeSC);

        if (scRule == null) {
            throw new ARCAUnauthorizedlSearchAttributeException(dateRangeSC.getAttributeName().toString());
        }

        scRule.validateDateRangeSC(dateRangeSC);
    }

    /**
     * Only throws a <code>ARCAIllegalSearchCriterionException</code>
     * with the <code>GenericEntityDomainSC</code> as a parameter.
     *
     * @param targetClass           The objects <code>Class</code>.
     * @param genericEntityDomainSC The <code>GenericEntityDomainSC</code>.
     *
     * @throws ARCASystemException
     * @throws ARCASearchCriteriaException
     */
    protected void validateSearchCriterion(Class targetClass, GenericEntityDomainSC genericEntityDomainSC)
        throws ARCASystemException, ARCASearchCriteriaException {
        // This criterion type is always refused here, matching the refusal in addSearchCriterion.
        throw new ARCAIllegalSearchCriterionException(genericEntityDomainSC);
    }

    /**
     * Validates the specificed {@link com.pelderio.arca.search.NameSC NameSC}.
     *
     * @param targetClass   The objects <code>Class</code>.
     * @param nameSC        The <code>NameSC</code>
     *                      to validate.
     *
     * @throws ARCASearchCriteriaException
     */
    protected void validateSearchCriterion(Class targetClass, NameSC nameSC)
        throws ARCASearchCriteriaException {
        NameSCRule scRule = nameSCManager.getNameSCRule(targetClass, targetIdentityProperties);

        // The name rule depends only on the target class and identity properties, not on the
        // criterion. The value checks are left to the rule.
        if (scRule == null) {
            throw new ARCAIllegalSearchCriterionException(nameSC);
        }

        scRule.validateNameSC(nameSC);
    }

    /**
     * Only throws a <code>ARCAIllegalSearchCriterionException</code>
     * with the <code>PersonSuperDomainSC</code> as a parameter.
     *
     * @param targetClass           The objects <code>Class</code>.
     * @param personSuperDomainSC   The <code>PersonSuperDomainSC</code>.
     *
     * @throws ARCASystemException
     * @throws ARCASearchCriteriaException
     */
    protected void validateSearchCriterion(Class targetClass, PersonSuperDomainSC personSuperDomainSC)
        throws ARCASystemException, ARCASearchCriteriaException {
        // This criterion type is always refused here. A subclass can override the method to accept
        // it.
        throw new ARCAIllegalSearchCriterionException(personSuperDomainSC);
    }

    /**
     * Only throws a <code>ARCAIllegalSearchCriterionException</code>
     * with the <code>ReferentialUnitActivityStateSC</code> as a parameter.
     *
     * @param targetClass                   The objects <code>Class</code>.
     * @param referentialUnitActivityStateSC The <code>ReferentialUnitActivityStateSC</code>.
     *
     * @throws ARCASystemException
     * @throws ARCASearchCriteriaException
     */
    protected void validateSearchCriterion(Class targetClass, ReferentialUnitActivityStateSC referentialUnitActivityStateSC)
        throws ARCASystemException, ARCASearchCriteriaException {
        // This criterion type is always refused here. A subclass can override the method to accept
        // it.
        throw new ARCAIllegalSearchCriterionException(referentialUnitActivityStateSC);
    }

    /**
     * Only throws a <code>ARCAIllegalSearchCriterionException</code>
     * with the <code>ReferentialUnitTypeSC</code> as a parameter.
     *
     * @param targetClass           The objects <code>Class</code>.
     * @param referentialUnitTypeSC The <code>ReferentialUnitTypeSC</code>.
     *
     * @throws ARCASystemException
     * @throws ARCASearchCriteriaException
     */
    protected void validateSearchCriterion(Class targetClass, ReferentialUnitTypeSC referentialUnitTypeSC)
        throws ARCASystemException, ARCASearchCriteriaException {
        // This criterion type is always refused here. A subclass can override the method to accept
        // it.
        throw new ARCAIllegalSearchCriterionException(referentialUnitTypeSC);
    }

    /**
     * Validates the specificed {@link com.pelderio.arca.search.RelationSC RelationSC}.
     *
     * @param targetClass   The objects <code>Class</code>.
     * @param relationSC    The <code>RelationSC</code>
     *                      to validate.
     *
     * @throws ARCASystemException
     * @throws ARCASearchCriteriaException
     */
    protected void validateSearchCriterion(Class targetClass, RelationSC relationSC)
        throws ARCASystemException, ARCASearchCriteriaException {
        ARCARelation relation = relationSC.getRelation();
        RelationSCRule scRule = relationSCManager.getRelationSCRule(targetClass,
            targetIdentityProperties, relationSC);

        // A missing search rule means the relation is not searchable for this target class. That
        // case is reported as unauthorized, not as an internal error.
        if (scRule == null) {
            throw new ARCAUnauthorizedlRelationException(relation.toString());
        }

        // This branch must follow the same attribute-location test as addSearchCriterion(…,
        // RelationSC), so that the rule validated here is the one used there.
        if (scRule.getAttributeLocation() == RelationSCRule.LOCATION_SOURCE) {
            RelationRule rule = relationManager.getRelationRule(relationSC.getObject(),
                relation, targetClass, targetIdentityProperties);

            // A search rule that has no matching relation rule is treated as a configuration
            // inconsistency. It raises ARCAInternalException, not a search-criteria exception.
            if (rule == null) {
                ARCALogService.alert("ARCAObjectFinder.validateSearchCriterion() - Inconsistency " +
                    " between <relation-sc-policies> and <relations> configuration elements");
                throw new ARCAInternalException(getClass().getName(),
                    "validateSearchCriterion(Class, RelationSC)",
                    "Inconsistency  between <relation-sc-policies> and <relations>" +
                    " configuration elements");
            }

            if (rule.getSourceClass().getName().equals(targetClass.getName())) {
                // The owner is required only when the target class is the rule's source class,
                // which is the case where addSearchCriterion switches on it.
                if (!relationSC.hasRelationOwner()) {
                    ARCALogService.warning(new StringBuffer("ARCAObjectFinder.validateSearchCriterion()" +
                            " - RelationSC '").append(relationSC).append(
                            "' - Parameter 'RelationOwner' must be supplied").toString());
                    throw new ARCAIllegalSearchCriterionException(relationSC);
                }

                int owner = relationSC.getRelationOwner();

                // Only owners 0 and 1 are accepted. Any other value raises ARCAInternalException,
                // not an illegal-criterion exception.
                switch (owner) {
                    case RelationSC.OWNER_TARGET:
                    case RelationSC.OWNER_OBJECT:
                        break;

                    default:
                        ARCALogService.alert(new StringBuffer("ARCAObjectFinder.validateSearchCriterion((" +
                                ") - RelationOwner '").append(owner).append(
                                "' - Unexpected value").toString());
                        throw new ARCAInternalException(getClass().getName(),
                            "validateSearchCriterion(Class, RelationSC)",
                            (new StringBuffer("RelationOwner '").append(owner)).append(
                                "' - Unexpected value").toString());
                }
            }
        } else {
            // The rule is looked up from the target class's side, with the same argument order as
            // line 534.
            RelationRule rule = relationManager.getRelationRule(targetClass,
                targetIdentityProperties, relation, relationSC.getObject());

            if (rule == null) {
                ARCALogService.alert("ARCAObjectFinder.validateSearchCriterion() - Inconsistency" +
                    " between <relation-sc-policies> and <relations> elements");
                throw new ARCAInternalException(getClass().getName(),
                    "validateSearchCriterion(Class, RelationSC)",
                    "Inconsistency between <relation-sc-policies> and" +
                    " <relations> elements");
            }
        }
    }
}
