/*
 * Tests how per-person, per-application contexts are stored and read through sessions on the
 * embedded test directory. A user writes his own context, an employee and a supplier write other
 * persons' contexts through the extended manager, some calls are refused, and element metadata
 * comes with labels in the reader's language. Each test logs in with the preferred language loaded
 * and fetches ctxapp with its owner and context definition. It then checks results through the API
 * and also by reading the stored entry cn=<ipn> directly from the embedded server. The directory
 * context comes from DirectoryTest, which starts it before the class and destroys it after.
 */
package com.pelderio.arca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

import com.pelderio.arca.auth.BasicAuthenticationInfoSource;
import com.pelderio.arca.elements.ARCAAttributeName;
import com.pelderio.arca.interfaces.ApplicationUserContextManager;
import com.pelderio.arca.interfaces.ApplicationUserContextManagerExt;
import com.unboundid.ldap.sdk.Entry;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;

/**
 * Application user contexts from sessions against the directory, on the application
 * ctxapp of the LDIF, whose definition has the user elements theme and pagesize and the
 * administrator element quota. Each test writes the context of its own person: mmartin (own
 * context), ctxother (employee jdupont), ctxmanaged (supplier ctxmgr, who manages the domain
 * ou=ctxmgt-managed through a PDM role).
 */
public class ApplicationUserContextTest extends DirectoryTest {

    /**
     * Branch that holds the stored contexts, under the ctxapp application entry; entry() puts
     * cn=<ipn> in front of it to reach one person's stored context.
     */
    private static final String CONTEXTS = "ou=contexts,cn=ctxapp,ou=applications,ou=partners,ou=domains,dc=pelderio,dc=com";

    /**
     * Attributes requested on every application fetch in this class, so each Application carries
     * its owner and its context definition attribute.
     */
    private static final ARCAAttributeName[] APPLICATION_ATTRIBUTES = { ARCAAttributeName.ATT_OWNER,
        ARCAAttributeName.ATT_RENCONTEXTDEFINITION };

    /**
     * Unlike DirectoryTest.login, asks for the preferred language attribute at login, which the
     * label test depends on to get French labels for ctxmgr.
     */
    private static ARCAUserSession loginWithLanguage(String ipn) throws Exception {
        return mgr.getAuthenticationManager().createUserSession(new BasicAuthenticationInfoSource(ipn, "secret"),
            new ARCAAttributeName[] { ARCAAttributeName.ATT_PREFERREDLANGUAGE });
    }

    private static Application ctxapp(ARCAUserSession session) throws Exception {
        return session.getBasicService().getApplicationFinder().getApplication("partners", "ctxapp", APPLICATION_ATTRIBUTES);
    }

    private static Person person(ARCAUserSession session, String ipn) throws Exception {
        return session.getBasicService().getPersonFinder().getPersonByIPN(ipn);
    }

    /**
     * Extended manager that works on other persons' contexts; for a customer such as cdurand,
     * getting it is itself refused.
     */
    private static ApplicationUserContextManagerExt ext(ARCAUserSession session) throws Exception {
        return session.getApplicationManagementService().getApplicationUserContextManagerExt();
    }

    /**
     * Reads the raw entry from the server, not through the library, so the tests can check exactly
     * what was written.
     */
    private static Entry entry(String ipn) throws Exception {
        return TestDirectory.server().getEntry("cn=" + ipn + "," + CONTEXTS);
    }

    @Test
    public void userCreatesThenReplacesHisOwnContext() throws Exception {
        ARCAUserSession session = loginWithLanguage("mmartin");
        ApplicationUserContextManager own = session.getApplicationUserContextManagerService().getApplicationUserContextManager();
        Application portal = session.getBasicService().getApplicationFinder().getApplication("corporate", "portal",
            APPLICATION_ATTRIBUTES);
        // Where the user has no context, the result is null rather than an empty new context;
        // ctxapp, just below, gives a new one.
        assertNull(own.getApplicationUserContext(portal));

        Application app = ctxapp(session);
        ApplicationUserContext context = own.getApplicationUserContext(app);
        // isNew stays true until the first update stores the entry.
        assertTrue(context.isNew());
        context.setString("theme", "dark");
        context.setInteger("pagesize", new Integer(20));
        // quota is an administrator element; it is set here only to show that the user's own
        // manager does not store it.
        context.setInteger("quota", new Integer(5));
        own.updateApplicationUserContext(context);
        assertFalse(context.isNew());
        Entry entry = entry("mmartin");
        // The stored entry names its person through uniqueMember.
        assertEquals("uid=mmartin,ou=people,dc=pelderio,dc=com", entry.getAttributeValue("uniqueMember"));
        assertFalse(entry.hasAttribute("renAdministratorElements"));

        // the user writes his elements only: the administrator element quota is not stored
        ApplicationUserContext read = own.getApplicationUserContext(app);
        assertFalse(read.isNew());
        assertEquals("dark", read.getString("theme"));
        assertEquals(new Integer(20), read.getInteger("pagesize"));
        assertFalse(read.hasName("quota"));

        // Removing an element and updating replaces the stored user elements, so the removal
        // persists on the next read.
        read.remove("pagesize");
        read.setString("theme", "light");
        own.updateApplicationUserContext(read);
        read = own.getApplicationUserContext(app);
        assertEquals("light", read.getString("theme"));
        assertFalse(read.hasName("pagesize"));

        // a context stored with indentation reads the same
        TestDirectory.server().modify("cn=mmartin," + CONTEXTS, new Modification(ModificationType.REPLACE, "renUserElements",
            "<context>\n  <context-element name=\"theme\">\n    <value>dark</value>\n  </context-element>\n</context>"));
        assertEquals("dark", own.getApplicationUserContext(app).getString("theme"));
    }

    @Test
    public void employeeManagesTheContextOfAnyPerson() throws Exception {
        ARCAUserSession session = loginWithLanguage("jdupont");
        ApplicationUserContextManagerExt ext = ext(session);
        Person other = person(session, "ctxother");
        // An employee may manage ctxother, a person of another super domain.
        assertTrue(ext.isManageable(other));
        Application app = ctxapp(session);

        // a first write of administrator elements creates the entry without the user elements
        ApplicationUserContext context = ext.getApplicationUserContext(app, other);
        // theme is set too, but updateAdministratorElements writes only the administrator part, so
        // the next read has quota and no theme.
        context.setInteger("quota", new Integer(100));
        context.setString("theme", "dark");
        ext.updateAdministratorElements(context);
        assertFalse(entry("ctxother").hasAttribute("renUserElements"));
        context = ext.getApplicationUserContext(app, other);
        assertEquals(new Integer(100), context.getInteger("quota"));
        assertFalse(context.hasName("theme"));

        // user elements replace the user part and keep the administrator part
        context.setString("theme", "blue");
        // This change to quota is dropped, because updateUserElements writes only the user part;
        // quota reads back as 100.
        context.setInteger("quota", new Integer(1));
        ext.updateUserElements(context);
        context = ext.getApplicationUserContext(app, other);
        assertEquals("blue", context.getString("theme"));
        assertEquals(new Integer(100), context.getInteger("quota"));

        context.setInteger("quota", new Integer(200));
        context.remove("theme");
        // updateAllElements writes both parts: quota becomes 200 and the removal of theme is
        // stored as well.
        ext.updateAllElements(context);
        context = ext.getApplicationUserContext(app, other);
        assertEquals(new Integer(200), context.getInteger("quota"));
        assertFalse(context.hasName("theme"));
    }

    @Test
    public void supplierManagesPersonsOfItsOwnAndOfItsManagedDomains() throws Exception {
        ARCAUserSession session = loginWithLanguage("ctxmgr");
        ApplicationUserContextManagerExt ext = ext(session);
        // The supplier may manage slefevre and ctxmanaged, who is reached only through the managed
        // domain, but not the employee's person ctxother.
        assertTrue(ext.isManageable(person(session, "slefevre")));
        assertFalse(ext.isManageable(person(session, "ctxother")));
        Person managed = person(session, "ctxmanaged");
        assertTrue(ext.isManageable(managed));

        Application app = ctxapp(session);
        ApplicationUserContext context = ext.getApplicationUserContext(app, managed);
        context.setString("theme", "green");
        context.setInteger("quota", new Integer(7));
        ext.updateAllElements(context);
        context = ext.getApplicationUserContext(app, managed);
        assertEquals("green", context.getString("theme"));
        assertEquals(new Integer(7), context.getInteger("quota"));
    }

    @Test
    public void refusals() throws Exception {
        // The refusal comes as soon as the extended manager is asked for, before any context is
        // touched.
        assertRefused(() -> ext(loginWithLanguage("cdurand")));

        ARCAUserSession employee = loginWithLanguage("jdupont");
        Person other = person(employee, "ctxother");
        // This context is read legitimately by the employee and then handed to the supplier's
        // manager, so each update call must refuse on the context's person, whoever built the
        // object.
        ApplicationUserContext context = ext(employee).getApplicationUserContext(ctxapp(employee), other);
        ARCAUserSession supplier = loginWithLanguage("ctxmgr");
        ApplicationUserContextManagerExt ext = ext(supplier);
        // The supplier may not even read ctxother's context.
        assertRefused(() -> ext.getApplicationUserContext(ctxapp(supplier), other));
        assertRefused(() -> ext.updateUserElements(context));
        assertRefused(() -> ext.updateAdministratorElements(context));
        assertRefused(() -> ext.updateAllElements(context));
    }

    /**
     * Lets the refusal checks take lambdas that throw checked exceptions, which Runnable does not
     * allow.
     */
    private interface Call {
        void run() throws Exception;
    }

    /**
     * Passes only when ARCAServiceAccessControlException is thrown; a normal return reaches fail,
     * and any other exception propagates and fails the test.
     */
    private static void assertRefused(Call call) throws Exception {
        try {
            call.run();
            fail("not refused");
        } catch (ARCAServiceAccessControlException exc) {
            // expected
        }
    }

    @Test
    public void elementNamesAndLabelsComeFromTheDefinition() throws Exception {
        ARCAUserSession employee = loginWithLanguage("jdupont");
        ApplicationUserContextMetaData metaData = ctxapp(employee).getApplicationUserContextMetaData();
        // getNames covers user and administrator elements together; comparing sets ignores their
        // order.
        assertEquals(set("theme", "pagesize", "quota"), new HashSet(Arrays.asList(metaData.getNames())));
        assertEquals(set("theme", "pagesize"), names(metaData.getUserElements()));
        assertEquals(set("quota"), names(metaData.getAdministratorElements()));

        ApplicationUserContextElementMetaData theme = metaData.getElement("theme");
        ApplicationUserContextElementMetaDataReader reader = employee.getApplicationUserContextElementMetaDataReader();
        // jdupont gets the default labels from the definition.
        assertEquals("Theme", reader.getCodeOf(theme));
        assertEquals("Display theme", reader.getDescriptionOf(theme));

        // ctxmgr prefers French: French labels where the definition has them, default ones elsewhere
        reader = loginWithLanguage("ctxmgr").getApplicationUserContextElementMetaDataReader();
        assertEquals("Apparence", reader.getCodeOf(theme));
        // pagesize has no French description in the definition, so the default one is returned
        // even for the French reader.
        assertEquals("Lines per page", reader.getDescriptionOf(metaData.getElement("pagesize")));
        List sorted = new ArrayList(Arrays.asList(metaData.getAllElements()));
        // The reader's comparator must order the three elements as theme, pagesize, quota.
        Collections.sort(sorted, reader.getComparator());
        assertEquals(Arrays.asList(new Object[] { theme, metaData.getElement("pagesize"), metaData.getElement("quota") }), sorted);
    }

    private static Set set(String... names) {
        return new HashSet(Arrays.asList(names));
    }

    /**
     * Collects element names into a set so the checks do not depend on the order of the returned
     * array.
     */
    private static Set names(ApplicationUserContextElementMetaData[] elements) {
        Set names = new HashSet();
        for (int i = 0; i < elements.length; i++) {
            names.add(elements[i].getName());
        }
        return names;
    }
}
