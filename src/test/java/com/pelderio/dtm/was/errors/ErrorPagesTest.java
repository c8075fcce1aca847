/*
 * Runs the two error page kinds inside embedded Jetty and checks what they write to the response
 * and to the log files. A request to /failing or /missing makes Jetty dispatch to /error;
 * ErrorReportFilter, which runs only on that error dispatch, builds the ServletErrorReport from
 * the servlet error attributes. The page subclass then sets the status, logs through performLog
 * and prints the report. Requests that reach /error any other way carry no report. The server, its
 * base URL and the log files under DIR are shared by all tests in the class, and log lines add up
 * across them.
 */
package com.pelderio.dtm.was.errors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumSet;
import java.util.Scanner;
import java.util.TimeZone;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspWriter;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.servlet.ErrorPageErrorHandler;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.websphere.servlet.error.ServletErrorReport;

/**
 * The error pages run in embedded Jetty. Context /servlet has an ErrorHttpJsp91 page and full-format
 * logs in ZONE, context /jsp an ErrorHttpJsp page and reduced-format logs; InitServlet sets up file logging in both.
 * The nested classes are the host's part: the web application's pages and servlets, WebSphere's ErrorReport
 * (ErrorReportFilter) and the JSP runtime's forward of a page exception (JspRuntime). Jetty dispatches to an
 * error page as a forward, so the URL that the pages report is the error page's.
 */
public class ErrorPagesTest {

    /**
     * Both the /servlet logs and hourInZone use this zone, so the hour in a full-format log line
     * is checked against this zone's clock rather than the machine's.
     */
    private static final String ZONE = "Pacific/Kiritimati";

    @ClassRule
    public static final TemporaryFolder DIR = new TemporaryFolder();

    private static Server server;
    private static String base;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the system pick a free port; the real port is only known after start, which
        // is why base is built afterwards.
        server = new Server(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        ContextHandlerCollection contexts = new ContextHandlerCollection();
        // The /servlet context uses the servlet-kind page with full-format logs; /jsp uses the
        // JSP-kind page with reduced logs.
        contexts.addHandler(context("/servlet", Page91.class, false));
        contexts.addHandler(context("/jsp", JspPage.class, true));
        server.setHandler(contexts);
        server.start();
        base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    private static ServletContextHandler context(String path, Class<? extends Servlet> page, boolean reduced) {
        ServletContextHandler context = new ServletContextHandler();
        context.setContextPath(path);
        ServletHolder init = context.addServlet(InitServlet.class, "/init");
        // A load order of 0 makes Jetty initialise InitServlet at startup, so logging is set up
        // before the first error reaches a page.
        init.setInitOrder(0);
        init.setInitParameter("ito.application.name", "demo-app");
        init.setInitParameter("ito.mode", "file");
        init.setInitParameter("ito.file.name", log(path, ".log").getPath());
        init.setInitParameter("ito.debug.out", "true");
        init.setInitParameter("ito.debug.file.name", log(path, "-debug.log").getPath());
        init.setInitParameter("ito.time.zone", ZONE);
        init.setInitParameter("ito.reduced.format", String.valueOf(reduced));
        // Named holders fix the servlet_name error attribute, which the pages show as the target
        // servlet and the log shows as [Servlet=...].
        context.addServlet(new ServletHolder("failing", Failing.class), "/failing");
        context.addServlet(new ServletHolder("missing", Missing.class), "/missing");
        // Mapped in both contexts; the tests request it under /servlet with no report and under
        // /jsp for the page-exception case.
        context.addServlet(JspRuntime.class, "/page.jsp");
        context.addServlet(page, "/error");
        // Limited to ERROR dispatches, so a direct GET of /error or a forward from page.jsp
        // reaches the page without an ErrorReport attribute.
        context.addFilter(ErrorReportFilter.class, "/*", EnumSet.of(DispatcherType.ERROR));
        ErrorPageErrorHandler errors = new ErrorPageErrorHandler();
        errors.addErrorPage(404, "/error");
        errors.addErrorPage(500, "/error");
        context.setErrorHandler(errors);
        return context;
    }

    private static File log(String path, String suffix) {
        // Drops the leading slash of the context path, e.g. "/jsp" and "-debug.log" give
        // DIR/jsp-debug.log.
        return new File(DIR.getRoot(), path.substring(1) + suffix);
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static HttpURLConnection open(String path, int status) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
        // The path is the assertion message, so a wrong status names the request that failed.
        assertEquals(path, status, connection.getResponseCode());
        return connection;
    }

    private static String body(HttpURLConnection connection) throws IOException {
        // HttpURLConnection throws from getInputStream for statuses of 400 and above, so those
        // bodies must be read from the error stream.
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        // Splitting on the start of input gives the whole stream as one token.
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }

    private static String get(String path, int status) throws IOException {
        return body(open(path, status));
    }

    /**
     * Returns the first matching line; if no line matches, the failure message includes the whole
     * file.
     */
    private static String lineWith(File file, String text) throws IOException {
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (line.contains(text)) {
                return line;
            }
        }
        throw new AssertionError(text + " not in " + read(file));
    }

    /**
     * A two-digit hour, e.g. "07", in the same form as the hour field of a full-format log line.
     */
    private static String hourInZone() {
        SimpleDateFormat format = new SimpleDateFormat("HH");
        format.setTimeZone(TimeZone.getTimeZone(ZONE));
        return format.format(new Date());
    }

    @Test
    public void anExceptionAndA404GoThroughEachPageKindToTheReportAndTheLogs() throws Exception {
        for (String path : new String[] {"/servlet", "/jsp"}) {
            // Taken before the request and compared with the hour after it, so a request that
            // crosses an hour boundary still passes.
            String hourBefore = hourInZone();
            String html = get(path + "/failing", 500);
            String url = base + path + "/error";
            // The page escapes HTML in the message: "<b> & 'co'" becomes "&lt;b&gt; &amp;
            // &#39;co&#39;".
            assertTrue(html, html.startsWith("<H1>Code d'erreur : 500</H1>\n<B>Message : </B>"
                    + "javax.servlet.ServletException: Echec &lt;b&gt; &amp; &#39;co&#39;<BR>\n"
                    + "<B>URL appel\u00e9e : </B><code>" + url + "</code><BR>\n<B>Servlet cible : </B>failing<BR>"));
            int first = html.indexOf("Erreur de base :</B>: disque plein<BR>\n<PRE>\njava.io.IOException: disque plein");
            int level2 = html.indexOf("Traitement niveau 2</B>: niveau &quot;2&quot;<BR>");
            int level3 = html.indexOf("Traitement niveau 3</B>: Echec &lt;b&gt;");
            int level4 = html.indexOf("Traitement niveau 4</B>: javax.servlet.ServletException: Echec");
            // The root cause, the IOException, must be printed first, followed by each wrapping
            // level outwards; a missing section gives -1 and fails the check.
            assertTrue(html, 0 < first && first < level2 && level2 < level3 && level3 < level4);
            String missing = get(path + "/missing", 404);
            assertTrue(missing, missing.startsWith("<H1>Code d'erreur : 404</H1>\n<B>Message : </B>Introuvable &lt;x&gt;<BR>")
                    && missing.contains("<B>Servlet cible : </B>missing<BR>"));
            // Log lines are plain text, so the same message appears there without escaping.
            String alert = lineWith(log(path, ".log"), "[Servlet=failing]");
            assertTrue(alert, alert.contains(" demo-app     ") && alert.contains(" 1 WAS 500    Erreur interne [Message="
                    + "javax.servlet.ServletException: Echec <b> & 'co'][Servlet=failing][URL=" + url + "]."));
            String warning = lineWith(log(path, ".log"), "[Servlet=missing]");
            // The 404 line carries a different number and text than the 500 line, and the message
            // is logged unescaped.
            assertTrue(warning, warning.contains(" 2 WAS 404    Source non disponible [Message=Introuvable <x>]"));
            String debug = read(log(path, "-debug.log"));
            assertTrue(debug, debug.contains("1 WAS 404    Source non disponible") && debug.contains(
                    "ServletErrorReport: javax.servlet.ServletException: Echec <b> & 'co'\n\tat "));
            assertTrue(debug, debug.contains("Caused by: java.io.IOException: disque plein\n"));
            // full format in /servlet, with its hour in ZONE; reduced in /jsp, without the user part
            String hour = alert.substring(7, 9);
            // The expected value is whether the path is /servlet, so in /jsp the user part or the
            // matching hour must be absent.
            assertEquals(alert, "/servlet".equals(path), alert.contains("not_a_tty")
                    && (hour.equals(hourBefore) || hour.equals(hourInZone())));
        }
    }

    @Test
    public void withoutErrorReportThePagesAnswer500AndThePlainTextAndLogNothing() throws Exception {
        // The total size of both logs before the requests; an unchanged total at the end proves
        // nothing was appended.
        long logged = log("/servlet", ".log").length() + log("/jsp", ".log").length();
        // Direct requests and the forward from page.jsp under /servlet are not error dispatches,
        // so every page here runs without a report.
        for (String path : new String[] {"/servlet/error", "/jsp/error", "/servlet/page.jsp"}) {
            assertEquals(path, "<H1>L'erreur ne peut pas \u00eatre affich\u00e9e</H1>\n", get(path, 500));
        }
        assertEquals(logged, log("/servlet", ".log").length() + log("/jsp", ".log").length());
    }

    @Test
    public void aJspExceptionWithoutErrorReportIsReportedAndLoggedAs500() throws Exception {
        // The JSP runtime's forward sets the page-exception attribute but no ErrorReport, yet the
        // page still reports a 500.
        HttpURLConnection connection = open("/jsp/page.jsp", 500);
        // The JSP-kind page also sets this header from getMessage, so the message can be checked
        // without the HTML escaping.
        assertEquals("page <fault>", connection.getHeaderField("X-Message"));
        String html = body(connection);
        assertTrue(html, html.startsWith("<H1>Code d'erreur : 500</H1>\n<B>Message : </B>page &lt;fault&gt;<BR>\n"
                + "<B>URL appel\u00e9e : </B><code>" + base + "/jsp/error</code><BR>\n<B>Servlet cible : </B>JSP 1.0<BR>"));
        assertTrue(html, html.contains("Erreur de base :</B>: page &lt;fault&gt;<BR>\n<PRE>\n"
                + "java.lang.IllegalStateException: page &lt;fault&gt;\n\tat "));
        // Without a report, the target servlet is named "JSP 1.0" on the page and "JSP 1.0
        // processor" in the log.
        String alert = lineWith(log("/jsp", ".log"), "[Servlet=JSP 1.0 processor]");
        assertTrue(alert, alert.contains(" 1 WAS 500    Erreur interne [Message=page <fault>]"));
        assertTrue(read(log("/jsp", "-debug.log")).contains("java.lang.IllegalStateException: page <fault>\n\tat "));
    }

    /** WebSphere's part: on the error dispatch, the ErrorReport built from the standard attributes. */
    public static class ErrorReportFilter implements Filter {
        public void init(FilterConfig config) { }

        public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
                throws IOException, ServletException {
            // For a sendError such as the 404, no exception attribute is set, so the report has a
            // message but no root cause.
            ServletErrorReport report = new ServletErrorReport(
                    (String) request.getAttribute("javax.servlet.error.message"),
                    (Throwable) request.getAttribute("javax.servlet.error.exception"));
            // Unboxing needs the status-code attribute, which the container sets on an error
            // dispatch, the only dispatch this filter sees.
            report.setErrorCode((Integer) request.getAttribute("javax.servlet.error.status_code"));
            report.setTargetServletName((String) request.getAttribute("javax.servlet.error.servlet_name"));
            request.setAttribute("ErrorReport", report);
            // The page runs after this, inside the chain, so it finds the report already in place.
            chain.doFilter(request, response);
        }

        public void destroy() { }
    }

    /** The JSP runtime's part for a page that fails: names the exception and forwards to its error page. */
    public static class JspRuntime extends HttpServlet {
        protected void service(HttpServletRequest request, HttpServletResponse response)
                throws ServletException, IOException {
            // A forward is a FORWARD dispatch, so ErrorReportFilter does not run and the page sees
            // only this exception.
            request.setAttribute("javax.servlet.jsp.jspException", new IllegalStateException("page <fault>"));
            request.getRequestDispatcher("/error").forward(request, response);
        }
    }

    public static class Failing extends HttpServlet {
        protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException {
            // A three-level chain: the outer message tests HTML escaping, the middle one tests
            // quotes, and the IOException is the root cause the page prints first.
            throw new ServletException("Echec <b> & 'co'", new ServletException("niveau \"2\"",
                    new IOException("disque plein")));
        }
    }

    public static class Missing extends HttpServlet {
        protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
            // The message becomes the error-message attribute, which the report and the page pick
            // up.
            response.sendError(404, "Introuvable <x>");
        }
    }

    /** Error page of the web application as a servlet. */
    public static class Page91 extends ErrorHttpJsp91 {
        protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
            // The status comes from the page's own result, so a request without a report still
            // answers 500, as the second test expects.
            response.setStatus(getErrorCode(request));
            response.setContentType("text/html; charset=UTF-8");
            performLog(request);
            printFullErrorReport(response.getWriter(), request);
        }
    }

    /** Error page of the web application as a JSP page. */
    public static class JspPage extends ErrorHttpJsp {
        public void _jspService(HttpServletRequest request, HttpServletResponse response) throws IOException {
            response.setStatus(getErrorCode(request));
            response.setContentType("text/html; charset=UTF-8");
            // Headers must be set before the body is written, because writing may commit the
            // response.
            response.setHeader("X-Message", getMessage(request));
            performLog(request);
            // The JSP-kind page prints to a JspWriter, so the response writer is wrapped.
            printFullErrorReport(new PrintJspWriter(response.getWriter()), request);
        }
    }

    /** The page's JspWriter, unbuffered over the response writer. */
    static class PrintJspWriter extends JspWriter {
        private final PrintWriter out;

        PrintJspWriter(PrintWriter out) {
            // No buffer and auto-flush, which is why getRemaining reports 0 and the clear methods
            // have nothing to discard.
            super(NO_BUFFER, true);
            this.out = out;
        }

        public void write(char[] chars, int offset, int length) { out.write(chars, offset, length); }
        public void newLine() { out.println(); }
        public void print(boolean b) { out.print(b); }
        public void print(char c) { out.print(c); }
        public void print(int i) { out.print(i); }
        public void print(long l) { out.print(l); }
        public void print(float f) { out.print(f); }
        public void print(double d) { out.print(d); }
        public void print(char[] s) { out.print(s); }
        public void print(String s) { out.print(s); }
        public void print(Object o) { out.print(o); }
        public void println() { out.println(); }
        public void println(boolean b) { out.println(b); }
        public void println(char c) { out.println(c); }
        public void println(int i) { out.println(i); }
        public void println(long l) { out.println(l); }
        public void println(float f) { out.println(f); }
        public void println(double d) { out.println(d); }
        public void println(char[] s) { out.println(s); }
        public void println(String s) { out.println(s); }
        public void println(Object o) { out.println(o); }
        /**
         * Nothing is ever held back, so there is no buffered output to clear.
         */
        public void clear() { }
        public void clearBuffer() { }
        public void flush() { out.flush(); }
        public void close() { out.close(); }
        public int getRemaining() { return 0; }
    }
}
