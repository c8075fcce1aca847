package com.pelderio.arca;

import com.pelderio.arca.internal.HierarchicalReferentialDescriptor;

import netscape.ldap.LDAPEntry;

/**
 * Factory pour la création des objets de type HierarchicalReferentialUnit.
 */
class HierarchicalReferentialUnitFactory extends ReferentialUnitFactory
{
    public HierarchicalReferentialUnitFactory(ARCAContextManager mgr, HierarchicalReferentialDescriptor referentialDescriptor)
    {
        super(mgr, referentialDescriptor);
    }

    
    /**
     * Création d'une unité de référentiel.
     * Si <strong>check</strong> est vrai, l'entrée doit appartenir au référentiel, sinon une ClassCastException est levée.
     */
    public HierarchicalReferentialUnit getHierarchicalReferentialUnit(LDAPEntry entry, boolean check)
    {
        // When check is false, the entry is wrapped without any membership test. The DAO passes
        // false because its searches are already filtered. A rejected entry is reported as
        // ClassCastException, which getHierarchicalReferentialUnitByIdSet swallows.
        if(check && !isEntryOfReferential(entry))
        {
            ARCALogService.warning(new StringBuffer(getClass().getName())
                .append(".getHierarchicalReferentialUnit() - ")
                .append("L'entrée ").append(entry.getDN()).append(" n'est pas un objet du référential ")
                .append(referentialDescriptor.getReferentialName()).toString());
            throw new ClassCastException(new StringBuffer("L'entrée ").append(entry.getDN())
                .append(" n'est pas un objet du référential ").append(referentialDescriptor.getReferentialName()).toString()); 
        }
        // The cast holds because the constructor accepts only a HierarchicalReferentialDescriptor.
        return new HierarchicalReferentialUnit(mgr, entry, (HierarchicalReferentialDescriptor)referentialDescriptor);
    }
}
