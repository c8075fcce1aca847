/*
 * Builds the hierarchy description of a referential from its configuration. The superclass first
 * reads the common settings. The constructor then maps the configured hierarchy type and id type
 * onto this class's own constants and copies the parent and hierarchy attribute names and the
 * single-root flag. It also copies the load-roots flag from the DAO configuration. An unrecognised
 * type value is logged as an alert and aborts construction with ARCAInternalException, so a built
 * object never holds an undefined type.
 */
package com.pelderio.arca.internal;

import com.pelderio.arca.ARCAInternalException;
import com.pelderio.arca.ARCALogService;
import com.pelderio.arca.ARCASystemException;
import com.pelderio.arca.config.ARCAGenReferentialCfg;
import com.pelderio.arca.config.ARCAGenReferentialHierarchyCfg;
import com.pelderio.arca.elements.ARCAAttributeName;

public class HierarchicalReferentialDescriptor extends ReferentialDescriptor {

	// Direct LDAP or LDAP fields
	public static final int HIERARCHY_TYPE_LDAP = 0;
	/**
	 * Compare getHierarchyType against these constants, not against the
	 * ARCAGenReferentialHierarchyCfg ones it is mapped from.
	 */
	public static final int HIERARCHY_TYPE_ATTRIBUTE = 1;
	private int hierarchyType;

	// Full DN or relative DN (RDN)
	public static final int ID_TYPE_DN = 0;
	/**
	 * Compare getIdType against these constants: ID_TYPE_DN means a full DN identifies an entry,
	 * ID_TYPE_RDN a relative one.
	 */
	public static final int ID_TYPE_RDN = 1;
	private int idType;

	// LDAP reference field
	private ARCAAttributeName parentAttributeName;

	// Hierarchy field
	private ARCAAttributeName hierarchyAttributeName;

	// Indicates that the whole hierarchy has a single root
	private boolean singleRoot;
	
	// Indicates if root objects must be read
	private boolean loadRoots;

	public HierarchicalReferentialDescriptor(ARCAGenReferentialCfg referentialConfig) throws ARCASystemException {
		super(referentialConfig);
		
		// The configuration constants are mapped case by case rather than copied, so hierarchyType
		// only ever holds HIERARCHY_TYPE_LDAP or HIERARCHY_TYPE_ATTRIBUTE.
		switch (referentialConfig.getHierarchyConfig().getHierarchyType()) {
			case ARCAGenReferentialHierarchyCfg.HIERARCHY_TYPE_LDAP :
				hierarchyType = HIERARCHY_TYPE_LDAP;
				break;
			case ARCAGenReferentialHierarchyCfg.HIERARCHY_TYPE_ATTRIBUTE :
				hierarchyType = HIERARCHY_TYPE_ATTRIBUTE;
				break;
			// Any other configured value is logged and then thrown as an internal error, so the
			// whole descriptor fails to build instead of carrying an unknown type.
			default:
				ARCALogService.alert(
					new StringBuffer("[Referentials] ReferentialName '")
						.append(referentialConfig.getReferentialName())
						.append("' - HierarchyType '")
						.append(referentialConfig.getHierarchyConfig().getHierarchyType())
						.append("' - Unexpected type")
						.toString());
				throw new ARCAInternalException(
					this.getClass().getName(),
					"HierarchicalReferentialDescriptor(ARCAGenReferentialCfg)",
					new StringBuffer("ReferentialName '")
						.append(referentialConfig.getReferentialName())
						.append("' - HierarchyType '")
						.append(referentialConfig.getHierarchyConfig().getHierarchyType())
						.append("' - Unexpected type")
						.toString());
		}
		
		parentAttributeName = referentialConfig.getHierarchyConfig().getParentAttributeName();
		hierarchyAttributeName = referentialConfig.getHierarchyConfig().getHierarchyAttributeName();
		
		// Same mapping and failure path as the hierarchy type, for DN versus RDN identifiers.
		switch (referentialConfig.getHierarchyConfig().getIdType()) {
			case ARCAGenReferentialHierarchyCfg.ID_TYPE_DN :
				idType = ID_TYPE_DN;
				break;
			case ARCAGenReferentialHierarchyCfg.ID_TYPE_RDN :
				idType = ID_TYPE_RDN;
				break;
			default:
				ARCALogService.alert(
					new StringBuffer("[Referentials] ReferentialName '")
						.append(referentialConfig.getReferentialName())
						.append("' - IdType '")
						.append(referentialConfig.getHierarchyConfig().getIdType())
						.append("' - Unexpected type")
						.toString());
				throw new ARCAInternalException(
					this.getClass().getName(),
					"HierarchicalReferentialDescriptor(ARCAGenReferentialCfg)",
					new StringBuffer("ReferentialName '")
						.append(referentialConfig.getReferentialName())
						.append("' - IdType '")
						.append(referentialConfig.getHierarchyConfig().getIdType())
						.append("' - Unexpected type")
						.toString());
		}

		// singleRoot comes from the hierarchy configuration, while loadRoots below comes from the
		// DAO configuration of the same referential.
		singleRoot = referentialConfig.getHierarchyConfig().isSingleRoot();
		
		// Gets loadRoots field
		loadRoots = referentialConfig.getDAOConfig().isLoadRoots();
	}

	public ARCAAttributeName getHierarchyAttributeName() {
		return hierarchyAttributeName;
	}

	public int getHierarchyType() {
		return hierarchyType;
	}

	public int getIdType() {
		return idType;
	}

	public ARCAAttributeName getParentAttributeName() {
		return parentAttributeName;
	}

	public boolean isLoadRoots() {
		return loadRoots;
	}

	public boolean isSingleRoot() {
		return singleRoot;
	}

}
