package com.pelderio.arca.interfaces;

import com.pelderio.arca.ARCADirectoryException;
import com.pelderio.arca.ARCAObjectModelException;
import com.pelderio.arca.ARCASecurityException;
import com.pelderio.arca.ARCASystemException;
import com.pelderio.arca.Application;
import com.pelderio.arca.ApplicationDomain;
import com.pelderio.arca.ApplicationModel;
import com.pelderio.arca.GroupsSetDomain;
import com.pelderio.arca.Role;
import com.pelderio.arca.RoleModel;
import com.pelderio.arca.elements.ARCAAttributeName;

import java.util.List;

public interface ApplicationManager {

	/**
	 * Clears the "computed" cache for an application based on ComputedGroupMember-type groups
	 */
	public void clearRoleMemberCache(Application application);

	/**
	 * Creates a new application.
	 */
	public Application createApplication(ApplicationDomain domain, ApplicationModel applicationModel) throws ARCASecurityException, ARCASystemException, ARCAObjectModelException, ARCADirectoryException;

	/**
	 * Creates a new role.
	 */
	public Role createRole(RoleModel roleModel) throws ARCASystemException, ARCAObjectModelException, ARCADirectoryException, ARCASecurityException;

	/**
	 * Deletes an application.
	 */
	public void deleteApplication(Application application) throws ARCASecurityException, ARCASystemException, ARCADirectoryException;

	/**
	 * Deletes a role from an application, and deletes all references to it (which is why the actual role to delete should be passed as parameter, and not a detached reference to it).
	 */
	public void deleteRole(Role role) throws ARCASecurityException, ARCASystemException, ARCADirectoryException;

	/**
	 * Retrieves the application in the specified domain in charge of managing the applications.
	 * 
	 * @throws ARCASystemException 
	 */
	public Application getApplicationManagementApplication(ApplicationDomain domain) throws ARCASystemException, ARCADirectoryException;

	/**
	 * Retrieves the scheme of the application's fields.
	 * 
	 * @throws ARCASystemException 
	 */
	public ApplicationModel getApplicationModel() throws ARCASystemException, ARCASecurityException;

	/**
	 * Retrieves the scheme of the application's fields.
	 * 
	 * @throws ARCASystemException 
	 */
	public ApplicationModel getApplicationModel(Application application, ARCAAttributeName[] attributeNames) throws ARCASystemException, ARCADirectoryException, ARCASecurityException;

	/**
	 * Retrieves the application in this domain in charge of managing the groups.
	 * 
	 * @throws ARCASystemException 
	 */
	public Application getGroupsSetManagementApplication(GroupsSetDomain domain) throws ARCASystemException, ARCADirectoryException;

	/**
	 * Retrieves the applications in this domain that this user can manage.
	 * 
	 * @return a List of Application objects
	 */
	public List getManageableApplications(ApplicationDomain domain) throws ARCASystemException, ARCADirectoryException;

	/**
	 * Retrieves the manageable applications in this domain.
	 * 
	 * @param domain the application domain.
	 * @param attributes The requested application attributes. Should some of these attributes be
	 * computed groups, only their identifier will be returned.
	 *
	 * @return a List of Application objects
	 */
	public List getManageableApplications(ApplicationDomain domain, ARCAAttributeName[] attributes) throws ARCASystemException, ARCADirectoryException;

	/**
	 * Retrieves the application in charge of managing the Person domains.
	 * 
	 * @throws ARCASystemException 
	 */
	public Application getPersonDomainManagementApplication() throws ARCASystemException, ARCADirectoryException;

	/**
	 * Retrieves the application in charge of managing the Person super domain.
	 * 
	 * @throws ARCASystemException 
	 */
	public Application getPersonSuperDomainManagementApplication() throws ARCASystemException, ARCADirectoryException;

	/**
	 * Retrieves the scheme of the role's fields.
	 * 
	 * @throws ARCASystemException 
	 */
	public RoleModel getRoleModel(Application application) throws ARCASystemException, ARCADirectoryException, ARCASecurityException;

	/**
	 * Retrieves the scheme of the role's fields.
	 * 
	 * @throws ARCASystemException 
	 */
	public RoleModel getRoleModel(Role role) throws ARCASystemException, ARCADirectoryException, ARCASecurityException;

	/**
	 * returns true if this application is a protected ARCA application (protected against update)
	 */
	public boolean isProtected(Application application);

	/**
	 * Is this application's roles fixed (i.e. cannot be modified)
	 */
	public boolean isRoleProtected(Application application);

	/**
	 * Rename a role.
	 */
	void renameRole(Role role, String displayName) throws ARCASecurityException, ARCASystemException, ARCADirectoryException;

	/**
	 * Modifies an application.
	 */
	public void updateApplication(ApplicationModel app) throws ARCASecurityException, ARCASystemException, ARCADirectoryException, ARCAObjectModelException;

	/**
	 * Updates a role.
	 */
	public void updateRole(RoleModel role) throws ARCASecurityException, ARCASystemException, ARCADirectoryException;
}
