/*
 * Keeps the container RDN and the attribute name used for context RDNs, both read once from an
 * ARCAGenDITApplicationUserContextDITCfg and returned exactly as stored.
 */
package com.pelderio.arca.internal;

import com.pelderio.arca.config.ARCAGenDITApplicationUserContextDITCfg;
import com.pelderio.arca.elements.ARCAAttributeName;

public class ApplicationUserContextDITInfo
{
    public ApplicationUserContextDITInfo(ARCAGenDITApplicationUserContextDITCfg applicationUserContextDITInfo)
    {
        // No validation: null values from the config are kept and later returned by the getters.
        this.containerRDN = applicationUserContextDITInfo.getContainerRDN();
        this.contextRDNAttributeName = applicationUserContextDITInfo.getContextRDNAttributeName();
    }

    public String getContainerRDN() { return this.containerRDN; }

    public ARCAAttributeName getContextRDNAttributeName() { return this.contextRDNAttributeName; }

    private String containerRDN;

    private ARCAAttributeName contextRDNAttributeName;
}
