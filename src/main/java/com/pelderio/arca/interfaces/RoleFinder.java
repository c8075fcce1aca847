package com.pelderio.arca.interfaces;

import com.pelderio.arca.ARCADirectoryException;
import com.pelderio.arca.ARCASearchCriteriaException;
import com.pelderio.arca.ARCASystemException;
import com.pelderio.arca.search.ARCASearchCriteria;
import com.pelderio.arca.search.ARCASearchCriterion;

import java.util.List;

/**
 * Fournisseur de service de recherche sur les rôles ARCA.
 */
public interface RoleFinder
{
    /**
     * Recherche sur les rôles.
     *
     * @param searchCriteria Critères de recherche utilisés pour la recherche.
     * @param secured true pour effectuer une recherche avec sécurité, false pour effectuer une recherche sans sécurité
     * @return Une liste de rôles correspondant aux critères de recherche.
     * @throws ARCADirectoryException
     * @throws ARCASystemException - Si un problème technique apparaît dans l'exécution de la méthode.
     * @throws ARCASearchCriteriaException
     */
    public List getRole(ARCASearchCriteria searchCriteria, boolean secured) throws ARCASystemException, ARCADirectoryException, ARCASearchCriteriaException;

    /**
     * Valide la construction d'un critère de recherche sur les rôles.
     *
     * @param criterion critère de recherche à valider
     * @throws ARCASystemException
     * @throws ARCASearchCriteriaException
     */
    public void validateSearchCriterion(ARCASearchCriterion criterion) throws ARCASystemException, ARCASearchCriteriaException;
}
