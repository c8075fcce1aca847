/*
 * Holds a flat map from attribute name, optionally tagged with a language, to an array of values,
 * and turns it into LDAP attribute or modification sets. Callers fill a model through the
 * addAttribute overloads, which all end in the three-argument array form. They then either export
 * the whole model with computeAttributeSet, or compare this model (the current state) with an
 * updated one through computeModificationSet. toLDAPAttribute is the single conversion step both
 * exports share: ByteArrayType values go out as raw bytes and every other value as its toString
 * text.
 */
package com.pelderio.arca;

import com.pelderio.arca.elements.ARCAAttributeName;
import com.pelderio.arca.types.ByteArrayType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPAttributeSet;
import netscape.ldap.LDAPModification;
import netscape.ldap.LDAPModificationSet;

class ARCAFlatObjectModel
{

   /**
    * Joined after a semicolon to build a language-tagged name: name "cn" with lang "fr" becomes
    * "cn;lang-fr", which is a map key distinct from plain "cn".
    */
   private static final String LANG_PREFIXE = "lang-";

   /**
    * Raw map from ARCAAttributeName to Object[]; each put replaces any earlier array under an
    * equal key, so adding the same name twice keeps only the last values and does not merge them.
    */
   private Map attributeNameToObjectArrayMap = new HashMap();

   public ARCAFlatObjectModel()
   {}

   /**
   * Ajoute une valeur d'un attribut multi-valué au modèle objet.
   *
   * @param attributeName nom de l'attribut
   * @param attributeValues valeurs de l'attribut
   */
   public void addAttribute(ARCAAttributeName attributeName, Object[] attributeValues)
   {
      // The null language leaves the name untagged; the call resolves to the array overload below.
      addAttribute(attributeName, null, attributeValues);
   }

   /**
   * Ajoute une valeur d'un attribut uni-valué au modèle objet.
   *
   * @param attributeName nom de l'attribut
   * @param attributeValue valeur de l'attribut
   */
   public void addAttribute(ARCAAttributeName attributeName, Object attributeValue)
   {
      // Resolves to the single-value language overload, which wraps the value in a one-element
      // array so every stored entry is an array.
      addAttribute(attributeName, null, attributeValue);
   }

   /**
   * Ajoute les valeurs d'un attribut multi-valué dans une langue donnée.
   *
   * @param attributeName nom de l'attribut
   * @param lang langue
   * @param attributeValues valeurs de l'attribut
   */
   public void addAttribute(ARCAAttributeName attributeName, String lang, Object[] attributeValues)
   {
      // A null array is ignored, and any values stored earlier for that name stay in place; an
      // empty array is stored, and toLDAPAttribute later skips it with a warning.
      if (attributeValues == null)
         return;
      attributeName = getAttributeNameLang(attributeName, lang);
      // The caller's array reference itself is stored, so later changes to that array by the
      // caller show in this model.
      attributeNameToObjectArrayMap.put(attributeName, attributeValues);
   }

   /**
   * Ajoute la valeur d'un attribut uni-valué dans une langue donnée.
   *
   * @param attributeName nom de l'attribut
   * @param lang langue
   * @param attributeValue valeur de l'attribut
   */
   public void addAttribute(ARCAAttributeName attributeName, String lang, Object attributeValue)
   {
      if (attributeValue == null)
         return;
      addAttribute(attributeName, lang, new Object[] { attributeValue });
   }

   /**
   * Transfère les nom et valeur des attributs du modèle objet vers le
   * set.
   *
   * @param attributeSet ensemble d'attributs à compléter
   */
   public void computeAttributeSet(LDAPAttributeSet attributeSet)
   {
      // Empty value arrays make toLDAPAttribute return null, so those names are left out of the
      // set rather than added with no values.
      Iterator it = attributeNameToObjectArrayMap.keySet().iterator();
      while (it.hasNext())
      {
         ARCAAttributeName attributeName = (ARCAAttributeName) it.next();
         LDAPAttribute ldapAttribute = toLDAPAttribute(attributeName);
         if (ldapAttribute != null)
            attributeSet.add(ldapAttribute);
      }
   }

   /**
   * Compute LDAPModificationSet
   *
   * @param updatedModel modèle mis à jour
   * @param modificationSet ensemble modifié
   */
   public void computeModificationSet(ARCAFlatObjectModel updatedModel, LDAPModificationSet modificationSet)
   {
      // Step one: names in this model but absent from the updated one become a DELETE of the whole
      // attribute, built from the name alone with no values.
      Set deletedAttributeNames = new HashSet();
      deletedAttributeNames.addAll(attributeNameToObjectArrayMap.keySet());
      deletedAttributeNames.removeAll(updatedModel.attributeNameToObjectArrayMap.keySet());
      Iterator deletedAttributeNamesIt = deletedAttributeNames.iterator();
      while (deletedAttributeNamesIt.hasNext())
      {
         ARCAAttributeName attributeName = (ARCAAttributeName) deletedAttributeNamesIt.next();
         ARCALogService.debug(getClass().getName() + ".computeDifference() - Attribut supprimé : " + attributeName);
         modificationSet.add(LDAPModification.DELETE, new LDAPAttribute(attributeName.toString()));
      }

      // Step two: names found only in the updated model are sent as REPLACE rather than ADD; a
      // name whose updated array is empty yields null and nothing is emitted for it.
      Set newStringAttributeNames = new HashSet(updatedModel.attributeNameToObjectArrayMap.keySet());
      newStringAttributeNames.removeAll(attributeNameToObjectArrayMap.keySet());
      Iterator newStringAttributeNamesIt = newStringAttributeNames.iterator();
      while (newStringAttributeNamesIt.hasNext())
      {
         ARCAAttributeName attributeName = (ARCAAttributeName) newStringAttributeNamesIt.next();
         ARCALogService.debug(getClass().getName() + ".computeDifference() - Attribut ajouté : " + attributeName);
         LDAPAttribute ldapAttribute = updatedModel.toLDAPAttribute(attributeName);
         if (ldapAttribute != null)
            modificationSet.add(LDAPModification.REPLACE, ldapAttribute);
      }

      Set updatedStringAttributeNames = new HashSet();
      // Step three: names in both models are compared value by value to decide whether they
      // changed.
      Set mayUpdatedStringAttributeNames = new HashSet(updatedModel.attributeNameToObjectArrayMap.keySet());
      mayUpdatedStringAttributeNames.retainAll(attributeNameToObjectArrayMap.keySet());
      Iterator mayUpdatedStringAttributeNamesIt = mayUpdatedStringAttributeNames.iterator();
      while (mayUpdatedStringAttributeNamesIt.hasNext())
      {
         ARCAAttributeName attributeName = (ARCAAttributeName) mayUpdatedStringAttributeNamesIt.next();
         Object[] currentValuesObjectArray = getAttributeValuesAsObjectArray(attributeName);
         Object[] updatedValuesObjectArray = updatedModel.getAttributeValuesAsObjectArray(attributeName);
         // Arrays of different length are marked changed at once; equal lengths go through a set
         // comparison.
         if (currentValuesObjectArray.length == updatedValuesObjectArray.length)
         {
            // Comparing sets ignores order and repeats: ["a","b"] against ["b","a"] counts as
            // unchanged, while ["a","a"] against ["a","b"] gives {a} against {a,b} and counts as
            // changed.
            Set currentValuesSet = new HashSet(currentValuesObjectArray.length);
            Set updatedValuesSet = new HashSet(updatedValuesObjectArray.length);
            for (int i = 0; i < currentValuesObjectArray.length; i++)
            {
               currentValuesSet.add(currentValuesObjectArray[i]);
               updatedValuesSet.add(updatedValuesObjectArray[i]);
            }
            if (!currentValuesSet.equals(updatedValuesSet))
               updatedStringAttributeNames.add(attributeName);
            else
               ARCALogService.debug(getClass().getName() + ".computeDifference() - Attribut inchangé : "
                  + attributeName);
         }
         else
            updatedStringAttributeNames.add(attributeName);
      }
      Iterator updatedStringAttributeNamesIt = updatedStringAttributeNames.iterator();
      while (updatedStringAttributeNamesIt.hasNext())
      {
         ARCAAttributeName attributeName = (ARCAAttributeName) updatedStringAttributeNamesIt.next();
         ARCALogService.debug(getClass().getName() + ".computeDifference() - Attribut modifié : " + attributeName);
         // A changed attribute is replaced with its full updated value list; if the updated array
         // is empty, toLDAPAttribute returns null and the attribute is deleted instead.
         LDAPAttribute ldapAttribute = updatedModel.toLDAPAttribute(attributeName);
         if (ldapAttribute != null)
            modificationSet.add(LDAPModification.REPLACE, ldapAttribute);
         else
            modificationSet.add(LDAPModification.DELETE, new LDAPAttribute(attributeName.toString()));
      }
   }

   /**
    * A null language returns the same name object; otherwise a new name with the ";lang-" suffix
    * is built.
    */
   private static ARCAAttributeName getAttributeNameLang(ARCAAttributeName attributeName, String lang)
   {
      if (lang == null)
         return attributeName;
      else
         return new ARCAAttributeName(attributeName.toString() + ";" + LANG_PREFIXE + lang);
   }

   /**
   * Return Attributes Values
   *
   * @param attributeName nom de l'attribut
   * @return Object[]
   */
   private Object[] getAttributeValuesAsObjectArray(ARCAAttributeName attributeName)
   {
      // Returns the stored array, or null when the name is absent; the callers in this class pass
      // only names taken from the map's key set.
      return (Object[]) attributeNameToObjectArrayMap.get(attributeName);
   }

   /**
   * Return attributes Values
   *
   * @param attributeName nom de l'attribut
   * @return String[]
   */
   private String[] getAttributeValuesAsStringArray(ARCAAttributeName attributeName)
   {
      Object[] valuesObjectArray = (Object[]) attributeNameToObjectArrayMap.get(attributeName);
      // Used only by toString, so each value, including a ByteArrayType, appears as its toString
      // text.
      String[] valuesStringArray = new String[valuesObjectArray.length];
      for (int i = 0; i < valuesObjectArray.length; i++)
         valuesStringArray[i] = valuesObjectArray[i].toString();
      return valuesStringArray;
   }

   /**
   * Convertit l'attribut demandé en LDAPAttribute.
   *
   * @param attributeName nom de l'attribut
   * @return netscape.ldap.LDAPAttribute
   */
   private LDAPAttribute toLDAPAttribute(ARCAAttributeName attributeName)
   {
      Object[] attributeValues = getAttributeValuesAsObjectArray(attributeName);
      // Shared by computeAttributeSet and computeModificationSet, which both treat the null result
      // as "no values to write".
      if (attributeValues.length == 0)
      {
         ARCALogService.warning(getClass().getName() + ".toLDAPAttribute() - attributeValues vide");
         return null;
      }
      LDAPAttribute attribute = new LDAPAttribute(attributeName.toString());
      for (int i = 0; i < attributeValues.length; i++)
      {
         Object value = attributeValues[i];
         // Binary values are added as the bytes from getBytes; all other values are added as their
         // toString text.
         if (value instanceof ByteArrayType)
            attribute.addValue(((ByteArrayType) value).getBytes());

         else
            attribute.addValue(value.toString());
      }
      return attribute;
   }

   /**
   * Description de l'objet.
   *
   * @return description des attributs et de leurs valeurs
   */
   public String toString()
   {
      // Each entry prints as { attributeName='cn' values='a','b' }: for i=0 it appends 'a', with a
      // trailing comma, and for i=1 it appends 'b' with none. Entries follow each other with no
      // separator, and an empty array prints as "values= }".
      StringBuffer sb = new StringBuffer();
      Iterator it = attributeNameToObjectArrayMap.keySet().iterator();
      while (it.hasNext())
      {
         ARCAAttributeName attributeName = (ARCAAttributeName) it.next();
         sb.append("{ attributeName='");
         sb.append(attributeName.toString());
         sb.append("' values=");
         String values[] = getAttributeValuesAsStringArray(attributeName);
         for (int i = 0; i < values.length; i++)
         {
            sb.append("'");
            sb.append(values[i]);
            if (i < values.length - 1)
               sb.append("',");
            else
               sb.append("'");
         }
         sb.append(" }");
      }
      return sb.toString();
   }

}
