package com.pelderio.arca.elements;

import com.pelderio.arca.ARCALogService;
import com.pelderio.arca.types.CIS;

import java.util.Iterator;
import java.util.Set;

/**
 * Classe décrivant les valeurs d'un attribut d'un ARCAElementModel de type
 * CIS. Le nom de l'attribut est ici une instance de la classe
 * ARCAAttributeName. Les valeurs peuvent être multi-langues. Les valeurs
 * peuvent être pour tout type de langue ou sans langue.
 * 
 */
public class ARCAStringAttributeModel extends ARCAMultiLangAttributeModel
{

	protected final static String EMPTY_STRING = new String();

	protected final static String[] EMPTY_STRING_ARRAY = new String[0];

	/**
	 * ARCAStringAttributeModel
	 * 
	 * @param attributeName le nom de l'atttribut.
	 */
	public ARCAStringAttributeModel(ARCAAttributeName attributeName)
	{
		super(attributeName);
	}

	/**
	 * Ajout d'une valeur pour l'attribut.
	 * 
	 * @param value la valeur à ajouter pour l'attribut.
	 */
	public void addValue(String value)
	{
		/* Acceptation attribut sans langue */
		this.addValue(value, null);
	}

	/**
	 * Ajout d'une valeur pour l'attribut.
	 * 
	 * @param value la valeur à ajouter pour l'attribut.
	 * @param lang la langue de la valeur ou <code>null</code> si l'attribut
	 *            n'est pas multi-langue.
	 */
	public void addValue(String value, String lang)
	{
		// Every value is wrapped in CIS, and a value whose CIS is empty is ignored rather than
		// stored.
		CIS cisValue = new CIS(value);
		// nettoyage de la valeur
		if (cisValue.isEmpty()) return;
		Set destinationSet = null;
		if (lang == null)
		{
			/* Acceptation attribut sans langue */
			destinationSet = this.noLangValues;
		}
		else
		{
			destinationSet = this.getLangValuesSet(lang);
		}
		/* Suppression du doublon le cas échéant */
		destinationSet.remove(cisValue);
		// Set.add keeps an existing equal element, so the remove above is what makes the newly
		// given value replace the stored one.
		destinationSet.add(cisValue);
	}

	/**
	 * Ajout de valeurs avec langage associé à une langue de location.
	 * 
	 * @param values les valeurs à ajouter pour l'attribut.
	 * @param lang la langue de location des nouvelles valeurs.
	 */
	public void addValues(String[] values, String lang)
	{
		Set destinationSet = null;
		if (lang == null)
		{
			destinationSet = this.noLangValues;
		}
		else
		{
			destinationSet = this.getLangValuesSet(lang);
		}
		for (int i = 0; i < values.length; i++)
		{
			CIS cisValue = new CIS(values[i]);
			// nettoyage de la valeur
			if (!cisValue.isEmpty())
			{
				destinationSet.remove(cisValue);
				destinationSet.add(cisValue);
			}
		}
		// A language left with no values, because every given value was empty, is removed so the
		// map keeps no empty language entry. The language-less set is kept even when empty.
		if (lang != null && destinationSet.isEmpty())
		{
			this.removeLang(lang);
		}
	}

	/**
	 * Obtenir les valeurs avec langage associé la langue de location.
	 * 
	 * @param lang la langue de location.
	 * @return String[] retourne les valeurs avec langage associé valeur et état.
	 */
	public String[] getLangValues(String lang)
	{
		// Returns null when no language is stored or when this one is absent, and only the latter
		// logs a warning. Values come back as CIS.toString() text.
		if (this.langValuesMap == null) return null;
		Set langValuesSet = (Set) this.langValuesMap.get(lang);
		if (langValuesSet == null)
		{
			ARCALogService.warning(this.getClass().getName() + ".getLangValues() - lang : " + lang + " - La langue n'est pas disponible");
			return null;
		}
		String[] langValuesArray = new String[langValuesSet.size()];
		Iterator it = langValuesSet.iterator();
		int index = 0;
		while (it.hasNext())
		{
			CIS cisValue = (CIS) it.next();
			langValuesArray[index++] = cisValue.toString();
		}
		return langValuesArray;
	}

	/**
	 * Obtenir les valeurs sans langage associé.
	 * 
	 * @return String[] retourne les valeurs sans langage associé.
	 */
	public String[] getNoLangValues()
	{
		// An empty attribute gives null, not an empty array.
		if (this.noLangValues.isEmpty()) return null;
		String[] noLangValuesArray = new String[this.noLangValues.size()];
		Iterator it = this.noLangValues.iterator();
		int index = 0;
		while (it.hasNext())
		{
			CIS cisValue = (CIS) it.next();
			noLangValuesArray[index++] = cisValue.toString();
		}
		return noLangValuesArray;
	}

	/**
	 * Suppression de la valeur pour l'attribut.
	 * 
	 * @param value la valeur à supprimer pour l'attribut.
	 */
	public void removeValue(String value)
	{
		/* Acceptation attribut sans langue */
		this.removeValue(value, null);
	}

	/**
	 * Suppression de la valeur pour l'attribut.
	 * 
	 * @param value la valeur à supprimer pour l'attribut.
	 * @param lang la langue de la valeur ou <code>null</code> si l'attribut
	 *            n'est pas multi-langue.
	 */
	public void removeValue(String value, String lang)
	{
		// An empty value returns before any lookup, so nothing is logged for it.
		CIS cisValue = new CIS(value);
		// nettoyage de la valeur
		if (cisValue.isEmpty()) return;
		if (lang == null)
		{
			// Acceptation attribut sans langue
			if (!this.noLangValues.remove(cisValue))
			{
				ARCALogService.warning(this.getClass().getName() + ".removeValue() - AttributeName : " + this.attributeName + " - Value : " + value + " - Valeur absente");
			}
		}
		else if (this.langValuesMap != null)
		{
			Set langValues = (Set) this.langValuesMap.get(lang);
			if (langValues != null)
			{
				if (!langValues.remove(cisValue))
				{
					ARCALogService.warning(this.getClass().getName() + ".removeValue() - AttributeName : " + this.attributeName + " - Lang : " + lang + " - Value : " + value
										   + " - Valeur absente");
				}
				else if (langValues.isEmpty())
				{
					// Dropping the language when its last value goes keeps the same rule as
					// addValues and setValues: no language entry without values.
					this.langValuesMap.remove(lang);
				}
			}
			else
			{
				ARCALogService.warning(this.getClass().getName() + ".removeValue() - AttributeName : " + this.attributeName + " - Lang : " + lang
									   + " - Value : " + value + " - Langue absente");
			}
		}
		else
		{
			ARCALogService.warning(this.getClass().getName() + ".removeValue() - AttributeName : " + this.attributeName + " - Lang : " + lang + " - Value : " + value
								   + " - Langue absente");
		}
	}

	/**
	 * Modification de la valeur pour l'attribut.
	 * 
	 * @param value la valeur à affecter à l'attribut.
	 */
	public void setValue(String value)
	{
		/* Acceptation attribut sans langue */
		this.setValue(value, null);
	}

	/**
	 * Modification de la valeur pour l'attribut.
	 * 
	 * @param value la valeur à affecter à l'attribut ou <code>null</code> si
	 *            l'attribut n'a pas de valeur.
	 * @param lang la langue associée à la valeur ou <code>null</code> si
	 *            l'attribut n'est pas multi-langues.
	 */
	public void setValue(String value, String lang)
	{
		Set destinationSet = null;
		if (lang == null)
		{
			/* Acceptation attribut sans langue */
			destinationSet = this.noLangValues;
		}
		else
		{
			destinationSet = this.getLangValuesSet(lang);
		}
		// The set is cleared before the new value is checked. A value whose CIS is empty therefore
		// empties this language, and the language itself is then removed.
		destinationSet.clear();
		CIS cisValue = new CIS(value);
		// nettoyage de la valeur
		if (!cisValue.isEmpty()) destinationSet.add(cisValue);
		// suppression de la langue si vide
		if (lang != null && destinationSet.isEmpty())
		{
			this.removeLang(lang);
		}
	}

	/**
	 * Modification des valeurs pour l'attribut.
	 * 
	 * @param values la table des valeurs. Les doublons sont éliminés.
	 */
	public void setValues(String[] values)
	{
		this.setValues(values, null);
	}

	/**
	 * Modification des valeurs pour l'attribut.
	 * 
	 * @param values la table des valeurs. Les doublons sont éliminés.
	 * @param lang la langue associée aux valeurs ou <code>null</code> si
	 *            l'attribut n'est pas multi-langues.
	 */
	public void setValues(String[] values, String lang)
	{
		Set destinationSet = null;
		if (lang == null)
		{
			destinationSet = this.noLangValues;
		}
		else
		{
			destinationSet = this.getLangValuesSet(lang);
		}
		// Because the set is cleared first, no remove-before-add is done. Of equal values within
		// the array, the first one given is kept, whereas addValues keeps the last.
		destinationSet.clear();
		for (int i = 0; i < values.length; i++)
		{
			CIS cisValue = new CIS(values[i]);
			// nettoyage de la valeur
			if (!cisValue.isEmpty())
			{
				destinationSet.add(cisValue);
			}
		}
		if (lang != null && destinationSet.isEmpty())
		{
			this.removeLang(lang);
		}
	}

	/**
	 * @see Object#toString()
	 */
	public String toString()
	{
		// Same layout as the relation model but with a single space before each group, e.g. "{
		// attributeName='n' values='a' values(fr)='b','c' }".
		StringBuffer sb = new StringBuffer();
		sb.append("{ attributeName='");
		sb.append(this.attributeName);
		sb.append("' values=");
		Iterator noLangIt = this.noLangValues.iterator();
		while (noLangIt.hasNext())
		{
			sb.append("'");
			sb.append(noLangIt.next());
			if (noLangIt.hasNext())
				sb.append("',");
			else
				sb.append("'");
		}
		if (this.langValuesMap != null)
		{
			Iterator langValuesIt = this.langValuesMap.keySet().iterator();
			while (langValuesIt.hasNext())
			{
				String lang = (String) langValuesIt.next();
				Set langValues = (Set) this.langValuesMap.get(lang);
				sb.append(" values(");
				sb.append(lang);
				sb.append(")=");
				Iterator valuesIt = langValues.iterator();
				while (valuesIt.hasNext())
				{
					sb.append("'");
					sb.append(valuesIt.next());
					if (valuesIt.hasNext())
						sb.append("',");
					else
						sb.append("'");
				}
			}
		}
		sb.append(" }");
		return sb.toString();
	}

}
