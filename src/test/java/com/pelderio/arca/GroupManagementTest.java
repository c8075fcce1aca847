/*
 * Exercises the administration of groups sets and groups, and group membership, through two
 * sessions opened once for the class: groupmgt-admin, an employee, and groupmgt-supplier. The
 * tests cover the life cycle of a groups set with its management role, group creation, rename and
 * deletion, members that overflow a full group into extension entries, the limits a supplier works
 * under, and refusals. Each result is checked through the managers and also on the raw entries,
 * compared as lower-cased sorted sets so that the case of DNs does not matter. The sessions open
 * after DirectoryTest has started the directory context.
 */
package com.pelderio.arca;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;

import com.pelderio.arca.auth.BasicAuthenticationInfoSource;
import com.pelderio.arca.elements.ARCAAttributeName;
import com.pelderio.arca.elements.ARCARelation;
import com.pelderio.arca.interfaces.GroupManager;
import com.pelderio.arca.interfaces.GroupsSetManager;
import com.unboundid.ldap.sdk.Entry;

/**
 * Groups-set and group management and group membership from sessions against the
 * directory. groupmgt-admin (employees) holds the management role of the groups set groupmgt in
 * domains-management; groupmgt-supplier (suppliers) holds a PDM role naming the person management
 * domain ou=groupmgt-acme. Group size limit: 3.
 */
public class GroupManagementTest extends DirectoryTest {

    private static final String BASE = "dc=pelderio,dc=com";
    private static final String EMPLOYEES = "ou=employees,ou=superdomains," + BASE;
    private static final String MANAGEMENT = "cn=domains-management,ou=applications,ou=admin,ou=domains," + BASE;
    private static final String GROUPMGT = "cn=groupmgt,ou=groupssets,ou=corporate,ou=domains," + BASE;
    /**
     * Groups inside the groupmgt groups set: big, which can take extensions, and mixed, which
     * holds members of both super domains.
     */
    private static final String BIG = "cn=big," + GROUPMGT;
    private static final String MIXED = "cn=mixed," + GROUPMGT;
    private static final ARCAAttributeName DESCRIPTION = ARCAAttributeName.ATT_DESCRIPTION;

    private static ARCAUserSession admin;
    private static ARCAUserSession supplier;

    /**
     * The name differs from DirectoryTest's startDirectoryContext, so it does not hide it; JUnit
     * runs the superclass method first, so mgr is set when these logins run.
     */
    @BeforeClass
    public static void openSessions() throws Exception {
        admin = loginAfresh("groupmgt-admin");
        supplier = loginAfresh("groupmgt-supplier");
    }

    /**
     * Passes an explicit empty list of person attributes to createUserSession, unlike
     * DirectoryTest.login.
     */
    private static ARCAUserSession loginAfresh(String ipn) throws Exception {
        return mgr.getAuthenticationManager().createUserSession(new BasicAuthenticationInfoSource(ipn, "secret"),
            new ARCAAttributeName[0]);
    }

    private static Person person(ARCAUserSession session, String ipn) throws Exception {
        return session.getBasicService().getPersonFinder().getPersonByIPN(ipn);
    }

    private static Set set(Object... values) {
        return new HashSet(Arrays.asList(values));
    }

    private static Group group(ARCAUserSession session, String dn) throws Exception {
        return session.getGroupsSetManagementService().getGroupFinder().getGroup(new ARCAIdentifier(dn), true);
    }

    private static Entry entry(String dn) throws Exception {
        return TestDirectory.server().getEntry(dn);
    }

    /** The values of an attribute, lower-cased and sorted (the library writes members lower-cased). */
    private static Set values(String dn, String attribute) throws Exception {
        // A TreeSet keeps the values sorted for readable failure messages; Set.equals still
        // matches it against the HashSets built by set().
        Set set = new TreeSet();
        String[] values = entry(dn).getAttributeValues(attribute);
        // getAttributeValues gives null when the attribute is absent, and the null guard turns
        // that into an empty set, which is what the checks on emptied groups expect.
        for (int i = 0; values != null && i < values.length; i++) {
            set.add(values[i].toLowerCase());
        }
        return set;
    }

    /**
     * Reduces a list of directory objects to their DNs so lists can be compared as sets.
     */
    private static Set dns(List objects) {
        Set set = new TreeSet();
        for (Iterator it = objects.iterator(); it.hasNext();) {
            set.add(((ARCAObject) it.next()).getDN());
        }
        return set;
    }

    private static GroupsSetDomain corporate(ARCAUserSession session) throws Exception {
        return session.getBasicService().getGroupsSetDomainBrowser().getDomainByRootName("corporate");
    }

    @Test
    public void groupsSetAndGroupLifecycle() throws Exception {
        GroupsSetManager manager = admin.getGroupsSetManagementService().getGroupsSetManager();
        GroupsSetDomain corporate = corporate(admin);
        // The management application of the corporate domain is domains-management, under which
        // the groups-set roles live.
        assertEquals(MANAGEMENT, manager.getGroupsSetManagementApplication(corporate).getDN());
        assertEquals(set(GROUPMGT), dns(manager.getManageableGroupsSets(corporate)));
        // Asking for extra attributes does not change which groups sets are manageable.
        assertEquals(set(GROUPMGT), dns(manager.getManageableGroupsSets(corporate, new ARCAAttributeName[] { DESCRIPTION })));

        GroupsSetModel model = manager.getGroupsSetModel();
        model.setName("groupmgt-new");
        model.setAttributeValue(DESCRIPTION, "New set");
        // Creating a groups set also creates a role of the same name under domains-management,
        // linked both ways: owner on the set, seeAlso on the role. The role's manager and member
        // classes are the employees super domain.
        GroupsSet created = manager.createGroupsSet(corporate, model);
        String setDn = "cn=groupmgt-new,ou=groupssets,ou=corporate,ou=domains," + BASE;
        String roleDn = "cn=groupmgt-new," + MANAGEMENT;
        assertEquals(setDn, created.getDN());
        assertEquals(set(roleDn), values(setDn, "owner"));
        assertEquals(set(setDn), values(roleDn, "seeAlso"));
        assertEquals(set(EMPLOYEES), values(roleDn, "renManagerClass"));
        assertEquals(set(EMPLOYEES), values(roleDn, "renMemberClass"));
        // Model read back from the created set with no extra attributes; only the description is
        // changed and written.
        GroupsSetModel update = manager.getGroupsSetModel(created, new ARCAAttributeName[0]);
        update.setAttributeValue(DESCRIPTION, "Renewed set");
        manager.updateGroupsSet(update);
        assertEquals("Renewed set", entry(setDn).getAttributeValue("description"));

        GroupModel groupModel = manager.getGroupModel(created);
        groupModel.setName("g1");
        groupModel.setAttributeValue(DESCRIPTION, "Group one");
        // The member class is the admin's super domain, so the stored renMemberClass is the
        // employees super domain.
        groupModel.addRelationObject(ARCARelation.MEMBER_CLASS, admin.getUser().getPersonSuperDomain());
        Group group = manager.createGroup(groupModel);
        // the owner plugin gives the group the owner of its groups set
        assertEquals(set(roleDn), values("cn=g1," + setDn, "owner"));
        assertEquals(set(EMPLOYEES), values("cn=g1," + setDn, "renMemberClass"));
        GroupModel groupUpdate = manager.getGroupModel(group);
        groupUpdate.setAttributeValue(DESCRIPTION, "Group 1");
        manager.updateGroup(groupUpdate);
        assertEquals("Group 1", entry("cn=g1," + setDn).getAttributeValue("description"));
        // The rename updates the given Group object's DN in place and keeps its attributes; the
        // old entry is gone.
        manager.renameGroup(group, "g2");
        assertNull(entry("cn=g1," + setDn));
        assertEquals("cn=g2," + setDn, group.getDN());
        assertEquals("Group 1", entry(group.getDN()).getAttributeValue("description"));
        manager.deleteGroup(group);
        assertNull(entry("cn=g2," + setDn));

        // Deleting the groups set also removes its management role entry.
        manager.deleteGroupsSet(created);
        assertNull(entry(setDn));
        assertNull(entry(roleDn));
    }

    @Test
    public void employeeVariantExtendsAFullGroup() throws Exception {
        GroupManager manager = admin.getGroupsSetManagementService().getGroupManager();
        // An employee's session gets the employee variant of the group manager.
        assertEquals(GroupManagerRenaultImpl.class, manager.getClass());
        Group big = group(admin, BIG);
        Person e1 = person(admin, "groupmgt-e1");
        Person e3 = person(admin, "groupmgt-e3");
        Person self = admin.getUser();
        assertTrue(manager.isManageable(big));
        // e1 is already a member, so validation returns only e3 as the member that would actually
        // be added.
        assertEquals(set(e3), manager.validateAddMembers(big, set(e1, e3)));

        // the batch fills the entry exactly: no extension
        assertEquals(set(e3), manager.addMembers(big, set(e1, e3)));
        assertFalse(manager.isExtended(big));
        assertEquals(0, manager.countExtensions(big));
        assertNull(entry("cn=big-ext1," + GROUPMGT));

        // the entry is full: the next member goes to a new extension, built from the base group
        assertEquals(set(self), manager.addMembers(big, set(self)));
        assertTrue(manager.isExtended(big));
        assertEquals(1, manager.countExtensions(big));
        assertArrayEquals(new String[] { "big-ext1" }, manager.getExtensionNames(big));
        String extension = "cn=big-ext1," + GROUPMGT;
        // The extension points back to big through renBaseGroup and takes over big's member class
        // and its owner, the groupmgt role.
        assertEquals(set(BIG), values(extension, "renBaseGroup"));
        assertEquals(set(self.getDN().toLowerCase()), values(extension, "uniqueMember"));
        assertEquals(set(EMPLOYEES), values(extension, "renMemberClass"));
        assertEquals(set("cn=groupmgt," + MANAGEMENT), values(extension, "owner"));
        // Direct members are loaded and then read at index 1; they hold only self, the one member
        // placed in big-ext1.
        manager.loadDirectMembers(big, 1, new ARCAAttributeName[0]);
        assertEquals(Arrays.asList(new Person[] { self }), manager.getDirectMembers(big, 1));

        assertEquals(set(e1, self), manager.validateRemoveMembers(big, set(e1, self)));
        // Removal reaches members in both the base entry and the extension; the extension entry
        // remains but holds no members.
        assertEquals(set(e1, self), manager.removeMembers(big, set(e1, self)));
        assertEquals(set("uid=groupmgt-e2,ou=people," + BASE, "uid=groupmgt-e3,ou=people," + BASE), values(BIG, "uniqueMember"));
        assertEquals(set(), values(extension, "uniqueMember"));
    }

    @Test
    public void supplierVariantManagesItsOwnAndItsManagedDomains() throws Exception {
        GroupManager manager = supplier.getGroupsSetManagementService().getGroupManager();
        // A supplier's session gets the supplier variant of the group manager.
        assertEquals(GroupManagerSupplierImpl.class, manager.getClass());
        Group mixed = group(supplier, MIXED);
        Person managed = person(supplier, "groupmgt-s1");
        Person other = person(supplier, "groupmgt-s2");
        Person sameDomain = person(supplier, "groupmgt-e1");
        assertTrue(manager.isManageable(mixed));
        // big is not manageable by the supplier, unlike mixed.
        assertFalse(manager.isManageable(group(supplier, BIG)));
        assertTrue(manager.isManageable(managed));
        assertTrue(manager.isManageable(sameDomain));
        assertFalse(manager.isManageable(other));

        // Unmanageable persons are dropped without an error: only managed and sameDomain are
        // added, and the result names exactly those written.
        assertEquals(set(managed, sameDomain), manager.addMembers(mixed, set(managed, other, sameDomain)));
        assertEquals(set(managed.getDN().toLowerCase(), sameDomain.getDN().toLowerCase()), values(MIXED, "uniqueMember"));
        assertEquals(set(managed, sameDomain), manager.validateRemoveMembers(mixed, set(managed, other, sameDomain)));
        assertEquals(set(managed, sameDomain), manager.removeMembers(mixed, set(managed, other, sameDomain)));
        assertEquals(set(), values(MIXED, "uniqueMember"));

        // an extensible group keeps a member the supplier may not manage
        String shared = "cn=shared," + GROUPMGT;
        // The result lists the members actually removed, here none, so the other supplier's person
        // stays in shared.
        assertEquals(set(), manager.removeMembers(group(supplier, shared), set(other)));
        assertEquals(set(other.getDN().toLowerCase()), values(shared, "uniqueMember"));
    }

    @Test
    public void refusals() throws Exception {
        // super domain 2 gets no group manager
        try {
            // A customer gets a service access-control refusal as soon as it asks for a group
            // manager.
            loginAfresh("cdurand").getGroupsSetManagementService().getGroupManager();
            fail("customer got a group manager");
        } catch (ARCAServiceAccessControlException expected) {
        }
        // suppliers lack the permission to create a groups set
        GroupsSetManager supplierSets = supplier.getGroupsSetManagementService().getGroupsSetManager();
        try {
            supplierSets.createGroupsSet(corporate(supplier), null);
            fail("groups set created without permission");
        } catch (ARCAServiceAccessControlException expected) {
        }
        // a group whose manager class is not the user's super domain
        Person managed = person(supplier, "groupmgt-s1");
        try {
            // The supplier's variant is obtained, but adding to a group outside its manager class
            // fails with a directory access-control exception instead.
            supplier.getGroupsSetManagementService().getGroupManager().addMembers(group(supplier, BIG), set(managed));
            fail("member added to an unmanageable group");
        } catch (ARCADirectoryAccessControlException expected) {
        }
        // a normal group takes all members or none
        GroupManager manager = admin.getGroupsSetManagementService().getGroupManager();
        Group mixed = group(admin, MIXED);
        // Four persons against a limit of 3 on mixed, a group without extensions: both validation
        // and addition throw, and nothing is written, as the empty check below confirms.
        Set four = set(admin.getUser(), person(admin, "groupmgt-e1"), person(admin, "groupmgt-e2"), person(admin, "groupmgt-e3"));
        try {
            manager.validateAddMembers(mixed, four);
            fail("size limit not checked");
        } catch (ARCALimitExceededException expected) {
        }
        try {
            manager.addMembers(mixed, four);
            fail("size limit not checked");
        } catch (ARCALimitExceededException expected) {
        }
        assertEquals(set(), values(MIXED, "uniqueMember"));
        // a groups set needs a name; an update needs a model read from a groups set
        GroupsSetManager sets = admin.getGroupsSetManagementService().getGroupsSetManager();
        try {
            // A fresh model with no name is rejected with a missing-element exception.
            sets.createGroupsSet(corporate(admin), sets.getGroupsSetModel());
            fail("groups set created without a name");
        } catch (ARCAMissingModelElementException expected) {
        }
        try {
            // A model not read from an existing groups set is rejected with a plain
            // IllegalArgumentException rather than an ARCA exception.
            sets.updateGroupsSet(sets.getGroupsSetModel());
            fail("unbound model accepted");
        } catch (IllegalArgumentException expected) {
        }
        // an employee without the management role manages no groups set
        assertTrue(loginAfresh("jdupont").getGroupsSetManagementService().getGroupsSetManager()
            .getManageableGroupsSets(corporate(admin)).isEmpty());
    }
}
