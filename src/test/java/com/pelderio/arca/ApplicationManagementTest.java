/*
 * Drives application and role management against the test directory with sessions of several
 * logins, each of which reaches the managers through its own application management service.
 * Create, update, rename and delete operations are checked by reading the raw entries back from
 * the server, including side effects such as the management role made for each new application.
 * The membership tests cover the two RoleManager implementations the service hands out, the
 * filtering of candidate members, growth into extension entries past the size limit, and removal.
 * A final test collects the refusals: protected objects, roles outside the user's scope, the size
 * limit and missing service permissions, each checked by exact exception class.
 */
package com.pelderio.arca;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

import com.pelderio.arca.elements.ARCAAttributeName;
import com.pelderio.arca.elements.ARCARelation;
import com.pelderio.arca.interfaces.ApplicationManager;
import com.pelderio.arca.interfaces.RoleManager;
import com.unboundid.ldap.sdk.Entry;

public class ApplicationManagementTest extends DirectoryTest {

    private static final String BASE = "dc=pelderio,dc=com";
    private static final String MANAGEMENT = "cn=domains-management,ou=applications,ou=admin,ou=domains," + BASE;
    private static final String CORPORATE = "ou=applications,ou=corporate,ou=domains," + BASE;
    private static final String HELPDESK = "cn=helpdesk,ou=applications,ou=partners,ou=domains," + BASE;
    private static final ARCAAttributeName[] NONE = new ARCAAttributeName[0];
    /**
     * An attribute name built from its directory attribute name; models set it like any predefined
     * one.
     */
    private static final ARCAAttributeName DESCRIPTION = new ARCAAttributeName("description");
    /**
     * Context metadata as an XML string with one user-modifiable string element, stored on the new
     * application through its model.
     */
    private static final String CONTEXT_DEFINITION = "<context-meta-data><context-element-meta-data name=\"theme\" type=\"string\" user-modify=\"true\">"
            + "<default-presentation><code>theme</code><description>Theme</description></default-presentation>"
            + "</context-element-meta-data></context-meta-data>";

    private static Entry entry(String dn) throws Exception {
        return TestDirectory.server().getEntry(dn);
    }

    /**
     * The role must be loaded into the application first; getLoadedRole then returns it from the
     * application object.
     */
    private static Role role(ARCAUserSession session, String name) throws Exception {
        Application helpdesk = session.getBasicService().getApplicationFinder().getApplication(new ARCAIdentifier(HELPDESK), NONE);
        session.getBasicService().getRoleLoader().loadRole(helpdesk, name);
        return helpdesk.getLoadedRole(name);
    }

    /**
     * Looks all the persons up by IPN in one call and copies the result into a HashSet, so it
     * compares equal to the sets the managers return whatever their collection type.
     */
    private static Set persons(ARCAUserSession session, String... ipns) throws Exception {
        return new HashSet(session.getBasicService().getPersonFinder().getPersonByIPNSet(new HashSet(Arrays.asList(ipns))));
    }

    /**
     * Adds to and returns the same set, so a group can join a person set inline.
     */
    private static Set with(Set set, Object member) {
        set.add(member);
        return set;
    }

    /**
     * Also asserts which RoleManager implementation the service chose for this login.
     */
    private static RoleManager roleManager(ARCAUserSession session, Class kind) throws Exception {
        RoleManager manager = session.getApplicationManagementService().getRoleManager();
        assertEquals(kind, manager.getClass());
        return manager;
    }

    /**
     * A body that may throw checked exceptions, so refused can take lambdas around manager calls.
     */
    private interface Call {
        void run() throws Exception;
    }

    /**
     * Fails when the call succeeds and compares the exact exception class, so a subclass of the
     * expected exception counts as a failure here.
     */
    private static void refused(Class expected, String what, Call call) throws Exception {
        try {
            call.run();
            fail(what);
        } catch (ARCAException exc) {
            assertEquals(what, expected, exc.getClass());
        }
    }

    private static Group dev() {
        // Takes the dev group from the GroupsSet that the shared mgr holds under the key teams.
        return ((GroupsSet) mgr.getAttribute("teams")).getLoadedGroup("dev");
    }

    @Test
    public void applicationIsCreatedUpdatedAndDeleted() throws Exception {
        ARCAUserSession session = login("jdupont");
        ApplicationManager manager = session.getApplicationManagementService().getApplicationManager();
        ApplicationDomain corporate = session.getBasicService().getApplicationDomainBrowser().getDomainByRootName("corporate");
        // Both the corporate application domain and the corporate groups-set domain are expected
        // to be managed by the same management application.
        assertEquals(MANAGEMENT, manager.getApplicationManagementApplication(corporate).getDN());
        GroupsSetDomain groupsSets = session.getBasicService().getGroupsSetDomainBrowser().getDomainByRootName("corporate");
        assertEquals(MANAGEMENT, manager.getGroupsSetManagementApplication(groupsSets).getDN());
        assertEquals("sdm", manager.getPersonSuperDomainManagementApplication().getName());
        assertEquals("pdm", manager.getPersonDomainManagementApplication().getName());

        ApplicationModel model = manager.getApplicationModel();
        model.setName("crm");
        model.setAttributeValue(DESCRIPTION, "Customer relations");
        model.setAttributeValue(ARCAAttributeName.ATT_RENCONTEXTDEFINITION, CONTEXT_DEFINITION);
        model.appendSupportedLanguage("fr");
        // Creating the application also creates a management role for it: the application names
        // that role as owner, and the role points back through seeAlso and names the employees'
        // super domain as its manager class.
        Application crm = manager.createApplication(corporate, model);
        String crmRole = "cn=crm," + MANAGEMENT;
        assertEquals(crmRole, entry("cn=crm," + CORPORATE).getAttributeValue("owner"));
        assertEquals("fr", entry("cn=crm," + CORPORATE).getAttributeValue("preferredLanguage"));
        assertEquals("cn=crm," + CORPORATE, entry(crmRole).getAttributeValue("seeAlso"));
        assertEquals("ou=employees,ou=superdomains," + BASE, entry(crmRole).getAttributeValue("renManagerClass"));
        assertNotNull(entry("ou=contexts,cn=crm," + CORPORATE));

        ApplicationModel update = manager.getApplicationModel(crm, NONE);
        update.setAttributeValue(DESCRIPTION, "CRM");
        // updateApplication writes the change to the entry and also refreshes the crm object the
        // test already holds.
        manager.updateApplication(update);
        assertEquals("CRM", entry("cn=crm," + CORPORATE).getAttributeValue("description"));
        assertEquals("CRM", crm.getStringAttribute(DESCRIPTION));

        // Only the portal's management role (in the LDIF) holds the user; the new roles have no member yet.
        List manageable = manager.getManageableApplications(corporate);
        assertEquals(1, manageable.size());
        assertEquals("portal", ((Application) manageable.get(0)).getName());
        assertEquals(manageable, manager.getManageableApplications(corporate, NONE));
        // The refusal message ties the refused deletion to crm's user-context container; kiosk
        // below, created without a context definition, is deleted along with its management role.
        refused(ARCAUndeletableObjectException.class, "application with a user-context container deleted", () -> manager.deleteApplication(crm));

        model = manager.getApplicationModel();
        model.setName("kiosk");
        Application kiosk = manager.createApplication(corporate, model);
        assertNotNull(entry("cn=kiosk," + MANAGEMENT));
        manager.deleteApplication(kiosk);
        assertNull(entry("cn=kiosk," + CORPORATE));
        assertNull(entry("cn=kiosk," + MANAGEMENT));
    }

    @Test
    public void roleIsCreatedUpdatedRenamedAndDeleted() throws Exception {
        ARCAUserSession session = login("jdupont");
        ApplicationManager manager = session.getApplicationManagementService().getApplicationManager();
        Application helpdesk = session.getBasicService().getApplicationFinder().getApplication(new ARCAIdentifier(HELPDESK), NONE);
        PersonSuperDomain employees = session.getUser().getPersonSuperDomain();

        RoleModel model = manager.getRoleModel(helpdesk);
        model.setName("testers");
        model.setAttributeValue(DESCRIPTION, "Testers");
        // The member class is set as a relation to the user's super domain and is stored as that
        // domain's DN in renMemberClass.
        model.addRelationObject(ARCARelation.MEMBER_CLASS, employees);
        Role testers = manager.createRole(model);
        Entry created = entry("cn=testers," + HELPDESK);
        assertTrue(created.hasObjectClass("renRole"));
        assertEquals(employees.getDN(), created.getAttributeValue("renMemberClass"));

        model = manager.getRoleModel(testers);
        // A model read back from the role returns the relation as an object equal to that super
        // domain.
        assertEquals(employees, model.getRelationObject(ARCARelation.MEMBER_CLASS));
        model.setAttributeValue(DESCRIPTION, "Quality");
        manager.updateRole(model);
        assertEquals("Quality", entry("cn=testers," + HELPDESK).getAttributeValue("description"));

        // Renaming moves the entry to a new DN, keeps its attributes and updates the in-memory
        // role's name.
        manager.renameRole(testers, "quality");
        assertNull(entry("cn=testers," + HELPDESK));
        assertEquals("Quality", entry("cn=quality," + HELPDESK).getAttributeValue("description"));
        assertEquals("quality", testers.getName());

        manager.deleteRole(testers);
        assertNull(entry("cn=quality," + HELPDESK));
    }

    @Test
    public void employeeAddsMembersIntoAnExtensionAndRemovesThem() throws Exception {
        ARCAUserSession session = login("jdupont");
        // This login gets the employee-side RoleManager implementation.
        RoleManager manager = roleManager(session, RoleManagerRenaultImpl.class);
        Role agents = role(session, "agents");
        Group dev = dev();
        assertTrue(manager.isManageable(agents));
        assertTrue(manager.isManageable(dev));

        // mmartin is already a member and cdurand's super domain is no member class: both are left out.
        Set candidates = with(persons(session, "mmartin", "slefevre", "arcabatch", "cdurand"), dev);
        Set expected = with(persons(session, "slefevre", "arcabatch"), dev);
        // validateAddMembers and addMembers return the same filtered set, so validation predicts
        // exactly what will be added; the group passes along with the persons.
        assertEquals(expected, manager.validateAddMembers(agents, candidates));
        assertEquals(expected, manager.addMembers(agents, candidates));
        // Two members fill the base up to the size limit of 3; the other two go into a new extension.
        assertTrue(manager.isExtended(agents));
        assertEquals(1, manager.countExtensions(agents));
        assertArrayEquals(new String[] {"agents-ext1"}, manager.getExtensionNames(agents));
        Entry extension = entry("cn=agents-ext1," + HELPDESK);
        assertEquals("cn=agents," + HELPDESK, extension.getAttributeValue("renBaseRole"));
        assertEquals(2, extension.getAttributeValues("uniqueMember").length);
        assertEquals(3, entry("cn=agents," + HELPDESK).getAttributeValues("uniqueMember").length);

        // Extension members are loaded by index; index 1 here is the only extension, whose two
        // members are expected.
        manager.loadDirectMembers(agents, 1, NONE);
        assertEquals(2, manager.getDirectMembers(agents, 1).size());

        Set leaving = with(persons(session, "cdurand"), dev);
        // The person is not a member and is dropped; only the group is removed, out of the
        // extension, whose member count falls from two to one.
        assertEquals(with(new HashSet(), dev), manager.validateRemoveMembers(agents, leaving));
        assertEquals(with(new HashSet(), dev), manager.removeMembers(agents, leaving));
        assertEquals(1, entry("cn=agents-ext1," + HELPDESK).getAttributeValues("uniqueMember").length);
        // The in-memory role reflects the removal without a reload.
        assertFalse(agents.isDirectMember(dev));
    }

    @Test
    public void supplierAddsAndRemovesMembers() throws Exception {
        ARCAUserSession session = login("slefevre");
        // A supplier login gets the supplier RoleManager implementation.
        RoleManager manager = roleManager(session, RoleManagerSupplierImpl.class);
        Role desk = role(session, "suppliers-desk");
        assertFalse(manager.isManageable(dev()));
        // The supplier may not manage the group itself, yet the group may become manageable
        // through its administrative attachment relation.
        assertTrue(manager.mayRelatedObjectBeManageable(dev(), ARCARelation.ADMINISTRATIVE_ATTACHMENT));

        Set mmartin = persons(session, "mmartin");
        // The group is dropped without error: only the person is added and returned, which raises
        // the entry's member count to two.
        assertEquals(mmartin, manager.addMembers(desk, with(persons(session, "mmartin"), dev())));
        assertEquals(2, entry("cn=suppliers-desk," + HELPDESK).getAttributeValues("uniqueMember").length);
        assertEquals(mmartin, manager.removeMembers(desk, mmartin));
        assertEquals(1, entry("cn=suppliers-desk," + HELPDESK).getAttributeValues("uniqueMember").length);
        assertFalse(manager.isExtended(desk));
        assertNull(manager.getExtensionNames(desk));
        // an extensible role keeps a member the supplier may not manage
        Set vendor = persons(session, "vendor1");
        // Removing a member the supplier may not manage from an extensible role returns an empty
        // set, leaves the entry unchanged and throws nothing.
        assertEquals(new HashSet(), manager.removeMembers(role(session, "vendors-desk"), vendor));
        assertEquals(1, entry("cn=vendors-desk," + HELPDESK).getAttributeValues("uniqueMember").length);

        // groupmgt-supplier's PDM role names groupmgt-acme, attached to a suppliers' organization:
        // he adds a person of that domain, not one of vendors.
        ARCAUserSession pdmSupplier = login("groupmgt-supplier");
        RoleManager pdmManager = roleManager(pdmSupplier, RoleManagerSupplierImpl.class);
        Set acmePerson = persons(session, "groupmgt-s1");
        assertEquals(acmePerson, pdmManager.addMembers(desk, acmePerson));
        // A person outside the domain named by this login's PDM role is dropped without error, so
        // the member count shows only the one addition.
        assertEquals(new HashSet(), pdmManager.addMembers(desk, persons(session, "vendor1")));
        assertEquals(2, entry("cn=suppliers-desk," + HELPDESK).getAttributeValues("uniqueMember").length);
    }

    @Test
    public void refusals() throws Exception {
        ARCAUserSession employee = login("jdupont");
        ApplicationManager manager = employee.getApplicationManagementService().getApplicationManager();
        Application management = employee.getBasicService().getApplicationFinder().getApplication(new ARCAIdentifier(MANAGEMENT), NONE);
        // The management application is protected both as an application and in its roles; the
        // portal application is not protected.
        assertTrue(manager.isProtected(management));
        assertTrue(manager.isRoleProtected(management));
        assertFalse(manager.isProtected((Application) mgr.getAttribute("portal")));
        refused(ARCAUndeletableObjectException.class, "protected application deleted", () -> manager.deleteApplication(management));
        employee.getBasicService().getRoleLoader().loadRole(management, "portal");
        refused(ARCAUndeletableObjectException.class, "role of a role-protected application deleted",
                () -> manager.deleteRole(management.getLoadedRole("portal")));
        // The refused role deletion must leave the entry in place.
        assertNotNull(entry("cn=portal," + MANAGEMENT));

        // The employee manages no role of the suppliers.
        Role desk = role(employee, "suppliers-desk");
        RoleManager roleManager = employee.getApplicationManagementService().getRoleManager();
        assertFalse(roleManager.isManageable(desk));
        // Adding members to a role the user cannot manage fails on directory access control, not
        // on the service permission check.
        refused(ARCADirectoryAccessControlException.class, "member added to a role the user does not manage",
                () -> roleManager.addMembers(desk, persons(employee, "mmartin")));

        // A normal role does not grow past the size limit of 3; suppliers hold no application permission.
        ARCAUserSession supplier = login("slefevre");
        RoleManager supplierManager = supplier.getApplicationManagementService().getRoleManager();
        // validateAddMembers alone already throws the size-limit exception.
        refused(ARCALimitExceededException.class, "role size limit passed",
                () -> supplierManager.validateAddMembers(role(supplier, "suppliers-desk"),
                        persons(supplier, "jdupont", "mmartin", "arcabatch")));
        // Without the ApplicationModel permission, the supplier is refused even an empty model.
        refused(ARCAServiceAccessControlException.class, "application model given without ApplicationModel",
                () -> supplier.getApplicationManagementService().getApplicationManager().getApplicationModel());

        // The customer may create applications but neither create nor rename roles, and gets no role manager.
        ARCAUserSession customer = login("cdurand");
        ApplicationManager customerManager = customer.getApplicationManagementService().getApplicationManager();
        ApplicationDomain corporate = customer.getBasicService().getApplicationDomainBrowser().getDomainByRootName("corporate");
        // The model is obtained through the employee's manager and then handed to the customer's
        // manager.
        ApplicationModel model = manager.getApplicationModel();
        model.setName("shop");
        refused(ARCAServiceAccessControlException.class, "application created without CreateRole", () -> customerManager.createApplication(corporate, model));
        // The refused creation leaves behind neither the application nor its management role.
        assertNull(entry("cn=shop," + CORPORATE));
        assertNull(entry("cn=shop," + MANAGEMENT));
        refused(ARCAServiceAccessControlException.class, "role renamed without RenameRole", () -> customerManager.renameRole(desk, "renamed"));
        assertNotNull(entry("cn=suppliers-desk," + HELPDESK));
        // The customer is refused a RoleManager altogether, and the failure message ties this to
        // its super domain.
        refused(ARCAServiceAccessControlException.class, "role manager given to super domain 2",
                () -> customer.getApplicationManagementService().getRoleManager());
    }
}
