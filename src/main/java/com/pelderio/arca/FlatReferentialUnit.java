package com.pelderio.arca;

import com.pelderio.arca.internal.FlatReferentialDescriptor;

import netscape.ldap.LDAPEntry;

/**
** Une unité ARCA de référentiel stocké à plat (c'est à dire sans branche).
** @see FlatReferentialDescriptor
*/
public class FlatReferentialUnit extends ReferentialUnit
{ //
  // Données membres
  //
  protected String idValue;

  //
  // Constructeur
  //
  FlatReferentialUnit(ARCAContextManager mgr, LDAPEntry entry, FlatReferentialDescriptor referentialDescriptor)
  { super(mgr, entry, referentialDescriptor);
  }

  //
  // Accesseur
  //

  /**
  ** Renvoyer la valeur de l'identifiant (sans la clef)
  */
  public String getId()
  { if (idValue == null)
      idValue = getARCAIdentifier().getFirstRelativeIdentifier().getValue();
    // The value is computed on first call from the first relative identifier and then cached.
    return idValue;
  }
}
