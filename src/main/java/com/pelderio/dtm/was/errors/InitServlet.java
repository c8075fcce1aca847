package com.pelderio.dtm.was.errors;

import com.pelderio.dtm.errors.FileLogPrinter;
import com.pelderio.dtm.errors.LogPrinter;
import com.pelderio.dtm.errors.LogService;
import com.pelderio.dtm.errors.StandardOutputLogPrinter;

import java.io.IOException;
import java.util.TimeZone;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

/**
 * Initialisation des services de log des erreurs
 */
@SuppressWarnings({"serial","unchecked"})
public class InitServlet extends HttpServlet {

	/**
	 * Initialisation
	 */
	public void init(ServletConfig config) throws ServletException {
		// Keeps the config so inherited getters such as getServletContext work.
		super.init(config);

		// Nom de l'application
		String applicationName = config
				.getInitParameter("ito.application.name");

		// Fuseau horaire
		String timeZoneString = config
				.getInitParameter("ito.time.zone");
		TimeZone timeZone = null;
		if (timeZoneString != null) {
			// TimeZone.getTimeZone returns GMT for an unrecognised ID rather than failing.
			timeZone = TimeZone.getTimeZone(timeZoneString);
		}

		// Format court
		boolean reducedFormat = Boolean
				.valueOf(
						config
								.getInitParameter("ito.reduced.format"))
				.booleanValue();

		// Mode du compte-rendu standard
		// (soit dans la sortie standard soit dans un fichier)
		String mode = config.getInitParameter("ito.mode");
		// Any value other than exactly "file", including a missing one, means standard output.
		if (!"file".equals(mode)) {
			mode = "stdout";
		}

		// Destination du compte-rendu standard s'il est dans un fichier
		String logFileName = "";
		if (mode.equals("file")) {
			logFileName = config
					.getInitParameter("ito.file.name");
			if (logFileName == null) {
				logFileName = "";
			}
		}

		// Acces au compte-rendu standard
		LogPrinter provider = null;
		if (mode.equals("file")) {
			try {
				// If the file cannot be opened, logging falls back to standard output without a
				// report.
				provider = new FileLogPrinter(logFileName);
			} catch (IOException e) {
			}
		}
		if (provider == null) {
			provider = new StandardOutputLogPrinter();
		}

		// Initialisation des differents parametres
		provider.setApplicationName(applicationName);
		if (timeZone != null) {
			provider.setTimeZone(timeZone);
		}
		provider.setReducedFormat(reducedFormat);

		// Preparation du service de log
		LogService logService = provider.provide(null);
		// Error pages read this name in their init; if it is not yet set, they fall back to
		// standard output.
		config.getServletContext().setAttribute(
				"ito.log.service", logService);

		// Un compte-rendu complet est-il demande ?
		boolean debugOut = false;
		try {
			// Boolean.valueOf gives false for null or anything but "true" in any case.
			debugOut = Boolean
					.valueOf(
							config
									.getInitParameter("ito.debug.out"))
					.booleanValue();
		} catch (Exception e) {
			debugOut = false;
		}

		// Compte-Rendu complet : destination le cas echeant
		String debugFileName = "";
		if (debugOut) {
			debugFileName = config
					.getInitParameter("ito.debug.file.name");
			if (debugFileName == null) {
				debugFileName = "";
			}
		}

		// Acces au compte-rendu complet
		LogPrinter debugProvider = null;
		// Compte-Rendu complet : acces au fichier le cas echeant
		if (debugOut) {
			try {
				debugProvider = new FileLogPrinter(debugFileName);
			} catch (IOException e) {
			}
		}
		// Compte-Rendu complet : on prend soit le fichier, soit le
		// compte-rendu standard
		if (debugProvider == null) {
			// Without its own file, the debug output shares the standard printer, so the settings
			// below are applied to it a second time.
			debugProvider = provider;
		}

		// Initialisation des differents parametres
		debugProvider.setApplicationName(applicationName);
		if (timeZone != null) {
			debugProvider.setTimeZone(timeZone);
		}
		debugProvider.setReducedFormat(reducedFormat);

		// Preparation du service de log
		LogService debugLogService = null;
		// Publishing the same instance is what lets the error pages detect the shared case by
		// identity.
		if (debugProvider == provider) {
			debugLogService = logService;
		} else {
			debugLogService = debugProvider.provide(null);
		}

		config.getServletContext().setAttribute(
				"ito.debug.log.printer", debugProvider);
		config.getServletContext().setAttribute(
				"ito.debug.log.service", debugLogService);

	}
}
