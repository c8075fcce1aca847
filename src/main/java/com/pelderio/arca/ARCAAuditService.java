/*
 * Writes LDAP audit trails to as many as four log4j loggers. These cover directory changes as
 * LDIF-style records, the outcome of each request, session creations, and elapsed-time performance
 * lines. The init method builds one shared instance from the log configuration; until then, every
 * public static entry point returns without logging. Each entry point forwards to a private
 * instance method, which returns early when its logger was not configured or its level is off.
 * Otherwise it writes a multi-line record while holding that logger's monitor, so records written
 * through this class do not interleave. Change, request and session records carry a per-category
 * sequence number from synchronized counters, and change records mask the values of attributes
 * listed in the configured hidden set.
 */
package com.pelderio.arca;

import com.pelderio.arca.auth.AbstractAuthenticationInfoSource;
import com.pelderio.arca.config.ARCAGenLogCfg;
import com.pelderio.arca.elements.ARCAAttributeName;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPAttributeSet;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPModification;
import netscape.ldap.LDAPModificationSet;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * The class is package-private and its constructor is private, so the only instance is the one
 * that init stores in auditService.
 */
class ARCAAuditService
{
    /**
     * Logged as the last line of every change record, which leaves a blank line between LDIF
     * records.
     */
    private static final String EMPTY_STRING = new String();
    /**
     * Width of the sequence number in request and session headers; formatValue pads or truncates
     * each number to this many characters.
     */
    private static final int    COUNTER_LENGTH = 7;
    /**
     * Timestamp format for change headers: year, month and day, then the time and the time zone.
     * It is only used in _auditChangeHeader, which always runs while the change logger's monitor
     * is held.
     */
    private static       SimpleDateFormat dateLogFormat = new SimpleDateFormat("yyyyMMdd HH':'mm':'ss z");

    /**
     * Set by the first init call. While it is null, auditing is off and every public static method
     * does nothing.
     */
    private static ARCAAuditService auditService = null;

    /**
     * Names of the attributes whose values change records mask, taken from the change-audit
     * configuration. isLoggable probes it with an ARCAAttributeName built from an attribute's base
     * name, so whether a name matches depends on that type's equality.
     */
    private Set    auditChangeHiddenAttributeNameSet;
    /**
     * Stays null unless a logger of this name already existed when the instance was built; every
     * change method checks this before doing anything.
     */
    private Logger auditChangeLogger                        = null;
    /**
     * Next change number to hand out. It starts at 1, and only the synchronized nextChangeNumber
     * reads and advances it.
     */
    private long   changeCount                              = 1;
    private Logger auditRequestLogger                       = null;
    /**
     * Next request number; shared by all request record kinds, successes and failures alike.
     */
    private long   requestCount                             = 1;
    private Logger auditSessionLogger                       = null;
    /**
     * Next session number, used only by the session-creation records.
     */
    private long   sessionCount                             = 1;
    /**
     * Performance lines carry no sequence number, so this logger has no counter of its own.
     */
    private Logger auditPerformanceLogger                   = null;

   // Constructor //
    private ARCAAuditService(ARCAGenLogCfg logConfig) 
    {
        // The hidden-set reference is read once, at construction, and used by every later change
        // record.
        auditChangeHiddenAttributeNameSet = logConfig.getAuditChangeConfig().getHiddenAttributeNameSet();

        // LogManager.exists returns null when no logger of that name has been defined. An
        // unconfigured category therefore leaves its field null and turns its audit methods into
        // no-ops, rather than creating a logger that would inherit the root appenders.
        if (LogManager.exists("arca.audit.change") != null)
        {
            auditChangeLogger = Logger.getLogger("arca.audit.change");
            // With additivity off, audit events go only to this logger's own appenders and are not
            // repeated through parent or root appenders; the same holds for the three loggers
            // below.
            auditChangeLogger.setAdditivity(false);
        }
        if (LogManager.exists("arca.audit.request") != null)
        {
            auditRequestLogger = Logger.getLogger("arca.audit.request");
            auditRequestLogger.setAdditivity(false);
        }
        if (LogManager.exists("arca.audit.session") != null)
        {
            auditSessionLogger = Logger.getLogger("arca.audit.session");
            auditSessionLogger.setAdditivity(false);
        }
        if (LogManager.exists("arca.audit.performance") != null)
        {
            auditPerformanceLogger = Logger.getLogger("arca.audit.performance");
            auditPerformanceLogger.setAdditivity(false);
        }
    }

   // Private Methods //
    private synchronized long nextChangeNumber()
    {
        // Returns the current value and then increments it, so the first change is numbered 1. The
        // method is synchronized on the instance, so two concurrent callers never receive the same
        // number.
        return changeCount++;
    }

    private synchronized long nextRequestNumber()
    {
        // Same scheme as the change counter: the first request record gets 1.
        return requestCount++;
    }

    private synchronized long nextSessionNumber()
    {
        // Same scheme as the change counter: the first session record gets 1.
        return sessionCount++;
    }

    /**
     * Writes one LDIF line per value of the attribute. With comment set, each line becomes a
     * commented name followed by a fixed run of asterisks, so the log shows how many values there
     * were but not what they were. For example, a hidden attribute with two values gives two
     * identical masked lines.
     */
    private void _auditChange(LDAPAttribute attribute, boolean comment) 
    {
        String[] attributeValues = attribute.getStringValueArray();

        // getStringValueArray may return null or an empty array; either case ends the method with
        // no output.
        if (attributeValues == null || attributeValues.length <= 0) {
            return;
        }

        // Each value gets its own line, which is how LDIF writes a multi-valued attribute.
        for (int i=0; i<attributeValues.length; i++) {
            if (comment) {
                // The value itself is not used here, and the asterisk run has a fixed length, so
                // the masked line does not reveal the value's length.
                auditChangeLogger.info("#" + attribute.getName() + ": **********");
            }
            else {
                auditChangeLogger.info(attribute.getName() + ": " + attributeValues[i]);
            }
        }
    }

    /**
     * Writes one modification as a block of an LDIF modify record: the operation line, the value
     * lines, then a dash separator. With hidden set, every line starts with #, so an LDIF reader
     * skips the whole block, and the values are replaced by asterisks.
     */
    private void _auditChange(LDAPModification modification, boolean hidden) 
    {
        LDAPAttribute attribute = modification.getAttribute();
        // Only read in the REPLACE case, to tell a replace that has no values from one that has
        // values.
        String[] attributeValues = attribute.getStringValueArray();

        // Only ADD, DELETE and REPLACE write an operation line; any other op code matches no case,
        // and only the separator below is written.
        switch (modification.getOp()) {
            case LDAPModification.ADD :
                if (hidden) {
                    auditChangeLogger.info("#add: " + attribute.getName());
                }
                else {
                    auditChangeLogger.info("add: " + attribute.getName());
                }
                // An ADD with no values writes no value lines, because _auditChange on the
                // attribute returns early.
                _auditChange(attribute, hidden);
                break;
            case LDAPModification.DELETE :
                if (hidden) {
                    auditChangeLogger.info("#delete: " + attribute.getName());
                }
                else {
                    auditChangeLogger.info("delete: " + attribute.getName());
                }
                // A DELETE with no values removes the whole attribute and is logged as the
                // operation line alone.
                _auditChange(attribute, hidden);
                break;
            case LDAPModification.REPLACE :
                if (hidden) {
                    auditChangeLogger.info("#replace: " + attribute.getName());
                }
                else {
                    auditChangeLogger.info("replace: " + attribute.getName());
                }
                // A REPLACE with no values clears the attribute. LDIF shows this as the name with
                // an empty value, which the two branches below write.
                if (attributeValues != null && attributeValues.length > 0) {
                    _auditChange(attribute, hidden);
                }
                else if (hidden) {
                    auditChangeLogger.info("#" + attribute.getName() + ":");
                }
                else {
                    auditChangeLogger.info(attribute.getName() + ":");
                }
                break;
        }

        // Each block ends with a separator, masked in the same way as the block, because LDIF
        // separates the modifications of one record with a dash line.
        if (hidden) {
            auditChangeLogger.info("#-");
        }
        else {
            auditChangeLogger.info("-");
        }
    }

    /**
     * Logs an entry creation as an LDIF add record: the commented header, the dn, the changetype,
     * the creator, then each attribute. Displayed attributes are written first and masked ones
     * after them, so the logged order can differ from the order in the set.
     */
    private void _auditChangeAdd(ARCAIdentifier whoId, ARCAIdentifier targetId, LDAPAttributeSet attributeSet) 
    {
        // An empty attribute set writes no record and does not consume a change number.
        if (auditChangeLogger == null || attributeSet.size() <= 0) {
            return;
        }
        // The number is taken before the level check, so the counter still advances while INFO is
        // off, and the logged numbers then skip the calls made during that time.
        long currentChange = nextChangeNumber();
        if (!auditChangeLogger.isInfoEnabled()) {
            return;
        }

        // Holding the logger's monitor keeps the header and body of this record together when
        // other threads log changes through this class.
        synchronized (auditChangeLogger) {
            _auditChangeHeader(whoId, targetId, currentChange);

            // Filtrage
            List attributesToDisplay = new ArrayList();
            List attributesToHide = new ArrayList();
            // Splits the set with isLoggable: each attribute goes into exactly one of the two
            // lists.
            filterAttributeSet(attributeSet, attributesToDisplay, attributesToHide);

            // Ecriture dans les logs
            if (attributesToDisplay.isEmpty()) {
                // When every attribute is hidden, the dn line is also written as a comment; the
                // changetype and creatorsname lines below are written the same way in either case.
                auditChangeLogger.info("#dn: " + targetId.toString().toLowerCase());
            } 
            else {
                auditChangeLogger.info("dn: " + targetId.toString().toLowerCase());
            }
            auditChangeLogger.info("changetype: add");
            // The creator is lowercased, like the dn and the header identities.
            auditChangeLogger.info("creatorsname: " + whoId.toString().toLowerCase());

            // Ecritur selon les attributs à afficher
            if (!attributesToDisplay.isEmpty()) {
                Iterator attributesIt = attributesToDisplay.iterator();
                while (attributesIt.hasNext()) {
                    LDAPAttribute attribute = (LDAPAttribute)attributesIt.next();
                    _auditChange(attribute, false);
                }
            }

            // Ecriture masquée des attributs à cacher
            if (!attributesToHide.isEmpty()) {
                Iterator attributesIt = attributesToHide.iterator();
                while (attributesIt.hasNext()) {
                    LDAPAttribute attribute = (LDAPAttribute)attributesIt.next();
                    _auditChange(attribute, true);
                }
            }

            // The blank line closes the record.
            auditChangeLogger.info(EMPTY_STRING);
        }
    }

    /**
     * Logs an entry removal: the header, the dn and changetype delete. No filtering is needed,
     * because the record carries no attribute values.
     */
    private void _auditChangeDelete(ARCAIdentifier whoId, ARCAIdentifier targetId) 
    {
        // Unlike add and modify, there is no input that can be empty here, so only a missing
        // logger prevents numbering.
        if (auditChangeLogger == null) {
            return;
        }
        long currentChange = nextChangeNumber();
        if (!auditChangeLogger.isInfoEnabled()) {
            return;
        }
        synchronized (auditChangeLogger) {
            _auditChangeHeader(whoId, targetId, currentChange);
            auditChangeLogger.info("dn: " + targetId.toString().toLowerCase());
            auditChangeLogger.info("changetype: delete");
            auditChangeLogger.info(EMPTY_STRING);
        }
    }

    /**
     * Writes the commented header shared by all change records: the sequence number, the current
     * time in the formatter's zone, the acting identity and the target, the last two lowercased.
     * It is called only from inside the change methods' synchronized blocks, so its six lines stay
     * together.
     */
    private void _auditChangeHeader(ARCAIdentifier whoId, ARCAIdentifier targetId, long number) 
    {
        auditChangeLogger.info("#");
        auditChangeLogger.info("# Number : " + number);
        auditChangeLogger.info("# When   : " + dateLogFormat.format(new Date()));
        auditChangeLogger.info("# Who    : " + whoId.toString().toLowerCase());
        auditChangeLogger.info("# Target : " + targetId.toString().toLowerCase());
        auditChangeLogger.info("#");
    }

    /**
     * Logs an update as an LDIF modify record, with the same numbering and locking rules as the
     * add record. filterModificationSet splits the modifications, and the displayed ones are
     * written first, then the masked ones.
     */
    private void _auditChangeModify(ARCAIdentifier whoId, ARCAIdentifier targetId, LDAPModificationSet modificationSet) 
    {
        // An empty modification set writes nothing and does not consume a change number.
        if (auditChangeLogger == null || modificationSet.size() <= 0) {
            return;
        }
        long currentChange = nextChangeNumber();
        if (!auditChangeLogger.isInfoEnabled()) {
            return;
        }

        synchronized (auditChangeLogger) {
            _auditChangeHeader(whoId, targetId, currentChange);

            // Filtrage
            List modificationsToDisplay = new ArrayList();
            List modificationsToHide = new ArrayList();
            // The split depends on both the op code and the value count; see
            // filterModificationSet.
            filterModificationSet(modificationSet, modificationsToDisplay, modificationsToHide);

            // Ecriture dans les logs
            if (modificationsToDisplay.isEmpty()) {
                // When no modification can be displayed, the dn line is commented out, as in the
                // add record.
                auditChangeLogger.info("#dn: " + targetId.toString().toLowerCase());
            }
            else {
                auditChangeLogger.info("dn: " + targetId.toString().toLowerCase());
            }
            auditChangeLogger.info("changetype: modify");
            auditChangeLogger.info("modifiersname: " + whoId.toString().toLowerCase());

            // Ecritur selon les attributs à afficher
            if (!modificationsToDisplay.isEmpty()) {
                Iterator modificationsIt = modificationsToDisplay.iterator();
                while (modificationsIt.hasNext()) {
                    LDAPModification modification = (LDAPModification)modificationsIt.next();
                    // Each modification writes its own block ending in a dash line.
                    _auditChange(modification, false);
                }
            }

            // Ecriture masquée des modifications à cacher
            if (!modificationsToHide.isEmpty()) {
                Iterator modificationsIt = modificationsToHide.iterator();
                while (modificationsIt.hasNext()) {
                    LDAPModification modification = (LDAPModification)modificationsIt.next();
                    _auditChange(modification, true);
                }
            }

            // The blank line ends the modify record after the last dash separator.
            auditChangeLogger.info(EMPTY_STRING);
        }
    }

    /**
     * Logs a rename as an LDIF modrdn record. The new RDN is written as given, without
     * lowercasing, and the delete flag is written as 1 or 0.
     */
    private void _auditChangeModRDN(ARCAIdentifier whoId, ARCAIdentifier targetId, ARCARelativeIdentifier newRDN, boolean deleteOldRDN) 
    {
        if (auditChangeLogger == null) {
            return;
        }
        long currentChange = nextChangeNumber();
        if (!auditChangeLogger.isInfoEnabled()) {
            return;
        }

        synchronized (auditChangeLogger) {
            _auditChangeHeader(whoId, targetId, currentChange);
            auditChangeLogger.info("dn: " + targetId.toString().toLowerCase());
            auditChangeLogger.info("changetype: modrdn");
            auditChangeLogger.info("newrdn: " + newRDN.toString());
            // LDIF expresses deleteoldrdn as the digit 1 or 0 rather than as a boolean word.
            if (deleteOldRDN) {
                auditChangeLogger.info("deleteoldrdn: 1");
            }
            else {
                auditChangeLogger.info("deleteoldrdn: 0");
            }
            auditChangeLogger.info(EMPTY_STRING);
        }
    }

    /**
     * Writes one DEBUG line of the form [operation] - message - Time : N ms, where N is
     * System.currentTimeMillis() minus beginTime. For example, a beginTime read 250 ms earlier
     * gives Time : 250 ms, so beginTime has to come from the same clock.
     */
    private void _auditPerformanceDebug(String operation, String message, long beginTime) 
    {
        // Checking the level first avoids building the message string when DEBUG is off.
        if (auditPerformanceLogger != null && auditPerformanceLogger.isDebugEnabled()) 
        {
            synchronized (auditPerformanceLogger) {
                auditPerformanceLogger.debug("["+operation+"] - "+ message +" - Time : "+  (System.currentTimeMillis()-beginTime) + " ms");
            }
        }
    }

    /**
     * Same as the three-argument form, but with the user placed in front as [user]-.
     */
    private void _auditPerformanceDebug(String user, String operation, String message, long beginTime) 
    {
        if (auditPerformanceLogger != null && auditPerformanceLogger.isDebugEnabled()) 
        {
            synchronized (auditPerformanceLogger) {
                auditPerformanceLogger.debug("["+user+"]-["+operation+"] - "+ message +" - Time : "+  (System.currentTimeMillis()-beginTime) + " ms");
            }
        }
    }

    /**
     * INFO-level counterpart of the DEBUG form; a logger set to DEBUG writes both kinds of line.
     */
    private void _auditPerformanceInfo(String operation, String message, long beginTime) 
    {
        if (auditPerformanceLogger != null && auditPerformanceLogger.isInfoEnabled()) 
        {
            synchronized (auditPerformanceLogger) {
                auditPerformanceLogger.info("["+operation+"] - "+ message +" - Time : "+  (System.currentTimeMillis()-beginTime) + " ms");
            }
        }
    }

    /**
     * INFO form that includes the user prefix.
     */
    private void _auditPerformanceInfo(String user, String operation, String message, long beginTime) 
    {
        if (auditPerformanceLogger != null && auditPerformanceLogger.isInfoEnabled()) 
        {
            synchronized (auditPerformanceLogger) {
                auditPerformanceLogger.info("["+user+"]-["+operation+"] - "+ message +" - Time : "+  (System.currentTimeMillis()-beginTime) + " ms");
            }
        }
    }

    /**
     * Logs a successful add as lines that all start with the bracketed, padded request number. A *
     * after the bracket marks the first line of each record, and the other lines have a space in
     * that position, so the start of a record can be found. The result code is written as the
     * constant 0.
     */
    private void _auditRequestAdd(String caller, ARCAIdentifier whoId, ARCAIdentifier targetId, long beginTime) 
    {
        if (auditRequestLogger == null) {
            return;
        }
        // The request number is taken before the level check, as in the change records.
        long currentRequest = nextRequestNumber();
        if (!auditRequestLogger.isInfoEnabled()) {
            return;
        }
        synchronized (auditRequestLogger) {
            // For example, request 42 gives a header of [ followed by five spaces, then 42 and ];
            // request 12345678 gives [2345678].
            String header = "["+formatValue(currentRequest, COUNTER_LENGTH)+"]";
            auditRequestLogger.info(header + "*Caller       : " + caller);
            auditRequestLogger.info(header + " Operation    : Add");
            auditRequestLogger.info(header + " Who          : " + whoId.toString());
            auditRequestLogger.info(header + " Target       : " + targetId.toString());
            auditRequestLogger.info(header + " ResultCode   : 0");
            // Elapsed milliseconds from beginTime to the moment this line is built, which includes
            // any wait for the monitor above.
            auditRequestLogger.info(header + " Time         : " + (System.currentTimeMillis()-beginTime) + " ms");
        }
    }

    /**
     * Failure form of the add record: the result code and error message come from the
     * LDAPException, which is dereferenced and so must not be null.
     */
    private void _auditRequestAdd(String caller, ARCAIdentifier whoId, ARCAIdentifier targetId, LDAPException exc, long beginTime) 
    {
        if (auditRequestLogger == null) {
            return;
        }
        long currentRequest = nextRequestNumber();
        if (!auditRequestLogger.isInfoEnabled()) {
            return;
        }
        synchronized (auditRequestLogger) {
            String header = "["+formatValue(currentRequest, COUNTER_LENGTH)+"]";
            auditRequestLogger.info(header + "*Caller       : " + caller);
            auditRequestLogger.info(header + " Operation    : Add");
            auditRequestLogger.info(header + " Who          : " + whoId.toString());
            auditRequestLogger.info(header + " Target       : " + targetId.toString());
            auditRequestLogger.info(header + " ResultCode   : " + exc.getLDAPResultCode());
            auditRequestLogger.info(header + " ErrorMessage : " + exc.getLDAPErrorMessage());
            auditRequestLogger.info(header + " Time         : " + (System.currentTimeMillis()-beginTime) + " ms");
        }
    }

    /**
     * A null id stands for an anonymous bind and is logged as Anonymous instead of being
     * dereferenced.
     */
    private void _auditRequestBind(String caller, ARCAIdentifier id, long beginTime) 
    {
        if (auditRequestLogger == null) {
            return;
        }
        long currentRequest = nextRequestNumber();
        if (!auditRequestLogger.isInfoEnabled()) {
            return;
        }
        synchronized (auditRequestLogger) {
            String header = "["+formatValue(currentRequest, COUNTER_LENGTH)+"]";
            auditRequestLogger.info(header + "*Caller       : " + caller);
            auditRequestLogger.info(header + " Operation    : Bind");
            if (id != null) {
                auditRequestLogger.info(header + " DN           : " + id.toString());
            } 
            else {
                auditRequestLogger.info(header + " DN           : Anonymous");
            }
            auditRequestLogger.info(header + " ResultCode   : 0");
            auditRequestLogger.info(header + " Time         : " + (System.currentTimeMillis()-beginTime) + " ms");
        }
    }

    /**
     * Failure form of the bind record, using the same null-id rule; the error details come from
     * exc.
     */
    private void _auditRequestBind(String caller, ARCAIdentifier id, LDAPException exc, long beginTime) 
    {
        if (auditRequestLogger == null) {
            return;
        }
        long currentRequest = nextRequestNumber();
        if (!auditRequestLogger.isInfoEnabled()) {
            return;
        }
        synchronized (auditRequestLogger) {
            String header = "["+formatValue(currentRequest, COUNTER_LENGTH)+"]";
            auditRequestLogger.info(header + "*Caller       : " + caller);
            auditRequestLogger.info(header + " Operation    : Bind");
            if (id != null) {
                auditRequestLogger.info(header + " DN           : " + id.toString());
            }
            else {
                auditRequestLogger.info(header + " DN           : Anonymous");
            }
            auditRequestLogger.info(header + " ResultCode   : " + exc.getLDAPResultCode());
            auditRequestLogger.info(header + " ErrorMessage : " + exc.getLDAPErrorMessage());
            auditRequestLogger.info(header + " Time         : " + (System.currentTimeMillis()-beginTime) + " ms");
        }
    }

    /**
     * Successful delete record, laid out like the add record.
     */
    private void _auditRequestDelete(String caller, ARCAIdentifier whoId, ARCAIdentifier targetId, long beginTime) 
    {
        if (auditRequestLogger == null) {
            return;
        }
        long currentRequest = nextRequestNumber();
        if (!auditRequestLogger.isInfoEnabled()) {
            return;
        }
        synchronized (auditRequestLogger) {
            String header = "["+formatValue(currentRequest, COUNTER_LENGTH)+"]";
            auditRequestLogger.info(header + "*Caller       : " + caller);
            auditRequestLogger.info(header + " Operation    : Delete");
            auditRequestLogger.info(header + " Who          : " + whoId.toString());
            auditRequestLogger.info(header + " Target       : " + targetId.toString());
            auditRequestLogger.info(header + " ResultCode   : 0");
            auditRequestLogger.info(header + " Time         : " + (System.currentTimeMillis()-beginTime) + " ms");
        }
    }

    /**
     * Failed delete record; exc supplies the result code and error message.
     */
    private void _auditRequestDelete(String caller, ARCAIdentifier whoId, ARCAIdentifier targetId, LDAPException exc, long beginTime) 
    {
        if (auditRequestLogger == null) {
            return;
        }
        long currentRequest = nextRequestNumber();
        if (!auditRequestLogger.isInfoEnabled()) {
            return;
        }
        synchronized (auditRequestLogger) {
            String header = "["+formatValue(currentRequest, COUNTER_LENGTH)+"]";
            auditRequestLogger.info(header + "*Caller       : " + caller);
            auditRequestLogger.info(header + " Operation    : Delete");
            auditRequestLogger.info(header + " Who          : " + whoId.toString());
            auditRequestLogger.info(header + " Target       : " + targetId.toString());
            auditRequestLogger.info(header + " ResultCode   : " + exc.getLDAPResultCode());
            auditRequestLogger.info(header + " ErrorMessage : " + exc.getLDAPErrorMessage());
            auditRequestLogger.info(header + " Time         : " + (System.currentTimeMillis()-beginTime) + " ms");
        }
    }

    /**
     * Successful modify record. The modifications themselves are not listed here; only change
     * records contain them.
     */
    private void _auditRequestModify(String caller, ARCAIdentifier whoId, ARCAIdentifier targetId, long beginTime) 
    {
        if (auditRequestLogger == null) {
            return;
        }
        long currentRequest = nextRequestNumber();
        if (!auditRequestLogger.isInfoEnabled()) {
            return;
        }
        synchronized (auditRequestLogger) {
            String header = "["+formatValue(currentRequest, COUNTER_LENGTH)+"]";
            auditRequestLogger.info(header + "*Caller       : " + caller);
            auditRequestLogger.info(header + " Operation    : Modify");
            auditRequestLogger.info(header + " Who          : " + whoId.toString());
            auditRequestLogger.info(header + " Target       : " + targetId.toString());
            auditRequestLogger.info(header + " ResultCode   : 0");
            auditRequestLogger.info(header + " Time         : " + (System.currentTimeMillis()-beginTime) + " ms");
        }
    }

    /**
     * Failed modify record; exc supplies the result code and error message.
     */
    private void _auditRequestModify(String caller, ARCAIdentifier whoId, ARCAIdentifier targetId, LDAPException exc, long beginTime) 
    {
        if (auditRequestLogger == null) {
            return;
        }
        long currentRequest = nextRequestNumber();
        if (!auditRequestLogger.isInfoEnabled()) {
            return;
        }
        synchronized (auditRequestLogger) {
            String header = "["+formatValue(currentRequest, COUNTER_LENGTH)+"]";
            auditRequestLogger.info(header + "*Caller       : " + caller);
            auditRequestLogger.info(header + " Operation    : Modify");
            auditRequestLogger.info(header + " Who          : " + whoId.toString());
            auditRequestLogger.info(header + " Target       : " + targetId.toString());
            auditRequestLogger.info(header + " ResultCode   : " + exc.getLDAPResultCode());
            auditRequestLogger.info(header + " ErrorMessage : " + exc.getLDAPErrorMessage());
            auditRequestLogger.info(header + " Time         : " + (System.currentTimeMillis()-beginTime) + " ms");
        }
    }

    /**
     * Successful rename record. The new RDN and the delete flag, as 1 or 0, are logged along with
     * who made the change and its target.
     */
    private void _auditRequestModRDN(String caller, ARCAIdentifier whoId, ARCAIdentifier targetId, ARCARelativeIdentifier newRDN, boolean deleteOldRDN, long beginTime) 
    {
        if (auditRequestLogger == null) {
            return;
        }
        long currentRequest = nextRequestNumber();
        if (!auditRequestLogger.isInfoEnabled()) {
            return;
        }
        synchronized (auditRequestLogger) {
            String header = "["+formatValue(currentRequest, COUNTER_LENGTH)+"]";
            auditRequestLogger.info(header + "*Caller       : " + caller);
            auditRequestLogger.info(header + " Operation    : ModRDN");
            auditRequestLogger.info(header + " Who          : " + whoId.toString());
            auditRequestLogger.info(header + " Target       : " + targetId.toString());
            auditRequestLogger.info(header + " NewRDN       : " + newRDN.toString());
            if (deleteOldRDN) {
                auditRequestLogger.info(header + " DeleteOldRDN : 1");
            }
            else {
                auditRequestLogger.info(header + " DeleteOldRDN : 0");
            }
            auditRequestLogger.info(header + " ResultCode   : 0");
            auditRequestLogger.info(header + " Time         : " + (System.currentTimeMillis()-beginTime) + " ms");
        }
    }

    /**
     * Failed rename record, with the same fields plus the error details taken from exc.
     */
    private void _auditRequestModRDN(String caller, ARCAIdentifier whoId, ARCAIdentifier targetId, 
                                     ARCARelativeIdentifier newRDN, boolean deleteOldRDN,
                                     LDAPException exc, long beginTime) 
    {
        if (auditRequestLogger == null) {
            return;
        }
        long currentRequest = nextRequestNumber();
        if (!auditRequestLogger.isInfoEnabled()) {
            return;
        }
        synchronized (auditRequestLogger) {
            String header = "["+formatValue(currentRequest, COUNTER_LENGTH)+"]";
            auditRequestLogger.info(header + "*Caller       : " + caller);
            auditRequestLogger.info(header + " Operation    : ModRDN");
            auditRequestLogger.info(header + " Who          : " + whoId.toString());
            auditRequestLogger.info(header + " Target       : " + targetId.toString());
            auditRequestLogger.info(header + " NewRDN       : " + newRDN.toString());
            if (deleteOldRDN) {
                auditRequestLogger.info(header + " DeleteOldRDN : 1");
            }
            else {
                auditRequestLogger.info(header + " DeleteOldRDN : 0");
            }
            auditRequestLogger.info(header + " ResultCode   : " + exc.getLDAPResultCode());
            auditRequestLogger.info(header + " ErrorMessage : " + exc.getLDAPErrorMessage());
            auditRequestLogger.info(header + " Time         : " + (System.currentTimeMillis()-beginTime) + " ms");
        }
    }

    /**
     * Successful search record. The scope is logged as the raw integer passed in, and Count is the
     * number the caller supplies; this method does not count anything itself.
     */
    private void _auditRequestSearch(String caller, ARCAIdentifier searchBaseId, int searchScope, 
                                     String searchFilter, int count, 
                                     long beginTime) 
    {
        if (auditRequestLogger == null) {
            return;
        }
        long currentRequest = nextRequestNumber();
        if (!auditRequestLogger.isInfoEnabled()) {
            return;
        }
        synchronized (auditRequestLogger) {
            String header = "["+formatValue(currentRequest, COUNTER_LENGTH)+"]";
            auditRequestLogger.info(header + "*Caller       : " + caller);
            auditRequestLogger.info(header + " Operation    : Search");
            auditRequestLogger.info(header + " SearchBase   : " + searchBaseId.toString());
            auditRequestLogger.info(header + " SearchScope  : " + searchScope);
            auditRequestLogger.info(header + " SearchFilter : " + searchFilter);
            auditRequestLogger.info(header + " ResultCode   : 0");
            auditRequestLogger.info(header + " Count        : " + count);
            auditRequestLogger.info(header + " Time         : " + (System.currentTimeMillis()-beginTime) + " ms");
        }
    }

    /**
     * Failed search record. It has no Count line, and the error details are taken from exc.
     */
    private void _auditRequestSearch(String caller, ARCAIdentifier searchBaseId, int searchScope, 
                                     String searchFilter, LDAPException exc, 
                                     long beginTime) 
    {
        if (auditRequestLogger == null) {
            return;
        }
        long currentRequest = nextRequestNumber();
        if (!auditRequestLogger.isInfoEnabled()) {
            return;
        }
        synchronized (auditRequestLogger) {
            String header = "["+formatValue(currentRequest, COUNTER_LENGTH)+"]";
            auditRequestLogger.info(header + "*Caller       : " + caller);
            auditRequestLogger.info(header + " Operation    : Search");
            auditRequestLogger.info(header + " SearchBase   : " + searchBaseId.toString());
            auditRequestLogger.info(header + " SearchScope  : " + searchScope);
            auditRequestLogger.info(header + " SearchFilter : " + searchFilter);
            auditRequestLogger.info(header + " ResultCode   : " + exc.getLDAPResultCode());
            auditRequestLogger.info(header + " ErrorMessage : " + exc.getLDAPErrorMessage());
            auditRequestLogger.info(header + " Time         : " + (System.currentTimeMillis()-beginTime) + " ms");
        }
    }
    
    /**
     * Logs a session creation with its own counter. Only the class name of the authentication
     * source is written, not its contents.
     */
    private void _auditSessionCreate(ARCAIdentifier userId, AbstractAuthenticationInfoSource authInfoSource) 
    {
        if (auditSessionLogger == null) {
            return;
        }
        long currentSession = nextSessionNumber();
        if (!auditSessionLogger.isInfoEnabled()) {
            return;
        }
        synchronized (auditSessionLogger) {
            String header = "["+formatValue(currentSession, COUNTER_LENGTH)+"]";
            auditSessionLogger.info(header + "*Operation                : Create");
            auditSessionLogger.info(header + " User                     : " + userId.toString());
            auditSessionLogger.info(header + " AuthenticationInfoSource : " + authInfoSource.getClass().getName());
            auditSessionLogger.info(header + " Status                   : OK");
        }
    }

    /**
     * Failure form: an Exception line built from exc.toString() takes the place of the Status
     * line.
     */
    private void _auditSessionCreate(ARCAIdentifier userId, AbstractAuthenticationInfoSource authInfoSource, ARCAException exc) 
    {
        if (auditSessionLogger == null) {
            return;
        }
        long currentSession = nextSessionNumber();
        if (!auditSessionLogger.isInfoEnabled()) {
            return;
        }
        synchronized (auditSessionLogger) {
            String header = "["+formatValue(currentSession, COUNTER_LENGTH)+"]";
            auditSessionLogger.info(header + "*Operation                : Create");
            auditSessionLogger.info(header + " User                     : " + userId.toString());
            auditSessionLogger.info(header + " AuthenticationInfoSource : " + authInfoSource.getClass().getName());
            auditSessionLogger.info(header + " Exception                : " + exc.toString());
        }
    }

   // Public Static Methods //
    public static void auditChangeAdd(ARCAIdentifier whoId, ARCAIdentifier targetId, LDAPAttributeSet attributeSet) 
    {
        // Every public entry point follows this pattern: without an earlier init call,
        // auditService is null and the call is dropped silently.
        if (auditService != null) {
            auditService._auditChangeAdd(whoId, targetId, attributeSet);
        }
    }

    public static void auditChangeDelete(ARCAIdentifier whoId, ARCAIdentifier targetId) 
    {
        if (auditService != null) {
            auditService._auditChangeDelete(whoId, targetId);
        }
    }

    public static void auditChangeModify(ARCAIdentifier whoId, ARCAIdentifier targetId, LDAPModificationSet modificationSet) 
    {
        if (auditService != null) {
            // Forwards to the instance, which performs the filtering and masking.
            auditService._auditChangeModify(whoId, targetId, modificationSet);
        }
    }

    public static void auditChangeModRDN(ARCAIdentifier whoId, ARCAIdentifier targetId, ARCARelativeIdentifier newRDN, boolean deleteOldRDN) 
    {
        if (auditService != null) {
            auditService._auditChangeModRDN(whoId, targetId, newRDN, deleteOldRDN);
        }
    }

    public static void auditPerformanceDebug(String operation, String message, long beginTime) 
    {
        if (auditService != null) {
            auditService._auditPerformanceDebug(operation, message, beginTime);
        }
    }

    public static void auditPerformanceDebug(String user, String operation, String message, long beginTime) 
    {
        if (auditService != null) {
            auditService._auditPerformanceDebug(user, operation, message, beginTime);
        }
    }

    public static void auditPerformanceInfo(String operation, String message, long beginTime) 
    {
        if (auditService != null) {
            auditService._auditPerformanceInfo(operation, message, beginTime);
        }
    }

    public static void auditPerformanceInfo(String user, String operation, String message, long beginTime) 
    {
        if (auditService != null) {
            auditService._auditPerformanceInfo(user, operation, message, beginTime);
        }
    }

    public static void auditRequestAdd(String caller, ARCAIdentifier whoId, ARCAIdentifier targetId, long beginTime) 
    {
        if (auditService != null) {
            auditService._auditRequestAdd(caller, whoId, targetId, beginTime);
        }
    }

    public static void auditRequestAdd(String caller, ARCAIdentifier whoId, ARCAIdentifier targetId, LDAPException exc, long beginTime) 
    {
        if (auditService != null) {
            auditService._auditRequestAdd(caller, whoId, targetId, exc, beginTime);
        }
    }

    public static void auditRequestBind(String caller, ARCAIdentifier id, long beginTime) 
    {
        if (auditService != null) {
            // The id may be null here, which is the anonymous case handled by the instance method.
            auditService._auditRequestBind(caller, id, beginTime);
        }
    }

    public static void auditRequestBind(String caller, ARCAIdentifier id, LDAPException exc, long beginTime) 
    {
        if (auditService != null) {
            auditService._auditRequestBind(caller, id, exc, beginTime);
        }
    }

    public static void auditRequestDelete(String caller, ARCAIdentifier whoId, ARCAIdentifier targetId, long beginTime) 
    {
        if (auditService != null) {
            auditService._auditRequestDelete(caller, whoId, targetId, beginTime);
        }
    }

    public static void auditRequestDelete(String caller, ARCAIdentifier whoId, ARCAIdentifier targetId, LDAPException exc, long beginTime) 
    {
        if (auditService != null) {
            auditService._auditRequestDelete(caller, whoId, targetId, exc, beginTime);
        }
    }

    public static void auditRequestModify(String caller, ARCAIdentifier whoId, ARCAIdentifier targetId, long beginTime) 
    {
        if (auditService != null) {
            auditService._auditRequestModify(caller, whoId, targetId, beginTime);
        }
    }

    public static void auditRequestModify(String caller, ARCAIdentifier whoId, ARCAIdentifier targetId, LDAPException exc, long beginTime) 
    {
        if (auditService != null) {
            auditService._auditRequestModify(caller, whoId, targetId, exc, beginTime);
        }
    }

    public static void auditRequestModRDN(String caller, ARCAIdentifier whoId, ARCAIdentifier targetId, 
                                          ARCARelativeIdentifier newRDN, boolean deleteOldRDN,
                                          long beginTime) 
    {
        if (auditService != null) {
            auditService._auditRequestModRDN(caller, whoId, targetId, newRDN, deleteOldRDN, beginTime);
        }
    }

    public static void auditRequestModRDN(String caller, ARCAIdentifier whoId, ARCAIdentifier targetId, 
                                          ARCARelativeIdentifier newRDN, boolean deleteOldRDN,
                                          LDAPException exc, long beginTime) 
    {
        if (auditService != null) {
            auditService._auditRequestModRDN(caller, whoId, targetId, newRDN, deleteOldRDN, exc, beginTime);
        }
    }

    public static void auditRequestSearch(String caller, ARCAIdentifier searchBaseId, int searchScope, 
                                          String searchFilter, int count,
                                          long beginTime) 
    {
        if (auditService != null) {
            // The successful search form takes the result count where the failure form takes the
            // exception.
            auditService._auditRequestSearch(caller, searchBaseId, searchScope, searchFilter, count, beginTime);
        }
    }

    public static void auditRequestSearch(String caller, ARCAIdentifier searchBaseId, int searchScope, 
                                          String searchFilter, LDAPException exc, long beginTime) 
    {
        if (auditService != null) {
            auditService._auditRequestSearch(caller, searchBaseId, searchScope, searchFilter, exc, beginTime);
        }
    }
    
    public static void auditSessionCreate(ARCAIdentifier userId, AbstractAuthenticationInfoSource authInfoSource) 
    {
        if (auditService != null) {
            auditService._auditSessionCreate(userId, authInfoSource);
        }
    }
    
    public static void auditSessionCreate(ARCAIdentifier userId, AbstractAuthenticationInfoSource authInfoSource, ARCAException exc) 
    {
        if (auditService != null) {
            // The last of the forwarding methods; each one has a private counterpart with the same
            // arguments.
            auditService._auditSessionCreate(userId, authInfoSource, exc);
        }
    }

   // Private Methods //
    /**
     * Filtre l'ensemble d'attributs en entrée et place dans deux listes (une pour les attributs à écrire dans le fichier de log,
     * une autre pour les attributs à ne pas écrire) les attributs filtrés.
     * @param attributeSet  Ensemble d'attributs en entrée
     * @param attributesToDisplay   Liste des attributs à écrire dans le fichier de log
     * @param attributesToHide  Liste des attributs à ne pas écrire dans le fichier de log
     */
    private void filterAttributeSet(LDAPAttributeSet attributeSet, List attributesToDisplay, List attributesToHide) {
        // Each attribute lands in exactly one list, and each list keeps the order the attributes
        // had in the set.
        LDAPAttribute attribute;
        for (int i=0; i<attributeSet.size(); i++) {
            attribute = attributeSet.elementAt(i);

            // Attributes that isLoggable rejects still go into the hidden list, so they are logged
            // in masked form rather than left out.
            if (isLoggable(attribute)) {
                attributesToDisplay.add(attribute);
            }
            else {
                attributesToHide.add(attribute);
            }
        }
    }
    
    /**
     * Filtre l'ensemble de modifications en entrée et place dans deux listes (une pour les modifications à écrire dans le fichier de log,
     * une autre pour les modifications à ne pas écrire) les modifications filtrées.
     * @param modificationSet  Ensemble de modifications en entrée
     * @param modificationsToDisplay   Liste des modifications à écrire dans le fichier de log
     * @param modificationsToHide  Liste des modifications à ne pas écrire dans le fichier de log
     */
    private void filterModificationSet(LDAPModificationSet modificationSet, List modificationsToDisplay, List modificationsToHide) {
        // Sorts modifications the same way as attributes, except for the DELETE and REPLACE
        // with no values below.
        LDAPModification modification;
        LDAPAttribute attribute;
        int op;
        // Walks the set by index; the order within each list follows the order of the set.
        for (int i=0; i<modificationSet.size(); i++) {
            modification = modificationSet.elementAt(i);
            attribute = modification.getAttribute();
            op = modification.getOp();

            // Op codes other than ADD, DELETE and REPLACE match no case, so such a modification
            // goes into neither list and is not written.
            switch (op) {
                case LDAPModification.ADD :
                    // An ADD always carries values, so it is sorted by attribute name alone.
                    if (isLoggable(attribute)) {
                        modificationsToDisplay.add(modification);
                    }
                    else {
                        modificationsToHide.add(modification);
                    }
                    break;

                case LDAPModification.DELETE :
                case LDAPModification.REPLACE :
                    // A DELETE or REPLACE with no values removes or clears the whole attribute and
                    // carries nothing to mask, so it is displayed even for a hidden attribute.
                    if (attribute.size() == 0) {
                        modificationsToDisplay.add(modification);
                    }
                    else if (isLoggable(attribute)) {
                        modificationsToDisplay.add(modification);
                    }
                    else {
                        modificationsToHide.add(modification);
                    }
            }
        }
    }
    
   /// Private Static Methods ///
    private static String formatValue(long value, int length) 
    {
        // Right-aligns the value in a field of the given length. With length 7, 42 becomes five
        // spaces followed by 42, and 12345678 is too long, so it keeps its last seven digits,
        // 2345678.
        String stringValue = Long.toString(value);
        int valueLength = stringValue.length();

        if (valueLength > length) {
            // keep only the last 'length' digits
            return (stringValue.substring(valueLength - length));
        }
        else if (valueLength == length) {
            return (stringValue);
        }
        else {
            StringBuffer sb = new StringBuffer(length);
            // Pads with spaces rather than zeros, adding length minus the digit count of them.
            for (int i=0; i<length-valueLength; i++) {
                sb.append(' ');
            }
            sb.append(stringValue);
            return (sb.toString());
        }
    }

   // Public Static Methods //
    public static void init(ARCAGenLogCfg logConfig) 
    {
        // Only the first call builds the instance; later calls keep the first configuration and
        // ignore their logConfig. A logger defined after that first call is never picked up,
        // because the constructor checks for loggers only once.
        if (auditService == null) {
            auditService = new ARCAAuditService(logConfig);
        }
    }

   // Private Methods //
    /**
     * Permet de savoir si un attribut est à écrire dans le fichier de log.
     * @param attribute Attribut dont on cherche à savoir s'il est à écrire dans le fichier de log
     * @return  <B>true</B> si l'attribut est à écrire dans le fichier de log, <B>false</B> si l'attribut n'est pas à écrire
     */
    private boolean isLoggable(LDAPAttribute attribute) {
        // vrai si l'attribut est à écrire dans le fichier de log
        if (!auditChangeHiddenAttributeNameSet.contains(new ARCAAttributeName(attribute.getBaseName()))) {
            // Reached when the base name is absent from the hidden set. The lookup uses the base
            // name, so options after a semicolon in an attribute's name do not change the outcome:
            // such an attribute is masked when its base name is listed.
            return true;
        }
        // faux si l'attribut n'est pas à écrire
        else {
            // A listed name makes the attribute's values appear only as masked comment lines in
            // change records.
            return false;
        }
    }
}
