package com.pelderio.arca;

import com.pelderio.arca.elements.ARCAAttributeName;
import com.pelderio.arca.interfaces.RoleLoader;

import java.util.Set;

/**
 * Loads roles and their members through the role DAO, fetched once at construction.
 */
class RoleLoaderImpl extends GenericGroupLoaderImpl implements RoleLoader
{
    protected RoleDAO roleDAO;

    public RoleLoaderImpl(ARCAContextManager mgr, ARCAUserSession userSession)
    {
        super(mgr, userSession);
        // Gets the object DAO
        roleDAO = mgr.getObjectDAOManager().getRoleDAO();
    }

    /*
     * Loads all roles into the given application
     */
    public void loadAllRoles(Application application) throws ARCASystemException, ARCADirectoryException
    {
        // This overload always loads the members ids along with the roles.
        roleDAO.loadAllRoles(application, true);
    }

    /*
     * Loads all roles into the given application
     */
    public void loadAllRoles(Application application, boolean withMembersIds) throws ARCASystemException, ARCADirectoryException
    {
        roleDAO.loadAllRoles(application, withMembersIds);
    }

    /** Loads the direct members of a given role */
    public void loadDirectMembers(Role role, ARCAAttributeName[] personAttributes) throws ARCASystemException, ARCADirectoryException
    {
        // The attribute array becomes a set before the search attributes are cleared and passed to
        // the DAO.
        Set personAttributesSet = asHashSet(personAttributes);
        clearSearchAttributes(personAttributesSet);
        roleDAO.loadDirectMembers(role, personAttributesSet, true, userSession);
    }

    /** Loads the final members of a given role */
    public void loadFinalMembers(Role role, ARCAAttributeName[] personAttributes) throws ARCASystemException, ARCADirectoryException
    {
        Set personAttributesSet = asHashSet(personAttributes);
        clearSearchAttributes(personAttributesSet);
        roleDAO.loadFinalMembers(role, personAttributesSet, userSession);
    }

    /** Loads the members ids of a given role */
    public void loadMembersIds(Role role) throws ARCASystemException, ARCADirectoryException
    {
        roleDAO.loadMembersIds(role, userSession);
    }

    /*
     * Loads a specific role in the given application by its name
     */
    public void loadRole(Application application, String roleName) throws ARCASystemException, ARCADirectoryException
    {
        // A role already loaded in the application is kept as it is and not fetched again.
        Role role = application.getLoadedRole(roleName);
        if (role == null)
        {
            // Gets the role from the DAO
            role = roleDAO.getRoleByName(application, roleName, true);
            // Role found ?
            if (role == null)
            {
                // A missing role is both logged and thrown, so callers must handle the not-found
                // exception.
                ARCALogService.warning("RoleLoader.loadRole() - Application '" + application.getARCAIdentifier() + "' - Role '" + roleName
                        + "' not found");
                throw new ARCAObjectNotFoundException("Application '" + application.getARCAIdentifier() + "' - Role '" + roleName + "' not found");
            }
            // Registers loaded group in the given application
            application.addLoadedGenericGroup(role);
        }
    }

}

// end class RoleLoaderImpl
