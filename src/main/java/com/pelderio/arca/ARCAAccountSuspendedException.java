/*
 * Account exception holding the identifier and an optional suspension date that toString reports.
 */
package com.pelderio.arca;

import java.util.Date;

public class ARCAAccountSuspendedException extends ARCAAccountException {
    private static final long serialVersionUID = 7292505001024321576L;
    private Date              accountSuspensionDate;

    public ARCAAccountSuspendedException(ARCAIdentifier id) {
        // Delegates with a null date, so getAccountSuspensionDate returns null and toString shows
        // "AccountSuspensionDate : null".
        this(id, null);
    }

    public ARCAAccountSuspendedException(ARCAIdentifier id, Date accountSuspensionDate) {
        super(id);
        this.accountSuspensionDate = accountSuspensionDate;
    }

    public Date getAccountSuspensionDate() {
        return accountSuspensionDate;
    }

    public String toString() {
        // Builds "[<class name>] - Id : <id> - AccountSuspensionDate : <date>" in a single
        // StringBuffer chain.
        StringBuffer result = new StringBuffer("[").append(getClass().getName())
                .append("] - Id : ").append(id).append(" - AccountSuspensionDate : ").append(accountSuspensionDate);
        return result.toString();
    }
}
