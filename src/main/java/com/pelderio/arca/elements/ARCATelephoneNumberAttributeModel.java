package com.pelderio.arca.elements;

import com.pelderio.arca.ARCALogService;
import com.pelderio.arca.types.TelephoneNumber;

import java.util.Iterator;

/**
 * Classe décrivant les valeurs d'un attribut d'un ARCAElementModel de type
 * TelephoneNumber. Le nom de l'attribut est ici une instance de la classe
 * ARCAAttributeName. Les valeurs ne peuvent pas être multi-langues.
 * 
 */
public class ARCATelephoneNumberAttributeModel extends ARCAAttributeModel
{

	/**
	 * ARCATelephoneNumberAttributeModel
	 * 
	 * @param attributeName le nom de l'atttribut.
	 */
	public ARCATelephoneNumberAttributeModel(ARCAAttributeName attributeName)
	{
		super(attributeName);
	}

	/**
	 * Ajout d'une valeur pour l'attribut.
	 * 
	 * @param value la valeur à ajouter pour l'attribut.
	 */
	public void addValue(TelephoneNumber value)
	{
		// nettoyage de la valeur
		if (value == null || value.isEmpty()) return;
		// There is no remove-before-add here, so when an equal number is already stored, the
		// stored instance stays.
		this.noLangValues.add(value);
	}

	/**
	 * Ajout des valeurs pour l'attribut.
	 * 
	 * @param values les valeurs à ajouter pour l'attribut.
	 */
	public void addValues(TelephoneNumber[] values)
	{
		for (int i = 0; i < values.length; i++)
		{
			// nettoyage de la valeur
			if (values[i] == null || values[i].isEmpty()) continue;
			this.noLangValues.add(values[i]);
		}
	}

	/**
	 * Obtenir les valeurs de l'attribut. Si l'attribut n'a pas de valeur le
	 * tableau retourné est vide.
	 * 
	 * @return TelephoneNumber[] retourne les valeurs de l'attribut.
	 */
	public TelephoneNumber[] getValues()
	{
		// Unlike the multi-language models, an attribute with no values yields an empty array,
		// never null.
		TelephoneNumber[] values = new TelephoneNumber[this.noLangValues.size()];
		return (TelephoneNumber[]) this.noLangValues.toArray(values);
	}

	/**
	 * Suppression de la valeur pour l'attribut.
	 * 
	 * @param value la valeur à supprimer pour l'attribut.
	 */
	public void removeValue(TelephoneNumber value)
	{
		// A missing value is only logged as a warning, and the call does not fail.
		if (!this.noLangValues.remove(value))
		{
			ARCALogService.warning(this.getClass().getName() + ".removeValue() - AttributeName : " + this.attributeName + " - Value : " + value + " - Valeur absente");
		}
	}

	/**
	 * Modification de la valeur pour l'attribut.
	 * 
	 * @param value la valeur à affecter à l'attribut.
	 */
	public void setValue(TelephoneNumber value)
	{
		// Clearing first means a null or empty value leaves the attribute with no values.
		this.noLangValues.clear();
		this.addValue(value);
	}

	/**
	 * Modification des valeurs pour l'attribut.
	 * 
	 * @param values les valeurs à affecter à l'attribut.
	 */
	public void setValues(TelephoneNumber[] values)
	{
		this.noLangValues.clear();
		this.addValues(values);
	}

	/**
	 * @see Object#toString()
	 */
	public String toString()
	{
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
		sb.append(" }");
		return sb.toString();
	}

}
