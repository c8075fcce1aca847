package com.pelderio.arca;

import java.util.Comparator;

/**
 * L'objet <i>PersonReader</i> permet 
 * d'obtenir - en utilisant une session utilisateur ARCA - des objets de type 
 * {@link Person} dans l'annuaire. 
 */
public class PersonReader extends ARCAObjectReader
{


	/**
	 * Orders persons by display name ignoring case. compare(Object, Object) throws
	 * ClassCastException for anything that is not a Person.
	 */
	private class PersonComparator implements Comparator
	{
		PersonComparator()
		{
			super();
			}
			

		public int compare(Object o1, Object o2)
		{
			// The casts select the private compare(Person, Person) overload, so this call does not
			// recurse into itself.
			return compare((Person)o1, (Person)o2);
			}
			

		/**
		 * Compare deux objets de type Person selon leur nom d'affichage,
		 * sans tenir compte de la casse.
		 * 	
		 * @param o1 le premier objet
		 * @param o2 le deuxième objet
		 * @return un entier négatif, nul ou positif suivant si le nom d'affichage de l'objet o1 est plus 
		 * 		petit, équivalent ou plus grand que le nom d'affichage de l'objet o2
		 */
		private int compare(Person o1, Person o2)
		{
			// Uses the enclosing reader's getNameOf, so the comparator depends on the reader it
			// came from.
			return getNameOf(o1).compareToIgnoreCase(getNameOf(o2));
			}
			
			
		}


	PersonReader(ARCAContextManager mgr, ARCAUserSession userSession)
	{
		super(mgr, userSession);
		}
		

	/**
	 * Renvoie un comparateur pour les noms des objets de classe 
	 * {@link Person}.
	 * 
	 * @return un comparateur pour les noms des objets de classe 
	 * {@link Person}
	 */
	public Comparator getComparator()
	{
		// Created on the first call and reused afterwards.
		if(comparator == null)
			comparator = new PersonComparator();
		return comparator;
		}
	
		
	/**
	 * Renvoie le nom d'affichage de l'objet.
	 * 
	 * @param person l'objet
	 * @return le nom d'affichage de l'objet
	 */
	public String getNameOf(Person person)
	{
		return super.getNameOf(person);
		}
	
	
	/**
	 * Renvoie le nom d'affichage de l'objet selon la préférence de langue donnée.
	 * 	
	 * @param person l'objet
	 * @param lang la préférence de langue (ISO639 - ISO639-2)
	 * @return le nom d'affichage de l'objet
	 */
	public String getNameOf(Person person, String lang)
	{
		return super.getNameOf(person, lang);
		}
	

}
