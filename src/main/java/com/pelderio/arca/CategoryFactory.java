/*
 * Builds Category objects from directory entries for CategoryDAO, handing the Category class to
 * ARCAObjectFactory after resolving it through a static cache.
 */
package com.pelderio.arca;

import netscape.ldap.LDAPEntry;

class CategoryFactory extends ARCAObjectFactory {

    public CategoryFactory(ARCAContextManager mgr)
        throws ClassNotFoundException
    {
        super(mgr, loadCategoryClass());
    }

    private static Class loadCategoryClass()
    {
        Class clazz = categoryClassCache;
        
        // Loads the class by name only while the cache is empty; a missing class becomes
        // NoClassDefFoundError rather than the ClassNotFoundException the constructor declares.
        if(clazz == null)
         try
           {
             clazz = Class.forName("com.pelderio.arca.Category");
           }
        catch(ClassNotFoundException nodef)
           {
              throw new NoClassDefFoundError(nodef.getMessage());
           }
        
        categoryClassCache = clazz;
        return clazz;
    }

    public Category getCategory(LDAPEntry entry, boolean checkObject)
    {
        // With checkObject true, an entry failing isExpectedObject is logged and rejected with
        // ClassCastException; with false, no check is made, which is how CategoryDAO always calls
        // it.
        if(checkObject && !isExpectedObject(entry))
        {
            ARCALogService.warning((new StringBuffer()).append("[Factory ] Entry '").append(entry.getDN()).append("' is not a Category").toString());
            throw new ClassCastException((new StringBuffer()).append("Entry '").append(entry.getDN()).append("' is not a Category").toString());
        } else
        {
            return new Category(mgr, entry);
        }
    }
    
    static Class categoryClassCache;
}
