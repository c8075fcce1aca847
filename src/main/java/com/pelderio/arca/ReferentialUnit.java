/*
 * A directory object whose name, display name, type and activity state are read from attributes
 * named by its ReferentialDescriptor. The name, display name and active flag are cached on first
 * read. The active flag is cleared when the activity attribute changes or the whole LDAP entry
 * changes, so isActive reads it again on the next call.
 */
package com.pelderio.arca;

import com.pelderio.arca.elements.ARCAAttributeName;
import com.pelderio.arca.internal.ReferentialDescriptor;

import netscape.ldap.LDAPEntry;

public abstract class ReferentialUnit extends ARCAObject {

	protected ReferentialDescriptor referentialDescriptor;
	/**
	 * Null means not yet computed; isActive fills it in.
	 */
	protected Boolean active;


	protected ReferentialUnit(ARCAContextManager mgr, 
								LDAPEntry entry,
								ReferentialDescriptor referentialDescriptor)
	{
		super(mgr, entry);

		this.referentialDescriptor = referentialDescriptor;
	}


	protected void attributeChanged(ARCAAttributeName attributeName) {
		super.attributeChanged(attributeName);

		if (referentialDescriptor.getActivityAttributeName() != null
				&& referentialDescriptor.getActivityAttributeName().equals(attributeName)) {
			active = null;
		}
	}



	public String getDisplayName() {
		if (displayNameValue == null) {
			displayNameValue
			= getStringAttribute(referentialDescriptor.getDisplayNameAttributeName());
		}
		return displayNameValue;
	}

	public String getName() {
		if (nameValue == null) {
			nameValue
			= getStringAttribute(referentialDescriptor.getNameAttributeName());
		}
		return nameValue;
	}

	public String getReferentialName() {
		return referentialDescriptor.getReferentialName();
	}

	/**
	 * Not cached, unlike the name and display name; returns null when the descriptor has no type
	 * attribute.
	 */
	public String getType() {
		if (referentialDescriptor.getTypeAttributeName() == null)
			return null;

		return
			getStringAttribute(referentialDescriptor.getTypeAttributeName());
	}

	public boolean isActive() {
		if (active == null) {
			ARCAAttributeName activityAttributeName =
				referentialDescriptor.getActivityAttributeName();
			if (activityAttributeName != null) {
				String activityValue = getStringAttribute(activityAttributeName);
				// Matching ignores case, so a stored "TRUE" matches an active value of "true". A
				// value equal to neither configured value raises an alert and counts as inactive.
				if (activityValue.equalsIgnoreCase(referentialDescriptor.getValueActive())) {
					active = Boolean.TRUE;
				}
				else if (activityValue.equalsIgnoreCase(referentialDescriptor.getValueInactive())) {
					active = Boolean.FALSE;
				}
				else {
					ARCALogService.alert
						(new StringBuffer()
								.append(this.getClass().getName())
								.append(".isActive()")
								.append(" - ")
								.append("DN : ")
								.append(getDN())
								.append(" - ")
								.append("ReferentialName : ")
								.append(getReferentialName())
								.append(" - ")
								.append("ActivityValue : ")
								.append(activityValue)
								.append(" - ")
								.append("Valeur inattendue")
								.toString());
					active = Boolean.FALSE;
				}
			}
			else {
				// With no activity attribute, the unit is always active.
				active = Boolean.TRUE;
			}

		}

		return active.booleanValue();
	}


	protected void ldapEntryChanged() {
		super.ldapEntryChanged();

		// Cleared only when an activity attribute is defined; without one, active stays TRUE in
		// any case.
		if (referentialDescriptor.getActivityAttributeName() != null) {
			active = null;
		}
	}


}
