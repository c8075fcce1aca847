/*
 * Builds every integrity constraint in the general configuration once, when constructed, and
 * afterwards only serves lookups by name through a CIS-keyed map.
 */
package com.pelderio.arca.internal;

import com.pelderio.arca.config.ARCAGenConfig;
import com.pelderio.arca.config.ARCAGenIntegrityConstraintCfg;
import com.pelderio.arca.types.CIS;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class IntegrityConstraintManager {

	// Integrity constraints by case-insensitive name
	private Map nameToIntegrityConstraintMap;

	public IntegrityConstraintManager(ARCAGenConfig generalConfig) {
		nameToIntegrityConstraintMap = new HashMap();

		// Creates the integrity constraints described in the configuration
		Iterator constraintIterator =
			generalConfig.getIntegrityConstraintsConfig().getIntegrityConstraintConfigList().iterator();
		IntegrityConstraint integrityConstraint;
		while (constraintIterator.hasNext()) {
			integrityConstraint =
				new IntegrityConstraint((ARCAGenIntegrityConstraintCfg) constraintIterator.next());
			// Names whose CIS keys are equal collide, and the later constraint in the
			// configuration list replaces the earlier one.
			nameToIntegrityConstraintMap.put(new CIS(integrityConstraint.getName()), integrityConstraint);
		}
	}

	public IntegrityConstraint getIntegrityConstraint(String name) {
		// The name is wrapped in CIS as at insertion so keys compare alike; null when no
		// constraint has that name.
		return (IntegrityConstraint) nameToIntegrityConstraintMap.get(new CIS(name));
	}
}
