/*
 * Restricts what a user sees to the hierarchical units the user is rooted in within the suppliers
 * organizations referential, and to persons and management domains attached to them. Construction
 * runs in a fixed order. First the user's hierarchy-id values are resolved to active root units;
 * then those roots become a person LDAP search filter; finally the structural attachment attribute
 * is read from the relation configuration. Every later check reads these fields. isVisible
 * dispatches by object type: persons need the base super domain check plus an administrative
 * attachment to a root, management domains are traced through their structural attachment to a
 * unit, and units must equal or descend from a root.
 */
package com.pelderio.arca;

import com.pelderio.arca.elements.ARCAAttributeName;
import com.pelderio.arca.elements.ARCARelation;
import com.pelderio.arca.internal.RelationRule;
import com.pelderio.arca.internal.SearchArgument;
import com.pelderio.arca.internal.SearchFilter;
import com.pelderio.arca.internal.VisibilityRule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

class VisibilityManagerSupplierRootBasedImpl extends VisibilityManager {
	
	// Constantes
	private static Properties STRUCTURAL_ATTACHMENT_TARGET_PROPERTIES = new Properties();
	static {
		// Properties passed to getRelationRule to select the structural attachment rule whose
		// target is this referential.
		STRUCTURAL_ATTACHMENT_TARGET_PROPERTIES.setProperty("ReferentialName", "renault-suppliers-organizations");
	}
	
	// Attributs
	private ARCAAttributeName structuralAttachmentAttributeName;
	/**
	 * DAO for the suppliers organizations referential, set in initRootRenaultSupplierHRUArray and
	 * reused by isVisible(PersonManagementDomain).
	 */
	private HierarchicalReferentialUnitDAO renaultSuppliersOrganizationsDAO;
	/**
	 * Active root units derived from the user's hierarchy-id values; never empty once construction
	 * succeeds.
	 */
	private HierarchicalReferentialUnit[] rootRenaultSupplierHRUArray;
	/**
	 * Computed once at construction from the roots and returned unchanged by
	 * getPersonAdditionalSearchFilter.
	 */
	private String personAdditionalSearchFilter;

	// Constructeur
	public VisibilityManagerSupplierRootBasedImpl(ARCAContextManager mgr, Person user, VisibilityRule visibilityRule) throws ARCASystemException, ARCADirectoryException, ARCASecurityException {
		super(mgr, user, visibilityRule);
		RelationRule	structuralAttachmentRelationRule;
		
		// Must run first, because the search filter built by the next call reads the root array
		// filled here.
		this.initRootRenaultSupplierHRUArray();
		this.initPersonAdditionalSearchFilter();
		
		// Détermination de l'attribut correspondant à l'Attachement Structurel 
		structuralAttachmentRelationRule = this.relationManager.getRelationRule(
			PersonManagementDomain.class,
			ARCARelation.STRUCTURAL_ATTACHMENT,
			HierarchicalReferentialUnit.class,
			VisibilityManagerSupplierRootBasedImpl.STRUCTURAL_ATTACHMENT_TARGET_PROPERTIES
			);
		// Without this rule management domains cannot be traced to a unit, so construction fails
		// here rather than at visibility time.
		if (structuralAttachmentRelationRule == null) 	{
			throw new ARCAInternalException(this.getClass().getName(), "VisibilityManagerSupplierRootBasedImpl(ARCAContextManager, Person, VisibilityRule)",
				"Combinaison (" + ARCARelation.STRUCTURAL_ATTACHMENT + ", com.pelderio.arca.PersonManagementDomain, com.pelderio.arca.HierarchicalReferentialUnit) absente de la configuration");
		} else	{
			this.structuralAttachmentAttributeName = structuralAttachmentRelationRule.getAttributeName();
		}
	}
	
	public String getPersonAdditionalSearchFilter() {
		return(this.personAdditionalSearchFilter);
	}

	private void initPersonAdditionalSearchFilter() throws ARCASystemException, ARCADirectoryException {
		
		HierarchicalReferentialUnit		hru;
		
		// Remplissage du filtre LDAP
		SearchFilter	searchFilter = new SearchFilter();
		// Adds one EQUALS argument on the hierarchy-id attribute per root, using the value of the
		// root identifier's first relative part. For example, two roots give two arguments, in
		// root order; SearchFilter decides how they are combined.
		for (int i = 0; i < this.rootRenaultSupplierHRUArray.length; i++) {
			hru = this.rootRenaultSupplierHRUArray[i];
			searchFilter.add(
				new SearchArgument(ARCAAttributeName.ATT_RENOUHIERARCHYID,
					SearchArgument.OP_EQUALS,
					hru.getARCAIdentifier().getFirstRelativeIdentifier().getValue()));
		}
		this.personAdditionalSearchFilter = searchFilter.toLDAPFilter();
	}
	
	private void initRootRenaultSupplierHRUArray() throws ARCASystemException, ARCADirectoryException, ARCASecurityException {
		
		List hruList, rootHRUList;
		Iterator hruIt;
		HierarchicalReferentialUnit hru;
		List renouhierarchyidValueList;
		
		// Recherche des valeurs de l'attribut RENOUHIERARCHYID
		renouhierarchyidValueList = this.user.getStringAttributeList(ARCAAttributeName.ATT_RENOUHIERARCHYID);
		if (renouhierarchyidValueList.isEmpty()) {
			// Attribut vide
			ARCALogService.alert(this.getClass().getName() + ".initRootRenaultSupplierHRUArray() - User : " + this.user.getDN() + " - Attribut : " + 
				ARCAAttributeName.ATT_RENOUHIERARCHYID + " - Attribut non valué");
    		throw new ARCAInvalidAttributeValueException(this.user.getARCAIdentifier(), ARCAAttributeName.ATT_RENOUHIERARCHYID);
		}

		// Recherche des Objets HierarchicalReferentialUnit correspondants
		try {
			// The referential name must match the one used in
			// STRUCTURAL_ATTACHMENT_TARGET_PROPERTIES and isVisible(ReferentialUnit); an unknown
			// name is reported as an internal error.
			this.renaultSuppliersOrganizationsDAO = this.mgr.getObjectDAOManager().getHierarchicalReferentialUnitDAO("renault-suppliers-organizations");
		} catch (ARCAReferentialException exc) {
			// ReferentialName inconnu
			ARCALogService.alert(this.getClass().getName() + ".initRootRenaultSupplierHRUArray() - ReferentialName : renault-suppliers-organizations - " + exc);
			throw new ARCAInternalException(this.getClass().getName(), "initRootRenaultSupplierHRUArray()", exc);
		}
		hruList = this.renaultSuppliersOrganizationsDAO.getHierarchicalReferentialUnitByRDNValueList(renouhierarchyidValueList);
		if (hruList.isEmpty()) {
			// Aucun Objet HierarchicalReferentialUnit trouvé
			ARCALogService.alert(this.getClass().getName() + ".initRootRenaultSupplierHRUArray() - User : " + this.user.getDN() + " - Attribut : " + 
				ARCAAttributeName.ATT_RENOUHIERARCHYID + " - Aucun objet HierarchicalReferentialUnit(renault-suppliers-organizations) trouvé");
    		throw new ARCAInvalidAttributeValueException(this.user.getARCAIdentifier(), ARCAAttributeName.ATT_RENOUHIERARCHYID);
		}
		rootHRUList = new ArrayList();
        hruIt = hruList.iterator();
        while (hruIt.hasNext()) {
        	hru = (HierarchicalReferentialUnit)hruIt.next();
    		// Structure inactive => erreur
    		if (!hru.isActive()) {
    			ARCALogService.alert(this.getClass().getName() + ".initRootRenaultSupplierHRUArray() - User : " + this.user.getDN() + " - HierarchicalReferentialUnit : " + 
    				hru.getDN() + " - Structure désactivée");
    			throw new ARCAAccountRelationObjectInactiveException(this.user.getARCAIdentifier(), hru.getARCAIdentifier());
    		}
    		// Remplissage de rootHRUList
        	if (hru.isRoot()) {
        		rootHRUList.add(hru);
        	}
        }
		// Units were found but none is a root, for example when every value names a child unit;
		// this is treated as an invalid attribute.
		if (rootHRUList.isEmpty()) {
			// Anomalie => erreur
			ARCALogService.alert(this.getClass().getName() + ".initRootRenaultSupplierHRUArray() - User : " + this.user.getDN() + " - Aucune racine");
    		throw new ARCAInvalidAttributeValueException(this.user.getARCAIdentifier());
		}
		this.rootRenaultSupplierHRUArray = new HierarchicalReferentialUnit[rootHRUList.size()];
		// The array is pre-sized, so toArray fills it in place rather than allocating a new one.
		this.rootRenaultSupplierHRUArray = (HierarchicalReferentialUnit[])rootHRUList.toArray(this.rootRenaultSupplierHRUArray);	
	}
	
	/**
	 * A unit is visible when it is one of the roots or a descendant of one; the scan stops at the
	 * first match.
	 */
	private boolean isRenaultSupplierVisible(HierarchicalReferentialUnit hrUnit)	{
		for (int i = 0; i < this.rootRenaultSupplierHRUArray.length; i++) {
			if (hrUnit.equals(this.rootRenaultSupplierHRUArray[i]) || hrUnit.isDescendantOf(this.rootRenaultSupplierHRUArray[i])) {
				return(true);
			}
		}
		return(false);
	}
	
	/**
	 * The first matching type wins, and types not listed in these branches are visible.
	 */
	public boolean isVisible(ARCAObject obj) {
		if (obj instanceof Person) {
			return(this.isVisible((Person)obj));
		} else if (obj instanceof PersonSuperDomain) {
			return(super.isVisible((PersonSuperDomain)obj));
		} else if (obj instanceof PersonManagementDomain) {
			return(this.isVisible((PersonManagementDomain)obj));
		} else if (obj instanceof ReferentialUnit) {
			return(this.isVisible((ReferentialUnit)obj));
		} else {
			return(true);
		}
	}
	
	private boolean isVisible(Person person) {
		
		// Cas particulier de l'utilisateur lui-même
		if (this.user.equals(person)) {
			return(true);
		}
		// Détermination selon le PersonSuperDomain de la Personne
		if (!super.isVisible(person.getPersonSuperDomain())) {
			return(false);
		}
		// Contrôle par rapport aux RenaultSuppliers visibles
		for (int i = 0; i < this.rootRenaultSupplierHRUArray.length; i++) {
			if (person.hasRelationWith(ARCARelation.ADMINISTRATIVE_ATTACHMENT, this.rootRenaultSupplierHRUArray[i])) {
				return(true);
			}
		}
		return(false);
	}
	
	private boolean isVisible(PersonManagementDomain personManagementDomain)	{
		
		List dnValueList;
		HierarchicalReferentialUnit linkedHRU;
		
		// Détermination selon le PersonSuperDomain de la personManagementDomain
		if (!super.isVisible(personManagementDomain.getPersonSuperDomain())) {
			return(false);
		}
		// Contrôle par rapport au RenaultSupplier attaché
		if (personManagementDomain.getPersonSuperDomain().getID() == PersonSuperDomain.RENAULT_SUPPLIERS) {
			dnValueList = personManagementDomain.getARCAIndentifierAttributeList(this.structuralAttachmentAttributeName);
			// The structural attachment must hold exactly one identifier; zero or two values are
			// logged and make the domain invisible.
			if (dnValueList.size() != 1) {
				ARCALogService.alert(this.getClass().getName() + ".isVisible(PersonManagementDomain) - PersonManagementDomain : "
						+ personManagementDomain.getDN() + " - Attribute " + this.structuralAttachmentAttributeName + " has unexpected values count : " 
						+ dnValueList.size());
				return(false);
			}
			// Any failure in the lookup or in the nested visibility check is logged and treated as
			// not visible rather than thrown.
			try {
				linkedHRU = this.renaultSuppliersOrganizationsDAO.getHierarchicalReferentialUnitById((ARCAIdentifier)dnValueList.get(0));
				return(this.isVisible(linkedHRU));
			} catch (Exception exc) {
				ARCALogService.alert(this.getClass().getName() + ".isVisible(PersonManagementDomain) - Exception : " + exc);
				return(false);
			}
		} else {
			// PersonSuperDomain inattendu
			ARCALogService.alert(this.getClass().getName() + ".isVisible(PersonManagementDomain) - Unexpected PersonSuperDomain: " + 
				personManagementDomain.getPersonSuperDomain());
			return(false);
		}
	}

	private boolean isVisible(ReferentialUnit referentialUnit) {
		// Units of the suppliers referential are assumed to be HierarchicalReferentialUnit
		// instances and are checked against the roots. Units of any other referential are decided
		// by their descriptor for the current user.
		if (referentialUnit.getReferentialName().equals("renault-suppliers-organizations")) {
			return(this.isRenaultSupplierVisible((HierarchicalReferentialUnit)referentialUnit));
		} else {
			return(referentialUnit.referentialDescriptor.isAllowed(this.user));
		}
	}
}
