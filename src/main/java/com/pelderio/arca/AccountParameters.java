/*
 * Holds the options an account is set up or reset with: a password, two password-policy flags and
 * an account expiration date, each kept by a plain getter and setter pair. Both flags start false
 * and both references start null, so hasPassword and hasAccountExpirationDate report whether a
 * caller set them.
 */
package com.pelderio.arca;

import java.util.Date;

/**
 * Parameters of an account given when a person is created or when an administrator
 * updates the password of a person.
 */
public class AccountParameters {

    private String password;

    private boolean passwordNeverExpires;

    private boolean userMustChangePassword;

    private Date accountExpirationDate;

    public AccountParameters() {
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * True once setPassword received a non-null value; an empty string still counts as a password
     * here.
     */
    public boolean hasPassword() {
        return password != null;
    }

    public boolean getPasswordNeverExpires() {
        return passwordNeverExpires;
    }

    public void setPasswordNeverExpires(boolean passwordNeverExpires) {
        this.passwordNeverExpires = passwordNeverExpires;
    }

    public boolean getUserMustChangePassword() {
        return userMustChangePassword;
    }

    public void setUserMustChangePassword(boolean userMustChangePassword) {
        this.userMustChangePassword = userMustChangePassword;
    }

    public boolean hasAccountExpirationDate() {
        return accountExpirationDate != null;
    }

    public Date getAccountExpirationDate() {
        return accountExpirationDate;
    }

    public void setAccountExpirationDate(Date accountExpirationDate) {
        this.accountExpirationDate = accountExpirationDate;
    }
}
