package com.pelderio.arca;

import com.pelderio.arca.internal.FlatReferentialDescriptor;

import java.util.List;
import java.util.Set;

/**
 * DAO pour les objets <code>FlatReferentialUnit</code>.
 * Acc√©s aux entr√©es du referentiel.
 *
 * @see FlatReferentialUnit
 */
abstract class FlatReferentialUnitDAO extends ReferentialUnitDAO {

    // --- Attributs ---

    protected FlatReferentialDescriptor frDescriptor;
    protected FlatReferentialInfo frInfo;
    /**
     * One factory per DAO, built on the same manager and descriptor as the DAO, so every unit it
     * creates is tied to this referential.
     */
    protected FlatReferentialUnitFactory referentialUnitFactory;

    // ---------------------------------------------------------------------------------------------
    // Methodes
    // ---------------------------------------------------------------------------------------------
    /**
     * Constructeur
     *
     * @param  mgr le gestionnaire de contexte du b√©n√©ficiaire.
     * @param  frDescriptor le descripteur du referentiel.
     *
     * @exception ARCASystemException En cas d'√©chec technique dans le constructeur ReferentialUnitDAO
     * @exception ARCADirectoryException En cas d'√©chec technique dans le constructeur ReferentialUnitDAO
     */
    public FlatReferentialUnitDAO(ARCAContextManager mgr, FlatReferentialDescriptor frDescriptor)
                                throws ARCASystemException, ARCADirectoryException {
        super(mgr, frDescriptor);
        // Kept with its flat type so subclasses reach the base identifier, the RDN attribute name
        // and the object-class search argument without casting.
        this.frDescriptor = frDescriptor;
        referentialUnitFactory = new FlatReferentialUnitFactory(mgr, frDescriptor);
    }

    /**
     * Calculer l'objet <code>ARCAIdentifier</code> correspondant
     * √  l'Id d'un <code>FlatReferentialUnit</code>
     *
     * @param flatReferentialUnitId l'Id de <code>FlatReferentialUnit</code>
     *
     * @return l'objet <code>ARCAIdentifier</code>
     */
    public ARCAIdentifier computeARCAIdentifier(String flatReferentialUnitId) {
        // Appends a single relative identifier to the referential base. For the value "A12", the
        // result is the base identifier extended by one level that pairs the RDN attribute name
        // with "A12". The value is expected without the base.
        return frDescriptor.getBaseId().add(new ARCARelativeIdentifier(frDescriptor.getRDNAttributeName(),
                                                                        flatReferentialUnitId));
    }

    /**
     * Retourne la liste de tous les objets du referentiel
     * <p>
     * <b>PRECONDITIONS</b> :<br>
     *  - Le Referentiel doit autoriser le mode PRELOADALL
     *
     * @return la liste de <code>FlatReferentialUnit</code>
     * @exception ARCASystemException
     * @exception ARCADirectoryException
     * @exception ARCAReferentialException
     *            En cas d'√©chec.
     */
    public abstract List getAll() throws ARCASystemException, ARCADirectoryException, ARCAReferentialException;


    /**
     * Retourne la liste d'objets <code>FlatReferentialUnit</code>
     * en fonction d'un crit√©re de recherche sp√©cifique
     * <p>
     * <b>PRECONDITIONS</b> :<br>
     *  - searchFilter est valide (format LDAP: AND des one level)
     *  - searchFilter contient objectClass=flatReferentialObjectClassName (effectu√© par l'Helper)
     * <p>
     * Si une erreur concernant le volume de retour des donn√©es est d√©clar√©e :
     * <dl>
     * <dd>ARCALimitExceededException</dd>
     * <dd>ARCASizeLimitExceededException</dd>
     * <dd>ARCATimeLimitExceededException</dd>
     * </dl>
     * alors l'exception correspondante est lev√©e.
     *
     * @param searchFilter le filtre de la recherche (RFC LDAP)
     *
     * @return la liste d'objets <code>FlatReferentialUnit</code>
     *
     * @exception ARCASystemException En cas d'√©chec.
     * @exception ARCADirectoryException En cas de limite atteinte ou
     * l'op√©ration n'est pas support√©e.
     */
    public abstract List getFlatReferentialUnitByFilter(String searchFilter)
                                throws ARCASystemException, ARCADirectoryException ;


    /**
     * Retourne l'objet <code>FlatReferentialUnit</code> identifi√© par
     *  son ARCAIdentifier
     *
     * @param referentialUnitId l'<code>ARCAIdentifier</code> du  <code>FlatReferentialUnit</code>
     *
     * @return l'objet <code>FlatReferentialUnit</code>
     *
     * @exception ARCASystemException En cas d'√©chec.
     * @exception ARCADirectoryException L'objet n'est pas trouv√©.
     */
    public abstract FlatReferentialUnit getFlatReferentialUnitById(ARCAIdentifier referentialUnitId)
                                            throws ARCASystemException, ARCADirectoryException;

    /**
     * Retourne le <code>FlatReferentialUnit</code> correspondant
     *
     * @param flatReferentialUnitId l'id dun <code>FlatReferentialUnit</code>
     *
     * @return le  <code>FlatReferentialUnit</code>
     *
     * @exception ARCASystemException En cas d'√©chec.
     * @exception ARCADirectoryException L'objet n'est pas trouv√©.
     */
    public FlatReferentialUnit getFlatReferentialUnitById(String flatReferentialUnitId)
                                    throws ARCASystemException, ARCADirectoryException{
        // Both implementations resolve a plain RDN value the same way. Whether the unit then comes
        // from a cache or from the directory depends on the subclass.
        return getFlatReferentialUnitById(computeARCAIdentifier(flatReferentialUnitId));
    }

    /**
     * Retourne la liste de tous les objets <code>FlatReferentialUnit</code>
     * identifi√©s par une liste d'<code>ARCAIdentifier</code>
     *
     * @param idSet la liste des <code>ARCAIdentifier</code>
     *
     * @return la liste des <code>FlatReferentialUnit</code>
     *
     * @exception ARCASystemException En cas d'√©chec.
     * @exception ARCADirectoryException En cas de limite atteinte
     *            ou l'op√©ration n'est pas support√©e.
     */
    public abstract List getFlatReferentialUnitByIdSet(Set idSet)
                                    throws ARCASystemException, ARCADirectoryException;

    /**
     * Retourne la liste de tous les objets <code>FlatReferentialUnit</code>
     *
     * @param rdnValueList la Liste des RDN
     *
     * @return la liste des objets <code>FlatReferentialUnit</code>
     *
     * @exception ARCASystemException En cas d'√©chec.
     * @exception ARCADirectoryException En cas de limite atteinte
     *            ou l'op√©ration n'est pas support√©e.
     */
    public abstract List getFlatReferentialUnitByRDNValueList(List rdnValueList)
                                            throws ARCASystemException, ARCADirectoryException;

}  // fin  FlatReferentialUnitDAO
