/*
 * Creates ApplicationDomain objects from directory entries, handing the parent factory the
 * ApplicationDomain class, which backs isExpectedObject. Both getApplicationDomain variants reject
 * an entry only when checkObject is true. The variant taking rootName is the one the browser uses
 * for root domains.
 */
package com.pelderio.arca;

import netscape.ldap.LDAPEntry;

class ApplicationDomainFactory extends ARCAObjectFactory
{
    public ApplicationDomainFactory(ARCAContextManager contextManager) throws ClassNotFoundException
    {
        super(contextManager, applicationDomainClass());
    }

    /**
     * Filled lazily on first use. There is no locking, so concurrent first calls may each look up
     * the class, but they store the same Class.
     */
    static Class cachedApplicationDomainClass;
    private static Class applicationDomainClass() {
        Class answer  = cachedApplicationDomainClass  ;
            if (answer == null) {
            try {
            cachedApplicationDomainClass = answer = Class.forName("com.pelderio.arca.ApplicationDomain");
        } catch (ClassNotFoundException cf) {
            // A missing class surfaces as an Error, not as the checked ClassNotFoundException.
            throw new NoClassDefFoundError(cf.getMessage());
            }
            }
            return answer ;
    }

    public ApplicationDomain getApplicationDomain(LDAPEntry ldapEntry, boolean checkObject)
    {
        // With checkObject false, no type check happens and any entry is wrapped.
        if ((checkObject) && (!(isExpectedObject(ldapEntry))))
        {
            ARCALogService.warning("[Factory ] Entry '" + ldapEntry.getDN() + "' is not an ApplicationDomain");
            throw new ClassCastException("Entry '" + ldapEntry.getDN() + "' is not an ApplicationDomain");
        }
        else
        {
            return new ApplicationDomain(mgr, ldapEntry);
        }
    }

    public ApplicationDomain getApplicationDomain(LDAPEntry ldapEntry, boolean checkObject, String rootName)
    {
        if ((checkObject) && (!(isExpectedObject(ldapEntry))))
        {
            ARCALogService.warning("[Factory ] Entry '" + ldapEntry.getDN() + "' is not an ApplicationDomain");
            throw new ClassCastException("Entry '" + ldapEntry.getDN() + "' is not an ApplicationDomain");
        }
        else
        {
            return new ApplicationDomain(mgr, ldapEntry, rootName);
        }
    }
}
