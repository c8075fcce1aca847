/*
 * Orders two units of the same referential along one branch, with a descendant placed before its
 * ancestor. Units from different referentials, or from branches where neither descends from the
 * other, cannot be ordered and raise ClassCastException. So only lists drawn from a single
 * ancestor chain can be sorted.
 */
package com.pelderio.arca;

import java.util.Comparator;

class HierarchicalReferentialUnitComparator implements Comparator
{

    public HierarchicalReferentialUnitComparator() {
    }

    private int compare(HierarchicalReferentialUnit o1, HierarchicalReferentialUnit o2) {

        if (!o1.getReferentialName().equals(o2.getReferentialName()))
            throw new ClassCastException(
                    "o1(ReferentialName=" + o1.getReferentialName()
                        + ")(DN=" + o1.getDN()
                        + ") - o2(ReferentialName=" + o2.getReferentialName()
                        + ")(DN=" + o2.getDN()
                        + ") - Objets de référentiels différents");

        if (o1.equals(o2)) return 0;
        // Descendant first: if o1 lies under o2 the result is -1, so a deeper unit sorts earlier.
        if (o1.isDescendantOf(o2)) return -1;
        if (o2.isDescendantOf(o1)) return 1;

        throw new ClassCastException(
                "ReferentialName=" + o1.getReferentialName()
                    + " - o1(DN=" + o1.getDN()
                    + ") - o2(DN=" + o2.getDN()
                    + ") - Objets de branches différentes");
    }

    /* Implémentation de l'interface Comparator */

    public int compare(Object o1, Object o2) {
        return compare((HierarchicalReferentialUnit) o1, (HierarchicalReferentialUnit) o2);
    }
}
