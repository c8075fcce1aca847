package com.pelderio.arca;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Dfinit les mthodes communes d'accs au contenu des profils
 * utilisateurs associs aux diffrents types d'entits gnriques.
 *
 */

abstract class GenericEntityUserProfileDAO extends ARCAObjectDAO {



    //
    //
    // Constructeur
    //
    //

    /**
     * Cre un nouveau DAO de profils utilisateur associs aux entits
     * gnriques, en fixant son gestionnaire de contexte.
     * 
     * @param mgr
     *   le gestionnaire de contexte.
     */
    protected GenericEntityUserProfileDAO(ARCAContextManager mgr) {
	super(mgr) ;
    }



    //
    //
    // Mthodes
    //
    //

    /**
     * Retourne la liste des identifiants des entits gnriques
     * linkes aux groupes gnriques passs en paramtre.
     * 
     * @param genericGroupList
     *   une liste d'objets GenericGroup.
     * @return
     *   la liste des identifiants des entits gnriques
     *   linkes aux groupes gnriques passs en paramtre.
     */
    protected Set getGenericEntityIdSetFromGenericGroupList(List genericGroupList) {
	Set idSet = new HashSet() ;
	for (int i = 0; i < genericGroupList.size(); i++) {
	    GenericGroup genericGroup = (GenericGroup)genericGroupList.get(i) ;
	    // Each group id's parent is its entity id; the set keeps one id per entity even when a
	    // base group and its extensions are all in the list. An empty list gives an empty set, and
	    // a non-GenericGroup element throws ClassCastException.
	    idSet.add(genericGroup.getARCAIdentifier().getParent()) ;
	}
	return idSet ;
    }

    
}
