/*
 * Checks the library's logging in three parts. The first notes each audit file's size before
 * acting, then runs logins and person and application writes, reads only the bytes appended since
 * and matches change records, numbered request and session records and a performance line. The
 * second writes temporary context documents whose log element replaces the shipped one, checks how
 * the document and the arca.log.level and arca.log.file properties set the trace log, and restores
 * standard output, the properties and the previous log service in finally. The third drives the
 * file and standard-output printers directly with numbered messages.
 */
package com.pelderio.arca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.pelderio.arca.auth.BasicAuthenticationInfoSource;
import com.pelderio.arca.elements.ARCAAttributeName;
import com.pelderio.arca.interfaces.ApplicationManager;
import com.pelderio.arca.interfaces.PersonManager;
import com.pelderio.dtm.errors.FileLogPrinter;
import com.pelderio.dtm.errors.LogService;
import com.pelderio.dtm.errors.NumerotedMessage;
import com.pelderio.dtm.errors.StandardOutputLogPrinter;
import com.pelderio.dtm.was.errors.WebsphereErrorResourceBundle;

/**
 * The audit files that the shipped log4j.properties declares (read from where this class
 * found them, so earlier classes' records do not count), the trace log set up by context documents of the
 * test's own, and the generic log service with numbered messages of the WebSphere bundle.
 */
public class LogTest extends DirectoryTest {

    private static final String BASE = "dc=pelderio,dc=com";
    private static final String PMD = ",ou=pmd," + BASE;
    /**
     * The order fixes the offsets array: 0 change, 1 request, 2 session, 3 performance.
     */
    private static final String[] AUDIT = { "change", "request", "session", "performance" };

    /**
     * Created before the class and deleted after it; all temporary documents and logs of the class
     * live there.
     */
    @ClassRule
    public static final TemporaryFolder DIR = new TemporaryFolder();

    /**
     * Path relative to the working directory, where the shipped log4j.properties writes the audit
     * files.
     */
    private static File audit(String name) {
        return new File("target/audit/" + name + ".log");
    }

    /** What a file holds from the given offset on. */
    private static String tail(File file, long from) throws IOException {
        // from must not exceed the file length; CRLF is turned into LF so the expected texts,
        // written with \n, also match on Windows.
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] bytes = new byte[(int) (in.length() - from)];
            in.seek(from);
            in.readFully(bytes);
            return new String(bytes, StandardCharsets.UTF_8).replace("\r\n", "\n");
        }
    }

    /** Request or session records by number: the lines that share one "[number]". */
    private static Map<String, String> records(String log) {
        Map<String, String> records = new LinkedHashMap<String, String>();
        // Group 1 is the number inside the brackets, group 2 the rest of the line from its star or
        // space on. Lines with the same number are joined in the order they appear, so "[
        // 12]*Caller : x" and "[ 12] DN : y" become key 12 with "*Caller : x\n DN : y".
        Matcher line = Pattern.compile("\\[ *(\\d+)\\]([* ].*)").matcher(log);
        while (line.find()) {
            String previous = records.get(line.group(1));
            records.put(line.group(1), (previous == null ? "" : previous + "\n") + line.group(2));
        }
        return records;
    }

    private static void assertRecord(Map<String, String> records, String... parts) {
        // The labelled continue moves to the next record as soon as one part is missing; the first
        // record that holds every part ends the check.
        search: for (String record : records.values()) {
            for (String part : parts) {
                if (!record.contains(part)) {
                    continue search;
                }
            }
            return;
        }
        fail(Arrays.asList(parts) + " in no record of " + records.values());
    }

    @Test
    public void aSessionsWritesGoToTheAuditFiles() throws Exception {
        // Offsets are taken before any action, so only the records of this test's own calls are
        // read.
        long[] from = new long[AUDIT.length];
        for (int i = 0; i < AUDIT.length; i++) {
            from[i] = audit(AUDIT[i]).length();
        }
        try {
            // A wrong password produces a failed bind in the request log and a session record
            // carrying the exception.
            login("jdupont", "wrong");
            fail("wrong password accepted");
        } catch (ARCABadOrMissingCredentialException expected) {
        }
        ARCAUserSession session = login("jdupont");
        PersonManager persons = session.getPersonManagementService().getPersonManager();
        PersonModel model = persons.getPersonModel(session.getUser().getPersonSuperDomain());
        model.setIPN("paudit");
        model.setAttributeValue(new ARCAAttributeName("cn"), "Paul Audit");
        model.setAttributeValue(new ARCAAttributeName("sn"), "Audit");
        AccountParameters account = new AccountParameters();
        account.setPassword("pw-audit");
        account.setPasswordNeverExpires(true);
        // Created in sales, then moved to support: the change log gets an add at the sales DN
        // followed by a modrdn.
        Person person = persons.createPerson(domain(session, "sales"), model, account);
        persons.movePerson(person, domain(session, "support"));
        session.getAccountManagementService().getAccountManager().updatePassword(person, "pw-audit2");
        assertFalse(persons.isManagerOfSuperDomain(person, session.getUser().getPersonSuperDomain()));
        ApplicationManager applications = session.getApplicationManagementService().getApplicationManager();
        ApplicationModel application = applications.getApplicationModel();
        application.setName("auditapp");
        applications.deleteApplication(applications.createApplication(
                session.getBasicService().getApplicationDomainBrowser().getDomainByRootName("corporate"), application));

        try {
            // A second creation in support, where paudit now lives, fails; the request log shows
            // LDAP result 68, entry already exists.
            persons.createPerson(domain(session, "support"), model, account);
            fail("paudit created twice");
        } catch (ARCAObjectAlreadyExistsException expected) {
        }

        String change = tail(audit("change"), from[0]);
        // Both passwords begin with pw-audit, so this check proves that no clear password appears
        // anywhere in the change log.
        assertFalse(change, change.contains("pw-audit"));
        String paudit = "uid=paudit,ou=support" + PMD;
        assertTrue(change, change.contains("dn: uid=paudit,ou=sales" + PMD + "\nchangetype: add\n"
                + "creatorsname: uid=jdupont,ou=people," + BASE + "\n"));
        // In the add record the password line is commented out and masked.
        assertTrue(change, change.contains("uid: paudit\n#userpassword: **********\n\n#\n# Number : "));
        // the move's rename, then the password modify as its own record, masked
        assertTrue(change, change.contains("changetype: modrdn\nnewrdn: uid=paudit\ndeleteoldrdn: 1\n\n#\n# Number : "));
        // The password change is its own modify record, with its dn and password lines commented
        // out and the value masked.
        assertTrue(change, change.contains("# Target : " + paudit + "\n#\n#dn: " + paudit + "\nchangetype: modify\n"
                + "modifiersname: uid=jdupont,ou=people," + BASE + "\n#replace: userpassword\n#userpassword: **********\n#-\n\n"));
        assertTrue(change, change.contains("dn: cn=auditapp,ou=applications,ou=corporate,ou=domains," + BASE
                + "\nchangetype: delete\n\n"));

        Map<String, String> requests = records(tail(audit("request"), from[1]));
        // The first line of a record starts with a star; the other lines follow with a leading
        // space.
        String login = "*Caller       : " + ARCAAuthenticationManager.class.getName() + ".createUserSession()";
        // One login record binds as jdupont and fails with LDAP result 49, invalid credentials;
        // another runs anonymously and succeeds.
        assertRecord(requests, login, "DN           : uid=jdupont,ou=people," + BASE, " ResultCode   : 49\n ErrorMessage : ");
        assertRecord(requests, login, "DN           : Anonymous", "ResultCode   : 0");
        assertRecord(requests, "Operation    : Search", "SearchFilter : (&(uid=jdupont)(objectclass=renPerson))", "Count        : 1");
        assertRecord(requests, "Operation    : Add", "Target       : uid=paudit,ou=sales" + PMD, "ResultCode   : 0");
        assertRecord(requests, "Operation    : Add", "Target       : " + paudit, "ResultCode   : 68\n ErrorMessage : ");
        assertRecord(requests, "Operation    : ModRDN", "NewRDN       : uid=paudit\n DeleteOldRDN : 1\n ResultCode   : 0");
        assertRecord(requests, "Operation    : Modify", "Target       : " + paudit, "ResultCode   : 0");
        assertRecord(requests, "Operation    : Delete", "Target       : uid=paudit,ou=sales" + PMD, "ResultCode   : 0");

        Map<String, String> sessions = records(tail(audit("session"), from[2]));
        // Both creations of jdupont's session share this prefix: the failed one adds an Exception
        // line, the successful one a Status line.
        String jdupont = "*Operation                : Create\n User                     : uid=jdupont,ou=people," + BASE
                + "\n AuthenticationInfoSource : " + BasicAuthenticationInfoSource.class.getName();
        assertRecord(sessions, jdupont + "\n Exception                : [" + ARCABadOrMissingCredentialException.class.getName());
        assertRecord(sessions, jdupont + "\n Status                   : OK");

        // performance records at debug level, the empty case under its own method's name
        String performance = tail(audit("performance"), from[3]);
        assertTrue(performance, performance.contains("[paudit]-[getGroupsIdentifiersOf] - SearchBase: ou=domains," + BASE
                + " - Group(s): 0 - Time : "));
    }

    /**
     * Finds the person management domain ou=<rdn> under ou=pmd.
     */
    private static PersonManagementDomain domain(ARCAUserSession session, String rdn) throws Exception {
        return session.getPersonManagementService().getPersonManagementDomainBrowser()
                .getPersonManagementDomain(new ARCAIdentifier("ou=" + rdn + PMD));
    }

    /** A context from the shipped document with the given log element in place of its own. */
    private static ARCAContextManager context(String log) throws Exception {
        // Reads the shipped document from the source tree, relative to the working directory.
        String shipped = new String(Files.readAllBytes(new File("src/main/resources/" + TestDirectory.CONTEXT_DOCUMENT).toPath()),
                StandardCharsets.UTF_8);
        File document = DIR.newFile();
        // (?s) lets .* span lines, and being greedy it replaces everything from the first "<log "
        // to the last "</log>".
        Files.write(document.toPath(), shipped.replaceFirst("(?s)<log .*</log>", log).getBytes(StandardCharsets.UTF_8));
        return new ARCAContextManager(document.getPath());
    }

    /**
     * Builds a file log element with the given level, the application name tracer and the domain
     * TRC.
     */
    private static String fileLog(int level, File file) {
        return "<log target=\"file\"><trace-level>" + level + "</trace-level><application-name>tracer</application-name>"
                + "<domain-name>TRC</domain-name><file-name>" + file.getPath() + "</file-name></log>";
    }

    @Test
    public void contextDocumentsAndSystemPropertiesSetTheTraceLog() throws Exception {
        // The log service and standard output are global, so they are kept here and restored in
        // finally.
        LogService saved = ARCALogService.getLogService();
        PrintStream out = System.out;
        File configured = new File(DIR.getRoot(), "configured.log");
        File property = new File(DIR.getRoot(), "property.log");
        try {
            // Building the context installs its trace log, and destroying the context leaves that
            // log in place, so debug stays enabled afterwards.
            context(fileLog(5, configured)).destroy();
            assertTrue(ARCALogService.isDebugEnabled());
            // Debug with a start of 1000 and an end of 1250 prints a duration of 1250 - 1000 = 250
            // ms.
            ARCALogService.debug("etape", 1000, 1250);
            String trace = tail(configured, 0);
            assertTrue(trace, trace.contains(" tracer       3 TRC 0      << ARCA - Version API : 5.3.1.3 - Trace initialis\u00e9e - Level : 5 >>\n"));
            assertTrue(trace, trace.endsWith(" tracer       5 TRC 0      etape - Dur\u00e9e : 250 ms\n"));
            // The context's own start-up reads are traced at debug level, such as the groups read
            // for the teams groups set.
            assertTrue(trace, trace.contains(" TRC 0      GroupDAO.getGroups() - GroupsSet 'cn=teams,ou=groupssets,ou=corporate,"));

            // in file mode the properties win over the document's level and file name
            System.setProperty("arca.log.level", "4");
            System.setProperty("arca.log.file", property.getPath());
            // Kept to prove that nothing more is written to the file the document names.
            long before = configured.length();
            context(fileLog(5, configured)).destroy();
            ARCALogService.info("info");
            ARCALogService.debug("debug");
            assertEquals(before, configured.length());
            trace = tail(property, 0);
            // The property file gets the level 4 start line and ends with the info message; the
            // debug message, at level 5, is dropped.
            assertTrue(trace, trace.contains("Level : 4 >>\n") && trace.endsWith(" 4 TRC 0      info\n"));
            assertFalse(ARCALogService.isDebugEnabled());

            // a level that is no number leaves the service in place and opens no file
            System.setProperty("arca.log.level", "cinq");
            System.setProperty("arca.log.file", new File(DIR.getRoot(), "none.log").getPath());
            LogService previous = ARCALogService.getLogService();
            context(fileLog(5, configured)).destroy();
            // The unreadable level leaves the same service instance in place.
            assertEquals(previous, ARCALogService.getLogService());
            assertFalse(new File(DIR.getRoot(), "none.log").exists());

            // on standard output they are ignored
            System.setProperty("arca.log.level", "5");
            ByteArrayOutputStream console = new ByteArrayOutputStream();
            System.setOut(new PrintStream(console, true, "UTF-8"));
            context("<log target=\"stdout\"><trace-level>2</trace-level><application-name>console</application-name>"
                    + "<domain-name>OUT</domain-name></log>").destroy();
            ARCALogService.warning("attention");
            // The notice, at level 3, is above level 2 and is not printed, so the output ends with
            // the warning.
            ARCALogService.notice("notice");
            assertEquals(2, ARCALogService.getLogService().getLogLevel());
            String printed = console.toString("UTF-8");
            assertTrue(printed, printed.endsWith(" console      2 OUT 0      attention" + System.lineSeparator()));
            assertEquals(before, configured.length());
        } finally {
            System.setOut(out);
            System.clearProperty("arca.log.level");
            System.clearProperty("arca.log.file");
            ARCALogService.setLogService(saved);
            // as this class's own context (the shipped document) left it
            ARCALogService.setDomainName("pelderio");
        }
    }

    /** A numbered message of the WebSphere error bundle, as WebsphereError builds them. */
    private static class WasMessage extends NumerotedMessage {
        /**
         * The message text is looked up by number in the WebSphere error bundle, under the prefix
         * WAS.
         */
        WasMessage(int number) {
            super(number, "WAS", WebsphereErrorResourceBundle.class.getName());
        }
    }

    @Test
    public void theGenericLogServiceWritesEachLevelThroughItsPrinters() throws Exception {
        File file = DIR.newFile("generic.log");
        // Writes to generic.log in the reduced format.
        FileLogPrinter printer = new FileLogPrinter(file.getPath());
        printer.setApplicationName("generique");
        printer.setReducedFormat(true);
        // Given null, provide yields a new service that writes through this printer.
        LogService log = printer.provide(null);
        NumerotedMessage ref = new WasMessage(402);
        // The four values fill the Message, Servlet, URL and Ref placeholders of message 402.
        Object[] parameters = { "m", "s", "u", "r" };
        log.alert(ref, parameters);
        log.warning(ref, parameters);
        log.notice(ref, parameters);
        // At the default level 3, the info (4) and debug (5) calls are dropped, so message 402
        // appears only at levels 1, 2 and 3.
        log.info(ref, parameters); // under the default level 3, as debug
        log.debug(ref, parameters);
        // At level 5, both free-text calls are written, at levels 4 and 5.
        log.setLogLevel(5);
        log.setLogLevel(6); // ignored
        log.info("texte libre", "TXT");
        log.debug("texte libre", "TXT");
        // An unknown number prints a placeholder text in place of the bundle message.
        log.alert(new WasMessage(405));
        String[] lines = tail(file, 0).split("\n");
        String text = "WAS 402    Erreur 402 [Message=m][Servlet=s][URL=u][Ref=r].";
        String[] expected = { "1 " + text, "2 " + text, "3 " + text, "4 TXT 0      texte libre", "5 TXT 0      texte libre",
            "1 WAS 405    ? Unknown message 405 (missing resource Exception)" };
        assertEquals(tail(file, 0), expected.length, lines.length);
        for (int i = 0; i < expected.length; i++) {
            // Each line ends with the padded application name, the level and the text; the reduced
            // format has no not_a_tty field.
            assertTrue(lines[i], lines[i].endsWith(" generique    " + expected[i]) && !lines[i].contains("not_a_tty"));
        }

        // the same service handed to a standard output printer, in full format
        PrintStream out = System.out;
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        try {
            System.setOut(new PrintStream(console, true, "UTF-8"));
            StandardOutputLogPrinter standard = new StandardOutputLogPrinter();
            standard.setApplicationName("console");
            // provide hands back the very service it was given, now writing through this printer.
            assertTrue(log == standard.provide(log));
            log.warning(new WasMessage(401), "m", "s", "u");
        } finally {
            System.setOut(out);
        }
        String line = console.toString("UTF-8");
        // The full format adds fields before the level; message 401 takes three parameters.
        assertTrue(line, line.contains(" console      [?????]: not_a_tty ") && line.endsWith(" 2 WAS 401    Refus pour cause "
                + "de non-authentification [Message=m][Servlet=s][URL=u]." + System.lineSeparator()));
        // The file still holds six lines, so the warning went to standard output only.
        assertEquals(expected.length, tail(file, 0).split("\n").length);
    }
}
