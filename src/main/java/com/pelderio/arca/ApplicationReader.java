package com.pelderio.arca;

import java.util.Comparator;

/**
 * Un objet de ce type permet de formater les données issues de l'annuaire
 * en vue de leur affichage, notamment le libellé d'une application.
 *
 * <ul>
 *    <li>getDisplayNameOf() : recherche le libellé le plus pertinent
 *      dans le contexte courant.
 *    </li>
 * </ul>
 */
public class ApplicationReader extends ARCAObjectReader {
        
    /**
     * Constructeur protégé de la classe.
     */
    protected ApplicationReader(ARCAContextManager contextManager, ARCAUserSession userSession)
    {
        super(contextManager,userSession);
    }
    
    /**
     * Retourne un objet de type java.util.Comparator permettant
     * de trier une liste d'applications selon leur libellé.
     */
    public Comparator getComparator () {
        // Created on the first call and reused for later calls.
        if (comparator==null) {
            comparator = new ApplicationComparator();
        }
        return comparator;
    }

    /**
      Retourne le libellé d'affichage de l'application.
    */
    public String getDisplayNameOf (Application application) { 
        return super.getDisplayNameOf(application);
    }
    
    /**
     * Cette version de la méthode diffère de la précédente au sens où
     * elle permet de définir le code (ISO 639) du langage d'affichage. 
     * (cf. la classe java.util.Locale)
     */
    public String getDisplayNameOf (Application application, String languageISO639) { 
        return super.getDisplayNameOf(application,languageISO639);
    }
    
    private class ApplicationComparator implements Comparator {
        ApplicationComparator() {}
        
        /**
         * Both arguments must be Application instances, otherwise ClassCastException is thrown.
         */
        public int compare (Object o1, Object o2) {
            return compare((Application) o1, (Application) o2);
        }
        
        private int compare (Application o1, Application o2) {
            // Sorts by display name in the current context, ignoring case. Both names are
            // recomputed on every comparison.
            return 
                getDisplayNameOf(o1).compareToIgnoreCase(getDisplayNameOf(o2));
        }
    }
}
