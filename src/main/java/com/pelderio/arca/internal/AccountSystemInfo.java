/*
 * Reads account-system settings from the general config once: the account and password expiration
 * warning periods, converted from days to milliseconds, and the password-never-expires date kept
 * as a string.
 */
package com.pelderio.arca.internal;

import com.pelderio.arca.config.ARCAGenConfig;

public class AccountSystemInfo
{
    public AccountSystemInfo(ARCAGenConfig generalConfig)
    {
        // The long constants make the product long, so it cannot overflow int; e.g. 30 days gives
        // 30 × 86,400,000 = 2,592,000,000 ms, above the int maximum of 2,147,483,647.
        this.accountExpirationWarningPeriodMS = (generalConfig.getSystemConfig().getAccountConfig().getAccountExpirationWarningPeriod() * 24L * 3600L * 1000L);

        this.passwordExpirationWarningPeriodMS = (generalConfig.getSystemConfig().getAccountConfig().getPasswordExpirationWarningPeriod() * 24L * 3600L * 1000L);

        this.passwordNeverExpiresDate = generalConfig.getSystemConfig().getAccountConfig().getPasswordNeverExpiresDate();
    }

    public long getAccountExpirationWarningPeriodMS() { return this.accountExpirationWarningPeriodMS; }

    public long getPasswordExpirationWarningPeriodMS() { return this.passwordExpirationWarningPeriodMS; }

    public String getPasswordNeverExpiresDate() { return this.passwordNeverExpiresDate; }

    private long accountExpirationWarningPeriodMS;

    private long passwordExpirationWarningPeriodMS;

    private String passwordNeverExpiresDate;
}
