/*
 * Base class for error JSPs. It reads two request attributes: a WebSphere ServletErrorReport under
 * "ErrorReport" and a JSP exception under "javax.servlet.jsp.jspException". When both are present,
 * the report takes precedence. jspInit must run first, because it fills the three logging fields
 * from servlet context attributes or standard-output fallbacks, and performLog dereferences those
 * fields. performLog sends a summary line to the main service, sends it also to the debug service
 * when that is a different instance, and writes the stack trace through the debug printer.
 * printFullErrorReport renders the same data as an HTML page with escaped text and the chain of
 * root causes.
 */
package com.pelderio.dtm.was.errors;

import com.ibm.websphere.servlet.error.ServletErrorReport;
import com.pelderio.dtm.errors.LogPrinter;
import com.pelderio.dtm.errors.LogService;
import com.pelderio.dtm.errors.LogServiceProvider;
import com.pelderio.dtm.errors.StandardOutputLogPrinter;
import com.sun.jsp.runtime.HttpJspBase;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.EmptyStackException;
import java.util.Stack;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpUtils;
import javax.servlet.jsp.JspWriter;

/**
 * Couche d'affichage web des erreurs. Classe mere des JSP d'erreur
 */
public abstract class ErrorHttpJsp extends HttpJspBase {
	/**
	 * Main log service, replaced in jspInit by the "ito.log.service" context attribute or, when
	 * that is absent, by a standard-output service.
	 */
	LogService logService = null;

	/**
	 * Debug service; when it is the very same instance as logService, performLog skips the second
	 * alert.
	 */
	LogService debugLogService = null;

	/**
	 * Destination of the stack traces written by performLog.
	 */
	LogPrinter debugLogPrinter = null;

	/**
	 * Recuperation du code d'erreur
	 * 
	 * Renvoie 500 si pas d'erreur en attribut de requete
	 */
	protected int getErrorCode(HttpServletRequest request) {

		// Stays 500 when there is no report, even if a JSP exception is present.
		int errorCode = 500;
		ServletErrorReport report = (ServletErrorReport) request
				.getAttribute("ErrorReport");
		if (report != null) {
			errorCode = report.getErrorCode();
		}

		return errorCode;
	}

	/**
	 * Recuperation du message
	 * 
	 * Renvoie une chaine vide si pas d'erreur en attribut de requete
	 */
	protected String getMessage(HttpServletRequest request) {
		String message = "";
		ServletErrorReport report = (ServletErrorReport) request
				.getAttribute("ErrorReport");
		// The JSP exception is used only when no report exists; its message may be null and is
		// returned unchanged here, whereas performLog turns null into "".
		Throwable jspThrowable = (Throwable) request
				.getAttribute("javax.servlet.jsp.jspException");

		if (report != null) {
			message = report.getMessage();
		} else if (jspThrowable != null) {
			message = jspThrowable.getMessage();
		}
		return message;
	}

	/**
	 * Initialisation du suivi.
	 */
	public void jspInit() {
		// S'il n'y a pas de service de log, ce service par defaut va
		// envoyer
		// toutes
		// les sorties vers la sortie standard
		try {
			// Catching Throwable also absorbs a ClassCastException from a wrongly typed attribute,
			// so the fallback below still applies.
			logService = (LogService) getServletContext().getAttribute(
					"ito.log.service");
		} catch (Throwable th) {
		}

		if (logService == null) {
			LogServiceProvider provider = new StandardOutputLogPrinter();
			logService = provider.provide(null);
		}

		// Le LogPrinter permet d'ecrire soit dans le fichier de log,
		// soit
		// dans la
		// sortie standard
		try {
			debugLogPrinter = (LogPrinter) getServletContext().getAttribute(
					"ito.debug.log.printer");
		} catch (Throwable th) {
		}

		if (debugLogPrinter == null) {
			debugLogPrinter = new StandardOutputLogPrinter();
		}

		// Le LogService est la classe utilisee pour afficher les
		// informations supplementaires concernant l'exception. Il ecrit
		// dans
		// la destination indiquee par le printer.
		try {
			debugLogService = (LogService) getServletContext().getAttribute(
					"ito.debug.log.service");
		} catch (Throwable th) {
		}

		if (debugLogService == null) {
			// Built from whichever printer was chosen above, the context one or the
			// standard-output fallback.
			debugLogService = debugLogPrinter.provide(null);
		}

	}

	/**
	 * Enregistrement de l'erreur
	 */
	protected void performLog(HttpServletRequest request) {

		// Ecriture dans le service de log
		String targetedURL = HttpUtils.getRequestURL(request).toString();
		ServletErrorReport report = (ServletErrorReport) request
				.getAttribute("ErrorReport");
		Throwable jspThrowable = (Throwable) request
				.getAttribute("javax.servlet.jsp.jspException");

		if (report != null) {

			int errorCode = report.getErrorCode();
			WebsphereError error = new WebsphereError(errorCode);
			// 401 and 404 are logged as warnings; every other code, e.g. 403 or 500, is logged as
			// an alert.
			switch (errorCode) {
			case HttpServletResponse.SC_UNAUTHORIZED:
			case HttpServletResponse.SC_NOT_FOUND:
				logService.warning(error, report.getMessage(), report
						.getTargetServletName(), targetedURL);
				break;

			default:
				logService.alert(error, report.getMessage(), report
						.getTargetServletName(), targetedURL);
				break;
			}
			// Identity comparison: when both context attributes hold one service object, this
			// avoids writing the same alert twice.
			if (debugLogService != logService) {
				debugLogService.alert(error, report.getMessage(), report
						.getTargetServletName(), targetedURL);
			}

			// The trace goes only to the debug printer, never to logService.
			report.printStackTrace(debugLogPrinter.getPrintWriter());

		} else if (jspThrowable != null) {

			// A JSP exception carries no HTTP status, so it is recorded as error 500 under the
			// servlet name "JSP 1.0 processor".
			WebsphereError error = new WebsphereError(500);
			String message = jspThrowable.getMessage();
			if (message == null)
				message = "";
			logService
					.alert(error, message, "JSP 1.0 processor", targetedURL);
			if (debugLogService != logService) {
				debugLogService.alert(error, message, "JSP 1.0 processor",
						targetedURL);
			}

			jspThrowable.printStackTrace(debugLogPrinter.getPrintWriter());

		}
	}

	/**
	 * Rapport d'erreur
	 * 
	 * @param jspWriter
	 *            JspWriter ecrivain du document
	 * @param request
	 *            HttpServletRequest requete document
	 */
	protected void printFullErrorReport(JspWriter jspWriter,
			HttpServletRequest request) throws IOException {

		// Wraps the JspWriter; the flush at the end pushes the buffered text to the page.
		PrintWriter writer = new PrintWriter(jspWriter);

		ServletErrorReport report = (ServletErrorReport) request.getAttribute("ErrorReport");
		Throwable jspThrowable = (Throwable) request.getAttribute("javax.servlet.jsp.jspException");

		if (report != null) {

			writer.println("<H1>Code d'erreur : " + report.getErrorCode()
					+ "</H1>");
			writer.println("<B>Message : </B>" + escapeHtml(report.getMessage()) + "<BR>");
			writer.println("<B>URL appel\u00e9e : </B><code>"
					+ escapeHtml(HttpUtils.getRequestURL(request).toString())
					+ "</code><BR>");
			writer.println("<B>Servlet cible : </B>"
					+ escapeHtml(report.getTargetServletName()) + "<BR>");

			writer.println("<B>Pile d'execution : </B><BR>");

			// On constitue une pile des exceptions et on affiche les
			// informations sous forme de liste
			Stack stack = new Stack();
			// Walks the cause chain. Example: report → ServletException A → NullPointerException B
			// pushes report, A, B, then stops because B is not a ServletException.
			stack.push(report);
			Throwable throwable, thrown;
			for (thrown = report; thrown != null;) {
				throwable = ((ServletException) thrown).getRootCause();
				if (throwable instanceof ServletException)
					thrown = (ServletException) throwable;
				else
					thrown = null;
				if (throwable != null)
					stack.push(throwable);
			}

			try {
				int index = 1;
				// Pops the deepest cause first, labels it "Erreur de base", and numbers the rest
				// from 2. In the example, B is the base error, A is level 2 and the report is
				// level 3. Null is never pushed, so the loop ends when pop on the empty stack
				// throws EmptyStackException, which is caught below.
				for (throwable = (Throwable) stack.pop(); throwable != null; throwable = (Throwable) stack
						.pop(), ++index) {
					if (index == 1) {
						writer.println("<HR width=\"100%\"><B>Erreur de base :</B>: "
								+ escapeHtml(throwable.getMessage()) + "<BR>");
					} else {
						writer.println("<HR width=\"100%\"><B>Traitement niveau "
								+ index
								+ "</B>: "
								+ escapeHtml(throwable.getMessage())
								+ "<BR>");
					}

					writer.println("<PRE>");
					// The trace text is escaped because exception messages inside it may contain
					// markup.
					writer.print(escapeHtml(stackTraceOf(throwable)));
					writer.println("</PRE>");
					writer.println("<BR>");
				}

			} catch (EmptyStackException emptystackexception) {
			}
		} else {
			// Mirrors the report layout with a fixed code 500, the servlet shown as JSP 1.0, and a
			// single trace.
			if (jspThrowable != null) {
				String message = jspThrowable.getMessage();
				if (message == null)
					message = "";

				writer.println("<H1>Code d'erreur : 500</H1>");
				writer.println("<B>Message : </B>" + escapeHtml(message) + "<BR>");
				writer.println("<B>URL appel\u00e9e : </B><code>"
						+ escapeHtml(HttpUtils.getRequestURL(request).toString())
						+ "</code><BR>");
				writer.println("<B>Servlet cible : </B>JSP 1.0<BR>");

				writer.println("<B>Pile d'execution : </B><BR>");

				writer.println("<HR width=\"100%\"><B>Erreur de base :</B>: "
						+ escapeHtml(message) + "<BR>");

				writer.println("<PRE>");
				writer.print(escapeHtml(stackTraceOf(jspThrowable)));
				writer.println("</PRE>");
				writer.println("<BR>");

			} else {
				// Reached only when neither request attribute is set.
				writer.println("<H1>L'erreur ne peut pas \u00eatre affich\u00e9e</H1>");
			}
		}
		writer.flush();
	}

	private static String stackTraceOf(Throwable throwable) {
		// Captures printStackTrace into a string so that it can be escaped before being written as
		// HTML.
		StringWriter buffer = new StringWriter();
		PrintWriter printer = new PrintWriter(buffer);
		throwable.printStackTrace(printer);
		printer.flush();
		return buffer.toString();
	}

	/**
	 * Escapes the five HTML-special characters; null in, null out (printed as "null"). Example:
	 * a<b&'c' gives a&lt;b&amp;&#39;c&#39;.
	 */
	private static String escapeHtml(String text) {
		if (text == null) {
			return null;
		}
		// Initial capacity is the input length; the buffer grows as entities expand.
		StringBuffer sb = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '&':
				sb.append("&amp;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
