/*
 * Looks up roles in the directory by turning search criteria into an LDAP filter and running it
 * through the role DAO. The constructor takes the role DIT info, schema info and DAO from the
 * context manager, and getRole uses all three. When the criteria name a source object, the role
 * RDN values come from an attribute of that object and become equality arguments; otherwise the
 * filter built from the criteria runs as is. In both cases the role object class argument is added
 * before the query.
 */
package com.pelderio.arca;

import com.pelderio.arca.elements.ARCAAttributeName;
import com.pelderio.arca.interfaces.RoleFinder;
import com.pelderio.arca.internal.ObjectDITInfo;
import com.pelderio.arca.internal.ObjectDITInfoManager;
import com.pelderio.arca.internal.ObjectSchemaInfo;
import com.pelderio.arca.internal.ObjectSchemaInfoManager;
import com.pelderio.arca.internal.RelationRule;
import com.pelderio.arca.internal.SearchArgument;
import com.pelderio.arca.internal.SearchParameters;
import com.pelderio.arca.search.ARCASearchCriteria;
import com.pelderio.arca.search.ARCASearchCriterion;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import netscape.ldap.LDAPConnection;

class RoleFinderImpl extends ARCAObjectFinderImpl implements RoleFinder
{
    /**
     * Runs every role query this finder makes; the constructor takes it from the context manager's
     * DAO manager.
     */
    protected RoleDAO                 roleDAO;
    private ObjectDITInfo             roleDITInfo;
    private ObjectSchemaInfo          roleSchemaInfo;

    public RoleFinderImpl(ARCAContextManager mgr, ARCAUserSession userSession) throws ARCASystemException
    {
        super(mgr, userSession);

        // Gets the object DIT info
        ObjectDITInfoManager objectDITInfoManager = mgr.getObjectDITInfoManager();
        roleDITInfo = objectDITInfoManager.getObjectDITInfo(Role.class);
        // Gets the object schema info
        ObjectSchemaInfoManager objectSchemaInfoManager = mgr.getObjectSchemaInfoManager();
        roleSchemaInfo = objectSchemaInfoManager.getObjectSchemaInfo(Role.class);
        // Gets the DAO
        roleDAO = mgr.getObjectDAOManager().getRoleDAO();
    }

    /**
     * Rejects empty criteria before any directory access; withMembersIds is passed unchanged to
     * the DAO so the caller decides whether member ids are loaded with each role.
     */
    public List getRole(ARCASearchCriteria searchCriteria, boolean withMembersIds) throws ARCASearchCriteriaException, ARCASystemException,
            ARCADirectoryException
    {
        // Checks if search criteria is empty
        if (searchCriteria.isEmpty())
        {
            ARCALogService.warning("RoleFinder.getRole() - Argument 'searchEmpty' is empty");
            throw new ARCAEmptySearchCriteriaException();
        }

        // Starts from the role base entry with subtree scope; buildSearchParameters then fills in
        // the arguments from the criteria, and may also set a source object.
        SearchParameters searchParameters = new SearchParameters(roleDITInfo.getBaseId(), LDAPConnection.SCOPE_SUB);
        buildSearchParameters(searchParameters, searchCriteria, Role.class);

        if (searchParameters.useSourceObject())
        {
            ARCAObject sourceObject = searchParameters.getSourceObject();
            ARCAAttributeName sourceAttributeName = searchParameters.getSourceAttributeName();
            int sourceAttributeFormat = searchParameters.getSourceAttributeFormat();
            // Stays null for string-format attributes, which is what skips the identifier
            // filtering after the search.
            Set values = null;
            List rn;
            // Format 0: identifier values, otherwise string values
            if (sourceAttributeFormat == RelationRule.FORMAT_DN)
            {
                values = sourceObject.getARCAIndentifierAttributeSet(sourceAttributeName);
                // An empty identifier set returns the shared immutable empty list without querying
                // the directory.
                if (values.isEmpty()) return Collections.EMPTY_LIST;
                rn = ARCAUtil.createRDNValueListFromARCAIdSet(values);
            }
            else
            {
                rn = Arrays.asList(sourceObject.getStringAttributeArray(sourceAttributeName));
                if (rn.isEmpty()) return Collections.EMPTY_LIST;
            }
            // The roles are searched by their RDN values; identifiers then keep only the roles
            // whose full identifier was given.
            for (Iterator it = rn.iterator(); it.hasNext();)
                searchParameters.add(new SearchArgument(roleDITInfo.getRDNAttributeName(), SearchArgument.OP_EQUALS, it.next()));
            // Limits matches to entries of the role object class, so other entries with the same
            // RDN value are not returned.
            searchParameters.add(roleSchemaInfo.getObjectClassSearchArgument());
            List roles = roleDAO.getRolesByFilter(searchParameters.getSearchBaseId(), searchParameters.getSearchScope(),
                    searchParameters.toFullLDAPFilter(), withMembersIds);
            // Example: if values holds one identifier but two roles share its RDN value, the loop
            // removes the role whose identifier is absent; this relies on the DAO list supporting
            // Iterator.remove.
            if (values != null)
                for (Iterator it = roles.iterator(); it.hasNext();)
                    if (!values.contains(((Role) it.next()).getARCAIdentifier())) it.remove();
            return roles;
        }

        // Adds the object class search argument
        searchParameters.add(roleSchemaInfo.getObjectClassSearchArgument());
        // Searches the roles with the full LDAP filter
        return roleDAO.getRolesByFilter(searchParameters.getSearchBaseId(), searchParameters.getSearchScope(), searchParameters.toFullLDAPFilter(),
                withMembersIds);
    }

    /**
     * Checks the criterion against the Role type through the shared base class validation.
     */
    public void validateSearchCriterion(ARCASearchCriterion searchCriterion) throws ARCASearchCriteriaException, ARCASystemException
    {
        super.validateSearchCriterion(Role.class, searchCriterion);
    }

}

// class RoleFinderImpl
