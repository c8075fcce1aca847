/*
 * Formats Category names as separator-joined paths built by walking parent links up to the root,
 * and orders categories case-insensitively by that slash-separated full path. The comparator is an
 * inner class so that it can call the reader's getFullNameOf.
 */
package com.pelderio.arca;

import java.util.Comparator;

public class CategoryReader extends ARCAObjectReader {

    /**
     * Casts both arguments to Category, so comparing any other type throws ClassCastException.
     */
    private class CategoryComparator
        implements Comparator
    {

        public int compare(Object o1, Object o2)
        {
            return compare((Category)o1, (Category)o2);
        }

        private int compare(Category oc1, Category oc2)
        {
            return getFullNameOf(oc1).compareToIgnoreCase(getFullNameOf(oc2));
        }

        
    }


    protected CategoryReader(ARCAContextManager mgr, ARCAUserSession userSession)
    {
        super(mgr, userSession);
    }

    public Comparator getComparator()
    {
        // Created on the first request and reused afterwards.
        if(comparator == null)
        {
            comparator = new CategoryComparator();
        }
        return comparator;
    }

    public String getFullNameOf(Category category, String separator)
    {
        return getFullNameOf(category, separator, true);
    }

    public String getFullNameOf(Category category)
    {
        return getFullNameOf(category, "/");
    }

    /**
     * Recurses up the parent chain: for root R, child A and grandchild B, withRoot true gives
     * "R/A/B" and false gives "A/B"; the root alone gives its own name or the empty string. Every
     * non-root category must reach a root through getParent.
     */
    public String getFullNameOf(Category oc, String separator, boolean withRoot)
    {
        if(oc.isRoot())
        {
            if(withRoot)
            {
                return getNameOf(oc);
            } else
            {
                return ARCAReader.EMPTY_STRING;
            }
        }
        if(withRoot)
        {
            return (new StringBuffer()).append(getFullNameOf(oc.getParent(), separator, withRoot)).append(separator).append(getNameOf(oc)).toString();
        }
        // Without the root, a direct child of the root begins the path, so no leading separator is
        // written.
        if(oc.getParent().isRoot())
        {
            return getNameOf(oc);
        } else
        {
            return (new StringBuffer()).append(getFullNameOf(oc.getParent(), separator, withRoot)).append(separator).append(getNameOf(oc)).toString();
        }
    }

    public String getNameOf(Category category)
    {
        return super.getNameOf(category);
    }

}
