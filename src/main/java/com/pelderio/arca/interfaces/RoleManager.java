package com.pelderio.arca.interfaces;

import com.pelderio.arca.ARCADirectoryException;
import com.pelderio.arca.ARCAObject;
import com.pelderio.arca.ARCASecurityException;
import com.pelderio.arca.ARCASystemException;
import com.pelderio.arca.Role;
import com.pelderio.arca.elements.ARCAAttributeName;
import com.pelderio.arca.elements.ARCARelation;

import java.util.List;
import java.util.Set;

/**
 * Fournisseur de service de gestion des membres de rôles ARCA.
 */
public interface RoleManager
{
    /**
     * Ajoute des membres dans un rôle.
     *
     * @param role Le rôle dans lequel ajouter les membres.
     * @param members Un jeu de membres.
     *
     * @return Un jeu (set) de membres qui ont été effectivement ajoutés dans le rôle.
     *
     * @throws ARCASecurityException - Si le rôle présenté n'est pas licite.
     * @throws ARCASystemException - Si un problème technique apparaît dans l'exécution de la méthode.
     */
    public Set addMembers(Role role, Set members) throws ARCASystemException, ARCADirectoryException, ARCASecurityException;

    /**
     * Retourne le nombre d'extensions d'un rôle.
     *
     * @param role Le rôle à tester.
     *
     * @return Le nombre d'extensions.
     */
    public int countExtensions(Role role);

    /**
     * Retourne les membres directs du rôle du type donné.
     *
     * @param role Le rôle dans lequel rechercher les membres.
     * @param membersType Le type de membres.
     * @return Une liste de membres
     */
    public List getDirectMembers(Role role, int membersType);

    /**
     * Returns the role's extension names. Unlike countExtensions and isExtended, it may throw a
     * directory exception.
     */
    public String[] getExtensionNames(Role role) throws ARCADirectoryException;

    /**
     * Indique si le rôle possède des extensions.
     *
     * @return true si le rôle possède au moins une extension.
     */
    public boolean isExtended(Role role);

    /**
     * Indique si l'objet est manageable.
     *
     * @param roleMember Le membre à tester.
     *
     * @return true si le membre est manageable.
     */
    public boolean isManageable(ARCAObject roleMember);
    
    /**
     * Indique si les objets relatés à un objet donné peuvent être manageables.
     * 
     * @param roleMember L'objet de départ.
     * @param relation La relation suivie.
     * @return true si les objets relatés peuvent être manageables.
     */
    public boolean mayRelatedObjectBeManageable(ARCAObject roleMember, ARCARelation relation);
    
    /**
     * Charge les membres directs du rôle.
     *
     * @param role
     *      Le rôle dans lequel charger les membres.
     * @param membersType
     *      Le type de membres à charger.
     * @param attributeNames
     *      Les attributs à charger.
     */
    public void loadDirectMembers(Role role, int membersType, ARCAAttributeName[] attributeNames) throws ARCASystemException, ARCADirectoryException;

    /**
     * Supprime des membres d'un rôle.
     *
     * @param role Le rôle dans lequel supprimer les membres.
     * @param members Un jeu de membres.
     *
     * @return Un jeu (set) de membres qui ont été effectivement supprimés dans le rôle.
     *
     * @throws ARCASecurityException - Si le rôle présenté n'est pas licite.
     * @throws ARCASystemException - Si un problème technique apparaît dans l'exécution de la méthode.
     */
    public Set removeMembers(Role role, Set members) throws ARCASystemException, ARCADirectoryException, ARCASecurityException;

    /**
     * Retourne le jeu des membres acceptables pour l'ajout parmi les membres donnés.
     *
     * @param role Le rôle auquel sont ajoutés les membres.
     * @param members Un jeu de membres.
     *
     * @return Un jeu (set) de membres acceptables pour l'ajout.
     *
     * @throws ARCASecurityException - Si le role présenté n'est pas licite.
     * @throws ARCASystemException - Si un problème technique apparaît dans l'exécution de la méthode.
     */
    public Set validateAddMembers(Role role, Set members) throws ARCASecurityException, ARCASystemException, ARCADirectoryException;

    /**
     * Retourne le jeu des membres acceptables pour la suppression parmi les membres donnés.
     *
     * @param role Le rôle dans lequel sont supprimés les membres.
     * @param members Un jeu de membres.
     *
     * @return Un jeu (set) de membres acceptables pour la suppression.
     *
     * @throws ARCASecurityException - Si le role présenté n'est pas licite.
     * @throws ARCASystemException - Si un problème technique apparaît dans l'exécution de la méthode.
     */
    public Set validateRemoveMembers(Role role, Set members) throws ARCASecurityException, ARCASystemException, ARCADirectoryException;
}
