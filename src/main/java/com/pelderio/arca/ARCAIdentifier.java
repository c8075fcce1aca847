/*
 * Wraps an LDAP distinguished name stored as its lowercased RFC string, so identifiers that differ
 * only in letter case are equal and share a hash code. Navigation methods reparse that string into
 * a DN on each call and return new identifiers, leaving this one unchanged. The hash code and the
 * first relative identifier are computed on first use and cached.
 */
package com.pelderio.arca;

import java.io.Serializable;
import java.util.Vector;

import netscape.ldap.LDAPDN;
import netscape.ldap.LDAPEntry;
import netscape.ldap.util.DN;
import netscape.ldap.util.RDN;

/**
 * Class representing the distinguished name (DN) of objects in directory.
 */
public class ARCAIdentifier
   implements Serializable
{

   static final long serialVersionUID = -1121995450167072309L;

   private String stringValue;
   /**
    * 0 means not computed yet; a string whose hash is really 0 is simply recomputed on each call,
    * with the same result.
    */
   private int hashCode;
   private int relativeIdentifiersCount;

   /**
    * Filled only by getFirstRelativeIdentifier, on its first call.
    */
   private ARCARelativeIdentifier firstRelativeIdentifier;

   public ARCAIdentifier(String distinguishedName)
   {
      this(new DN(distinguishedName));
   }

   ARCAIdentifier(LDAPEntry ldapEntry)
   {
      this(new DN(ldapEntry.getDN()));
   }

   private ARCAIdentifier(DN dn)
   {
      // Lowercasing here is what makes equals case-insensitive; toString and the derived relative
      // identifiers also return lowercase text.
      stringValue = dn.toRFCString().toLowerCase();
      relativeIdentifiersCount = dn.countRDNs();
      hashCode = 0;
   }

   ARCAIdentifier add(ARCARelativeIdentifier relativeIdentifier)
   {
      DN dn = new DN(stringValue);
      // The relative identifier text is escaped before parsing, so special characters in it are
      // not read as DN syntax; getFirstRelativeIdentifier unescapes when reading back.
      RDN rdn = new RDN(LDAPDN.escapeRDN(relativeIdentifier.toString()));
      dn.addRDN(rdn);
      return new ARCAIdentifier(dn);
   }

   int countRelativeIdentifiers()
   {
      return relativeIdentifiersCount;
   }

   private boolean equals(ARCAIdentifier obj)
   {
      // Equal strings always have equal hashes, so this early exit rejects only identifiers whose
      // strings differ.
      if (hashCode() != obj.hashCode())
         return false;
      return stringValue.equals(obj.stringValue);
   }

   public boolean equals(Object obj)
   {
      if (this == obj)
         return true;
      if (!(obj instanceof ARCAIdentifier))
         return false;
      return equals((ARCAIdentifier) obj);
   }

   ARCARelativeIdentifier getFirstRelativeIdentifier()
   {
      // An identifier with no relative components logs a warning and returns null instead of
      // reading an empty RDN list.
      if (relativeIdentifiersCount == 0)
      {
         ARCALogService.warning(getClass().getName() + ".getFirstRelativeIdentifier() - Objet vide");
         return null;
      }
      if (firstRelativeIdentifier == null)
      {
         DN dn = new DN(stringValue);
         Vector rdns = dn.getRDNs();
         RDN rdn = (RDN) rdns.firstElement();
         firstRelativeIdentifier = new ARCARelativeIdentifier(LDAPDN.unEscapeRDN(rdn.toString()));
      }
      return firstRelativeIdentifier;
   }

   ARCAIdentifier getParent()
   {
      return new ARCAIdentifier(new DN(stringValue).getParent());
   }

   public int hashCode()
   {
      // Computed from the stored lowercase string, matching the string comparison in equals.
      if (hashCode != 0)
         return hashCode;
      hashCode = stringValue.hashCode();
      return hashCode;
   }

   boolean isDescendantOf(ARCAIdentifier id)
   {
      DN dn = new DN(stringValue);
      return dn.isDescendantOf(new DN(id.stringValue));
   }

   boolean isDescendantOf(DN dn)
   {
      DN thisDN = new DN(stringValue);
      return thisDN.isDescendantOf(dn);
   }

   public String toString()
   {
      return stringValue;
   }

}
