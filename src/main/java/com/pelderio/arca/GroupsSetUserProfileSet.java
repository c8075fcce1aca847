package com.pelderio.arca;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Cette classe regroupe les profils (GroupsSetUserProfile) 
 * d'un utilisateur donne
 */
public class GroupsSetUserProfileSet 
{
	/* ************************************************************************** */
	/* Constantes                                                                 */
	/* ************************************************************************** */
	private static final GroupsSet[] EMPTY_GROUPS_SET_ARRAY = new GroupsSet[] {};
	
	
	/* ************************************************************************** */
	/* Propriétés                                                                 */
	/* ************************************************************************** */
	
	/**
	 * Utilisateur
	 */
	private Person 				user;
	
	/**
	 * Liste des profils de groups-set (GroupsSetUserProfile) dont 
	 * l'utilisateur est membre.
	 * Utilise pour les recherches par l'identifiant du groups-set.
	 */
	private Map 				groupsSetUserProfileMap;
	
	/**
	 * Liste  des groups-sets dont
	 * l'utilisateur est membre
	 */
	private List   				groupsSetList;
	
	
	/* ************************************************************************** */
	/* Constructeur                                                               */
	/* ************************************************************************** */
	
	/**
	 * @param user Utilisateur
	 */
	GroupsSetUserProfileSet(Person user)
	{
		this.user = user;
		// The map and the list are filled together by addGroupsSetUserProfile and are never
		// cleared.
		this.groupsSetUserProfileMap = new HashMap();
		this.groupsSetList = new ArrayList();
	}
	
	
	/* ****************************************************************************** */
	/* Methodes                                                                       */
	/* ****************************************************************************** */

	/**
	 * Ajoute un profil groups-set a l'ensemble
	 * 
	 * @param  groupsSetUserProfile Profil de groups-set
	 */
	void addGroupsSetUserProfile(GroupsSetUserProfile groupsSetUserProfile)
	{
		// A second profile for the same groups-set replaces the first in the map but adds the
		// groups-set to the list again, so getUserGroupsSets can repeat it.
		this.groupsSetUserProfileMap.put(groupsSetUserProfile.getGroupsSet().getARCAIdentifier(), 
										 groupsSetUserProfile);
		this.groupsSetList.add(groupsSetUserProfile.getGroupsSet());
	}
	
	/**
	 * Ajoute une collection de profils groups-set a l'ensemble
	 * 
	 * @param  groupsSetUserProfileCollection Collection de profils groups-set
	 */
	void addGroupsSetUserProfileCollection(Collection groupsSetUserProfileCollection)
	{		
		GroupsSetUserProfile groupsSetUserProfile;
		Iterator groupsSetUserProfileIt = groupsSetUserProfileCollection.iterator();
		while(groupsSetUserProfileIt.hasNext())
		{
			groupsSetUserProfile = (GroupsSetUserProfile) groupsSetUserProfileIt.next();
			// Order follows the collection's iterator; when the collection comes from a HashMap's
			// values(), the order is unspecified.
			this.addGroupsSetUserProfile(groupsSetUserProfile);
			
		}
	}
	
	/**
	 * Retourne le profil groups-set correspondant au groups-set
	 * 
	 * @param  groupsSet Groups-Set
	 * @return le profil du groups-set ; ou nul s'il n'est pas dans l'ensemble
	 */
	public GroupsSetUserProfile getGroupsSetUserProfile(GroupsSet groupsSet)
	{
		// The lookup is by identifier, so any GroupsSet instance with the same identifier finds
		// the profile. It returns null when the groups-set is absent.
		return (GroupsSetUserProfile) this.groupsSetUserProfileMap.get(groupsSet.getARCAIdentifier());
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
	 * Retourne la liste des groups-sets dont l'utilisateur est membre
	 * 
	 * @return Un tableau de groups-sets
	 */
	public GroupsSet[] getUserGroupsSets()
	{
		// The shared empty constant is returned when nothing was added; otherwise a new, exactly
		// sized array is built on each call.
		if (this.groupsSetList.isEmpty())
			return EMPTY_GROUPS_SET_ARRAY;
		
		GroupsSet[] groupsSetArray = new GroupsSet[this.groupsSetList.size()];
		return (GroupsSet[]) this.groupsSetList.toArray(groupsSetArray);
	}
	
	/**
	 * Indique si l'utilisateur est au moins membre d'un groups-set
	 * 
	 * @return Renvoie vrai si l'utilisateur a au moins un groups-set ; faux sinon.
	 */
	public boolean hasGroupsSet()
	{
		// This is based on the map, so a profile holding no group still counts as a groups-set.
		if (! this.groupsSetUserProfileMap.isEmpty())
			return true;
		
		return false;
	}
	
	/**
	 * Indique si l'utilisateur est membre du groups-set
	 * 
	 * @param groupsSet Groups-set a verifier
	 * 
	 * @return Renvoie vrai si l'utilisateur est membre du goups-set correspondant au groups-set fourni en parametre ; faux sinon.
	 */
	public boolean hasGroupsSet(GroupsSet groupsSet)
	{
		return this.groupsSetUserProfileMap.containsKey(groupsSet.getARCAIdentifier());
	}
}
