/*
 * Tests loading, finding and reading roles, groups sets and groups through one session for
 * jdupont, opened before the tests. Loaders fill an application or groups set, getLoadedRole and
 * getLoadedGroup then read from that same object, and readers return direct members, final members
 * or member identifiers. Finders search by identifier or by relation criteria, where the owner
 * side of a RelationSC picks the direction of the relation. Helpers fetch the intranet application
 * with renGroupsSet, reduce lists of ARCAObject to sorted sets of names or DNs, and build
 * single-criterion searches. Base-role and base-group extensions are checked to stay attached to
 * their bases and never appear as roles or groups of their own.
 */
package com.pelderio.arca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;

import com.pelderio.arca.elements.ARCAAttributeName;
import com.pelderio.arca.elements.ARCARelation;
import com.pelderio.arca.interfaces.GroupLoader;
import com.pelderio.arca.interfaces.GroupsSetFinder;
import com.pelderio.arca.interfaces.RoleFinder;
import com.pelderio.arca.interfaces.RoleLoader;
import com.pelderio.arca.search.ARCASearchCriteria;
import com.pelderio.arca.search.RelationSC;

/** Roles, groups sets and groups loaded, found and read through a session. */
public class RoleGroupLoaderTest extends DirectoryTest {

    /**
     * DN of the corporate domain's groups-set branch; together with PARTNERS it is used to build
     * groups-set and group DNs, and to tell the two root domains apart.
     */
    private static final String CORPORATE = "ou=groupssets,ou=corporate,ou=domains,dc=pelderio,dc=com";
    private static final String PARTNERS = "ou=groupssets,ou=partners,ou=domains,dc=pelderio,dc=com";
    /**
     * DN of the intranet application; its roles are expected directly under it, e.g. cn=editors
     * followed by this DN.
     */
    private static final String INTRANET = "cn=intranet,ou=applications,ou=corporate,ou=domains,dc=pelderio,dc=com";
    /**
     * DN of group alpha in the corporate projects groups set; editors holds this group as a
     * member.
     */
    private static final String ALPHA = "cn=alpha,cn=projects," + CORPORATE;
    /**
     * Only cn is requested for loaded person members, which is the name the sets below compare.
     */
    private static final ARCAAttributeName[] PERSON_ATTRIBUTES = { new ARCAAttributeName("cn") };

    private static ARCAUserSession session;

    @BeforeClass
    public static void openSessions() throws Exception {
        session = login("jdupont");
    }

    /**
     * Called for each use; loaded roles are read back from the instance they were loaded into, so
     * tests keep the returned object.
     */
    private static Application intranet() throws Exception {
        return session.getBasicService().getApplicationFinder().getApplication("corporate", "intranet",
                new ARCAAttributeName[] { new ARCAAttributeName("renGroupsSet") });
    }

    /**
     * A TreeSet sorts and drops duplicates, so comparisons ignore order and repetition; every
     * element must be an ARCAObject.
     */
    private static Set names(List objects) {
        Set names = new TreeSet();
        for (Iterator it = objects.iterator(); it.hasNext();)
            names.add(((ARCAObject) it.next()).getName());
        return names;
    }

    private static Set set(String[] values) {
        return new TreeSet(Arrays.asList(values));
    }

    /**
     * Same as names but with DNs; a single-element set prints as [dn], which the relation tests
     * compare.
     */
    private static Set dns(List objects) {
        Set dns = new TreeSet();
        for (Iterator it = objects.iterator(); it.hasNext();)
            dns.add(((ARCAObject) it.next()).getDN());
        return dns;
    }

    @Test
    public void rolesOfAnApplicationWithDirectAndFinalMembers() throws Exception {
        Application application = intranet();
        RoleLoader loader = session.getBasicService().getRoleLoader();
        // Only one generic group counts after loading all roles, because the extension is attached
        // to editors and not counted itself.
        loader.loadAllRoles(application);
        // The extension is attached to its base, not loaded as a role of its own.
        assertEquals(1, application.countLoadedGenericGroups());
        Role editors = application.getLoadedRole("editors");
        RoleReader reader = session.getRoleReader();

        // Direct members mix kinds: two persons named by cn plus the group alpha.
        loader.loadDirectMembers(editors, PERSON_ATTRIBUTES);
        assertEquals(set(new String[] { "Marie Martin", "Sophie Lefevre", "alpha" }),
                names(reader.getDirectMembers(editors)));
        // Group members are kept as identifiers; the first one renders as alpha's DN.
        assertEquals(ALPHA, reader.getGroupMembersIds(editors).get(0).toString());

        // Final members: direct persons, the extension's person, the group's and its extension's persons.
        loader.loadFinalMembers(editors, PERSON_ATTRIBUTES);
        // Set comparison: a person reached by more than one path still counts once, giving these
        // four names.
        assertEquals(set(new String[] { "Claire Durand", "Jean Dupont", "Marie Martin", "Sophie Lefevre" }),
                names(reader.getFinalMembers(editors)));
    }

    @Test
    public void groupsOfAGroupsSetWithMembers() throws Exception {
        // Looked up by identifier with an empty attribute array, so no extra attributes are
        // requested.
        GroupsSet projects = session.getBasicService().getGroupsSetFinder().getGroupsSet(new ARCAIdentifier("cn=projects," + CORPORATE), new ARCAAttributeName[0]);
        assertEquals("Corporate projects", session.getGroupsSetReader().getDisplayNameOf(projects));
        GroupLoader loader = session.getBasicService().getGroupLoader();
        loader.loadAllGroups(projects);
        // One loaded group, alpha; its extension alpha-ext1 is not counted as a group of its own.
        assertEquals(1, projects.countLoadedGenericGroups());
        Group alpha = projects.getLoadedGroup("alpha");

        loader.loadDirectMembers(alpha, PERSON_ATTRIBUTES);
        assertEquals(set(new String[] { "Claire Durand", "Jean Dupont" }),
                names(session.getGroupReader().getDirectMembers(alpha)));

        // The management service's finder sees the same alpha, with its two person members
        // matching the direct members above.
        Group found = session.getApplicationManagementService().getGroupFinder().getGroup(new ARCAIdentifier(ALPHA), true);
        assertEquals(2, session.getGroupReader().getPersonMembersIds(found).size());
    }

    @Test
    public void findARole() throws Exception {
        // roleNamed loads only editors onto a freshly fetched intranet application.
        Role editors = roleNamed("editors");
        // Owner on the target side: the roles whose base is the given role, i.e. its extensions.
        List extensions = roleFinder().getRole(criteria(new RelationSC(editors, ARCARelation.BASE, RelationSC.OWNER_TARGET)), true);
        assertEquals("[cn=editors-ext1," + INTRANET + "]", dns(extensions).toString());
        // The returned role carries its application, which resolves to the intranet DN.
        assertEquals(INTRANET, ((Role) extensions.get(0)).getApplication().getDN());
    }

    @Test
    public void findAGroupsSetUnderARootDomain() throws Exception {
        GroupsSetFinder finder = session.getBasicService().getGroupsSetFinder();
        ARCASearchCriteria usedByIntranet = criteria(new RelationSC(intranet(), new ARCARelation("groups-set")));
        // The groups-set relation from intranet gives two groups sets with no domain named, and
        // one per root domain when a domain name is passed.
        assertEquals(2, finder.getGroupsSet(usedByIntranet, new ARCAAttributeName[0]).size());
        assertEquals("[cn=projects," + PARTNERS + "]", dns(finder.getGroupsSet("partners", usedByIntranet, new ARCAAttributeName[0])).toString());
        assertEquals("[cn=projects," + CORPORATE + "]", dns(finder.getGroupsSet("corporate", usedByIntranet, new ARCAAttributeName[0])).toString());

        // getDomainByRootName maps a root name to its domain, and getDomainOf maps a groups set
        // back to the same domain.
        GroupsSetDomain partners = session.getBasicService().getGroupsSetDomainBrowser().getDomainByRootName("partners");
        assertEquals(PARTNERS, partners.getDN());
        GroupsSet found = (GroupsSet) finder.getGroupsSet("partners", usedByIntranet, new ARCAAttributeName[0]).get(0);
        assertEquals(PARTNERS, session.getBasicService().getGroupsSetDomainBrowser().getDomainOf(found).getDN());
    }

    @Test
    public void roleFoundThroughARelation() throws Exception {
        Role editors = roleNamed("editors");
        // The first extension of editors, found by the same target-side search used in findARole.
        Role extension = (Role) roleFinder().getRole(criteria(new RelationSC(editors, ARCARelation.BASE, RelationSC.OWNER_TARGET)), false).get(0);
        // Owner on the object side: the roles named in the extension's base-role attribute.
        List bases = roleFinder().getRole(criteria(new RelationSC(extension, ARCARelation.BASE, RelationSC.OWNER_OBJECT)), true);
        assertEquals("[cn=editors," + INTRANET + "]", dns(bases).toString());
        assertEquals(INTRANET, ((Role) bases.get(0)).getApplication().getDN());
        // A base role names no base: nothing to find.
        assertTrue(roleFinder().getRole(criteria(new RelationSC(editors, ARCARelation.BASE, RelationSC.OWNER_OBJECT)), true).isEmpty());
    }

    @Test
    public void groupExtensionIsRecognisedAsAnExtension() throws Exception {
        // renBaseGroup in the entry meets Group's renbasegroup: the extension is no group of its own.
        try {
            session.getApplicationManagementService().getGroupFinder().getGroup(new ARCAIdentifier("cn=alpha-ext1,cn=projects," + CORPORATE), true);
            fail("extension found as a group");
        } catch (ARCAObjectNotFoundException expected) {
        }
        GroupsSet projects = session.getBasicService().getGroupsSetFinder().getGroupsSet(new ARCAIdentifier("cn=projects," + CORPORATE), new ARCAAttributeName[0]);
        GroupLoader loader = session.getBasicService().getGroupLoader();
        try {
            // Loading by name within the groups set refuses the extension in the same way as the
            // finder.
            loader.loadGroup(projects, "alpha-ext1");
            fail("extension loaded as a group");
        } catch (ARCAObjectNotFoundException expected) {
        }
        loader.loadGroup(projects, "alpha");
        // cdurand's identifier is expected among alpha's person members.
        assertTrue(session.getGroupReader().getPersonMembersIds(projects.getLoadedGroup("alpha"))
                .contains(new ARCAIdentifier("uid=cdurand,ou=people,dc=pelderio,dc=com")));
    }

    @Test
    public void unknownRoleOrGroupIsNotFound() throws Exception {
        try {
            session.getBasicService().getRoleLoader().loadRole(intranet(), "nobody");
            fail("unknown role loaded");
        } catch (ARCAObjectNotFoundException expected) {
            // indexOf > 0 requires the role text somewhere after the start of the message, not at
            // position zero.
            assertTrue(expected.getMessage(), expected.getMessage().indexOf("Role 'nobody'") > 0);
        }
        GroupsSet projects = session.getBasicService().getGroupsSetFinder().getGroupsSet(new ARCAIdentifier("cn=projects," + PARTNERS), new ARCAAttributeName[0]);
        try {
            session.getBasicService().getGroupLoader().loadGroup(projects, "nobody");
            fail("unknown group loaded");
        } catch (ARCAObjectNotFoundException expected) {
            // The full message names the groups set by DN, then the group by name.
            assertEquals("GroupsSet 'cn=projects," + PARTNERS + "' - Group 'nobody' not found", expected.getMessage());
        }
        try {
            session.getApplicationManagementService().getGroupFinder().getGroup(new ARCAIdentifier("cn=nobody,cn=projects," + PARTNERS), false);
            fail("unknown group found");
        } catch (ARCAObjectNotFoundException expected) {
        }
    }

    /**
     * Looked up again on each call from the management service, unlike the loaders, which come
     * from the basic service.
     */
    private static RoleFinder roleFinder() throws Exception {
        return session.getApplicationManagementService().getRoleFinder();
    }

    /**
     * Fetches intranet, loads just the named role onto it, and returns it from that application's
     * loaded roles.
     */
    private static Role roleNamed(String name) throws Exception {
        Application application = intranet();
        session.getBasicService().getRoleLoader().loadRole(application, name);
        return application.getLoadedRole(name);
    }

    /**
     * Wraps one relation criterion into a criteria object for the finders.
     */
    private static ARCASearchCriteria criteria(RelationSC criterion) {
        ARCASearchCriteria criteria = new ARCASearchCriteria();
        criteria.add(criterion);
        return criteria;
    }
}
