/*
 * Fills a protected attribute of a person model from the hierarchical referential units reached
 * through one configured relation. The constructor checks the relation's target class, finds the
 * referential by its ReferentialName, and reads the person attribute name and format from the init
 * properties. If any check fails, it logs an alert and throws ARCAInternalException. On each
 * invoke, the identifiers of the target units and of their hierarchy entries are merged without
 * duplicates. They are written as relation identifiers in dn format or as first relative values in
 * rdn format. When the relation has no targets, the attribute is removed instead.
 */
package com.pelderio.arca;

import com.pelderio.arca.elements.ARCAAttributeName;
import com.pelderio.arca.elements.ARCARelation;
import com.pelderio.arca.internal.HierarchicalReferentialDescriptor;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

class PersonModelHierarchicalReferentialUnitHierarchyPlugin extends ARCAObjectModelRelationPlugin
{
	/**
	 * Init property keys. Both must be present in the init properties, or the constructor throws.
	 */
	private static final String INIT_PROPERTY_PERSON_HIERARCHY_ATTRIBUTE = "person.hierarchy.attribute";
	private static final String INIT_PROPERTY_PERSON_HIERARCHY_FORMAT = "person.hierarchy.format";
	
	
	/**
	 * Values of personHierarchyAttributeFormat, chosen in the constructor from the
	 * case-insensitive "dn" or "rdn" property value.
	 */
	public static final int FORMAT_DN	= 0;
	public static final int FORMAT_RDN	= 1;
	
	
	/**
	 * Hierarchy attribute name taken from the referential descriptor; it is read on each target
	 * unit to collect its hierarchy identifiers.
	 */
	private ARCAAttributeName referentialHierarchyAttributeName;
	/**
	 * Attribute of the person model that invoke writes to or removes.
	 */
	private ARCAAttributeName personHierarchyAttributeName;
	/**
	 * Always FORMAT_DN or FORMAT_RDN once construction succeeds, because any other property value
	 * makes the constructor throw.
	 */
	private int personHierarchyAttributeFormat;
	
	
/**
 * Rebuilds the person attribute from scratch on each call, so values from earlier calls are not
 * merged with the current targets.
 */
public void invoke(ARCAObjectModel objectModel, ARCAUserSession userSession) 
			throws ARCAObjectModelException 
{
	Object[] relationObjects = objectModel.getRelationObjects(relationRule.getRelation());
	// Only a null result clears the attribute. An empty array takes the else branch and stores a
	// zero-length value array.
	if(relationObjects == null)
	{
		//
		// Il n'y a aucun objet cible pour la relation.
		// Il faut donc ôter l'attribut person.hierarchy.attribute s'il est hydraté.
		//
		switch(personHierarchyAttributeFormat)
		{
		// The removal call has to match how the format stored the value: a relation attribute for
		// dn, a string attribute for rdn.
		case FORMAT_DN :
			if(objectModel.hasProtectedRelationAttributeValue(personHierarchyAttributeName))
				objectModel.removeProtectedRelationAttribute(personHierarchyAttributeName);
			break;
		case FORMAT_RDN :
			if(objectModel.hasProtectedStringAttributeValue(personHierarchyAttributeName))
				objectModel.removeProtectedStringAttribute(personHierarchyAttributeName);
			break;
			}
		}
	 else
	{	
		// The HashSet drops duplicates. For example, two units whose hierarchy sets share one
		// identifier add it only once, and the order of the final array is not defined.
		Set hierarchyValueSet = new HashSet();
		switch(personHierarchyAttributeFormat)
		{
		case FORMAT_DN :
			for(int i = 0; i < relationObjects.length; i++)
			{
				// This cast relies on the constructor's check that the relation targets
				// HierarchicalReferentialUnit.
				HierarchicalReferentialUnit referentialUnit = (HierarchicalReferentialUnit)relationObjects[i];
				// The unit's own identifier is stored along with its hierarchy identifiers.
				hierarchyValueSet.add(referentialUnit.getARCAIdentifier());					
				
				//
				// Extraction des informations de hiérarchie
				// (Ajout de l'ensemble des DN du champ commun de hiérarchie dédié
				// au service ARCA du référentiel en cours aux DN de personne)
				//
				Set hierarchyIdSet = referentialUnit.getARCAIndentifierAttributeSet(referentialHierarchyAttributeName);
				if(!hierarchyIdSet.isEmpty())
				{
					Iterator hierarchyIdIt = hierarchyIdSet.iterator();
					while(hierarchyIdIt.hasNext())
						hierarchyValueSet.add(hierarchyIdIt.next());	
					}
				}
			// The array is sized to the set, so toArray fills it without allocating a new one.
			ARCAIdentifier[] hierarchyIdArray = new ARCAIdentifier[hierarchyValueSet.size()];
			hierarchyIdArray = (ARCAIdentifier[])hierarchyValueSet.toArray(hierarchyIdArray);
			// In dn format, the full identifiers are stored as protected relation attribute
			// values.
			objectModel.setProtectedRelationAttributeValues(personHierarchyAttributeName, hierarchyIdArray);
	      break;
		case FORMAT_RDN :
			for(int i = 0; i < relationObjects.length; i++)
			{
				HierarchicalReferentialUnit referentialUnit = (HierarchicalReferentialUnit)relationObjects[i];
				// In rdn format, only the value of the first relative identifier is kept.
				// Different identifiers with the same first value therefore collapse into one
				// string.
				hierarchyValueSet.add(referentialUnit.getARCAIdentifier().getFirstRelativeIdentifier().getValue());

				//
				// Extraction des informations de hiérarchie
				// (Ajout de l'ensemble des RDN du champ commun de hiérarchie dédié
				// au service ARCA du référentiel en cours au RDN de personne)
				//
				Set hierarchyIdSet = referentialUnit.getARCAIndentifierAttributeSet(referentialHierarchyAttributeName);
				if(!hierarchyIdSet.isEmpty())
				{
					Iterator hierarchyIdIt = hierarchyIdSet.iterator();
					while(hierarchyIdIt.hasNext())
					{
						ARCAIdentifier id = (ARCAIdentifier)hierarchyIdIt.next();
						hierarchyValueSet.add(id.getFirstRelativeIdentifier().getValue());
						}
					}
				}
			// Same sizing as the dn branch, but with strings.
			String[] hierarchyRDNArray = new String[hierarchyValueSet.size()];
			hierarchyRDNArray = (String[])hierarchyValueSet.toArray(hierarchyRDNArray);
			// The rdn strings go into a plain protected attribute, not a relation attribute.
			objectModel.setProtectedAttributeValues(personHierarchyAttributeName, hierarchyRDNArray);
			break;
			}
		}
	}


/** 
 * <br>
 * <u>Propriétés d'initialisation requises :</u> 
 * <li><i>person.hierarchy.attribute</i> : 
 * 		nom d'attribut ARCA des DN des OU de hiérarchie d'une personne</li> 
 * <li><i>person.hierarchy.format</i> : format d'attribut ARCA des DN des OU de hiérarchie d'une personne 
 * (<b>dn</b> indique que les valeurs sont copiées à l'identique depuis le référentiel, 
 * <b>rdn</b> indique que les valeurs sont copiées depuis le référentiel après extraction du RDN)
 * </li> 
 * 
 * @exception ARCASystemException erreur système
 */ 
public PersonModelHierarchicalReferentialUnitHierarchyPlugin(
	ARCAContextManager mgr, 
	Class objectClass,
	ARCARelation relation, 
	Properties identityProperties, 
	Properties subProperties, 
	Properties initProperties) 
		throws ARCASystemException
{
	// The superclass constructor runs first because the checks below read relationRule.
	super(mgr, objectClass, relation, identityProperties, subProperties);
	// The target class is compared by exact name, so a subclass of HierarchicalReferentialUnit
	// used as the target is rejected.
	if(!relationRule.getTargetClass().getName().equals("com.pelderio.arca.HierarchicalReferentialUnit"))
	{
		ARCALogService.alert(getClass().getName() + ".PersonModelHierarchicalReferentialUnitHierarchyPlugin() - "
			+ "ObjectClassName : " + objectClass.getName() + "  - "
			+ "Relation : " + relation + " - "
			+ "La cible de la relation n'est un objet de type com.pelderio.arca.HierarchicalReferentialUnit");
		throw new ARCAInternalException(getClass().getName(), 
			"PersonModelHierarchicalReferentialUnitHierarchyPlugin(ARCAContextManager, Class, ARCARelation, Properties, Properties, Properties)", 
			"ObjectClassName : " + objectClass.getName() + "  - "
			+ "Relation : " + relation + " - "
			+ "La cible de la relation n'est un objet de type com.pelderio.arca.HierarchicalReferentialUnit");
		}
	// The referential is identified by the ReferentialName identity property of the relation's
	// target.
	String referentialName = relationRule.getTargetIdentityProperty("ReferentialName");
	if(referentialName == null)
	{
		ARCALogService.alert(getClass().getName() + ".PersonModelHierarchicalReferentialUnitHierarchyPlugin() - "
			+ "ObjectClassName : " + objectClass.getName() + "  - "
			+ "Relation : " + relation + " - "
			+ "La propri\u00e9 ReferentialName n'est pas définie".replace("propri\u00e9", "proprit\u00e9"));
		throw new ARCAInternalException(getClass().getName(), 
			"PersonModelHierarchicalReferentialUnitHierarchyPlugin(ARCAContextManager, Class, ARCARelation, Properties, Properties, Properties)", 
			"ObjectClassName : " + objectClass.getName() + "  - "
			+ "Relation : " + relation + " - "
			+ "La proprit\u00e9 ReferentialName n'est pas définie");
		}
	// The descriptor is looked up by that name through the context manager's referential manager.
	// Without it, the hierarchy attribute name cannot be known.
	HierarchicalReferentialDescriptor referentialDescriptor = mgr.getReferentialManager().getHierarchicalReferentialDescriptor(referentialName);
	if(referentialDescriptor == null)
	{
		ARCALogService.alert(getClass().getName() + ".PersonModelHierarchicalReferentialUnitHierarchyPlugin() - "
			+ "ObjectClassName : " + objectClass.getName() + "  - "
			+ "Relation : " + relation + " - "
			+ "ReferentialName : " + referentialName + " - "
			+ "Référentiel non défini");
		throw new ARCAInternalException(getClass().getName(), 
			"PersonModelHierarchicalReferentialUnitHierarchyPlugin(ARCAContextManager, Class, ARCARelation, Properties, Properties, Properties)", 
			"ObjectClass : " + objectClass.getName() + "  - "
			+ "Relation : " + relation + " - "			
			+ "ReferentialName : " + referentialName + " - "
			+ "Référentiel non défini");
		}
	// Taken from the descriptor before the init properties are read, so it is set even though a
	// later check may still fail.
	referentialHierarchyAttributeName = referentialDescriptor.getHierarchyAttributeName();
	// Null or empty init properties lead to the else branch, which throws.
	if(initProperties != null && !initProperties.isEmpty())
	{
		String personAttributeNameProperty = initProperties.getProperty(INIT_PROPERTY_PERSON_HIERARCHY_ATTRIBUTE);
		if(personAttributeNameProperty == null)
		{
			ARCALogService.alert(getClass().getName() + ".PersonModelHierarchicalReferentialUnitHierarchyPlugin() - "
				+ "ObjectClassName : " + objectClass.getName() + "  - "
				+ "Relation : " + relation + " - "
				+ "InitProperty " + INIT_PROPERTY_PERSON_HIERARCHY_ATTRIBUTE + " non disponible");
			throw new ARCAInternalException(getClass().getName(), 
				"PersonModelHierarchicalReferentialUnitHierarchyPlugin(ARCAContextManager, Class, ARCARelation, Properties)",
				"ObjectClass : " + objectClass.getName() + "  - "
					+ "Relation : " + relation + " - "
					+ "InitProperty " + INIT_PROPERTY_PERSON_HIERARCHY_ATTRIBUTE + " non disponible");
			}
		// The raw property value is wrapped as an attribute name.
		personHierarchyAttributeName = new ARCAAttributeName(personAttributeNameProperty);
		String personAttributeFormatProperty = initProperties.getProperty(INIT_PROPERTY_PERSON_HIERARCHY_FORMAT);
		if(personAttributeFormatProperty == null)
		{
			ARCALogService.alert(getClass().getName() + ".PersonModelHierarchicalReferentialUnitHierarchyPlugin() - "
				+ "SourceClassName : com.pelderio.arca.Person "
				+ " - "
				+ "Relation : " + relation + " - "
				+ "InitProperty " + INIT_PROPERTY_PERSON_HIERARCHY_FORMAT + " non disponible");
			throw new ARCAInternalException(getClass().getName(), 
				"PersonModelHierarchicalReferentialUnitHierarchyPlugin(ARCAContextManager, Class, ARCARelation, Properties)",
				"ObjectClass : com.pelderio.arca.Person "
					+ " - "
					+ "Relation : " + relation + " - "
					+ "InitProperty " + INIT_PROPERTY_PERSON_HIERARCHY_FORMAT + " non disponible");
			}
		// Matching ignores case, so "DN", "dn" and "Dn" all choose FORMAT_DN.
		if(personAttributeFormatProperty.equalsIgnoreCase("dn"))
			personHierarchyAttributeFormat = FORMAT_DN;
		else if(personAttributeFormatProperty.equalsIgnoreCase("rdn"))
			personHierarchyAttributeFormat = FORMAT_RDN;
		else
		{
			ARCALogService.alert(getClass().getName() + ".PersonModelHierarchicalReferentialUnitHierarchyPlugin() - "
				+ "SourceClassName : com.pelderio.arca.Person "
				+ " - "
				+ "Relation : " + relation + " - "
				+ "InitProperty " + INIT_PROPERTY_PERSON_HIERARCHY_FORMAT + " invalide : " + personAttributeFormatProperty);
			throw new ARCAInternalException(getClass().getName(), 
				"PersonModelHierarchicalReferentialUnitHierarchyPlugin(ARCAContextManager, Class, ARCARelation, Properties)",
				"ObjectClass : com.pelderio.arca.Person "
					+ " - "
					+ "Relation : " + relation + " - "
					+ "InitProperty " + INIT_PROPERTY_PERSON_HIERARCHY_FORMAT + " invalide : " + personAttributeFormatProperty);
			}
		}
	else
	{
		// Reached when the init properties are null or empty.
		ARCALogService.alert(getClass().getName() + ".PersonModelHierarchicalReferentialUnitHierarchyPlugin() - "
			+ "ObjectClassName : " + objectClass.getName() + "  - "
			+ "Relation : " + relation + " - "
			+ "InitProperties non disponible");
		throw new ARCAInternalException(getClass().getName(), 
			"PersonModelHierarchicalReferentialUnitHierarchyPlugin(ARCAContextManager, Class, ARCARelation, Properties, Properties, Properties)",
			"ObjectClass : " + objectClass.getName() + " - "
				+ "Relation : " + relation + " - "
				+ "InitProperties non disponible");
		}	
	}


}
