/*
 * Captures the schema names an account uses: attribute names for expiration, suspension flag,
 * date, reason and who, unlock date, password, password expiration and password history, plus the
 * referential name, relation and id attribute of the account type. Each value is read once from an
 * ARCAGenSchemaAccountCfg in the constructor and then returned unchanged through getters; the
 * fields are private and never reassigned, so the object is read-only once built.
 */
package com.pelderio.arca.internal;

import com.pelderio.arca.config.ARCAGenSchemaAccountCfg;
import com.pelderio.arca.elements.ARCAAttributeName;
import com.pelderio.arca.elements.ARCARelation;

public class AccountSchemaInfo
{
    /**
     * Performs no validation, so any name the config leaves null stays null and reaches callers
     * through the matching getter; a null config itself throws NullPointerException on the first
     * line.
     */
    public AccountSchemaInfo(ARCAGenSchemaAccountCfg accountSchemaInfo)
    {
        this.accountExpirationDateAttributeName = accountSchemaInfo.getAccountExpirationDateAttributeName();
        this.accountSuspendedAttributeName = accountSchemaInfo.getAccountSuspendedAttributeName();
        this.accountSuspensionDateAttributeName = accountSchemaInfo.getAccountSuspensionDateAttributeName();
        this.accountSuspensionReasonAttributeName = accountSchemaInfo.getAccountSuspensionReasonAttributeName();
        this.accountSuspensionWhoAttributeName = accountSchemaInfo.getAccountSuspensionWhoAttributeName();
        this.accountUnlockDateAttributeName = accountSchemaInfo.getAccountUnlockDateAttributeName();
        this.passwordAttributeName = accountSchemaInfo.getPasswordAttributeName();
        this.passwordExpirationDateAttributeName = accountSchemaInfo.getPasswordExpirationDateAttributeName();
        this.passwordHistoryAttributeName = accountSchemaInfo.getPasswordHistoryAttributeName();
        this.accountTypeReferentialName = accountSchemaInfo.getAccountTypeReferentialName();
        this.accountTypeRelation = accountSchemaInfo.getAccountTypeRelation();
        this.accountTypeIdAttributeName = accountSchemaInfo.getAccountTypeIdAttributeName();
    }

    public ARCAAttributeName getAccountExpirationDateAttributeName() { return accountExpirationDateAttributeName; }

    public ARCAAttributeName getAccountSuspendedAttributeName() { return accountSuspendedAttributeName; }

    public ARCAAttributeName getAccountSuspensionDateAttributeName() { return accountSuspensionDateAttributeName; }

    public ARCAAttributeName getAccountSuspensionReasonAttributeName() { return accountSuspensionReasonAttributeName; }

    public ARCAAttributeName getAccountSuspensionWhoAttributeName() { return accountSuspensionWhoAttributeName; }

    public ARCAAttributeName getAccountTypeIdAttributeName() { return accountTypeIdAttributeName; }

    public String getAccountTypeReferentialName() { return accountTypeReferentialName; }

    public ARCARelation getAccountTypeRelation() { return accountTypeRelation; }

    public ARCAAttributeName getAccountUnlockDateAttributeName() { return accountUnlockDateAttributeName; }

    public ARCAAttributeName getPasswordAttributeName() { return passwordAttributeName; }

    public ARCAAttributeName getPasswordExpirationDateAttributeName() { return passwordExpirationDateAttributeName; }

    public ARCAAttributeName getPasswordHistoryAttributeName() { return passwordHistoryAttributeName; }

    /**
     * Attribute names describing account expiration and suspension state; each holds whatever the
     * config getter of the same name returned.
     */
    private ARCAAttributeName accountExpirationDateAttributeName;

    private ARCAAttributeName accountSuspendedAttributeName;

    private ARCAAttributeName accountSuspensionDateAttributeName;

    private ARCAAttributeName accountSuspensionReasonAttributeName;

    private ARCAAttributeName accountSuspensionWhoAttributeName;

    private ARCAAttributeName accountUnlockDateAttributeName;

    /**
     * The three password attribute names: the password itself, its expiration date and its
     * history.
     */
    private ARCAAttributeName passwordAttributeName;

    private ARCAAttributeName passwordExpirationDateAttributeName;

    private ARCAAttributeName passwordHistoryAttributeName;

    /**
     * Stored as a plain String, unlike every other schema name here, which is an ARCAAttributeName
     * or an ARCARelation.
     */
    private String accountTypeReferentialName;

    /**
     * Relation and id attribute for the account type, read together with the referential name in
     * the constructor.
     */
    private ARCARelation accountTypeRelation;

    private ARCAAttributeName accountTypeIdAttributeName;
}
