/*
 * Resolves display names and type labels for units of one referential from the session's language
 * settings, and sorts units by display name. A display name comes from the session's transient
 * language if one is set, else from the user's preferred languages when useUserPreferredLanguages
 * is on, else from the no-language value. A type label comes from the descriptor's type resources
 * in the user's languages, then from the default resource, then falls back to the raw value.
 */
package com.pelderio.arca;

import com.pelderio.arca.internal.ReferentialDescriptor;

import java.text.MessageFormat;
import java.util.Comparator;

public class ReferentialUnitReader extends ARCAObjectReader
{
	/**
	 * Orders units case-insensitively by display name, so the order follows the session's language
	 * settings at comparison time.
	 */
	private class ReferentialUnitComparator implements java.util.Comparator
	{
		ReferentialUnitComparator() 
		{
		}

		public int compare(Object o1, Object o2) 
		{
			return this.compare((ReferentialUnit) o1, (ReferentialUnit) o2);
		}

		private int compare(ReferentialUnit o1, ReferentialUnit o2) 
		{
			return getDisplayNameOf(o1).compareToIgnoreCase(getDisplayNameOf(o2));
		}
	}

	private ReferentialDescriptor referentialDescriptor;

	protected ReferentialUnitReader(ARCAContextManager mgr, ARCAUserSession userSession, ReferentialDescriptor referentialDescriptor)
	{
		super(mgr, userSession);
		
		this.referentialDescriptor = referentialDescriptor;
	}


	public Comparator getComparator() 
	{
		// Created lazily on first request and kept in the inherited field, so later calls return
		// the same instance.
		if (comparator == null)
		{
			comparator = new ReferentialUnitComparator();
		}

		return comparator;
	}

	public String getDisplayNameOf(ReferentialUnit referentialUnit)
	{
		// A transient language settles the lookup alone. With transient "fr" and no "fr" value,
		// the no-language value is returned even if the user's preferred "en" has a value.
		if (userSession.hasTransientPreferredLanguage())
		{
			String value = referentialUnit.getStringAttribute( 
					referentialDescriptor.getDisplayNameAttributeName(), 
					userSession.getTransientPreferredLanguage(), 
					false );

			if (value.length() > 0)
			{
				return value;
			}
			else
			{
				return getNoLangValue(referentialUnit, referentialDescriptor.getDisplayNameAttributeName());
			}

		}

		if (useUserPreferredLanguages)
		{
			String[] userPreferredLanguages = userSession.getUser().getPreferredLanguages();

			if ((userPreferredLanguages != null) &&
					userPreferredLanguages.length > 0)
			{
				// The first language in the user's list that has a non-empty value wins.
				for (int i=0; i<userPreferredLanguages.length; ++i)
				{
					String value = referentialUnit.getStringAttribute(
							referentialDescriptor.getDisplayNameAttributeName(), 
							userPreferredLanguages[i], 
							false );

					if (value.length() > 0)
					{

						return value;
					}
				}
			}
		}

		String value = getNoLangValue(referentialUnit, referentialDescriptor.getDisplayNameAttributeName());

		return value;
	}

	/**
	 * A null language, or a language with no value, falls back to the no-language value.
	 */
	public String getDisplayNameOf(ReferentialUnit referentialUnit, String lang)
	{
		if (lang == null)
		{
			return getNoLangValue(referentialUnit, referentialDescriptor.getDisplayNameAttributeName());
		}

		String value = referentialUnit.getStringAttribute(
				referentialDescriptor.getDisplayNameAttributeName(), 
				lang, 
				false);

		if (value.length() > 0)
		{
			return value;
		}
		else
		{
			return getNoLangValue(referentialUnit, referentialDescriptor.getDisplayNameAttributeName());
		}

	}


	/**
	 * Returns null when the referential has no type attribute and the empty string when the unit
	 * has no type value, logging a warning in both cases.
	 */
	public String getDisplayTypeOf(ReferentialUnit referentialUnit)
	{
		if (referentialDescriptor.getTypeAttributeName() == null)
		{
			ARCALogService.warning(
					MessageFormat.format(
							"{0}.getDisplayTypeOf() - " +
					"ReferentialName: {1} - " +
					"Referential does not support types",
					new Object[] {
							getClass().getName(),
							referentialDescriptor.getReferentialName()
					}
					)
			);

			return null;
		}

		String typeValue = referentialUnit.getStringAttribute(referentialDescriptor.getTypeAttributeName());

		if (typeValue.length() == 0)
		{
			ARCALogService.warning(
					MessageFormat.format(
							"{0}.getDisplayTypeOf() - " +
					"ReferentialName: {1} - ReferentialUnit: {2} - " +
					"Type has no value",
					new Object[] {
							getClass().getName(),
							referentialDescriptor.getReferentialName(),
							referentialUnit.getDN()
					}
					)
			);

			return ARCAReader.EMPTY_STRING;
		}

		return getDisplayTypeOf( typeValue );
	}

	/**
	 * Unlike the display-name lookup, this ignores the transient language and the
	 * useUserPreferredLanguages flag and always tries the user's languages in order. If none of
	 * them or the default resource matches, it logs a warning and returns the raw value.
	 */
	public String getDisplayTypeOf(String typeValue)
	{
		if ((typeValue == null) ||
				typeValue.length() == 0)
			return ARCAReader.EMPTY_STRING;

		String[] userPreferredLanguages = userSession.getUser().getPreferredLanguages();

		if ((userPreferredLanguages != null) &&
				(userPreferredLanguages.length > 0))
		{
			for (int i=0; i<userPreferredLanguages.length; ++i)
			{
				String displayType =
					referentialDescriptor.getTypeResource( typeValue, userPreferredLanguages[i] );

				if (displayType != null)
					return displayType;
			}
		}

		String displayType = referentialDescriptor.getTypeResource( typeValue );

		if (displayType != null)
			return displayType;


		ARCALogService.warning(
				MessageFormat.format(
						"{0}.getDisplayTypeOf() - " +
				"TypeValue : {1} - " +
				"Aucune resource par défaut pour cette valeur",
				new Object[] {
						getClass().getName(),
						typeValue
				}
				)
		);
		return typeValue;
	}
}
