/*
 * Gives one user session read access to a hierarchical referential. It supports lookup by
 * identifier, string id or search criteria, and navigation to children, parent, ancestor chain and
 * roots. Tree queries go to a HierarchicalReferentialUnitDAO obtained from the context manager.
 * Results then pass through the inherited visibilityManager and, when activeOnly is set, through
 * filterActiveReferentialUnits. Navigation methods validate their argument first and, in
 * active-only mode, refuse an inactive starting unit. For multi-root referentials configured to
 * load roots, the root list is fetched in the constructor and fetched again on each getRoots call.
 */
package com.pelderio.arca;

import com.pelderio.arca.elements.ARCAAttributeName;
import com.pelderio.arca.elements.ARCARelation;
import com.pelderio.arca.interfaces.HierarchicalReferentialUnitBrowser;
import com.pelderio.arca.internal.HierarchicalReferentialDescriptor;
import com.pelderio.arca.internal.RelationRule;
import com.pelderio.arca.internal.SearchParameters;
import com.pelderio.arca.search.ARCASearchCriteria;
import com.pelderio.arca.search.ARCASearchCriterion;
import com.pelderio.arca.search.RelationSC;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import netscape.ldap.LDAPConnection;

class HierarchicalReferentialUnitBrowserImpl extends ReferentialUnitBrowserImpl implements HierarchicalReferentialUnitBrowser
{

    /**
     * DAO bound to this referential's descriptor; every tree query and lookup below goes through
     * it.
     */
    private HierarchicalReferentialUnitDAO hierarchicalReferentialUnitDAO;
    private HierarchicalReferentialDescriptor hrDescriptor;
    /**
     * Derived flags; hasUniqueRoot gates getRoot and getRoots, and hasStringId gates
     * getHierarchicalReferentialUnitById.
     */
    private HierarchicalReferentialInfo hrInfo;
    /**
     * Filled only by loadRoots. It stays null for single-root referentials or when root loading is
     * off, but getRoots throws in those cases before returning it.
     */
    private List rootReferentialUnitList;

    protected HierarchicalReferentialUnitBrowserImpl(ARCAContextManager contextManager, ARCAUserSession userSession,
            HierarchicalReferentialDescriptor referentialDescriptor, boolean activeOnly)
            throws ARCASystemException, ARCADirectoryException, ARCAReferentialException
    {
        super(contextManager, userSession, referentialDescriptor, activeOnly);

        hrDescriptor = referentialDescriptor;

        // The info object is taken from the context manager by referential name rather than built
        // here, so its flags come from the same descriptor configuration.
        hrInfo = contextManager.getHierarchicalReferentialInfo(hrDescriptor.getReferentialName());

        hierarchicalReferentialUnitDAO = contextManager.getObjectDAOManager().getHierarchicalReferentialUnitDAO(hrDescriptor);

        // Roots are loaded only when several roots exist and the configuration asks for it, the
        // same condition isGetRootsSupported checks.
        if (!hrDescriptor.isSingleRoot() && hrDescriptor.isLoadRoots())
            loadRoots();
    }

    /* Interface HierarchicalReferentialUnitBrowser */

    public List getChildrenOf(HierarchicalReferentialUnit referentialUnit)
        throws ARCASystemException, ARCADirectoryException, ARCAReferentialException
    {
        // Null or unsuitable arguments are rejected before any directory access.
        checkReferentialUnitArgument(HierarchicalReferentialUnitBrowser.class.getName(), "getChildrenOf(HierarchicalReferentialUnit)", referentialUnit);

        // In active-only mode an inactive unit is not a valid starting point; it is logged as an
        // alert and rejected as an illegal argument instead of being queried.
        if (activeOnly && !referentialUnit.isActive()) {
            ARCALogService.alert("HierarchicalReferentialUnitBrowser.getChildrenOf() - Referential '"
                                    + hrDescriptor.getReferentialName() + "' - ActiveOnly : true - ReferentialUnit '"
                                    + referentialUnit.getARCAIdentifier() + "' is inactive");
            throw new ARCAIllegalArgumentException(HierarchicalReferentialUnitBrowser.class.getName(), "getChildrenOf(HierarchicalReferentialUnit)", referentialUnit,
                                                    "Referential '" + hrDescriptor.getReferentialName() + "' - ActiveOnly : true - ReferentialUnit '"
                                                    + referentialUnit.getARCAIdentifier() + "' is inactive");
        }

        List referentialUnitList = hierarchicalReferentialUnitDAO.getChildrenOf(referentialUnit);

        // Active filtering runs before the visibility filter, so the returned list holds only
        // units that are both active and visible to the session user.
        if (activeOnly)
            referentialUnitList = filterActiveReferentialUnits(referentialUnitList);

        return visibilityManager.filterObjectList(referentialUnitList);
    }

    public HierarchicalReferentialInfo getHierarchicalReferentialInfo() {
        return hrInfo;
    }

    public HierarchicalReferentialUnit getHierarchicalReferentialUnit(ARCAIdentifier id)
        throws ARCASystemException, ARCADirectoryException
    {
        // The unit is fetched unfiltered; visibility is then checked, and activity is checked only
        // for visible units.
        HierarchicalReferentialUnit referentialUnit = hierarchicalReferentialUnitDAO.getHierarchicalReferentialUnitById(id);

        if (visibilityManager.isVisible(referentialUnit)) {
            if (activeOnly && !referentialUnit.isActive()) {
                ARCALogService.warning("HierarchicalReferentialUnitBrowser.getHierarchicalReferentialUnit() - ReferentialUnit '"
                                    + id + "' is inactive");
                // A visible but inactive unit is reported as not found, the same exception an
                // invisible unit gets, so callers cannot tell the two cases apart.
                throw new ARCAObjectNotFoundException(id);
            }
            return referentialUnit;
        }

        // Reached only when the unit is invisible to the session user; the user's identifier is
        // logged but the caller just sees not found.
        ARCALogService.warning("HierarchicalReferentialUnitBrowser.getHierarchicalReferentialUnit() - User '"
                            + userSession.getUser().getARCAIdentifier() + "' - ReferentialUnit '" + id
                            + "' is not accessible");

        throw new ARCAObjectNotFoundException(id);
    }

    public List getHierarchicalReferentialUnit(ARCAObject object, ARCARelation relation)
        throws ARCASystemException, ARCADirectoryException, ARCASearchCriteriaException
    {
        ARCASearchCriteria searchCriteria = new ARCASearchCriteria();
        // Wraps a single relation criterion and delegates to the criteria overload, so the
        // source-object path there applies to it.
        searchCriteria.add(new RelationSC(object, relation));

        return getHierarchicalReferentialUnit(searchCriteria);
    }

    public List getHierarchicalReferentialUnit(ARCASearchCriteria searchCriteria)
        throws ARCASystemException, ARCADirectoryException, ARCASearchCriteriaException
    {
        // An empty criteria set is refused instead of being treated as match-all.
        if (searchCriteria.isEmpty()) {
            ARCALogService.warning("HierarchicalReferentialUnitBrowser.getHierarchicalReferentialUnit() - Argument 'searchCriteria' is empty");
            throw new ARCAEmptySearchCriteriaException();
        }

        // The default search covers one level below the referential base; buildSearchParameters
        // may instead mark the criteria as resolved through a source object.
        SearchParameters searchParameters = new SearchParameters(hrDescriptor.getBaseId(), LDAPConnection.SCOPE_ONE);

        buildSearchParameters(searchParameters, searchCriteria, HierarchicalReferentialUnit.class);

        // Relation criteria that name a source object are resolved by reading that object's
        // attribute, not by running an LDAP filter search.
        if (searchParameters.useSourceObject()) {
            List referentialUnitList = null;

            ARCAObject sourceObject = searchParameters.getSourceObject();
            ARCAAttributeName sourceAttributeName = searchParameters.getSourceAttributeName();
            int sourceAttributeFormat = searchParameters.getSourceAttributeFormat();

            // FORMAT_DN means the source attribute holds full identifiers, read as a set and
            // fetched in one DAO call.
            if (sourceAttributeFormat == RelationRule.FORMAT_DN) {
                Set idSet = sourceObject.getARCAIndentifierAttributeSet(sourceAttributeName);

                // An empty attribute yields an empty list without any directory call.
                if (idSet.isEmpty())
                    return Collections.EMPTY_LIST;

                referentialUnitList = hierarchicalReferentialUnitDAO.getHierarchicalReferentialUnitByIdSet(idSet);
            }
            else {
                // Other formats hold RDN values, which only an RDN-id referential can resolve.
                // Meeting a DN-id referential here is treated as a configuration error and raised
                // as an internal exception.
                if (hrDescriptor.getIdType() == HierarchicalReferentialDescriptor.ID_TYPE_DN) {
                    ARCALogService.alert("HierarchicalReferentialUnitBrowser.getHierarchicalReferentialUnit() - Referential '"
                                        + hrDescriptor.getReferentialName() + "' - Source '"
                                        + sourceObject.getARCAIdentifier() + "' - SourceAttributeName '"
                                        + sourceAttributeName
                                        + "' - Illegal general configuration - Referential does not supports RDN format");

                    throw new ARCAInternalException(getClass().getName(), "getHierarchicalReferentialUnit(ARCASearchCriteria)",
                                                    "Referential '"
                                                    + hrDescriptor.getReferentialName() + "' - Source '"
                                                    + sourceObject.getARCAIdentifier() + "' - SourceAttributeName '"
                                                    + sourceAttributeName
                                                    + "' - Illegal general configuration - Referential does not supports RDN format");
                }

                List rdnValueList = sourceObject.getStringAttributeList(sourceAttributeName);

                // No RDN values means no matching units, so the DAO is not called.
                if (rdnValueList.isEmpty())
                    return Collections.EMPTY_LIST;

                referentialUnitList = hierarchicalReferentialUnitDAO.getHierarchicalReferentialUnitByRDNValueList(rdnValueList);
            }

            // Both source-object branches apply the same active-then-visibility filtering as
            // getChildrenOf.
            if (activeOnly)
                referentialUnitList = filterActiveReferentialUnits(referentialUnitList);

            return visibilityManager.filterObjectList(referentialUnitList);
        }

        // Recherche dans la branche de base et au premier niveau

        searchParameters.add(hrDescriptor.getObjectClassSearchArgument());

        // The object-class restriction was added just above. In active-only mode an activity
        // clause joins the filter, so the directory excludes inactive units and no
        // filterActiveReferentialUnits pass is needed.
        if (activeOnly)
            searchParameters.add(hrDescriptor.getSearchArgumentActive());

        // Base and scope come from searchParameters, and the full filter combines the built
        // criteria with the clauses added above; only the visibility filter runs on the result.
        return visibilityManager.filterObjectList(hierarchicalReferentialUnitDAO.getHierarchicalReferentialUnitByFilter(
                                                    searchParameters.getSearchBaseId(), searchParameters.getSearchScope(),
                                                    searchParameters.toFullLDAPFilter()));
    }

    public HierarchicalReferentialUnit getHierarchicalReferentialUnitById(String id)
        throws ARCAReferentialException, ARCASystemException, ARCADirectoryException
    {
        // String lookup works only for RDN-id referentials; with DN ids hasStringId is false and
        // the operation is refused.
        if (!hrInfo.hasStringId()) {
            ARCALogService.warning("HierarchicalReferentialUnitBrowser.getHierarchicalReferentialUnitById() - Referential '"
                                + hrDescriptor.getReferentialName() + "' - Operation not supported");
            throw new ARCAOperationNotSupportedOnReferentialException(hrDescriptor.getReferentialName(), "getHierarchicalReferentialUnitById");
        }

        HierarchicalReferentialUnit referentialUnit = hierarchicalReferentialUnitDAO.getHierarchicalReferentialUnitById(id);

        // Same order as the ARCAIdentifier lookup: visibility first, then activity, and both
        // failures surface as not found.
        if (visibilityManager.isVisible(referentialUnit)) {
            if (activeOnly && !referentialUnit.isActive()) {
                ARCALogService.warning("HierarchicalReferentialUnitBrowser.getHierarchicalReferentialUnitById() - ReferentialUnit '"
                                    + referentialUnit.getARCAIdentifier() + "' is inactive");
                throw new ARCAObjectNotFoundException(
                        "Id '" + id + "' - Object not found");
            }
            return referentialUnit;
        }

        ARCALogService.warning("HierarchicalReferentialUnitBrowser.getHierarchicalReferentialUnit() - User '"
                            + userSession.getUser().getARCAIdentifier() + "' - Id '" + id
                            + "' - Object is not accessible");

        throw new ARCAObjectNotFoundException("Id '" + id
                                                + "' - Object not found");
    }

    public HierarchicalReferentialUnit[] getHierarchyOf(HierarchicalReferentialUnit referentialUnit)
        throws ARCASystemException, ARCADirectoryException, ARCAReferentialException
    {
        // Argument validation and the inactive check match getChildrenOf and getParentOf.
        checkReferentialUnitArgument(HierarchicalReferentialUnitBrowser.class.getName(), "getHierarchyOf(HierarchicalReferentialUnit)", referentialUnit);

        if (activeOnly && !referentialUnit.isActive()) {
            ARCALogService.alert("HierarchicalReferentialUnitBrowser.getHierarchyOf() - Referential '"
                                + hrDescriptor.getReferentialName() + "' - ActiveOnly: true - ReferentialUnit '"
                                + referentialUnit.getARCAIdentifier() + "' is inactive");
            throw new ARCAIllegalArgumentException(
                    HierarchicalReferentialUnitBrowser.class.getName(), "getHierarchyOf(HierarchicalReferentialUnit)", referentialUnit,
                    "ReferentialUnit '" + referentialUnit.getARCAIdentifier() + "' is inactive");
        }

        // The ancestor array is returned as the DAO builds it, with no active or visibility
        // filtering applied here.
        return hierarchicalReferentialUnitDAO.getHierarchyOf(referentialUnit);
    }

    public HierarchicalReferentialUnit getParentOf(HierarchicalReferentialUnit referentialUnit)
        throws ARCASystemException, ARCADirectoryException, ARCAReferentialException
    {
        checkReferentialUnitArgument(HierarchicalReferentialUnitBrowser.class.getName(), "getParentOf(HierarchicalReferentialUnit)", referentialUnit);

        if (activeOnly && !referentialUnit.isActive()) {
            ARCALogService.alert("HierarchicalReferentialUnitBrowser.getParentOf() - Referential '"
                                + hrDescriptor.getReferentialName() + "' - ActiveOnly: true - ReferentialUnit '"
                                + referentialUnit.getARCAIdentifier() + "' is inactive");
            throw new ARCAIllegalArgumentException(
                    HierarchicalReferentialUnitBrowser.class.getName(), "getParentOf(HierarchicalReferentialUnit)", referentialUnit,
                    "ReferentialUnit '" + referentialUnit.getARCAIdentifier() + "' is inactive");
        }

        // As with getHierarchyOf, the parent is passed through without visibility or activity
        // checks.
        return hierarchicalReferentialUnitDAO.getParentOf(referentialUnit);
    }

    public HierarchicalReferentialUnit getRoot()
        throws ARCAReferentialException, ARCASystemException, ARCADirectoryException
    {
        // getRoot serves single-root referentials only; multi-root ones must use getRoots.
        if (!hrInfo.hasUniqueRoot()) {
            ARCALogService.warning("HierarchicalReferentialUnitBrowser.getRoot() - Referential '"
                                + hrDescriptor.getReferentialName() + "' is not single-root");
            throw new ARCARootNotUniqueException(hrDescriptor.getReferentialName());
        }

        return hierarchicalReferentialUnitDAO.getRoot();
    }

    public List getRoots()
        throws ARCASystemException, ARCADirectoryException, ARCAReferentialException
    {
        // getRoot and getRoots exclude each other through hasUniqueRoot, and getRoots also needs
        // root loading enabled.
        if (hrInfo.hasUniqueRoot()) {
            ARCALogService.warning("HierarchicalReferentialUnitBrowser.getRoots() - Referential '"
                                + hrDescriptor.getReferentialName() + "' is single-root");
            throw new ARCAUniqueRootException(getReferentialName());
        }

        if (!isGetRootsSupported()) {
            ARCALogService.warning("HierarchicalReferentialUnitBrowser.getRoots() - Referential '"
                                + hrDescriptor.getReferentialName() + "' - Operation not supported");
            throw new ARCAOperationNotSupportedOnReferentialException(
                    hrDescriptor.getReferentialName(), "getRoots");
        }

        // Reloads on each call, replacing the cached list, so the result reflects the directory at
        // call time. The field itself is returned, so callers share that list object.
        loadRoots();

        return rootReferentialUnitList;
    }

    /**
     * True only for multi-root referentials with root loading configured, the same test the
     * constructor uses before loadRoots.
     */
    public boolean isGetRootsSupported() {
        if (!hrDescriptor.isSingleRoot() && hrDescriptor.isLoadRoots())
            return true;
        else
            return false;
    }

    public void validateSearchCriterion(ARCASearchCriterion searchCriterion)
        throws ARCASystemException, ARCASearchCriteriaException
    {
        // Validates against HierarchicalReferentialUnit, the same class buildSearchParameters
        // receives, so a criterion is checked for the unit type it will search.
        super.validateSearchCriterion(HierarchicalReferentialUnit.class, searchCriterion);
    }

    /* Internals - Tools */

 	private void loadRoots()
 	    throws ARCASystemException, ARCADirectoryException, ARCAReferentialException
 	{
        try {
            // Wrapping the DAO result in a new ArrayList keeps the cached list independent of the
            // collection the DAO returned.
            rootReferentialUnitList = new ArrayList(hierarchicalReferentialUnitDAO.getRoots());
        } catch (ARCAOperationNotSupportedOnReferentialException exc) {
            ARCALogService.alert("HierarchicalReferentialUnitBrowser.loadRoots() - Referential '"
                    + hrDescriptor.getReferentialName() + "' - Operation not supported");
            // A DAO refusal to list roots becomes an internal exception, because callers reach
            // this method only after the configuration says roots are supported.
            throw new ARCAInternalException(
                    getClass().getName(), "loadAll()", "Referential '"
                            + hrDescriptor.getReferentialName() + "' - Operation not supported");
        }
    }
 }
