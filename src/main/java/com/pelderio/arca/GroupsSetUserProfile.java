package com.pelderio.arca;

import com.pelderio.arca.types.CIS;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Cette classe regroupe :
 * - un groups-set
 * - un utilisateur
 * - la liste des groups appartenant au groups-set et
 *   dont l'utilisateur est membre
 */
public class GroupsSetUserProfile
{
    /* ************************************************************************** */
    /* Constantes                                                                 */
    /* ************************************************************************** */
    private static final Group[] EMPTY_GROUP_ARRAY = new Group[] {};


    /* ************************************************************************** */
    /* Propriétés                                                                 */
    /* ************************************************************************** */

    /**
     * Groups-set
     */
    private GroupsSet groupsSet;

    /**
     * Utilisateur
     */
    private Person user;

    /**
     * Groups du groups-set dont l'utilisateur est membre
     */
    private List userGroupList;

    /**
     * Ensemble des noms des groups dont l'utilisateur est membre.
     * Utilise pour la recherche par nom de group
     */
    private Set userGroupNameSet;


    /* ************************************************************************** */
    /* Constructeur                                                               */
    /* ************************************************************************** */

    /**
     * @param groupsSet Groups-set
     * @param user Utilisateur
     */
    GroupsSetUserProfile(GroupsSet groupsSet, Person user)
    {
        this.groupsSet = groupsSet;
        this.user = user;
        this.userGroupList = new ArrayList();
        this.userGroupNameSet =  new HashSet();
    }


    /**
     * @param groupsSet Groups-set
     * @param user Utilisateur
     * @param userGroupList Liste des groups du groups-set dont l'utilisateur est membre
     */
    GroupsSetUserProfile(GroupsSet groupsSet, Person user, List userGroupList)
    {
        this.groupsSet = groupsSet;
        this.user = user;
        // The list is kept by reference, not copied, so addUserGroup later appends to the list the
        // caller passed.
        this.userGroupList = userGroupList;
        this.userGroupNameSet = new HashSet();

        Iterator groupIt = userGroupList.iterator();

        Group userGroup;
        while(groupIt.hasNext())
        {
            userGroup = (Group) groupIt.next();
            // The name set is filled from the initial list so that isUserInGroup(String) agrees
            // with it. Each name is wrapped in CIS, the same way lookups wrap their argument.
            this.userGroupNameSet.add(new CIS(userGroup.getName()));
        }
    }


    /* ****************************************************************************** */
    /* Methodes                                                                       */
    /* ****************************************************************************** */

    /**
     * Ajoute un groups a la liste des groups du groups-set
     * dont l'utilisateur est membre
     *
     * @param userGroup Groups a ajouter
     */
    void addUserGroup(Group userGroup)
    {
        this.userGroupList.add(userGroup);
        // The list and the name set are updated together. Adding a group twice lists it twice but
        // stores its name once.
        this.userGroupNameSet.add(new CIS(userGroup.getName()));
    }

    /**
     * Retourne le groups-set
     *
     * @return le groups-set
     */
    public GroupsSet getGroupsSet()
    {
        return this.groupsSet;
    }

    /**
     * Retourne l'utilisateur
     *
     * @return l'utilisateur
     */
    public Person getUser()
    {
        return this.user;
    }

    /**
     * Retourne la liste des groups du groups-set dont l'utilisateur est membre
     *
     * @return un tableau de groups
     */
    public Group[] getUserGroups()
    {
        // The empty constant is shared across instances; a zero-length array holds nothing to
        // change.
        if (this.userGroupList.isEmpty())
            return EMPTY_GROUP_ARRAY;

        Group[] userGroupArray = new Group[this.userGroupList.size()];
        // A new, exactly sized array is built on each call, so callers cannot alter the internal
        // list through it.
        return (Group[]) this.userGroupList.toArray(userGroupArray);
    }

    /**
     * Indique si l'utilisateur est au moins membre d'un groups du groups-set
     *
     * @return Renvoie vrai si l'utilisateur a au moins un groups ; faux sinon.
     */
    public boolean isUserInGroup()
    {
        if (! this.userGroupList.isEmpty())
            return true;

        return false;
    }

    /**
     * Indique si l'utilisateur est membre du groups d'un nom donne
     *
     * @param name Nom du groups a verifier
     *
     * @return Renvoie vrai si l'utilisateur est membre du groups correspondant au nom fourni en parametre ; faux sinon.
     */
    public boolean isUserInGroup(String name)
    {
        // The argument is wrapped in CIS exactly as on insertion, so it matches the keys added in
        // the constructor and addUserGroup.
        if (this.userGroupNameSet.contains(new CIS(name)))
            return true;

        return false;
    }
}
