package com.pelderio.arca;

import com.pelderio.arca.interfaces.GroupsSetDomainBrowser;

import java.util.List;

import netscape.ldap.LDAPEntry;

/**
 * GroupsSetDomainBrowserImpl is the implementation for a GroupsSetDomainBrowser.
 */
class GroupsSetDomainBrowserImpl extends GenericEntityDomainBrowserImpl
        implements GroupsSetDomainBrowser {
    private GroupsSetDomainFactory groupsSetDomainFactory;
    private ARCARelativeIdentifier groupsSetRDN;

    /**
     * Constructor for GroupsSetDomainBrowserImpl.
     * 
     * @param userSession ARCAUserSession
     * @throws ARCASystemException ARCASystemException
     * @throws ARCADirectoryException ARCADirectoryException
     */
    public GroupsSetDomainBrowserImpl(ARCAContextManager mgr,
            ARCAUserSession userSession) throws ARCASystemException,
            ARCADirectoryException {
        super(mgr, userSession);

        // Order matters: loadDomains needs groupsSetRDN and the factory, and
        // setHierarchicalRelations needs the domains loadDomains puts in the map and root list.
        try {
            //----- Relative Distinguished Name
            groupsSetRDN = new ARCARelativeIdentifier(mgr
                .getObjectDITInfoManager().getGenericEntityDomainDITInfo()
                .getGroupsSetRDN());

            //----- Factory
            groupsSetDomainFactory = new GroupsSetDomainFactory(mgr);

            //----- Loads all domains
            loadDomains();

            //----- Sets the tree of domains
            setHierarchicalRelations();
        } catch (Throwable exc) {
            // Rethrows unchanged, so checked exceptions from loading reach the caller as declared.
            throw sneakyThrow(exc);
        }
    }

    /**
     * Returns the GroupsSetDomain corresponding to the specified id.
     * 
     * @param id the groupsSet id
     * @return GroupsSetDomain
     */
    public GroupsSetDomain getDomain(ARCAIdentifier id)
            throws ARCADirectoryException {
        return (GroupsSetDomain) super.getDomainById(id);
    }

    /**
     * Returns the GroupsSetDomain based on a root name
     * 
     * @param rootName root name
     * @return GroupsSetDomain
     * @throws ARCADirectoryException ARCADirectoryException
     */
    public GroupsSetDomain getDomainByRootName(String rootName)
            throws ARCADirectoryException {
        ARCAIdentifier id = genericEntityDomainDITInfo.getBaseId();
        id = id.add(new ARCARelativeIdentifier(genericEntityDomainDITInfo
            .getRDNAttributeName(), rootName));
        // Same identifier as GroupsSetDAO.getRootDomainId: base, root RDN, then groupsSetRDN.
        id = id.add(groupsSetRDN);
        return getDomain(id);
    }

    /**
     * Return the GroupsSetDomain of the specified GroupsSet.
     * 
     * @param groupsSet GroupsSet
     * @return GroupsSetDomain
     */
    public GroupsSetDomain getDomainOf(GroupsSet groupsSet)
            throws ARCADirectoryException {
        return (GroupsSetDomain) super.getDomainOf(groupsSet);
    }

    /**
     * Loads all GroupsSetDomains from the Directory.
     * 
     * @throws ARCASystemException ARCASystemException
     * @throws ARCADirectoryException ARCADirectoryException
     */
    private void loadDomains() throws ARCASystemException,
            ARCADirectoryException {

        //----- List of GenericEntityDomains
        List ldapEntryList = genericEntityDomainDAO.getLDAPEntryList();
        for (int i = 0; i < ldapEntryList.size(); i++) {
            LDAPEntry ldapEntry = (LDAPEntry) ldapEntryList.get(i);

            //----- Checks the CV
            ARCAIdentifier groupsSetDomainCV = new ARCAIdentifier(ldapEntry
                .getDN());
            // An entry whose first RDN is groupsSetRDN is a root; the first RDN value of its
            // parent is taken as the root name.
            if (!groupsSetDomainCV.getFirstRelativeIdentifier().equals(
                groupsSetRDN)) {
                //----- Searches the groupsSetRDN

                ARCAIdentifier domainCV = groupsSetDomainCV;
                boolean found = false;

                // Walks up to the base, keeping the entry only if some ancestor's first RDN is
                // groupsSetRDN; otherwise it is skipped and does not appear in the browser.
                while (!domainCV.equals(genericEntityDomainDITInfo.getBaseId())) {
                    if (domainCV.getFirstRelativeIdentifier()
                        .equals(groupsSetRDN)) {
                        found = true;
                        break;
                    }
                    domainCV = domainCV.getParent();
                }
                if (found) {
                    GroupsSetDomain groupsSetDomain = groupsSetDomainFactory
                        .getGroupsSetDomain(ldapEntry, false);
                    //----- Puts domain
                    idToGenericEntityDomainMap.put(groupsSetDomain
                        .getARCAIdentifier(), groupsSetDomain);
                }
            } else {
                //----- Gets the root name
                String rootName = groupsSetDomainCV.getParent()
                    .getFirstRelativeIdentifier().getValue();

                // false skips the objectClass check; the position in the tree alone decides.
                GroupsSetDomain groupsSetDomain = groupsSetDomainFactory
                    .getGroupsSetDomain(ldapEntry, false, rootName);

                //----- Put root
                rootList.add(groupsSetDomain);
                //----- Puts domains
                idToGenericEntityDomainMap.put(groupsSetDomain
                    .getARCAIdentifier(), groupsSetDomain);
            }
        }
    }

    /**
     * Rethrows the given throwable unchanged, even if it is a checked
     * exception not declared by the caller.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(
            Throwable thrown) throws T {
        throw (T) thrown;
    }
}
