/*
 * Checks lookup and browsing of applications, application domains and categories through one
 * administrator session that all tests share. Applications are found by DN identifier, by
 * root-domain name plus application name, and by search criteria over the whole application base,
 * one root domain's subtree or one domain's level. The browsers are expected to hand back the very
 * same domain and category instances, checked with assertSame, and the readers supply names, full
 * names and a sort order. The last two tests cover refusals: unknown objects raise
 * ARCAObjectNotFoundException, and criteria the finder's rules reject raise the matching
 * ARCASearchCriteriaException subclass from both validation and search.
 */
package com.pelderio.arca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

import com.pelderio.arca.elements.ARCAAttributeName;
import com.pelderio.arca.interfaces.ApplicationDomainBrowser;
import com.pelderio.arca.interfaces.ApplicationFinder;
import com.pelderio.arca.interfaces.CategoryBrowser;
import com.pelderio.arca.search.ARCASearchCriteria;
import com.pelderio.arca.search.ARCASearchCriterion;
import com.pelderio.arca.search.AccountSuspendedSC;
import com.pelderio.arca.search.GenericEntityDomainSC;
import com.pelderio.arca.search.NameSC;

public class ApplicationFinderTest extends DirectoryTest {

    /**
     * Root of the application domains; the DNs below are built under it, such as the ledger
     * application in the finance domain of the corporate root.
     */
    private static final String BASE = "ou=domains,dc=pelderio,dc=com";

    private static final String LEDGER = "cn=ledger,ou=finance,ou=applications,ou=corporate," + BASE;

    private static final String CATEGORIES = "ou=categories,dc=pelderio,dc=com";

    private static final ARCAAttributeName[] ATTRIBUTES = { ARCAAttributeName.ATT_RENCATEGORY };

    private static ARCAUserSession session;

    private static ApplicationFinder finder;

    private static ApplicationDomainBrowser domains;

    @BeforeClass
    public static void openSessions() throws Exception {
        session = login("jdupont");
        finder = session.getBasicService().getApplicationFinder();
        domains = session.getBasicService().getApplicationDomainBrowser();
    }

    /**
     * Wraps a single criterion, because the finder searches with a criteria set.
     */
    private static ARCASearchCriteria criteria(ARCASearchCriterion criterion) {
        ARCASearchCriteria criteria = new ARCASearchCriteria();
        criteria.add(criterion);
        return criteria;
    }

    /**
     * Compares results as sets of names, so the order in which the finder returns objects does not
     * matter; two objects with the same name collapse into one.
     */
    private static Set namesOf(List objects) {
        Set names = new HashSet();
        for (Iterator it = objects.iterator(); it.hasNext();)
            names.add(((ARCAObject) it.next()).getName());
        return names;
    }

    private static Set set(String[] names) {
        return new HashSet(Arrays.asList(names));
    }

    @Test
    public void findsAnApplicationThreeWays() throws Exception {
        Application byId = finder.getApplication(new ARCAIdentifier(LEDGER), ATTRIBUTES);
        assertEquals("ledger", byId.getName());
        Application byName = finder.getApplication("corporate", "ledger", ATTRIBUTES);
        // Both lookup forms must land on the same directory entry, compared through the identifier
        // rather than object identity.
        assertEquals(byId.getARCAIdentifier(), byName.getARCAIdentifier());

        // by criteria: the whole application base, one root domain's subtree, one domain's level
        assertEquals(set(new String[] { "ledger" }),
                namesOf(finder.getApplication(criteria(new NameSC(ARCASearchCriterion.OP_STARTS_WITH, "le")), ATTRIBUTES)));
        ARCASearchCriteria startsWithLe = criteria(new NameSC(ARCASearchCriterion.OP_STARTS_WITH, "le"));
        assertEquals(set(new String[] { "ledger" }), namesOf(finder.getApplication("corporate", startsWithLe, ATTRIBUTES)));
        // The same criterion under another, existing root domain yields an empty list, not an
        // exception.
        assertTrue(finder.getApplication("partners", startsWithLe, ATTRIBUTES).isEmpty());
        ApplicationDomain corporate = domains.getDomainByRootName("corporate");
        // A domain criterion on the root domain matches only the applications directly at that
        // level: the ledger in the finance subdomain is not included.
        assertEquals(set(new String[] { "intranet", "portal" }),
                namesOf(finder.getApplication(criteria(new GenericEntityDomainSC(corporate)), ATTRIBUTES)));
        // Restricting the search to the ledger's own domain under the corporate root finds the
        // ledger alone.
        assertEquals(set(new String[] { "ledger" }), namesOf(finder.getApplication("corporate",
                criteria(new GenericEntityDomainSC(domains.getDomainOf(byId))), ATTRIBUTES)));

        // The display name comes from the entry and differs from the name used in the DN.
        assertEquals("General ledger", session.getApplicationReader().getDisplayNameOf(byId));
    }

    @Test
    public void browsesApplicationDomains() throws Exception {
        List roots = domains.getRoots();
        assertEquals(set(new String[] { "admin", "corporate", "partners" }), namesOf(roots));
        ApplicationDomain corporate = domains.getDomainByRootName("corporate");
        // assertSame requires the very same instance from both lookups, not just an equal copy.
        assertSame(corporate, domains.getDomain(new ARCAIdentifier("ou=applications,ou=corporate," + BASE)));
        ApplicationDomain finance = domains.getDomainOf(finder.getApplication(new ARCAIdentifier(LEDGER), ATTRIBUTES));
        assertSame(corporate, finance.getParent());
        assertSame(corporate, finance.getRoot());
        assertEquals("/corporate/finance", finance.getFullName());

        // the reader names a root domain by its root name, as the domain does
        GenericEntityDomainReader reader = session.getGenericEntityDomainReader();
        assertEquals("corporate", reader.getNameOf(corporate));
        assertEquals("finance", reader.getNameOf(finance));
        // The reader's full name drops the leading slash that the domain's own getFullName has.
        assertEquals("corporate/finance", reader.getFullNameOf(finance));
        // With a dot separator and a false flag, the reader returns just the domain's own name
        // here.
        assertEquals("finance", reader.getFullNameOf(finance, ".", false));

        // Finance is put first and the list is reversed, so the input is not already sorted; the
        // comparator must place the child right after its parent, ordered by full name.
        List sorted = new ArrayList(roots);
        sorted.add(0, finance);
        Collections.reverse(sorted);
        Collections.sort(sorted, reader.getComparator());
        List fullNames = new ArrayList();
        for (Iterator it = sorted.iterator(); it.hasNext();)
            fullNames.add(((GenericEntityDomain) it.next()).getFullName());
        assertEquals(Arrays.asList(new String[] { "/admin", "/corporate", "/corporate/finance", "/partners" }), fullNames);
    }

    @Test
    public void browsesCategories() throws Exception {
        CategoryBrowser categories = session.getBasicService().getCategoryBrowser();
        assertEquals(set(new String[] { "business", "tools" }), namesOf(categories.getRoots()));
        Category business = categories.getCategory(new ARCAIdentifier("cn=business," + CATEGORIES));
        List children = business.getChildCategories();
        // The business category is expected to have exactly one child, the accounting category.
        assertEquals(1, children.size());
        Category accounting = (Category) children.get(0);
        assertSame(business, accounting.getParent());
        assertEquals(Collections.singletonList(accounting),
                categories.getCategory(criteria(new NameSC(ARCASearchCriterion.OP_EQUALS, "accounting"))));
        assertEquals("business/accounting", session.getCategoryReader().getFullNameOf(accounting));

        Application ledger = finder.getApplication(new ARCAIdentifier(LEDGER), ATTRIBUTES);
        List ofLedger = categories.getCategoriesOf(ledger);
        // An application's categories can sit at different levels: here a child category and a
        // root one.
        assertEquals(set(new String[] { "accounting", "tools" }), namesOf(ofLedger));
        assertTrue(ofLedger.contains(accounting));
        assertTrue(categories.getCategoriesOf(finder.getApplication("corporate", "portal", ATTRIBUTES)).isEmpty());
    }

    @Test
    public void unknownObjectsAreNotFound() throws Exception {
        // A well-formed DN under an existing domain that names no entry.
        ARCAIdentifier nothing = new ARCAIdentifier("cn=nothing,ou=applications,ou=corporate," + BASE);
        try {
            finder.getApplication(nothing, ATTRIBUTES);
            fail("unknown application by id found");
        } catch (ARCAObjectNotFoundException expected) {
        }
        try {
            finder.getApplication("corporate", "nothing", ATTRIBUTES);
            fail("unknown application by name found");
        } catch (ARCAObjectNotFoundException expected) {
        }
        try {
            // An unknown root domain name fails with not-found even for a criteria search, unlike
            // a known root with no match.
            finder.getApplication("nowhere", criteria(new NameSC(ARCASearchCriterion.OP_EQUALS, "portal")), ATTRIBUTES);
            fail("unknown root domain searched");
        } catch (ARCAObjectNotFoundException expected) {
        }
        try {
            finder.getApplication("nowhere", "portal", ATTRIBUTES);
            fail("application found in an unknown root domain");
        } catch (ARCAObjectNotFoundException expected) {
        }
        try {
            domains.getDomainByRootName("nowhere");
            fail("unknown root domain browsed");
        } catch (ARCAObjectNotFoundException expected) {
        }
        try {
            session.getBasicService().getCategoryBrowser().getCategory(new ARCAIdentifier("cn=nothing," + CATEGORIES));
            fail("unknown category found");
        } catch (ARCAObjectNotFoundException expected) {
        }
    }

    @Test
    public void criteriaTheRulesRefuse() throws Exception {
        ApplicationDomain finance = (ApplicationDomain) domains.getDomainByRootName("corporate").getChildDomains().get(0);
        // A domain criterion built with the extra true argument is refused by the rules, although
        // the plain domain criterion used earlier is accepted.
        assertRefused(new GenericEntityDomainSC(finance, true), ARCAIllegalSearchCriterionException.class);
        assertRefused(AccountSuspendedSC.ACCOUNT_SUSPENDED_SC_TRUE, ARCAIllegalSearchCriterionException.class);
        // Three kinds of refusal follow: an operator the rules do not allow for names, and a value
        // the rules reject. A one-letter prefix is expected to be refused, while the two-letter
        // prefix used earlier is accepted.
        assertRefused(new NameSC(ARCASearchCriterion.OP_CONTAINS, "edge"), ARCAIllegalSearchOperatorException.class);
        assertRefused(new NameSC(ARCASearchCriterion.OP_STARTS_WITH, "l"), ARCAIllegalSearchValueException.class);
        try {
            // An empty criteria set gets its own exception, separate from the per-criterion
            // checks.
            finder.getApplication(new ARCASearchCriteria(), ATTRIBUTES);
            fail("empty criteria searched");
        } catch (ARCAEmptySearchCriteriaException expected) {
        }
    }

    /**
     * Each refused criterion must fail the same way through validateSearchCriterion and through an
     * actual search. The exception is caught as the common base class and then tested with
     * isInstance, so a subclass of the expected type also passes.
     */
    private static void assertRefused(ARCASearchCriterion criterion, Class expected) throws Exception {
        try {
            finder.validateSearchCriterion(criterion);
            fail(criterion + " validated");
        } catch (ARCASearchCriteriaException exc) {
            assertTrue(exc.getClass().getName(), expected.isInstance(exc));
        }
        try {
            finder.getApplication(criteria(criterion), ATTRIBUTES);
            fail(criterion + " searched");
        } catch (ARCASearchCriteriaException exc) {
            assertTrue(exc.getClass().getName(), expected.isInstance(exc));
        }
    }
}
