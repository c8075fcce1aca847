/*
 * Exercises the account manager against the test directory server: one administrator session,
 * opened once before any test, changes passwords, suspends accounts and moves expiration dates.
 * Each test then checks up to three views of the result: the raw directory entry, the Person or
 * AccountInfo object the manager acted on, and a brand-new login, whose refusing exception class
 * tells which account rule fired. The tests share the administrator session and the directory, and
 * each one works on a different person.
 */
package com.pelderio.arca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

import com.pelderio.arca.auth.BasicAuthenticationInfoSource;
import com.pelderio.arca.elements.ARCAAttributeName;
import com.pelderio.arca.interfaces.AccountManager;
import com.unboundid.ldap.sdk.Entry;

/**
 * Account management from a session against the directory. Each test works on its own
 * person of the LDIF: dchange, emodif, fcompte, gdelai; jdupont is the administrator.
 */
public class AccountManagerTest extends DirectoryTest {

    /**
     * Milliseconds in one day, kept as a long: 24 * 3600 * 1000 = 86 400 000, used to place
     * expiration dates a few days ahead of or behind the current clock.
     */
    private static final long DAY_MS = 24L * 3600L * 1000L;

    private static ARCAUserSession admin;

    @BeforeClass
    public static void openSessions() throws Exception {
        // Shared by every test, so its login is checked against the directory once, before any
        // test runs.
        admin = loginAfresh("jdupont", "secret");
    }

    /** Logs in afresh (not through the session cache), so every call binds against the directory. */
    private static ARCAUserSession loginAfresh(String ipn, String password) throws Exception {
        // A wrong password or a refused account surfaces as an ARCAException thrown from this
        // call, which refusal relies on.
        return mgr.getAuthenticationManager().createUserSession(new BasicAuthenticationInfoSource(ipn, password),
            new ARCAAttributeName[0]);
    }

    private static AccountManager accounts() throws Exception {
        return admin.getAccountManagementService().getAccountManager();
    }

    private static Person person(String ipn) throws Exception {
        return admin.getAccountManagementService().getPersonFinder().getPersonByIPN(ipn);
    }

    private static Entry entry(String ipn) throws Exception {
        // Reads the entry straight from the test server rather than through the library, so
        // assertions see what was actually written.
        return TestDirectory.server().getEntry("uid=" + ipn + ",ou=people,dc=pelderio,dc=com");
    }

    @Test
    public void userChangesHisOwnPassword() throws Exception {
        ARCAUserSession session = loginAfresh("dchange", "secret");
        session.getAccountManagementService().getAccountManager().updatePassword("nouveau");
        // The change also updates the password held by the session itself, not just the one in the
        // directory.
        assertEquals("nouveau", session.getAuthenticationInfo().getPassword());
        assertEquals("dchange", loginAfresh("dchange", "nouveau").getUser().getIPN());
        // The old password must now fail as a plain bad credential, not as an expired or locked
        // one.
        assertEquals(ARCABadOrMissingCredentialException.class, refusal("dchange", "secret"));
    }

    @Test
    public void administratorUpdatesAndResetsAPassword() throws Exception {
        Person emodif = person("emodif");
        AccountParameters params = new AccountParameters();
        params.setPassword("admin1");
        params.setPasswordNeverExpires(true);
        accounts().updatePassword(emodif, params);
        assertEquals(ARCABadOrMissingCredentialException.class, refusal("emodif", "secret"));
        AccountInfo info = loginAfresh("emodif", "admin1").getUser().getAccountInfo();
        // Never-expires is stored as a fixed far-future expiration time rather than by removing
        // the attribute, and isPasswordExpiring stays false.
        assertEquals("20991231000000Z", entry("emodif").getAttributeValue("renPasswordExpirationTime"));
        assertFalse(info.isPasswordExpiring());
        // the configured delete-attributes step removed the unlock date
        assertNull(info.getAccountUnlockDate());
        assertNull(entry("emodif").getAttributeValue("renAccountUnlockTime"));

        // The two-argument form sets only the password: the next login succeeds, whereas
        // resetPassword below leaves the new password already expired.
        accounts().updatePassword(emodif, "admin2");
        assertEquals("emodif", loginAfresh("emodif", "admin2").getUser().getIPN());
        assertEquals(ARCABadOrMissingCredentialException.class, refusal("emodif", "admin1"));

        // a reset password is right but already expired: the person must change it
        accounts().resetPassword(emodif, "reset1");
        assertEquals(ARCAExpiredCredentialException.class, refusal("emodif", "reset1"));
        assertEquals(ARCABadOrMissingCredentialException.class, refusal("emodif", "admin2"));
    }

    @Test
    public void suspendedPersonCannotLogInUntilUnsuspended() throws Exception {
        Person fcompte = person("fcompte");
        assertFalse(fcompte.getAccountInfo().isAccountSuspended());

        // The reason is given with surrounding spaces; the entry is expected to store it trimmed.
        accounts().suspendAccount(fcompte, "  audit  ");
        assertTrue(fcompte.getAccountInfo().isAccountSuspended());
        assertNotNull(fcompte.getAccountInfo().getAccountSuspensionDate());
        Entry entry = entry("fcompte");
        assertEquals("1", entry.getAttributeValue("renAccountSuspended"));
        assertEquals("audit", entry.getAttributeValue("renSuspensionReason"));
        assertEquals(admin.getUser().getDN(), entry.getAttributeValue("renSuspensionWho"));
        assertNotNull(entry.getAttributeValue("renSuspensionTime"));
        assertEquals(ARCAAccountSuspendedException.class, refusal("fcompte", "secret"));
        // A freshly read Person sees the suspension too, not only the object passed to the
        // manager.
        assertTrue(person("fcompte").getAccountInfo().isAccountSuspended());

        accounts().unsuspendAccount(fcompte);
        assertFalse(fcompte.getAccountInfo().isAccountSuspended());
        entry = entry("fcompte");
        // Unsuspending clears the whole suspension record, not just the flag.
        assertNull(entry.getAttributeValue("renSuspensionReason"));
        assertNull(entry.getAttributeValue("renSuspensionWho"));
        assertNull(entry.getAttributeValue("renSuspensionTime"));
        assertEquals("fcompte", loginAfresh("fcompte", "secret").getUser().getIPN());
    }

    @Test
    public void expirationDatesChangeTheAccountState() throws Exception {
        Person gdelai = person("gdelai");
        // This person starts out with an expired password; removing the expiration date writes the
        // same far-future time as never-expires.
        assertTrue(gdelai.getAccountInfo().isPasswordExpired());
        accounts().removePasswordExpirationDate(gdelai);
        assertFalse(gdelai.getAccountInfo().isPasswordExpired());
        assertEquals("20991231000000Z", entry("gdelai").getAttributeValue("renPasswordExpirationTime"));

        // Three days ahead counts as expiring, both on the updated object and in a new login's
        // account info.
        accounts().updateAccountExpirationDate(gdelai, new Date(System.currentTimeMillis() + 3 * DAY_MS));
        assertTrue(gdelai.getAccountInfo().isAccountExpiring());
        assertTrue(loginAfresh("gdelai", "secret").getUser().getAccountInfo().isAccountExpiring());

        // One day in the past: the account is expired, and an expired account is not reported as
        // expiring.
        accounts().updateAccountExpirationDate(gdelai, new Date(System.currentTimeMillis() - DAY_MS));
        assertTrue(gdelai.getAccountInfo().isAccountExpired());
        assertFalse(gdelai.getAccountInfo().isAccountExpiring());
        assertTrue(person("gdelai").getAccountInfo().isAccountExpired());
        assertEquals(ARCAAccountExpiredException.class, refusal("gdelai", "secret"));

        accounts().removeAccountExpirationDate(gdelai);
        assertNull(gdelai.getAccountInfo().getAccountExpirationDate());
        assertNull(entry("gdelai").getAttributeValue("renAccountExpirationTime"));
        assertEquals("gdelai", loginAfresh("gdelai", "secret").getUser().getIPN());
    }

    /** The class of the exception that refuses the login, or null when the login works. */
    private static Class refusal(String ipn, String password) throws Exception {
        // Returning null on success lets callers compare the exact exception class with
        // assertEquals.
        try {
            loginAfresh(ipn, password);
            return null;
        } catch (ARCAException exc) {
            return exc.getClass();
        }
    }
}
