package com.pelderio.arca;

import com.pelderio.arca.internal.FlatReferentialDescriptor;

/**
** Information sur un référentiel (sans branche).
*/
public class FlatReferentialInfo extends ReferentialInfo
{ //
  // Constructeur
  //
  FlatReferentialInfo(FlatReferentialDescriptor flatRD)
  { super(flatRD);
  }
}
