package com.pelderio.arca;

/**
 * <p>Modele de definition d'un GroupsSet</p>
 * <p>Permet de prendre en compte les modifications des attributs et de determiner la nature de la
 * transaction a effectuer sur l'objet renseigne.</p>
 */

public class GroupsSetModel extends ARCAObjectModel
{
    /* ***************************************************************************** */
    /* Propriétés                                                                    */
    /* ***************************************************************************** */

    /**
     * Modéle de définition de l'attribut "nom"
     */
    private String name;

    /* ***************************************************************************** */
    /* Constructeur                                                                  */
    /* ***************************************************************************** */

    /**
     * Constructeur du GroupsSetModel
     */
    GroupsSetModel(ARCAContextManager mgr)
    throws ARCASystemException
    {
        super(mgr);

        // Initialisation des propriétes spécifiques

        initObject();

        // This is set after initObject, so setAttributesValues runs while name is still null. A
        // new model starts from EMPTY_STRING.
        this.name = EMPTY_STRING;
    }


    /**
     * Constructeur du GroupsSetModel
     */
    GroupsSetModel(ARCAContextManager mgr,
                   GroupsSet groupsSet)
            throws ARCASystemException, ARCADirectoryException
    {
        super(mgr, groupsSet);

        // Initialisation des propriétés spécifiques

        initObject();

        // The name is copied from the entry read. setName refuses changes once a source object is
        // set.
        this.name = groupsSet.getName();
    }


    /* ***************************************************************************** */
    /* Methodes de consultation des propriétés de l'objet                            */
    /* ***************************************************************************** */

    /**
     * Retourne la déntité GroupsSet (source de l'objet GroupsSetModel)
     */
    public GroupsSet getGroupsSet()
    {
        // This casts the source object held by the superclass. It throws ClassCastException if
        // that object is not a GroupsSet.
        return (GroupsSet) this.sourceObject;
    }


    /**
     * Retourne le nom du GroupsSet
     */
    public String getName()
    {
        return name;
    }


    /* ****************************************************************************** */
    /* Methodes privees                                                               */
    /* ****************************************************************************** */

    /**
     * Initialise les propriétes de l'objet
     */
    private void initObject()
    throws ARCASystemException
    {
        // initialiser tous les attributs de l'objet, dans ARCAObjectModel
        setAttributesValues();
    }


    /* ****************************************************************************** */
    /* Methodes de modification des proprietes du GroupsSetModel                      */
    /* ****************************************************************************** */

    /**
     * Modifie le nom (name) du GroupsSetModel
     */
    public void setName(String name)
    throws ARCAObjectModelException
    {
        // Cette methode n'est accessible que si le GroupsSetModel
        // n'a pas ete issu de la lecture d'un objet dans l'annuaire
        if (this.sourceObject != null)
        {
            // Attribut non modifiable dans ce cas :
            //      Retour d'une exception
            ARCALogService.warning(this.getClass().getName() + ".setName() - Op\u00e9ration interdite en modification");
            // The check comes before the assignment, so a refused rename leaves name unchanged. An
            // accepted name is trimmed ("  admins  " becomes "admins"), and a null argument throws
            // NullPointerException.
            throw new ARCAUnauthorizedlOperationException();
        }

        /* ************************************************ */
        /* Affectation de l'attribut 'name' a la valeur fournie en parametre */
        /* ************************************************ */
        this.name = name.trim();
    }
}
