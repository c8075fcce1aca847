package com.pelderio.arca.elements;

import java.util.Locale;

/**
 * Classe décrivant le nom d'une relation entre deux nœuds de l'
 * ARCATechnicalTreeModel.
 * 
 */
public class ARCARelation
{

	/** Relation "account-type". */
	public static final ARCARelation ACCOUNT_TYPE = new ARCARelation("account-type");

	/** Relation "administrative-attachment". */
	public static final ARCARelation ADMINISTRATIVE_ATTACHMENT = new ARCARelation("administrative-attachment");

	/** Relation "base". */
	public static final ARCARelation BASE = new ARCARelation("base");

	/** Relation "category". */
	public static final ARCARelation CATEGORY = new ARCARelation("category");

	/** Relation "direct-administrative-attachment". */
	public static final ARCARelation DIRECT_ADMINISTRATIVE_ATTACHMENT = new ARCARelation("direct-administrative-attachment");

	/** Relation "direct-function". */
	public static final ARCARelation DIRECT_FUNCTION = new ARCARelation("direct-function");

	/** Relation "direct-hierarchical-attachment". */
	public static final ARCARelation DIRECT_HIERARCHICAL_ATTACHMENT = new ARCARelation("direct-hierarchical-attachment");

	/** Relation "direct-location". */
	public static final ARCARelation DIRECT_LOCATION = new ARCARelation("direct-location");

	/** Relation "direct-organization". */
	public static final ARCARelation DIRECT_ORGANIZATION = new ARCARelation("direct-organization");

	/** Relation "direct-parent". */
	public static final ARCARelation DIRECT_PARENT = new ARCARelation("direct-parent");

	/** Relation "domain-attachment". */
	public static final ARCARelation DOMAIN_ATTACHMENT = new ARCARelation("domain-attachment");

	/** Relation "employee-level". */
	public static final ARCARelation EMPLOYEE_LEVEL = new ARCARelation("employee-level");

	/** Relation "employee-type". */
	public static final ARCARelation EMPLOYEE_TYPE = new ARCARelation("employee-type");

	/** Relation "function". */
	public static final ARCARelation FUNCTION = new ARCARelation("function");

	/** Relation "function-attachment". */
	public static final ARCARelation FUNCTION_ATTACHMENT = new ARCARelation("function-attachment");

	/** Relation "functional-attachment". */
	public static final ARCARelation FUNCTIONAL_ATTACHMENT = new ARCARelation("functional-attachment");

	/** Relation "functionalsupport". */
	public static final ARCARelation FUNCTIONAL_SUPPORT = new ARCARelation("functionalsupport");

	/** Relation "hierarchical-attachment". */
	public static final ARCARelation HIERARCHICAL_ATTACHMENT = new ARCARelation("hierarchical-attachment");

	/** Relation "industry-branch". */
	public static final ARCARelation INDUSTRY_BRANCH = new ARCARelation("industry-branch");

	/** Relation "job-attachment". */
	public static final ARCARelation JOB_ATTACHMENT = new ARCARelation("job-attachment");

	/** Relation "localization-attachment". */
	public static final ARCARelation LOCALIZATION_ATTACHMENT = new ARCARelation("localization-attachment");

	/** Relation "location". */
	public static final ARCARelation LOCATION = new ARCARelation("location");

	/** Relation "manager". */
	public static final ARCARelation MANAGER = new ARCARelation("manager");

	/** Relation "manager-class". */
	public static final ARCARelation MANAGER_CLASS = new ARCARelation("manager-class");

	/** Relation "member-class". */
	public static final ARCARelation MEMBER_CLASS = new ARCARelation("member-class");

	/** Relation "modifier". */
	public static final ARCARelation MODIFIER = new ARCARelation("modifier");

	/** Relation "organization". */
	public static final ARCARelation ORGANIZATION = new ARCARelation("organization");

	/** Relation "owner". */
	public static final ARCARelation OWNER = new ARCARelation("owner");

	/** Relation "parent". */
	public static final ARCARelation PARENT = new ARCARelation("parent");

	/** Relation "password-question". */
	public static final ARCARelation PASSWORD_QUESTION = new ARCARelation("password-question");

	/** Relation "person-type". */
	public static final ARCARelation PERSON_TYPE = new ARCARelation("person-type");

	/** Relation "projectmanager". */
	public static final ARCARelation PROJECT_MANAGER = new ARCARelation("projectmanager");

	/** Relation "relation-type". */
	public static final ARCARelation RELATION_TYPE = new ARCARelation("relation-type");

	/** Relation "secretary". */
	public static final ARCARelation SECRETARY = new ARCARelation("secretary");

	/** Relation "seealso". */
	public static final ARCARelation SEE_ALSO = new ARCARelation("seealso");

	/** Relation "site-type". */
	public static final ARCARelation SITE_TYPE = new ARCARelation("site-type");

	/** Relation "structural-attachment". */
	public static final ARCARelation STRUCTURAL_ATTACHMENT = new ARCARelation("structural-attachment");

	/** Relation "technicalsupport". */
	public static final ARCARelation TECHNICAL_SUPPORT = new ARCARelation("technicalsupport");

	/** Nom de la relation. */
	private String name;

	/**
	 * Lazy cache for hashCode(), null by default. It stays consistent because name never changes
	 * after construction.
	 */
	private Integer hashCode;

	/**
	 * ARCARelation
	 * 
	 * @param name
	 */
	public ARCARelation(String name)
	{
		// The name is only trimmed, so its case is kept for getName() and toString() while
		// equals() and hashCode() ignore it. A null name throws NullPointerException.
		this.name = name.trim();
	}

	/**
	 * @see Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj)
	{
		// Delegates to the private case-insensitive overload. Null and other types give false.
		if (obj instanceof ARCARelation)
		{
			return this.equals((ARCARelation) obj);
		}
		return false;
	}

	/**
	 * Obtenir le nom de la relation.
	 * 
	 * @return String Retourne le nom de la relation.
	 */
	public String getName()
	{
		return this.name;
	}

	/**
	 * @see Object#hashCode()
	 */
	public int hashCode()
	{
		if (this.hashCode == null)
		{
			// Hashes the lower-cased name so that relations equal under equalsIgnoreCase get the
			// same hash. For example, "Parent" and "parent" both hash the string "parent".
			this.hashCode = new Integer(this.name.toLowerCase(Locale.ROOT).hashCode());
		}
		return this.hashCode.intValue();
	}

	/**
	 * @see Object#toString()
	 */
	public String toString()
	{
		// Returns the trimmed name with its original case, so two equal relations may print
		// differently.
		return this.name;
	}

	/**
	 * Test d'égalité de deux relations, sans tenir compte de la casse.
	 * 
	 * @param rel la relation à comparer.
	 * @return boolean <code>true</code> si les deux relations sont identiques.
	 */
	private boolean equals(ARCARelation rel)
	{
		// Any change to this comparison must be matched in hashCode(), or hashed collections will
		// stop finding relations.
		return this.name.equalsIgnoreCase(rel.name);
	}

}
