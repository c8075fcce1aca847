package com.pelderio.arca.elements;

/**
 * Classe décrivant une permission.
 * 
 */
public class ARCAPermission
{

	/** Modèle d'application. */
	public static final ARCAPermission APPLICATION_MODEL = new ARCAPermission("ApplicationModel");

	/** Modèle de rôle. */
	public static final ARCAPermission ROLE_MODEL = new ARCAPermission("RoleModel");

	/** Modèle d'ensemble de groupes. */
	public static final ARCAPermission GROUPSSET_MODEL = new ARCAPermission("GroupsSetModel");

	/** Modèle de groupe. */
	public static final ARCAPermission GROUP_MODEL = new ARCAPermission("GroupModel");

	/** Création d'une application. */
	public static final ARCAPermission CREATE_APPLICATION = new ARCAPermission("CreateApplication");

	/** Mise à jour d'une application. */
	public static final ARCAPermission UPDATE_APPLICATION = new ARCAPermission("UpdateApplication");

	/** Suppression d'une application. */
	public static final ARCAPermission DELETE_APPLICATION = new ARCAPermission("DeleteApplication");

	/** Création d'un rôle. */
	public static final ARCAPermission CREATE_ROLE = new ARCAPermission("CreateRole");

	/** Renommage d'un rôle. */
	public static final ARCAPermission RENAME_ROLE = new ARCAPermission("RenameRole");

	/** Mise à jour d'un rôle. */
	public static final ARCAPermission UPDATE_ROLE = new ARCAPermission("UpdateRole");

	/** Suppression d'un rôle. */
	public static final ARCAPermission DELETE_ROLE = new ARCAPermission("DeleteRole");

	/** Création d'un ensemble de groupes. */
	public static final ARCAPermission CREATE_GROUPSSET = new ARCAPermission("CreateGroupsSet");

	/** Mise à jour d'un ensemble de groupes. */
	public static final ARCAPermission UPDATE_GROUPSSET = new ARCAPermission("UpdateGroupsSet");

	/** Suppression d'un ensemble de groupes. */
	public static final ARCAPermission DELETE_GROUPSSET = new ARCAPermission("DeleteGroupsSet");

	/** Création d'un groupe. */
	public static final ARCAPermission CREATE_GROUP = new ARCAPermission("CreateGroup");

	/** Renommage d'un groupe. */
	public static final ARCAPermission RENAME_GROUP = new ARCAPermission("RenameGroup");

	/** Mise à jour d'un groupe. */
	public static final ARCAPermission UPDATE_GROUP = new ARCAPermission("UpdateGroup");

	/** Suppression d'un groupe. */
	public static final ARCAPermission DELETE_GROUP = new ARCAPermission("DeleteGroup");

	/**
	 * Stored trimmed and lower-cased, so equals, hashCode and toString all use the normalized
	 * form. "CreateRole" and " createrole " are the same permission.
	 */
	private String name;

	/**
	 * Lazy cache for hashCode(), null until the first call. Caching is consistent because name
	 * never changes after construction.
	 */
	private Integer hashCode;

	/**
	 * ARCAPermission
	 * 
	 * @param name
	 */
	public ARCAPermission(String name)
	{
		// A null name throws NullPointerException here.
		this.name = name.trim().toLowerCase();
		this.hashCode = null;
	}

	/**
	 * equals
	 * 
	 * @param obj
	 * @return boolean
	 */
	private boolean equals(ARCAPermission obj)
	{
		return this.name.equals(obj.name);
	}

	/**
	 * equals
	 * 
	 * @param obj
	 * @return boolean
	 */
	public boolean equals(Object obj)
	{
		// A null argument is never an instance, so equals(null) returns false.
		if (!(obj instanceof ARCAPermission))
			return false;
		return this.equals((ARCAPermission) obj);
	}

	/**
	 * getName
	 * 
	 * @return String
	 */
	public String getName()
	{
		return this.name;
	}

	/**
	 * hashCode
	 * 
	 * @return int
	 */
	public int hashCode()
	{
		if (this.hashCode == null)
		{
			this.hashCode = new Integer(this.name.hashCode());
		}
		return this.hashCode.intValue();
	}

	/**
	 * toString
	 * 
	 * @return String
	 */
	public String toString()
	{
		// Returns the lower-cased name, not the spelling given to the constructor.
		return this.name;
	}

}
