/*
 * Checks how the context authenticates users and loads its setup. The context manager must expose
 * its configured application, group set and batch session. A context whose primary base URL fails
 * must load through the auxiliary URL instead. A pooled connection whose link dropped must not be
 * handed to another caller. Each kind of bad login must be refused with its own exception. The
 * tests use the inherited mgr and login; the fallback test builds and destroys a manager of its
 * own, so the shared one is never reconfigured.
 */
package com.pelderio.arca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import netscape.ldap.LDAPConnection;

import com.pelderio.arca.auth.ARCAMissingCredentialException;
import com.pelderio.arca.auth.ARCAMissingPrincipalException;
import com.pelderio.arca.auth.BasicAuthenticationInfoSource;

public class LoginTest extends DirectoryTest {

    @Test
    public void contextLoadsItsAttributesAndAUserLogsIn() throws Exception {
        Application portal = (Application) mgr.getAttribute("portal");
        assertEquals("portal", portal.getName());
        // Both the application and the group set are expected to have loaded exactly two generic
        // groups by the time the context is up.
        assertEquals(2, portal.countLoadedGenericGroups());
        GroupsSet teams = (GroupsSet) mgr.getAttribute("teams");
        assertEquals("cn=teams,ou=groupssets,ou=corporate,ou=domains,dc=pelderio,dc=com", teams.getDN());
        assertEquals(2, teams.countLoadedGenericGroups());
        assertEquals("arcabatch", ((ARCAUserSession) mgr.getAttribute("batchSession")).getUser().getIPN());

        ARCAUserSession session = login("jdupont", "secret");
        assertEquals("uid=jdupont,ou=people,dc=pelderio,dc=com", session.getUser().getDN());
        assertEquals("employees", session.getUser().getPersonSuperDomain().getName());
    }

    @Test
    public void generalDocumentIsFetchedFromTheAuxiliaryURLWhenTheFirstFails() throws Exception {
        // Parses a fresh copy of the context document so the edits below touch only the second
        // manager built from it.
        Document context = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(getClass().getClassLoader().getResourceAsStream(TestDirectory.CONTEXT_DOCUMENT));
        Element general = (Element) context.getElementsByTagName("general-config").item(0);
        Element baseURL = (Element) general.getElementsByTagName("base-url").item(0);
        // The auxiliary element receives the working base URL and the primary one is pointed at a
        // folder that doesn't exist, so the application can only load if the fallback is used.
        Element auxiliary = context.createElement("base-url-aux");
        auxiliary.setTextContent(baseURL.getTextContent());
        general.appendChild(auxiliary);
        baseURL.setTextContent("file:target/no-such-folder/");
        ARCAContextManager other = new ARCAContextManager(context.getDocumentElement());
        try {
            assertEquals("portal", ((Application) other.getAttribute("portal")).getName());
        } finally {
            // Destroying in finally releases the second manager even when the assertion above
            // fails.
            other.destroy();
        }
    }

    @Test
    public void aHeldConnectionWhoseLinkDroppedIsNotHandedToAnotherCaller() throws Exception {
        LDAPConnection held = mgr.getLDAPConnectionFromDefaultPool();
        try {
            // Drops the server side of every open connection, including the one held here.
            TestDirectory.server().closeAllConnections(false);
            Thread.sleep(6000); // longer than the shipped connection timeout of 5 s
            assertFalse(held.isConnected());
            // A second borrower must get a different connection object; it is returned at once so
            // the pool gets back what it lent.
            LDAPConnection other = mgr.getLDAPConnectionFromDefaultPool();
            mgr.freeLDAPConnectionFromDefaultPool(other);
            assertNotSame(held, other);
        } finally {
            // The held connection is handed back even though its link is dead, so every borrowed
            // connection returns to the pool whatever the outcome.
            mgr.freeLDAPConnectionFromDefaultPool(held);
        }
    }

    @Test
    public void loginIsRefused() throws Exception {
        try {
            // A blank principal and an empty credential are rejected by the constructor itself,
            // before any directory lookup happens.
            new BasicAuthenticationInfoSource(" ", "pwd");
            fail("blank login accepted");
        } catch (ARCAMissingPrincipalException expected) {
        }
        try {
            new BasicAuthenticationInfoSource("user", "");
            fail("empty password accepted");
        } catch (ARCAMissingCredentialException expected) {
        }
        // Each directory-side refusal is told apart by its exception type: wrong password, unknown
        // account, suspended account, expired credential.
        assertRefused("jdupont", "wrong", ARCABadOrMissingCredentialException.class);
        assertRefused("nobody", "secret", ARCASubjectNotFoundException.class);
        assertRefused("asuspendu", "secret", ARCAAccountSuspendedException.class);
        assertRefused("bexpire", "secret", ARCAExpiredCredentialException.class);
    }

    /**
     * Passes only if login throws an ARCAException that is an instance of the expected class or a
     * subclass; the assertion message names the class actually thrown.
     */
    private static void assertRefused(String ipn, String password, Class expected) throws Exception {
        try {
            login(ipn, password);
            fail(ipn + " logged in");
        } catch (ARCAException exc) {
            assertTrue(exc.getClass().getName(), expected.isInstance(exc));
        }
    }
}
