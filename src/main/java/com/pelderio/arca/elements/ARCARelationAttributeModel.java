package com.pelderio.arca.elements;

import com.pelderio.arca.ARCAIdentifier;
import com.pelderio.arca.ARCALogService;

import java.util.Iterator;
import java.util.Set;

/**
 * Classe décrivant les valeurs d'un attribut d'un ARCAElementModel de protocole
 * ARCA dont les valeurs sont des références à un ARCAElementModel. Les valeurs
 * peuvent être multi-langues. Les valeurs peuvent être pour tout type de
 * langue.
 * 
 */
public class ARCARelationAttributeModel extends ARCAMultiLangAttributeModel
{

	/**
	 * ARCARelationAttributeModel
	 * 
	 * @param attributeName le nom de l'atttribut.
	 */
	public ARCARelationAttributeModel(ARCAAttributeName attributeName)
	{
		super(attributeName);
	}

	/**
	 * Ajout d'une valeur pour l'attribut.
	 * 
	 * @param id la référence de l'élément à ajouter en valeur pour l'attribut.
	 */
	public void addValue(ARCAIdentifier id)
	{
		/* Acceptation attribut sans langue */
		this.addValue(id, null);
	}

	/**
	 * Ajout d'une valeur pour l'attribut.
	 * 
	 * @param id la référence de l'élément à ajouter en valeur pour l'attribut.
	 * @param lang la langue de la valeur ou <code>null</code> si l'attribut
	 *            n'est pas multi-langue.
	 */
	public void addValue(ARCAIdentifier id, String lang)
	{
		// A null lang writes to the language-less values, and any other lang writes to the set
		// from getLangValuesSet. Whether a duplicate is kept depends on ARCAIdentifier equality,
		// since the set decides.
		Set destinationSet = null;
		if (lang == null)
		{
			destinationSet = this.noLangValues;
		}
		else
		{
			destinationSet = this.getLangValuesSet(lang);
		}
		destinationSet.add(id);
	}

	/**
	 * Obtenir les valeurs avec langage associé la langue de location.
	 * 
	 * @param lang la langue de location.
	 * @return ARCAIdentifier[] retourne les valeurs avec langage associé valeur
	 *         et état.
	 */
	public ARCAIdentifier[] getLangValues(String lang)
	{
		// Returns null, not an empty array, both when no language was ever stored and when this
		// one is absent. Only the second case logs a warning.
		if (this.langValuesMap == null) return null;
		Set langValuesSet = (Set) this.langValuesMap.get(lang);
		if (langValuesSet == null)
		{
			ARCALogService.warning(this.getClass().getName() + ".getLangValues() - lang : " + lang + " - La langue n'est pas disponible");
			return null;
		}
		ARCAIdentifier[] langValuesArray = new ARCAIdentifier[langValuesSet.size()];
		Iterator it = langValuesSet.iterator();
		int index = 0;
		while (it.hasNext())
		{
			langValuesArray[index++] = (ARCAIdentifier) it.next();
		}
		return langValuesArray;
	}

	/**
	 * Obtenir les valeurs sans langage associé.
	 * 
	 * @return ARCAIdentifier[] retourne les valeurs sans langage associé.
	 */
	public ARCAIdentifier[] getNoLangValues()
	{
		// An empty attribute gives null rather than an empty array, so callers must check for
		// null.
		if (this.noLangValues.isEmpty()) return null;
		ARCAIdentifier[] noLangValuesArray = new ARCAIdentifier[this.noLangValues.size()];
		Iterator it = this.noLangValues.iterator();
		int index = 0;
		while (it.hasNext())
		{
			noLangValuesArray[index++] = (ARCAIdentifier) it.next();
		}
		return noLangValuesArray;
	}

	/**
	 * Modification de la valeur pour l'attribut.
	 * 
	 * @param id la référence de l'élément à ajouter en valeur pour l'attribut.
	 */
	public void setValue(ARCAIdentifier id)
	{
		/* Acceptation attribut sans langue */
		this.setValue(id, null);
	}

	/**
	 * Modification de la valeur pour l'attribut.
	 * 
	 * @param id la référence de l'élément à ajouter en valeur pour l'attribut.
	 * @param lang la langue de la valeur ou <code>null</code> si l'attribut
	 *            n'est pas multi-langue.
	 */
	public void setValue(ARCAIdentifier id, String lang)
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
		// Clearing first leaves exactly this one identifier for the chosen language. Values of
		// other languages are untouched, and no language entry is ever dropped here.
		destinationSet.clear();
		destinationSet.add(id);
	}

	/**
	 * Modification des valeurs pour l'attribut.
	 * 
	 * @param values la table des valeurs. Les doublons sont éliminés.
	 */
	public void setValues(ARCAIdentifier[] values)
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
	public void setValues(ARCAIdentifier[] values, String lang)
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
		destinationSet.clear();
		// The set is cleared before the loop, so an empty array leaves this language with no
		// values while its entry stays in the map.
		for (int i = 0; i < values.length; i++)
		{
			destinationSet.add(values[i]);
		}
	}

	/**
	 * @see Object#toString()
	 */
	public String toString()
	{
		// Output looks like "{ attributeName='n' values='a','b'  values(fr)='c' }", with two
		// spaces before each language group. When there are no language-less values, nothing
		// follows "values=".
		StringBuffer sb = new StringBuffer();
		sb.append("{ attributeName='");
		sb.append(this.attributeName);
		sb.append("' values=");
		Iterator noLangIt = this.noLangValues.iterator();
		while (noLangIt.hasNext())
		{
			ARCAIdentifier id = (ARCAIdentifier) noLangIt.next();
			sb.append("'");
			sb.append(id);
			if (noLangIt.hasNext())
				sb.append("',");
			else
				sb.append("'");
		}
		if (this.langValuesMap != null)
		{
			sb.append(' ');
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
					ARCAIdentifier id = (ARCAIdentifier) valuesIt.next();
					sb.append("'");
					sb.append(id);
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
