package com.pelderio.arca;

import com.pelderio.arca.config.ARCACtxLogCfg;
import com.pelderio.dtm.errors.FileLogPrinter;
import com.pelderio.dtm.errors.LogPrinter;
import com.pelderio.dtm.errors.LogService;
import com.pelderio.dtm.errors.StandardOutputLogPrinter;

import java.io.IOException;

/**
 * Journal de l'API ARCA.
 * 
 * La destination et le niveau de traces sont indiqués dans la configuration de traces du
 * contexte : la destination de la trace (0 : sortie standard ; toute autre valeur : fichier de
 * traces), le niveau de trace ("5" pour une trace DEBUG) et le nom du fichier de traces. Si le
 * fichier de traces ne peut être ouvert, un message est écrit sur la sortie d'erreur et aucune
 * trace n'est produite.
 * 
 * Dans le cas d'une sortie fichier, le niveau de trace peut également être indiqué dans la JVM à
 * l'aide de la propriété système arca.log.level. Cette propriété système est prioritaire par
 * rapport à la configuration du niveau de traces dans la mesure où elle est définie. Si sa
 * valeur n'est pas un entier, aucune trace n'est produite.
 * 
 * Le fichier de sortie peut également être indiqué dans la JVM à l'aide de la propriété système
 * arca.log.file. Cette propriété système est prioritaire par rapport à la configuration dans la
 * mesure où le contexte définit bien une sortie de type fichier : sinon la sortie se fait sur la
 * sortie standard.
 * 
 * Les traces émises par l'API ARCA sont liées à un domaine de traces, qui peut être changé à
 * l'aide de {@link #setDomainName(String)}.
 */
public class ARCALogService {

    /**
     * Stays null until createLogService succeeds or setLogService is called. Every trace method
     * checks for null, so traces before that point, or after a failed initialisation, are silently
     * dropped.
     */
    private static LogService logService = null;

    /**
     * Shared by every trace call. createLogService overwrites any value set earlier through
     * setDomainName.
     */
    private static String domainName;

    /**
     * Trace un message de niveau alert
     * 
     * @param message
     *            message a tracer
     */
    public static void alert(String message) {
        if (logService != null) {
            logService.alert(message, domainName);
        }
    }

    /**
     * Crée le service de trace à partir de la configuration
     * 
     * @param configuration
     *            Configuration du fichier de log
     */
    static void createLogService(ARCACtxLogCfg configuration) {
        // The domain is set before anything can fail, so it is kept even when the method returns
        // early without creating a log service.
        domainName = configuration.getDomainName();
        LogPrinter logPrinter = null;
        int level;

        try {
            // Niveau de traces par fichier
            if (configuration.getTarget() != ARCACtxLogCfg.TARGET_STDOUT) {

                // The arca.log.level property overrides the configured level only in file mode. On
                // standard output it is ignored.
                String level_string = System.getProperty("arca.log.level");
                if (level_string != null) {
                    try {
                        level = Integer.parseInt(level_string);
                    }
                    catch (NumberFormatException e) {
                        System.err.println("La propriété système arca.log.level (Valeur : "
                            + level_string + ") n'est pas un entier"
                            + " - Aucune trace ne sera produite");
                        // Returns without calling setLogService, so any service installed earlier
                        // is left in place. If none was installed, tracing stays off.
                        return;
                    }
                }
                else {
                    level = configuration.getTraceLevel();
                }

                // arca.log.file replaces the configured file name, but only in file mode.
                String log_file = System.getProperty("arca.log.file");
                if (log_file != null) {
                    logPrinter = new FileLogPrinter(log_file);
                }
                else {
                    logPrinter = new FileLogPrinter(configuration.getFileName());
                }
            }
            else // Niveau de traces par standard output
            {
                level = configuration.getTraceLevel();
                logPrinter = new StandardOutputLogPrinter();
            }
        }
        catch (IOException e) {
            // Opening the file failed. As with a bad level, no new service is installed and any
            // earlier one stays active.
            System.err.println("Echec de l'ouverture du fichier de trace : " + e.toString()
                + " - Aucune trace ne sera produite");
            return;
        }

        // The printer options are applied before provide(null) builds the service from this
        // printer.
        logPrinter.setReducedFormat(true);
        logPrinter.setApplicationName(configuration.getApplicationName());

        LogService log_service = logPrinter.provide(null);
        // On every path that reaches this line, level has been assigned from the property or from
        // the configuration. isDebugEnabled later compares it with 5.
        log_service.setLogLevel(level);
        setLogService(log_service);
        // The logged level is read back from the service rather than taken from the raw input.
        notice("<< ARCA - Version API : 5.3.1.3 - Trace initialisée - Level : "
            + log_service.getLogLevel() + " >>");
    }

    /**
     * Trace un message de niveau debug
     * 
     * @param message
     *            message a tracer
     */
    public static void debug(String message) {
        if (logService != null) {
            logService.debug(message, domainName);
        }
    }

    /**
     * Trace un message de niveau debug avec la durée de l'opération
     * 
     * @param message
     *            message a tracer
     * @param begin
     *            debut de l'opération a tracer
     * @param end
     *            fin de l'opération tracée
     */
    public static void debug(String message, long begin, long end) {
        if (logService != null) {
            // The duration is end - begin, labelled ms, so callers must pass milliseconds. For
            // example, begin 1000 and end 1250 gives " - Durée : 250 ms". If end is before begin,
            // the duration is negative.
            logService.debug(message + " - Durée : " + (end - begin) + " ms", domainName);
        }
    }

    /**
     * Retourne le Log service
     * 
     * @return le service de trace, ou null s'il n'a pas été créé
     */
    public static LogService getLogService() {
        return logService;
    }

    /**
     * Trace un message de niveau info
     * 
     * @param message
     *            message a tracer
     */
    public static void info(String message) {
        if (logService != null) {
            logService.info(message, domainName);
        }
    }

    /**
     * Trace un message de niveau info avec la durée de l'opération
     * 
     * @param message
     *            message a tracer
     * @param begin
     *            debut de l'opération a tracer
     * @param end
     *            fin de l'opération tracée
     */
    public static void info(String message, long begin, long end) {
        if (logService != null) {
            logService.info(message + " - Durée : " + (end - begin) + " ms", domainName);
        }
    }

    /**
     * Indique que le mode debug est actif ou non
     * 
     * @return true si le niveau de trace est 5 (debug)
     */
    public static boolean isDebugEnabled() {
        // Only exactly 5 counts as debug, so any other level returns false.
        if ((logService != null) && (logService.getLogLevel() == LogService.DEBUG_LOG_LEVEL)) {
            return true;
        }

        return false;
    }

    /**
     * Trace un message de niveau notice
     * 
     * @param message
     *            message a tracer
     */
    public static void notice(String message) {
        if (logService != null) {
            logService.notice(message, domainName);
        }
    }

    /**
     * Trace un message de niveau notice avec la durée de l'opération
     * 
     * @param message
     *            message a tracer
     * @param begin
     *            debut de l'opération a tracer
     * @param end
     *            fin de l'opération tracée
     */
    public static void notice(String message, long begin, long end) {
        if (logService != null) {
            logService.notice(message + " - Durée : " + (end - begin) + " ms", domainName);
        }
    }

    /**
     * Positionne le nom du domaine pour le tracer
     * 
     * @param aDomainName
     *            nom du domaine sur lequel travailler
     */
    public static void setDomainName(String aDomainName) {
        // Applies to the traces that follow, until the next createLogService call replaces it.
        domainName = aDomainName;
    }

    /**
     * Positionne le Log service
     * 
     * @param logService
     *            service qui permet de tracer
     */
    public static void setLogService(LogService logService) {
        // Passing null turns off all tracing, because every trace method then does nothing.
        ARCALogService.logService = logService;
    }

    /**
     * Trace un message de niveau warning
     * 
     * @param message
     *            message a tracer
     */
    public static void warning(String message) {
        if (logService != null) {
            logService.warning(message, domainName);
        }
    }

    /**
     * Trace un message de niveau warning avec la durée de l'opération
     * 
     * @param message
     *            message a tracer
     * @param begin
     *            debut de l'opération a tracer
     * @param end
     *            fin de l'opération tracée
     */
    public static void warning(String message, long begin, long end) {
        if (logService != null) {
            logService.warning(message + " - Durée : " + (end - begin) + " ms", domainName);
        }
    }

    /**
     * Constructeur vide.
     * 
     * Cette classe ne doit utilisée que de façon statique.
     */
    private ARCALogService() {
        // The constructor is private because every member is static, so no instance is needed.
        super();
    }
}
