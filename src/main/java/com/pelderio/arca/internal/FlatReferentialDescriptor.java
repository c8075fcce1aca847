/*
 * A referential descriptor that adds nothing to ReferentialDescriptor and only passes the
 * configuration on.
 */
package com.pelderio.arca.internal;

import com.pelderio.arca.ARCASystemException;
import com.pelderio.arca.config.ARCAGenReferentialCfg;

public class FlatReferentialDescriptor extends ReferentialDescriptor {

	public FlatReferentialDescriptor(ARCAGenReferentialCfg referentialConfig) throws ARCASystemException {
		super(referentialConfig);
	}

}
