package com.pelderio.arca;

import com.pelderio.arca.elements.ARCAAttributeName;
import com.pelderio.arca.interfaces.GroupsSetFinder;
import com.pelderio.arca.internal.ObjectDITInfo;
import com.pelderio.arca.internal.ObjectDITInfoManager;
import com.pelderio.arca.internal.ObjectSchemaInfo;
import com.pelderio.arca.internal.ObjectSchemaInfoManager;
import com.pelderio.arca.internal.RelationRule;
import com.pelderio.arca.internal.SearchCriteriaValidator;
import com.pelderio.arca.internal.SearchParameters;
import com.pelderio.arca.search.ARCASearchCriteria;
import com.pelderio.arca.search.ARCASearchCriterion;
import com.pelderio.arca.search.GenericEntityDomainSC;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import netscape.ldap.LDAPConnection;

/**
 *  Composant charge de retrouver des groups-sets dans l'annuaire.
 *  Les recherches sont redirigees vers les couches d'accès aux données.
 */
class GroupsSetFinderImpl extends ARCAObjectFinderImpl
    implements GroupsSetFinder
{
    /**
     * Both are looked up once in the constructor for GroupsSet. The DIT info gives the default
     * search base and the schema info gives the objectClass filter argument.
     */
    protected ObjectDITInfo groupsSetDITInfo;
    protected ObjectSchemaInfo groupsSetSchemaInfo;

    // Objet d'acces aux données GenericEntityDomain
    protected GenericEntityDomainDAO genericEntityDomainDAO;

    // Objet d'acces aux données GroupsSet
    protected GroupsSetDAO groupsSetDAO;

    // Constructeur
    protected GroupsSetFinderImpl(ARCAContextManager mgr,
                                  ARCAUserSession userSession)
            throws ARCASystemException
    {
        // The four collaborators below come from the context manager and are fetched once per
        // finder. The search methods use them without null checks.
        super(mgr, userSession);

        // Recuperation des informations DIT utiles
        ObjectDITInfoManager objectDITInfoManager = mgr.getObjectDITInfoManager();
        this.groupsSetDITInfo = objectDITInfoManager.getObjectDITInfo(GroupsSet.class);

        // Recuperation des informations schema utiles
        ObjectSchemaInfoManager objectSchemaInfoManager = mgr.getObjectSchemaInfoManager();
        this.groupsSetSchemaInfo = objectSchemaInfoManager.getObjectSchemaInfo(GroupsSet.class);

        // Recupere l'objet d'accès à la table 'generic-entity-domain'
        this.genericEntityDomainDAO =
            mgr.getObjectDAOManager().getGenericEntityDomainDAO();

        // Recupere l'objet d'accès à la table 'groups-set'
        this.groupsSetDAO =
            mgr.getObjectDAOManager().getGroupsSetDAO();
    }


    /************************************************************************
     * Methodes de recherche unitaire de groups-sets
     */
    /**
     * Retourne un GroupsSet identifie par l'identifiant (id) fourni
     *
     * @param id Identifiant de l'objet a retourner
     * @param attributes Liste des attributs de l'objet à retourner.
     * @return Le GroupsSet renvoye par l'objet d'acces aux donnees
     * @throws ARCASystemException
     * @throws ARCADirectoryException
     */
    public GroupsSet getGroupsSet(ARCAIdentifier id,
                                  ARCAAttributeName[] attributes)
            throws ARCASystemException, ARCADirectoryException
    {
        // The attributes are handled as in the criteria searches: the array becomes a set and
        // clearSearchAttributes is applied before the DAO call. No criteria check is made and the
        // identifier is passed as given.
        Set attributeSet = asHashSet(attributes);
        clearSearchAttributes(attributeSet);

        return groupsSetDAO.getGroupsSetById(id, attributeSet);
    }


    /************************************************************************
     * Methodes de recherche de groups-sets
     */

    /**
     * Retourne une liste de GroupsSet repondant aux criteres de recherche
     * (searchCriteria) fournis.
     *
     *@param   searchCriteria  Argument obligatoire de la recherche
     *@param   attributes      Liste des attributs de l'objet a retourner
     *@return                  Une liste de GroupsSet repondant aux criteres
     *                         de recherche
     * @throws ARCASearchCriteriaException
     *         Critere de recherche incorrect :
     *         - Pas de critere de recherche
     *         - Operateur interdit
     *         - Valeur incorrecte pour l'attribut
     * @throws ARCASystemException
     * @throws ARCADirectoryException
     */
    public List getGroupsSet(ARCASearchCriteria searchCriteria,
                             ARCAAttributeName[] attributes)
            throws ARCASearchCriteriaException, ARCASystemException, ARCADirectoryException
    {
        // Le parametre 'searchCriteria' est obligatoire
        // -> Si vide, retour d'une exception
        if (searchCriteria.isEmpty())
        {
            // This is checked before any directory access. A null searchCriteria throws
            // NullPointerException here instead.
            ARCALogService.warning("GroupsSetFinder.getGroupsSet() - Argument 'searchCriteria' is empty");
            throw new ARCAEmptySearchCriteriaException();
        }

        // Le domaine de recherche par defaut est :
        // - Le domaine de base des Groups-Sets
        // - La recherche se fait sur l'arbre entier
        SearchParameters searchParameters =
                new SearchParameters(groupsSetDITInfo.getBaseId(),
                                     LDAPConnection.SCOPE_SUB);

        // Le critère de recherche est contrôlé et le domaine de recherche
        // est modifié en fonction des paramères contenus dans le critère
        buildSearchParameters(searchParameters, searchCriteria, GroupsSet.class);

        // Le liste des attributs est transformée en Set
        // les valeurs null sont supprimées
        Set attributeSet = asHashSet(attributes);
        // At this point searchParameters holds the default base with scope 2 (whole subtree), or
        // the base and scope set by addSearchCriterion when the criteria contain a
        // GenericEntityDomainSC.
        clearSearchAttributes(attributeSet);

        // Si le domaine de recherche a été construit avec un objet de réference
        // (ARCAObject)
        if (searchParameters.useSourceObject())
        {
            // On the reference-object path the result comes from an attribute of the object named
            // in the criteria, not from a filter search.
            ARCAObject sourceObject = searchParameters.getSourceObject();
            ARCAAttributeName sourceAttributeName = searchParameters.getSourceAttributeName();
            int sourceAttributeFormat = searchParameters.getSourceAttributeFormat();

            // Le domaine de l'objet de reference au format ARCAIdentifier
            if (sourceAttributeFormat == RelationRule.FORMAT_DN)
            {
                // Format 0 means the attribute holds ARCAIdentifier values.
                Set groupsSetIdSet = sourceObject.getARCAIndentifierAttributeSet(sourceAttributeName);

                // No identifier means no result. The shared immutable empty list is returned
                // without a directory call, so callers cannot add to it.
                if (groupsSetIdSet.isEmpty())
                    return Collections.EMPTY_LIST;

                // This call receives neither the search base nor the scope, so a domain given in
                // the criteria does not narrow this path.
                return groupsSetDAO.getGroupsSetByIdSet(groupsSetIdSet, attributeSet);
            }

            // Le domaine de l'objet de reference au format String
            else
            {
                // Any other format means the attribute holds RDN values. Arrays.asList gives a
                // fixed-size view of the array.
                List groupsSetRDNValueList =
                        Arrays.asList(sourceObject.getStringAttributeArray(sourceAttributeName));

                if (groupsSetRDNValueList.isEmpty())
                    return Collections.EMPTY_LIST;

                // Unlike the identifier path, the current base and scope apply here.
                return groupsSetDAO.getGroupsSetByRDNValueList(searchParameters.getSearchBaseId(),
                                                               searchParameters.getSearchScope(),
                                                               groupsSetRDNValueList,
                                                               attributeSet);
            }
        }

        // Le domaine de recherche a été construit avec
        // nom de l'attribut + operateur + valeur
        else
        {
            // Ajoute le filtre d'objectClass
            searchParameters.add(groupsSetSchemaInfo.getObjectClassSearchArgument());

            // The objectClass argument was added after buildSearchParameters, so the full filter
            // combines the criteria with it and matches only groups-set entries.
            return groupsSetDAO.getGroupsSetByFilter(searchParameters.getSearchBaseId(),
                                                     searchParameters.getSearchScope(),
                                                     searchParameters.toFullLDAPFilter(),
                                                     attributeSet);
        }
    }


    /**
     *
     * Retourne une liste de GroupsSet repondant aux critères de recherche
     * (searchCriteria) fournis ET contenus dans la hiérarchie de domaine
     * dont la racine est nommée par rootDomain.
     *
     * @param   rootDomain      Nom du domaine racine où s'effectue la recherche.
     * @param   searchCriteria  Argument obligatoire de la recherche
     * @param   attributes      Liste des attributs de l'objet a retourner
     * @return                  Une liste de GroupsSet repondant aux criteres
     *                          de recherche
     * @throws  ARCASearchCriteriaException
     * @throws  ARCASystemException
     * @throws  ARCADirectoryException
     */
    public List getGroupsSet(String rootDomain,
                             ARCASearchCriteria searchCriteria,
                             ARCAAttributeName[] attributes)
            throws ARCASearchCriteriaException, ARCASystemException, ARCADirectoryException
    {
        // Le parametre 'searchCriteria' est obligatoire
        // -> Si vide, retour d'une exception
        if (searchCriteria.isEmpty())
        {
            // This empty check runs before the root domain is resolved, so empty criteria never
            // reach the directory.
            ARCALogService.warning("GroupsSetFinder.getGroupsSet() - Argument 'searchCriteria' is empty");
            throw new ARCAEmptySearchCriteriaException();
        }

        // Le domaine racine de la hiéarchie de domaine
        // doit exister -> sinon retour d'une exception
        ARCAIdentifier rootDomainId = groupsSetDAO.getRootDomainId(rootDomain);

        // The name is resolved by groupsSetDAO, but its existence is checked in the
        // generic-entity-domain table. This check runs before the criteria are validated, so a
        // missing root is reported even when the criteria are also wrong.
        if (! genericEntityDomainDAO.entryExists(rootDomainId))
        {
            ARCALogService.warning("GroupsSetFinder.getGroupsSet() - "
                                   + "RootDomain '" + rootDomain + "'"
                                   + " does not exists");
            throw new ARCAObjectNotFoundException(rootDomainId);
        }

        // Le domaine de recherche par defaut est :
        // - Le domaine racine de hiérarchie de domaine passée en argument
        // - La recherche se fait sur l'arbre entier
        SearchParameters searchParameters =
                new SearchParameters(rootDomainId,
                                     LDAPConnection.SCOPE_SUB);

        // Le critère de recherche est contrôlé et le domaine de recherche
        // est modifié en fonction des paramères contenus dans le critère
        buildSearchParameters(searchParameters, searchCriteria, GroupsSet.class);

        // Le liste des attributs est transformée en Set
        // les valeurs null sont supprimées
        Set attributeSet = asHashSet(attributes);
        // From here the flow matches the other overload. Only the default base differs:
        // rootDomainId instead of the groups-set base.
        clearSearchAttributes(attributeSet);

        // Si le domaine de recherche a été construit avec un objet de réference
        // (ARCAObject)
        if (searchParameters.useSourceObject())
        {
            ARCAObject sourceObject = searchParameters.getSourceObject();
            ARCAAttributeName sourceAttributeName = searchParameters.getSourceAttributeName();
            int sourceAttributeFormat = searchParameters.getSourceAttributeFormat();

            // Le domaine de l'objet de reference au format ARCAIdentifier
            if (sourceAttributeFormat == RelationRule.FORMAT_DN)
            {
                Set groupsSetIdSet = sourceObject.getARCAIndentifierAttributeSet(sourceAttributeName);

                if (groupsSetIdSet.isEmpty())
                    return Collections.EMPTY_LIST;

                // As in the other overload, the identifier path ignores base and scope, so its
                // result is not limited to the root domain hierarchy.
                return groupsSetDAO.getGroupsSetByIdSet(groupsSetIdSet, attributeSet);
            }

            // Le domaine de l'objet de reference au format String
            else
            {
                List groupsSetRDNValueList =
                        Arrays.asList(sourceObject.getStringAttributeArray(sourceAttributeName));

                if (groupsSetRDNValueList.isEmpty())
                    return Collections.EMPTY_LIST;

                return groupsSetDAO.getGroupsSetByRDNValueList(searchParameters.getSearchBaseId(),
                                                               searchParameters.getSearchScope(),
                                                               groupsSetRDNValueList,
                                                               attributeSet);
            }
        }

        // Le domaine de recherche a été construit avec
        // nom de l'attribut + operateur + valeur
        else
        {
            // Ajoute le filtre d'objectClass
            searchParameters.add(groupsSetSchemaInfo.getObjectClassSearchArgument());

            // The filter search runs under rootDomainId unless a domain criterion replaced the
            // base.
            return groupsSetDAO.getGroupsSetByFilter(searchParameters.getSearchBaseId(),
                                                     searchParameters.getSearchScope(),
                                                     searchParameters.toFullLDAPFilter(),
                                                     attributeSet);
        }
    }


    /**
     * Controle qu'un critere de recherche est correct
     *
     * @param searchCriterion Le critere de recherche a contrôler
     * @throws ARCASearchCriteriaException
     *         Le criterion de recherche ne correspond pas
     *         au critère de recherche imposé par la méthode
     *         (type de critère de recherche ou attribut de recherche
     *         incorrect.
     * @throws ARCASystemException
     */
    public void validateSearchCriterion(ARCASearchCriterion searchCriterion)
            throws ARCASearchCriteriaException, ARCASystemException
    {
        // This fixes the object class to GroupsSet for the generic validation in the superclass.
        super.validateSearchCriterion(GroupsSet.class, searchCriterion);
    }


    /************************************************************************
     *  Methodes ajoutant un critère de recherche au domaine de recherche
     */

    /**
     * Ajoute à la fois :
     * - le critère de recherche contrôlé
     * - le domaine de recherche précisé dans le critère
     * - la valeur de "sub-tree" à utiliser pour la recherche
     *
     * @param searchParameters Propriétés du critère de recherche
     * @param searchCriteriaValidator Validateur des critères de recherche
     * @param objectClass Classe d'objet qui sera retourné par la recherche
     * @param searchCriterion Critère de recherche
     *
     * @throws ARCASearchCriteriaException
     *         Le criterion de recherche ne correspond pas
     *         au critère de recherche imposé par la méthode
     *         (type de critère de recherche ou attribut de recherche
     *         incorrect.
     * @throws ARCASystemException
     */
    protected void addSearchCriterion(SearchParameters searchParameters,
                                      SearchCriteriaValidator searchCriteriaValidator,
                                      Class objectClass,
                                      GenericEntityDomainSC searchCriterion)
            throws ARCASearchCriteriaException, ARCASystemException
    {
        // Validation comes first, so a domain that is not a groups-set domain never becomes the
        // search base.
        validateSearchCriterion(objectClass, searchCriterion);

        searchCriteriaValidator.addSearchCriterion(searchCriterion, false, false);

        // This replaces the default base set by the caller; with several domain criteria the last
        // one processed wins. The scope then becomes 2 (whole subtree) or 1 (one level), following
        // getSubTree().
        searchParameters.setSearchBaseId(searchCriterion.getGenericEntityDomain().getARCAIdentifier());

        // Recherche sur l'arbre entier ou sur un seul niveau
        if (searchCriterion.getSubTree())
            searchParameters.setSearchScope(2);
        else
            searchParameters.setSearchScope(1);
    }


    /**
     * Controle qu'un critere de recherche est correct
     *
     * @param objectClass         Classe d'objet qui sera retourné par la recherche
     * @param searchCriterion Critere de recherche à contrôler
     * @throws ARCASearchCriteriaException
     * @throws ARCASystemException
     */
    protected void validateSearchCriterion(Class objectClass,
                                           GenericEntityDomainSC searchCriterion)
            throws ARCASearchCriteriaException, ARCASystemException
    {
        GenericEntityDomain genericEntityDomain = searchCriterion.getGenericEntityDomain();

        // instanceof is false for null, so a criterion without a domain is rejected as well.
        if (! (genericEntityDomain instanceof GroupsSetDomain))
        {
            ARCALogService.warning("GroupsSetFinder.getGroupsSet() - "
                                   + "SearchCriterion '" + searchCriterion + "'"
                                   + " - GenericEntityDomain property"
                                   + " is not an groups-set domain");
            throw new ARCAIllegalSearchCriterionException(searchCriterion);
        }
    }

}
