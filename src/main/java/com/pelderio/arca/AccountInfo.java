package com.pelderio.arca;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * @AccountInfo
 * This class gives methods to check the state of a <code>Person</code> account.
 * It is aimed at facilitating the work of application developers who want to filter 
 * the access to an application according to the state of the person who tries to connect.
*/

public class AccountInfo {

    /**
     * Attribute type ID constant. 
     * Malformed account type.
    **/

    public static final int AT_MALFORMED = -2;

    /**
     * Attribute type ID constant.
     * Account type unspecified.
    **/

    public static final int AT_UNSPECIFIED = -1;

    /**
     * Attribute type ID constant.
     * Normal account.
    **/

    public static final int AT_NORMAL = 0;

    /**
     * Attribute type ID constant.
     * Technical account.
    **/

    public static final int AT_TECHNICAL = 1;

    /**
     * Attribute type ID constant.
     * Virtual account.
    **/

    public static final int AT_VIRTUAL = 2;

    /**
     * The person to which this object of class <code>AccountInfo</code> is attached.
    **/

    private Person person;

    /**
     * The date on which the account of the {@link #person} to which this object is
     * attached will expire; <code>null</code> if no expiration date is specified.
     * @see #getAccountExpirationDate()
    **/

    private Date accountExpirationDate;

    /**
     * Boolean flag indicating whether {@link #accountExpirationDate} has already been evaluated. 
     * This flag is used to implement a lazy instantiation of {@link #accountExpirationDate}.
    **/

    private boolean accountExpirationDateEvaluated;

    /**
     * String representation of the account expiration date of the {@link #person 
     * to which this object is attached}, as it is stored in the LDAP directory.
     * @see #getAccountExpirationDate()
    **/

    private String accountExpirationDateStr;

    /**
     * Period, expressed in milliseconds, before the expiration of 
     * the account during which the account is considered as expiring.
     * Obtained from the account system info of the person's manager.
    **/

    private long accountExpirationWarningPeriodMS;

    /**
     * Boolean indicating whether the {@link #person} account at hand is suspended.
     * @see #isAccountSuspended()
    **/

    private boolean accountSuspended;

    /**
     * The date on which the account of the {@link #person} to which this object is
     * attached will be suspended.
     * @see #getAccountSuspensionDate()
    **/

    private Date accountSuspensionDate;

    /**
     * Boolean flag indicating whether {@link #accountSuspensionDate} has already been evaluated. 
     * This flag is used to implement a lazy instantiation of {@link #accountSuspensionDate}.
    **/

    private boolean accountSuspensionDateEvaluated;

    /**
     * <code>String</code> representation of the {@link #accountSuspensionDate} attribute, 
     * as it is stored in the LDAP directory.
     * @see #getAccountSuspensionDate()
    **/

    private String accountSuspensionDateStr;

    /**
     * The <code>FlatReferentialUnit</code> associated to the account type of the
     * {@link #person to which this object is attached}; may be <code>null</code>.
     * @see #getAccountType()
    **/

    private FlatReferentialUnit accountType;

    /**
     * ID constant of the account type of the {@link #person}.
     * @see #getAccountTypeID()
    **/

    private int accountTypeID;

    /**
     * Date at which an account that was locked becomes active again.
     * @see #getAccountUnlockDate()
    **/

    private Date accountUnlockDate;

    /**
     * The date on which the password will expire : after that date, the password is not 
     * valid anymore.
     * @see #getPasswordExpirationDate()
    **/

    private Date passwordExpirationDate;

    /**
     * Lazy instantiation marker : <code>true</code> if {@link #passwordExpirationDate}
     * has been evaluated.
    **/

    private boolean passwordExpirationDateEvaluated;

    /**
     * <code>String</code> representation of the 
     * {@link #passwordExpirationDate}, as it is stored in the LDAP directory.
    **/

    private String passwordExpirationDateStr;

    /**
     * Period, expressed in milliseconds, before the expiration of 
     * the password during which the password is considered as expiring.
     * Obtained from the account system info of the person's manager.
    **/

    private long passwordExpirationWarningPeriodMS;

    /**
     * Format pattern used to convert 
     * {@link String}s read from the LDAP directory into {@link Date}s.
     * Used in {@link #getDate(String)}.
    **/

    private String datePattern;

    /**
     * Time zone used in {@link #getDate(String)} to build the appropriate 
     * <code>GregorianCalendar</code> object from a <code>String</code> date read from the directory.
     * Obtained from the object schema info manager of the person's manager.
    **/

    private TimeZone dateTimeZone;

    /**
     * Constructs an object of class <code>AccountInfo</code>, to hold various
     * data items related to a given <code>Person</code> object.
     * @param personObject the {@link Person} object this instance of class
     *        <code>AccountInfo</code> will be attached to.
    **/

    AccountInfo(Person personObject) {
        person = personObject;
        // Time zone, pattern and warning periods are read once here. Later changes on the manager
        // do not reach this instance, and a null person throws NullPointerException.
        dateTimeZone = person.mgr.getObjectSchemaInfoManager().getTimeZone();
        datePattern = person.mgr.getObjectSchemaInfoManager().getDatePattern();
        accountExpirationWarningPeriodMS = person.mgr.getAccountSystemInfo().getAccountExpirationWarningPeriodMS();
        passwordExpirationWarningPeriodMS = person.mgr.getAccountSystemInfo().getPasswordExpirationWarningPeriodMS();
            // These are flags for fields which are evaluated only on demand (lazy instantiation)
        passwordExpirationDateEvaluated = false;
        accountSuspensionDateEvaluated = false;
        // The expiration and suspension strings must be set before the first getter call, or
        // length() throws NullPointerException.
        accountExpirationDateEvaluated = false;
            // NOTE : the properties accountSuspended and accountTypeID will be initialized through setters.
    }

    /**
     * @return the account expiration date parsed from the string returned by the LDAP directory;
     *         <code>null</code> if there is no expiration date or if it could not be parsed.
    **/

    public Date getAccountExpirationDate() {
        if (! accountExpirationDateEvaluated) {  // See if already instantiated
            // An empty string leaves the date null. The flag is set either way, so a failed parse
            // is cached as null too.
            if (accountExpirationDateStr.length() > 0)
                accountExpirationDate = getDate(accountExpirationDateStr);
            // The flag is never reset, so setting a new string after the first call has no effect
            // on the returned date.
            accountExpirationDateEvaluated = true;  // The date has now been evaluated
        }
        return accountExpirationDate;
    }

    /**
     * @return the account suspension date parsed from the string returned 
     * by the LDAP directory. If the account is not suspended,
     * this method returns <code>null</code>.
    **/

    public Date getAccountSuspensionDate() {
        // When not suspended, the field is returned as is. It is null unless a call made while
        // suspended already filled it.
        if (isAccountSuspended()) {  // Only evaluated for suspended accounts
            if (! accountSuspensionDateEvaluated) {  // See if already instantiated
                if (accountSuspensionDateStr.length() > 0)
                    accountSuspensionDate = getDate(accountSuspensionDateStr);
                accountSuspensionDateEvaluated = true;  // The date has now been evaluated
            }
        }
        return accountSuspensionDate;
    }

    /**
     * @return a <code>FlatReferentialUnit</code> instance representing the object in the
     *         account type referential. This instance may be <code>null</code>.
    **/

    public FlatReferentialUnit getAccountType() {
        return accountType;
    }

    /**
     * @return an ID constant related to the account type of the person which is
     *         represented by the instance, such as {@link #AT_MALFORMED}, {@link #AT_UNSPECIFIED},
     *         {@link #AT_NORMAL}, {@link #AT_TECHNICAL} or {@link #AT_VIRTUAL}.
     * @see #hasAccountType()
    **/

    public int getAccountTypeID() {
        return accountTypeID;
    }

    /**
     * @return the date on which the concerned account will reactivate, if the account had
     *         previously been locked; <code>null</code> if no unlock date was set.
     * @see #isAccountLocked()
    **/

    public Date getAccountUnlockDate() {
        return accountUnlockDate;
    }

    /**
     * @return the date on which the password will expire, parsed from the string returned 
     * by the LDAP directory; <code>null</code> if there is no expiration date
     * or if it could not be parsed.
    **/

    public Date getPasswordExpirationDate() {
        if (! passwordExpirationDateEvaluated) {  // See if already instantiated
            if (passwordExpirationDateStr.length() > 0)
                passwordExpirationDate = getDate(passwordExpirationDateStr);
            passwordExpirationDateEvaluated = true;  // The date has now been evaluated
        }
        return passwordExpirationDate;
    }

    /**
     * @return <code>true</code> if an account type is associated with the person
     *         represented by the instance of class <code>AccountInfo</code> ;
     *         <code>false</code> if {@link #getAccountType()} returns <code>null</code>.
     * @see #getAccountTypeID
    **/

    public boolean hasAccountType() {
        if (accountType != null)
            return true;
        return false;
    }

    /**
     * @return <code>true</code> if the account expiration date has been reached ;
     *         <code>false</code> if {@link #getAccountExpirationDate()} returns <code>null</code>, as well as
     *         if the account expiration date has not been reached.
    **/

    public boolean isAccountExpired() {
        // The field is read directly below, so the lazy parse must be forced first.
        if (! accountExpirationDateEvaluated)  // See if already instantiated
            getAccountExpirationDate();
        if (accountExpirationDate == null)  // Undeadlined account
            return false;
        // Strictly before now: a date equal to the current instant is not expired yet.
        return (accountExpirationDate.before(new Date()));
    }

    /**
     * @return <code>true</code> if the account of the person is about to expire ;
     *         <code>false</code> if {@link #getAccountExpirationDate()} returns <code>null</code>, as well as
     *         if the account of the person has already expired.
    **/

    public boolean isAccountExpiring() {
        if (getAccountExpirationDate() == null)  // Undeadlined account
            return false;
        // Must come before the difference test, because a past date gives a negative difference
        // that is always below the warning period.
        if (isAccountExpired())  // Account has already expired, so this boolean must not be set
            return false;
        // The remaining time must be under the warning period: 3 days left (259,200,000 ms)
        // against 7 days (604,800,000 ms) is expiring. A period of 0 never reports expiring.
        if (getAccountExpirationDate().getTime() - System.currentTimeMillis() 
                < accountExpirationWarningPeriodMS)  // The account of the person will expire in the near future
            return true;
        return false;
    }

    /**
     * @return <code>true</code> if the account unlock date has not been reached ;
     *         <code>false</code> if {@link #getAccountUnlockDate()} returns <code>null</code>, as well as
     *         if the account unlock date has been reached.
    **/

    public boolean isAccountLocked() {
        if (accountUnlockDate == null)
            return false;  // No unlock date
        // Locked only while the unlock date lies in the future. An unparsable unlock date is
        // stored as null and counts as unlocked.
        return (accountUnlockDate.after(new Date()));
    }

    /**
     * @return <code>true</code> if the account has been flagged as suspended ;
     *         <code>false</code> otherwise.
     * @see #getAccountSuspensionDate
    **/

    public boolean isAccountSuspended() {
        return (accountSuspended);
    }

    /**
     * @return <code>true</code> if the password expiration date has been reached ;
     *         <code>false</code> if {@link #getPasswordExpirationDate()} returns <code>null</code>, as well as
     *         if the password expiration date has not been reached.
    **/

    public boolean isPasswordExpired() {
        // The field is read directly below, so the lazy parse must be forced first.
        if (! passwordExpirationDateEvaluated)  // See if already instantiated
            getPasswordExpirationDate();
        if (passwordExpirationDate == null)
            return false;  // No expiration date
        return (passwordExpirationDate.before(new Date()));
    }

    /**
     * @return <code>true</code> if the password will expire within {@link
     *        #passwordExpirationWarningPeriodMS} milliseconds ;
     *         <code>false</code> if {@link #getPasswordExpirationDate()} returns <code>null</code>, as well as
     *         if the password expiration date has already been reached, or if the delay between
     *         the present date and the password expiration date is not shorter than the warning period.
    **/

    public boolean isPasswordExpiring() {
        if (getPasswordExpirationDate() == null)  // Password does not expire
            return false;
        // Checked first so that a past date, whose difference is negative, is not reported as
        // expiring.
        if (isPasswordExpired())  // Password has already expired, so this boolean must not be set
            return false;
        if (getPasswordExpirationDate().getTime() - System.currentTimeMillis() 
                < passwordExpirationWarningPeriodMS)
            return true;
        return false;
    }

    /**
     * Overrides the method {@link Object#toString()}.
     * @return a string representing the state of the account represented by the current
     *         object.
    **/

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        // Every getter here runs the lazy parsing, so the date strings must be set, and unparsable
        // dates log a warning on each first evaluation.
        buffer.append("Account : ").append(person.getDN()).append(" - ");
        buffer.append("isPasswordExpired : ").append(isPasswordExpired()).append(" - ");
        buffer.append("PasswordExpirationDate : ").append(getPasswordExpirationDate()).append(" - ");
        buffer.append("isPasswordExpiring : ").append(isPasswordExpiring()).append(" - ");
        buffer.append("isAccountLocked : ").append(isAccountLocked()).append(" - ");
        buffer.append("AccountUnlockDate : ").append(getAccountUnlockDate()).append(" - ");
        buffer.append("isAccountSuspended : ").append(isAccountSuspended()).append(" - ");
        buffer.append("getAccountSuspensionDate : ").append(getAccountSuspensionDate()).append(" - ");
        buffer.append("isAccountExpired : ").append(isAccountExpired()).append(" - ");
        buffer.append("AccountExpirationDate : ").append(getAccountExpirationDate());
        return buffer.toString();
    }

    /**
     * @param dateStr the date in textual format, as it is contained in the LDAP directory.
     * @return a date object corresponding to the passed date string;
     *         <code>null</code> if the string could not be parsed.
     * @see #setAccountExpirationDateStr(String)
    **/

    private Date getDate(String dateStr) {
        Date date = null;
        try {
                // The parser fills the calendar, which carries the directory time zone
            GregorianCalendar gcPwdExpTime = new GregorianCalendar(dateTimeZone);
            // A new formatter per call, since SimpleDateFormat keeps mutable state. It is lenient
            // by default, so out-of-range fields roll over instead of failing, and text after a
            // parsable prefix is ignored.
            SimpleDateFormat sdf = new SimpleDateFormat(datePattern);
            sdf.setCalendar(gcPwdExpTime);
            sdf.parse(dateStr);  // parse the formatted date
            date = gcPwdExpTime.getTime();
        }
        catch (Exception e) {
            // Any failure, including a null or invalid pattern, ends up here and gives null.
            ARCALogService.warning
                    (new StringBuffer("[AccountInfo] Person '")
                            .append(person.getARCAIdentifier()).append("' - ")
                            .append("'").append(dateStr).append("' is illegal").toString());
            date = null;
        }
        return date;
    }

    /**
     * Setter for {@link #accountExpirationDateStr}.
     * @param accountExpirationDateStr
     *         the date contained in the LDAP directory. This method
     *         does not set the flag {@link #accountExpirationDateEvaluated} : the date
     *         is converted only once, on first access. 
     * @see #getAccountExpirationDate()
    **/

    void setAccountExpirationDateStr(String accountExpirationDateStr) {
        // This does not reset accountExpirationDateEvaluated, so it only takes effect before the
        // first getAccountExpirationDate call.
        this.accountExpirationDateStr = accountExpirationDateStr;
    }

    /**
     * setter for {@link #accountSuspended}.
     * @param accountSuspended <code>true</code> if the account is suspended.
     * @see #isAccountSuspended()
    **/

    void setAccountSuspended(boolean accountSuspended) {
        this.accountSuspended = accountSuspended;
    }

    /**
     * @param accountSuspensionDateStr
     *         the account suspension date contained in the LDAP directory. 
     *         This method does not set the flag {@link #accountSuspensionDateEvaluated} : the date
     *         is converted only once, on first access. 
     * @see #getAccountSuspensionDate()
    **/

    void setAccountSuspensionDateStr(String accountSuspensionDateStr) {
        // Like the other date strings, this only takes effect before the first evaluation.
        this.accountSuspensionDateStr = accountSuspensionDateStr;
    }

    /**
     * setter for {@link #accountType}.
     * @param accountType
     *         reference to the object of the class <code>FlatReferentialUnit</code>, 
     *         that holds various information about the account type of the person.
     * @param accountTypeID the ID constant of the account type of the person.
     * @see #getAccountType()
    **/

    void setAccountType(FlatReferentialUnit accountType, int accountTypeID) {
        this.accountType = accountType;
        // The ID is stored independently of accountType, so hasAccountType can be false while the
        // ID holds any constant.
        this.accountTypeID = accountTypeID;
    }

    /**
     * setter for {@link #accountUnlockDate} : converts the string parameter into 
     * a <code>Date</code> object.
     * @param accountUnlockDateStr
     *         the date contained in the LDAP directory. If it is empty,
     *         {@link #accountUnlockDate} is left unchanged.
     * @see #getAccountUnlockDate()
    **/

    void setAccountUnlockDateStr(String accountUnlockDateStr) {
        // Unlike the other dates, this one is parsed immediately. An empty string keeps the
        // previous value, while a parse failure overwrites it with null. A null argument throws
        // NullPointerException.
        if (accountUnlockDateStr.length() > 0)
            accountUnlockDate = getDate(accountUnlockDateStr);
    }

    /**
     * setter for {@link #passwordExpirationDateStr}.
     * @param passwordExpirationDateStr
     *         the date contained in the LDAP directory. This method
     *         does not set the flag {@link #passwordExpirationDateEvaluated} : the date
     *         is converted only once, on first access. 
     * @see #getPasswordExpirationDate()
    **/

    void setPasswordExpirationDateStr(String passwordExpirationDateStr) {
        // Only takes effect before the first getPasswordExpirationDate call, because the flag is
        // never reset.
        this.passwordExpirationDateStr = passwordExpirationDateStr;
    }

}
