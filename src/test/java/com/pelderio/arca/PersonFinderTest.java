/*
 * Exercises the person finder and the super domain browser against the test directory. It covers
 * lookups by IPN (single and set), one search per criterion kind, and validation of criteria
 * before and during a search. It also covers the split between active-only and all-accounts
 * finders, the result size limit, what each user is allowed to see, and reading attributes by
 * language. Searches go through find, which wraps the criteria, asks for ATTRIBUTES and reduces
 * the result to a sorted set of names, so assertions don't depend on order. One employee session
 * is opened before all tests and shared; tests that need another user's view log that user in
 * themselves.
 */
package com.pelderio.arca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;

import com.pelderio.arca.auth.BasicAuthenticationInfoSource;
import com.pelderio.arca.elements.ARCAAttributeName;
import com.pelderio.arca.elements.ARCARelation;
import com.pelderio.arca.interfaces.PersonFinder;
import com.pelderio.arca.interfaces.PersonSuperDomainBrowser;
import com.pelderio.arca.search.ARCASearchCriteria;
import com.pelderio.arca.search.ARCASearchCriterion;
import com.pelderio.arca.search.AccountSuspendedSC;
import com.pelderio.arca.search.AttributeSC;
import com.pelderio.arca.search.CostCenterSC;
import com.pelderio.arca.search.DateRangeSC;
import com.pelderio.arca.search.NameSC;
import com.pelderio.arca.search.PersonSuperDomainSC;
import com.pelderio.arca.search.RelationSC;

/** Finding and reading persons, browsing person super domains. */
public class PersonFinderTest extends DirectoryTest {

    private static final ARCAAttributeName MAIL = new ARCAAttributeName("mail");
    private static final ARCAAttributeName COST_CENTER = new ARCAAttributeName("renCostCenter");
    private static final ARCAAttributeName MODIFIED = new ARCAAttributeName("renModificationTime");
    private static final ARCAAttributeName DISPLAY_NAME = new ARCAAttributeName("displayName");
    private static final String LUC = "Luc Moreau";
    private static final String NADIA = "Nadia Robert";
    /**
     * A contains-match on the mail domain, used wherever a search needs some criterion but should
     * match any person with such a mail address.
     */
    private static final AttributeSC EVERYBODY = new AttributeSC(MAIL, ARCASearchCriterion.OP_CONTAINS, "@pelderio.com");
    /**
     * Attributes requested on searches and explicit reads: the common name plus the cost center,
     * so cost-center values can be read back from returned persons.
     */
    private static final ARCAAttributeName[] ATTRIBUTES = { ARCAAttributeName.ATT_CN, COST_CENTER };

    /**
     * Opened once in openSessions and shared by every test in the class.
     */
    private static ARCAUserSession employee;

    @BeforeClass
    public static void openSessions() throws Exception {
        employee = login("jdupont");
    }

    /**
     * Finder of the account management service; unlike the basic service's finder it also returns
     * suspended accounts, as the active-accounts test checks.
     */
    private static PersonFinder allAccounts() throws Exception {
        return employee.getAccountManagementService().getPersonFinder();
    }

    /**
     * Parses a yyyyMMdd day at midnight GMT, so ranges don't shift with the machine's time zone;
     * 20200601 gives the start of 1 June 2020 in GMT.
     */
    private static Date date(String day) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.parse(day);
    }

    /**
     * Puts each object's getName into a TreeSet, so results compare with set() regardless of order
     * and duplicate names collapse.
     */
    private static Set names(List objects) {
        Set names = new TreeSet();
        for (Iterator it = objects.iterator(); it.hasNext();) {
            names.add(((ARCAObject) it.next()).getName());
        }
        return names;
    }

    /**
     * Adds the criteria in the order given; a call with no arguments gives empty criteria.
     */
    private static ARCASearchCriteria criteria(ARCASearchCriterion... criteria) {
        ARCASearchCriteria searchCriteria = new ARCASearchCriteria();
        for (int i = 0; i < criteria.length; i++) {
            searchCriteria.add(criteria[i]);
        }
        return searchCriteria;
    }

    /**
     * Searches without an explicit size limit, asking for ATTRIBUTES, and keeps only the sorted
     * names.
     */
    private static Set find(PersonFinder finder, ARCASearchCriterion... criteria) throws Exception {
        return names(finder.getPerson(criteria(criteria), ATTRIBUTES));
    }

    private static Set set(String... values) {
        return new TreeSet(Arrays.asList(values));
    }

    @Test
    public void findsPersonsByIPNAndByCriteria() throws Exception {
        PersonFinder finder = employee.getBasicService().getPersonFinder();
        Person cached = finder.getPersonByIPN("lmoreau");
        assertEquals(LUC, cached.getName());
        // The lookup ignores case and returns the very same instance for the second call, so
        // persons found by IPN are cached.
        assertSame(cached, finder.getPersonByIPN("LMOREAU"));
        // Mail is readable through the session's reader even though this person was fetched
        // without an attribute list.
        assertEquals("lmoreau@pelderio.com", employee.getPersonReader().getStringAttributeOf(cached, MAIL));
        Person read = finder.getPersonByIPN("lmoreau", ATTRIBUTES);
        assertEquals("CC700", employee.getPersonReader().getStringAttributeOf(read, COST_CENTER));
        assertEquals("employees", read.getPersonSuperDomain().getName());
        // An unknown IPN yields null rather than an exception, and in a set lookup unknown IPNs
        // are simply left out of the result.
        assertNull(finder.getPersonByIPN("nobody"));
        assertEquals(set(LUC, NADIA), names(finder.getPersonByIPNSet(set("lmoreau", "nrobert", "nobody"))));
        assertEquals(set(LUC, NADIA), names(finder.getPersonByIPNSet(set("lmoreau", "nrobert"), ATTRIBUTES)));
        assertEquals(set(LUC, NADIA), find(finder, new CostCenterSC("CC700")));
    }

    @Test
    public void browsesPersonSuperDomains() throws Exception {
        PersonSuperDomainBrowser browser = employee.getBasicService().getPersonSuperDomainBrowser();
        // With the true flag the super domain named everyone is left out of the list.
        assertEquals(set("customers", "employees", "everyone", "suppliers"), names(browser.getAll()));
        assertEquals(set("customers", "employees", "suppliers"), names(browser.getAll(true)));
        // The name is matched without regard to case, as with IPNs.
        PersonSuperDomain suppliers = browser.getPersonSuperDomainByName("SUPPLIERS");
        assertEquals(1, suppliers.getID());
        assertEquals("Suppliers", employee.getPersonSuperDomainReader().getDisplayNameOf(suppliers));

        // A customer sees only the customers super domain; asking for a hidden one by name is an
        // access-control error, while an unknown name is not-found, so the two cases stay
        // distinct.
        PersonSuperDomainBrowser customerBrowser = login("cdurand").getBasicService().getPersonSuperDomainBrowser();
        assertEquals(set("customers"), names(customerBrowser.getAll()));
        try {
            customerBrowser.getPersonSuperDomainByName("employees");
            fail("hidden super domain returned");
        } catch (ARCAObjectAccessControlException expected) {
        }
        try {
            customerBrowser.getPersonSuperDomainByName("nowhere");
            fail("unknown super domain returned");
        } catch (ARCAObjectNotFoundException expected) {
        }
    }

    @Test
    public void eachCriterionKindFindsItsPersons() throws Exception {
        PersonFinder finder = employee.getBasicService().getPersonFinder();
        // One NameSC per operator: equals, starts-with, ends-with and contains each single out one
        // person.
        assertEquals(set(LUC), find(finder, new NameSC(ARCASearchCriterion.OP_EQUALS, "Luc Moreau")));
        assertEquals(set(NADIA), find(finder, new NameSC(ARCASearchCriterion.OP_STARTS_WITH, "Nadia R")));
        assertEquals(set(LUC), find(finder, new NameSC(ARCASearchCriterion.OP_ENDS_WITH, "oreau")));
        assertEquals(set("Paul Polyglotte"), find(finder, new NameSC(ARCASearchCriterion.OP_CONTAINS, "lyglo")));
        assertEquals(set(NADIA), find(finder, new AttributeSC(MAIL, ARCASearchCriterion.OP_STARTS_WITH, "nrob")));
        // The range from 1 June to 1 July 2020 covers the modification time of exactly one person.
        assertEquals(set(LUC), find(finder, new DateRangeSC(MODIFIED, date("20200601"), date("20200701"))));
        Person manager = finder.getPersonByIPN("nrobert");
        assertEquals(set(LUC), find(finder, new RelationSC(manager, ARCARelation.MANAGER)));
        PersonSuperDomain suppliers = employee.getBasicService().getPersonSuperDomainBrowser().getPersonSuperDomainByName("suppliers");
        // The super domain criterion is refused when used alone, so EVERYBODY is added to make a
        // legal combination.
        assertEquals(set("Sophie Lefevre"), find(finder, new PersonSuperDomainSC(suppliers), EVERYBODY));
        // The suspended-account criterion is given to the all-accounts finder, since the basic
        // finder refuses it.
        assertEquals(set("Alain Suspendu"), find(allAccounts(), AccountSuspendedSC.ACCOUNT_SUSPENDED_SC_TRUE,
                new NameSC(ARCASearchCriterion.OP_STARTS_WITH, "Al")));
    }

    @Test
    public void validationAcceptsWhatTheSearchAcceptsAndRefusesTheRest() throws Exception {
        PersonFinder finder = employee.getBasicService().getPersonFinder();
        // Accepted criteria make validateSearchCriterion return without throwing; it has no result
        // to check.
        finder.validateSearchCriterion(new DateRangeSC(MODIFIED, date("20200601"), date("20200701")));
        allAccounts().validateSearchCriterion(AccountSuspendedSC.ACCOUNT_SUSPENDED_SC_TRUE);
        Person manager = finder.getPersonByIPN("nrobert");

        // A one-letter name prefix is an illegal value, while the longer prefix searched earlier
        // is accepted.
        assertRefused(finder, new NameSC(ARCASearchCriterion.OP_STARTS_WITH, "N"), ARCAIllegalSearchValueException.class);
        // Ends-with is not allowed on mail, although starts-with and contains are.
        assertRefused(finder, new AttributeSC(MAIL, ARCASearchCriterion.OP_ENDS_WITH, "pelderio.com"), ARCAIllegalSearchOperatorException.class);
        // sn is not among the attributes this finder may search on.
        assertRefused(finder, new AttributeSC(ARCAAttributeName.ATT_SN, ARCASearchCriterion.OP_EQUALS, "Moreau"), ARCAUnauthorizedlSearchAttributeException.class);
        assertRefused(finder, new CostCenterSC(" "), ARCAIllegalSearchValueException.class);
        // A range whose start lies after its end is illegal, and so is the next one starting in
        // 2019, while a June 2020 start passes.
        assertRefused(finder, new DateRangeSC(MODIFIED, date("20200701"), date("20200601")), ARCAIllegalSearchValueException.class);
        assertRefused(finder, new DateRangeSC(MODIFIED, date("20190101"), date("20200701")), ARCAIllegalSearchValueException.class);
        // The single-date form of DateRangeSC on createTimestamp is refused because that attribute
        // isn't searchable.
        assertRefused(finder, new DateRangeSC(ARCAAttributeName.ATT_CREATETIMESTAMP, date("20200601")), ARCAUnauthorizedlSearchAttributeException.class);
        // The secretary relation can't be searched, unlike the manager relation used earlier.
        assertRefused(finder, new RelationSC(manager, ARCARelation.SECRETARY), ARCAUnauthorizedlRelationException.class);
        // The basic finder refuses the suspended-account criterion that the all-accounts finder
        // accepted above.
        assertRefused(finder, AccountSuspendedSC.ACCOUNT_SUSPENDED_SC_TRUE, ARCAIllegalSearchCriterionException.class);
        PersonSuperDomain employees = employee.getBasicService().getPersonSuperDomainBrowser().getPersonSuperDomainByName("employees");
        // A customer may not filter by a super domain he can't see.
        assertRefused(login("cdurand").getBasicService().getPersonFinder(), new PersonSuperDomainSC(employees),
                ARCAUnauthorizedlSearchCriterionException.class);

        // combination rules, checked by the search only
        assertSearchRefused(finder, ARCACombinedOnlySearchCriterionViolationException.class, new PersonSuperDomainSC(employees));
        // Two ranges on the same attribute in one search break the self-combination rule; like the
        // lone super domain criterion before it, this only shows up when the criteria are searched
        // together.
        assertSearchRefused(finder, ARCASelfCombinedSearchCriterionViolationException.class,
                new DateRangeSC(MODIFIED, date("20200601"), date("20200701")), new DateRangeSC(MODIFIED, date("20210301"), date("20210401")));
    }

    /**
     * Checks both paths for one criterion: validation must throw the expected class, and then a
     * search with that criterion alone must throw it too, so validation and search stay in step.
     */
    private static void assertRefused(PersonFinder finder, ARCASearchCriterion criterion, Class expected) throws Exception {
        try {
            finder.validateSearchCriterion(criterion);
            fail(criterion + " accepted");
        } catch (ARCASearchCriteriaException exc) {
            assertTrue(exc.getClass().getName(), expected.isInstance(exc));
        }
        assertSearchRefused(finder, expected, criterion);
    }

    /**
     * Passes only if find throws an ARCASearchCriteriaException that is an instance of the
     * expected class; the message names the class actually thrown.
     */
    private static void assertSearchRefused(PersonFinder finder, Class expected, ARCASearchCriterion... criteria) throws Exception {
        try {
            find(finder, criteria);
            fail(Arrays.asList(criteria) + " searched");
        } catch (ARCASearchCriteriaException exc) {
            assertTrue(exc.getClass().getName(), expected.isInstance(exc));
        }
    }

    @Test
    public void activeAccountsOnlyUnlessTheFinderServesAllAccounts() throws Exception {
        PersonFinder active = employee.getBasicService().getPersonFinder();
        NameSC byName = new NameSC(ARCASearchCriterion.OP_EQUALS, "Alain Suspendu");
        // The basic service's finder hides a suspended account in every form of lookup: by IPN
        // with and without attributes, and by search.
        assertNull(active.getPersonByIPN("asuspendu"));
        assertNull(active.getPersonByIPN("asuspendu", ATTRIBUTES));
        assertTrue(find(active, byName).isEmpty());
        // The account management and person management finders both return the suspended account,
        // by IPN and by search.
        PersonFinder[] all = { allAccounts(), employee.getPersonManagementService().getPersonFinder() };
        for (int i = 0; i < all.length; i++) {
            assertEquals("asuspendu", all[i].getPersonByIPN("asuspendu").getIPN());
            assertEquals(set("Alain Suspendu"), find(all[i], byName));
        }
    }

    @Test
    public void sizeLimitAndVisibilityBoundTheResults() throws Exception {
        PersonFinder finder = employee.getBasicService().getPersonFinder();
        // With an explicit limit of 1, a cost-center search matching two persons must throw rather
        // than return a truncated list.
        assertEquals(100, finder.getDefaultMaxResults());
        try {
            finder.getPerson(criteria(new CostCenterSC("CC700")), ATTRIBUTES, 1);
            fail("size limit not reported");
        } catch (ARCASizeLimitExceededException expected) {
        }

        // A supplier finds an employee but gets null for a customer, the same answer as for an
        // unknown IPN.
        PersonFinder supplierFinder = login("slefevre").getBasicService().getPersonFinder();
        assertEquals("jdupont", supplierFinder.getPersonByIPN("jdupont").getIPN());
        assertNull(supplierFinder.getPersonByIPN("cdurand"));
        assertNull(supplierFinder.getPersonByIPN("cdurand", ATTRIBUTES));
        Set domains = new TreeSet();
        // Gathers the super domain of every person the supplier can see; only employees and
        // suppliers may appear.
        for (Iterator it = supplierFinder.getPerson(criteria(EVERYBODY), ATTRIBUTES).iterator(); it.hasNext();) {
            domains.add(((Person) it.next()).getPersonSuperDomain().getName());
        }
        assertEquals(set("employees", "suppliers"), domains);
        // The employee's finder does include customers.
        assertTrue(find(finder, EVERYBODY).containsAll(set("Claire Durand", "Claude Martel")));
        // A customer finds himself and no other customer.
        assertEquals(set("Claire Durand"), find(login("cdurand").getBasicService().getPersonFinder(), EVERYBODY));
    }

    @Test
    public void readerFollowsTheLanguageOrder() throws Exception {
        ARCAAttributeName[] attributes = { ARCAAttributeName.ATT_CN, DISPLAY_NAME, ARCAAttributeName.ATT_PREFERREDLANGUAGE };
        // The session is opened with its own attribute list, which includes the preferred
        // language, so the user's language settings are loaded with it.
        ARCAUserSession session = mgr.getAuthenticationManager().createUserSession(
                new BasicAuthenticationInfoSource("ppolyglotte", "secret"), attributes);
        Person person = session.getBasicService().getPersonFinder().getPersonByIPN("ppolyglotte", attributes);
        PersonReader reader = session.getPersonReader();
        // preferred languages "it, fr": no Italian name, so the French one; no display name in
        // either nor without language, so the first extra language (en)
        assertEquals("Paul le Polyglotte", reader.getNameOf(person));
        assertEquals("Paul the Polyglot", reader.getStringAttributeOf(person, DISPLAY_NAME));
        // An explicit language with no value of its own gives the untagged name, not the French
        // one from the preferred list.
        assertEquals("Paul Polyglotte", reader.getNameOf(person, "it"));
        // a transient language replaces the preferred ones
        session.setTransientPreferredLanguage("de");
        // With the transient language set, the name falls back to the untagged value while the
        // display name has a value in that language.
        assertEquals("Paul Polyglotte", reader.getNameOf(person));
        assertEquals("Paul der Polyglott", reader.getStringAttributeOf(person, DISPLAY_NAME));
        // Clearing the transient language and telling the reader to ignore preferred languages
        // brings back the untagged name.
        session.clearTransientPreferredLanguage();
        reader.setUseUserPreferredLanguages(false);
        assertEquals("Paul Polyglotte", reader.getNameOf(person));
    }
}
