/*
 * Account exception that pairs the identifier with an expiration date and prints both in toString.
 */
package com.pelderio.arca;

import java.util.Date;

public class ARCAAccountExpiredException extends ARCAAccountException {
    private static final long serialVersionUID = 1577149149846810763L;
    private Date              accountExpirationDate;

    public ARCAAccountExpiredException(ARCAIdentifier id,
            Date accountExpirationDate) {
        super(id);
        this.accountExpirationDate = accountExpirationDate;
    }

    public Date getAccountExpirationDate() {
        return accountExpirationDate;
    }

    public String toString() {
        // Builds one bracketed string, e.g. "[com.pelderio.arca.ARCAAccountExpiredException] - Id
        // : <id> - AccountExpirationDate : <date>"; a null date prints as "null".
        StringBuffer result = new StringBuffer("[").append(getClass().getName())
                .append("] - Id : ").append(id).append(" - AccountExpirationDate : ").append(accountExpirationDate);
        return result.toString();
    }
}
