package com.pelderio.arca.internal;

import com.pelderio.arca.ARCAIdentifier;
import com.pelderio.arca.config.ARCAGenIntegrityConstraintCfg;
import com.pelderio.arca.elements.ARCAAttributeName;

// ==================================================
// Integrity constraint
// ==================================================

public class IntegrityConstraint {

	// Logical name of the integrity constraint
	private String name;

	// Enabling flag
	private boolean enabled;

	// Identifier of the base object defining the node floor of the scope 
	// of the directory subtree to be tested
	private ARCAIdentifier baseId;

	// Types of object to be tested
	private String[] objectClassArray;

	// Internal search arguments built from objectClassArray
	private SearchArgument[] objectClassSearchArgumentArray;

	// Name of reference attribute that has to be tested
	private ARCAAttributeName referenceAttributeName;

	// Name of reference attribute that has to be maintained
	private ARCAAttributeName maintainReferenceAttributeName;

	// Indicates if reference attribute that has to be tested is single valued
	private boolean singleValued;

	// Removes orphan reference if integrity problems are encountered
	private boolean removeReference;

	/**
	 * Copies every setting from configuration, then derives objectClassSearchArgumentArray. The
	 * derivation must come last because it reads objectClassArray. The class has no setters.
	 */
	public IntegrityConstraint(ARCAGenIntegrityConstraintCfg integrityConstraintConfig) {
		name = integrityConstraintConfig.getName();
		enabled = integrityConstraintConfig.isEnabled();
		baseId = integrityConstraintConfig.getBaseId();
		// Must not be null, because its length is read below and a null array throws
		// NullPointerException. An empty array yields an empty search argument array.
		objectClassArray = integrityConstraintConfig.getObjectClassArray();
		referenceAttributeName = integrityConstraintConfig.getReferenceAttributeName();
		maintainReferenceAttributeName = integrityConstraintConfig.getMaintainReferenceAttributeName();
		singleValued = integrityConstraintConfig.isSingleValued();
		removeReference = integrityConstraintConfig.isRemoveReference();

		// Initializes internal structures from values of other attributes
		objectClassSearchArgumentArray = new SearchArgument[objectClassArray.length];
		for (int i = 0 ; i < objectClassArray.length ; i++) {
			// Entry i holds an objectClass search argument for objectClassArray[i], so both arrays
			// share length and order.
			objectClassSearchArgumentArray[i] =
				new SearchArgument(
					ARCAAttributeName.ATT_OBJECTCLASS,
					SearchArgument.OP_EQUALS,
					this.objectClassArray[i]);
		}
	}

	/**
	 * @return Returns the baseId.
	 */
	public ARCAIdentifier getBaseId() {
		return baseId;
	}

	/**
	 * @return Returns the maintainReferenceAttributeName.
	 */
	public ARCAAttributeName getMaintainReferenceAttributeName() {
		return maintainReferenceAttributeName;
	}

	/**
	 * @return  <code>true</code> if the constraint is enabled
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return Returns the objectClassArray.
	 */
	public String[] getObjectClassArray() {
		// Returns the internal array. Writing to it changes the stored classes without updating
		// objectClassSearchArgumentArray.
		return objectClassArray;
	}

	/**
	 * @return Returns the objectClassSearchArgumentArray.
	 */
	public SearchArgument[] getObjectClassSearchArgumentArray() {
		// Also returns the internal array, so a caller that modifies it changes the constraint for
		// every later user.
		return objectClassSearchArgumentArray;
	}

	/**
	 * @return Returns the referenceAttributeName.
	 */
	public ARCAAttributeName getReferenceAttributeName() {
		return referenceAttributeName;
	}

	/**
	 * @return  <code>true</code> if the orphan reference must be removed
	 */
	public boolean isRemoveReference() {
		return removeReference;
	}

	/**
	 * @return  <code>true</code>  if the reference attribute that has to be tested is single valued
	 */
	public boolean isSingleValued() {
		return singleValued;
	}

}
