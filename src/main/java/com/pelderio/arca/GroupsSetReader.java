package com.pelderio.arca;

import java.util.Comparator;

/**
 * <p>Lecteur d'attributs de l'objet GroupsSet.</p>
 * <p>Une methode permet d'obtenir le nom a afficher du GroupsSet.</p>
 * Le GroupsSetReader fournit uniquement des méthodes permettant d'accéder aux propriétés
 * de l'objet.
 */

public class GroupsSetReader extends ARCAObjectReader
{
    /* ************************************************************************** */
    /* Constructeur                                                               */
    /* ************************************************************************** */

    /**
     * Constructeur du GroupsSetReader.
     */
    protected GroupsSetReader(ARCAContextManager mgr, ARCAUserSession userSession)
    {
        super(mgr, userSession);
    }


    /**
     * Retourne le "Comparator" (pour le tri des listes) du GroupsSet
     * Si le Comparator n'existe pas, il est créé et retourné.
     *
     *@return   Comparator du GroupsSet
     */
    public Comparator getComparator()
    {
        // The comparator is created lazily on the first call and kept in the inherited field.
        // Later calls return the same instance.
        if (comparator == null)
            comparator = new GroupsSetComparator();
        return comparator;
    }

    /**
     * Comparator utilise pour trier les listes de GroupsSet.
     */
    private class GroupsSetComparator
    implements Comparator
    {
        //constructeur
        GroupsSetComparator()
        {
        }

        /**
         * Compare 2 GroupsSet en comparant leur nom.
         */
        public int compare(Object o1, Object o2)
        {
            // The casts select the private GroupsSet overload; without them this call would
            // resolve to itself and recurse. Elements that are not GroupsSet throw
            // ClassCastException.
            return compare((GroupsSet) o1, (GroupsSet) o2);
        }

        /**
         * Compare 2 GroupsSet en comparant leur nom.
         *
         *@param elm1  1er element de la comparaison
         *@param elm2  2eme element de la comparaison
         */
        private int compare(GroupsSet elm1, GroupsSet elm2)
        {
            // Order is case-insensitive on display names: "beta" and "BETA" compare as equal, and
            // "alpha" sorts before "Beta".
            return getDisplayNameOf(elm1).compareToIgnoreCase(getDisplayNameOf(elm2));
        }
    }

    /* ****************************************************************************** */
    /* Methodes de lecture des proprietes du GroupsSet                                */
    /* ****************************************************************************** */

    /**
     * Retourne le nom a afficher du GroupsSet.
     */
    public String getDisplayNameOf(GroupsSet groupsSet)
    {
        // This narrows the inherited method to GroupsSet; the comparator calls it.
        return super.getDisplayNameOf(groupsSet);
    }

}
