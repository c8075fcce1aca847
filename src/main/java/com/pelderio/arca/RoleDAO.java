package com.pelderio.arca;

import com.pelderio.arca.elements.ARCAAttributeName;
import com.pelderio.arca.internal.ObjectDITInfo;
import com.pelderio.arca.internal.ObjectDITInfoManager;
import com.pelderio.arca.internal.ObjectSchemaInfo;
import com.pelderio.arca.internal.ObjectSchemaInfoManager;
import com.pelderio.arca.internal.SearchArgument;
import com.pelderio.arca.internal.SearchParameters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPAttributeSet;
import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPModification;
import netscape.ldap.LDAPModificationSet;
import netscape.ldap.LDAPSearchResults;

/**
 * Classe <CODE>RoleDAO</CODE>.
 * <P>
 * Classe d'accès aux données liées aux rôles.
 * </P>
 */
class RoleDAO
        extends GenericGroupDAO {

    // ////////////// //
    // Attributs //
    // ////////////// //

    /** Attribut de base du rôle d'étendu . */
    private ARCAAttributeName baseRoleAttributeName;

    /** DIT des rôles. */
    private ObjectDITInfo roleDITInfo;

    /** Usine à rôles. */
    private RoleFactory roleFactory;

    /** Informations de Schéma pour les rôles. */
    private ObjectSchemaInfo roleSchemaInfo;

    /** Etendue de recherche des rôles. */
    private int roleSearchScope;

    // ///////////////////// //
    // Constructeur //
    // ///////////////////// //

    /**
     * Constructeur pour <CODE>RoleDAO</CODE>.
     * <P>
     * Le gestionnaire de contexte ne peut être <CODE>null</CODE>.
     * </P>
     * 
     * @param mgr
     *            gestionnaire de contexte.
     */
    public RoleDAO(ARCAContextManager mgr) {
        super(mgr);
        final ObjectDITInfoManager objectDITInfoManager = mgr.getObjectDITInfoManager();
        roleDITInfo = objectDITInfoManager.getObjectDITInfo(Role.class);

        final ObjectSchemaInfoManager objectSchemaInfoManager = mgr.getObjectSchemaInfoManager();
        roleSchemaInfo = objectSchemaInfoManager.getObjectSchemaInfo(Role.class);

        // Scope used by the application-level getRolesOf.
        roleSearchScope = mgr.getSearchRulesManager().getRoleSearchScope();
        try {
            roleFactory = new RoleFactory(mgr);
        } catch (ClassNotFoundException exc) {
            throw new NoClassDefFoundError(exc.getMessage());
        }
        // This is the attribute through which an extension names its base role. Every extension
        // search in this class matches on it.
        baseRoleAttributeName = mgr.getObjectSchemaInfoManager().getRoleSchemaInfo().getBaseRoleAttributeName();
    }

    // ////////////////////// //
    // Méthodes publiques //
    // ////////////////////// //

    /**
     * Création d'un rôle.
     * <P>
     * Paramètres non nuls.
     * </P>
     * 
     * @param application
     *            l'application.
     * @param roleId
     *            l'identifiant du rôle.
     * @param attributeSet
     *            les attributs du rôle (ATTENTION remplis par les données).
     * @param userSession
     *            la session utilisateur.
     * @return le rôle.
     * @throws ARCASecurityException
     *             problème de sécurité.
     * @throws ARCASystemException
     *             problème système.
     * @throws ARCADirectoryException
     *             problème annuaire.
     */
    public Role createRole(Application application,
                           ARCAIdentifier roleId,
                           LDAPAttributeSet attributeSet,
                           ARCAUserSession userSession)
            throws ARCASecurityException,
                ARCASystemException,
                ARCADirectoryException {
        final LDAPEntry roleEntry = requestController.createLDAPEntry(roleId, attributeSet, userSession);
        // The role is built from the entry returned by the directory, not directly from
        // attributeSet.
        return roleFactory.getRole(application, roleEntry, false);
    }

    /**
     * Suppression de tous les rôles d'une application.
     * <P>
     * Paramètres non nuls.
     * </P>
     * 
     * @param application
     *            l'application.
     * @param userSession
     *            la session utilisateur.
     * @throws ARCASystemException
     *             problème système.
     * @throws ARCADirectoryException
     *             problème annuaire.
     * @throws ARCASecurityException
     *             problème de sécurité.
     */
    public void deleteAllRoles(Application application, ARCAUserSession userSession)
            throws ARCASystemException,
                ARCADirectoryException,
                ARCASecurityException {
        // Only entries of the role object class under the application are targeted.
        super.deleteAllGenericGroups(application, roleSchemaInfo.getObjectClassLDAP(), userSession);
    }

    /**
     * Suppression d'un rôle.
     * <P>
     * Paramètre non nul.
     * </P>
     * 
     * @param role
     *            le rôle.
     * @param userSession
     *            la session utilisateur.
     * @throws ARCASystemException
     *             problème système.
     * @throws ARCADirectoryException
     *             problème annuaire.
     * @throws ARCASecurityException
     *             problème sécurité.
     */
    public void deleteRole(Role role, ARCAUserSession userSession)
            throws ARCASystemException,
                ARCADirectoryException,
                ARCASecurityException {
        // The role is unloaded from its application before any directory call. If a later step
        // throws, the role is no longer loaded in the application even though its entries may
        // still exist.
        role.getApplication().unloadGenericGroup(role);
        if (role.isExtensible()) {
            // Extensions sit one level under the application entry, next to their base. They are
            // recognised by the role object class and by a base-role attribute equal to this
            // role's identifier. Only their DNs are fetched, because they are only deleted.
            final SearchParameters searchParameters = new SearchParameters(role.getApplication().getARCAIdentifier(), LDAPConnection.SCOPE_ONE);
            searchParameters.add(roleSchemaInfo.getObjectClassSearchArgument());
            final SearchArgument roleAttribute = new SearchArgument(baseRoleAttributeName, SearchArgument.OP_EQUALS, role.getARCAIdentifier());
            searchParameters.add(roleAttribute);
            final LDAPSearchResults res = requestController.getLDAPEntryIds(searchParameters);
            if (res.hasMoreElements()) {
                // getCount only sizes the list initially. The loop adds every entry that arrives.
                final List roleIdList = new ArrayList(res.getCount());
                while (res.hasMoreElements()) {
                    try {
                        final LDAPEntry nextEntry = res.next();
                        final ARCAIdentifier entryId = new ARCAIdentifier(nextEntry.getDN());
                        roleIdList.add(entryId);
                    } catch (LDAPException exc) {
                        ARCALogService.alert(new StringBuffer().append("RoleDAO.deleteRole()")
                                                               .append("- Role ' ")
                                                               .append(role.getARCAIdentifier())
                                                               .append("' - LDAPException {")
                                                               .append(exc.getLDAPResultCode())
                                                               .append(", ")
                                                               .append(exc.getLDAPErrorMessage())
                                                               .append("}")
                                                               .toString());
                        // A read failure here aborts before any entry has been deleted in the
                        // directory.
                        throw new ARCAInternalException(getClass().getName(), "deleteRole(Role, ARCAUserSession)", exc);
                    }
                }
                final ARCAIdentifier[] roleIdArray = (ARCAIdentifier[]) roleIdList.toArray(new ARCAIdentifier[roleIdList.size()]);
                requestController.deleteLDAPEntries(roleIdArray, userSession);
            } else {
                // An extensible role with no extension is not an error. Only the base entry is
                // deleted below.
                ARCALogService.info(new StringBuffer().append("RoleDAO.deleteRole() - Role '")
                                                      .append(role.getARCAIdentifier())
                                                      .append("' has no extension")
                                                      .toString());
            }
            // The extension entries are deleted before the base entry. If the base went first,
            // extension entries would be left with a base-role attribute naming an entry that no
            // longer exists, and getRoles rejects such an extension with
            // ARCAInvalidAttributeValueException, which fails the whole application load.
            requestController.deleteLDAPEntry(role.getARCAIdentifier(), userSession);
        } else {
            requestController.deleteLDAPEntry(role.getARCAIdentifier(), userSession);
        }
    }

    /**
     * Chargement d'un rôle en fonction de son identifiant.
     * <P>
     * Paramètre non nul.
     * </P>
     * <P>
     * La méthode ne charge que les informations du rôle (aucune appartenance ni direct ni indirect).
     * </P>
     * <P>
     * Si le rôle n'est pas trouvé, l'exception <CODE>ARCAObjectNotFoundException</CODE> est levée.
     * </P>
     * 
     * @param id
     *            l'identifiant du rôle chargé.
     * @return le rôle.
     * @throws ARCASystemException
     *             problème système.
     * @throws ARCADirectoryException
     *             problème annuaire.
     */
    public Role getRoleById(ARCAIdentifier id)
            throws ARCASystemException,
                ARCADirectoryException {
        final Set attributeSet = new HashSet();
        searchRulesManager.completeRequestedAttributeNameSet(attributeSet, Role.class);
        final LDAPEntry entry = requestController.getLDAPEntry(id, attributeSet);
        if (entry != null) {
            // The role is built without an application and without member ids. Callers that need
            // members load them separately.
            return roleFactory.getRole(entry, true);
        }
        ARCALogService.warning(new StringBuffer().append("RoleDAO.getRoleById() - Entry '")
                                                 .append(id)
                                                 .append("' could not be found")
                                                 .toString());
        throw new ARCAObjectNotFoundException(id);
    }

    /**
     * Chargement d'un rôle en fonction de son nom.
     * <P>
     * Les paramètres sont non nuls.
     * </P>
     * <P>
     * Si le rôle est extensible, les extensions sont également lues.
     * </P>
     * 
     * @param application
     *            l'application.
     * @param roleName
     *            le nom du rôle.
     * @param withMembersIds
     *            indicateur de chargement des identifiants des membres du rôle.
     * @return le rôle.
     * @throws ARCASystemException
     *             problème système.
     * @throws ARCADirectoryException
     *             problème annuaire.
     */
    public Role getRoleByName(Application application, String roleName, boolean withMembersIds)
            throws ARCASystemException,
                ARCADirectoryException {
        // Rafraichissement du rôle
        final ARCAIdentifier roleId = application.getARCAIdentifier().add(new ARCARelativeIdentifier(roleDITInfo.getRDNAttributeName(),
                                                                                                     roleName));
        final Set attributeSet = new HashSet();
        searchRulesManager.completeRequestedAttributeNameSet(attributeSet, Role.class);
        if (withMembersIds) {
            attributeSet.add(memberAttributeName);
        }
        final LDAPEntry nextEntry = requestController.getLDAPEntry(roleId, attributeSet);
        if (nextEntry == null) {
            ARCALogService.info(new StringBuffer().append("RoleDAO.getRoleByName() - Application '")
                                                  .append(application.getARCAIdentifier())
                                                  .append("' - Role '")
                                                  .append(roleName)
                                                  .append("' could not found")
                                                  .toString());
            return null;
        }
        final Role roleLookedFor = roleFactory.getRole(application, nextEntry, false);
        // An extension cannot be fetched by name as a role. Finding one yields null, just like a
        // missing entry. getRoleById throws in the latter case.
        if (roleLookedFor.isExtension()) {
            ARCALogService.warning(new StringBuffer().append("RoleDAO.getRoleByName() - Application '")
                                                     .append(application.getARCAIdentifier())
                                                     .append("' - Entry '")
                                                     .append(roleLookedFor.getARCAIdentifier())
                                                     .append("' is an extension")
                                                     .toString());
            return null;
        }
        // Extensions are read with the same attribute set as the base, so member ids are included
        // when requested. Each extension is attached to the base, and the base is what is
        // returned.
        if (roleLookedFor.isExtensible()) {
            if (ARCALogService.isDebugEnabled()) {
                ARCALogService.debug(new StringBuffer().append("RoleDAO.getRoleByName() - Role '")
                                                       .append(roleLookedFor.getARCAIdentifier())
                                                       .append("' is extensible - Loading extensions...")
                                                       .toString());
            }
            final SearchParameters searchParameters = new SearchParameters(application.getARCAIdentifier(), LDAPConnection.SCOPE_ONE);
            searchParameters.add(roleSchemaInfo.getObjectClassSearchArgument());
            final SearchArgument roleAttribute = new SearchArgument(baseRoleAttributeName, SearchArgument.OP_EQUALS,
                                                                    roleLookedFor.getARCAIdentifier());
            searchParameters.add(roleAttribute);
            final LDAPSearchResults res = requestController.getLDAPEntries(searchParameters, attributeSet);
            while (res.hasMoreElements()) {
                try {
                    final Role extendedRole = roleFactory.getRole(application, res.next(), false);
                    if (ARCALogService.isDebugEnabled()) {
                        ARCALogService.debug(new StringBuffer().append("RoleDAO.getRoleByName() - Extension '")
                                                               .append(extendedRole.getARCAIdentifier())
                                                               .append("' loaded")
                                                               .toString());
                    }
                    extendedRole.setBase(roleLookedFor);
                } catch (LDAPException exc) {
                    ARCALogService.alert(new StringBuffer().append("RoleDAO.getRoleByName() - Application '")
                                                           .append(application.getARCAIdentifier())
                                                           .append("' - Role '")
                                                           .append(roleName)
                                                           .append("' - LDAPException {")
                                                           .append(exc.getLDAPResultCode())
                                                           .append(", ")
                                                           .append(exc.getLDAPErrorMessage())
                                                           .append("}")
                                                           .toString());
                    // Limit result codes become specific exceptions, so callers can tell a search
                    // cut short by a limit from a directory failure. 85 is treated like 3 as a
                    // time limit, and any other code is an internal error. Every search loop in
                    // this class uses the same mapping.
                    switch (exc.getLDAPResultCode()) {
                        // ReturnCode.TIME_LIMIT_EXCEEDED
                        case LDAPException.TIME_LIMIT_EXCEEDED:
                            // ReturnCode.OPERATION_TIMEOUT
                        case LDAPException.LDAP_TIMEOUT:
                            throw new ARCATimeLimitExceededException(timeLimitMS);
                            // ReturnCode.SIZE_LIMIT_EXCEEDED
                        case LDAPException.SIZE_LIMIT_EXCEEDED:
                            throw new ARCASizeLimitExceededException(sizeLimit);
                            // ReturnCode.ADMIN_LIMIT_EXCEEDED
                        case LDAPException.ADMIN_LIMIT_EXCEEDED:
                            throw new ARCALimitExceededException();
                        default:
                            throw new ARCAInternalException(getClass().getName(), "getRoleByName(Application, String, boolean)", exc);
                    }
                }
            }
            return roleLookedFor;
        }
        return roleLookedFor;
    }

    /**
     * Chargement de tous les rôles d'une application.
     * <P>
     * Paramètres non nuls.
     * </P>
     * <P>
     * Si un rôle n'est pas un rôle de base (c'est à dire une extension de rôle), il n'est pas retourné dans la liste finale.
     * </P>
     * 
     * @param application
     *            l'application.
     * @param withMembersIds
     *            indicateur de chargement des identifiants des membres des rôles.
     * @return List de Role.
     * @throws ARCASystemException
     *             problème système.
     * @throws ARCADirectoryException
     *             problème annuaire.
     */
    public List getRoles(Application application, boolean withMembersIds)
            throws ARCASystemException,
                ARCADirectoryException {
        final SearchParameters searchParameters = new SearchParameters(application.getARCAIdentifier(), LDAPConnection.SCOPE_ONE);
        searchParameters.add(roleSchemaInfo.getObjectClassSearchArgument());
        final Set attributeSet = new HashSet();
        searchRulesManager.completeRequestedAttributeNameSet(attributeSet, Role.class);
        if (withMembersIds) {
            attributeSet.add(memberAttributeName);
        }

        final List baseRoles = new ArrayList();
        final List extensionRoles = new ArrayList();
        // The lookup below relies on the identifier read from an extension's base-role attribute
        // being equal to, and hashing like, the base role's own identifier.
        final Map idToBaseRoleMap = new HashMap();

        final LDAPSearchResults res = requestController.getLDAPEntries(searchParameters.getSearchBaseId(), searchParameters.getSearchScope(),
                                                                       searchParameters.toFullLDAPFilter(), attributeSet);
        // Bases and extensions come from one search, distinguished only by isBase.
        while (res.hasMoreElements()) {
            try {
                final Role role = roleFactory.getRole(application, res.next(), false);
                if (role.isBase()) {
                    if (ARCALogService.isDebugEnabled()) {
                        ARCALogService.alert(new StringBuffer().append("RoleDAO.getRoles()")
                                                               .append(" - Application '")
                                                               .append(application.getARCAIdentifier())
                                                               .append("' - Role '")
                                                               .append(role.getARCAIdentifier())
                                                               .append("' found")
                                                               .toString());
                    }
                    baseRoles.add(role);
                    idToBaseRoleMap.put(role.getARCAIdentifier(), role);
                } else {
                    if (ARCALogService.isDebugEnabled()) {
                        ARCALogService.alert(new StringBuffer().append("RoleDAO.getRoles()")
                                                               .append(" - Application '")
                                                               .append(application.getARCAIdentifier())
                                                               .append("' - Extension '")
                                                               .append(role.getARCAIdentifier())
                                                               .append("' found")
                                                               .toString());
                    }
                    extensionRoles.add(role);
                }
            } catch (LDAPException exc) {
                ARCALogService.alert(new StringBuffer().append("RoleDAO.getRoles()")
                                                       .append(" - Application '")
                                                       .append(application.getARCAIdentifier())
                                                       .append("' - LDAPException: ")
                                                       .append(exc)
                                                       .toString());
                // Same result-code mapping as the other search loops.
                switch (exc.getLDAPResultCode()) {
                    // ReturnCode.TIME_LIMIT_EXCEEDED
                    case LDAPException.TIME_LIMIT_EXCEEDED:
                        // ReturnCode.OPERATION_TIMEOUT
                    case LDAPException.LDAP_TIMEOUT:
                        throw new ARCATimeLimitExceededException(timeLimitMS);
                        // ReturnCode.SIZE_LIMIT_EXCEEDED
                    case LDAPException.SIZE_LIMIT_EXCEEDED:
                        throw new ARCASizeLimitExceededException(sizeLimit);
                        // ReturnCode.ADMIN_LIMIT_EXCEEDED
                    case LDAPException.ADMIN_LIMIT_EXCEEDED:
                        throw new ARCALimitExceededException();
                    default:
                        throw new ARCAInternalException(getClass().getName(), "getRoles(Application, boolean)", exc);
                }
            }
        }

        // Liaison des extensions aux rôles de base
        for (Iterator it = extensionRoles.iterator(); it.hasNext();) {
            final Role extensionRole = (Role) it.next();
            final ARCAIdentifier baseId = extensionRole.getARCAIndentifierAttribute(baseRoleAttributeName);
            final Role baseRole = (Role) idToBaseRoleMap.get(baseId);
            // An extension whose base is not among this application's roles makes the whole call
            // fail. No partial list is returned.
            if (baseRole == null) {
                ARCALogService.alert(new StringBuffer().append("RoleDAO.getRoles() - Extension '")
                                                       .append(extensionRole.getARCAIdentifier())
                                                       .append("' is linked to the role '")
                                                       .append(baseId)
                                                       .append("' that could not be found")
                                                       .toString());
                throw new ARCAInvalidAttributeValueException(extensionRole.getARCAIdentifier(), baseRoleAttributeName,
                                                             baseId.toString());
            } else {
                if (ARCALogService.isDebugEnabled()) {
                    ARCALogService.debug(new StringBuffer().append("RoleDAO.getRoles() - Extension '")
                                                           .append(extensionRole.getARCAIdentifier())
                                                           .append("' is linked to the role '")
                                                           .append(baseRole.getARCAIdentifier())
                                                           .append("'")
                                                           .toString());
                }
                extensionRole.setBase(baseRole);
            }
        }

        // Extensions are not in this list. Each one has been passed to its base through setBase.
        return baseRoles;
    }

    /**
     * Liste des rôles ramenée par une requête.
     * <P>
     * Les paramètres sont non nuls. Les attributs évalués sur les rôles sont spécifiés dans le schéma d'informations.
     * </P>
     * 
     * @param searchBaseId
     *            l'identifiant de la base de recherche.
     * @param searchScope
     *            la portée de recherche.
     * @param searchFilter
     *            le filtre de recherche.
     * @param withMembersIds
     *            indicateur de chargement des identifiants des membres des rôles.
     * @return List de Role. Ne peut être <CODE>null</CODE>.
     * @throws ARCASystemException
     *             problème système.
     * @throws ARCADirectoryException
     *             problème annuaire.
     */
    public List getRolesByFilter(ARCAIdentifier searchBaseId, int searchScope, String searchFilter, boolean withMembersIds)
            throws ARCASystemException,
                ARCADirectoryException {
        final Set attributeSet = new HashSet();
        searchRulesManager.completeRequestedAttributeNameSet(attributeSet, Role.class);
        if (withMembersIds) {
            attributeSet.add(memberAttributeName);
        }
        final List list = new ArrayList();
        final LDAPSearchResults res = requestController.getLDAPEntries(searchBaseId, searchScope, searchFilter, attributeSet);
        while (res.hasMoreElements()) {
            try {
                final Role role = roleFactory.getRole(res.next(), false);
                // The parent DN of each role is taken as its application. The filter and base must
                // therefore only match roles placed directly under an application entry. One
                // application load is made per result entry.
                final Application parentApplication = mgr.loadApplication(role.getARCAIdentifier().getParent());
                role.setParentEntity(parentApplication);
                list.add(role);
            } catch (LDAPException exc) {
                ARCALogService.alert(new StringBuffer().append("RoleDAO.getRoleByFilter() - SearchBase '")
                                                       .append(searchBaseId)
                                                       .append("' - SearchFilter '")
                                                       .append(searchFilter)
                                                       .append("' - LDAPException: ")
                                                       .append(exc)
                                                       .toString());
                switch (exc.getLDAPResultCode()) {
                    // ReturnCode.TIME_LIMIT_EXCEEDED
                    case LDAPException.TIME_LIMIT_EXCEEDED:
                        // ReturnCode.OPERATION_TIMEOUT
                    case LDAPException.LDAP_TIMEOUT:
                        throw new ARCATimeLimitExceededException(timeLimitMS);
                        // ReturnCode.SIZE_LIMIT_EXCEEDED
                    case LDAPException.SIZE_LIMIT_EXCEEDED:
                        throw new ARCASizeLimitExceededException(sizeLimit);
                        // ReturnCode.ADMIN_LIMIT_EXCEEDED
                    case LDAPException.ADMIN_LIMIT_EXCEEDED:
                        throw new ARCALimitExceededException();
                    default:
                        throw new ARCAInternalException(getClass().getName(), "getRoleByFilter(ARCAIdentifier, int, String, boolean)",
                                                        exc);
                }
            }
        }
        return list;
    }

    /**
     * Recherche des rôles auquels une personne appartient dans une application.
     * <P>
     * Les paramètres sont non nuls.
     * </P>
     * 
     * @param application
     *            l'application.
     * @param memberClassId
     *            La classe d'identifiants des membres.
     * @param member
     *            le membre.
     * @param groupIdList
     *            Liste des groupes associés au membre.
     * @return Liste des rôles de l'application auquels le membre appartient.
     * @throws ARCASystemException
     *             problème système.
     * @throws ARCADirectoryException
     *             problème annuaire.
     */
    public List getRolesOf(Application application, ARCAIdentifier memberClassId, Person member, List groupIdList)
            throws ARCASystemException,
                ARCADirectoryException {
        // The scope comes from the search rules, fixed when this object was built.
        return getRolesOf(application.getARCAIdentifier(), roleSearchScope, memberClassId, member, groupIdList);
    }

    /**
     * Recherche des rôles auquels une personne appartient sous une base de recherche.
     * <P>
     * Les paramètres sont non nuls.
     * </P>
     * 
     * @param searchBaseId
     *            la base de recherche. Ne peut être <CODE>null</CODE>.
     * @param scope
     *            l'étendue de la recherche.
     * @param memberClassId
     *            La classe d'identifiants des membres.
     * @param member
     *            le membre.
     * @param groupIdList
     *            Liste des groupes associés au membre.
     * @return Liste des rôles auquels le membre appartient.
     * @throws ARCASystemException
     *             problème système.
     * @throws ARCADirectoryException
     *             problème annuaire.
     */
    public List getRolesOf(ARCAIdentifier searchBaseId, int scope, ARCAIdentifier memberClassId, Person member, List groupIdList)
            throws ARCASystemException,
                ARCADirectoryException {
        // Timing starts before the search, so the audited duration includes the directory calls.
        final long beginTime = System.currentTimeMillis();

        final Set attributeSet = new HashSet();
        searchRulesManager.completeRequestedAttributeNameSet(attributeSet, Role.class);
        // groupIdList is read for its size in both audit calls, so it cannot be null even when
        // empty.
        List entryList = getGenericGroupOf(searchBaseId, scope, roleSchemaInfo.getObjectClassLDAP(), memberClassId, member, groupIdList,
                                           attributeSet);
        if (entryList.isEmpty()) {
            ARCAAuditService.auditPerformanceDebug(member.getIPN(), "getRolesOf",
                                                   new StringBuffer().append("SearchBase: ")
                                                                     .append(searchBaseId)
                                                                     .append(" - Group(s): ")
                                                                     .append(groupIdList.size())
                                                                     .append(" - Role(s): 0")
                                                                     .toString(), beginTime);
            // Collections.EMPTY_LIST is immutable, so callers cannot add to the list returned for
            // no match.
            return Collections.EMPTY_LIST;
        }
        List roleList = new ArrayList(entryList.size());
        for (int i = 0; i < entryList.size(); i++) {
            // These roles are built without an application, as in getRoleById.
            final Role role = roleFactory.getRole((LDAPEntry) entryList.get(i), false);
            if (role.isExtension()) {
                final ARCAIdentifier baseRoleId = role.getARCAIndentifierAttribute(baseRoleAttributeName);
                if (ARCALogService.isDebugEnabled()) {
                    ARCALogService.debug(new StringBuffer().append("RoleDAO.getRolesOf() - Entry '")
                                                           .append(role.getARCAIdentifier())
                                                           .append("' is an extension of role '")
                                                           .append(baseRoleId)
                                                           .append("'")
                                                           .toString());
                }
                try {
                    // An extension in the result stands for membership in its base role, so the
                    // base role is loaded and put in the list instead. No duplicate removal is
                    // done. A member found in several entries of one role gets that base role once
                    // per entry.
                    roleList.add(getRoleById(baseRoleId));
                } catch (ARCAObjectNotFoundException exc) {
                    // A base link that leads nowhere is reported against the extension's base-role
                    // attribute rather than as a missing object.
                    throw new ARCAInvalidAttributeValueException(role.getARCAIdentifier(), baseRoleAttributeName, baseRoleId.toString());
                }
            } else {
                if (ARCALogService.isDebugEnabled()) {
                    ARCALogService.debug(new StringBuffer().append("RoleDAO.getRolesOf() - Entry '")
                                                           .append(role.getARCAIdentifier())
                                                           .append("' is a role")
                                                           .toString());
                }
                roleList.add(role);
            }
        }
        ARCAAuditService.auditPerformanceDebug(member.getIPN(), "getRolesOf", new StringBuffer().append("SearchBase: ")
                                                                                                .append(searchBaseId)
                                                                                                .append(" - Group(s): ")
                                                                                                .append(groupIdList.size())
                                                                                                .append(" - Role(s): ")
                                                                                                .append(roleList.size())
                                                                                                .toString(), beginTime);
        return roleList;
    }

    /**
     * Recherche des rôles auquels une personne appartient dans l'ensemble des applications.
     * <P>
     * Les paramètres sont non nuls.
     * </P>
     * 
     * @param memberClassId
     *            La classe d'identifiants des membres.
     * @param member
     *            le membre.
     * @param groupIdList
     *            Liste des groupes associés au membre.
     * @return Liste des rôles de tout le DIT auquels le membre appartient.
     * @throws ARCASystemException
     *             problème système.
     * @throws ARCADirectoryException
     *             problème annuaire.
     */
    public List getRolesOf(ARCAIdentifier memberClassId, Person member, List groupIdList)
            throws ARCASystemException,
                ARCADirectoryException {
        // Searches the whole role DIT at every level, whereas the application overload uses the
        // configured role search scope.
        return getRolesOf(roleDITInfo.getBaseId(), LDAPConnection.SCOPE_SUB, memberClassId, member, groupIdList);
    }

    /**
     * Rafraichissement de tous les rôles d'une application.
     * <P>
     * Paramètre non nul.
     * </P>
     * <P>
     * Les rôles déjà chargés sont mis à jour, les autres sont ajoutés à l'application.
     * </P>
     * 
     * @param application
     *            l'application.
     * @param withMembersIds
     *            indicateur du chargement des identifiants des membres des rôles.
     * @throws ARCASystemException
     *             problème système.
     * @throws ARCADirectoryException
     *             problème annuaire.
     */
    public void loadAllRoles(Application application, boolean withMembersIds)
            throws ARCASystemException,
                ARCADirectoryException {
        final List loadedRoleList = new ArrayList();
        for (Iterator it = getRoles(application, withMembersIds).iterator(); it.hasNext();) {
            final Role role = (Role) (it.next());
            // Roles already loaded are matched by name. The loaded instance is kept and only
            // refreshed with the new entry, so the instance re-added is the one the application
            // already held. This lookup has to happen before unLoadGenericGroups empties the
            // application.
            Role loadedRole = application.getLoadedRole(role.getName());
            if (loadedRole != null) {
                loadedRole.setLDAPEntry(role.getLDAPEntry());
            } else {
                loadedRole = role;
            }
            loadedRoleList.add(loadedRole);
        }
        // All roles are read before the application is reset, so a directory failure inside
        // getRoles leaves the loaded roles as they were. After the reset, roles no longer found in
        // the directory are dropped and every role found is added back.
        application.unLoadGenericGroups();
        for (Iterator it = loadedRoleList.iterator(); it.hasNext();) {
            application.addLoadedGenericGroup((Role) it.next());
        }
    }

    /**
     * Recherche et chargement des membres directes si nécessaires d'un rôle.
     * <P>
     * Paramètres non nuls.
     * </P>
     * <P>
     * Les attributs du rôle sont complétés. Les membres personnes et groupes sont chargés et ajoutés à l'application parente.
     * </P>
     * <P>
     * Le rôle doit être un rôle chargé dans l'application.
     * </P>
     * 
     * @param role
     *            le rôle concerné.
     * @param extensionNumber
     *            le numéro de l'extension dans le cas d'un rôle étendu.
     * @param attributeSet
     *            l'ensemble des attributs à lire sur les personnes.
     * @param withMembersIds
     *            indicateur de chargement des identifiants des membres des groupes chargés
     * @param userSession
     *            la session utilisateur.
     * @throws ARCASystemException
     *             problème système.
     * @throws ARCADirectoryException
     *             problème annuaire.
     */
    public void loadDirectMembers(Role role, int extensionNumber, Set attributeSet, boolean withMembersIds, ARCAUserSession userSession)
            throws ARCASystemException,
                ARCADirectoryException {
        // A negative number is rejected before any directory access.
        if (extensionNumber < 0) {
            throw new IllegalArgumentException("Argument 'extensionNumber' must be greater or equal to zero");
        }
        final long beginTime = System.currentTimeMillis();
        Role roleToLoad = null;
        if (role.isExtensible()) {
            // For an extensible role, 0 selects the base entry itself and any n greater than 0
            // selects its n-th extension. A non-extensible role ignores extensionNumber.
            if (extensionNumber == 0) {
                roleToLoad = role;
            } else {
                final ARCAIdentifier extensionId = role.generateGenericGroupId(extensionNumber);
                Role extension = (Role) role.getExtension(extensionId);
                // A missing extension is only logged. The method then returns without loading or
                // auditing anything.
                if (extension == null) {
                    ARCALogService.warning(new StringBuffer().append("RoleDAO.loadDirectMembers() - Role '")
                                                             .append(role.getARCAIdentifier())
                                                             .append("' - Extension #")
                                                             .append(extensionNumber)
                                                             .append(" could not be found")
                                                             .toString());
                } else {
                    roleToLoad = extension;
                }
            }
        } else {
            roleToLoad = role;
        }
        if (roleToLoad != null) {
            final Application application = role.getApplication();
            // The same date check as in the other overload, applied to the selected entry only,
            // whether base or extension.
            final String currentLastModificationDate = roleToLoad.getLastModificationDateStringValue();
            loadAttributes(roleToLoad, lastModificationDateAttributeArray);
            final String newLastModificationDate = roleToLoad.getLastModificationDateStringValue();
            if (!currentLastModificationDate.equalsIgnoreCase(newLastModificationDate)) {
                ARCALogService.info(new StringBuffer().append("RoleDAO.loadDirectMembers() - Entry '")
                                                      .append(roleToLoad.getARCAIdentifier())
                                                      .append("' has changed")
                                                      .toString());
                loadMembersIds(roleToLoad, userSession);
            }
            final Set groupToLoadIdSet = new HashSet();
            final Set personToLoadIdSet = new HashSet();
            // Only the members stored in the selected entry are considered, unlike the other
            // overload, which walks the complete member set.
            for (Iterator memberIdIt = roleToLoad.getEntryMemberIdSet().iterator(); memberIdIt.hasNext();) {
                final ARCAIdentifier memberId = (ARCAIdentifier) memberIdIt.next();
                // Members already loaded in the application are skipped, so repeated calls only
                // load what is new. Persons and groups are split here because loadMembersGroup
                // treats a person as an internal error.
                if (!application.isGenericGroupMemberLoaded(memberId)) {
                    if (personFactory.isPerson(memberId)) {
                        personToLoadIdSet.add(memberId);
                    } else {
                        groupToLoadIdSet.add(memberId);
                    }
                }
            }
            if (!groupToLoadIdSet.isEmpty()) {
                loadMembersGroup(role, groupToLoadIdSet, withMembersIds);
            }
            if (!personToLoadIdSet.isEmpty()) {
                loadMembersPerson(role, personToLoadIdSet, attributeSet, userSession);
            }
            ARCAAuditService.auditPerformanceInfo(userSession.getUser().getIPN(), "loadDirectMembers", new StringBuffer().append("Role: ")
                                                                                                                          .append(roleToLoad.getARCAIdentifier())
                                                                                                                          .append(" - Members to load: ")
                                                                                                                          .append(groupToLoadIdSet.size()
                                                                                                                                  + personToLoadIdSet.size())
                                                                                                                          .toString(), beginTime);
        }
    }

    /**
     * Recherche et chargement des membres directes si nécessaires d'un rôle.
     * <P>
     * Paramètres non nuls.
     * </P>
     * <P>
     * Les attributs du rôle sont complétés. Les membres personnes et groupes sont chargés et ajoutés à l'application parente.
     * </P>
     * <P>
     * Le rôle doit être un rôle chargé dans l'application.
     * </P>
     * 
     * @param role
     *            le rôle concerné.
     * @param attributeSet
     *            l'ensemble des attributs à lire sur les personnes.
     * @param withMembersIds
     *            indicateur de chargement des identifiants des membres des groupes chargés.
     * @param userSession
     *            la session utilisateur.
     * @throws ARCASystemException
     *             problème système.
     * @throws ARCADirectoryException
     *             problème annuaire.
     */
    public void loadDirectMembers(Role role, Set attributeSet, boolean withMembersIds, ARCAUserSession userSession)
            throws ARCASystemException,
                ARCADirectoryException {
        final long beginTime = System.currentTimeMillis();
        if (!role.isExtensible()) {
            // Only the modification date is re-read first. Member ids are re-read only when the
            // date differs, compared ignoring case, which avoids a member read for an unchanged
            // entry. The date held before the refresh must not be null, since the comparison is
            // called on it. A null new date counts as a change.
            final String currentLastModificationDate = role.getLastModificationDateStringValue();
            loadAttributes(role, lastModificationDateAttributeArray);
            final String newLastModificationDate = role.getLastModificationDateStringValue();
            if (!currentLastModificationDate.equalsIgnoreCase(newLastModificationDate)) {
                ARCALogService.info(new StringBuffer().append("RoleDAO.loadDirectMembers() - Role '")
                                                      .append(role.getARCAIdentifier())
                                                      .append("' has changed")
                                                      .toString());
                loadMembersIds(role, userSession);
            }
        } else {
            // An extensible role reloads its member ids unconditionally. The date check reads only
            // the base entry, and members held in an extension entry change that extension's
            // entry, not the base.
            loadMembersIds(role, userSession);
        }
        final Application parentApplication = role.getApplication();
        final Set groupToLoadIdSet = new HashSet();
        final Set personToLoadIdSet = new HashSet();
        for (Iterator memberIdIt = role.getCompleteMemberIdSet().iterator(); memberIdIt.hasNext();) {
            final ARCAIdentifier memberId = (ARCAIdentifier) memberIdIt.next();
            if (!parentApplication.isGenericGroupMemberLoaded(memberId)) {
                if (personFactory.isPerson(memberId)) {
                    personToLoadIdSet.add(memberId);
                } else {
                    groupToLoadIdSet.add(memberId);
                }
            }
        }
        if (!groupToLoadIdSet.isEmpty()) {
            loadMembersGroup(role, groupToLoadIdSet, withMembersIds);
        }

        if (!personToLoadIdSet.isEmpty()) {
            loadMembersPerson(role, personToLoadIdSet, attributeSet, userSession);
        }
        ARCAAuditService.auditPerformanceInfo(userSession.getUser().getIPN(), "loadDirectMembers", new StringBuffer().append("Role: ").append(
                                                                                                                                            role.getDN()).append(
                                                                                                                                                                 " - Members to load: ").append(
                                                                                                                                                                                                groupToLoadIdSet.size()
                                                                                                                                                                                                        + personToLoadIdSet.size()).toString(), beginTime);
    }

    /**
     * Recherche et chargement des membres directes si nécessaires d'un rôle ainsi que les membres directs des groupes.
     * <P>
     * Paramètres non nuls.
     * </P>
     * <P>
     * Les attributs du rôle sont complétés. Les membres personnes et groupes sont chargés et ajoutés à l'application parente.
     * </P>
     * <P>
     * Le rôle doit être un rôle chargé dans l'application.
     * </P>
     * 
     * @param role
     *            le rôle concerné.
     * @param attributeSet
     *            l'ensemble des attributs à lire sur les personnes.
     * @param userSession
     *            la session utilisateur.
     * @throws ARCASystemException
     *             problème système.
     * @throws ARCADirectoryException
     *             problème annuaire.
     */
    public void loadFinalMembers(Role role, Set attributeSet, ARCAUserSession userSession)
            throws ARCASystemException,
                ARCADirectoryException {
        final long beginTime = System.currentTimeMillis();
        // withMembersIds is true, so the groups loaded here carry their member ids. Only one level
        // is expanded: groups that are direct members of the role get their direct members loaded.
        // Persons, and members not loaded in the application, are skipped.
        loadDirectMembers(role, attributeSet, true, userSession);
        final Application parentApplication = role.getApplication();
        for (Iterator it = role.getCompleteMemberIdSet().iterator(); it.hasNext();) {
            final ARCAIdentifier memberId = (ARCAIdentifier) it.next();
            final ARCAObject member = parentApplication.getLoadedGenericGroupMember(memberId);
            if (member != null) {
                if (member instanceof Group) {
                    mgr.getObjectDAOManager().getGroupDAO().loadDirectMembers((Group) member, attributeSet, userSession);
                }
            }
        }
        ARCAAuditService.auditPerformanceInfo(userSession.getUser().getIPN(), "loadFinalMembers", new StringBuffer().append("Role : ").append(
                                                                                                                                         role.getDN()).toString(), beginTime);
    }

    /**
     * Lecture des membres d'un rôle.
     * <P>
     * Paramètres non nuls.
     * </P>
     * <P>
     * Le rôle est rafraichi par les données de son entrée annuaire.
     * </P>
     * <P>
     * Une exception <CODE>ARCAInternalException</CODE> est levée si l'entrée sousjacente au rôle n'est pas trouvée.
     * </P>
     * 
     * @param role
     *            le rôle rafraichi.
     * @param userSession
     *            la session utilisateur.
     * @throws ARCASystemException
     *             problème système.
     * @throws ARCADirectoryException
     *             problème annuaire.
     */
    public void loadMembersIds(Role role, ARCAUserSession userSession)
            throws ARCASystemException,
                ARCADirectoryException {
        Set attributeSet = new HashSet();
        attributeSet.add(memberAttributeName);
        final LDAPEntry entry = requestController.getLDAPEntry(role.getARCAIdentifier(), attributeSet, userSession);
        if (entry == null) {
            ARCALogService.warning(new StringBuffer().append("RoleDAO.loadMembersIds() - Role '")
                                                     .append(role.getARCAIdentifier())
                                                     .append("' could not be found")
                                                     .toString());
            // Unlike getRoleById, a missing entry here is an internal error, because the role is
            // expected to be loaded.
            throw new ARCAInternalException(getClass().getName(), "loadMembersIds(Role, ARCAUserSession)", new StringBuffer().append(
                                                                                                                                    "Entry '")
                                                                                                                            .append(
                                                                                                                                     role.getDN())
                                                                                                                            .append("' not found")
                                                                                                                            .toString());
        }
        // Member ids are cleared first, and the attribute is removed when the entry has none. This
        // way members removed in the directory do not remain on the role.
        role.clearMembersIds();
        LDAPAttribute attribute = entry.getAttribute(memberAttributeName.toString());
        if (attribute != null) {
            role.setAttribute(attribute);
        } else {
            role.removeAttribute(memberAttributeName);
        }

        // Si le rôle est étendu, nous chargeons les identifiants des membres des extensions
        if (role.isExtensible()) {
            // Extensions are read with the full role attribute set plus the member attribute,
            // because an extension not yet known to the role is built from this entry.
            attributeSet = new HashSet();
            searchRulesManager.completeRequestedAttributeNameSet(attributeSet, Role.class);
            attributeSet.add(memberAttributeName);
            final SearchParameters searchParameters = new SearchParameters(role.getParentEntity().getARCAIdentifier(), LDAPConnection.SCOPE_ONE);
            searchParameters.add(roleSchemaInfo.getObjectClassSearchArgument());
            final SearchArgument roleAttribute = new SearchArgument(baseRoleAttributeName, SearchArgument.OP_EQUALS, role.getARCAIdentifier());
            searchParameters.add(roleAttribute);
            if (ARCALogService.isDebugEnabled()) {
                ARCALogService.debug(new StringBuffer().append("RoleDAO.loadMembersIds() - Role '")
                                                       .append(role.getARCAIdentifier())
                                                       .append("' is extensible - Loading extensions...")
                                                       .toString());
            }
            final LDAPSearchResults res = requestController.getLDAPEntries(searchParameters, attributeSet);
            while (res.hasMoreElements()) {
                try {
                    final LDAPEntry nextEntry = res.next();
                    Role extension = (Role) role.getExtension(new ARCAIdentifier(nextEntry.getDN()));
                    // A known extension is updated in place and its complete member set
                    // recomputed. An unknown one is built and attached to this base. Known
                    // extensions that are absent from the results are left as they are.
                    if (extension != null) {
                        attribute = nextEntry.getAttribute(memberAttributeName.toString());
                        if (attribute != null) {
                            extension.setAttribute(attribute);
                        } else {
                            extension.removeAttribute(memberAttributeName);
                        }
                        extension.updateCompleteMemberIdSet();
                    } else {
                        extension = roleFactory.getRole(role.getApplication(), nextEntry, false);
                        extension.setBase(role);
                    }
                    if (ARCALogService.isDebugEnabled()) {
                        ARCALogService.debug(new StringBuffer().append("RoleDAO.loadMembersIds() - Extension '")
                                                               .append(extension.getARCAIdentifier())
                                                               .append("' loaded")
                                                               .toString());
                    }
                } catch (LDAPException exc) {
                    ARCALogService.alert(new StringBuffer().append("RoleDAO.loadMembersIds() - Role '")
                                                           .append(role.getARCAIdentifier())
                                                           .append("' - LDAPException: ")
                                                           .append(exc)
                                                           .toString());
                    switch (exc.getLDAPResultCode()) {
                        // ReturnCode.TIME_LIMIT_EXCEEDED
                        case LDAPException.TIME_LIMIT_EXCEEDED:
                            // ReturnCode.OPERATION_TIMEOUT
                        case LDAPException.LDAP_TIMEOUT:
                            throw new ARCATimeLimitExceededException(timeLimitMS);
                            // ReturnCode.SIZE_LIMIT_EXCEEDED
                        case LDAPException.SIZE_LIMIT_EXCEEDED:
                            throw new ARCASizeLimitExceededException(sizeLimit);
                            // ReturnCode.ADMIN_LIMIT_EXCEEDED
                        case LDAPException.ADMIN_LIMIT_EXCEEDED:
                            throw new ARCALimitExceededException();
                        default:
                            throw new ARCAInternalException(getClass().getName(), "loadMembersIds(Role, ARCAUserSession)", exc);
                    }
                }
            }
        }
    }

    /**
     * Renommage d'un rôle.
     * <P>
     * Paramètres non nuls.
     * </P>
     * 
     * @param role
     *            le rôle.
     * @param newName
     *            le nouveau nom.
     * @param userSession
     *            la session utilisateur.
     * @return le rôle renommé.
     * @throws ARCASecurityException
     *             problème de sécurité.
     * @throws ARCASystemException
     *             problème système.
     * @throws ARCADirectoryException
     *             problème annuaire.
     */
    public Role renameRole(Role role, String newName, ARCAUserSession userSession)
            throws ARCASecurityException,
                ARCASystemException,
                ARCADirectoryException {
        // An extensible role needs its extensions renamed and relinked as well.
        return role.isExtensible() ? renameExtensibleRole(role, newName, userSession) : renameNormalRole(role, newName, userSession);
    }

    /**
     * Mise à jour d'un rôle.
     * <P>
     * Paramètre non nul.
     * </P>
     * 
     * @param role
     *            le rôle.
     * @param modificationSet
     *            l'ensemble des modifications apportées.
     * @param userSession
     *            la session utilisateur.
     * @throws ARCASecurityException
     *             problème de sécurité.
     * @throws ARCASystemException
     *             problème système.
     * @throws ARCADirectoryException
     *             problème annuaire.
     */
    public void updateRole(Role role, LDAPModificationSet modificationSet, ARCAUserSession userSession)
            throws ARCASecurityException,
                ARCASystemException,
                ARCADirectoryException {
        // Roles go through the generic group update. renameExtensibleRole also uses this to relink
        // extensions.
        super.updateGenericGroup(role, modificationSet, userSession);
    }

    // ////////////////////////////////// //
    // Méthodes privées (internes) //
    // ////////////////////////////////// //

    /**
     * Lecture des entrées d'extension d'un rôle donné.
     * <P>
     * Paramètres non nuls.
     * </P>
     * 
     * @param role
     *            le rôle.
     * @param userSession
     *            la session utilisateur.
     * @param withMembersIds
     *            indicateur de chargement des identifiants des membres des rôles.
     * @return Entrées d'extension du rôle.
     * @throws ARCASystemException
     *             problème système.
     * @throws ARCADirectoryException
     *             problème annuaire.
     */
    private List getExtensionEntries(Role role, ARCAUserSession userSession, boolean withMembersIds)
            throws ARCASystemException,
                ARCADirectoryException {
        final Set attributeSet = new HashSet();
        searchRulesManager.completeRequestedAttributeNameSet(attributeSet, Role.class);
        // Member ids are read only on request. renameExtensibleRole passes false because it only
        // renames.
        if (withMembersIds) {
            attributeSet.add(memberAttributeName);
        }
        // Extensions are siblings of the role under its parent entity. They match on the role
        // object class and on a base-role attribute equal to the role's identifier.
        final SearchParameters searchParameters = new SearchParameters(role.getParentEntity().getARCAIdentifier(), LDAPConnection.SCOPE_ONE);
        searchParameters.add(roleSchemaInfo.getObjectClassSearchArgument());
        final SearchArgument roleAttribute = new SearchArgument(baseRoleAttributeName, SearchArgument.OP_EQUALS, role.getARCAIdentifier());
        searchParameters.add(roleAttribute);
        final List list = new ArrayList();
        final LDAPSearchResults res = requestController.getLDAPEntries(searchParameters, attributeSet);
        while (res.hasMoreElements()) {
            try {
                final LDAPEntry nextEntry = res.next();
                list.add(nextEntry);
                if (ARCALogService.isDebugEnabled()) {
                    ARCALogService.debug(new StringBuffer().append("RoleDAO.getExtensionEntries() - Extension '")
                                                           .append(new ARCAIdentifier(nextEntry.getDN()))
                                                           .append("' loaded")
                                                           .toString());
                }
            } catch (LDAPException exc) {
                ARCALogService.alert(new StringBuffer().append("RoleDAO.getExtensionEntries() - Role '")
                                                       .append(role.getARCAIdentifier())
                                                       .append("' - LDAPException {")
                                                       .append(exc.getLDAPResultCode())
                                                       .append(", ")
                                                       .append(exc.getLDAPErrorMessage())
                                                       .append("}")
                                                       .toString());
                switch (exc.getLDAPResultCode()) {
                    // ReturnCode.TIME_LIMIT_EXCEEDED
                    case LDAPException.TIME_LIMIT_EXCEEDED:
                        // ReturnCode.OPERATION_TIMEOUT
                    case LDAPException.LDAP_TIMEOUT:
                        throw new ARCATimeLimitExceededException(timeLimitMS);
                        // ReturnCode.SIZE_LIMIT_EXCEEDED
                    case LDAPException.SIZE_LIMIT_EXCEEDED:
                        throw new ARCASizeLimitExceededException(sizeLimit);
                        // ReturnCode.ADMIN_LIMIT_EXCEEDED
                    case LDAPException.ADMIN_LIMIT_EXCEEDED:
                        throw new ARCALimitExceededException();
                    default:
                        throw new ARCAInternalException(getClass().getName(), "getExtensionEntries(Role, ARCAUserSession, boolean)", exc);
                }
            }
        }
        return list;
    }

    /**
     * Recherche des membres groupes d'un rôle.
     * <P>
     * Paramètres non nuls. Les groupes doivent être directement liés au rôle.
     * </P>
     * <P>
     * Exceptions :
     * <UL>
     * <LI><CODE>ARCAInternalException</CODE> si un membre est une personne.</LI>
     * <LI><CODE>ARCAInvalidAttributeValueException</CODE> si un membre n'est ni un groupe ni une personne.</LI>
     * </UL>
     * </P>
     * 
     * @param role
     *            le rôle étudié.
     * @param groupToLoadIdSet
     *            Ensemble d'identifiants de groupes à charger.
     * @param withMembersIds
     *            indicateur de chargement des identifiants des membres des groupes chargés
     * @throws ARCASystemException
     *             problème système.
     * @throws ARCADirectoryException
     *             problème annuaire.
     */
    private void loadMembersGroup(Role role, Set groupToLoadIdSet, boolean withMembersIds)
            throws ARCASystemException,
                ARCADirectoryException {
        final Application parentApplication = role.getApplication();
        final Set attributeSet = new HashSet();
        searchRulesManager.completeRequestedAttributeNameSet(attributeSet, Group.class);
        if (withMembersIds) {
            attributeSet.add(memberAttributeName);
        }
        final List list = requestController.getLDAPEntries(groupToLoadIdSet, attributeSet);
        Group memberGroup;
        for (Iterator it = list.iterator(); it.hasNext();) {
            final LDAPEntry entry = (LDAPEntry) it.next();
            if (groupFactory.isExpectedObject(entry)) {
                memberGroup = groupFactory.getGroup(entry, false);
                parentApplication.addLoadedGenericGroupMember(memberGroup);
                final ARCAIdentifier parentGroupsSetId = memberGroup.getARCAIdentifier().getParent();
                GroupsSet parentGroupsSet = parentApplication.getLoadedGroupsSet(parentGroupsSetId);
                // The parent GroupsSet is taken from the application if already loaded. Otherwise
                // it is read with no extra attributes and registered, so later members of the same
                // set reuse it.
                if (parentGroupsSet == null) {
                    parentGroupsSet = mgr.getObjectDAOManager().getGroupsSetDAO().getGroupsSetById(parentGroupsSetId, new HashSet());
                    parentApplication.addLoadedGroupsSet(parentGroupsSet);
                }
                memberGroup.setParentEntity(parentGroupsSet);
            } else if (personFactory.isExpectedObject(entry)) {
                ARCALogService.alert(new StringBuffer().append("RoleDAO.loadMembersGroup() - Role '").append(role.getARCAIdentifier())
                                                       .append("' - Member '")
                                                       .append(new ARCAIdentifier(entry.getDN()))
                                                       .append("' is a person")
                                                       .toString());
                // Callers route persons to the person set using isPerson. A person here means that
                // test and the entry's object classes disagree.
                throw new ARCAInternalException(getClass().getName(), "loadMembersGroup(Set)", "Type de membre inattendu");
            } else {
                ARCALogService.alert(new StringBuffer().append("RoleDAO.loadMembersGroup() - Role '")
                                                       .append(role.getARCAIdentifier())
                                                       .append("' - Member '")
                                                       .append(new ARCAIdentifier(entry.getDN()))
                                                       .append("' is unexpected")
                                                       .toString());
                // An entry that is neither group nor person means the role's member attribute
                // holds a DN that cannot be used.
                throw new ARCAInvalidAttributeValueException(role.getARCAIdentifier(), memberAttributeName.toString(), entry.getDN());
            }
        }
    }

    /**
     * Renommage d'un rôle extensible.
     * <P>
     * Paramètres non nuls.
     * </P>
     * <P>
     * Les extensions sont également renommées.
     * </P>
     * 
     * @param role
     *            le rôle.
     * @param newName
     *            le nouveau nom.
     * @param userSession
     *            la session utilisateur.
     * @return le rôle renommé.
     * @throws ARCASecurityException
     *             problème de sécurité.
     * @throws ARCASystemException
     *             problème système.
     * @throws ARCADirectoryException
     *             problème annuaire.
     */
    private Role renameExtensibleRole(Role role, String newName, ARCAUserSession userSession)
            throws ARCASecurityException,
                ARCASystemException,
                ARCADirectoryException {
        if (ARCALogService.isDebugEnabled()) {
            ARCALogService.debug(new StringBuffer().append("RoleDAO.renameExtensibleRole() - Renaming role '")
                                                   .append(role.getARCAIdentifier())
                                                   .append("' - New name '")
                                                   .append(newName)
                                                   .append("'")
                                                   .toString());
        }
        // The base entry is renamed first. Extensions are processed only if this returns an entry.
        // On null the method returns null and no extension is touched.
        final LDAPEntry newRoleEntry = requestController.renameLDAPEntry(role.getARCAIdentifier(), role.getAttributeSet(), newName,
                                                                         userSession);
        if (newRoleEntry != null) {
            final Role newRole = roleFactory.getRole(role.getApplication(), newRoleEntry, false);
            // This runs after the base has been renamed but searches by the identifier still held
            // by role, which is the old one. The extension entries still carry the old base DN in
            // their base-role attribute until each is updated below. Member ids are not requested,
            // because the entries are only renamed and relinked. The search base is the parent
            // entity, which the rename leaves unchanged.
            final List extensionEntries = getExtensionEntries(role, userSession, false);
            if (ARCALogService.isDebugEnabled()) {
                ARCALogService.debug(new StringBuffer().append("RoleDAO.renameExtensibleRole() - Role '")
                                                       .append(role.getARCAIdentifier())
                                                       .append("' has ")
                                                       .append(extensionEntries.size())
                                                       .append(" extension(s)")
                                                       .toString());
            }
            if (!extensionEntries.isEmpty()) {
                for (Iterator it = extensionEntries.iterator(); it.hasNext();) {
                    final Role currentExtension = roleFactory.getRole((LDAPEntry) it.next(), false);
                    // The new extension name keeps the counter extracted from the old extension
                    // name and combines it with the new base, so extension names keep following
                    // the base name.
                    final String newExtensionName = newRole.generateExtensionName(currentExtension.extractExtensionCounter());
                    if (ARCALogService.isDebugEnabled()) {
                        ARCALogService.debug(new StringBuffer().append("RoleDAO.renameExtensibleRole() - Renaming extension '")
                                                               .append(currentExtension.getARCAIdentifier())
                                                               .append("' - New name '")
                                                               .append(newExtensionName)
                                                               .append("'")
                                                               .toString());
                    }
                    final LDAPEntry newExtensionEntry = requestController.renameLDAPEntry(currentExtension.getARCAIdentifier(),
                                                                                          currentExtension.getAttributeSet(),
                                                                                          newExtensionName, userSession);
                    if (newExtensionEntry != null) {
                        final Role newExtension = roleFactory.getRole(role.getApplication(), newExtensionEntry, false);
                        // mise à jour du lien vers le nouveau role de base
                        final LDAPAttribute newBaseRoleAttribute = new LDAPAttribute(baseRoleAttributeName.toString(),
                                                                                     newRole.getARCAIdentifier().toString());
                        final LDAPModificationSet modificationSet = new LDAPModificationSet();
                        modificationSet.add(LDAPModification.REPLACE, newBaseRoleAttribute);
                        if (ARCALogService.isDebugEnabled()) {
                            ARCALogService.debug(new StringBuffer().append("RoleDAO.renameExtensibleRole() - Updating extension '")
                                                                   .append(newExtension.getARCAIdentifier())
                                                                   .append("'")
                                                                   .toString());
                        }
                        updateRole(newExtension, modificationSet, userSession);
                        // This mirrors the directory change in the in-memory attribute set, so
                        // newExtension matches its entry without another read. The remove before
                        // the add leaves a single value.
                        newExtension.getAttributeSet().remove(baseRoleAttributeName.toString());
                        newExtension.getAttributeSet().add(newBaseRoleAttribute);
                        newExtension.setBase(newRole);
                    } else {
                        // A failed extension rename is only logged and the loop continues. The
                        // base and the other extensions keep their new names, so the directory can
                        // end up with a mix of old and new extension names.
                        ARCALogService.alert(new StringBuffer().append("RoleDAO.renameExtensibleRole() - Extension '")
                                                               .append(currentExtension.getARCAIdentifier())
                                                               .append("' has not been renamed")
                                                               .toString());
                    }
                }
                return newRole;
            }
            return newRole;
        }
        return null;
    }

    /**
     * Renommage d'un rôle de manière classique.
     * <P>
     * Paramètres non nuls.
     * </P>
     * 
     * @param role
     *            le rôle.
     * @param newName
     *            le nouveau nom.
     * @param userSession
     *            la session utilisateur.
     * @return le rôle renommé.
     * @throws ARCASecurityException
     *             problème sécurité.
     * @throws ARCASystemException
     *             problème système.
     * @throws ARCADirectoryException
     *             problème annuaire.
     */
    private Role renameNormalRole(Role role, String newName, ARCAUserSession userSession)
            throws ARCASecurityException,
                ARCASystemException,
                ARCADirectoryException {
        final LDAPEntry newEntry = requestController.renameLDAPEntry(role.getARCAIdentifier(), role.getAttributeSet(), newName, userSession);
        return (newEntry == null) ? null : roleFactory.getRole(role.getApplication(), newEntry, false);
    }
}
