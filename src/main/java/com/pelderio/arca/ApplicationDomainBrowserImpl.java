/*
 * Builds an in-memory view of application domains once, in the constructor: it reads all generic
 * entity domain entries, keeps only those at or below an application node, and then sets their
 * hierarchical relations. An entry whose first relative identifier equals applicationRDN becomes a
 * root domain. It is named after its parent's RDN value and added to rootList as well as the id
 * map. Deeper entries under such a node are only registered in the id map. Lookups delegate to the
 * inherited getDomainById and getDomainOf and cast the result to ApplicationDomain.
 */
package com.pelderio.arca;

import com.pelderio.arca.interfaces.ApplicationDomainBrowser;

import java.util.List;

import netscape.ldap.LDAPEntry;

/**
 *
 * ApplicationDomain Browser
 *
 * Manage a virtual image of directory for applicative Domains.
 * Include Navigation base method for existing domains.
 *
 */
class ApplicationDomainBrowserImpl extends GenericEntityDomainBrowserImpl implements ApplicationDomainBrowser {
    private ApplicationDomainFactory applicationDomainFactory;
    /**
     * The relative identifier that marks an application node under each root domain entry; it is
     * compared with the first relative identifier of each loaded domain.
     */
    private ARCARelativeIdentifier applicationRDN;

    public ApplicationDomainBrowserImpl(ARCAContextManager contextManager, ARCAUserSession userSession) throws ARCASystemException, ARCADirectoryException {
        super(contextManager, userSession);
        // Any failure, checked or not, is passed on unchanged to the caller.
        try {

        applicationRDN = new ARCARelativeIdentifier(contextManager.getObjectDITInfoManager().getGenericEntityDomainDITInfo().getApplicationRDN());
        applicationDomainFactory = new ApplicationDomainFactory(contextManager);

        // Domains are loaded before relations are set. Both steps run only here, so the view
        // reflects the directory at construction time.
        loadDomains();
        setHierarchicalRelations();

        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public ApplicationDomain getDomain(ARCAIdentifier domainId) throws ARCADirectoryException {
        return (ApplicationDomain)super.getDomainById(domainId);
    }

    public ApplicationDomain getDomainByRootName(String rootName) throws ARCADirectoryException {
        ARCAIdentifier domainId;

        domainId = super.genericEntityDomainDITInfo.getBaseId();
        domainId = domainId.add(new ARCARelativeIdentifier(genericEntityDomainDITInfo.getRDNAttributeName(), rootName));
        // Builds the same id as ApplicationDAO.getRootDomainId: base id, then the root's RDN, then
        // applicationRDN.
        domainId = domainId.add(applicationRDN);
        return getDomain(domainId);
    }

    public ApplicationDomain getDomainOf(Application application) throws ARCADirectoryException {
        return (ApplicationDomain)super.getDomainOf(application);
    }

    /**
     * Load all domains from directory and store them in internal structures.
     * Unhandle all domains not being applicative ones.
     */
    private void loadDomains() throws ARCASystemException, ARCADirectoryException {
        List ldapEntryList;
        LDAPEntry ldapEntry;
        ApplicationDomain applicationDomain;
        ARCAIdentifier domainId;
        ARCAIdentifier tempId;
        String domainName;

        // Infrastructure entries come back in this list too; the loop below filters them out.
        ldapEntryList = genericEntityDomainDAO.getLDAPEntryList();

        for (int i = 0; i < ldapEntryList.size(); i++) {
            ldapEntry = (LDAPEntry) ldapEntryList.get(i);
            domainId = new ARCAIdentifier(ldapEntry.getDN());
            // An application node is a root. Example: an entry whose first RDN is applicationRDN,
            // directly under a parent whose RDN value is Sales, becomes the root domain named
            // Sales.
            if (domainId.getFirstRelativeIdentifier().equals(applicationRDN)) {
                domainName = domainId.getParent().getFirstRelativeIdentifier().getValue();
                applicationDomain = applicationDomainFactory.getApplicationDomain(ldapEntry, false, domainName);
                rootList.add(applicationDomain);
                idToGenericEntityDomainMap.put(applicationDomain.getARCAIdentifier(), applicationDomain);
            } else {
                tempId = domainId;
                // Walks up the ancestors toward the domain base id. The first application node
                // found marks the entry as applicative, and reaching the base without one leaves
                // the entry unhandled.
                while (!tempId.equals(genericEntityDomainDITInfo.getBaseId())) {
                    if (tempId.getFirstRelativeIdentifier().equals(applicationRDN)) {
                        // Non-root applicative domains get no root name and are not added to
                        // rootList.
                        applicationDomain = applicationDomainFactory.getApplicationDomain(ldapEntry, false);
                        idToGenericEntityDomainMap.put(applicationDomain.getARCAIdentifier(), applicationDomain);
                        break;
                    } else {
                        tempId = tempId.getParent();
                    }
                }
            }
        }
    }

    /**
     * Rethrows any throwable, checked ones included, without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
