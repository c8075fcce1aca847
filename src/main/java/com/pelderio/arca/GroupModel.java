package com.pelderio.arca;

/***
 * Modèle d'un groupe (ARCA_GroupOfPerson).
 * <p>
 * Pour les ensembles de groupes, un modèle de groupe permet de créer un groupe dans l'ensemble.
 * </p>
 */

public class GroupModel extends ARCAObjectModel {

    /** Ensemble de groupes contenant le groupe.
     */
    private GroupsSet groupsSet;

    /** Valeur de l'attribut "name" lors de la création.
     */
    private String name;

    /** Construction d'un modèle de groupe à partir d'un groupe existant.
     * @param mgr Gestionnaire de contexte.
     * @param group Objet groupe.
     * @exception ARCASystemException Une exception système a été levée.
     */
    GroupModel (ARCAContextManager mgr, Group group) throws ARCASystemException {

        // groupsSet is assigned before initObject so it is already set when setAttributesValues
        // runs.
        super(mgr, group);
        groupsSet = group.getGroupsSet();
        initObject();
        name = group.getName();
    }

    /** Construction d'un modèle de groupe pour la création d'un groupe.
     * @param mgr Gestionnaire de contexte.
     * @param groupsSet Ensemble de groupes contenant le groupe.
     * @exception ARCASystemException Une exception système a été levée.
     */
    GroupModel (ARCAContextManager mgr, GroupsSet groupsSet) throws ARCASystemException {

        super(mgr);
        this.groupsSet = groupsSet;
        initObject();
        // Creation mode starts with an empty name rather than null until setName is called.
        name = new String();
    }

    /** Retourne la source de la copie (le groupe ou null s'il s'agit de la création d'un groupe).
     * @return Groupe source ou null.
     */
    public Group getGroup() {
        // The creation constructor passes no source object, which is why null means a group being
        // created.
        return (Group)sourceObject;
    }

    /** Retourne l'ensemble de groupes contenant le groupe.
     * @return Ensemble de groupes contenant le groupe.
     */
    public GroupsSet getGroupsSet() {
        return groupsSet;
    }

    /** Retourne la valeur de l'attribut "name".
     * @return Nom du groupe.
     */
    public String getName() {
        // For an existing group the name always comes from the source, so the value captured at
        // construction is not used.
        if (sourceObject != null)
            return sourceObject.getName();
        else
            return name;
    }

    /** Initialise les données propres à ce modèle de groupe.
     * @exception ARCASystemException Une exception système a été levée.
     */
    private void initObject () throws ARCASystemException {
        setAttributesValues();
    }

    /** Modifie l'attribut "name" du modèle.
     * @param name Nouveau nom du groupe.
     * @exception ARCAObjectModelException Une exception modèle a été levée
     *      (opération non autorisée de modification).
     */
    public void setName (String name) throws ARCAObjectModelException {
        // The name can only be set while creating a group; a model built from an existing group
        // refuses it.
        if (sourceObject != null) {
            ARCALogService.warning(getClass().getName() +
                ".setName() - " +
                "Opération interdite en modification");
            throw new ARCAUnauthorizedlOperationException();
        }
        // Surrounding spaces are removed, so "  sales " is stored as "sales". A null name throws
        // NullPointerException.
        this.name = name.trim();
    }
}
