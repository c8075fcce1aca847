/*
 * Provides the shared base for browsers over a single referential. It turns activity-state and
 * type search criteria into search arguments, after checking them against the browser's mode and
 * the referential's type rules. Each addSearchCriterion overload first validates the criterion,
 * then registers it with the SearchCriteriaValidator, then appends any matching SearchArgument to
 * the SearchParameters. Those steps share the descriptor, the type rule looked up once at
 * construction, and the activeOnly flag. Subclasses also get helpers that reject units from
 * another referential and drop inactive units from result lists.
 */
package com.pelderio.arca;

import com.pelderio.arca.interfaces.ReferentialUnitBrowser;
import com.pelderio.arca.internal.CombinabilityInfo;
import com.pelderio.arca.internal.ReferentialDescriptor;
import com.pelderio.arca.internal.ReferentialUnitTypeSCRule;
import com.pelderio.arca.internal.SearchArgument;
import com.pelderio.arca.internal.SearchCriteriaValidator;
import com.pelderio.arca.internal.SearchParameters;
import com.pelderio.arca.search.ReferentialUnitActivityStateSC;
import com.pelderio.arca.search.ReferentialUnitTypeSC;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

abstract class ReferentialUnitBrowserImpl extends ARCAObjectFinderImpl implements ReferentialUnitBrowser
{
	private ReferentialDescriptor referentialDescriptor;

	protected ReferentialUnitTypeSCRule referentialUnitTypeSCRule;
	protected boolean activeOnly;


	protected ReferentialUnitBrowserImpl(ARCAContextManager mgr, ARCAUserSession userSession, 
			ReferentialDescriptor referentialDescriptor,
			boolean activeOnly)	
	{
		super(mgr, userSession);

		this.referentialDescriptor  = referentialDescriptor;

		this.activeOnly             = activeOnly;

		// The rule is looked up by referential name. If none is found the field stays null, and
		// the type-criterion validation then rejects every type criterion instead of failing here.
		referentialUnitTypeSCRule   = referentialUnitTypeSCManager.getReferentialUnitTypeSCRule(referentialDescriptor.getReferentialName());
		
		// Replaces any inherited identity properties with a fresh set that holds only the
		// referential name.
		targetIdentityProperties = new Properties();
		targetIdentityProperties.setProperty("ReferentialName", referentialDescriptor.getReferentialName());
	}

	public String getReferentialName()
	{
		return referentialDescriptor.getReferentialName();
	}
	
	/**
	 * In active-only mode an inactive criterion is rejected during validation, and an active one
	 * is registered but adds no search argument. Otherwise the criterion's value picks the
	 * descriptor's active or inactive argument, and a null argument adds nothing. The criterion is
	 * always registered with the fixed flags true and false, whereas type criteria take their
	 * flags from the rule.
	 */
	protected void addSearchCriterion(SearchParameters searchParameters, SearchCriteriaValidator validator, Class targetClass, ReferentialUnitActivityStateSC referentialUnitActivityStateSC)
	throws ARCASystemException, ARCASearchCriteriaException
	{
		validateSearchCriterion(targetClass, referentialUnitActivityStateSC);

		validator.addSearchCriterion(referentialUnitActivityStateSC, true , false );

		if (! activeOnly)
		{
			SearchArgument searchArgument =
				referentialUnitActivityStateSC.getActivityStateValue() ?
						referentialDescriptor.getSearchArgumentActive() :
							referentialDescriptor.getSearchArgumentInactive(); 
			if (searchArgument != null)
				searchParameters.add( searchArgument);
		}
	}

	/**
	 * A criterion with type value v adds the argument (type attribute = v). The referential must
	 * name a type attribute; if it does not, the method logs an alert and throws an internal
	 * exception after validation.
	 */
	protected void addSearchCriterion(SearchParameters searchParameters, SearchCriteriaValidator validator, Class targetClass, ReferentialUnitTypeSC referentialUnitTypeSC)
	throws ARCASystemException, ARCASearchCriteriaException
	{
		validateSearchCriterion(targetClass, referentialUnitTypeSC);

		if (referentialDescriptor.getTypeAttributeName() == null)
		{
			ARCALogService.alert("ReferentialUnitBrowser.addSearchCriterion() - Referential '"+referentialDescriptor.getReferentialName()+"' - TypeAttributeName is not supplied");
			throw new ARCAInternalException( getClass().getName(), 
					"addSearchCriterion(SearchParameters, SearchCriteriaValidator, String, ReferentialUnitTypeSC)", 
					"Referential '"+referentialDescriptor.getReferentialName()+"' - TypeAttributeName is not supplied");
		}

		// The rule is non-null here, because validation would already have thrown if it were
		// missing.
		CombinabilityInfo combinabilityInfo = referentialUnitTypeSCRule.getCombinabilityInfo (referentialUnitTypeSC);
		validator.addSearchCriterion(referentialUnitTypeSC, combinabilityInfo.isCombinedOnly(), combinabilityInfo.isSelfCombinable());

		searchParameters.add( new SearchArgument(
				referentialDescriptor.getTypeAttributeName(),
				SearchArgument.OP_EQUALS, 
				referentialUnitTypeSC.getReferentialUnitTypeValue()));
	}

	/**
	 * Throws an illegal-argument exception, carrying the caller's class and signature, when the
	 * unit's referential name differs from the browser's.
	 */
	protected void checkReferentialUnitArgument(String className, String methodSignature, HierarchicalReferentialUnit referentialUnit)
	throws ARCASystemException
	{
		if (! referentialDescriptor.getReferentialName().equals(referentialUnit.getReferentialName()))
		{
			ARCALogService.alert
			("ReferentialUnitBrowser.checkReferentialUnitArgument() - " +
					"Referential(Browser) '"+referentialDescriptor.getReferentialName()+"' - " +
					"Referential(ReferentialUnit) '"+referentialUnit.getReferentialName()+"' - " +
					"Referentials mismatch");
			throw new ARCAIllegalArgumentException( 
					className, 
					methodSignature, 
					referentialUnit,
					"Referential(Browser) '"+referentialDescriptor.getReferentialName()+"' - " +
					"Referential(ReferentialUnit) '"+referentialUnit.getReferentialName()+"' - " +
			"Referentials mismatch");
		}
	}

	/**
	 * An empty input list is returned as is, not copied. Otherwise a new list holds the active
	 * units in their original order. Every element must be a ReferentialUnit, or the cast fails.
	 */
	protected List filterActiveReferentialUnits(List referentialUnitList)
	{
		if (referentialUnitList.isEmpty())
			return referentialUnitList;

		List filteredReferentialUnitList = new ArrayList();

		for (int i=0; i < referentialUnitList.size(); i++)
		{
			ReferentialUnit referentialUnit = (ReferentialUnit) referentialUnitList.get(i);

			if (referentialUnit.isActive())
				filteredReferentialUnitList.add( referentialUnit );
		}

		return filteredReferentialUnitList;
	}

	protected void validateSearchCriterion(Class targetClass, ReferentialUnitActivityStateSC referentialUnitActivityStateSC)
	throws ARCASystemException, ARCASearchCriteriaException
	{
		// An inactive-state criterion is refused only in active-only mode; active criteria always
		// pass.
		if (activeOnly && ! referentialUnitActivityStateSC.getActivityStateValue())
		{
			ARCALogService.warning
			("ReferentialUnitBrowser.validateSearchCriterion() - " +
					"ReferentialUnitActivityStateSC '"+referentialUnitActivityStateSC+"' - " +
			"Unauthorized search criterion with active-only mode");

			throw new ARCAIllegalSearchCriterionException(referentialUnitActivityStateSC);
		}
	}

	protected void validateSearchCriterion(Class targetClass, ReferentialUnitTypeSC referentialUnitTypeSC)
	throws ARCASearchCriteriaException, ARCASystemException
	{
		// A referential without a type rule cannot be searched by type at all.
		if (referentialUnitTypeSCRule == null)
		{
			throw new ARCAIllegalSearchCriterionException(referentialUnitTypeSC);
		}

		referentialUnitTypeSCRule.validateReferentialUnitTypeSC(referentialUnitTypeSC);
	}
}
