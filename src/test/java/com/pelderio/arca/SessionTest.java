/*
 * Tests user sessions opened from each authentication source, the session cache, proxy sessions
 * that write with the proxied user's authorization, permissions, and application and groups-set
 * user profiles. The servlet request and EJB context are java.lang.reflect.Proxy objects that
 * answer one identity method with a fixed value, so the source constructors run without a
 * container. The arca.auth.login system property is set around two openings and cleared in a
 * finally, so it does not reach other tests. The password write is checked directly in the
 * in-memory directory server through TestDirectory and then put back.
 */
package com.pelderio.arca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.ejb.EJBContext;
import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

import com.pelderio.arca.auth.AbstractAuthenticationInfoSource;
import com.pelderio.arca.auth.ARCAMissingPrincipalException;
import com.pelderio.arca.auth.BasicAuthenticationInfoSource;
import com.pelderio.arca.auth.EJBContextAuthenticationInfoSource;
import com.pelderio.arca.auth.HttpServletRequestAuthenticationInfoSource;
import com.pelderio.arca.auth.ProxySessionAuthenticationInfoSource;
import com.pelderio.arca.elements.ARCAAttributeName;
import com.pelderio.arca.elements.ARCAPermission;
import com.pelderio.arca.interfaces.ApplicationDomainBrowser;
import com.pelderio.arca.interfaces.GroupsSetDomainBrowser;
import com.unboundid.ldap.sdk.Entry;

/** Sessions from every authentication source, the session cache, proxied writes, rights and profiles. */
public class SessionTest extends DirectoryTest {

    /**
     * Suffix of person DNs; tests prepend uid=<login> to form the expected DN.
     */
    private static final String PEOPLE = ",ou=people,dc=pelderio,dc=com";

    /**
     * Opens through the shared manager's authentication manager; an equal request may get back a
     * cached session, as the cache test shows.
     */
    private static ARCAUserSession open(AbstractAuthenticationInfoSource source) throws Exception {
        return mgr.getAuthenticationManager().createUserSession(source);
    }

    /** The host's request or EJB context: answers only the identity call, null for anything else. */
    private static Object host(Class type, final String method, final Object identity) {
        // Every call except the named method returns null, so methods with a primitive return
        // type, hashCode included, must not be called on these objects: unboxing the null throws
        // NullPointerException.
        return Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, new InvocationHandler() {
            public Object invoke(Object proxy, Method m, Object[] args) {
                return m.getName().equals(method) ? identity : null;
            }
        });
    }

    /**
     * A null remoteUser models a request with no authenticated user.
     */
    private static HttpServletRequest request(String remoteUser) {
        return (HttpServletRequest) host(HttpServletRequest.class, "getRemoteUser", remoteUser);
    }

    /**
     * The caller principal's getName returns the given string; UNAUTHENTICATED models a caller who
     * has not logged in.
     */
    private static EJBContext ejbContext(final String caller) {
        return (EJBContext) host(EJBContext.class, "getCallerPrincipal", new Principal() {
            public String getName() {
                return caller;
            }
        });
    }

    @Test
    public void aSessionOpensFromEachSource() throws Exception {
        assertEquals("uid=jdupont" + PEOPLE, login("jdupont").getUser().getDN());
        ARCAUserSession web = open(new HttpServletRequestAuthenticationInfoSource(request("mmartin")));
        assertEquals("uid=mmartin" + PEOPLE, web.getUser().getDN());
        // A session opened from a request has no password.
        assertNull(web.getAuthenticationInfo().getPassword());
        assertEquals("uid=slefevre" + PEOPLE, open(new EJBContextAuthenticationInfoSource(ejbContext("slefevre"))).getUser().getDN());
        try {
            new HttpServletRequestAuthenticationInfoSource(request(null));
            fail("request without remote user accepted");
        } catch (ARCAMissingPrincipalException expected) {
        }
        try {
            new EJBContextAuthenticationInfoSource(ejbContext("UNAUTHENTICATED"));
            fail("unauthenticated caller accepted");
        } catch (ARCAMissingPrincipalException expected) {
        }
        // With the property set, both sources yield jdupont, whatever the request's null user or
        // the EJB caller slefevre would give.
        System.setProperty("arca.auth.login", "jdupont");
        try {
            assertEquals("jdupont", open(new HttpServletRequestAuthenticationInfoSource(request(null))).getUser().getIPN());
            assertEquals("jdupont", open(new EJBContextAuthenticationInfoSource(ejbContext("slefevre"))).getUser().getIPN());
        } finally {
            System.clearProperty("arca.auth.login");
        }
    }

    @Test
    public void theSessionCacheAnswersOnlyTheSamePassword() throws Exception {
        ARCAUserSession session = login("jdupont");
        // The same login and password return the same session object from the cache.
        assertSame(session, login("jdupont"));
        try {
            // A cached user with a different password must fail authentication, not receive the
            // cached session.
            open(new BasicAuthenticationInfoSource("jdupont", "wrong"));
            fail("cached session given for another password");
        } catch (ARCABadOrMissingCredentialException expected) {
        }
        ARCAAttributeName displayName = new ARCAAttributeName("displayName");
        // Asking for attributes yields a distinct session whose user has displayName loaded and
        // readable.
        ARCAUserSession named = mgr.getAuthenticationManager().createUserSession(
                new BasicAuthenticationInfoSource("jdupont", "secret"), new ARCAAttributeName[] { displayName });
        assertNotSame(session, named);
        assertEquals("Jean Dupont", named.getPersonReader().getStringAttributeOf(named.getUser(), displayName));
    }

    @Test
    public void aProxySessionWritesThroughTheProxiedAuthorization() throws Exception {
        ARCAUserSession admin = login("jdupont");
        ARCAUserSession proxy = open(new ProxySessionAuthenticationInfoSource(admin, "mmartin"));
        assertEquals("uid=mmartin" + PEOPLE, proxy.getUser().getDN());
        assertNull(proxy.getAuthenticationInfo().getPassword());
        // Proxy sessions are cached too: the same admin and proxied user return the same object.
        assertSame(proxy, open(new ProxySessionAuthenticationInfoSource(admin, "mmartin")));

        // No password is known to this session: only the proxy pool with the proxied authorization control can write.
        proxy.getAccountManagementService().getAccountManager().updatePassword("changed");
        // Read straight from the in-memory server to see what was stored; modifiersName shows the
        // write was made as mmartin, not as the admin.
        Entry entry = TestDirectory.server().getEntry("uid=mmartin" + PEOPLE);
        assertEquals("changed", entry.getAttributeValue("userPassword"));
        assertEquals("uid=mmartin" + PEOPLE, entry.getAttributeValue("modifiersName"));
        // The new password now works for a plain login.
        assertEquals("mmartin", open(new BasicAuthenticationInfoSource("mmartin", "changed")).getUser().getIPN());
        // Puts the password back, so later logins of mmartin do not depend on test order.
        proxy.getAccountManagementService().getAccountManager().updatePassword("secret");
    }

    @Test
    public void permissionsAreThoseOfThePersonSuperDomain() throws Exception {
        ARCAUserSession supplier = login("slefevre");
        // slefevre's super domain grants group creation but not deletion.
        assertTrue(supplier.hasPermission(ARCAPermission.CREATE_GROUP));
        assertFalse(supplier.hasPermission(ARCAPermission.DELETE_GROUP));
    }

    /**
     * Sorted names, so role and group arrays compare with no regard to order.
     */
    private static List names(GenericGroup[] groups) {
        List names = new ArrayList();
        for (int i = 0; i < groups.length; i++) {
            names.add(groups[i].getName());
        }
        Collections.sort(names);
        return names;
    }

    @Test
    public void applicationProfilesGiveDirectAndGroupRoles() throws Exception {
        ARCAUserSession session = login("jdupont");
        // portal and teams are taken from the shared manager's attributes.
        Application portal = (Application) mgr.getAttribute("portal");
        ApplicationUserProfile profile = session.getApplicationUserProfile(portal);
        // The profile for the session's own user is cached and comes back as the same object.
        assertSame(profile, session.getApplicationUserProfile(portal));
        assertEquals(Arrays.asList(new String[] { "admins", "users" }), names(profile.getUserRoles()));
        for (int i = 0; i < profile.getUserRoles().length; i++) {
            assertSame(portal, profile.getUserRoles()[i].getApplication());
        }
        Person supplier = login("slefevre").getUser();
        // The profile for another person gives only that person's roles, here users for slefevre.
        assertEquals(Arrays.asList(new String[] { "users" }), names(session.getApplicationUserProfile(portal, supplier).getUserRoles()));

        ApplicationUserProfileSet set = session.getApplicationUserProfileSet();
        assertSame(set, session.getApplicationUserProfileSet());
        assertTrue(set.hasApplication(portal));
        assertTrue(session.getApplicationUserProfileSet(supplier).hasApplication(portal));
        ApplicationDomainBrowser applicationDomains = session.getBasicService().getApplicationDomainBrowser();
        // Restricting to a root domain filters applications: corporate includes portal, partners
        // does not.
        assertTrue(session.getApplicationUserProfileSet(applicationDomains.getDomainByRootName("corporate"), supplier).hasApplication(portal));
        assertFalse(session.getApplicationUserProfileSet(applicationDomains.getDomainByRootName("partners"), supplier,
                new ARCAAttributeName[] { ARCAAttributeName.ATT_CN }).hasApplication(portal));
        ApplicationUserProfileSet withAttributes = session.getApplicationUserProfileSet(supplier,
                new ARCAAttributeName[] { ARCAAttributeName.ATT_DESCRIPTION });
        // ATT_DESCRIPTION is requested so the profile's application carries the description read
        // here.
        Application read = withAttributes.getApplicationUserProfile(portal).getApplication();
        assertEquals("Corporate portal", session.getApplicationReader().getStringAttributeOf(read, ARCAAttributeName.ATT_DESCRIPTION));
        // Requesting attributes changes what is loaded, not which applications are returned.
        assertEquals(set.getUserApplications().length,
                session.getApplicationUserProfileSet(new ARCAAttributeName[] { ARCAAttributeName.ATT_CN }).getUserApplications().length);
    }

    @Test
    public void groupsSetProfilesGiveTheUsersGroups() throws Exception {
        ARCAUserSession session = login("jdupont");
        GroupsSet teams = (GroupsSet) mgr.getAttribute("teams");
        GroupsSetUserProfile profile = session.getGroupsSetUserProfile(teams);
        assertEquals(Arrays.asList(new String[] { "dev" }), names(profile.getUserGroups()));
        // Each user group points back to the same GroupsSet object the profile was asked for.
        assertSame(teams, profile.getUserGroups()[0].getGroupsSet());
        Person other = login("mmartin").getUser();
        assertEquals(Arrays.asList(new String[] { "ops" }), names(session.getGroupsSetUserProfile(teams, other).getUserGroups()));

        GroupsSetUserProfileSet set = session.getGroupsSetUserProfileSet();
        assertSame(set, session.getGroupsSetUserProfileSet());
        assertTrue(set.hasGroupsSet(teams));
        // mmartin belongs to exactly one groups set, with or without extra attributes.
        assertEquals(1, session.getGroupsSetUserProfileSet(other).getUserGroupsSets().length);
        assertEquals(1, session.getGroupsSetUserProfileSet(other, new ARCAAttributeName[] { ARCAAttributeName.ATT_CN }).getUserGroupsSets().length);
        GroupsSetDomainBrowser groupsSetDomains = session.getBasicService().getGroupsSetDomainBrowser();
        // As with applications, the corporate domain includes teams for mmartin and the partners
        // domain excludes it.
        assertTrue(session.getGroupsSetUserProfileSet(groupsSetDomains.getDomainByRootName("corporate"), other).hasGroupsSet(teams));
        assertFalse(session.getGroupsSetUserProfileSet(groupsSetDomains.getDomainByRootName("partners"), other,
                new ARCAAttributeName[] { ARCAAttributeName.ATT_CN }).hasGroupsSet(teams));
    }
}
