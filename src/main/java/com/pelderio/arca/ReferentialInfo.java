/*
 * Takes a snapshot of a ReferentialDescriptor: its referential name, whether it names a type
 * attribute and an activity attribute, and a copy of its type values.
 */
package com.pelderio.arca;

import com.pelderio.arca.internal.ReferentialDescriptor;

public abstract class ReferentialInfo {

	protected String referentialName;
	protected boolean hasType;
	protected boolean hasActivityState;
	protected String[] typeValues;


	protected ReferentialInfo(ReferentialDescriptor referentialDescriptor) {
		super();

		this.referentialName = referentialDescriptor.getReferentialName();

		this.hasType =
			(referentialDescriptor.getTypeAttributeName() != null ? true : false);

		// Type values are copied into a new array only when a type attribute exists; otherwise
		// they stay null, so callers should check hasType first. getTypeValues returns this array
		// itself.
		if (this.hasType) {
			this.typeValues =
				new String[referentialDescriptor.getTypeValues().length];

			System.arraycopy(
					referentialDescriptor.getTypeValues(),
					0,
					this.typeValues,
					0,
					referentialDescriptor.getTypeValues().length);
		}
		else
			this.typeValues = null;

		this.hasActivityState =
			(referentialDescriptor.getActivityAttributeName() != null ? true : false);
	}


	public String getReferentialName() {
		return referentialName;
	}

	public String[] getTypeValues() {
		return typeValues;
	}

	public boolean hasActivityState() {
		return hasActivityState;
	}

	public boolean hasType() {
		return hasType;
	}


}
