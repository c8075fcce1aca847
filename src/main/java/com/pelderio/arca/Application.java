package com.pelderio.arca;

import com.pelderio.arca.elements.ARCAAttributeName;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import netscape.ldap.LDAPEntry;

/**
 * Représente une <I>application</I> dans le modèle objet de l'API AR/CA.<BR>
 * A partir de l'instance d'une application, il est possible d'accéder aux objets
 * qui ont une relation avec cette application, par exemple les <I>rôles</I>
 * chargés dans le contexte de cette application.
 * <P>
 * Les instances de cette classe sont produites par l'API AR/CA à la demande des
 * applications clientes.<BR>
 * Certaines informations dérivées des attributs de l'entrée (comme la liste des langues
 * supportées) sont conservées par l'instance après leur premier calcul, et sont
 * réinitialisées lorsque l'attribut correspondant ou l'entrée LDAP change.
 * <P>
 * Une instance de {@link ApplicationContext contexte d'application} est créée
 * à la demande par la méthode {@link #getApplicationContext()}.
 * 
 * @see ApplicationContext
 */
public class Application extends GenericEntity
{
	private ApplicationUserContextMetaData	applicationUserContextMetaData;
	
	// Pour référencer la liste de tous les ensembles de groupes chargés pour cette
	// application, indexés par leur identifiant
	private Hashtable				loadedGroupsSets;
	
	/**
	 * Instances are created only within this package or by subclasses; derived values below start
	 * unset and are computed on first access.
	 */
	protected Application(ARCAContextManager contextManager, LDAPEntry ldapEntry)
	{
		super(contextManager, ldapEntry);
	}
	
	// Ajout à la liste des ensembles de groupes chargés pour cette application
	void addLoadedGroupsSet(GroupsSet groupsSet)
	{
		// Sets are keyed by their identifier, so adding a second set with the same identifier
		// replaces the first.
		getLoadedGroupsSets().put(groupsSet.getARCAIdentifier(), groupsSet);
	}
	
	// Réagit aux modifications d'un attribut de l'entrée de l'application. Renouvellement de la liste
	// des langues supportées si besoin, etc.
	protected void attributeChanged(ARCAAttributeName attributeName)
	{
		// The parent class handles the change first; each reset below makes the matching getter
		// recompute its value from the new attribute value.
		super.attributeChanged(attributeName);
		if (attributeName.equals(ARCAAttributeName.ATT_PREFERREDLANGUAGE))
			availableLanguagesArray = null;
		if (attributeName.equals(ARCAAttributeName.ATT_RENCONTEXTDEFINITION))
			// Pour que le chargement puisse se produire lors d'un accès ultérieur
			applicationUserContextMetaData = null;
		// The inherited context field is cleared, so getApplicationContext() builds a new
		// ApplicationContext on its next call.
		if (attributeName.equals(ARCAAttributeName.ATT_SUPPORTEDAPPLICATIONCONTEXT))
			// Pour que le chargement puisse se produire lors d'un accès ultérieur
			context = null;
	}
	
	/**
	 * Uses case-insensitive order, so "abc" and "ABC" compare as equal.
	 */
	private int compareTo(Application other)
	{
		return (getDisplayName().compareToIgnoreCase(other.getDisplayName()));
	}
	
	/**
	 * Compare deux applications selon leur nom affiché, sans tenir compte de la casse,
	 * pour trier une liste d'applications par ordre alphabétique.
	 */
	public int compareTo(Object other)
	{
		// Throws ClassCastException if the argument is not an Application.
		return (compareTo((Application) other));
	}

	public String computeAdaptedLanguage(Person person)
	{
		// Matches the person's preferred languages against this application's list, which is null
		// when the application declares no language.
		return (ARCAUtil.computeAdaptedLanguage(person.getPreferredLanguages(), getAvailableLanguages()));
	}
	
	/**
	 * Retourne le contexte d'exécution propre à cette application.<BR>
	 * Le contexte est créé lors du premier appel.
	 *
	 * @return l'instance du contexte de l'application.
	 */
	public ApplicationContext getApplicationContext()
	{
		ApplicationContext applicationContext;

		// The context is created on first access and kept until an attribute change or an entry
		// change clears it.
		if (context == null)
			context = new ApplicationContext(this);
		// The field is typed by the parent class; here it only ever holds an ApplicationContext.
		applicationContext = (ApplicationContext) context;
		return (applicationContext);
	}
	
	/**
	 * Retourne la définition du <i>contexte de l'utilisateur</i> pour l'application.<BR>
	 * Le <i>contexte de l'utilisateur</i> est défini par un ensemble de termes
	 * qui s'appliquent au regard du périmètre de données et de fonctionnement de l'application.
	 * <P>
	 * Si l'application ne supporte pas les <i>contextes d'utilisateurs</i>, la méthode
	 * retourne <code>null</code>.
	 *
	 * @return la définition du contexte de l'utilisateur, ou <code>null</code>.
	 * 
	 * @throws ARCASystemException une exception système a été rencontrée par l'API lors
	 * de l'exécution de l'opération.
	 * @throws ARCADirectoryException l'API a rencontré une erreur
	 * lors d'une tentative pour accéder à l'information demandée, notamment si
	 * la définition contenue dans l'attribut est invalide.
	 */
	public ApplicationUserContextMetaData getApplicationUserContextMetaData()
		throws ARCASystemException, ARCADirectoryException
	{
		if (applicationUserContextMetaData != null)
			// Déjà initialisé précédemment
			return (applicationUserContextMetaData);
		// An application without this attribute does not support user contexts, which is the same
		// test as supportsUserContexts(); null is the normal answer here, not an error.
		if (!hasAttribute(ARCAAttributeName.ATT_RENCONTEXTDEFINITION))
		{
			ARCALogService.info
				(getClass().getName() + ".getApplicationUserContextMetaData() - " +
				 "Application '" + getARCAIdentifier().toString().toLowerCase() +
				 "' has no user-context definition");
			return (null);
		}
		try
		{
			return (new ApplicationUserContextMetaData(getStringAttribute(ARCAAttributeName.ATT_RENCONTEXTDEFINITION)));
		}
		catch (ARCAObjectModelException exc)
		{
			// La définition contenue dans l'attribut ne peut pas être interprétée
			ARCALogService.alert
				(getClass().getName() + ".getApplicationUserContextMetaData() - " +
				 "Application '" + getARCAIdentifier().toString().toLowerCase() +
				 "' - ARCAObjectModelException: " + exc);
			// The parse error is logged with its detail, then reported to callers as an invalid
			// value of this attribute on this application.
			throw new ARCAInvalidAttributeValueException(getARCAIdentifier(), ARCAAttributeName.ATT_RENCONTEXTDEFINITION);
		}
	}

	// Liste des langues supportées par l'application
	private String[]	availableLanguagesArray;

	/**
	 * Retourne la liste des langues supportées par l'application.<BR>
	 * Cette liste est stockée au niveau de l'annuaire sous la forme d'une liste de codes
	 * séparés par des espaces ou des virgules.
	 * <P>
	 * Si aucun attribut n'a été spécifié au niveau de l'entrée de l'application dans
	 * l'annuaire LDAP, ou si cette entrée contient une liste vide, la méthode
	 * retourne <Code>null</code>.
	 *
	 * @return la liste des langues supportées par l'application.
	 */
	public String[] getAvailableLanguages()
	{
		if (availableLanguagesArray == null)
		{
			String preferredLanguage = getStringAttribute(ARCAAttributeName.ATT_PREFERREDLANGUAGE);
			// An empty value is kept as a zero-length array rather than null, so later calls skip
			// re-reading the attribute; callers still receive null.
			if (preferredLanguage.length() == 0)
				availableLanguagesArray = new String[0];
			else
				availableLanguagesArray = ARCAUtil.tokenizeString(preferredLanguage, " ,");
		}
		if (availableLanguagesArray.length == 0)
			return (null);
		else
			return (availableLanguagesArray);
	}
    
	// Retourne l'ensemble de groupes chargé avec l'identifiant indiqué
    GroupsSet getLoadedGroupsSet(ARCAIdentifier groupsSetId)
    {
    	return ((GroupsSet) getLoadedGroupsSets().get(groupsSetId));
    }
    
    // Pour retourner la liste des ensembles de groupes chargés, créée au premier accès
    private Hashtable getLoadedGroupsSets()
    {
    	if (loadedGroupsSets == null)
    		loadedGroupsSets = new Hashtable();
    	return (loadedGroupsSets);
    }

	/**
	 * Retourne le groupe de rôle avec le nom indiqué, parmi les groupes
	 * déjà chargés dans l'API pour cette application.<BR>
	 * Si le groupe n'a pas été chargé, la méthode ne retourne pas d'instance ({@code null}).
	 *
	 * @param genericGroupName le nom d'un groupe de rôle.
	 * 
	 * @return le groupe de rôle recherché ou <code>null</code> si le groupe n'a
	 * pas été trouvé dans l'API.
	 */
	public Role getLoadedRole(String genericGroupName)
	{
		return ((Role) super.getLoadedGenericGroup(genericGroupName));
	}

	/**
	 * Retourne l'ensemble des groupes de rôles chargés dans l'API pour cette application.
	 * 
	 * @return une liste contenant les groupes de rôles chargés, ou <code>null</code>
	 * si aucun chargement n'a été effectué.
	 */
	public List getLoadedRoles()
	{
		// Null means "never loaded" and is distinct from an empty list, which means loaded but no
		// roles.
		if (!isGenericGroupLoaded())
			// Indique que rien n'a été chargé dans cette application
			return (null);
		// Returns a new list, so callers may change it without touching the loaded groups.
		return (new ArrayList(getLoadedGenericGroups()));
	}

	/**
	 * Indique si l'application est privée.<BR>
	 * Une application privée est une application dont l'accès est limité 
	 * à un ensemble d'utilisateurs spécifiques.
	 * <p>
	 * Faute d'informations, la méthode considère que par défaut l'application 
	 * est publique, c'est-à-dire accessible par tous.<BR>
	 * Si la valeur définie dans l'annuaire n'est pas numérique,
	 * l'application est aussi considérée comme publique.
	 * 
	 * @return <Code>true</Code> si l'application est privée,
	 * <Code>false</Code> si elle est publique.
	 */
	public boolean isPrivate()
	{
		String publicAccessTypeString = getStringAttribute(ARCAAttributeName.ATT_RENPUBLICACCESS);
		if (publicAccessTypeString.length() == 0)
			return (false);
		try
		{
			// Only a value above zero means public: "1" is public, while "0" or "-1" is private.
			// An empty or non-numeric value is public, so this returns false.
			if (Integer.parseInt(publicAccessTypeString) > 0)
				return (false);
			return (true);
		}
		catch (NumberFormatException exc)
		{
			ARCALogService.alert
				(getClass().getName() + ".isPublic() - " +
				 "Application '" + getARCAIdentifier().toString().toLowerCase() +
				 "' - " + ARCAAttributeName.ATT_RENPUBLICACCESS + ": "
				 + publicAccessTypeString + " - Not a numeric value");
		}
		return (false);
	}
	
	/**
	 * Indique si l'application est publique.<BR>
	 * Une application publique est une application accessible 
	 * par tous les utilisateurs.
	 * <p>
	 * Faute d'informations, la méthode considère que par défaut l'application 
	 * est publique, c'est-à-dire accessible par tous.<BR>
	 * Si la valeur définie dans l'annuaire n'est pas numérique,
	 * l'application est aussi considérée comme publique.
	 * 
	 * @return <Code>true</Code> si l'application est publique,
	 * <Code>false</Code> si elle est privée.
	 */
	public boolean isPublic()
	{
		String publicAccessTypeString = getStringAttribute(ARCAAttributeName.ATT_RENPUBLICACCESS);
		if (publicAccessTypeString.length() == 0)
			return (true);
		try
		{
			// This is the inverse of isPrivate(): above zero is public, zero or below is private,
			// and an empty or non-numeric value is public.
			if (Integer.parseInt(publicAccessTypeString) > 0)
				return (true);
			return (false);
		}
		catch (NumberFormatException exc)
		{
			ARCALogService.alert
				(getClass().getName() + ".isPublic() - " +
				 "Application '" + getARCAIdentifier().toString().toLowerCase() +
				 "' - " + ARCAAttributeName.ATT_RENPUBLICACCESS + ": "
				 + publicAccessTypeString + " - Not a numeric value");
		}
		return (true);
	}
	
	// Réinitialise les informations dérivées de l'entrée LDAP
	protected void ldapEntryChanged()
	{
		// When the whole entry is replaced, every derived value is cleared at once, because any of
		// its attributes may have changed.
		super.ldapEntryChanged();
		availableLanguagesArray = null;
		applicationUserContextMetaData = null;
		context = null;
	}

	/**
	 * Indique si l'application est définie en spécifiant les caractéristiques de son <I>contexte
	 * d'utilisateur</I>.
	 * @return <Code>true</Code> si l'application est <I>coopérative</I>, <code>false</code>
	 * sinon.
	 */
	public boolean supportsUserContexts()
	{
		return (hasAttribute(ARCAAttributeName.ATT_RENCONTEXTDEFINITION));
	}

	/**
	 * Décharge de l'instance les groupes de rôles associés à cette application,
	 * ainsi que leurs membres et les ensembles de groupes chargés.
	 */
	public void unLoadRoles()
	{
		super.unLoadGenericGroups();
		super.unLoadGenericGroupsMembers();
		// The map is cleared rather than dropped, so later additions reuse it.
		if (loadedGroupsSets != null)
			loadedGroupsSets.clear();
	}
}
