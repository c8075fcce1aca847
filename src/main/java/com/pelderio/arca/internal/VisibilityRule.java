package com.pelderio.arca.internal;

import com.pelderio.arca.PersonSuperDomain;
import com.pelderio.arca.config.ARCAGenVisibilityRuleCfg;

import java.util.Set;

/**
 * A PersonSuperDomain is visible when its identifier is in the configured set.
 */
public class VisibilityRule {
	/* the visible ARCAIdentifier set */
	private Set visiblePersonSuperDomainIdSet;

	/**
	 * Instantiates a new VisibilityRule.
	 * 
	 * @param visibilityRuleConfig
	 *            the ARCAGen search rules configuration for this VisibilityRule
	 */
	public VisibilityRule(ARCAGenVisibilityRuleCfg visibilityRuleConfig) {
		// The configuration's set is kept as is, without copying.
		visiblePersonSuperDomainIdSet = visibilityRuleConfig.getVisiblePersonSuperDomainIdSet();
	}

	/**
	 * Gets the visible ARCAIdentifier set.
	 * 
	 * @return the visible ARCAIdentifier set.
	 */
	public Set getVisiblePersonSuperDomainIdSet() {
		return visiblePersonSuperDomainIdSet;
	}

	/**
	 * Tests the PersonSuperDomain relates to the passed personSuperDomain is visible from by this VisibilityRule.
	 * 
	 * @param personSuperDomain
	 *            the PersonSuperDomain
	 * @return true if the PersonSuperDomain relates to the passed personSuperDomain is visible from by this
	 *         VisibilityRule.
	 */
	public boolean isVisible(PersonSuperDomain personSuperDomain) {
		// Membership uses the identifier's equality. A null set or a null personSuperDomain throws
		// NullPointerException.
		return visiblePersonSuperDomainIdSet.contains(personSuperDomain.getARCAIdentifier());
	}
}
