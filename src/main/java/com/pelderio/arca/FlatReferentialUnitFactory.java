package com.pelderio.arca;

import com.pelderio.arca.internal.FlatReferentialDescriptor;

import netscape.ldap.LDAPEntry;

/**
 * Factory pour les objets <code>FlatReferentialUnit</code>.
 *
 * @see FlatReferentialUnit
 */
class FlatReferentialUnitFactory extends ReferentialUnitFactory {

    // ---------------------------------------------------------------------------------------------
    // Methodes
    // ---------------------------------------------------------------------------------------------

    /**
     * Constructeur
     *
     * @param mgr le gestionnaire de contexte du bénéficiaire.
     * @param referentialDescriptor le descripteur du referentiel.
     */
    public FlatReferentialUnitFactory(ARCAContextManager mgr, FlatReferentialDescriptor referentialDescriptor) {
        super(mgr, referentialDescriptor);
    }

    /**
     * Cree une instance FlatReferentialUnit.
     *
     * @param entry l'entree de l'annuaire correspondant au FlatReferentialUnit.
     * @param check true pour verifier que l'entree est un objet du referentiel,
     *		        false pour ne pas verifier
     *
     * @return une instance FlatReferentialUnit correspondant a l'entree
     * @exception ClassCastException si la verification est demandee et que l'entree n'est pas un objet du referentiel
     */
    public FlatReferentialUnit getFlatReferentialUnit(LDAPEntry entry, boolean check) {
    		// With check true, an entry outside the referential is logged and rejected with an
    		// unchecked ClassCastException. Callers passing false must already have filtered on
    		// the referential's object class.
    		if(check && !isEntryOfReferential(entry)) {
    			ARCALogService.warning(getClass().getName()+".getFlatReferentialUnit() - L'entr\u00e9e "+entry.getDN()+" n'est pas un objet du r\u00e9f\u00e9rential "+referentialDescriptor.getReferentialName());
    			throw new ClassCastException("L'entr\u00e9e "+entry.getDN()+" n'est pas un objet du r\u00e9f\u00e9rential "+referentialDescriptor.getReferentialName());
    		}
        // The cast relies on the constructor taking only a FlatReferentialDescriptor and passing
        // it to the superclass.
        return new FlatReferentialUnit(mgr, entry, (FlatReferentialDescriptor)referentialDescriptor);
    }

} // fin FlatReferentialUnitFactory
