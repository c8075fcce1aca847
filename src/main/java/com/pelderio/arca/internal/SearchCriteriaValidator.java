package com.pelderio.arca.internal;

import com.pelderio.arca.ARCACombinedOnlySearchCriterionViolationException;
import com.pelderio.arca.ARCALogService;
import com.pelderio.arca.ARCASearchCriteriaException;
import com.pelderio.arca.ARCASelfCombinedSearchCriterionViolationException;
import com.pelderio.arca.ARCASingleSearchCriterionViolationException;
import com.pelderio.arca.search.ARCASearchCriterion;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Checks some constraints to ensures that the provided SearchCriteria object is consistent.
 * These constraints are:
 * <li>A SearchCriteria which contains a combinedOnly SearchCriterion object required to have others
 * SearchCriteria objects than this one.
 * <li>A SearchCriteria object which contains a single SearchCriteria object cannot have other SearchCriteria objects.
 * 
 */
public class SearchCriteriaValidator {
    /**
     * Set only by setSingleSearchCriterion. Once set, every addSearchCriterion and any further
     * setSingleSearchCriterion throws until clear().
     */
    private ARCASearchCriterion singleSearchCriterion;

    /**
     * Each added criterion joins exactly one of this list or combinedOnlySearchCriterionList,
     * depending on its combinedOnly flag. validate() compares the two.
     */
    private List defaultSearchCriterionList;

    /**
     * Holds criteria flagged as not self-combinable. Each new one of that kind is checked against
     * these.
     */
    private List notSelfCombinableSearchCriterionList;

    private List combinedOnlySearchCriterionList;

    /**
     * Every accepted criterion in insertion order. Any entry here blocks a later
     * setSingleSearchCriterion.
     */
    private List allSearchCriterionList;
    
    /**
     * Construct an object that ensures that a SearchCriteria object is valid before searching.
     */
    public SearchCriteriaValidator() {
        singleSearchCriterion = null;
        
        defaultSearchCriterionList = new ArrayList();

        combinedOnlySearchCriterionList = new ArrayList();

        notSelfCombinableSearchCriterionList = new ArrayList();

        allSearchCriterionList = new ArrayList();
    }

    /**
     * Add the search criterion specified in the provided search criteria object.
     * 
     * @param searchCriterion
     *      the SearchCriterion to add
     * @param combinedOnly
     *      if this SearchCriterion can only be used combined with other SearchCriterion objects
     * @param selfCombinable
     *      if this SearchCriterion can be used with an SearchCriterion of the same class
     * @exception ARCASearchCriteriaException
     *      thrown if one of the managed combinations between SearchCriterion objects is not respected
     */
    public void addSearchCriterion(ARCASearchCriterion searchCriterion, boolean combinedOnly, boolean selfCombinable)
    throws ARCASearchCriteriaException {
        // A single criterion excludes all others, so any add after it fails.
        if (singleSearchCriterion != null) {
            ARCALogService.warning(
                    new StringBuffer("[SearchRules]")
                    .append(" SearchCriteriaValidator.addSearchCriterion()")
                    .append(" - SearchCriteria object contains a single-only SearchCriterion object: ").append(singleSearchCriterion).toString());
            
            throw new ARCASingleSearchCriterionViolationException(singleSearchCriterion.getClass().getName());
        }
        
        // A non-self-combinable criterion is checked only against earlier non-self-combinable
        // ones. Self-combinable criteria are never checked or recorded here.
        if (!selfCombinable) {
            for (int i = 0; i < notSelfCombinableSearchCriterionList.size(); i++) {
                ARCASearchCriterion notSelfCombinaleSearchCriterion = (ARCASearchCriterion) notSelfCombinableSearchCriterionList.get(i);

                if (notSelfCombinaleSearchCriterion.equalsIgnoreArguments(searchCriterion)) {
                    ARCALogService.warning(
                            new StringBuffer("[SearchRules]")
                            .append(" SearchCriteriaValidator.addSearchCriterion()")
                            .append(" - SearchCriteria object contains 2 or more non-self-combinable SearchCriterion objects").toString());
                    
                    throw new ARCASelfCombinedSearchCriterionViolationException(searchCriterion.getClass().getName());
                }
            }
            
            // Recorded only after passing the check, so the first occurrence is kept and the later
            // one is rejected.
            notSelfCombinableSearchCriterionList.add(searchCriterion);
        }
        
        if (combinedOnly) { 
            combinedOnlySearchCriterionList.add(searchCriterion);
        } else {
            defaultSearchCriterionList.add(searchCriterion);
        }
        
        allSearchCriterionList.add(searchCriterion);
    }

    /**
     * Remove all elements from lists and reset the single SearchCriterion.
     */
    public void clear() {
        // Resets every list and the single criterion so the validator can be reused for another
        // SearchCriteria.
        singleSearchCriterion = null;
        
        defaultSearchCriterionList.clear();
        
        combinedOnlySearchCriterionList.clear();

        notSelfCombinableSearchCriterionList.clear();
        
        allSearchCriterionList.clear();
    }

    /**
     * Return an Iterator on the searchCriterion list.
     * 
     * @return
     *      the iterator on the searchCriterion list
     */
    public Iterator getAll() {
        // The iterator reads the live list. ArrayList iterators are fail-fast, so calling add or
        // clear while iterating makes the next iteration step throw
        // ConcurrentModificationException.
        return allSearchCriterionList.iterator();
    }

    /**
     * Return the single SearchCriterion object, or <code>null</code> if none is set.
     * 
     * @return
     *      a SearchCriterion object
     */
    public ARCASearchCriterion getSingleSearchCriterion() {
        return singleSearchCriterion;
    }
    
    /**
     * Return <code>true</code> if this object is initialized with single SearchCriterion.
     * 
     * @return
     *      <li><code>true</code> if this object is initialized with single SearchCriterion.
     *      <li><code>false</code> in other cases.
     */
    public boolean hasSingleSearchCriterion() {
        if (singleSearchCriterion != null) {
            return true;
        }
        
        return false;
    }
    
    /**
     * Set the SearchCriterion specified to be returned by getSingleSearchCriterion().
     * 
     * @param singleSearchCriterion
     *      a not-null SearchCriterion object
     * @exception ARCASearchCriteriaException
     *      thrown if this object contains already some SearchCriterion objects. 
     */
    public void setSingleSearchCriterion(ARCASearchCriterion singleSearchCriterion) 
    throws ARCASearchCriteriaException {
        if (this.singleSearchCriterion != null) {
            ARCALogService.warning(
                    new StringBuffer("[SearchRules]")
                    .append(" SearchCriteriaValidator.setSingleSearchCriterion()")
                    .append(" - SearchCriteria contains already a single-only SearchCriterion object: ").append(this.singleSearchCriterion).toString());
            
            throw new ARCASingleSearchCriterionViolationException(this.singleSearchCriterion.getClass().getName());
        }

        // The single criterion must be the first and only one. Setting it after any add fails.
        if (!allSearchCriterionList.isEmpty()) {
            ARCALogService.warning(
                    new StringBuffer("[SearchRules]")
                    .append(" SearchCriteriaValidator.setSingleSearchCriterion()")
                    .append(" - SearchCriteria contains already other ")
                    .append(" SearchCriterion objects").toString());
            
            throw new ARCASingleSearchCriterionViolationException(singleSearchCriterion.getClass().getName());
        }

        this.singleSearchCriterion = singleSearchCriterion;
    }
    
    /**
     * Validate the SearchCriteria object.
     * 
     * @exception ARCASearchCriteriaException
     *      thrown if there are some constraints violations
     */
    public void validate() throws ARCASearchCriteriaException {
        // The only rule deferred until validate(): combined-only criteria need at least one
        // default criterion beside them. An empty validator, or one holding only a single
        // criterion, passes.
        if ((!combinedOnlySearchCriterionList.isEmpty()) && (defaultSearchCriterionList.isEmpty())) {
            ARCALogService.warning(
                    new StringBuffer("[SearchRules]")
                    .append(" SearchCriteriaValidator.validate()")
                    .append(" - SearchCriteria contains a combined-only SearchCriterion without any other SearchCriterion objects: ").append(singleSearchCriterion).toString());
         
            throw new ARCACombinedOnlySearchCriterionViolationException();
        }
    }
}
