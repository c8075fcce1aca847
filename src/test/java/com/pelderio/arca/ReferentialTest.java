/*
 * Exercises browsing of flat and hierarchical referentials against the test directory, using the
 * login and shared mgr inherited from DirectoryTest. One session for jdupont is opened before the
 * tests. Small helpers get browsers from a session's basic service, build search criteria from
 * criterion lists, and reduce returned units to name lists that are compared as strings. The tests
 * cover whole-referential reads with and without getAll, single-root and multi-root trees, parent
 * and hierarchy chains, and relations between referentials. They also cover activity-state
 * filtering per user and the exceptions raised for unknown, mismatched or refused referentials.
 */
package com.pelderio.arca;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.pelderio.arca.elements.ARCARelation;
import com.pelderio.arca.interfaces.FlatReferentialUnitBrowser;
import com.pelderio.arca.interfaces.HierarchicalReferentialUnitBrowser;
import com.pelderio.arca.search.ARCASearchCriteria;
import com.pelderio.arca.search.ARCASearchCriterion;
import com.pelderio.arca.search.NameSC;
import com.pelderio.arca.search.ReferentialUnitActivityStateSC;
import com.pelderio.arca.search.ReferentialUnitTypeSC;

/** Flat and hierarchical referentials, browsed from a session. */
public class ReferentialTest extends DirectoryTest {

    /**
     * Expected DN of the sites root; child DNs are built by prefixing it, as ou=paris,ou=europe,
     * before it.
     */
    private static final String SITES = "ou=sites,ou=referentials,dc=pelderio,dc=com";

    /**
     * Set once in openSessions and read by tree, so every hierarchical browser in this class acts
     * as jdupont.
     */
    private static ARCAUserSession employee;

    /**
     * JUnit runs this once before any test of the class; tree and the tests read employee, so it
     * must run first.
     */
    @BeforeClass
    public static void openSessions() throws Exception {
        employee = login("jdupont");
    }

    /**
     * Takes the session as a parameter, unlike tree, so tests can browse flat referentials as
     * other users such as slefevre or cdurand.
     */
    private static FlatReferentialUnitBrowser flat(ARCAUserSession session, String name) throws Exception {
        return session.getBasicService().getFlatReferentialUnitBrowser(name);
    }

    private static HierarchicalReferentialUnitBrowser tree(String name) throws Exception {
        return employee.getBasicService().getHierarchicalReferentialUnitBrowser(name);
    }

    /**
     * Adds the criteria in argument order; with no arguments it returns an empty criteria object.
     */
    private static ARCASearchCriteria criteria(ARCASearchCriterion... criteria) {
        ARCASearchCriteria searchCriteria = new ARCASearchCriteria();
        for (ARCASearchCriterion criterion : criteria)
            searchCriteria.add(criterion);
        return searchCriteria;
    }

    /** The names of the units, sorted unless the order matters. */
    private static List<String> names(List<?> units, boolean sort) {
        List<String> names = new ArrayList<String>();
        for (Object unit : units)
            names.add(((ReferentialUnit) unit).getName());
        if (sort)
            Collections.sort(names);
        return names;
    }

    /**
     * Kept unsorted because the arrays passed here are hierarchy chains, ordered from the unit up
     * to the root, e.g. [paris, europe, sites].
     */
    private static List<String> names(HierarchicalReferentialUnit[] units) {
        List<Object> list = new ArrayList<Object>();
        Collections.addAll(list, (Object[]) units);
        return names(list, false);
    }

    @Test
    public void flatReferentialsAreBrowsedWithAndWithoutPreloading() throws Exception {
        FlatReferentialUnitBrowser accountTypes = flat(employee, "account-types");
        // account-types supports getAll, so the whole referential comes back; sorted, it gives
        // [normal, technical].
        assertEquals("[normal, technical]", names(accountTypes.getAll(), true).toString());
        assertEquals("Normal account", accountTypes.getFlatReferentialUnitById("normal").getDisplayName());

        FlatReferentialUnitBrowser countries = flat(employee, "countries");
        // countries reports no getAll support, and calling getAll anyway must throw instead of
        // returning units.
        assertFalse(countries.isGetAllSupported());
        try {
            countries.getAll();
            fail("getAll without preloading");
        } catch (ARCAOperationNotSupportedOnReferentialException expected) {
        }
        FlatReferentialUnit france = countries.getFlatReferentialUnitById("fr");
        assertEquals("eu", france.getType());
        // For this user the type search on world returns active and inactive units alike; adding
        // an activity state of false below narrows it to yu alone.
        assertEquals("[us, yu]", names(countries.getFlatReferentialUnit(criteria(new ReferentialUnitTypeSC("world"))), true).toString());
        assertEquals("[yu]", names(countries.getFlatReferentialUnit(criteria(new ReferentialUnitTypeSC("world"),
                new ReferentialUnitActivityStateSC(false))), true).toString());

        HierarchicalReferentialUnit emea = tree("orgs").getHierarchicalReferentialUnitById("emea");
        // Relation search from a hierarchical unit into this flat referential: the countries tied
        // to the emea org through the location relation.
        assertEquals("[de, fr]", names(countries.getFlatReferentialUnit(emea, new ARCARelation("location")), true).toString());

        // The reader turns a unit into display strings: its display name, and the display label of
        // its type code eu.
        ReferentialUnitReader reader = employee.getReferentialUnitReader("countries");
        assertEquals("France", reader.getDisplayNameOf(france));
        assertEquals("European Union", reader.getDisplayTypeOf(france));
        // Metadata from the shared manager: the type values in their listed order, and whether
        // units carry an activity state.
        FlatReferentialInfo info = mgr.getFlatReferentialInfo("countries");
        assertArrayEquals(new String[] {"eu", "world"}, info.getTypeValues());
        assertTrue(info.hasActivityState());
    }

    @Test
    public void ldapBasedSingleRootReferentialIsBrowsed() throws Exception {
        HierarchicalReferentialUnitBrowser sites = tree("sites");
        // getRoot is used here because sites has a unique root; the multi-root orgs case below
        // expects getRoot to throw.
        assertTrue(mgr.getHierarchicalReferentialInfo("sites").hasUniqueRoot());
        HierarchicalReferentialUnit root = sites.getRoot();
        assertEquals(SITES, root.getDN());
        assertTrue(root.isRoot());
        assertEquals("[americas, europe]", names(sites.getChildrenOf(root), true).toString());

        HierarchicalReferentialUnit paris = sites.getHierarchicalReferentialUnitById("paris");
        // DNs nest by LDAP containment: paris sits under europe, which sits under the sites root.
        assertEquals("ou=paris,ou=europe," + SITES, paris.getDN());
        assertEquals("europe", sites.getParentOf(paris).getName());
        // The chain starts at the unit itself and ends with the root, so the order is checked and
        // not sorted.
        assertEquals("[paris, europe, sites]", names(sites.getHierarchyOf(paris)).toString());
        assertEquals("[europe]", names(sites.getHierarchicalReferentialUnit(criteria(new NameSC(NameSC.OP_STARTS_WITH, "Eu"))), true).toString());
    }

    @Test
    public void attributeBasedReferentialIsBrowsed() throws Exception {
        HierarchicalReferentialUnitBrowser orgs = tree("orgs");
        // orgs has two roots, corp and labs, so the roots come from getRoots.
        assertEquals("[corp, labs]", names(orgs.getRoots(), true).toString());
        try {
            orgs.getRoot();
            fail("getRoot on a multi-root referential");
        } catch (ARCARootNotUniqueException expected) {
        }
        HierarchicalReferentialUnit corp = orgs.getHierarchicalReferentialUnitById("corp");
        List<?> children = orgs.getChildrenOf(corp);
        assertEquals("[sales]", names(children, false).toString());
        // The unit the children search cached is the one a look-up by identifier returns.
        HierarchicalReferentialUnit sales = (HierarchicalReferentialUnit) children.get(0);
        // assertSame checks identity, not equality: the look-up must hand back the very object the
        // children search returned.
        assertSame(sales, orgs.getHierarchicalReferentialUnit(sales.getARCAIdentifier()));

        HierarchicalReferentialUnit emea = orgs.getHierarchicalReferentialUnitById("emea");
        assertEquals("sales", orgs.getParentOf(emea).getName());
        assertEquals("[emea, sales, corp]", names(orgs.getHierarchyOf(emea)).toString());
        // emea is two levels below corp (emea, sales, corp), and isDescendantOf holds across that
        // depth.
        assertTrue(emea.isDescendantOf(corp));

        FlatReferentialUnit france = flat(employee, "countries").getFlatReferentialUnitById("fr");
        // The reverse direction of the location search above: from a flat country to the orgs
        // units tied to it by the organization relation.
        assertEquals("[emea]", names(orgs.getHierarchicalReferentialUnit(france, new ARCARelation("organization")), false).toString());
    }

    @Test
    public void firstLevelUnitOfSingleRootReferentialKeepsItsRoot() throws Exception {
        HierarchicalReferentialUnitBrowser sites = tree("sites");
        HierarchicalReferentialUnit europe = sites.getHierarchicalReferentialUnitById("europe");
        // A first-level unit's parent is the root itself, not null.
        assertEquals(SITES, sites.getParentOf(europe).getDN());
        assertEquals("[europe, sites]", names(sites.getHierarchyOf(europe)).toString());
        assertEquals("[sites]", names(sites.getHierarchyOf(sites.getRoot())).toString());
        // Only the root has no parent, and its hierarchy holds just itself.
        assertNull(sites.getParentOf(sites.getRoot()));
    }

    @Test
    public void activityFilteringFollowsTheUsersSuperDomain() throws Exception {
        // slefevre's session sees only active units: the same world search that gave jdupont us
        // and yu gives us alone.
        FlatReferentialUnitBrowser countries = flat(login("slefevre"), "countries");
        assertEquals("[us]", names(countries.getFlatReferentialUnit(criteria(new ReferentialUnitTypeSC("world"))), true).toString());
        assertEquals("[us]", names(countries.getFlatReferentialUnit(criteria(new ReferentialUnitTypeSC("world"),
                new ReferentialUnitActivityStateSC(true))), true).toString());
        // In this active-only mode a request for inactive units is refused with an exception
        // instead of an empty result.
        try {
            countries.getFlatReferentialUnit(criteria(new ReferentialUnitTypeSC("world"), new ReferentialUnitActivityStateSC(false)));
            fail("inactive units asked in active-only mode");
        } catch (ARCAIllegalSearchCriterionException expected) {
        }
        try {
            // The type value eu is accepted only together with other criteria, so a search on it
            // alone throws.
            flat(employee, "countries").getFlatReferentialUnit(criteria(new ReferentialUnitTypeSC("eu")));
            fail("combined-only type value searched alone");
        } catch (ARCACombinedOnlySearchCriterionViolationException expected) {
        }
    }

    @Test
    public void unknownOrForbiddenReferentialIsRefused() throws Exception {
        try {
            flat(employee, "planets");
            fail("unknown flat referential");
        } catch (ARCAUnknownReferentialException expected) {
        }
        try {
            // countries exists but is flat, so asking for a hierarchical browser of it counts as
            // an unknown referential.
            tree("countries");
            fail("flat referential browsed as hierarchical");
        } catch (ARCAUnknownReferentialException expected) {
        }
        try {
            employee.getReferentialUnitReader("planets");
            fail("reader of an unknown referential");
        } catch (ARCAUnknownReferentialException expected) {
        }
        try {
            // cdurand is refused when the browser is requested, before any search is made.
            flat(login("cdurand"), "countries");
            fail("referential not allowed to customers");
        } catch (ARCAServiceAccessControlException expected) {
        }
    }
}
