package com.pelderio.arca;

import com.pelderio.arca.elements.ARCAAttributeName;
import com.pelderio.arca.elements.ARCARelation;
import com.pelderio.arca.internal.RelationManager;
import com.pelderio.arca.internal.RelationRule;

import java.util.Properties;

/**
 * {@link ARCAObjectFactory} for account information ({@link AccountInfo}).
 */
class AccountInfoFactory extends ARCAObjectFactory {

    /**
     * Attribute name of the "password Expiration Date".
     * <p>
     * That attribute can have no value.
     */
    private ARCAAttributeName passwordExpirationDateAttributeName;

    /**
     * Attribute name of the "account unlock date".
     * <p>
     * That attribute can have no value.
     */
    private ARCAAttributeName accountUnlockDateAttributeName;

    /**
     * Attribute name of the "account suspended" information.
     * <p>
     * That attribute holds "0" or "1", stored as a string in the directory.
     */
    private ARCAAttributeName accountSuspendedAttributeName;

    /**
     * Attribute name of the "account suspension date".
     * <p>
     * That attribute can have no value.
     */
    private ARCAAttributeName accountSuspensionDateAttributeName;

    /**
     * Attribute name of the "account expiration date".
     * <p>
     * That attribute can have no value.
     */
    private ARCAAttributeName accountExpirationDateAttributeName;

    /**
     * Relation rule for the "account type" attribute.
     * <p>
     * That attribute is expected to have only one value, which is a {@link FlatReferentialUnit} from the ARCA
     * referential which name is returned by {@link AccountSchemaInfo#getAccountTypeReferentialName()}.
     */
    private RelationRule accountTypeRelationRule;

    /**
     * Attribute name for the account type identifier.
     */
    private ARCAAttributeName accountTypeIdAttributeName;

    /**
     * DAO for the {@link FlatReferentialUnit} containing the account type information.
     */
    private FlatReferentialUnitDAO accountTypeDAO;

    /**
     * Loaded lazily by the constructor and shared by all instances.
     */
    static Class personClass;

    /**
     * Loaded lazily by the constructor and shared by all instances.
     */
    static Class flatReferentialUnitClass;

    /**
     * Creates a account information factory.
     *
     * @param contextManager
     *            The (non-null) context manager.
     * 
     * @throws ARCASystemException
     * @throws ARCADirectoryException
     * 
     * @see ARCAObjectFactory#ARCAObjectFactory(ARCAContextManager)
     *
     * @throws ARCAInternalException
     *             If the account type relation is not supported or the account type referential cannot be accessed.
     */
    protected AccountInfoFactory(ARCAContextManager contextManager) throws ARCASystemException, ARCADirectoryException {
        // The superclass is initialised first; all schema information below is read once here and
        // reused for every person.
        super(contextManager);
        // retrieving attributes information
        accountUnlockDateAttributeName = contextManager.getObjectSchemaInfoManager().getAccountSchemaInfo().getAccountUnlockDateAttributeName();

        accountSuspendedAttributeName = contextManager.getObjectSchemaInfoManager().getAccountSchemaInfo().getAccountSuspendedAttributeName();

        accountSuspensionDateAttributeName = contextManager.getObjectSchemaInfoManager().getAccountSchemaInfo().getAccountSuspensionDateAttributeName();

        accountExpirationDateAttributeName = contextManager.getObjectSchemaInfoManager().getAccountSchemaInfo().getAccountExpirationDateAttributeName();

        passwordExpirationDateAttributeName = contextManager.getObjectSchemaInfoManager().getAccountSchemaInfo().getPasswordExpirationDateAttributeName();

        // Recuperation du type de compte ("Groupe")
        accountTypeIdAttributeName = contextManager.getObjectSchemaInfoManager().getAccountSchemaInfo().getAccountTypeIdAttributeName();

        // recuperation du nom du referentiel contenant les types de compte.
        String accountTypeReferentialName = contextManager.getObjectSchemaInfoManager().getAccountSchemaInfo()
            .getAccountTypeReferentialName();

        // identity properties of the account type referential
        Properties accountTypeReferentialIndentityProperties = new Properties();

        // This property identifies which referential the relation rule must target when the
        // relation manager looks it up.
        accountTypeReferentialIndentityProperties.setProperty("ReferentialName",
            accountTypeReferentialName);

        // recuperrartion de la relation person/flatReferentialUnit
        ARCARelation accountTypeRelation = contextManager.getObjectSchemaInfoManager().getAccountSchemaInfo()
            .getAccountTypeRelation();
        RelationManager relationManager = contextManager.getRelationManager();

        // The static cache is copied into a local once, so the null check and later use see the
        // same value. Concurrent constructors may both load the class and both store it, which
        // yields the same Class object.
        Class personClassRef = personClass;

        if (personClassRef == null) {
            try {
                personClassRef = Class.forName("com.pelderio.arca.Person");
            }
            catch (ClassNotFoundException e) {
                // A missing class becomes an unchecked Error, so the constructor declares no extra
                // exception for it.
                throw new NoClassDefFoundError(e.getMessage());
            }
            personClass = personClassRef;
        }

        Class flatReferentialUnitClassRef = flatReferentialUnitClass;

        if (flatReferentialUnitClassRef == null) {
            try {
                flatReferentialUnitClassRef = Class.forName("com.pelderio.arca.FlatReferentialUnit");
            }
            catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            flatReferentialUnitClass = flatReferentialUnitClassRef;
        }

        // retrieving the relation rule for account type
        accountTypeRelationRule = relationManager.getRelationRule(personClassRef, accountTypeRelation,
            flatReferentialUnitClassRef, accountTypeReferentialIndentityProperties);

        // A missing relation rule fails construction, so setAccountType can rely on a non-null
        // rule for the factory's lifetime.
        if (accountTypeRelationRule == null) {
            ARCALogService.alert("[AccountInfoFactory ] AccountType relation '" + accountTypeRelation
                + "' is not supported");
            throw new ARCAInternalException(this.getClass().getName(), "AccountInfoFactory(ARCAContextManager)",
                "AccountType relation '" + accountTypeRelation + "' is not supported");
        }

        // retrieving a DAO for the referential
        try {
            // The referential's checked exception is wrapped so callers only see
            // ARCAInternalException. The DAO is therefore always set once construction succeeds.
            accountTypeDAO = contextManager.getObjectDAOManager().getFlatReferentialUnitDAO(accountTypeReferentialName);
        }
        catch (ARCAReferentialException exc) {
            ARCALogService.alert("[AccountInfoFactory ] AccountType referential name '" + accountTypeReferentialName
                + "' - " + exc);
            throw new ARCAInternalException(this.getClass().getName(), "AccountInfoFactory(ARCAContextManager)", exc);
        }

    }

    /**
     * Returns the account information for the specified person.
     *
     * @param person
     *            The person.
     *
     * @return The corresponding account information.
     */
    public AccountInfo getAccountInfo(Person person) {
        // retrieving the attribute values
        // password expiration date
        String passwordExpirationDateStr = person.getStringAttribute(passwordExpirationDateAttributeName);

        // account unlock date
        String accountUnlockDateStr = person.getStringAttribute(accountUnlockDateAttributeName);

        // account suspended
        boolean accountSuspended = false;
        // account suspended could be set without being valued...
        String accountSuspendedString = person.getStringAttribute(accountSuspendedAttributeName);
        // A blank or whitespace-only value leaves the account not suspended. The comparisons below
        // are not trimmed, so " 1" is logged as illegal and also counts as not suspended.
        if (accountSuspendedString.trim().length() > 0) {
            if (accountSuspendedString.equals("0")) {
                accountSuspended = false;
            }
            else if (accountSuspendedString.equals("1")) {
                accountSuspended = true;
            }
            else {
                ARCALogService.warning("[AccountInfoFactory ] Person '" + person.getARCAIdentifier() + "' - "
                    + accountSuspendedAttributeName + " has an illegal value: '" + accountSuspendedString + "'");
            }
        }

        // account suspension date
        String accountSuspensionDateStr = null;
        // The suspension date is read only for a suspended account. Otherwise null is passed on,
        // not an empty string.
        if (accountSuspended) {
            // if account is suspended, the attribute is expected to be valued
            accountSuspensionDateStr = person.getStringAttribute(accountSuspensionDateAttributeName);
            // An empty date is only debug-logged; the empty string is still stored in the account
            // info.
            if (accountSuspensionDateStr.length() == 0) {
                ARCALogService.debug("[AccountInfoFactory ] Person '" + person.getARCAIdentifier()
                    + "' has no attribute '" + accountSuspensionDateAttributeName + "'");
            }
        }

        // account expiration date
        String accountExpirationDateStr = person.getStringAttribute(accountExpirationDateAttributeName);
        if (accountExpirationDateStr.length() == 0) {
            ARCALogService.debug("[AccountInfoFactory ] Person '" + person.getARCAIdentifier()
                + "' has no attribute '" + accountExpirationDateAttributeName + "'");
        }

        // creating the account info instance
        AccountInfo accountInfo = new AccountInfo(person);
        // The password expiration and unlock dates are passed on as read, possibly empty, because
        // these attributes can have no value.
        accountInfo.setPasswordExpirationDateStr(passwordExpirationDateStr);
        accountInfo.setAccountUnlockDateStr(accountUnlockDateStr);
        accountInfo.setAccountSuspended(accountSuspended);
        accountInfo.setAccountSuspensionDateStr(accountSuspensionDateStr);
        accountInfo.setAccountExpirationDateStr(accountExpirationDateStr);
        // Recuperation du type de compte

        setAccountType(person, accountInfo);

        // The returned object always has its account type set, either resolved or marked by a
        // negative code.
        return accountInfo;
    }

    /**
     * Always ends with exactly one call to accountInfo.setAccountType. On success it passes the
     * referential unit and its numeric identifier. On failure it passes null with -1 (no value, or
     * unexpected format) or -2 (several values, lookup failure, or a missing or non-numeric
     * identifier).
     */
    private void setAccountType(Person person, AccountInfo accountInfo) {

        // retrieving the account type
        ARCAAttributeName accountTypeAttributeName = accountTypeRelationRule.getAttributeName();

        FlatReferentialUnit accountTypeFRU = null;
        // Format 0 means the attribute holds ARCA identifiers; format 1 means it holds plain
        // strings. Both are resolved through the same DAO lookup, and any other format leaves the
        // account type unset with code -1.
        switch (accountTypeRelationRule.getFormat()) {
            case RelationRule.FORMAT_DN: {
                ARCAIdentifier[] idArray = person.getARCAIndentifierAttributeArray(accountTypeAttributeName);

                // idArray must be valued
                if (idArray.length == 0) {
                    ARCALogService.warning("[AccountInfoFactory] Person '" + person.getARCAIdentifier()
                        + "' has no attribute '" + accountTypeAttributeName + "'");
                    accountInfo.setAccountType(null, -1);
                    return;
                }
                // Only a single value is accepted; several values are reported as an alert with
                // -2, more severe than the missing case.
                if (idArray.length > 1) {
                    ARCALogService.alert("[AccountInfoFactory] Person '" + person.getARCAIdentifier()
                        + "' - Attribute '" + accountTypeAttributeName + "' has " + idArray.length + " values");
                    accountInfo.setAccountType(null, -2);
                    return;
                }

                // retrieving the corresponding FlatReferentialUnit
                try {
                    accountTypeFRU = accountTypeDAO.getFlatReferentialUnitById(idArray[0]);
                }
                catch (ARCAObjectNotFoundException exc) {
                    ARCALogService.alert("[AccountInfoFactory] Person '" + person.getARCAIdentifier()
                        + " - AccountType '" + idArray[0] + "' not found");
                    accountInfo.setAccountType(null, -2);
                    return;
                }
                // TODO trouver une autre façon de fiabilise la méthode
                catch (ARCAException exc) {
                    ARCALogService.alert(this.getClass().getName() + ".setAccountType() - AccountTypeId : " + idArray[0]
                        + " - ARCAException : " + exc);
                    accountInfo.setAccountType(null, -2);
                    return;

                }
                break;
            }
            case RelationRule.FORMAT_RDN: {
                String[] valueArray = person.getStringAttributeArray(accountTypeAttributeName);

                // valueArray must be valued
                if (valueArray.length == 0) {
                    ARCALogService.warning(this.getClass().getName() + ".setAccountType() - Person : "
                        + person.getARCAIdentifier() + " - Attribut : " + accountTypeAttributeName
                        + " - Attribut non valué");
                    accountInfo.setAccountType(null, -1);
                    return;
                }
                if (valueArray.length > 1) {
                    ARCALogService.alert(this.getClass().getName() + ".setAccountType() - Person : "
                        + person.getARCAIdentifier() + " - Attribut : " + accountTypeAttributeName
                        + " - Attribut multivalué (" + valueArray.length + ")");
                    accountInfo.setAccountType(null, -2);
                    return;
                }

                // retrieving the corresponding FlatReferentialUnit
                try {
                    accountTypeFRU = accountTypeDAO.getFlatReferentialUnitById(valueArray[0]);
                }
                catch (ARCAObjectNotFoundException exc) {
                    ARCALogService.alert(this.getClass().getName() + ".setAccountType() - AccountType : "
                        + valueArray[0] + " - ARCAObjectNotFoundException");
                    accountInfo.setAccountType(null, -2);
                    return;
                }
                // TODO trouver une autre façon de fiabilise la méthode
                catch (ARCAException exc) {
                    ARCALogService.alert(this.getClass().getName() + ".setAccountType() - AccountType : "
                        + valueArray[0] + " - ARCAException : " + exc);
                    accountInfo.setAccountType(null, -2);
                    return;

                }
                break;
            }
            default: {
                ARCALogService.alert(this.getClass().getName()
                    + ".setAccountType() - Format de relation inattendu : " + accountTypeRelationRule.getFormat());
                accountInfo.setAccountType(null, -1);
                return;
            }
        }

        // At this stage, the account type should be retrieved
        // Retrieving the accountTypeId
        String accountTypeIdValue = accountTypeFRU.getStringAttribute(accountTypeIdAttributeName);
        // The referential unit exists but lacks its type identifier, which is treated like a
        // lookup failure (-2).
        if (accountTypeIdValue.length() == 0) {
            ARCALogService.alert(this.getClass().getName() + ".setAccountType() - AccountType : "
                + accountTypeFRU.getARCAIdentifier() + " - Attribut " + accountTypeIdAttributeName + " non value");
            accountInfo.setAccountType(null, -2);
            return;
        }

        try {
            // The identifier must be a plain decimal integer: "12" gives 12, while "12a" or " 12"
            // gives -2.
            accountInfo.setAccountType(accountTypeFRU, Integer.parseInt(accountTypeIdValue));
        }
        catch (NumberFormatException exc) {
            ARCALogService.alert(this.getClass().getName() + ".setAccountType() - AccountType : "
                + accountTypeFRU.getARCAIdentifier() + " - AccountTypeId " + accountTypeIdValue
                + "  - Valeur non numérique");
            accountInfo.setAccountType(null, -2);
            return;
        }
    }

}
