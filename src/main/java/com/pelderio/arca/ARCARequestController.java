/*
 * Carries out the program's directory reads and writes through the netscape.ldap SDK, turning LDAP
 * result codes into the program's own exceptions and auditing most requests. Writes either borrow
 * a proxy-pool connection carrying a proxied-authorization control for the session user, or bind a
 * default-pool connection with the user's password. Reads add the same control in proxy mode and
 * otherwise use the default pool as is. Borrowed connections go back to the context manager,
 * mostly in finally blocks. A move runs private steps in order on one connection: read, add a copy
 * with temporary unique values, delete the original, rewrite, rename, reread, then repoint
 * references found beforehand.
 */
package com.pelderio.arca;

import com.pelderio.arca.auth.AuthenticationInfo;
import com.pelderio.arca.elements.ARCAAttributeName;
import com.pelderio.arca.internal.IntegrityConstraint;
import com.pelderio.arca.internal.IntegrityConstraintManager;
import com.pelderio.arca.internal.SearchArgument;
import com.pelderio.arca.internal.SearchParameters;
import com.pelderio.arca.internal.SearchRulesManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPAttributeSet;
import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPConstraints;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPModification;
import netscape.ldap.LDAPModificationSet;
import netscape.ldap.LDAPSearchConstraints;
import netscape.ldap.LDAPSearchResults;
import netscape.ldap.controls.LDAPProxiedAuthControl;

/**
 * Keeps no per-request state: its fields are set once by the constructor and not reassigned in
 * this class, so concurrent callers share only those values and the manager behind them. Methods
 * that receive an LDAPConnection as a parameter leave its release to the caller, except the move
 * helpers, which release it themselves just before throwing a mapped exception.
 */
class ARCARequestController {

    // Constantes et variables statiques
    private static final ARCAAttributeName ATTRIBUTE_ALL_USER_ATTRIBUTES = new ARCAAttributeName("*");
    /**
     * "*" above and "1.1" here are the LDAP attribute selectors for all user attributes and for no
     * attributes at all, the latter making a read or search return DNs only. The *AllAttributes
     * and NoAttribute helpers wrap one of these names in a new HashSet before requesting it.
     */
    private static final ARCAAttributeName ATTRIBUTE_NO_ATTRIBUTE = new ARCAAttributeName("1.1");
    /**
     * Array form of the "1.1" selector, passed straight to search without going through
     * asStringArray or the search rules manager; getLDAPEntryIds uses it, and
     * computeLinkedLDAPEntries falls back to it when a constraint names no maintain-reference
     * attribute.
     */
    private static final String[] NO_ATTRIBUTE_ARRAY = {"1.1"};

    /**
     * Supplies the connection pools, the proxied-authorization switch, the rules and constraint
     * managers and the system limits. useProxiedAuthControl is asked again at each use rather than
     * cached, both when a connection is chosen and when an access-control exception is built.
     */
    private ARCAContextManager mgr;
    private SearchRulesManager searchRulesManager;
    /**
     * Consulted by name twice during a move: when linked entries are collected before any change,
     * and again when their references are maintained at the end.
     */
    private IntegrityConstraintManager integrityConstraintManager;
    /**
     * Copied once from the system manager; in this class it only fills
     * ARCATimeLimitExceededException, so that exception reports the configured limit rather than a
     * measured duration.
     */
    private int timeLimitMS;
    /**
     * Copied once at construction. It is the default maxResults of the session search overload and
     * the figure reported by ARCASizeLimitExceededException, even when a caller passed a different
     * maxResults.
     */
    private int sizeLimit;
    
    /**
     * Reads the managers and both limits once; because the limits are ints, later changes in the
     * system manager do not reach an existing controller. mgr must already be fully set up, since
     * its getters are called here.
     */
    public ARCARequestController(ARCAContextManager mgr) {
        this.mgr = mgr;
        this.searchRulesManager = mgr.getSearchRulesManager();
        this.integrityConstraintManager = mgr.getIntegrityConstraintManager();
        this.timeLimitMS = mgr.getSystemManager().getTimeLimitMS();
        this.sizeLimit = mgr.getSystemManager().getSizeLimit();
    }

    /**
     * Adds one entry as the session user and returns the LDAPEntry built locally from id and
     * attributeSet, not a reread from the server, so attributes the server adds are absent from
     * it. Authentication, credentials and the connection are settled before the try block; a
     * failure there throws without reaching the finally, so the finally only releases a connection
     * that was actually obtained.
     */
    public LDAPEntry createLDAPEntry(
        ARCAIdentifier id,
        LDAPAttributeSet attributeSet,
        ARCAUserSession userSession)
        throws ARCASystemException, ARCADirectoryException, ARCASecurityException {

        Person user = userSession.getUser();
        AuthenticationInfo authInfo = userSession.getAuthenticationInfo();
        // A session without authentication info is refused before any connection is borrowed, in
        // both proxy and bind modes.
        if (authInfo == null) {
            ARCALogService.warning(new StringBuffer("ARCARequestControler.createLDAPEntry() - User '")
                .append(user.getARCAIdentifier())
                .append("' - No authentication")
                .toString());
            throw new ARCANoAuthenticationException();
        }
        LDAPConnection ld = null;
        LDAPConstraints constraints = null;
        // Proxy mode: the pool's own identity sends the add while the control asks the server to
        // apply the session user's rights. The second constructor argument marks the control
        // critical, so a server that does not support it must reject the request instead of
        // ignoring the control.
        if (mgr.useProxiedAuthControl()) {
            ld = mgr.getLDAPConnectionFromProxyPool();
            constraints = ld.getConstraints();
            constraints.setServerControls(new LDAPProxiedAuthControl(user.getDN(), true));
        } else {
            // Bind mode needs the user's password; a null one is reported as bad or missing
            // credentials. getBindedLDAPConnection binds a default-pool connection as the user
            // and, if the bind fails, frees it and throws its own mapped exception.
            String password = authInfo.getPassword();
            if (password == null) {
                ARCALogService.warning(new StringBuffer("ARCARequestControler.createLDAPEntry() - User '")
                    .append(user.getARCAIdentifier())
                    .append("' - Missing credentials")
                    .toString());
                throw new ARCABadOrMissingCredentialException(user.getARCAIdentifier());
            }
            ld = getBindedLDAPConnection(user.getARCAIdentifier(), password);
            constraints = ld.getConstraints();
        }

        // The entry's DN is the identifier's string form; the caller's attributeSet object becomes
        // the entry's attributes and is also what gets logged and audited.
        LDAPEntry ldapEntry = new LDAPEntry(id.toString(), attributeSet);

        // Taken just before the request so both the success and the failure audit record carry the
        // time of the add alone.
        long beginTime = System.currentTimeMillis();
        try {
            if (ARCALogService.isDebugEnabled()) {
                ARCALogService.debug(new StringBuffer("ARCARequestControler.createLDAPEntry() - Creating entry '")
                    .append(id)
                    .append("'")
                    .toString());
            }
            ld.add(ldapEntry, constraints);
            // Two audit records on success: the request with its timing, and the change with the
            // full attribute set.
            ARCAAuditService.auditRequestAdd(
                getClass().getName() + ".createLDAPEntry()",
                user.getARCAIdentifier(),
                id,
                beginTime);
            ARCAAuditService.auditChangeAdd(
                user.getARCAIdentifier(),
                id,
                attributeSet);
            return ldapEntry;
        } catch (LDAPException exc) {
            ARCAAuditService.auditRequestAdd(
                getClass().getName() + ".createLDAPEntry()",
                user.getARCAIdentifier(),
                id,
                exc,
                beginTime);
            // Generic failures are settled first: handleBaseException throws for OPERATION_ERROR,
            // both timeout codes and SERVER_DOWN, BUSY or UNAVAILABLE, and returns for anything
            // else, leaving the switch below to map the codes specific to adding.
            handleBaseException(exc);
            switch (exc.getLDAPResultCode()) {
                case LDAPException.CONSTRAINT_VIOLATION :
                    // Violation de contrainte
                    ARCALogService.warning(new StringBuffer("ARCARequestControler.createLDAPEntry() - User '")
                        .append(user.getARCAIdentifier())
                        .append("' - Id '")
                        .append(id)
                        .append("' - LDAPAttributeSet '")
                        .append(attributeSet)
                        .append("' - Constraint violation")
                        .toString());
                    throw new ARCAObjectConstraintViolationException(id);
                // NO_SUCH_OBJECT on an add refers to the missing parent, so the exception names
                // id.getParent(), not the entry. Example: adding cn=x,ou=gone when ou=gone does
                // not exist yields ARCAContainerNotFoundException for ou=gone.
                case LDAPException.NO_SUCH_OBJECT :
                    // Pb d'ecriture LDAP
                    ARCALogService.warning(new StringBuffer("ARCARequestControler.createLDAPEntry() - User '")
                        .append(user.getARCAIdentifier())
                        .append("' - Id '")
                        .append(id)
                        .append("' - Parent entry does not exist")
                        .toString());
                    throw new ARCAContainerNotFoundException(id.getParent());
                case LDAPException.INSUFFICIENT_ACCESS_RIGHTS :
                case LDAPException.UNWILLING_TO_PERFORM :
                    ARCALogService.warning(new StringBuffer("ARCARequestControler.createLDAPEntry() - User '")
                        .append(user.getARCAIdentifier())
                        .append("' - Id '")
                        .append(id)
                        .append("' - Unsufficient access rights")
                        .toString());
                    // In proxy mode the exception also names the DN the pooled connection
                    // authenticated as, since that identity sent the request on the user's behalf.
                    if (mgr.useProxiedAuthControl()) {
                        throw new ARCADirectoryAccessControlException(
                            user.getARCAIdentifier(),
                            id,
                            "add",
                            new ARCAIdentifier(ld.getAuthenticationDN()));
                    } else {
                        throw new ARCADirectoryAccessControlException(
                            user.getARCAIdentifier(),
                            id,
                            "add");
                    }
                case LDAPException.ENTRY_ALREADY_EXISTS :
                    // Pb d'ecriture LDAP
                    ARCALogService.warning(new StringBuffer("ARCARequestControler.createLDAPEntry() - User '")
                        .append(user.getARCAIdentifier())
                        .append("' - Id '")
                        .append(id)
                        .append("' - Entry already exists")
                        .toString());
                    throw new ARCAObjectAlreadyExistsException(id);
                case LDAPException.OBJECT_CLASS_VIOLATION :
                    // Pb d'ecriture LDAP
                    ARCALogService.warning(new StringBuffer("ARCARequestControler.createLDAPEntry() - User '")
                        .append(user.getARCAIdentifier())
                        .append("' - Id '")
                        .append(id)
                        .append("' - LDAPAttributeSet '")
                        .append(attributeSet)
                        .append("' - Object class violation")
                        .toString());
                    throw new ARCAObjectClassViolationException(id);
                // Any other code becomes an internal exception wrapping the original
                // LDAPException, after its code and message are logged.
                default :
                    ARCALogService.warning(new StringBuffer("ARCARequestControler.createLDAPEntry() - User '")
                        .append(user.getARCAIdentifier())
                        .append("' - Id '")
                        .append(id)
                        .append("' - LDAPAttributeSet '")
                        .append(attributeSet)
                        .append("' - LDAPException {")
                        .append(exc.getLDAPResultCode())
                        .append(", ")
                        .append(exc.getLDAPErrorMessage())
                        .append("}")
                        .toString());
                    throw new ARCAInternalException(
                        getClass().getName(),
                        "createLDAPEntry(ARCAIdentifier, ARCAUserSession)",
                        exc);
            }
        } finally {
            // Released through the adapted-pool call in both modes, whichever pool supplied the
            // connection, after success or after any of the throws above.
            mgr.freeLDAPConnectionFromAdaptedPool(ld);
        }
    }

    /**
     * Deletes the identifiers in array order on one connection and stops at the first failure;
     * entries already deleted stay deleted. Children must therefore come before their parents:
     * [cn=c,ou=p ; ou=p] removes both, while [ou=p ; cn=c,ou=p] fails on the first element with
     * ARCAContainerNotEmptyException. Example of a partial run: [a, b, c] with b missing deletes
     * a, throws ARCAObjectNotFoundException for b and leaves c untouched.
     */
    public void deleteLDAPEntries(ARCAIdentifier[] idArray, ARCAUserSession userSession)
        throws ARCASystemException, ARCADirectoryException, ARCASecurityException {

        Person user = userSession.getUser();
        // An empty array returns before the authentication check, so even a session without
        // authentication info succeeds here as a no-op.
        if (idArray.length == 0) {
            ARCALogService.info(new StringBuffer("ARCARequestControler.deleteLDAPEntries() - User '")
                .append(user.getARCAIdentifier())
                .append("' - No entry to delete")
                .toString());
            return;
        }

        AuthenticationInfo authInfo = userSession.getAuthenticationInfo();
        if (authInfo == null) {
            ARCALogService.warning(new StringBuffer("ARCARequestControler.deleteLDAPEntries() - User '")
                .append(user.getARCAIdentifier())
                .append("' - No authentication")
                .toString());
            throw new ARCANoAuthenticationException();
        }
        LDAPConnection ld = null;
        LDAPConstraints constraints = null;
        // Same connection choice as createLDAPEntry: proxied control in proxy mode, otherwise a
        // bind as the user. One connection then serves the whole array.
        if (mgr.useProxiedAuthControl()) {
            ld = mgr.getLDAPConnectionFromProxyPool();
            constraints = ld.getConstraints();
            constraints.setServerControls(new LDAPProxiedAuthControl(user.getDN(), true));
        } else {
            String password = authInfo.getPassword();
            if (password == null) {
                ARCALogService.warning(new StringBuffer("ARCARequestControler.deleteLDAPEntries() - User '")
                    .append(user.getARCAIdentifier())
                    .append("' - Missing credentials")
                    .toString());
                throw new ARCABadOrMissingCredentialException(user.getARCAIdentifier());
            }
            ld = getBindedLDAPConnection(user.getARCAIdentifier(), password);
            constraints = ld.getConstraints();
        }

        long beginTime = System.currentTimeMillis();
        // Declared outside the try so the catch can name the failing element; it is set per
        // iteration together with beginTime, which restarts for each delete so the failure audit
        // measures only the failing request.
        ARCAIdentifier id = null;
        try {
            for (int i = 0; i < idArray.length; i++) {
                id = idArray[i];
                beginTime = System.currentTimeMillis();
                if (ARCALogService.isDebugEnabled()) {
                    ARCALogService.warning(new StringBuffer("ARCARequestControler.deleteLDAPEntries() - Deleting entry '")
                        .append(id)
                        .append("'")
                        .toString());
                }
                // Every delete carries the same constraints, so in proxy mode each element is
                // removed under the session user's rights.
                ld.delete(id.toString(), constraints);
                ARCAAuditService.auditRequestDelete(
                    getClass().getName() + ".deleteLDAPEntries()",
                    user.getARCAIdentifier(),
                    id,
                    beginTime);
                ARCAAuditService.auditChangeDelete(
                    user.getARCAIdentifier(),
                    id);
            }
        } catch (LDAPException exc) {
            // Only the failing delete gets a failure audit; earlier successes were already audited
            // one by one inside the loop.
            ARCAAuditService.auditRequestDelete(
                getClass().getName() + ".deleteLDAPEntries()",
                user.getARCAIdentifier(),
                id,
                exc,
                beginTime);
            handleBaseException(exc);
            switch (exc.getLDAPResultCode()) {
                case LDAPException.NO_SUCH_OBJECT : // Entree n'existe pas
                    ARCALogService.warning(new StringBuffer("ARCARequestControler.deleteLDAPEntries() - User '")
                        .append(user.getARCAIdentifier())
                        .append("' - Entry '")
                        .append(id)
                        .append("' does not exist")
                        .toString());
                    throw new ARCAObjectNotFoundException(id);
                // NOT_ALLOWED_ON_NONLEAF means the entry still has children; nothing is deleted
                // recursively.
                case LDAPException.NOT_ALLOWED_ON_NONLEAF : // Entree n'est pas une feuille
                    ARCALogService.warning(new StringBuffer("ARCARequestControler.deleteLDAPEntries() - User '")
                        .append(user.getARCAIdentifier())
                        .append("' - Entry '")
                        .append(id)
                        .append("' is not a leaf")
                        .toString());
                    throw new ARCAContainerNotEmptyException(id);
                case LDAPException.INSUFFICIENT_ACCESS_RIGHTS : // Droits insuffisants
                case LDAPException.UNWILLING_TO_PERFORM :
                    ARCALogService.warning(new StringBuffer("ARCARequestControler.deleteLDAPEntries() - User '")
                        .append(user.getARCAIdentifier())
                        .append("' - Id '")
                        .append(id)
                        .append("' - Unsufficient access rights")
                        .toString());
                    if (mgr.useProxiedAuthControl()) {
                        throw new ARCADirectoryAccessControlException(
                            user.getARCAIdentifier(),
                            id,
                            "delete",
                            new ARCAIdentifier(ld.getAuthenticationDN()));
                    } else {
                        throw new ARCADirectoryAccessControlException(user.getARCAIdentifier(), id, "delete");
                    }
                default :
                    ARCALogService.warning(new StringBuffer("ARCARequestControler.createLDAPEntry() - User '")
                        .append(user.getARCAIdentifier())
                        .append("' - Id '")
                        .append(id)
                        .append("' - LDAPException {")
                        .append(exc.getLDAPResultCode())
                        .append(", ")
                        .append(exc.getLDAPErrorMessage())
                        .append("}")
                        .toString());
                    // Pb d'ecriture LDAP
                    throw new ARCAInternalException(
                        getClass().getName(),
                        "deleteLDAPEntries(ARCAIdentifier[], Person)",
                        exc);
            }
        } finally {
            // Reached after the loop completes or after a mapped exception, so the connection is
            // returned once either way.
            mgr.freeLDAPConnectionFromAdaptedPool(ld);
        }
    }

    /**
     * Single-entry form of deleteLDAPEntries with the same checks and the same mapping, minus the
     * empty-input shortcut: an entry with children gives ARCAContainerNotEmptyException and a
     * missing entry gives ARCAObjectNotFoundException.
     */
    public void deleteLDAPEntry(ARCAIdentifier id, ARCAUserSession userSession)
        throws ARCASystemException, ARCADirectoryException, ARCASecurityException {

        Person user = userSession.getUser();
        AuthenticationInfo authInfo = userSession.getAuthenticationInfo();
        if (authInfo == null) {
            ARCALogService.warning(new StringBuffer("ARCARequestControler.deleteLDAPEntry() - User '")
                .append(user.getARCAIdentifier())
                .append("' - No authentication")
                .toString());
            throw new ARCANoAuthenticationException();
        }
        LDAPConnection ld = null;
        LDAPConstraints constraints = null;
        if (mgr.useProxiedAuthControl()) {
            ld = mgr.getLDAPConnectionFromProxyPool();
            constraints = ld.getConstraints();
            constraints.setServerControls(new LDAPProxiedAuthControl(user.getDN(), true));
        } else {
            String password = authInfo.getPassword();
            if (password == null) {
                ARCALogService.warning(new StringBuffer("ARCARequestControler.deleteLDAPEntry() - User '")
                    .append(user.getARCAIdentifier())
                    .append("' - Missing credentials")
                    .toString());
                throw new ARCABadOrMissingCredentialException(user.getARCAIdentifier());
            }
            ld = getBindedLDAPConnection(user.getARCAIdentifier(), password);
            constraints = ld.getConstraints();
        }

        long beginTime = System.currentTimeMillis();
        try {
            if (ARCALogService.isDebugEnabled()) {
                ARCALogService.warning(new StringBuffer("ARCARequestControler.deleteLDAPEntry() - Deleting entry '")
                    .append(id)
                    .append("'")
                    .toString());
            }
            // Deletes only this entry; the directory refuses it while it still has children.
            ld.delete(id.toString(), constraints);
            ARCAAuditService.auditRequestDelete(
                getClass().getName() + ".deleteLDAPEntry()",
                user.getARCAIdentifier(),
                id,
                beginTime);
            ARCAAuditService.auditChangeDelete(
                user.getARCAIdentifier(),
                id);
        } catch (LDAPException exc) {
            ARCAAuditService.auditRequestDelete(
                getClass().getName() + ".deleteLDAPEntry()",
                user.getARCAIdentifier(),
                id,
                exc,
                beginTime);
            handleBaseException(exc);
            switch (exc.getLDAPResultCode()) {
                case LDAPException.NO_SUCH_OBJECT : // Entree n'existe pas
                    ARCALogService.warning(new StringBuffer("ARCARequestControler.deleteLDAPEntry() - User '")
                        .append(user.getARCAIdentifier())
                        .append("' - Entry '")
                        .append(id)
                        .append("' does not exist")
                        .toString());
                    throw new ARCAObjectNotFoundException(id);
                case LDAPException.NOT_ALLOWED_ON_NONLEAF : // Entree n'est pas une feuille
                    ARCALogService.warning(new StringBuffer("ARCARequestControler.deleteLDAPEntry() - User '")
                        .append(user.getARCAIdentifier())
                        .append("' - Entry '")
                        .append(id)
                        .append("' is not a leaf")
                        .toString());
                    throw new ARCAContainerNotEmptyException(id);
                case LDAPException.INSUFFICIENT_ACCESS_RIGHTS : // Droits insuffisants
                case LDAPException.UNWILLING_TO_PERFORM : // Droits insuffisants
                    ARCALogService.warning(new StringBuffer("ARCARequestControler.deleteLDAPEntry() - User '")
                        .append(user.getARCAIdentifier())
                        .append("' - Id '")
                        .append(id)
                        .append("' - Unsufficient access rights")
                        .toString());
                    if (mgr.useProxiedAuthControl()) {
                        throw new ARCADirectoryAccessControlException(
                            user.getARCAIdentifier(),
                            id,
                            "delete",
                            new ARCAIdentifier(ld.getAuthenticationDN()));
                    } else {
                        throw new ARCADirectoryAccessControlException(user.getARCAIdentifier(), id, "delete");
                    }
                default :
                    ARCALogService.warning(new StringBuffer("ARCARequestControler.deleteLDAPEntry() - User '")
                        .append(user.getARCAIdentifier())
                        .append("' - Id '")
                        .append(id)
                        .append("' - LDAPException {")
                        .append(exc.getLDAPResultCode())
                        .append(", ")
                        .append(exc.getLDAPErrorMessage())
                        .append("}")
                        .toString());
                    // Pb d'ecriture LDAP
                    throw new ARCAInternalException(
                        getClass().getName(),
                        "deleteLDAPEntries(ARCAIdentifier[], Person)",
                        exc);
            }
        } finally {
            mgr.freeLDAPConnectionFromAdaptedPool(ld);
        }
    }

    /**
     * Borrows a default-pool connection and binds it as authId with the given password. On success
     * the bound connection is returned and the caller owns it: it must be handed back to a pool
     * when done, as the write methods do in their finally blocks. On failure this method frees it
     * to the default pool before throwing, so callers must not free it again.
     */
    public LDAPConnection getBindedLDAPConnection(
        ARCAIdentifier authId,
        String authPassword)
        throws ARCASecurityException, ARCASystemException {

        // Taken outside the try: if the pool cannot supply a connection, there is nothing to free
        // here.
        LDAPConnection ld = mgr.getLDAPConnectionFromDefaultPool();
        long beginTime = System.currentTimeMillis();
        try {
            // Simple bind with LDAP protocol version 3, using the identifier's string form as the
            // bind DN.
            ld.bind(3, authId.toString(), authPassword);
            ARCAAuditService.auditRequestBind(
                getClass().getName() + ".getBindedLDAPConnection()",
                authId,
                beginTime);
            return ld;
        } catch (LDAPException exc) {
            // Freed first, before audit and logging, so none of the mapped exceptions below leaves
            // the connection borrowed.
            mgr.freeLDAPConnectionFromDefaultPool(ld);
            ARCAAuditService.auditRequestBind(
                getClass().getName() + ".getBindedLDAPConnection()",
                authId,
                exc,
                beginTime);
            ARCALogService.warning(new StringBuffer("ARCARequestControler.getBindedLDAPConnection() - Id '")
                .append(authId)
                .append("' - LDAPException {")
                .append(exc.getLDAPResultCode())
                .append(", ")
                .append(exc.getLDAPErrorMessage())
                .append("}")
                .toString());
            // Bind failures are split so callers can tell a server problem from a credential
            // problem: a rejected password gives ARCABadOrMissingCredentialException, an identity
            // that cannot bind this way gives ARCASubjectNotAuthenticableException.
            switch (exc.getLDAPResultCode()) {
                case LDAPException.LDAP_TIMEOUT :
                    // Pb Time out
                    throw new ARCATimeLimitExceededException(timeLimitMS);
                case LDAPException.TIME_LIMIT_EXCEEDED :
                    // Pb Time out
                    throw new ARCATimeLimitExceededException(timeLimitMS);
                // UNWILLING_TO_PERFORM on a bind is reported as expired credentials for authId.
                case LDAPException.UNWILLING_TO_PERFORM :
                    throw new ARCAExpiredCredentialException(authId);
                // Availability problems on bind map to ARCADirectoryUnavailableException, as in
                // the other operations.
                case LDAPException.SERVER_DOWN :
                case LDAPException.BUSY :
                case LDAPException.UNAVAILABLE :
                    // Pb disponibilité de l'annuaire
                    throw new ARCADirectoryUnavailableException();
                case LDAPException.INAPPROPRIATE_AUTHENTICATION :
                   throw new ARCASubjectNotAuthenticableException(authId);
                case LDAPException.INVALID_CREDENTIALS :
                    throw new ARCABadOrMissingCredentialException(authId);
                case LDAPException.OPERATION_ERROR :
                    // Erreur technique
                    throw new ARCADirectoryErrorException();
                default :
                    // Pb d'ecriture LDAP
                    throw new ARCAInternalException(
                        getClass().getName(),
                        "getBindedLDAPConnection(String, String)",
                        exc);
            }
        }
    }

    /**
     * Searches under the default pool's identity, with no session and no proxied control, and
     * returns the SDK's result enumeration for the caller to read.
     */
    public LDAPSearchResults getLDAPEntries(
        ARCAIdentifier searchBaseId,
        int searchScope,
        String searchFilter,
        Set attributeSet)
        throws ARCASystemException, ARCADirectoryException {

        LDAPConnection ld = null;
        // The caller's set is handed to the search rules manager as is, so any names it adds are
        // requested too and stay in the caller's set afterwards.
        searchRulesManager.completeRequestedAttributeNameSet(attributeSet);
        String[] attributeArray = asStringArray(attributeSet);

        long beginTime = System.currentTimeMillis();
        try {
            ld = mgr.getLDAPConnectionFromDefaultPool();
            // attrsOnly is false, so values come back along with the attribute names.
            LDAPSearchResults results =
                ld.search(
                    searchBaseId.toString(),
                    searchScope,
                    searchFilter,
                    attributeArray,
                    false);
            // The audited count is whatever the result set reports at this point.
            ARCAAuditService.auditRequestSearch(
                getClass().getName() + ".getLDAPEntries()",
                searchBaseId,
                searchScope,
                searchFilter,
                results.getCount(),
                beginTime);
            return results;
        } catch (LDAPException exc) {
            ARCAAuditService.auditRequestSearch(
                getClass().getName() + ".getLDAPEntries()",
                searchBaseId,
                searchScope,
                searchFilter,
                exc,
                beginTime);
            ARCALogService.warning(new StringBuffer("ARCARequestControler.getLDAPEntries() - LDAPException {")
                .append(exc.getLDAPResultCode())
                .append(", ")
                .append(exc.getLDAPErrorMessage())
                .append("}")
                .toString());
            // Search failures map to limit, availability, directory-error and internal exceptions;
            // no code here yields an access-control exception, unlike the write methods.
            switch (exc.getLDAPResultCode()) {
                case LDAPException.TIME_LIMIT_EXCEEDED :
                    // Pb Time out
                    throw new ARCATimeLimitExceededException(timeLimitMS);
                case LDAPException.LDAP_TIMEOUT :
                    // Pb Time out
                    throw new ARCATimeLimitExceededException(timeLimitMS);
                case LDAPException.SERVER_DOWN :
                case LDAPException.BUSY :
                case LDAPException.UNAVAILABLE :
                    // Pb disponibilité de l'annuaire
                    throw new ARCADirectoryUnavailableException();
                case LDAPException.SIZE_LIMIT_EXCEEDED :
                    throw new ARCASizeLimitExceededException(sizeLimit);
                case LDAPException.ADMIN_LIMIT_EXCEEDED :
                    throw new ARCALimitExceededException();
                case LDAPException.OPERATION_ERROR :
                    // Erreur technique
                    throw new ARCADirectoryErrorException();
                default :
                    // Pb de recherche LDAP
                    throw new ARCAInternalException(
                        getClass().getName(),
                        "getLDAPEntries(ARCAIdentifier, int, String, Set)",
                        exc);
            }
        } finally {
            // Returned to the default pool whether the search succeeded or threw.
            mgr.freeLDAPConnectionFromDefaultPool(ld);
        }
    }

    /**
     * Uses the configured sizeLimit as maxResults.
     */
    public LDAPSearchResults getLDAPEntries(
        ARCAIdentifier searchBaseId,
        int searchScope,
        String searchFilter,
        Set attributeSet,
        ARCAUserSession userSession)
        throws ARCASystemException, ARCADirectoryException {

        return getLDAPEntries(searchBaseId, searchScope, searchFilter, attributeSet, userSession, sizeLimit);
    }

    /**
     * Session-aware search: in proxy mode the control applies the user's rights; otherwise the
     * default pool's identity searches, with no bind as the user and no authentication check.
     * maxResults caps the result count through the search constraints, and when that cap is hit
     * during this call the exception still reports the configured sizeLimit, not the maxResults
     * given.
     */
    public LDAPSearchResults getLDAPEntries(
        ARCAIdentifier searchBaseId,
        int searchScope,
        String searchFilter,
        Set attributeSet,
        ARCAUserSession userSession,
        int maxResults)
        throws ARCASystemException, ARCADirectoryException {

        Person user = userSession.getUser();
        searchRulesManager.completeRequestedAttributeNameSet(attributeSet);
        String[] attributeArray = asStringArray(attributeSet);

        LDAPConnection ld = null;
        LDAPSearchConstraints constraints = null;
        // The control is put on the connection's search constraints, which are then passed
        // explicitly to search.
        if (mgr.useProxiedAuthControl()) {
            ld = mgr.getLDAPConnectionFromProxyPool();
            constraints = ld.getSearchConstraints();
            constraints.setServerControls(new LDAPProxiedAuthControl(user.getDN(), true));
        } else {
            // Non-proxy mode uses the default pool as is, with no bind as the session user.
            ld = mgr.getLDAPConnectionFromDefaultPool();
            constraints = ld.getSearchConstraints();
        }
        // Applied in both modes.
        constraints.setMaxResults(maxResults);

        long beginTime = System.currentTimeMillis();
        try {
            LDAPSearchResults results = ld.search(searchBaseId.toString(),
                searchScope,
                searchFilter,
                attributeArray,
                false,
                constraints);
            ARCAAuditService.auditRequestSearch(
                getClass().getName() + ".getLDAPEntries()",
                searchBaseId,
                searchScope,
                searchFilter,
                results.getCount(),
                beginTime);
            return results;
        } catch (LDAPException exc) {
            ARCAAuditService.auditRequestSearch(
                getClass().getName() + ".getLDAPEntries()",
                searchBaseId,
                searchScope,
                searchFilter,
                exc,
                beginTime);
            ARCALogService.warning(new StringBuffer("ARCARequestControler.getLDAPEntries() - LDAPException {")
                .append(exc.getLDAPResultCode())
                .append(", ")
                .append(exc.getLDAPErrorMessage())
                .append("}")
                .toString());
            switch (exc.getLDAPResultCode()) {
                case LDAPException.TIME_LIMIT_EXCEEDED :
                    // Pb Time out
                    throw new ARCATimeLimitExceededException(timeLimitMS);
                case LDAPException.LDAP_TIMEOUT :
                    // Pb Time out
                    throw new ARCATimeLimitExceededException(timeLimitMS);
                case LDAPException.SERVER_DOWN :
                case LDAPException.BUSY :
                case LDAPException.UNAVAILABLE :
                    // Pb disponibilité de l'annuaire
                    throw new ARCADirectoryUnavailableException();
                case LDAPException.SIZE_LIMIT_EXCEEDED :
                    throw new ARCASizeLimitExceededException(sizeLimit);
                case LDAPException.ADMIN_LIMIT_EXCEEDED :
                    throw new ARCALimitExceededException();
                case LDAPException.OPERATION_ERROR :
                    // Erreur technique
                    throw new ARCADirectoryErrorException();
                default :
                    // Pb de recherche LDAP
                    throw new ARCAInternalException(
                        getClass().getName(),
                        "getLDAPEntries(ARCAIdentifier, int, String, Set)",
                        exc);
            }
        } finally {
            mgr.freeLDAPConnectionFromAdaptedPool(ld);
        }
    }

    /**
     * Flattens the parameters into base, scope and the complete LDAP filter string, then runs the
     * session-less search.
     */
    public LDAPSearchResults getLDAPEntries(SearchParameters searchParameters, Set attributeSet)
        throws ARCASystemException, ARCADirectoryException {

        return getLDAPEntries(
            searchParameters.getSearchBaseId(),
            searchParameters.getSearchScope(),
            searchParameters.toFullLDAPFilter(),
            attributeSet);
    }

    /**
     * Reads each identifier with a base read on one default-pool connection and returns the
     * entries found, in the set's iteration order. Missing entries, whether the read returns null
     * or fails with NO_SUCH_OBJECT, are logged and skipped, so the list can be shorter than the
     * set. Example: {a, b, c} with b absent gives [a, c]. Any other failure ends the call with a
     * mapped exception and the entries already read are discarded.
     */
    public List getLDAPEntries(Set objectIdSet, Set attributeSet)
        throws ARCASystemException, ARCADirectoryException {

        if (objectIdSet.isEmpty()) {
            // Collections.EMPTY_LIST is immutable, so callers must not add to the result on this
            // path; no connection is borrowed.
            return Collections.EMPTY_LIST;
        }

        searchRulesManager.completeRequestedAttributeNameSet(attributeSet);
        String[] attributeArray = asStringArray(attributeSet);
        // Sized for the case where every identifier exists.
        List list = new ArrayList(objectIdSet.size());

        // No try/finally around the loop: every throwing case below frees the connection itself,
        // and the normal exit frees it after the loop.
        LDAPConnection ld = mgr.getLDAPConnectionFromDefaultPool();
        ARCAIdentifier id = null;
        // Elements must be ARCAIdentifier instances; the cast fails otherwise.
        Iterator it = objectIdSet.iterator();
        while (it.hasNext()) {
            id = (ARCAIdentifier) it.next();
            long beginTime = System.currentTimeMillis();
            try {
                LDAPEntry entry = ld.read(id.toString(), attributeArray);
                // A null read is handled like NO_SUCH_OBJECT below: audited with zero results,
                // logged, and skipped with continue.
                if (entry == null) {
                    // The base read is audited as a search with a fixed filter matching any entry,
                    // ldapsubentry entries included, so reads and searches share one audit format.
                    ARCAAuditService.auditRequestSearch(
                        getClass().getName() + ".getLDAPEntries()",
                        id,
                        LDAPConnection.SCOPE_BASE,
                        "(|(objectclass=*)(objectclass=ldapsubentry))",
                        0,
                        beginTime);
                    ARCALogService.warning(new StringBuffer("ARCARequestControler.getLDAPEntries() - Entry '")
                        .append(id)
                        .append("' does not exist")
                        .toString());
                    continue;
                }
                ARCAAuditService.auditRequestSearch(
                    getClass().getName() + ".getLDAPEntries()",
                    id,
                    LDAPConnection.SCOPE_BASE,
                    "(|(objectclass=*)(objectclass=ldapsubentry))",
                    1,
                    beginTime);
                list.add(entry);
            } catch (LDAPException exc) {
                ARCAAuditService.auditRequestSearch(
                    getClass().getName() + ".getLDAPEntries()",
                    id,
                    LDAPConnection.SCOPE_BASE,
                    "(|(objectclass=*)(objectclass=ldapsubentry))",
                    exc,
                    beginTime);
                ARCALogService.warning(new StringBuffer("ARCARequestControler.getLDAPEntries() - LDAPException {")
                    .append(exc.getLDAPResultCode())
                    .append(", ")
                    .append(exc.getLDAPErrorMessage())
                    .append("}")
                    .toString());
                switch (exc.getLDAPResultCode()) {
                    case LDAPException.NO_SUCH_OBJECT :
                        // Objet n'existe pas
                        ARCALogService.warning(new StringBuffer("ARCARequestControler.getLDAPEntries() - Entry '")
                            .append(id)
                            .append("' does not exist")
                            .toString());
                        // break leaves the switch only; the while loop goes on with the next
                        // identifier.
                        break;
                    case LDAPException.TIME_LIMIT_EXCEEDED :
                        // Pb Time out
                        mgr.freeLDAPConnectionFromDefaultPool(ld);
                        throw new ARCATimeLimitExceededException(timeLimitMS);
                    case LDAPException.LDAP_TIMEOUT :
                        // Pb Time out
                        mgr.freeLDAPConnectionFromDefaultPool(ld);
                        throw new ARCATimeLimitExceededException(timeLimitMS);
                    case LDAPException.SERVER_DOWN :
                    case LDAPException.BUSY :
                    case LDAPException.UNAVAILABLE :
                        // Pb disponibilité de l'annuaire
                        mgr.freeLDAPConnectionFromDefaultPool(ld);
                        throw new ARCADirectoryUnavailableException();
                    case LDAPException.SIZE_LIMIT_EXCEEDED :
                        mgr.freeLDAPConnectionFromDefaultPool(ld);
                        throw new ARCASizeLimitExceededException(sizeLimit);
                    case LDAPException.ADMIN_LIMIT_EXCEEDED :
                        mgr.freeLDAPConnectionFromDefaultPool(ld);
                        throw new ARCALimitExceededException();
                    case LDAPException.OPERATION_ERROR :
                        // Erreur technique
                        mgr.freeLDAPConnectionFromDefaultPool(ld);
                        throw new ARCADirectoryErrorException();
                    default :
                        // Pb de recherche LDAP
                        mgr.freeLDAPConnectionFromDefaultPool(ld);
                        throw new ARCAInternalException(
                            getClass().getName(),
                            "getLDAPEntries(String, int, String, Set)",
                            exc);
                }
            }
        }
        // Reached only when every identifier was processed without a thrown exception.
        mgr.freeLDAPConnectionFromDefaultPool(ld);
        return list;
    }

    /**
     * Same flattening as the SearchParameters overload of getLDAPEntries, but requesting all user
     * attributes.
     */
    public LDAPSearchResults getLDAPEntriesAllAttributes(SearchParameters searchParameters)
        throws ARCASystemException, ARCADirectoryException {
        return getLDAPEntriesAllAttributes(
            searchParameters.getSearchBaseId(),
            searchParameters.getSearchScope(),
            searchParameters.toFullLDAPFilter());
    }

    /**
     * Builds a new one-element set with "*" and runs the session-less search; that set still goes
     * through the search rules manager before the request.
     */
    public LDAPSearchResults getLDAPEntriesAllAttributes(
        ARCAIdentifier searchBaseId,
        int searchScope,
        String searchFilter)
        throws ARCASystemException, ARCADirectoryException {
        Set attributeSet = new HashSet();
        attributeSet.add(ATTRIBUTE_ALL_USER_ATTRIBUTES);
        return getLDAPEntries(searchBaseId, searchScope, searchFilter, attributeSet);
    }

    /**
     * Identifier-set read with all user attributes; missing entries are skipped as in
     * getLDAPEntries(Set, Set).
     */
    public List getLDAPEntriesAllAttributes(Set objectIdSet)
        throws ARCASystemException, ARCADirectoryException {
        Set attributeSet = new HashSet();
        attributeSet.add(ATTRIBUTE_ALL_USER_ATTRIBUTES);
        return getLDAPEntries(objectIdSet, attributeSet);
    }

    /**
     * Session-less single read. Returns null when the entry does not exist rather than throwing;
     * other failures throw mapped exceptions. The finally frees the connection whatever the
     * outcome.
     */
    public LDAPEntry getLDAPEntry(ARCAIdentifier id, Set attributeSet)
        throws ARCASystemException, ARCADirectoryException {
        LDAPConnection ld = null;
        try {
            ld = mgr.getLDAPConnectionFromDefaultPool();
            // Null constraints make the private reader use the plain read without constraints.
            return getLDAPEntry(id, attributeSet, ld, null);
        } finally {
            mgr.freeLDAPConnectionFromDefaultPool(ld);
        }
    }

    /**
     * Session-aware single read with the same null-on-missing rule. In proxy mode the control
     * applies the user's rights; otherwise the read runs under the default pool's identity. No
     * authentication info is required.
     */
    public LDAPEntry getLDAPEntry(ARCAIdentifier id, Set attributeSet, ARCAUserSession userSession)
        throws ARCASystemException, ARCADirectoryException {
        Person user = userSession.getUser();
        LDAPConnection ld = null;
        LDAPSearchConstraints constraints = null;
        if (mgr.useProxiedAuthControl()) {
            ld = mgr.getLDAPConnectionFromProxyPool();
            constraints = ld.getSearchConstraints();
            constraints.setServerControls(new LDAPProxiedAuthControl(user.getDN(), true));
        } else {
            ld = mgr.getLDAPConnectionFromDefaultPool();
            constraints = ld.getSearchConstraints();
        }
        try {
            return getLDAPEntry(id, attributeSet, ld, constraints);
        } finally {
            mgr.freeLDAPConnectionFromAdaptedPool(ld);
        }
    }

    /**
     * Single read with "*"; returns null when the entry is absent.
     */
    public LDAPEntry getLDAPEntryAllAttributes(ARCAIdentifier id)
        throws ARCASystemException, ARCADirectoryException {
        Set attributeSet = new HashSet();
        attributeSet.add(ATTRIBUTE_ALL_USER_ATTRIBUTES);
        return getLDAPEntry(id, attributeSet);
    }

    /**
     * SearchParameters form of getLDAPEntryIds.
     */
    public LDAPSearchResults getLDAPEntryIds(SearchParameters searchParameters)
        throws ARCASystemException, ARCADirectoryException {
        return getLDAPEntryIds(
            searchParameters.getSearchBaseId(),
            searchParameters.getSearchScope(),
            searchParameters.toFullLDAPFilter());
    }

    /**
     * Searches for matching entries without requesting any attribute, so the results carry DNs
     * only. No search rules completion happens here, because the fixed "1.1" array is passed
     * straight to search.
     */
    public LDAPSearchResults getLDAPEntryIds(ARCAIdentifier searchBaseId, int searchScope, String searchFilter)
        throws ARCASystemException, ARCADirectoryException {
        LDAPConnection ld = null;
        long beginTime = System.currentTimeMillis();
        try {
            ld = mgr.getLDAPConnectionFromDefaultPool();
            LDAPSearchResults results =
                ld.search(
                    searchBaseId.toString(),
                    searchScope,
                    searchFilter,
                    NO_ATTRIBUTE_ARRAY,
                    false);
            ARCAAuditService.auditRequestSearch(
                getClass().getName() + ".getLDAPEntryIds()",
                searchBaseId,
                searchScope,
                searchFilter,
                results.getCount(),
                beginTime);
            return results;
        } catch (LDAPException exc) {
            ARCAAuditService.auditRequestSearch(
                getClass().getName() + ".getLDAPEntryIds()",
                searchBaseId,
                searchScope,
                searchFilter,
                exc,
                beginTime);
            ARCALogService.warning(new StringBuffer("ARCARequestControler.getLDAPEntryIds() - LDAPException {")
                .append(exc.getLDAPResultCode())
                .append(", ")
                .append(exc.getLDAPErrorMessage())
                .append("}")
                .toString());
            switch (exc.getLDAPResultCode()) {
                case LDAPException.TIME_LIMIT_EXCEEDED :
                    // Pb Time out
                    throw new ARCATimeLimitExceededException(timeLimitMS);
                case LDAPException.LDAP_TIMEOUT :
                    // Pb Time out
                    throw new ARCATimeLimitExceededException(timeLimitMS);
                case LDAPException.SERVER_DOWN :
                case LDAPException.BUSY :
                case LDAPException.UNAVAILABLE :
                    // Pb disponibilité de l'annuaire
                    throw new ARCADirectoryUnavailableException();
                case LDAPException.SIZE_LIMIT_EXCEEDED :
                    throw new ARCASizeLimitExceededException(sizeLimit);
                case LDAPException.ADMIN_LIMIT_EXCEEDED :
                    throw new ARCALimitExceededException();
                case LDAPException.OPERATION_ERROR :
                    // Erreur technique
                    throw new ARCADirectoryErrorException();
                default :
                    // Pb de recherche LDAP
                    throw new ARCAInternalException(
                        getClass().getName(),
                        "getLDAPEntryIds(ARCAIdentifier, int, String)",
                        exc);
            }
        } finally {
            mgr.freeLDAPConnectionFromDefaultPool(ld);
        }
    }

    /**
     * Existence check for one entry: null if absent, otherwise an entry carrying its DN. The "1.1"
     * set still passes through the search rules manager in the private reader, so any names added
     * there are requested as well.
     */
    public LDAPEntry getLDAPEntryNoAttribute(ARCAIdentifier id)
        throws ARCASystemException, ARCADirectoryException {
        Set attributeSet = new HashSet();
        attributeSet.add(ATTRIBUTE_NO_ATTRIBUTE);
        return getLDAPEntry(id, attributeSet);
    }

    /**
     * Refreshes the listed attributes of object from the directory, session-less. For each name, a
     * value found in the entry replaces the object's attribute and an absent one removes it, so
     * afterwards the object mirrors the directory for exactly those names. Example: attributes
     * {"mail", "phone"} against an entry holding only mail gives setAttribute(mail) and
     * removeAttribute(phone). A missing entry throws ARCAObjectNotFoundException, unlike
     * getLDAPEntry, which returns null.
     */
    public void loadAttributes(ARCAObject object, String[] attributes)
        throws ARCASystemException, ARCADirectoryException {
        LDAPConnection ld = null;
        long beginTime = System.currentTimeMillis();
        try {
            ld = mgr.getLDAPConnectionFromDefaultPool();
            // Reads by the object's DN with exactly the requested names; this path does not
            // consult the search rules manager.
            LDAPEntry entry = ld.read(object.getDN(), attributes);
            if (entry == null) {
                ARCAAuditService.auditRequestSearch(
                    getClass().getName() + ".loadAttributes()",
                    object.getARCAIdentifier(),
                    LDAPConnection.SCOPE_BASE,
                    "(|(objectclass=*)(objectclass=ldapsubentry))",
                    0,
                    beginTime);
                // This exception is not an LDAPException, so the catch below does not intercept
                // it; the finally still frees the connection.
                throw new ARCAObjectNotFoundException(object.getARCAIdentifier());
            } else {
                ARCAAuditService.auditRequestSearch(
                    getClass().getName() + ".loadAttributes()",
                    object.getARCAIdentifier(),
                    LDAPConnection.SCOPE_BASE,
                    "(|(objectclass=*)(objectclass=ldapsubentry))",
                    1,
                    beginTime);
            }
            // Runs only after a successful read; each name is looked up as given, through the
            // SDK's getAttribute.
            for (int i = 0; i < attributes.length; i++) {
                LDAPAttribute attribute = entry.getAttribute(attributes[i]);
                if (attribute == null) {
                    object.removeAttribute(new ARCAAttributeName(attributes[i]));
                } else {
                    object.setAttribute(attribute);
                }
            }
        } catch (LDAPException exc) {
            ARCAAuditService.auditRequestSearch(
                getClass().getName() + ".loadAttributes()",
                object.getARCAIdentifier(),
                LDAPConnection.SCOPE_BASE,
                "(|(objectclass=*)(objectclass=ldapsubentry))",
                exc,
                beginTime);
            // NO_SUCH_OBJECT becomes ARCAObjectNotFoundException here, and there are no size or
            // admin limit cases; those codes fall to the default internal exception.
            switch (exc.getLDAPResultCode()) {
                case LDAPException.NO_SUCH_OBJECT :
                    throw new ARCAObjectNotFoundException(object.getARCAIdentifier());
                case LDAPException.TIME_LIMIT_EXCEEDED :
                    // Pb Time out
                    throw new ARCATimeLimitExceededException(timeLimitMS);
                case LDAPException.LDAP_TIMEOUT :
                    // Pb Time out
                    throw new ARCATimeLimitExceededException(timeLimitMS);
                case LDAPException.SERVER_DOWN :
                case LDAPException.BUSY :
                case LDAPException.UNAVAILABLE :
                    throw new ARCADirectoryUnavailableException();
                case LDAPException.OPERATION_ERROR :
                    throw new ARCADirectoryErrorException();
                default :
                    ARCALogService.warning(new StringBuffer("ARCARequestControler.loadAttributes() - ")
                        .append("- Entry '")
                        .append(object.getARCAIdentifier())
                        .append("' - LDAPException {")
                        .append(exc.getLDAPResultCode())
                        .append(", ")
                        .append(exc.getLDAPErrorMessage())
                        .append("}")
                        .toString());
                    throw new ARCAInternalException(getClass().getName(), "loadAttributes(ARCAObject, String[])", exc);
            }
        } finally {
            mgr.freeLDAPConnectionFromDefaultPool(ld);
        }
    }

    /**
     * Session-aware form of loadAttributes with the same mirror rule; in proxy mode the read runs
     * under the user's rights, otherwise under the default pool's identity, without an
     * authentication check.
     */
    public void loadAttributes(ARCAObject object, String[] attributes, ARCAUserSession userSession)
        throws ARCASystemException, ARCADirectoryException {
        Person user = userSession.getUser();
        LDAPConnection ld = null;
        LDAPSearchConstraints constraints = null;
        // Same connection choice as the session-aware getLDAPEntry.
        if (mgr.useProxiedAuthControl()) {
            ld = mgr.getLDAPConnectionFromProxyPool();
            constraints = ld.getSearchConstraints();
            constraints.setServerControls(new LDAPProxiedAuthControl(user.getDN(), true));
        } else {
            ld = mgr.getLDAPConnectionFromDefaultPool();
            constraints = ld.getSearchConstraints();
        }

        long beginTime = System.currentTimeMillis();
        try {
            // Constraints are passed so the proxied control, when set, goes with the read.
            LDAPEntry entry = ld.read(object.getDN(), attributes, constraints);
            if (entry == null) {
                ARCAAuditService.auditRequestSearch(
                    getClass().getName() + ".loadAttributes()",
                    object.getARCAIdentifier(),
                    LDAPConnection.SCOPE_BASE,
                    "(|(objectclass=*)(objectclass=ldapsubentry))",
                    0,
                    beginTime);
                throw new ARCAObjectNotFoundException(object.getARCAIdentifier());
            } else {
                ARCAAuditService.auditRequestSearch(
                    getClass().getName() + ".loadAttributes()",
                    object.getARCAIdentifier(),
                    LDAPConnection.SCOPE_BASE,
                    "(|(objectclass=*)(objectclass=ldapsubentry))",
                    1,
                    beginTime);
            }
            for (int i = 0; i < attributes.length; i++) {
                LDAPAttribute attribute = entry.getAttribute(attributes[i]);
                if (attribute == null) {
                    object.removeAttribute(new ARCAAttributeName(attributes[i]));
                } else {
                    object.setAttribute(attribute);
                }
            }
        } catch (LDAPException exc) {
            ARCAAuditService.auditRequestSearch(
                getClass().getName() + ".loadAttributes()",
                object.getARCAIdentifier(),
                LDAPConnection.SCOPE_BASE,
                "(|(objectclass=*)(objectclass=ldapsubentry))",
                exc,
                beginTime);
            switch (exc.getLDAPResultCode()) {
                case LDAPException.NO_SUCH_OBJECT :
                    throw new ARCAObjectNotFoundException(object.getARCAIdentifier());
                case LDAPException.TIME_LIMIT_EXCEEDED :
                    // Pb Time out
                    throw new ARCATimeLimitExceededException(timeLimitMS);
                case LDAPException.LDAP_TIMEOUT :
                    // Pb Time out
                    throw new ARCATimeLimitExceededException(timeLimitMS);
                case LDAPException.SERVER_DOWN :
                case LDAPException.BUSY :
                case LDAPException.UNAVAILABLE :
                    throw new ARCADirectoryUnavailableException();
                case LDAPException.OPERATION_ERROR :
                    throw new ARCADirectoryErrorException();
                default :
                    ARCALogService.warning(new StringBuffer("ARCARequestControler.loadAttributes() - User '")
                        .append(user.getARCAIdentifier())
                        .append("' - Entry '")
                        .append(object.getARCAIdentifier())
                        .append("' - LDAPException {")
                        .append(exc.getLDAPResultCode())
                        .append(", ")
                        .append(exc.getLDAPErrorMessage())
                        .append("}")
                        .toString());
                    throw new ARCAInternalException(
                        getClass().getName(),
                        "loadAttributes(ARCAObject, String[], ARCAUserSession)",
                        exc);
            }
        } finally {
            mgr.freeLDAPConnectionFromAdaptedPool(ld);
        }
    }

    /**
     * Moves an entry under targetContainerId through the private steps below, run in order on one
     * connection, each using what the previous one produced. The connection has no finally: every
     * step frees it before throwing its mapped exceptions, the reference step through
     * moveLDAPEntryDoMaintainReferences, and the success path frees it near the end, so a new step
     * must follow the same convention. Completed steps are not undone, so a failure after the add
     * leaves the copy in place, and a failure after the delete leaves only the copy.
     */
    public LDAPEntry moveLDAPEntry(
        ARCAIdentifier entryId,
        ARCAIdentifier targetContainerId,
        Set operationalAttributeSet,
        Set uniqueAttributeSet,
        String[] integrityConstraintNames,
        ARCAUserSession userSession)
        throws ARCASystemException, ARCADirectoryException, ARCASecurityException {

        Person user = userSession.getUser();
        LDAPEntry newLDAPEntry = null;

        // On log le debut du deplacement
        ARCALogService.info(new StringBuffer("ARCARequestControler.moveLDAPEntry() - User '")
            .append(user.getARCAIdentifier())
            .append("' - Moving entry '")
            .append(entryId)
            .append("' to container '")
            .append(targetContainerId)
            .append("'")
            .toString());

        // Authentication is checked after the start is logged but before linked entries are
        // searched or any connection is borrowed.
        AuthenticationInfo authInfo = userSession.getAuthenticationInfo();
        if (authInfo == null) {
            ARCALogService.warning(new StringBuffer("ARCARequestControler.moveLDAPEntry() - User '")
                .append(user.getARCAIdentifier())
                .append("' - No authentication")
                .toString());
            throw new ARCANoAuthenticationException();
        }
        // Start of the whole move, logged with the end time once every step has succeeded.
        long beginTime = System.currentTimeMillis();

        // On récupère les entrées liées
        Map integrityConstraintNameToLDAPEntryList = null;
        // Linked entries are collected first, while they still reference the old DN, using
        // default-pool connections of their own. Null or empty constraint names skip both this
        // search and the reference step at the end.
        if (integrityConstraintNames != null && integrityConstraintNames.length > 0) {
            integrityConstraintNameToLDAPEntryList =
                computeLinkedLDAPEntries(entryId, integrityConstraintNames);
        }

        // From here on this one connection serves every step; in proxy mode each step re-attaches
        // the proxied control to its own constraints.
        LDAPConnection ld = null;
        if (mgr.useProxiedAuthControl()) {
            ld = mgr.getLDAPConnectionFromProxyPool();
        } else {
            String password = authInfo.getPassword();
            if (password == null) {
                ARCALogService.warning(new StringBuffer("ARCARequestControler.moveLDAPEntry() - User '")
                    .append(user.getARCAIdentifier())
                    .append("' - Missing credentials")
                    .toString());
                throw new ARCABadOrMissingCredentialException(user.getARCAIdentifier());
            }
            ld = getBindedLDAPConnection(user.getARCAIdentifier(), password);
        }

        // Reads "*" plus the operational attributes so the copy and the later rewrite see their
        // old values. A missing entry ends the move with ARCAObjectNotFoundException before
        // anything is changed.
        LDAPEntry oldEntry = moveLDAPEntryDoReadOldEntry(ld, entryId, operationalAttributeSet, userSession);

        // Adds the copy under the target with temporary suffixes on unique attribute values, so it
        // can coexist with the original; operational attributes are left out of the add.
        newLDAPEntry = moveLDAPEntryDoAddNewEntry(ld, oldEntry, targetContainerId, operationalAttributeSet, uniqueAttributeSet, userSession);

        // Suppression de l'ancienne entrée, puis réécriture et renommage de la nouvelle
        ARCAIdentifier newEntryId = new ARCAIdentifier(newLDAPEntry.getDN());

        // The original is deleted only after the copy exists. An entry with children fails here,
        // and the delete step maps that to an internal exception, after the copy was already
        // added.
        moveLDAPEntryDoDeleteOldEntry(ld, entryId, userSession);

        // Restores operational and unique attributes on the copy from the old entry, except the
        // RDN attribute, which the rename handles.
        moveLDAPEntryDoRewriteNewEntry(ld, oldEntry, newEntryId, operationalAttributeSet, uniqueAttributeSet, userSession);

        // The returned identifier replaces the temporary one. Every later step must use it, not
        // the DN the add produced. A copy that kept the old RDN value is not renamed.
        if (!newEntryId.getFirstRelativeIdentifier().equals(entryId.getFirstRelativeIdentifier())) {
            // Example: entryId cn=alpha,ou=a with cn unique and target ou=b: the copy was added as
            // cn=alpha-tmp-<suffix>,ou=b, the rename turns it into cn=alpha,ou=b, and newEntryId
            // becomes that DN.
            newEntryId = moveLDAPEntryDoRenameNewEntry(ld, entryId, newEntryId, userSession);
        }

        // Rereads the final entry with "*" plus the operational attributes; this is the value
        // returned, so it reflects the server state after rewrite and rename.
        newLDAPEntry = moveLDAPEntryDoReadNewEntry(ld, newEntryId, operationalAttributeSet, userSession);

        // References are rewritten last, once newEntryId is final, so linked entries receive the
        // DN the entry keeps; the old DN used for removal is entryId.
        if (integrityConstraintNameToLDAPEntryList != null && !integrityConstraintNameToLDAPEntryList.isEmpty()) {
            moveLDAPEntryDoMaintainReferences(ld, entryId, newEntryId, integrityConstraintNameToLDAPEntryList, userSession);
        }

        // Success path only; each failing step has already freed the connection before throwing
        // its mapped exception.
        mgr.freeLDAPConnectionFromAdaptedPool(ld);

        // Logged with start and end times so the duration of the whole move is recorded, not just
        // one request.
        ARCALogService.info(
            new StringBuffer("ARCARequestControler.moveLDAPEntry() - User '")
                .append(user.getARCAIdentifier())
                .append("' - Entry '")
                .append(entryId)
                .append("' moved to container '")
                .append(targetContainerId)
                .append("'")
                .toString(),
            beginTime,
            System.currentTimeMillis());
        return newLDAPEntry;
    }

    /**
     * Renames the entry in place, keeping its RDN attribute and replacing the value with newName;
     * the old RDN value is deleted from the entry. Returns null when the new RDN equals the
     * current one, without touching the directory. Otherwise returns an entry rebuilt locally from
     * attributeSet, which is modified in place. Example: id cn=alpha,ou=a and newName beta give
     * cn=beta,ou=a on the server and a returned entry with that DN whose cn holds beta alone.
     */
    public LDAPEntry renameLDAPEntry(ARCAIdentifier id, LDAPAttributeSet attributeSet, String newName, ARCAUserSession userSession)
        throws ARCASystemException, ARCADirectoryException, ARCASecurityException {

        Person user = userSession.getUser();
        long beginTime = System.currentTimeMillis();

        // Construction de la nouvelle relative id
        ARCARelativeIdentifier currentRelativeId = id.getFirstRelativeIdentifier();
        ARCARelativeIdentifier newRelativeId =
            new ARCARelativeIdentifier(id.getFirstRelativeIdentifier().getAttribute(), newName);
        // Compared before the authentication check, so an unchanged name succeeds even without
        // authentication info; callers must handle the null return.
        if (currentRelativeId.equals(newRelativeId)) {
            ARCALogService.info(new StringBuffer("ARCARequestControler.renameLDAPEntry() - Entry '")
                .append(id)
                .append("' - New name '")
                .append(newName)
                .append("' - No change")
                .toString());
            return null;
        }

        AuthenticationInfo authInfo = userSession.getAuthenticationInfo();
        if (authInfo == null) {
            ARCALogService.warning(new StringBuffer("ARCARequestControler.renameLDAPEntry() - User '")
                .append(user.getARCAIdentifier())
                .append("' - No authentication")
                .toString());
            throw new ARCANoAuthenticationException();
        }
        LDAPConnection ld = null;
        LDAPConstraints constraints = null;
        if (mgr.useProxiedAuthControl()) {
            ld = mgr.getLDAPConnectionFromProxyPool();
            constraints = ld.getConstraints();
            constraints.setServerControls(new LDAPProxiedAuthControl(user.getDN(), true));
        } else {
            String password = authInfo.getPassword();
            if (password == null) {
                ARCALogService.warning(new StringBuffer("ARCARequestControler.renameLDAPEntry() - User '")
                    .append(user.getARCAIdentifier())
                    .append("' - Missing credentials")
                    .toString());
                throw new ARCABadOrMissingCredentialException(user.getARCAIdentifier());
            }
            ld = getBindedLDAPConnection(user.getARCAIdentifier(), password);
            constraints = ld.getConstraints();
        }

        try {
            if (ARCALogService.isDebugEnabled()) {
                ARCALogService.debug(new StringBuffer("ARCARequestControler.renameLDAPEntry() - Renaming entry '")
                    .append(id)
                    .append("' - New name '")
                    .append(newName)
                    .append("'")
                    .toString());
            }
            // true deletes the old RDN value from the entry, matching the local update of
            // attributeSet below.
            ld.rename(id.toString(), newRelativeId.toString(), true, constraints);
            ARCAAuditService.auditRequestModRDN(
                getClass().getName() + ".renameLDAPEntry()",
                user.getARCAIdentifier(),
                id,
                newRelativeId,
                true,
                beginTime);
            ARCAAuditService.auditChangeModRDN(
                user.getARCAIdentifier(),
                id,
                newRelativeId,
                true);

            // Modification de la référence
            ARCAIdentifier newId = id.getParent().add(newRelativeId);
            // newId is the old parent plus the new RDN. The whole RDN attribute is removed by
            // name, so every value it held disappears from the returned set, then it is added back
            // with the new value alone; the caller's LDAPAttributeSet is changed.
            attributeSet.remove(currentRelativeId.getAttribute());
            attributeSet.add(
                new LDAPAttribute(
                    newRelativeId.getAttribute(),
                    newRelativeId.getValue()));
            return new LDAPEntry(newId.toString(), attributeSet);
        } catch (LDAPException exc) {
            ARCAAuditService.auditRequestModRDN(
                getClass().getName() + ".renameLDAPEntry()",
                user.getARCAIdentifier(),
                id,
                newRelativeId,
                true,
                exc,
                beginTime);
            handleBaseException(exc);
            // Besides the common codes, rename maps a missing entry, a denial and a constraint
            // violation; an entry already present at the new name falls to the default case.
            switch (exc.getLDAPResultCode()) {
                case LDAPException.NO_SUCH_OBJECT : // Entree n'existe pas
                    ARCALogService.warning(new StringBuffer("ARCARequestControler.renameLDAPEntry() - User '")
                        .append(user.getARCAIdentifier())
                        .append("' - Entry '")
                        .append(id)
                        .append("' does not exist")
                        .toString());
                    throw new ARCAObjectNotFoundException(id);
                case LDAPException.INSUFFICIENT_ACCESS_RIGHTS : // Droits insuffisants
                case LDAPException.UNWILLING_TO_PERFORM : // Droits insuffisants
                    ARCALogService.warning(new StringBuffer("ARCARequestControler.renameLDAPEntry() - User '")
                        .append(user.getARCAIdentifier())
                        .append("' - Entry '")
                        .append(id)
                        .append("' - Unsufficient access rights")
                        .toString());
                    if (mgr.useProxiedAuthControl()) {
                        throw new ARCADirectoryAccessControlException(
                            user.getARCAIdentifier(),
                            id,
                            "rename",
                            new ARCAIdentifier(ld.getAuthenticationDN()));
                    } else {
                        throw new ARCADirectoryAccessControlException(user.getARCAIdentifier(), id, "rename");
                    }
                case LDAPException.CONSTRAINT_VIOLATION :
                    // Violation de contrainte
                    ARCALogService.warning(new StringBuffer("ARCARequestControler.renameLDAPEntry() - User '")
                        .append(user.getARCAIdentifier())
                        .append("' - Entry '")
                        .append(id)
                        .append("' - New name '")
                        .append(newName)
                        .append("' - Constraint violation")
                        .toString());
                    throw new ARCAObjectConstraintViolationException(id);
                default :
                    ARCALogService.warning(new StringBuffer("ARCARequestControler.renameLDAPEntry() - User '")
                        .append(user.getARCAIdentifier())
                        .append("' - Entry '")
                        .append(id)
                        .append("' - LDAPException {")
                        .append(exc.getLDAPResultCode())
                        .append(", ")
                        .append(exc.getLDAPErrorMessage())
                        .append("}")
                        .toString());
                    // Pb d'ecriture LDAP
                    throw new ARCAInternalException(
                        getClass().getName(),
                        "renameLDAPEntry(ARCAIdentifier, LDAPAttributeSet, String, ARCAUserSession)",
                        exc);
            }
        } finally {
            mgr.freeLDAPConnectionFromAdaptedPool(ld);
        }
    }

    /**
     * Applies modificationSet to one entry as the session user, with the same connection choice
     * and checks as createLDAPEntry. An empty set returns before the authentication check and
     * sends nothing.
     */
    public void updateLDAPEntry(ARCAIdentifier id, LDAPModificationSet modificationSet, ARCAUserSession userSession)
        throws ARCASystemException, ARCADirectoryException, ARCASecurityException {

        Person user = userSession.getUser();
        if (modificationSet.size() == 0) {
            ARCALogService.info(new StringBuffer("ARCARequestControler.updateLDAPEntry() - Entry '")
                .append(id)
                .append("' - ModificationSet is empty")
                .toString());
            return;
        }

        // On récupère la connexion associée
        AuthenticationInfo authInfo = userSession.getAuthenticationInfo();
        if (authInfo == null) {
            ARCALogService.warning(new StringBuffer("ARCARequestControler.updateLDAPEntry() - User '")
                .append(user.getARCAIdentifier())
                .append("' - No authentication")
                .toString());
            throw new ARCANoAuthenticationException();
        }
        LDAPConnection ld = null;
        LDAPConstraints constraints = null;
        if (mgr.useProxiedAuthControl()) {
            ld = mgr.getLDAPConnectionFromProxyPool();
            constraints = ld.getConstraints();
            constraints.setServerControls(new LDAPProxiedAuthControl(user.getDN(), true));
        } else {
            String password = authInfo.getPassword();
            if (password == null) {
                ARCALogService.warning(new StringBuffer("ARCARequestControler.updateLDAPEntry() - User '")
                    .append(user.getARCAIdentifier())
                    .append("' - Missing credentials")
                    .toString());
                throw new ARCABadOrMissingCredentialException(user.getARCAIdentifier());
            }
            ld = getBindedLDAPConnection(user.getARCAIdentifier(), password);
            constraints = ld.getConstraints();
        }

        
        long beginTime = System.currentTimeMillis();
        try {
            // Modification LDAP
            if (ARCALogService.isDebugEnabled()) {
                ARCALogService.debug(new StringBuffer("ARCARequestControler.updateLDAPEntry() - Updating entry '")
                    .append(id)
                    .append("'")
                    .toString());
            }
            // The set goes out as one LDAP modify request, which the server applies or rejects as
            // a whole.
            ld.modify(id.toString(), modificationSet, constraints);
            // Audit
            ARCAAuditService.auditRequestModify(
                getClass().getName() + ".updateLDAPEntry()",
                user.getARCAIdentifier(),
                id,
                beginTime);
            ARCAAuditService.auditChangeModify(
                user.getARCAIdentifier(),
                id,
                modificationSet);
        } catch (LDAPException exc) {
            ARCAAuditService.auditRequestModify(
                getClass().getName() + ".updateLDAPEntry()",
                user.getARCAIdentifier(),
                id,
                exc,
                beginTime);
            handleBaseException(exc);
            // Besides the common codes, modify-specific results are told apart: a value already
            // present, a constraint violation, a denial, a schema violation and a missing
            // attribute.
            switch (exc.getLDAPResultCode()) {
                case LDAPException.NO_SUCH_OBJECT :
                    // Entree n'existe pas
                    ARCALogService.warning(new StringBuffer("ARCARequestControler.updateLDAPEntry() - User '")
                        .append(user.getARCAIdentifier())
                        .append("' - Entry '")
                        .append(id)
                        .append("' does not exist")
                        .toString());
                    throw new ARCAObjectNotFoundException(id);
                case LDAPException.ATTRIBUTE_OR_VALUE_EXISTS :
                    // L'attribut existe déjà
                    ARCALogService.warning(new StringBuffer("ARCARequestControler.updateLDAPEntry() - User '")
                        .append(user.getARCAIdentifier())
                        .append("' - Entry '")
                        .append(id)
                        .append("' - LDAPModificationSet '")
                        .append(modificationSet)
                        .append("' - LDAPException {")
                        .append(exc.getLDAPResultCode())
                        .append(", ")
                        .append(exc.getLDAPErrorMessage())
                        .append("}")
                        .toString());
                    throw new ARCAAttributeOrValueExistsException(id);
                // The log line includes the whole modification set, so the offending change can be
                // found from the warning alone.
                case LDAPException.CONSTRAINT_VIOLATION :
                    // Violation de contrainte
                    ARCALogService.warning(new StringBuffer("ARCARequestControler.updateLDAPEntry() - User '")
                        .append(user.getARCAIdentifier())
                        .append("' - Entry '")
                        .append(id)
                        .append("' - LDAPModificationSet '")
                        .append(modificationSet)
                        .append("' - LDAPException {")
                        .append(exc.getLDAPResultCode())
                        .append(", ")
                        .append(exc.getLDAPErrorMessage())
                        .append("}")
                        .toString());
                    throw new ARCAObjectConstraintViolationException(id);
                case LDAPException.INSUFFICIENT_ACCESS_RIGHTS : // Droits insuffisants
                case LDAPException.UNWILLING_TO_PERFORM : // Droits insuffisants
                    ARCALogService.warning(new StringBuffer("ARCARequestControler.updateLDAPEntry() - User '")
                        .append(user.getARCAIdentifier())
                        .append("' - Entry '")
                        .append(id)
                        .append("' - LDAPModificationSet '")
                        .append(modificationSet)
                        .append("' - Unsufficient access rights")
                        .toString());
                    if (mgr.useProxiedAuthControl()) {
                        throw new ARCADirectoryAccessControlException(
                            user.getARCAIdentifier(),
                            id,
                            "modify",
                            new ARCAIdentifier(ld.getAuthenticationDN()));
                    } else {
                        throw new ARCADirectoryAccessControlException(user.getARCAIdentifier(), id, "modify");
                    }
                case LDAPException.OBJECT_CLASS_VIOLATION :
                    // Violation de schema
                    ARCALogService.warning(new StringBuffer("ARCARequestControler.updateLDAPEntry() - User '")
                        .append(user.getARCAIdentifier())
                        .append("' - Entry '")
                        .append(id)
                        .append("' - LDAPModificationSet '")
                        .append(modificationSet)
                        .append("' - LDAPException {")
                        .append(exc.getLDAPResultCode())
                        .append(", ")
                        .append(exc.getLDAPErrorMessage())
                        .append("}")
                        .toString());
                    throw new ARCAObjectClassViolationException(id);
                // NO_SUCH_ATTRIBUTE arises when the set deletes an attribute or value the entry
                // does not hold.
                case LDAPException.NO_SUCH_ATTRIBUTE :
                    // Attribut inexistant
                    ARCALogService.warning(new StringBuffer("ARCARequestControler.updateLDAPEntry() - User '")
                        .append(user.getARCAIdentifier())
                        .append("' - Entry '")
                        .append(id)
                        .append("' - LDAPModificationSet '")
                        .append(modificationSet)
                        .append("' - LDAPException {")
                        .append(exc.getLDAPResultCode())
                        .append(", ")
                        .append(exc.getLDAPErrorMessage())
                        .append("}")
                        .toString());
                    throw new ARCANoSuchAttributeException(id);
                default :
                    ARCALogService.warning(new StringBuffer("ARCARequestControler.updateLDAPEntry() - User '")
                        .append(user.getARCAIdentifier())
                        .append("' - Entry '")
                        .append(id)
                        .append("' - LDAPModificationSet '")
                        .append(modificationSet)
                        .append("' - LDAPException {")
                        .append(exc.getLDAPResultCode())
                        .append(", ")
                        .append(exc.getLDAPErrorMessage())
                        .append("}")
                        .toString());
                    // Pb d'ecriture LDAP
                    throw new ARCAInternalException(
                        getClass().getName(),
                        "updateLDAPEntry(ARCAIdentifier, LDAPModificationSet, ARCAUserSession)",
                        exc);
            }
        } finally {
            mgr.freeLDAPConnectionFromAdaptedPool(ld);
        }
    }

    /**
     * Applies modificationSet over a connection the caller already holds and releases. No
     * constraints are passed, so no proxied control is sent and the request runs as whatever
     * identity ld is bound as; that identity is what the audit and the exceptions name.
     */
    public void updateLDAPEntry(
        ARCAIdentifier id,
        LDAPModificationSet modificationSet,
        LDAPConnection ld)
        throws ARCASystemException, ARCADirectoryException, ARCASecurityException {

        long beginTime = System.currentTimeMillis();
        ARCAIdentifier userId = null;
        // userId stays null for a connection without an authentication DN; audit records and
        // exceptions then carry null.
        if (ld.getAuthenticationDN() != null) {
            userId = new ARCAIdentifier(ld.getAuthenticationDN());
        }
        // Checked after userId is built but before any request: an empty set sends nothing and
        // writes no audit.
        if (modificationSet.size() == 0) {
            ARCALogService.info(new StringBuffer("ARCARequestControler.updateLDAPEntry() - Entry '")
                .append(id)
                .append("' - ModificationSet is empty")
                .toString());
            return;
        }
        
        // Plain modify without constraints, unlike the session overload.
        try {
            // Modification LDAP
            ld.modify(id.toString(), modificationSet);

            // Audit
            ARCAAuditService.auditRequestModify(
                getClass().getName() + ".updateLDAPEntry()",
                userId,
                id,
                beginTime);
            ARCAAuditService.auditChangeModify(
                userId,
                id,
                modificationSet);
        } catch (LDAPException exc) {
            ARCAAuditService.auditRequestModify(
                getClass().getName() + ".updateLDAPEntry()",
                userId,
                id,
                exc,
                beginTime);
            handleBaseException(exc);
            switch (exc.getLDAPResultCode()) {
                case LDAPException.NO_SUCH_OBJECT :
                    // Entree n'existe pas
                    ARCALogService.warning(new StringBuffer("ARCARequestControler.updateLDAPEntry() - User '")
                        .append(userId)
                        .append("' - Entry '")
                        .append(id)
                        .append("' does not exist")
                        .toString());
                    throw new ARCAObjectNotFoundException(id);
                case LDAPException.ATTRIBUTE_OR_VALUE_EXISTS :
                    // L'attribut existe déjà
                    ARCALogService.warning(new StringBuffer("ARCARequestControler.updateLDAPEntry() - User '")
                        .append(userId)
                        .append("' - Entry '")
                        .append(id)
                        .append("' - LDAPModificationSet '")
                        .append(modificationSet)
                        .append("' - LDAPException {")
                        .append(exc.getLDAPResultCode())
                        .append(", ")
                        .append(exc.getLDAPErrorMessage())
                        .append("}")
                        .toString());
                    throw new ARCAAttributeOrValueExistsException(id);
                case LDAPException.CONSTRAINT_VIOLATION :
                    // Violation de contrainte
                    ARCALogService.warning(new StringBuffer("ARCARequestControler.updateLDAPEntry() - User '")
                        .append(userId)
                        .append("' - Entry '")
                        .append(id)
                        .append("' - LDAPModificationSet '")
                        .append(modificationSet)
                        .append("' - LDAPException {")
                        .append(exc.getLDAPResultCode())
                        .append(", ")
                        .append(exc.getLDAPErrorMessage())
                        .append("}")
                        .toString());
                    throw new ARCAObjectConstraintViolationException(id);
                case LDAPException.INSUFFICIENT_ACCESS_RIGHTS : // Droits insuffisants
                case LDAPException.UNWILLING_TO_PERFORM : // Droits insuffisants
                    ARCALogService.warning(new StringBuffer("ARCARequestControler.updateLDAPEntry() - User '")
                        .append(userId)
                        .append("' - Entry '")
                        .append(id)
                        .append("' - LDAPModificationSet '")
                        .append(modificationSet)
                        .append("' - Unsufficient access rights")
                        .toString());
                    // Pas d'implementation du ProxyControl, On leve l'exception valorisée Sans le User
                    throw new ARCADirectoryAccessControlException(userId, id, "modify");
                case LDAPException.OBJECT_CLASS_VIOLATION :
                    // Violation de schema
                    ARCALogService.warning(new StringBuffer("ARCARequestControler.updateLDAPEntry() - User '")
                        .append(userId)
                        .append("' - Entry '")
                        .append(id)
                        .append("' - LDAPModificationSet '")
                        .append(modificationSet)
                        .append("' - LDAPException {")
                        .append(exc.getLDAPResultCode())
                        .append(", ")
                        .append(exc.getLDAPErrorMessage())
                        .append("}")
                        .toString());
                    throw new ARCAObjectClassViolationException(id);
                case LDAPException.NO_SUCH_ATTRIBUTE :
                    // Attribut inexistant
                    ARCALogService.warning(new StringBuffer("ARCARequestControler.updateLDAPEntry() - User '")
                        .append(userId)
                        .append("' - Entry '")
                        .append(id)
                        .append("' - LDAPModificationSet '")
                        .append(modificationSet)
                        .append("' - LDAPException {")
                        .append(exc.getLDAPResultCode())
                        .append(", ")
                        .append(exc.getLDAPErrorMessage())
                        .append("}")
                        .toString());
                    throw new ARCANoSuchAttributeException(id);
                default :
                    ARCALogService.warning(new StringBuffer("ARCARequestControler.updateLDAPEntry() - User '")
                        .append(userId)
                        .append("' - Entry '")
                        .append(id)
                        .append("' - LDAPModificationSet '")
                        .append(modificationSet)
                        .append("' - LDAPException {")
                        .append(exc.getLDAPResultCode())
                        .append(", ")
                        .append(exc.getLDAPErrorMessage())
                        .append("}")
                        .toString());
                    // Pb d'ecriture LDAP
                    throw new ARCAInternalException(
                        getClass().getName(),
                        "updateLDAPEntry(ARCAIdentifier, LDAPModificationSet, ARCAUserSession)",
                        exc);
            }
        }
    }

    /**
     * Converts a set of ARCAAttributeName into the String[] the SDK expects, in the set's
     * iteration order. A null set yields null, and any element that is not an ARCAAttributeName
     * throws ClassCastException. Example: a HashSet holding "*" and "1.1" yields a two-element
     * array in unspecified order.
     */
    private String[] asStringArray(Set attributes) {
        if (attributes == null) {
            return null;
        }
        String[] attributesArray = new String[attributes.size()];
        Iterator it = attributes.iterator();
        int idx = 0;
        while (it.hasNext()) {
            attributesArray[idx++] = ((ARCAAttributeName) it.next()).toString();
        }
        return attributesArray;
    }

    /**
     * For each constraint name, finds the entries that reference entryId and maps the name to
     * them. Only known, enabled constraints are searched; others are logged and skipped. A
     * constraint with no match gets no key, so the map holds no empty list. Example: names
     * [members, owner] where members matches two entries and owner none gives {members: [e1, e2]}.
     */
    private Map computeLinkedLDAPEntries(ARCAIdentifier entryId, String[] integrityConstraintNames)
        throws ARCASystemException, ARCADirectoryException {

        LDAPConnection ld = null;
        Map integrityConstraintNameToLDAPEntryList = new HashMap();
        for (int i = 0; i < integrityConstraintNames.length; i++) {
            IntegrityConstraint integrityConstraint =
                integrityConstraintManager.getIntegrityConstraint(integrityConstraintNames[i]);
            // Search: subtree under the constraint's base, limited to its object classes, for
            // entries whose reference attribute equals entryId.
            if (integrityConstraint != null && integrityConstraint.isEnabled()) {
                SearchParameters searchParameters =
                    new SearchParameters(integrityConstraint.getBaseId(), LDAPConnection.SCOPE_SUB);
                searchParameters.add(integrityConstraint.getObjectClassSearchArgumentArray());
                searchParameters.add(
                    new SearchArgument(
                        integrityConstraint.getReferenceAttributeName(),
                        SearchArgument.OP_EQUALS,
                        entryId));
                // Built once so the search and its audit record use the same filter.
                String searchFilter = searchParameters.toFullLDAPFilter();
                long beginTime = System.currentTimeMillis();
                try {
                    // A fresh default-pool connection per constraint, freed in the finally at the
                    // end of that iteration.
                    ld = mgr.getLDAPConnectionFromDefaultPool();
                    // Only the maintain-reference attribute is fetched, if the constraint has one,
                    // because moveLDAPEntryDoMaintainReferenceDoAdd reads it from these entries to
                    // decide which to update; otherwise entries come back with DNs only.
                    String[] attributes = NO_ATTRIBUTE_ARRAY;
                    if (integrityConstraint.getMaintainReferenceAttributeName() != null) {
                        attributes = new String[] { integrityConstraint.getMaintainReferenceAttributeName().toString()};
                    }
                    LDAPSearchResults results = ld.search(
                        searchParameters.getSearchBaseId().toString(),
                        searchParameters.getSearchScope(),
                        searchFilter,
                        attributes,
                        false);
                    ARCAAuditService.auditRequestSearch(
                        getClass().getName() + ".computeLinkedObjectIds()",
                        searchParameters.getSearchBaseId(),
                        searchParameters.getSearchScope(),
                        searchFilter,
                        results.getCount(),
                        beginTime);
                    // The list is created and stored only when there is at least one result.
                    if (results.hasMoreElements()) {
                        List ldapEntryList = new ArrayList();
                        integrityConstraintNameToLDAPEntryList.put(integrityConstraintNames[i], ldapEntryList);
                        LDAPEntry ldapEntry = null;
                        while (results.hasMoreElements()) {
                            try {
                                ldapEntry = (LDAPEntry)results.next();
                                ldapEntryList.add(ldapEntry);
                            } catch (LDAPException exc) {
                                switch (exc.getLDAPResultCode()) {
                                    case LDAPException.SIZE_LIMIT_EXCEEDED :
                                        throw new ARCASizeLimitExceededException(sizeLimit);
                                    default :
                                        ARCALogService.alert(new StringBuffer("ARCARequestControler.computeLinkedObjectIds() - SearchFilter '")
                                            .append(searchFilter)
                                            .append("' - LDAPException {")
                                            .append(exc.getLDAPResultCode())
                                            .append(", ")
                                            .append(exc.getLDAPErrorMessage())
                                            .append("}")
                                            .toString());
                                        throw new ARCAInternalException(
                                            getClass().getName(),
                                            "computeLinkedObjectIds(ARCAIdentifier, String[])",
                                            exc);
                                }
                            }
                        }
                    }
                } catch (LDAPException exc) {
                    ARCAAuditService.auditRequestSearch(
                        getClass().getName() + ".computeLinkedObjectIds()",
                        searchParameters.getSearchBaseId(),
                        searchParameters.getSearchScope(),
                        searchFilter,
                        exc,
                        beginTime);
                    ARCALogService.warning(new StringBuffer(getClass().getName())
                        .append(".computeLinkedObjectIds() - LDAPException : ")
                        .append(exc.toString())
                        .toString());
                    // Failures of the search call itself; both timeout codes map together.
                    switch (exc.getLDAPResultCode()) {
                        case LDAPException.LDAP_TIMEOUT :
                        case LDAPException.TIME_LIMIT_EXCEEDED :
                            throw new ARCATimeLimitExceededException(timeLimitMS);
                        case LDAPException.OPERATION_ERROR :
                            throw new ARCADirectoryErrorException();
                        case LDAPException.SERVER_DOWN :
                        case LDAPException.BUSY :
                        case LDAPException.UNAVAILABLE :
                            throw new ARCADirectoryUnavailableException();
                        case LDAPException.SIZE_LIMIT_EXCEEDED :
                            throw new ARCASizeLimitExceededException(sizeLimit);
                        case LDAPException.ADMIN_LIMIT_EXCEEDED :
                            throw new ARCALimitExceededException();
                        default :
                            throw new ARCAInternalException(
                                getClass().getName(),
                                "computeLinkedObjectIds(ARCAIdentifier, String[])",
                                exc);
                    }
                } finally {
                    mgr.freeLDAPConnectionFromDefaultPool(ld);
                }
            } else if (integrityConstraint != null && !integrityConstraint.isEnabled()) {
                // Disabled and unknown constraints are not errors here; they simply contribute no
                // entries.
                ARCALogService.warning(new StringBuffer("ARCARequestControler.computeLinkedObjectIds() - Constraint '")
                    .append(integrityConstraintNames[i])
                    .append("' is disabled")
                    .toString());
            } else {
                ARCALogService.warning(new StringBuffer("ARCARequestControler.computeLinkedObjectIds() - Constraint '")
                    .append(integrityConstraintNames[i])
                    .append("' is unknwon")
                    .toString());
            }
        }
        return integrityConstraintNameToLDAPEntryList;
    }

    /**
     * Shared reader for the public getLDAPEntry overloads: completes the requested names, reads
     * one entry and audits it as a base search. The connection belongs to the caller and is not
     * freed here. NO_SUCH_OBJECT and a null read both yield null; every other failure throws a
     * mapped exception.
     */
    private LDAPEntry getLDAPEntry(
        ARCAIdentifier objectId,
        Set attributeSet,
        LDAPConnection ld,
        LDAPSearchConstraints constraints)
        throws ARCASystemException, ARCADirectoryException {

        // The caller's set goes through the search rules manager before conversion, as in the
        // searches.
        searchRulesManager.completeRequestedAttributeNameSet(attributeSet);
        String[] attributeArray = asStringArray(attributeSet);

        long beginTime = System.currentTimeMillis();
        try {
            LDAPEntry ldapEntry = null;
            // Null constraints select the plain read; the session overload passes constraints that
            // may carry the proxied control.
            if (constraints == null) {
                ldapEntry = ld.read(objectId.toString(), attributeArray);
            } else {
                ldapEntry = ld.read(objectId.toString(), attributeArray, constraints);
            }
            if (ldapEntry == null) {
                ARCAAuditService.auditRequestSearch(
                    getClass().getName() + ".getLDAPEntry()",
                    objectId,
                    LDAPConnection.SCOPE_BASE,
                    "(|(objectclass=*)(objectclass=ldapsubentry))",
                    0,
                    beginTime);
            } else {
                ARCAAuditService.auditRequestSearch(
                    getClass().getName() + ".getLDAPEntry()",
                    objectId,
                    LDAPConnection.SCOPE_BASE,
                    "(|(objectclass=*)(objectclass=ldapsubentry))",
                    1,
                    beginTime);
            }
            return ldapEntry;
        } catch (LDAPException exc) {
            ARCAAuditService.auditRequestSearch(
                getClass().getName() + ".getLDAPEntry()",
                objectId,
                LDAPConnection.SCOPE_BASE,
                "(|(objectclass=*)(objectclass=ldapsubentry))",
                exc,
                beginTime);
            // Entree inexistante : pas d'erreur
            if (exc.getLDAPResultCode() == LDAPException.NO_SUCH_OBJECT) {
                return null;
            }
            ARCALogService.warning(new StringBuffer("ARCARequestControler.getLDAPEntry() - Id '")
                .append(objectId)
                .append("' - LDAPException {")
                .append(exc.getLDAPResultCode())
                .append(", ")
                .append(exc.getLDAPErrorMessage())
                .append("}")
                .toString());
            switch (exc.getLDAPResultCode()) {
                case LDAPException.TIME_LIMIT_EXCEEDED :
                    // Pb Time out
                    throw new ARCATimeLimitExceededException(timeLimitMS);
                case LDAPException.LDAP_TIMEOUT :
                    // Pb Time out
                    throw new ARCATimeLimitExceededException(timeLimitMS);
                case LDAPException.SERVER_DOWN :
                case LDAPException.BUSY :
                case LDAPException.UNAVAILABLE :
                    throw new ARCADirectoryUnavailableException();
                case LDAPException.SIZE_LIMIT_EXCEEDED :
                    throw new ARCASizeLimitExceededException(sizeLimit);
                case LDAPException.OPERATION_ERROR :
                    throw new ARCADirectoryErrorException();
                case LDAPException.ADMIN_LIMIT_EXCEEDED :
                    throw new ARCALimitExceededException();
                default :
                    // Pb de recherche LDAP
                    throw new ARCAInternalException(
                        getClass().getName(),
                        "getLDAPEntry(ARCAIdentifier, Set, LDAPConnection)",
                        exc);
            }
        }
    }

    /**
     * Throws for result codes that mean the same in every operation and returns normally for all
     * others, so callers must still map the remaining codes. Because it runs first, a caller's
     * later case for one of these codes is not reached.
     */
    private void handleBaseException(LDAPException exc) throws ARCASystemException {
        switch (exc.getLDAPResultCode()) {
            case LDAPException.OPERATION_ERROR :
                // Pb technique de l'annuaire
                throw new ARCADirectoryErrorException();
            case LDAPException.TIME_LIMIT_EXCEEDED :
                // Pb Time out
                throw new ARCATimeLimitExceededException(timeLimitMS);
            case LDAPException.LDAP_TIMEOUT :
                // Pb Time out
                throw new ARCATimeLimitExceededException(timeLimitMS);
            case LDAPException.SERVER_DOWN :
            case LDAPException.BUSY :
            case LDAPException.UNAVAILABLE :
                // Pb disponibilité de l'annuaire
                throw new ARCADirectoryUnavailableException();
            // Returning here hands the code back to the caller's own switch.
            default :
                break;
        }
    }

    /**
     * Builds and adds the copy for a move and returns the LDAPEntry as sent, from which the caller
     * takes the new DN. Attributes whose base name is operational are left out; those whose base
     * name is unique get each non-blank value trimmed and suffixed with one random tail per
     * attribute; the rest are copied unchanged. Example: unique set {mail} turns mail [" a@x ",
     * ""] into ["a@x-tmp-<20 random chars>"]; an attribute left with no value is dropped.
     */
    private LDAPEntry moveLDAPEntryDoAddNewEntry(
            LDAPConnection ld,
            LDAPEntry oldLDAPEntry,
            ARCAIdentifier targetContainerId,
            Set operationalAttributeSet,
            Set uniqueAttributeSet,
            ARCAUserSession userSession
            )
            throws ARCASystemException, ARCADirectoryException, ARCASecurityException {

        Person user = userSession.getUser();
        // Search constraints serve the add as well; in proxy mode they carry the user's control.
        LDAPSearchConstraints constraints = ld.getSearchConstraints();
        if (mgr.useProxiedAuthControl()) {
            constraints.setServerControls(new LDAPProxiedAuthControl(user.getDN(), true));
        }

        // Création de l'entrée
        ARCAIdentifier oldEntryId = new ARCAIdentifier(oldLDAPEntry.getDN());
        LDAPAttributeSet oldLDAPAttributeSet = oldLDAPEntry.getAttributeSet();
        LDAPAttributeSet newLDAPAttributeSet = new LDAPAttributeSet();
        // The RDN attribute is matched against each attribute's full name, while the unique and
        // operational checks use the base name; so a subtyped variant of the RDN attribute is
        // suffixed but does not change newFirstRDNValue.
        ARCAAttributeName firstRDNAttribute =
            new ARCAAttributeName(
                oldEntryId.getFirstRelativeIdentifier().getAttribute());
        String oldFirstRDNValue = oldEntryId.getFirstRelativeIdentifier().getValue();
        String newFirstRDNValue = oldFirstRDNValue;

        // On cree la nouvelle entree à partir de l'ancienne

        LDAPAttribute oldAttribute = null;
        ARCAAttributeName oldAttributeName = null;
        ARCAAttributeName oldAttributeBaseName = null;

        // Enumerates the attributes as read from the old entry: "*" plus the operational names.
        for (Enumeration  oldAttributes = oldLDAPAttributeSet.getAttributes(); oldAttributes.hasMoreElements() ;) {
            oldAttribute = (LDAPAttribute) oldAttributes.nextElement();
            // A null clone is skipped, so that attribute is absent from the copy.
            LDAPAttribute cloneAttribute = ARCAUtil.clone(oldAttribute);
            if (cloneAttribute != null) {
                oldAttributeBaseName = new ARCAAttributeName(cloneAttribute.getBaseName());
                // Operational attributes are kept out of the add; moveLDAPEntryDoRewriteNewEntry
                // writes them once the copy exists.
                if (!operationalAttributeSet.contains(oldAttributeBaseName)) {
                    // par défaut, l'attribut est ajouté dans la nouvelle entrée avec la valeur d'origine
                    // On ajoute un attribut pas vide à la nouvelle entrée si l'on a trouvé une valeur non vide
                    // Si l'attribut n'a pas de valeur, il n'est tout simplement pas ajouté à la nouvelle entrée.
                    if (!uniqueAttributeSet.contains(oldAttributeBaseName)) {
                        // transfert tel quel de l'attribut vers la nouvelle entrée
                        newLDAPAttributeSet.add(cloneAttribute);
                    } else {
                        // ajout de l'attribut à la nouvelle entree avec une valeur différente createur de doublon
                        String extraValue = new StringBuffer("-").append("tmp").append("-").append(
                                ARCAUtil.buildRandomString(20)).toString();
                        // When this unique attribute is the RDN attribute, the same suffix goes
                        // into the RDN value and into the attribute values, so for a value without
                        // surrounding spaces the DN matches one of them. Example: cn=alpha with
                        // suffix -tmp-K gives RDN cn=alpha-tmp-K and cn value alpha-tmp-K.
                        oldAttributeName = new ARCAAttributeName(cloneAttribute.getName());
                        if (oldAttributeName.equals(firstRDNAttribute)) {
                            // newFirstRDNValue only gets the temporary suffix on this path, that
                            // is, when the RDN attribute is in uniqueAttributeSet and not in
                            // operationalAttributeSet. Otherwise it keeps the original value when
                            // the new relative identifier is built below.
                            newFirstRDNValue = new StringBuffer(String.valueOf(oldFirstRDNValue)).append(extraValue).toString();
                        }
                        String[] stringValueArray = cloneAttribute.getStringValueArray();
                        // Ajout ssi la valeur n'est pas vide
                        if (stringValueArray != null && stringValueArray.length > 0) {
                            LDAPAttribute newLDAPAttribute = new LDAPAttribute(cloneAttribute.getName());
                            String value = null;
                            for (int i = 0; i < stringValueArray.length; i++) {
                                value = stringValueArray[i];
                                // Null and blank values are dropped; the rest are trimmed before
                                // the suffix is appended.
                                if (value != null && value.trim().length() > 0) {
                                    value = new StringBuffer(value.trim()).append(extraValue).toString();
                                    newLDAPAttribute.addValue(value);
                                }
                            }
                            // Added only if at least one value survived, since an attribute with
                            // no value is not put into the copy.
                            if (newLDAPAttribute.size() > 0) {
                                newLDAPAttributeSet.add(newLDAPAttribute);
                            }
                        }
                    }
                }
            }
        }

        // The copy is named after the temporary RDN value (or the original one when the RDN
        // attribute is not unique) under the target container, e.g.
        // "cn=alpha-tmp-<20 chars>,ou=b". The original RDN is restored only by the later rename.
        ARCAIdentifier newEntryId = targetContainerId.add(
                new ARCARelativeIdentifier(firstRDNAttribute, newFirstRDNValue)
                );

        // The new entry's DN is the temporary identifier; its attributes are the filtered copy.
        LDAPEntry newLDAPEntry = new LDAPEntry(newEntryId.toString(), newLDAPAttributeSet);

        long beginTime = System.currentTimeMillis();
        try {
            if (ARCALogService.isDebugEnabled()) {
                ARCALogService.debug(new StringBuffer("ARCARequestControler.moveLDAPEntryDoAddNewEntry() - User '")
                    .append(user.getARCAIdentifier())
                    .append("' - Creating entry '")
                    .append(newEntryId)
                    .append("'")
                    .toString());
            }
            // An entry already present at this DN under the target is not among the cases below,
            // so that result falls to the default internal exception.
            ld.add(newLDAPEntry, constraints);
            ARCAAuditService.auditRequestAdd(
                getClass().getName() + ".moveLDAPEntryDoAddNewEntry()",
                user.getARCAIdentifier(),
                newEntryId,
                beginTime);
            ARCAAuditService.auditChangeAdd(
                user.getARCAIdentifier(),
                newEntryId,
                newLDAPAttributeSet);
            return newLDAPEntry;
        } catch (LDAPException exc) {
            ARCAAuditService.auditRequestAdd(
                getClass().getName() + ".moveLDAPEntryDoAddNewEntry()",
                user.getARCAIdentifier(),
                newEntryId,
                exc,
                beginTime);
            // The shared move connection is freed before mapping, because moveLDAPEntry has no
            // finally of its own.
            mgr.freeLDAPConnectionFromAdaptedPool(ld);
            switch (exc.getLDAPResultCode()) {
                case LDAPException.OPERATION_ERROR :
                    throw new ARCADirectoryErrorException();
                // NO_SUCH_OBJECT on this add means the target container is missing.
                case LDAPException.NO_SUCH_OBJECT : // Entree n'existe pas
                    throw new ARCAContainerNotFoundException(targetContainerId);
                case LDAPException.LDAP_TIMEOUT :
                case LDAPException.TIME_LIMIT_EXCEEDED :
                    throw new ARCATimeLimitExceededException(timeLimitMS);
                case LDAPException.SERVER_DOWN :
                case LDAPException.BUSY :
                case LDAPException.UNAVAILABLE :
                    throw new ARCADirectoryUnavailableException();
                case LDAPException.INSUFFICIENT_ACCESS_RIGHTS : // Droits insuffisants
                case LDAPException.UNWILLING_TO_PERFORM : // Droits insuffisants
                    ARCALogService.warning(new StringBuffer("ARCARequestControler.moveLDAPEntryDoAddNewEntry() - User '")
                        .append(user.getARCAIdentifier())
                        .append("' - Entry '")
                        .append(newEntryId)
                        .append("' - Unsufficient access rights")
                        .toString());
                    // Access exceptions name the original entry, not the temporary DN, with the
                    // pooled connection's DN added in proxy mode.
                    if (mgr.useProxiedAuthControl()) {
                        throw new ARCADirectoryAccessControlException(
                            user.getARCAIdentifier(),
                            oldEntryId,
                            "add",
                            new ARCAIdentifier(ld.getAuthenticationDN()));
                    } else {
                        throw new ARCADirectoryAccessControlException(
                            user.getARCAIdentifier(),
                            oldEntryId,
                            "add");
                    }
                default :
                    ARCALogService.warning(new StringBuffer("ARCARequestControler.moveLDAPEntryDoAddNewEntry() - User '")
                        .append(user.getARCAIdentifier())
                        .append("' - Entry '")
                        .append(newEntryId)
                        .append("' - LDAPException {")
                        .append(exc.getLDAPResultCode())
                        .append(", ")
                        .append(exc.getLDAPErrorMessage())
                        .append("}")
                        .toString());
                    throw new ARCAInternalException(
                        getClass().getName(),
                        "moveLDAPEntryDoDeleteOldEntry(LDAPConnection, ARCAIdentifier, ARCAUserSession)",
                        exc);
            }
        }
    }

    /**
     * Deletes the original once the copy exists. On failure it frees the shared connection first,
     * then maps generic codes through handleBaseException and denials to
     * ARCADirectoryAccessControlException; anything else, including a missing or non-leaf entry,
     * becomes ARCAInternalException.
     */
    private void moveLDAPEntryDoDeleteOldEntry(
        LDAPConnection ld,
        ARCAIdentifier oldEntryId,
        ARCAUserSession userSession)
        throws ARCASystemException, ARCADirectoryException, ARCASecurityException {

        Person user = userSession.getUser();
        LDAPSearchConstraints constraints = ld.getSearchConstraints();
        if (mgr.useProxiedAuthControl()) {
            constraints.setServerControls(new LDAPProxiedAuthControl(user.getDN(), true));
        }

        long beginTime = System.currentTimeMillis();
        try {
            if (ARCALogService.isDebugEnabled()) {
                ARCALogService.debug(new StringBuffer("ARCARequestControler.moveLDAPEntryDoDeleteOldEntry() - User '")
                    .append(user.getARCAIdentifier())
                    .append("' - Deleting entry '")
                    .append(oldEntryId)
                    .append("'")
                    .toString());
            }
            // Uses the entry's original DN, which is unchanged at this point.
            ld.delete(oldEntryId.toString(), constraints);
            ARCAAuditService.auditRequestDelete(
                getClass().getName() + ".moveLDAPEntryDoDeleteOldEntry()",
                user.getARCAIdentifier(),
                oldEntryId,
                beginTime);
            ARCAAuditService.auditChangeDelete(
                user.getARCAIdentifier(),
                oldEntryId);
        } catch (LDAPException exc) {
            ARCAAuditService.auditRequestDelete(
                getClass().getName() + ".moveLDAPEntryDoDeleteOldEntry()",
                user.getARCAIdentifier(),
                oldEntryId,
                exc,
                beginTime);
            // Freed before handleBaseException, which may throw.
            mgr.freeLDAPConnectionFromAdaptedPool(ld);
            handleBaseException(exc);
            switch (exc.getLDAPResultCode()) {
                case LDAPException.INSUFFICIENT_ACCESS_RIGHTS : // Droits insuffisants
                case LDAPException.UNWILLING_TO_PERFORM :
                    // Droits insuffisants
                    ARCALogService.warning(new StringBuffer("ARCARequestControler.moveLDAPEntryDoDeleteOldEntry() - User '")
                        .append(user.getARCAIdentifier())
                        .append("' - Entry '")
                        .append(oldEntryId)
                        .append("' - Unsufficient access rights")
                        .toString());
                    if (mgr.useProxiedAuthControl()) {
                        throw new ARCADirectoryAccessControlException(
                            user.getARCAIdentifier(),
                            oldEntryId,
                            "delete",
                            new ARCAIdentifier(ld.getAuthenticationDN()));
                    } else {
                        throw new ARCADirectoryAccessControlException(
                            user.getARCAIdentifier(),
                            oldEntryId,
                            "delete");
                    }
                default :
                    // Pb de suppression LDAP
                    ARCALogService.warning(new StringBuffer("ARCARequestControler.moveLDAPEntryDoDeleteOldEntry() - User '")
                        .append(user.getARCAIdentifier())
                        .append("' - Entry '")
                        .append(oldEntryId)
                        .append("' - LDAPException {")
                        .append(exc.getLDAPResultCode())
                        .append(", ")
                        .append(exc.getLDAPErrorMessage())
                        .append("}")
                        .toString());
                    throw new ARCAInternalException(
                        getClass().getName(),
                        "moveLDAPEntryDoDeleteOldEntry(LDAPConnection, ARCAIdentifier, ARCAUserSession)",
                        exc);
            }
        }
    }

    /**
     * Writes newEntryId into the reference attribute of each linked entry that asks for it. One
     * modification set serves all entries: REPLACE for a single-valued constraint, ADD of one
     * value otherwise. Results meaning the value is already there or the attribute is missing are
     * ignored, so entries already updated pass. Other failures throw without freeing the
     * connection; moveLDAPEntryDoMaintainReferences frees it.
     */
    private void moveLDAPEntryDoMaintainReferenceDoAdd(
        LDAPConnection ld,
        ARCAIdentifier newEntryId,
        IntegrityConstraint integrityConstraint,
        List linkedLDAPEntryList,
        ARCAUserSession userSession)
        throws ARCASystemException, ARCADirectoryException, ARCASecurityException {

        Person user = userSession.getUser();
        LDAPSearchConstraints constraints = ld.getSearchConstraints();
        if (mgr.useProxiedAuthControl()) {
            constraints.setServerControls(new LDAPProxiedAuthControl(user.getDN(), true));
        }
        // On construit le LDAPModificationSet à appliquer à chaque entrée
        ARCAAttributeName referenceAttributeName = integrityConstraint.getReferenceAttributeName();
        ARCAAttributeName maintainReferenceAttributeName = integrityConstraint.getMaintainReferenceAttributeName();

        LDAPModificationSet modificationSet = new LDAPModificationSet();
        // On ajoute l'entree
        if (integrityConstraint.isSingleValued()) {
            // Single-valued: REPLACE leaves the new DN as the only value. Example: a reference
            // [cn=alpha,ou=a] becomes [cn=alpha,ou=b].
            modificationSet.add(
                LDAPModification.REPLACE,
                new LDAPAttribute(referenceAttributeName.toString(), newEntryId.toString()));
        } else {
            // Multi-valued: ADD puts the new DN beside existing values; removing the old one is
            // left to the delete step when the constraint asks for it.
            modificationSet.add(
                LDAPModification.ADD,
                new LDAPAttribute(referenceAttributeName.toString(), newEntryId.toString()));
        }

        LDAPEntry linkedEntry = null;
        ARCAIdentifier linkedEntryId = null;
        LDAPAttribute attribute = null;
        boolean maintainReference;
        String[] attributeValues = null;
        for (int i = 0; i < linkedLDAPEntryList.size(); i++) {
            linkedEntry = (LDAPEntry) linkedLDAPEntryList.get(i);
            linkedEntryId = new ARCAIdentifier(linkedEntry);
            // Without a maintain-reference attribute in the constraint, every linked entry is
            // updated. With one, the entry's first value decides through Boolean.valueOf, which is
            // true only for "true" in any letter case; a missing or empty attribute counts as
            // false. Example: "TRUE" updates the entry, while "yes" or "1" skips it.
            if (maintainReferenceAttributeName != null) {
                // On teste si il faut maintenir la référence
                attribute = linkedEntry.getAttribute(maintainReferenceAttributeName.toString());
                if (attribute != null && attribute.size() > 0) {
                    attributeValues = attribute.getStringValueArray();
                    if (attributeValues != null && attributeValues.length > 0) {
                        maintainReference = Boolean.valueOf(attributeValues[0]).booleanValue();
                    } else {
                        maintainReference = false;
                    }
                } else {
                    maintainReference = false;
                }
            } else {
                maintainReference = true;
            }
            if (maintainReference) {
                long beginTime = System.currentTimeMillis();
                try {
                    if (ARCALogService.isDebugEnabled()) {
                        ARCALogService.debug(new StringBuffer("ARCARequestControler.moveLDAPEntryDoMaintainReferenceDoAdd() - User '")
                            .append(user.getARCAIdentifier())
                            .append("' - Updating entry '")
                            .append(linkedEntryId)
                            .append("'")
                            .toString());
                    }
                    // Same constraints and modification set for each linked entry, so in proxy
                    // mode the user's rights apply to every update.
                    ld.modify(linkedEntryId.toString(), modificationSet, constraints);
                    ARCAAuditService.auditRequestModify(
                        getClass().getName() + ".moveLDAPEntryDoMaintainReferenceDoAdd()",
                        user.getARCAIdentifier(),
                        linkedEntryId,
                        beginTime);
                    ARCAAuditService.auditChangeModify(
                        user.getARCAIdentifier(),
                        linkedEntryId,
                        modificationSet);
                } catch (LDAPException exc) {
                    ARCAAuditService.auditRequestModify(
                        getClass().getName() + ".moveLDAPEntryDoMaintainReferenceDoAdd()",
                        user.getARCAIdentifier(),
                        linkedEntryId,
                        exc,
                        beginTime);
                    ARCALogService.warning(new StringBuffer("ARCARequestControler.moveLDAPEntryDoMaintainReferenceDoDelete() - User '")
                        .append(user.getARCAIdentifier())
                        .append("' - Linked entry '")
                        .append(linkedEntryId)
                        .append("' - LDAPException {")
                        .append(exc.getLDAPResultCode())
                        .append(", ")
                        .append(exc.getLDAPErrorMessage())
                        .append("}")
                        .toString());
                    handleBaseException(exc);
                    switch (exc.getLDAPResultCode()) {
                        case LDAPException.NO_SUCH_OBJECT :
                            // Entree n'existe pas
                            ARCALogService.warning(new StringBuffer("ARCARequestControler.moveLDAPEntryDoMaintainReferenceDoAdd() - User '")
                                .append(user.getARCAIdentifier())
                                .append("' - Entry '")
                                .append(linkedEntryId)
                                .append("' does not exist")
                                .toString());
                            throw new ARCAObjectNotFoundException(linkedEntryId);
                        // Treated as already done; the loop goes on with the next linked entry.
                        case LDAPException.NO_SUCH_ATTRIBUTE :
                        case LDAPException.ATTRIBUTE_OR_VALUE_EXISTS :
                            // Valeur déjà traitée
                            break;
                        case LDAPException.INSUFFICIENT_ACCESS_RIGHTS : // Droits insuffisants
                        case LDAPException.UNWILLING_TO_PERFORM : // Droits insuffisants
                            ARCALogService.warning(new StringBuffer("ARCARequestControler.moveLDAPEntryDoMaintainReferenceDoAdd() - User '")
                                .append(user.getARCAIdentifier())
                                .append("' - Entry '")
                                .append(linkedEntryId)
                                .append("' - LDAPModificationSet '")
                                .append(modificationSet)
                                .append("' - Unsufficient access rights")
                                .toString());
                            if (mgr.useProxiedAuthControl()) {
                                throw new ARCADirectoryAccessControlException(
                                    user.getARCAIdentifier(),
                                    linkedEntryId,
                                    "modify",
                                    new ARCAIdentifier(ld.getAuthenticationDN()));
                            } else {
                                throw new ARCADirectoryAccessControlException(
                                    user.getARCAIdentifier(),
                                    linkedEntryId,
                                    "modify");
                            }
                        case LDAPException.OBJECT_CLASS_VIOLATION :
                            // Violation de schema
                            ARCALogService.warning(new StringBuffer("ARCARequestControler.moveLDAPEntryDoMaintainReferenceDoAdd() - User '")
                                .append(user.getARCAIdentifier())
                                .append("' - Entry '")
                                .append(linkedEntryId)
                                .append("' - LDAPModificationSet '")
                                .append(modificationSet)
                                .append("' - Object class violation")
                                .toString());
                            throw new ARCAObjectClassViolationException(linkedEntryId);
                        default :
                            // Pb de modification LDAP
                            ARCALogService.warning(new StringBuffer("ARCARequestControler.moveLDAPEntryDoMaintainReferenceDoAdd() - User '")
                                .append(user.getARCAIdentifier())
                                .append("' - Entry '")
                                .append(linkedEntryId)
                                .append("' - LDAPModificationSet '")
                                .append(modificationSet)
                                .append("' - LDAPException {")
                                .append(exc.getLDAPResultCode())
                                .append(", ")
                                .append(exc.getLDAPErrorMessage())
                                .append("}")
                                .toString());
                            throw new ARCAInternalException(
                                getClass().getName(),
                                "moveLDAPEntryDoMaintainReferenceDoAdd(LDAPConnection ld, ARCAIdentifier, ARCAGenIntegrityConstraintCfg, List, ARCAUserSession)",
                                exc);
                    }
                }
            }
        }
    }

    /**
     * Removes the old DN from each linked entry, with no maintain-reference check. Single-valued:
     * the whole reference attribute is deleted, whatever value it holds. Multi-valued: only the
     * value equal to oldEntryId is deleted. NO_SUCH_ATTRIBUTE and ATTRIBUTE_OR_VALUE_EXISTS are
     * ignored; other failures throw and leave freeing to the caller.
     */
    private void moveLDAPEntryDoMaintainReferenceDoDelete(
        LDAPConnection ld,
        ARCAIdentifier oldEntryId,
        IntegrityConstraint integrityConstraint,
        List linkedLDAPEntryList,
        ARCAUserSession userSession)
        throws ARCASystemException, ARCADirectoryException, ARCASecurityException {

        Person user = userSession.getUser();
        LDAPSearchConstraints constraints = ld.getSearchConstraints();
        if (mgr.useProxiedAuthControl()) {
            constraints.setServerControls(new LDAPProxiedAuthControl(user.getDN(), true));
        }
        // On construit le LDAPModificationSet à appliquer à chaque entrée
        ARCAAttributeName referenceAttributeName = integrityConstraint.getReferenceAttributeName();
        LDAPModificationSet modificationSet = new LDAPModificationSet();
        // Deleting an attribute given with no values removes all of its values.
        if (integrityConstraint.isSingleValued()) {
            modificationSet.add(
                LDAPModification.DELETE,
                new LDAPAttribute(referenceAttributeName.toString()));
        } else {
            // Deleting a named value removes only that value. Example: member [cn=alpha,ou=a ;
            // cn=z,ou=a] becomes [cn=z,ou=a].
            modificationSet.add(
                LDAPModification.DELETE,
                new LDAPAttribute(referenceAttributeName.toString(), oldEntryId.toString()));
        }

        LDAPEntry linkedEntry = null;
        ARCAIdentifier linkedEntryId = null;
        // Linked entries are handled in the order they were found; a failure stops the loop with
        // earlier entries already modified.
        for (int i = 0; i < linkedLDAPEntryList.size(); i++) {
            linkedEntry = (LDAPEntry) linkedLDAPEntryList.get(i);
            linkedEntryId = new ARCAIdentifier(linkedEntry.getDN());
            long beginTime = System.currentTimeMillis();
            try {
                if (ARCALogService.isDebugEnabled()) {
                    ARCALogService.debug(new StringBuffer("ARCARequestControler.moveLDAPEntryDoMaintainReferenceDoDelete() - User '")
                        .append(user.getARCAIdentifier())
                        .append("' - Updating entry '")
                        .append(linkedEntryId)
                        .append("'")
                        .toString());
                }
                ld.modify(linkedEntryId.toString(), modificationSet, constraints);
                ARCAAuditService.auditRequestModify(
                    getClass().getName() + ".moveLDAPEntryDoMaintainReferenceDoDelete()",
                    user.getARCAIdentifier(),
                    linkedEntryId,
                    beginTime);
                ARCAAuditService.auditChangeModify(
                    user.getARCAIdentifier(),
                    linkedEntryId,
                    modificationSet);
            } catch (LDAPException exc) {
                ARCAAuditService.auditRequestModify(
                    getClass().getName() + ".moveLDAPEntryDoMaintainReferenceDoDelete()",
                    user.getARCAIdentifier(),
                    linkedEntryId,
                    exc,
                    beginTime);
                ARCALogService.warning(new StringBuffer("ARCARequestControler.moveLDAPEntryDoMaintainReferenceDoDelete() - User '")
                    .append(user.getARCAIdentifier())
                    .append("' - Linked entry '")
                    .append(linkedEntryId)
                    .append("' - LDAPException {")
                    .append(exc.getLDAPResultCode())
                    .append(", ")
                    .append(exc.getLDAPErrorMessage())
                    .append("}")
                    .toString());
                handleBaseException(exc);
                switch (exc.getLDAPResultCode()) {
                    case LDAPException.NO_SUCH_OBJECT :
                        // Entree n'existe pas
                        ARCALogService.warning(new StringBuffer("ARCARequestControler.moveLDAPEntryDoMaintainReferenceDoDelete() - User '")
                            .append(user.getARCAIdentifier())
                            .append("' - Entry '")
                            .append(linkedEntryId)
                            .append("' does not exist")
                            .toString());
                        throw new ARCAObjectNotFoundException(linkedEntryId);
                    case LDAPException.NO_SUCH_ATTRIBUTE :
                        // L'attribut n'existe déjà plus
                        break;
                    case LDAPException.ATTRIBUTE_OR_VALUE_EXISTS :
                        // Valeur déjà traitée
                        break;
                    case LDAPException.INSUFFICIENT_ACCESS_RIGHTS : // Droits insuffisants
                    case LDAPException.UNWILLING_TO_PERFORM : // Droits insuffisants
                        ARCALogService.warning(new StringBuffer("ARCARequestControler.moveLDAPEntryDoMaintainReferenceDoDelete() - User '")
                            .append(user.getARCAIdentifier())
                            .append("' - Entry '")
                            .append(linkedEntryId)
                            .append("' - LDAPModificationSet '")
                            .append(modificationSet)
                            .append("' - Unsufficient access rights")
                            .toString());
                        if (mgr.useProxiedAuthControl()) {
                            throw new ARCADirectoryAccessControlException(
                                user.getARCAIdentifier(),
                                linkedEntryId,
                                "modify",
                                new ARCAIdentifier(ld.getAuthenticationDN()));
                        } else {
                            throw new ARCADirectoryAccessControlException(
                                user.getARCAIdentifier(),
                                linkedEntryId,
                                "modify");
                        }
                    case LDAPException.OBJECT_CLASS_VIOLATION :
                        ARCALogService.warning(new StringBuffer("ARCARequestControler.moveLDAPEntryDoMaintainReferenceDoDelete() - User '")
                            .append(user.getARCAIdentifier())
                            .append("' - Entry '")
                            .append(linkedEntryId)
                            .append("' - LDAPModificationSet '")
                            .append(modificationSet)
                            .append("' - Object class violation")
                            .toString());
                        throw new ARCAObjectClassViolationException(linkedEntryId);
                    default :
                        // Pb de modification LDAP
                        ARCALogService.warning(new StringBuffer("ARCARequestControler.moveLDAPEntryDoMaintainReferenceDoDelete() - User '")
                            .append(user.getARCAIdentifier())
                            .append("' - Entry '")
                            .append(linkedEntryId)
                            .append("' - LDAPModificationSet '")
                            .append(modificationSet)
                            .append("' - LDAPException {")
                            .append(exc.getLDAPResultCode())
                            .append(", ")
                            .append(exc.getLDAPErrorMessage())
                            .append("}")
                            .toString());
                        throw new ARCAInternalException(
                            getClass().getName(),
                            "moveLDAPEntryDoMaintainReferenceDoDelete(LDAPConnection ld, ARCAIdentifier, ARCAGenIntegrityConstraintCfg, List, ARCAUserSession)",
                            exc);
                }
            }
        }
    }

    /**
     * Walks the constraint map built before the move. For each constraint still known it removes
     * the old reference first when isRemoveReference is set, then adds the new one, so a
     * single-valued attribute is deleted and then replaced. The helpers do not free the shared
     * connection; the catch blocks here free it and rethrow the same exception. A constraint no
     * longer known frees the connection and throws an internal exception.
     */
    private void moveLDAPEntryDoMaintainReferences(
        LDAPConnection ld,
        ARCAIdentifier oldEntryId,
        ARCAIdentifier newEntryId,
        Map integrityConstraintNameToLDAPEntryList,
        ARCAUserSession userSession)
        throws ARCASystemException, ARCADirectoryException, ARCASecurityException {

        // On relie chaque entrée à partir de la liste d'entrées issues des contraintes définies
        Person user = userSession.getUser();
        // HashMap iteration: constraint order is unspecified, and a failure stops the walk with
        // earlier constraints already applied.
        Iterator it = integrityConstraintNameToLDAPEntryList.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry mapEntry = (Map.Entry) it.next();
            String integrityConstraintName = (String) mapEntry.getKey();
            List linkedLDAPEntryList = (List) mapEntry.getValue();
            // Looked up again by name at this point; a null result takes the unknown-constraint
            // branch below.
            IntegrityConstraint integrityConstraint = integrityConstraintManager.getIntegrityConstraint(integrityConstraintName);
            if (integrityConstraint != null) {
                try {
                    if (integrityConstraint.isRemoveReference()) {
                        moveLDAPEntryDoMaintainReferenceDoDelete(ld, oldEntryId, integrityConstraint, linkedLDAPEntryList, userSession);
                    }
                    // Runs whether or not the delete ran, with the final newEntryId.
                    moveLDAPEntryDoMaintainReferenceDoAdd(ld, newEntryId, integrityConstraint, linkedLDAPEntryList, userSession);
                } catch (ARCASystemException exc) {
                    mgr.freeLDAPConnectionFromAdaptedPool(ld);
                    throw exc;
                } catch (ARCADirectoryException exc) {
                    mgr.freeLDAPConnectionFromAdaptedPool(ld);
                    throw exc;
                } catch (ARCASecurityException exc) {
                    mgr.freeLDAPConnectionFromAdaptedPool(ld);
                    throw exc;
                }
            } else {
                ARCALogService.alert(
                    new StringBuffer("ARCARequestControler.moveLDAPEntryDoMaintainReferences() - User '")
                        .append(user.getARCAIdentifier())
                        .append("' - Constraint '")
                        .append(integrityConstraintName)
                        .append("' is unknwon")
                        .toString());
                mgr.freeLDAPConnectionFromAdaptedPool(ld);
                throw new ARCAInternalException(
                    getClass().getName(),
                    "moveLDAPEntryDoMaintainReferences(LDAPConnection, ARCAIdentifier, ARCAIdentifier, Map, ARCAUserSession)",
                    new StringBuffer("IntegrityConstraintName : ")
                        .append(integrityConstraintName)
                        .append(" - Contrainte inconnue")
                        .toString());
            }
        }
    }

    /**
     * Reads the moved entry at newEntryId with "*" plus readAttributeSet. A missing entry here is
     * reported as an internal error, not as not-found, since the entry was just added and renamed.
     * No audit record is written for this read. The shared connection is freed before any mapped
     * failure is thrown.
     */
    private LDAPEntry moveLDAPEntryDoReadNewEntry(
            LDAPConnection ld,
            ARCAIdentifier newEntryId,
            Set readAttributeSet,
            ARCAUserSession userSession)
        throws ARCASystemException, ARCADirectoryException, ARCASecurityException {

        Person user = userSession.getUser();
        LDAPSearchConstraints constraints = ld.getSearchConstraints();
        if (mgr.useProxiedAuthControl()) {
            constraints.setServerControls(new LDAPProxiedAuthControl(user.getDN(), true));
        }
        // A new set, so readAttributeSet is only read, not changed; no search rules completion
        // happens here.
        Set attributeSet = new HashSet();
        attributeSet.add(ATTRIBUTE_ALL_USER_ATTRIBUTES);
        if (readAttributeSet != null && !readAttributeSet.isEmpty()) {
            attributeSet.addAll(readAttributeSet);
        }
        String[] attributeArray = asStringArray(attributeSet);
        LDAPEntry newLDAPEntry = null;
        try {
            newLDAPEntry =
                ld.read(
                    newEntryId.toString(),
                    attributeArray,
                    constraints);
            // The internal exception thrown here is not an LDAPException, so the catch below does
            // not free the connection a second time.
            if (newLDAPEntry == null) {
                ARCALogService.warning(new StringBuffer("ARCARequestControler.moveLDAPEntryDoReadNewEntry() - User '")
                    .append(user.getARCAIdentifier())
                    .append("' - Entry '")
                    .append(newEntryId)
                    .append("' does not exist")
                    .toString());
                mgr.freeLDAPConnectionFromAdaptedPool(ld);
                throw new ARCAInternalException(
                    getClass().getName(),
                    "moveLDAPEntryDoReadNewEntry(LDAPConnection, ARCAIdentifier, Set, ARCAUserSession)",
                    new StringBuffer("EntryId : ")
                        .append(newEntryId)
                        .append(" - Entrée non trouvée")
                        .toString());
            }
            return newLDAPEntry;
        } catch (LDAPException exc) {
            mgr.freeLDAPConnectionFromAdaptedPool(ld);
            ARCALogService.warning(new StringBuffer("ARCARequestControler.moveLDAPEntryDoReadNewEntry() - User '")
                .append(user.getARCAIdentifier())
                .append("' - Entry '")
                .append(newEntryId)
                .append("' - LDAPException {")
                .append(exc.getLDAPResultCode())
                .append(", ")
                .append(exc.getLDAPErrorMessage())
                .append("}")
                .toString());
            switch (exc.getLDAPResultCode()) {
            // NO_SUCH_OBJECT here also becomes an internal exception, matching the null-read case
            // above.
            case LDAPException.NO_SUCH_OBJECT :
                // Pb interne
                throw new ARCAInternalException(
                    getClass().getName(),
                    "moveLDAPEntryDoReadNewEntry(LDAPConnection, ARCAIdentifier, Set, ARCAUserSession)",
                    new StringBuffer("EntryId : ")
                        .append(newEntryId)
                        .append(" - Entrée non trouvée")
                        .toString());
            case LDAPException.OPERATION_ERROR :
                throw new ARCADirectoryErrorException();
            case LDAPException.SIZE_LIMIT_EXCEEDED :
                throw new ARCASizeLimitExceededException(sizeLimit);
            case LDAPException.LDAP_TIMEOUT :
            case LDAPException.TIME_LIMIT_EXCEEDED :
                throw new ARCATimeLimitExceededException(timeLimitMS);
            case LDAPException.SERVER_DOWN :
            case LDAPException.BUSY :
            case LDAPException.UNAVAILABLE :
                throw new ARCADirectoryUnavailableException();
            default :
                throw new ARCAInternalException(
                    getClass().getName(),
                    "moveLDAPEntryDoReadNewEntry(LDAPConnection, ARCAIdentifier, Set, ARCAUserSession)",
                    exc);
            }
        }
    }

    /**
     * First step of the move: reads "*" plus the operational attributes from the original. Nothing
     * has been written yet, so a failure here leaves the directory as it was. The shared
     * connection is freed before any mapped exception.
     */
    private LDAPEntry moveLDAPEntryDoReadOldEntry(
        LDAPConnection ld,
        ARCAIdentifier oldEntryId,
        Set operationalAttributeSet,
        ARCAUserSession userSession)
        throws ARCASystemException, ARCADirectoryException, ARCASecurityException {

        Person user = userSession.getUser();
        LDAPSearchConstraints constraints = ld.getSearchConstraints();
        if (mgr.useProxiedAuthControl()) {
            constraints.setServerControls(new LDAPProxiedAuthControl(user.getDN(), true));
        }
        Set attributeSet = new HashSet();
        attributeSet.add(ATTRIBUTE_ALL_USER_ATTRIBUTES);
        if (operationalAttributeSet != null && !operationalAttributeSet.isEmpty()) {
            attributeSet.addAll(operationalAttributeSet);
        }
        String[] attributeArray = asStringArray(attributeSet);
        LDAPEntry oldLDAPEntry = null;
        long beginTime = System.currentTimeMillis();
        try {
            oldLDAPEntry = ld.read(oldEntryId.toString(), attributeArray, constraints);
            // Audited with zero or one result before the null check, as in the public readers.
            if (oldLDAPEntry == null) {
                ARCAAuditService.auditRequestSearch(
                    getClass().getName() + ".moveLDAPEntryDoReadOldEntry()",
                    oldEntryId,
                    LDAPConnection.SCOPE_BASE,
                    "(|(objectclass=*)(objectclass=ldapsubentry))",
                    0,
                    beginTime);
            } else {
                ARCAAuditService.auditRequestSearch(
                    getClass().getName() + ".moveLDAPEntryDoReadOldEntry()",
                    oldEntryId,
                    LDAPConnection.SCOPE_BASE,
                    "(|(objectclass=*)(objectclass=ldapsubentry))",
                    1,
                    beginTime);
            }
            if (oldLDAPEntry == null) {
                ARCALogService.warning(new StringBuffer("ARCARequestControler.moveLDAPEntryDoReadOldEntry() - User '")
                    .append(user.getARCAIdentifier())
                    .append("' - Entry '")
                    .append(oldEntryId)
                    .append("' does not exist")
                    .toString());
                // Freed before the throw; the exception is not an LDAPException, so the catch does
                // not free again.
                mgr.freeLDAPConnectionFromAdaptedPool(ld);
                throw new ARCAObjectNotFoundException(oldEntryId);
            }
            return oldLDAPEntry;
        } catch (LDAPException exc) {
            ARCAAuditService.auditRequestSearch(
                getClass().getName() + ".moveLDAPEntryDoReadOldEntry()",
                oldEntryId,
                LDAPConnection.SCOPE_BASE,
                "(|(objectclass=*)(objectclass=ldapsubentry))",
                exc,
                beginTime);
            mgr.freeLDAPConnectionFromAdaptedPool(ld);
            ARCALogService.warning(new StringBuffer("ARCARequestControler.moveLDAPEntryDoReadOldEntry() - User '")
                .append(user.getARCAIdentifier())
                .append("' - Entry '")
                .append(oldEntryId)
                .append("' - LDAPException {")
                .append(exc.getLDAPResultCode())
                .append(", ")
                .append(exc.getLDAPErrorMessage())
                .append("}")
                .toString());
            switch (exc.getLDAPResultCode()) {
            case LDAPException.NO_SUCH_OBJECT :
                throw new ARCAObjectNotFoundException(oldEntryId);
            case LDAPException.OPERATION_ERROR :
                throw new ARCADirectoryErrorException();
            case LDAPException.TIME_LIMIT_EXCEEDED :
                throw new ARCATimeLimitExceededException(timeLimitMS);
            case LDAPException.LDAP_TIMEOUT :
                throw new ARCATimeLimitExceededException(timeLimitMS);
            case LDAPException.SIZE_LIMIT_EXCEEDED :
                throw new ARCASizeLimitExceededException(sizeLimit);
            case LDAPException.SERVER_DOWN :
            case LDAPException.BUSY :
            case LDAPException.UNAVAILABLE :
                throw new ARCADirectoryUnavailableException();
            default :
                throw new ARCAInternalException(
                    getClass().getName(),
                    "moveLDAPEntryDoReadOldEntry(LDAPConnection, ARCAIdentifier, Set, ARCAUserSession)",
                    exc);
            }
        }
    }

    /**
     * Renames the temporary copy back to the original RDN under the target container and returns
     * the identifier it now has. deleteOldRDN is true, so the temporary RDN value is removed from
     * the entry. Example: cn=alpha-tmp-<suffix>,ou=b with old RDN cn=alpha becomes cn=alpha,ou=b.
     * An entry already holding that RDN under the target is not among the mapped cases and becomes
     * ARCAInternalException.
     */
    private ARCAIdentifier moveLDAPEntryDoRenameNewEntry(
            LDAPConnection ld,
            ARCAIdentifier oldEntryId,
            ARCAIdentifier newEntryId,
            ARCAUserSession userSession)
            throws ARCASystemException, ARCADirectoryException, ARCASecurityException {

        Person user = userSession.getUser();
        LDAPSearchConstraints constraints = ld.getSearchConstraints();
        if (mgr.useProxiedAuthControl()) {
            constraints.setServerControls(new LDAPProxiedAuthControl(user.getDN(), true));
        }
        // Récupération du rdnName de l'ancienne entrée
        ARCARelativeIdentifier oldEntryRelativeId = oldEntryId.getFirstRelativeIdentifier();
        long beginTime = System.currentTimeMillis();
        try {
            if (ARCALogService.isDebugEnabled()) {
                ARCALogService.debug(new StringBuffer("ARCARequestControler.moveLDAPEntryDoRenameNewEntry() - User '")
                    .append(user.getARCAIdentifier())
                    .append("' - Renaming entry '")
                    .append(newEntryId)
                    .append("' as '")
                    .append(newEntryId.getParent().add(oldEntryRelativeId))
                    .append("'")
                    .toString());
            }

            // The constraints carry the proxied control in proxy mode.
            ld.rename(newEntryId.toString(), oldEntryRelativeId.toString(), true, constraints);
            ARCAAuditService.auditRequestModRDN(
                    getClass().getName() + ".moveLDAPEntryDoRenameNewEntry()",
                    user.getARCAIdentifier(),
                    newEntryId,
                    oldEntryRelativeId,
                    true,
                    beginTime);
            ARCAAuditService.auditChangeModRDN(
                    user.getARCAIdentifier(),
                    newEntryId,
                    oldEntryRelativeId,
                    true);

            // The new identifier is computed locally from the parent and the old RDN, not read
            // back from the server.
            return newEntryId.getParent().add(oldEntryRelativeId);

        } catch (LDAPException exc) {
            ARCAAuditService.auditRequestModRDN(
                    getClass().getName() + ".moveLDAPEntryDoRenameNewEntry()",
                    user.getARCAIdentifier(),
                    newEntryId,
                    oldEntryRelativeId,
                    true,
                    exc,
                    beginTime);
            mgr.freeLDAPConnectionFromAdaptedPool(ld);
            ARCALogService.warning(new StringBuffer("ARCARequestControler.moveLDAPEntryDoRenameNewEntry() - User '")
                .append(user)
                .append("' - Old entry '")
                .append(oldEntryId)
                .append("' - New entry '")
                .append(newEntryId)
                .append("' - LDAPException {")
                .append(exc.getLDAPResultCode())
                .append(", ")
                .append(exc.getLDAPErrorMessage())
                .append("}")
                .toString());
            switch (exc.getLDAPResultCode()) {
                case LDAPException.OPERATION_ERROR :
                    throw new ARCADirectoryErrorException();
                case LDAPException.TIME_LIMIT_EXCEEDED : // Timeout
                case LDAPException.LDAP_TIMEOUT :
                    throw new ARCATimeLimitExceededException(timeLimitMS);
                case LDAPException.SERVER_DOWN :
                case LDAPException.BUSY :
                case LDAPException.UNAVAILABLE :
                    // Pb disponibilité de l'annuaire
                    throw new ARCADirectoryUnavailableException();
                case LDAPException.INSUFFICIENT_ACCESS_RIGHTS : // Droits insuffisants
                case LDAPException.UNWILLING_TO_PERFORM : // Droits insuffisants
                    if (mgr.useProxiedAuthControl()) {
                        throw new ARCADirectoryAccessControlException(
                            user.getARCAIdentifier(),
                            newEntryId,
                            "rename",
                            new ARCAIdentifier(ld.getAuthenticationDN()));
                    } else {
                        throw new ARCADirectoryAccessControlException(
                            user.getARCAIdentifier(),
                            newEntryId,
                            "rename");
                    }
                default :
                    // Pb d'ecriture LDAP
                    throw new ARCAInternalException(
                        getClass().getName(),
                        "moveLDAPEntryDoRenameNewEntry(LDAPConnection, ARCAIdentifier, ARCAIdentifier, ARCAUserSession)",
                        exc);
            }
        }
    }

    /**
     * Restores the old values of operational and unique attributes on the copy with one modify.
     * For each name in their union except the RDN attribute, an old attribute with values is
     * written back by REPLACE, and an absent or empty one is REPLACEd with no value, which removes
     * it. Example: unique {mail} with old mail [a@x] turns the copy's [a@x-tmp-<suffix>] back into
     * [a@x]. No request is sent when the union is empty or holds only the RDN attribute.
     */
    private void moveLDAPEntryDoRewriteNewEntry(
            LDAPConnection ld,
            LDAPEntry oldLDAPEntry,
            ARCAIdentifier newEntryId,
            Set operationalAttributeSet,
            Set uniqueAttributeSet,
            ARCAUserSession userSession)
        throws ARCASystemException, ARCADirectoryException, ARCASecurityException {

        Person user = userSession.getUser();
        LDAPSearchConstraints constraints = ld.getSearchConstraints();
        if (mgr.useProxiedAuthControl()) {
            constraints.setServerControls(new LDAPProxiedAuthControl(user.getDN(), true));
        }

        // A name present in both sets appears once in the union.
        Set fullRewriteAttributeNameSet = new HashSet();
        fullRewriteAttributeNameSet.addAll(operationalAttributeSet);
        fullRewriteAttributeNameSet.addAll(uniqueAttributeSet);
        ARCAAttributeName oldAttributeName = null;
        // Taken from newEntryId, which still has the temporary RDN at this point; its attribute
        // name is the same as the original's.
        ARCAAttributeName firstRDNAttribute =
            new ARCAAttributeName(
                newEntryId.getFirstRelativeIdentifier().getAttribute());

        LDAPAttributeSet oldLDAPAttributeSet = oldLDAPEntry.getAttributeSet();
        LDAPModificationSet modificationSet = new LDAPModificationSet();
        LDAPAttribute oldLDAPAttribute = null;
        String[] stringValueArray = null;
        for (Iterator fullRewriteAttributeNameIt = fullRewriteAttributeNameSet.iterator(); fullRewriteAttributeNameIt.hasNext() ; ) {
            oldAttributeName = (ARCAAttributeName) fullRewriteAttributeNameIt.next();

            // on saute le RDNAttribute pour éviter de le supprimer -> incohérence -> object class viol
            if (!oldAttributeName.equals(firstRDNAttribute)) {

                oldLDAPAttribute = oldLDAPAttributeSet.getAttribute(oldAttributeName.toString());
                if (oldLDAPAttribute != null) {
                    stringValueArray = oldLDAPAttribute.getStringValueArray();
                    if (stringValueArray != null && stringValueArray.length > 0) {
                        // Réécriture simple de l'attribut
                        modificationSet.add(LDAPModification.REPLACE, oldLDAPAttribute);
                    } else {
                        // Suppression de la valeur de l'attribut si elle est vide
                        modificationSet.add(LDAPModification.REPLACE, new LDAPAttribute(oldAttributeName.toString()));
                    }
                } else {
                    // attribut non trouvé : suppression préventive
                    modificationSet.add(LDAPModification.REPLACE, new LDAPAttribute(oldAttributeName.toString()));
                }

            } // sinon c'est le RDN Attribute : on a déjà limité les dégats
        }

        // Modification de la nouvelle entrée
        long beginTime = System.currentTimeMillis();
        try {
            // An empty modification set sends nothing and writes no audit.
            if (modificationSet.size() > 0) {
                if (ARCALogService.isDebugEnabled()) {
                    ARCALogService.debug(new StringBuffer("ARCARequestControler.moveLDAPEntryDoRewriteNewEntry() - User '")
                        .append(user.getARCAIdentifier())
                        .append("' - Rewriting entry '")
                        .append(newEntryId)
                        .append("'")
                        .toString());
                }
                ld.modify(newEntryId.toString(), modificationSet, constraints);
                ARCAAuditService.auditRequestModify(
                    getClass().getName() + ".moveLDAPEntryDoRewriteNewEntry()",
                    user.getARCAIdentifier(),
                    newEntryId,
                    beginTime);
                ARCAAuditService.auditChangeModify(
                    user.getARCAIdentifier(),
                    newEntryId,
                    modificationSet);
            }
        } catch (LDAPException exc) {
            ARCAAuditService.auditRequestModify(
                getClass().getName() + ".moveLDAPEntryDoRewriteNewEntry()",
                user.getARCAIdentifier(),
                newEntryId,
                exc,
                beginTime);
            // Freed before mapping, as in the other move steps.
            mgr.freeLDAPConnectionFromAdaptedPool(ld);
            ARCALogService.warning(new StringBuffer("ARCARequestControler.moveLDAPEntryDoRewriteNewEntry() - User '")
                .append(user)
                .append("' - Entry '")
                .append(newEntryId)
                .append("' - LDAPModificationSet '")
                .append(modificationSet)
                .append("' - LDAPException {")
                .append(exc.getLDAPResultCode())
                .append(", ")
                .append(exc.getLDAPErrorMessage())
                .append("}")
                .toString());
            switch (exc.getLDAPResultCode()) {
                case LDAPException.TIME_LIMIT_EXCEEDED : // Timeout
                case LDAPException.LDAP_TIMEOUT :
                    throw new ARCATimeLimitExceededException(timeLimitMS);
                case LDAPException.SERVER_DOWN :
                case LDAPException.BUSY :
                case LDAPException.UNAVAILABLE :
                    // Pb disponibilité de l'annuaire
                    throw new ARCADirectoryUnavailableException();
                case LDAPException.INSUFFICIENT_ACCESS_RIGHTS : // Droits insuffisants
                case LDAPException.UNWILLING_TO_PERFORM : // Droits insuffisants
                    if (mgr.useProxiedAuthControl()) {
                        throw new ARCADirectoryAccessControlException(
                            user.getARCAIdentifier(),
                            newEntryId,
                            "modify",
                            new ARCAIdentifier(ld.getAuthenticationDN()));
                    } else {
                        throw new ARCADirectoryAccessControlException(
                            user.getARCAIdentifier(),
                            newEntryId,
                            "modify");
                    }
                default :
                    // Pb d'ecriture LDAP
                    throw new ARCAInternalException(
                        getClass().getName(),
                        "moveLDAPEntryDoRewriteNewEntry(LDAPConnection, LDAPEntry, ARCAIdentifier, Set, Set, ARCAUserSession)",
                        exc);
            }
        }
    }
}
