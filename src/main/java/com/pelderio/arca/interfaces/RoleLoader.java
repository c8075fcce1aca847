/*
 * Declares loading operations on roles: all roles or one named role of an Application, and the
 * direct members, final members or member ids of a Role. Member loads take the attribute names to
 * fetch, and the two-argument loadAllRoles adds a flag for loading all attribute values. Every
 * method declares system and directory exceptions.
 */
package com.pelderio.arca.interfaces;

import com.pelderio.arca.ARCADirectoryException;
import com.pelderio.arca.ARCASystemException;
import com.pelderio.arca.Application;
import com.pelderio.arca.Role;
import com.pelderio.arca.elements.ARCAAttributeName;

public interface RoleLoader {
    public void loadAllRoles(Application application)
    throws ARCASystemException, ARCADirectoryException;

    public void loadAllRoles(Application application, boolean loadAllAttributeValues)
    throws ARCASystemException, ARCADirectoryException;

    public void loadDirectMembers(Role role, ARCAAttributeName[] attributeNames)
    throws ARCASystemException, ARCADirectoryException;

    public void loadFinalMembers(Role role, ARCAAttributeName[] attributeNames)
    throws ARCASystemException, ARCADirectoryException;

    public void loadMembersIds(Role role)
    throws ARCASystemException, ARCADirectoryException;

    public void loadRole(Application application, String roleName)
    throws ARCASystemException, ARCADirectoryException;
}
