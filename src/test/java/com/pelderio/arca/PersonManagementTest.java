/*
 * Exercises person and person management domain administration through the session user's
 * management roles. It creates persons under each password option, updates and moves them, and
 * creates a management domain along with its role. It then checks the manageability and browsing
 * answers that follow from those roles. Results are checked by reading the raw directory entry
 * with entry(), and often by logging in as the new person. One session and its person manager are
 * opened before all tests and shared by them, and each test creates persons under IPNs of its own
 * so entries don't collide.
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
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.pelderio.arca.elements.ARCAAttributeName;
import com.pelderio.arca.elements.ARCARelation;
import com.pelderio.arca.interfaces.PersonManagementDomainBrowser;
import com.pelderio.arca.interfaces.PersonManagementDomainManager;
import com.pelderio.arca.interfaces.PersonManager;
import com.pelderio.arca.search.ARCASearchCriteria;
import com.pelderio.arca.search.ARCASearchCriterion;
import com.pelderio.arca.search.NameSC;
import com.pelderio.arca.search.PersonSuperDomainSC;
import com.unboundid.ldap.sdk.Entry;

/**
 * Person management as jdupont, who holds the PDM role of the management domain "sales" and the SDM
 * role of the super domain "suppliers" (see the LDIF).
 */
public class PersonManagementTest extends DirectoryTest {

    private static final String BASE = "dc=pelderio,dc=com";
    private static final String PMD = ",ou=pmd," + BASE;
    /**
     * The single attribute name * asks for every attribute when a person model is loaded for an
     * update.
     */
    private static final ARCAAttributeName[] ALL = { new ARCAAttributeName("*") };

    /**
     * Opened once and shared; its user holds the roles that the manageability and browsing
     * assertions depend on.
     */
    private static ARCAUserSession session;
    private static PersonManager personManager;

    @BeforeClass
    public static void openSessions() throws Exception {
        session = login("jdupont", "secret");
        personManager = session.getPersonManagementService().getPersonManager();
    }

    private static PersonSuperDomain superDomain(String name) throws Exception {
        return session.getBasicService().getPersonSuperDomainBrowser().getPersonSuperDomainByName(name);
    }

    /**
     * Reads a management domain under the PMD branch by its ou value; for example, support gives
     * ou=support followed by PMD.
     */
    private static PersonManagementDomain domain(String rdn) throws Exception {
        return session.getPersonManagementService().getPersonManagementDomainBrowser()
                .getPersonManagementDomain(new ARCAIdentifier("ou=" + rdn + PMD));
    }

    private static AccountParameters account(String password, boolean neverExpires, boolean mustChange) {
        AccountParameters parameters = new AccountParameters();
        parameters.setPassword(password);
        parameters.setPasswordNeverExpires(neverExpires);
        parameters.setUserMustChangePassword(mustChange);
        return parameters;
    }

    /**
     * Builds an employees person model whose cn, sn and mail come from the IPN, links the manager
     * when one is given, and creates the person in the named domain; for example, pmove gets cn
     * Test pmove and sn pmove.
     */
    private static Person create(String ipn, String domainRdn, AccountParameters parameters, Person manager) throws Exception {
        PersonModel model = personManager.getPersonModel(superDomain("employees"));
        model.setIPN(ipn);
        model.setAttributeValue(new ARCAAttributeName("cn"), "Test " + ipn);
        model.setAttributeValue(new ARCAAttributeName("sn"), ipn);
        model.setAttributeValue(new ARCAAttributeName("mail"), ipn + "@pelderio.com");
        if (manager != null) {
            model.addRelationObject(ARCARelation.MANAGER, manager);
        }
        return personManager.createPerson(domain(domainRdn), model, parameters);
    }

    /**
     * Reads the entry straight from the test server, so assertions see exactly what was written;
     * the result is null when no entry exists at that DN.
     */
    private static Entry entry(String dn) throws Exception {
        return TestDirectory.server().getEntry(dn);
    }

    /**
     * Value of the first relative name; for ou=sales followed by PMD it is sales.
     */
    private static String rdn(ARCAObject object) {
        return object.getARCAIdentifier().getFirstRelativeIdentifier().getValue();
    }

    /**
     * Sorted so that comparisons with fixed lists don't depend on the order the directory returns.
     */
    private static List names(List objects) {
        List names = new ArrayList();
        for (Iterator it = objects.iterator(); it.hasNext();) {
            names.add(rdn((ARCAObject) it.next()));
        }
        Collections.sort(names);
        return names;
    }

    @Test
    public void createsAPersonInEachPasswordBranch() throws Exception {
        // A password that never expires shows up as a fixed far expiration time in the entry, and
        // the person can log in at once.
        Person never = create("pnever", "sales", account("pw-never", true, false), null);
        assertEquals("uid=pnever,ou=sales" + PMD, never.getDN());
        assertEquals("20991231000000Z", entry(never.getDN()).getAttributeValue("renPasswordExpirationTime"));
        assertEquals("pnever", login("pnever", "pw-never").getUser().getIPN());

        create("pmust", "sales", account("pw-must", false, true), null);
        // When the user must change his password, no expiration time is stored, yet login with the
        // initial password still succeeds.
        assertNull(entry("uid=pmust,ou=sales" + PMD).getAttributeValue("renPasswordExpirationTime"));
        assertEquals("pmust", login("pmust", "pw-must").getUser().getIPN());

        // Neither flag: stored doubled, then set by the person himself over a default-pool connection.
        AccountParameters doubled = account("pw-doubled", false, false);
        // The account expiration date passed here is expected back in renAccountExpirationTime as
        // a generalized-time string.
        doubled.setAccountExpirationDate(new Date(4102444800000L));
        create("pdoubled", "sales", doubled, null);
        Entry entry = entry("uid=pdoubled,ou=sales" + PMD);
        assertEquals("pw-doubled", entry.getAttributeValue("userPassword"));
        assertEquals("21000101000000Z", entry.getAttributeValue("renAccountExpirationTime"));
        assertEquals("pdoubled", login("pdoubled", "pw-doubled").getUser().getIPN());

        // No password: created without one and without the rebind that would use "nullnull".
        create("pnone", "sales", new AccountParameters(), null);
        // No userPassword is stored, and any login attempt is refused as a bad credential.
        assertNull(entry("uid=pnone,ou=sales" + PMD).getAttributeValue("userPassword"));
        try {
            login("pnone", "secret");
            fail("person without password logged in");
        } catch (ARCABadOrMissingCredentialException expected) {
        }
    }

    @Test
    public void updatesAPersonThroughHisModel() throws Exception {
        // Created with the session user as manager, so that removing the relation below has
        // something to remove.
        Person person = create("pupdate", "sales", account("pw", true, false), session.getUser());
        // Loading with ALL puts the manager relation into the model, which the next line reads.
        PersonModel model = personManager.getPersonModel(person, ALL);
        assertEquals("uid=jdupont,ou=people," + BASE, model.getRelationObject(ARCARelation.MANAGER).getDN());
        model.setAttributeValue(new ARCAAttributeName("cn"), "Paul Update");
        model.removeStringAttribute(new ARCAAttributeName("mail"));
        model.removeRelation(ARCARelation.MANAGER);
        model.appendPreferredLanguage("fr");
        // The changes reach the directory only through updatePerson; the assertions below read the
        // raw entry afterwards.
        personManager.updatePerson(model);

        Entry entry = entry(person.getDN());
        assertEquals("Paul Update", entry.getAttributeValue("cn"));
        assertNull(entry.getAttributeValue("mail"));
        assertNull(entry.getAttributeValue("manager"));
        assertEquals("fr", entry.getAttributeValue("preferredLanguage"));
        // The Person object obtained at creation also reports the new cn, not only the directory
        // entry.
        assertEquals("Paul Update", person.getStringAttribute(new ARCAAttributeName("cn")));
    }

    @Test
    public void movesPersonsBetweenDomains() throws Exception {
        Person person = create("pmove", "sales", account("pw-move", true, false), null);
        // movePerson updates the DN of the Person object it is given; the old entry disappears and
        // uid, mail, expiration time and password come along.
        personManager.movePerson(person, domain("support"));
        assertEquals("uid=pmove,ou=support" + PMD, person.getDN());
        assertNull(entry("uid=pmove,ou=sales" + PMD));
        Entry moved = entry(person.getDN());
        assertEquals("pmove", moved.getAttributeValue("uid"));
        assertEquals("pmove@pelderio.com", moved.getAttributeValue("mail"));
        assertEquals("20991231000000Z", moved.getAttributeValue("renPasswordExpirationTime"));
        assertEquals("pmove", login("pmove", "pw-move").getUser().getIPN());

        // mmartin is a member of the group ops: the integrity constraint follows him.
        Person mmartin = session.getBasicService().getPersonFinder().getPersonByIPN("mmartin");
        // After the move, the group's uniqueMember holds the new DN, and a fresh login finds the
        // user at that DN.
        personManager.movePerson(mmartin, domain("sales"), new String[] { "group-members" });
        String ops = "cn=ops,cn=teams,ou=groupssets,ou=corporate,ou=domains," + BASE;
        assertEquals("uid=mmartin,ou=sales" + PMD, entry(ops).getAttributeValue("uniqueMember"));
        assertEquals("uid=mmartin,ou=sales" + PMD, login("mmartin", "secret").getUser().getDN());
    }

    @Test
    public void createsAPersonManagementDomainWithItsRoleAndAcis() throws Exception {
        PersonManagementDomainManager domainManager = session.getPersonManagementService().getPersonManagementDomainManager();
        // The model starts from the employees super domain and is tied to a structural unit; the
        // domain's name and DN are not set by hand.
        PersonManagementDomainModel model = domainManager.getPersonManagementDomainModel(superDomain("employees"));
        String unitDN = "ou=it,ou=pelderio,ou=structures,ou=referentials," + BASE;
        model.addRelationObject(ARCARelation.STRUCTURAL_ATTACHMENT, session.getBasicService()
                .getHierarchicalReferentialUnitBrowser("structures").getHierarchicalReferentialUnit(new ARCAIdentifier(unitDN)));
        PersonManagementDomain created = domainManager.createPersonManagementDomain(model);

        String domainDN = "ou=it,ou=employees,ou=superdomains," + BASE;
        // The domain is created under the employees super domain using the unit's ou, and its cn
        // spells out the unit's path.
        assertEquals(domainDN, created.getDN());
        Entry domain = entry(domainDN);
        assertEquals("Structures/Pelderio/IT", domain.getAttributeValue("cn"));
        assertEquals("employees", domain.getAttributeValue("renSuperDomain"));
        assertEquals(unitDN, domain.getAttributeValue("renStructuralAttachment"));
        // A role named after the super domain and the unit is created under the PDM roles; it
        // points back at the domain through seeAlso and at the super domain through
        // renMemberClass, and the domain's aci refers to the role's DN.
        String roleDN = "cn=employees.it,cn=pdm,ou=applications,ou=admin,ou=domains," + BASE;
        Entry role = entry(roleDN);
        assertEquals(domainDN, role.getAttributeValue("seeAlso"));
        assertEquals("ou=employees,ou=superdomains," + BASE, role.getAttributeValue("renMemberClass"));
        assertTrue(domain.getAttributeValue("aci"), domain.getAttributeValue("aci").contains("ldap:///" + roleDN));
        try {
            // Setting an explicit id is refused with an unauthorized-operation error.
            model.setId("explicit");
            fail("explicit id accepted with explicit-id false");
        } catch (ARCAUnauthorizedlOperationException expected) {
        }
    }

    @Test
    public void answersManageability() throws Exception {
        // One person sits in sales, which the session user manages; the other sits in support but
        // has the session user as manager.
        Person member = create("pmember", "sales", account("pw", true, false), null);
        Person managed = create("pmanaged", "support", account("pw", true, false), session.getUser());
        Person slefevre = session.getBasicService().getPersonFinder().getPersonByIPN("slefevre");
        Person outsider = session.getBasicService().getPersonFinder().getPersonByIPN("bexpire");

        assertTrue(personManager.isManageable(session.getUser()));
        assertTrue(personManager.isMemberOfManagedDomain(member));
        // A suppliers person counts as a member of a managed domain because of the user's role
        // over that whole super domain.
        assertTrue(personManager.isMemberOfManagedDomain(slefevre));
        // Membership and manageability differ: the support person is in no managed domain, yet is
        // manageable through the manager relation.
        assertFalse(personManager.isMemberOfManagedDomain(managed));
        assertTrue(personManager.isManageable(managed));
        // A person with neither link is not manageable.
        assertFalse(personManager.isManageable(outsider));

        // The super domain role covers suppliers but not employees.
        assertTrue(personManager.isUserManagerOfSuperDomain(superDomain("suppliers")));
        assertFalse(personManager.isUserManagerOfSuperDomain(superDomain("employees")));
        assertTrue(personManager.isManagerOfSuperDomain(session.getUser(), superDomain("suppliers")));
        assertFalse(personManager.isManagerOfSuperDomain(outsider, superDomain("suppliers")));

        // For the super domain managed as a whole the answer is null rather than a list; for
        // employees it lists the single managed domain; for a user who manages nothing it is an
        // empty list.
        assertNull(personManager.getManagedDomainsOf(superDomain("suppliers")));
        assertEquals(Collections.singletonList("sales"), names(personManager.getManagedDomainsOf(superDomain("employees"))));
        assertEquals(Collections.singletonList("sales"), names(personManager.getManagedDomainsOf(session.getUser(), superDomain("employees"))));
        assertEquals(Collections.EMPTY_LIST, personManager.getManagedDomainsOf(outsider, superDomain("employees")));
    }

    @Test
    public void browsesPersonManagementDomains() throws Exception {
        PersonManagementDomainBrowser all = session.getPersonManagementService().getPersonManagementDomainBrowser();
        ARCASearchCriteria criteria = new ARCASearchCriteria();
        criteria.add(new PersonSuperDomainSC(superDomain("employees")));
        // A super domain criterion alone breaks the combination rule; adding a name criterion
        // below makes the search legal.
        try {
            all.getPersonManagementDomain(criteria);
            fail("super domain criterion accepted alone");
        } catch (ARCACombinedOnlySearchCriterionViolationException expected) {
        }
        criteria.add(new NameSC(ARCASearchCriterion.OP_STARTS_WITH, "S"));
        assertEquals(Arrays.asList(new String[] { "sales", "support" }), names(all.getPersonManagementDomain(criteria)));
        assertEquals(Arrays.asList(new String[] { "groupmgt-acme", "vendors" }), names(all.getPersonManagementDomainOf(superDomain("suppliers"))));
        // Listing every domain of the customers super domain is refused for this user.
        try {
            all.getPersonManagementDomainOf(superDomain("customers"));
            fail("complete search of customers allowed");
        } catch (ARCAUnauthorizedSearchException expected) {
        }
        Person member = create("pbrowse", "sales", account("pw", true, false), null);
        // The new person's domain is found from the person himself.
        assertEquals("sales", rdn(all.getPersonManagementDomainOf(member)));

        // Restricted to jdupont's domains: sales by his PDM role, every suppliers domain by his SDM role.
        PersonManagementDomainBrowser managed = personManager.getPersonManagementDomainBrowser();
        assertEquals(Collections.singletonList("sales"), names(managed.getPersonManagementDomainOf(superDomain("employees"))));
        assertEquals(Arrays.asList(new String[] { "groupmgt-acme", "vendors" }), names(managed.getPersonManagementDomainOf(superDomain("suppliers"))));
        assertEquals("Vendors", managed.getPersonManagementDomain(new ARCAIdentifier("ou=vendors" + PMD)).getName());
        // A domain outside that scope reads as not found rather than as an access error.
        try {
            managed.getPersonManagementDomain(new ARCAIdentifier("ou=support" + PMD));
            fail("unmanaged domain returned");
        } catch (ARCAObjectNotFoundException expected) {
        }
        // The same criteria that gave two domains from the unrestricted browser give only the
        // managed one here.
        assertEquals(Collections.singletonList("sales"), names(managed.getPersonManagementDomain(criteria)));
    }
}
