/*
 * Wraps directory entries as Application objects, refusing an entry that is not an Application
 * only when the caller asks for the check.
 */
package com.pelderio.arca;

import netscape.ldap.LDAPEntry;

/**
 *
 * Create Application java Object with LDAPEntry results.
 *
 */
class ApplicationFactory extends ARCAObjectFactory
{
    public ApplicationFactory(ARCAContextManager contextManager) throws ClassNotFoundException
    {
        super(contextManager, applicationClass());
    }

    /**
     * Lazily filled by applicationClass() with no locking.
     */
    static Class cachedApplicationClass ;
    private static Class applicationClass() {
            Class answer  = cachedApplicationClass  ;
            if (answer == null) {
            try {
            cachedApplicationClass = answer = Class.forName("com.pelderio.arca.Application");
        } catch (ClassNotFoundException cf) {
            throw new NoClassDefFoundError(cf.getMessage());
            }
            }
            return answer ;
    }

    public Application getApplication(LDAPEntry ldapEntry, boolean checkObject)
    {
        // When checkObject is false, any entry is wrapped without checking its type.
        if ((checkObject) && (!(isExpectedObject(ldapEntry))))
        {
            ARCALogService.warning("[Factory ] Entry '" + ldapEntry.getDN() + "' is not an Application");
            throw new ClassCastException("Entry '" + ldapEntry.getDN() + "' is not an Application");
        }
        else
        {
            return new Application(mgr, ldapEntry);
        }
    }

}
