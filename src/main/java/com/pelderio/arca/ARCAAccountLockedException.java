/*
 * Account exception carrying the identifier and an unlock date, both reported by toString.
 */
package com.pelderio.arca;

import java.util.Date;

public class ARCAAccountLockedException extends ARCAAccountException {
    private static final long serialVersionUID = 4719161386210112258L;
    private Date              accountUnlockDate;

    public ARCAAccountLockedException(ARCAIdentifier id, Date accountUnlockDate) {
        super(id);
        this.accountUnlockDate = accountUnlockDate;
    }

    public Date getAccountUnlockDate() {
        return accountUnlockDate;
    }

    public String toString() {
        // Produces "[<class name>] - Id : <id> - AccountUnlockDate : <date>" in one StringBuffer
        // chain; a null identifier or date appears as "null".
        StringBuffer result = new StringBuffer("[").append(getClass().getName())
                .append("] - Id : ").append(id).append(" - AccountUnlockDate : ").append(accountUnlockDate);
        return result.toString();
    }
}
