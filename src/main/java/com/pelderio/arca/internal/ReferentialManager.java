package com.pelderio.arca.internal;

import com.pelderio.arca.ARCAInternalException;
import com.pelderio.arca.ARCALogService;
import com.pelderio.arca.ARCASystemException;
import com.pelderio.arca.config.ARCAGenConfig;
import com.pelderio.arca.config.ARCAGenReferentialCfg;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class manages the different referentials for all domains.
 */
public class ReferentialManager {

    //------------------------------------------------------------
    // Fields
    //------------------------------------------------------------
    /** Map of flat referential descriptors (key=referentialName, value=FlatReferentialDescriptor). */
    private Map referentialNameToFlatReferentialDescriptorMap = new HashMap();
    /** Map of hierarchical referential descriptors (key=referentialName, value=HierarchicalReferentialDescriptor). */
    private Map referentialNameToHierarchicalReferentialDescriptorMap = new HashMap();
    /** Map of referential descriptors (key=referentialName, value=ReferentialDescriptor). */
    private Map referentialNameToReferentialDescriptorMap = new HashMap();

    //------------------------------------------------------------
    // Constructor
    //------------------------------------------------------------
    public ReferentialManager(ARCAGenConfig generalConfig) throws ARCASystemException {
        // Initialize referential descriptor map
        ARCAGenReferentialCfg referentialConfig;
        FlatReferentialDescriptor flatReferentialDescriptor;
        HierarchicalReferentialDescriptor hierarchicalReferentialDescriptor;
        // Any descriptor that fails validation, or an unknown type, aborts the whole manager. No
        // partial map is kept.
        for (Iterator referentialIt = generalConfig.getReferentialsConfig().getReferentialConfigList().iterator(); referentialIt.hasNext();) {
        	referentialConfig = (ARCAGenReferentialCfg) referentialIt.next();

            // 0 = flat referential, 1 = hierarchical referential
            switch (referentialConfig.getReferentialType()) {
            	case ARCAGenReferentialCfg.FLAT:
                    flatReferentialDescriptor = new FlatReferentialDescriptor(referentialConfig);
                    // Each descriptor goes into the general map and into exactly one typed map. A
                    // repeated name replaces the earlier entry in the general map. If the two
                    // entries differ in type, the earlier one stays in its own typed map.
                    this.referentialNameToReferentialDescriptorMap.put(referentialConfig.getReferentialName(), flatReferentialDescriptor);
                    this.referentialNameToFlatReferentialDescriptorMap.put(referentialConfig.getReferentialName(), flatReferentialDescriptor);
                    break;
            	case ARCAGenReferentialCfg.HIERARCHICAL:
                    hierarchicalReferentialDescriptor = new HierarchicalReferentialDescriptor(referentialConfig);
                    this.referentialNameToReferentialDescriptorMap.put(referentialConfig.getReferentialName(), hierarchicalReferentialDescriptor);
                    this.referentialNameToHierarchicalReferentialDescriptorMap.put(referentialConfig.getReferentialName(), hierarchicalReferentialDescriptor);
                	break;
            	// Only 0 and 1 are accepted. Any other value is logged and stops construction.
            	default:
                    ARCALogService.alert("[Referentials] ReferentialManager() - Unexpected referential type value: '" + referentialConfig.getReferentialType() + "'");
                    throw new ARCAInternalException(getClass().getName(),
                    								"ReferentialManager(ARCAGenConfig)",
                                                    "Unexpected referential type value: '" + referentialConfig.getReferentialType() + "'");
            }
        }
    }
    //------------------------------------------------------------
    // Service methods
    //------------------------------------------------------------
    /**
     * Returns the flat referential descriptor representing the specified referential name.
     * @param referentialName the referential name.
     * @return the descriptor representing the specified referential name
     *         or <code>null</code> if it does not match a flat referential.
     */
    public FlatReferentialDescriptor getFlatReferentialDescriptor(String referentialName) {
        // Returns null both for an unknown name and for a name that belongs to a hierarchical
        // referential.
        return (FlatReferentialDescriptor) this.referentialNameToFlatReferentialDescriptorMap.get(referentialName);
    }

    /**
     * Returns the hierarchical referential descriptor representing the specified referential name.
     * @param referentialName the referential name.
     * @return the descriptor representing the specified referential name
     *         or <code>null</code> if it does not match a hierarchical referential.
     */
    public HierarchicalReferentialDescriptor getHierarchicalReferentialDescriptor(String referentialName) {
        // Returns null both for an unknown name and for a name that belongs to a flat referential.
        return (HierarchicalReferentialDescriptor) this.referentialNameToHierarchicalReferentialDescriptorMap.get(referentialName);
    }

    /**
     * Returns the referential descriptor representing the specified referential name.
     * @param referentialName the referential name.
     * @return the descriptor representing the specified referential name
     *         or <code>null</code> if no corresponding referential was found.
     */
    public ReferentialDescriptor getReferentialDescriptor(String referentialName) {
        return (ReferentialDescriptor) this.referentialNameToReferentialDescriptorMap.get(referentialName);
    }
}
