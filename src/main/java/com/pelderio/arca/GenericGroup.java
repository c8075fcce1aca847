package com.pelderio.arca;

import com.pelderio.arca.elements.ARCAAttributeName;
import com.pelderio.arca.elements.ARCARelation;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import netscape.ldap.LDAPEntry;

/**
 * Les classes descendants cette classe dcrivent des groupes d'une
 * impltant partiellement ou totalement la structure classe d'une entit
 * gnrique.
 * 
 * Une entit gnrique peut possder un groupe de base et plusieurs groupes
 * d'extension.
 * 
 * Le groupe de base contient l'ensemble des membres. Les groupes d'extension
 * contiennent un sous-ensemble des membres du groupe de base. Un membre du
 * groupe de base peut appartenir  plusieurs groupes d'extension.
 * 
 * Lorsqu'un membre est li au groupe de base ET ? un groupe d'extension,
 * ce membre est alors exclusivement li au groupe d'extension.
 *
 */

public abstract class GenericGroup extends ARCAObject {
    
    //
    //
    // Attributs
    //
    //

    /**
     * Groupe de base si le groupe est une extension, <code>null</code>
     * si le groupe N'EST PAS une extension.
     */
    protected GenericGroup base ;

    /**
     * Nom de l'attribut du groupe contenant l'identifiant ARCA du groupe de
     * base si le groupe est une extension.
     */
    protected ARCAAttributeName baseGenericGroupAttributeName ;

    /**
     *  Ensemble des identifiants ARCA des membres du groupe de base,
     *  compl?t? par ceux des groupes d'extension ; <code>null</code>
     *  si le groupe est une extension.
     */
    protected Set completeMemberIds ;

    /**
     * Ensemble des identifiants ARCA des membres provenant de l'entre du
     * groupe. Cet ensemble ne contient PAS les membres provenant des
     * groupes d'extension.
     */
    protected Set entryMemberIds ;

    /**
     * Table des groupes d'extension du groupe courant.
     */
    protected Map extensions ;

    /**
     * Suffixe des noms des groupes d'extension.
     */
    protected String extensionSuffix ;

    /**
     * Le nom de lattribut contenant les membres du groupe.
     */
    protected ARCAAttributeName memberAttributeName ;

    /**
     * Entit parente ? laquelle est attache ce groupe.
     */
    protected GenericEntity parentEntity ;



    //
    //
    // Constructeur
    //
    //

    /**
     * Cre un nouveau groupe pour une entit parente lie au
     * groupe de base donne.
     * 
     * @param mgr
     *   le gestionnaire de contexte de l'application.
     * @param baseGenericGroupAttributeName
     *   le nom de l'attribut du groupe contenant l'identifiant du groupe
     *   de base si le groupe est une extension.
     * @param parentGenericEntity
     *   l'entit gnrique  laquelle ce groupe est li.
     * @param ldapEntry
     *   l'entre LDAP du groupe.
     */
    protected GenericGroup(ARCAContextManager mgr, ARCAAttributeName baseGenericGroupAttributeName, GenericEntity parentGenericEntity, LDAPEntry ldapEntry) {

        super(mgr, ldapEntry) ;
        // Must be set before initMembersIds, because isBase reads this attribute name to decide
        // whether a complete member set is built.
        this.baseGenericGroupAttributeName = baseGenericGroupAttributeName ;
        this.parentEntity = parentGenericEntity ;

        // LDAP memberattribute of the group
	    this.memberAttributeName = mgr.getObjectSchemaInfoManager().getGenericGroupSchemaInfo().getMemberAttributeName() ;
        
        // Initialize some informations
	    this.base = null ;
	    // Extensions start null and the map is only created by the first addExtension.
	    this.extensions = null ;
	    this.extensionSuffix = mgr.getObjectSchemaInfoManager().getGenericGroupSchemaInfo().getExtensionSuffix() ;

	    // members Identifiers Set Direct member Set
	    initMembersIds() ;
    }



    //
    //
    // Mthodes abstraites
    //
    //
    
    /**
     * Indique si l'objet pass en paramtre peut tre membre du groupe.<br>
     * 
     * Cette mthode effectue un contrle par classe du membre pass en
     * paramtre.<br>
     * 
     * <b>Cette mthode peut retourner une valeur positive mme si le
     * membre n'est pas encore li au groupe en base ou dans une extension.</b>
     * 
     * @param member
     *   l'objet candidat N'ayant PAS (encore) besoin d'tre li en base.
     * @return
     *   <code>true</code> si l'objet pass en paramtre peut tre membre
     *   du groupe.
     */
    public abstract boolean canBeMember(ARCAObject member) ;

    

    //
    //
    // Mthodes publiques
    //
    //

    /**
     * Permet de tester si un objet est membre direct de l'entit.
     *
     * @param member
     *   l'objet test.
     * @return
     *   <code>true</code> si l'objet est membre direct,
     *   <code>false</code>
     *   sinon.
     */
    public boolean isDirectMember(ARCAObject member) {
        // A member of the wrong class is never direct, even if its identifier is in the set.
        if  ( !canBeMember(member) )
            return (false) ;
        // The complete set is null on an extension, so an extension always answers false; on a
        // base it includes extension members.
        if  ( completeMemberIds != null )
        	return ( completeMemberIds.contains(member.getARCAIdentifier()) ) ;
        return (false) ;
    }


    
    /**
     * Indique si le groupe peut tre tendu automatiquement par ARCA.
     * 
     * @return
     *   <code>true</code> si le groupe peut tre tendu automatiquement
     *   par ARCA.
     */
    public boolean isExtensible() {
	    // A missing attribute gives false; only "true", in any case, gives true.
	    return Boolean.valueOf(getStringAttribute(ARCAAttributeName.ATT_RENAUTOEXTENSIBLE)).booleanValue() ;
    }

    

    //
    //
    // Mthodes protges
    //
    //

    /**
     * Initialize the internal members informations (ids, counts...)
     */
    private void initMembersIds() {
        // A missing member attribute gives an empty set, never null, so callers can use
        // entryMemberIds without a null check.
        Set memberIds = getARCAIndentifierAttributeSet(this.memberAttributeName) ;
        if (memberIds != null)
            this.entryMemberIds = memberIds ;
        else
            this.entryMemberIds = new HashSet() ;
        // The base gets its own copy so that extension members merged into it never leak into
        // entryMemberIds; an extension keeps no complete set.
        if (isBase())
            this.completeMemberIds = new HashSet(this.entryMemberIds) ;
        else
            this.completeMemberIds = null ;
    }
    

    /**
     * Ajoute un groupe d'extension au groupe de base courant.
     * 
     * @param extension
     *   le groupe d'extension ajouter.
     */
    protected void addExtension(GenericGroup extension) {
        if (this.extensions == null)
            this.extensions = new HashMap() ;
        this.extensions.put(extension.getARCAIdentifier(), extension) ;
        // Must only be called on a base group, since completeMemberIds is null on an extension.
        // Re-adding the same extension replaces its map entry, and the set ignores duplicate
        // members.
        this.completeMemberIds.addAll(extension.getEntryMemberIdSet()) ;
    }


    
    /**
     * Traite la modification d'un attribut.
     * 
     * @param attributeName
     *   le nom de l'attribut modifi.
     */
    protected void attributeChanged(ARCAAttributeName attributeName) {
        super.attributeChanged(attributeName) ;
        // Rebuilding resets the complete set to this entry's members only; extension members
        // return only through addExtension or updateCompleteMemberIdSet.
        if  ( attributeName.equals(this.memberAttributeName) )
        	initMembersIds() ;  
    }



    /**
     * Indique si la personne passe en paramtre peut tre membre du groupe,
     * selon la relation entre le groupe et le super-domaine de la personne.
     * 
     * @param member
     *   la personne candidate.
     * @return
     *   <code>true</code> si la personne passe en paramtre peut tre membre
     *   du groupe.
     */
    protected boolean canBeMember(Person member) {
        // This is an overload, chosen at compile time, so a call through canBeMember(ARCAObject)
        // does not reach it unless a subclass forwards to it.
        return hasRelationWith(ARCARelation.MEMBER_CLASS, member.getPersonSuperDomain()) ;
    }



    /**
     * Rinitialise les ensembles de membres connus du groupe.
     */
    protected void clearMembersIds() {
        // On an extension only the entry set exists, so only it is cleared.
        this.entryMemberIds.clear() ;
        if (this.completeMemberIds != null)
            this.completeMemberIds.clear() ;
    }



    /**
     * Compte les membres complets du groupe (ceux du groupe de base
     * complts par ceux des extensions), 0 si le groupe est une
     * extension.
     * 
     * @return
     *   le nombre de membres complets du groupe.
     */
    protected int countCompleteMembers() {
        // An extension always counts 0 here, even when it has entry members.
        return (this.completeMemberIds != null ? this.completeMemberIds.size() : 0) ;
    }
    
    
    
    /**
     * Compte les membres du groupe dfinis dans l'annuaire
     * (i.e. uniquement ceux lis au groupe).
     * 
     * @return
     *   le nombre de membres du groupe tels que dfinis dans
     *   l'annuaire.
     */
    protected int countEntryMembers() {
        return (this.entryMemberIds.size()) ;
    }
    

    
    /**
     * Extrait le compteur d'extension  partir du nom du groupe,
     * autrement dit la valeur numrique du groupe d'extension
     * (la donne 0 pour un groupe de base).
     * 
     * @return
     *   le compteur d'extension, soit O pour un groupe
     *   de base.
     * @throws ARCADirectoryException 
     *   si la valeur de l'attribut de nom du groupe n'est pas valide.
     */
    protected int extractExtensionCounter() throws ARCADirectoryException {
        // Teste s'il s'agit d'un groupe de base
        if (isBase())
            return (0) ;

	    // Extrait le suffixe
        int indexExtensionSuffix = getName().lastIndexOf(this.extensionSuffix) ;
        // The last occurrence is used, so the suffix may also appear earlier in the name. For
        // example, with suffix "-x", "team-x12" gives 12.
        if (indexExtensionSuffix == -1) {
        	ARCALogService.alert("GenericGroup.getExtensionCounter() - Extension suffix '" +  this.extensionSuffix + "' does not occur in extension name '" +  getName() + "'") ;
            throw new ARCAInvalidAttributeValueException(this.getARCAIdentifier(), mgr.getObjectSchemaInfoManager().getObjectSchemaInfo(this.getClass()).getNameAttributeName(), getName()) ;
        }
        try {
            // Nothing after the suffix, as in "team-x", makes parseInt fail, and that is reported
            // as an invalid name value.
            return (Integer.parseInt(getName().substring(indexExtensionSuffix + this.extensionSuffix.length()))) ;
        } catch (NumberFormatException exc) {
        	ARCALogService.alert("GenericGroup.getExtensionCounter() - Could not extract extension counter from name '" +  getName() + "'") ;
            throw new ARCAInvalidAttributeValueException(this.getARCAIdentifier(), mgr.getObjectSchemaInfoManager().getObjectSchemaInfo(this.getClass()).getNameAttributeName(), getName()) ;
        }
    }

    
    
    /**
     * Retourne le nom portant le compteur d'extension donne.
     * 
     * @param extensionCounter
     *   le compteur d'extension pour lequel il faut retourner un nom.
     * @return
     *   le nom portant le compteur d'extension donn.
     */
    protected String generateExtensionName(int extensionCounter) {
        // Extensions delegate to their base, so setBase must have been called; names are always
        // built from the base name.
        if (isExtension())
            return (getBase().generateExtensionName(extensionCounter)) ;
        if (extensionCounter == 0)
            return (getName()) ;
        // This is the inverse of extractExtensionCounter: with base "team", suffix "-x" and
        // counter 2, the name is "team-x2".
        return (getName() + this.extensionSuffix + extensionCounter) ;
    }
    
    
    
    /**
     * Retourne l'identifiant ARCA du groupe associ au compteur d'extension
     * donn.
     * 
     * @param extensionCounter
     *   le compteur d'extension pour lequel il faut retourner le
     *   groupe.
     * @return
     *   l'identifiant ARCA du groupe associ au compteur d'extension
     *   donn.
     */
    protected ARCAIdentifier generateGenericGroupId(int extensionCounter) {
        // Extensions delegate to their base, so setBase must have been called first.
        if (isExtension())
            return (getBase().generateGenericGroupId(extensionCounter)) ;
        if (extensionCounter == 0)
            return (getARCAIdentifier()) ;
        ARCAIdentifier parentId = getARCAIdentifier().getParent() ;
        ARCARelativeIdentifier relativeId = getARCAIdentifier().getFirstRelativeIdentifier() ;
        // The parent and the RDN attribute of the base id are kept and only the value changes. For
        // example, the RDN value "team" becomes "team-x2" under the same parent.
        return (parentId.add(new ARCARelativeIdentifier(relativeId.getAttribute(), generateExtensionName(extensionCounter)))) ;
    }
    
    
    
    /**
     * Retourne le groupe de base de ce groupe si le groupe est une extension,
     * null si le groupe N'EST PAS une extension.
     * 
     * @return
     *   le groupe de base de ce groupe si le groupe est une extension,
     *   null si le groupe N'EST PAS une extension.
     */
    protected GenericGroup getBase() {
        return (this.base) ;
    }
    
    
    
    /**
     * Retourne l'identifiant ARCA du groupe de base si ce groupe est une
     * extension, null si le groupe N'EST PAS une extension.
     * 
     * @return
     *   l'identifiant ARCA du groupe de base si ce groupe est une
     *   extension, null si le groupe N'EST PAS une extension.
     */
    protected ARCAIdentifier getBaseId() {
	    return (getARCAIndentifierAttribute(this.baseGenericGroupAttributeName)) ;
    }
    
    
    
    /**
     * Retourne l'ensemble des identifiants des membres du groupe de
     * base complt par ceux des extensions, <code>null</code> si le
     * groupe est une extension.
     * 
     * @return
     *   l'ensemble des identifiants des membres du groupe.
     */
    protected Set getCompleteMemberIdSet() {
        // The live set is returned, not a copy; updateCompleteMemberIdSet adds to it through this
        // call.
        return (this.completeMemberIds) ;
    }



    /**
     *  Retourne l'ensemble des identifiants des members tels que
     *  dfinis dans l'annuaire.
     *
     * @return
     *   L'ensemble des identifiants des membres provenant de l'entre 
     *   LDAP.
     */
    protected Set getEntryMemberIdSet() {
        // The live set is returned; addExtension merges it into the base's complete set.
        return (this.entryMemberIds) ;
    }
    
    
    
    /**
     * Retourne le groupe d'extension dcrit par l'identifiant
     * ARCA pass en paramtre, <code>null</code> si le groupe
     * d'extension n'a pas t trouv.
     * 
     * @param id
     *   l'identifiant ARCA du groupe d'extension recherch.
     * @return
     *   le groupe d'extension dcrit par l'identifiant
     *   ARCA pass en paramtre, <code>null</code> si le groupe
     *   d'extension n'a pas t trouv.
     */
    protected GenericGroup getExtension(ARCAIdentifier id) {
        if (this.extensions == null)
            return (null) ;
        // Lookup depends on ARCAIdentifier equality, because extensions are keyed by their
        // identifier.
        return (GenericGroup)this.extensions.get(id) ;
    }



    /**
     * Retourne le group gnrique du membre pass en paramtre,
     * si le membre est connu de ce groupe, soit directement
     * via l'entre, soit via une extension, de ce groupe,
     * <code>null</code> sinon.
     * 
     * @param member
     *   le membre dont on recherche le groupe gnrique.
     * @return
     *   le group gnrique du membre pass en paramtre,
     *   si le membre est connu de ce groupe, soit directement
     *   via l'entre, soit via une extension, de ce groupe,
     *   <code>null</code> sinon.
     */
    protected GenericGroup getGenericGroupOf(ARCAObject member) {
        // Si le membre est directement lis au ce groupe
        if (this.entryMemberIds.contains(member.getARCAIdentifier()))
            return (this) ;

        // Aucun groupe d'extension
        if (this.extensions == null)
            return (null) ;

        // Rechercher le groupe d'extension du membre
        Iterator extensionIterator = this.extensions.values().iterator() ;
        GenericGroup extension ;
        do {
            // Entry members were checked first, so the group itself wins; among extensions the
            // HashMap order is unspecified, so a member in several extensions may be found in any
            // of them.
            if (!extensionIterator.hasNext())
                return (null) ;
            extension = (GenericGroup)extensionIterator.next() ;
        } while (!extension.getEntryMemberIdSet().contains(member.getARCAIdentifier())) ;
        return (extension) ;
    }
    
    
    
    /**
     * Retourne l'entit gnrique parente de ce groupe.<br>
     * 
     * <b>A ne pas confondre avec l'entit gnrique via
     * laquelle ce groupe a t rcupr, car si c'est le
     * premier cas dans le cas de relation par scurit inter
     * domaine, le second cas renvoie toujours l'objets
     * courant connect... Il ne faut donc utiliser la prsente
     * mthode que pour retourner l'identifiant ARCA parent
     * du groupe, via notamment sa mthode getParent()
     * dj existante.</b>
     * 
     * @return
     *   l'entit gnrique parente de ce groupe, <code>null</code>
     *   si le groupe n'a pas t rcupr via une entit
     *   gnrique.
     */
    protected GenericEntity getParentEntity() {
        return (this.parentEntity) ;
    }



    /**
     * Teste si le groupe est le groupe de base de l'entit
     * gnrique, c'est--dire si cet objet n'a pas d'attribut
     * baseGenericGroupAttributeName renseign.
     * 
     * @return
     *   <code>true</code> si le groupe est le groupe de base
     *   de l'entit gnrique.
     */
    protected boolean isBase() {
	    // Base or extension depends only on whether the attribute is present, not on the base
	    // field, so a group may be an extension before setBase is called.
	    if (!hasAttribute(this.baseGenericGroupAttributeName))
	        return (true) ;
	    return (false) ;
    }
    

    
    /**
     * Teste si le groupe est un groupe d'extension de l'entit.
     * 
     * @return
     *   <code>true</code> si le groupe est un groupe d'extension,
     *   <code>false</code> si le groupe est un groupe de base.
     */
    protected boolean isExtension() {
        return (hasAttribute(this.baseGenericGroupAttributeName)) ;
    }
    
    
    
    /**
     * Traite la modification de l'entre LDAP de l'objet.
     */

    protected void ldapEntryChanged() {
        super.ldapEntryChanged() ;
        // A replaced entry rebuilds both sets, which also drops extension members from a base
        // group's complete set.
        initMembersIds() ;
    }
    
    
    
    /**
     * Initialise le groupe de base du groupe, soit lorsque cet
     * objet est un groupe d'extension.
     * 
     * @param base
     *   le groupe de base de cet objet, si cet objet est un
     *   groupe d'extension.
     */
    protected void setBase(GenericGroup base) {
        this.base = base ;
        // Registering with the base also merges this group's entry members into the base's
        // complete set, so the base passed in must be a base group.
        this.base.addExtension(this) ;
    }



    /**
     * Modifie l'entit gnrique parente.
     * 
     * @param value
     *   La nouvelle entit gnrique parente.
     */
    protected void setParentEntity(GenericEntity value) {
        this.parentEntity = value ;
    }

    /**
     * Updates the complete member id set from the entry member ids.
     */
    protected void updateCompleteMemberIdSet() {
        // A base resets to its own entry members and loses extension contributions; an extension
        // only adds to its base's set, so members it no longer holds stay there until the base
        // rebuilds.
        if (isBase())
            this.completeMemberIds = new HashSet(this.entryMemberIds) ;
        else
            this.base.getCompleteMemberIdSet().addAll(this.entryMemberIds) ;
    }

      
}
