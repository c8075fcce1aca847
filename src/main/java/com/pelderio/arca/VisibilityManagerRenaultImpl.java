/*
 * Visibility manager that returns objects, arrays and lists unfiltered and adds no person search
 * filter. A person is visible only when the base class sees the person's super domain. Super
 * domains go to that same base check, and every other object is visible.
 */
package com.pelderio.arca;

import com.pelderio.arca.internal.VisibilityRule;

import java.util.List;

class VisibilityManagerRenaultImpl extends VisibilityManager {
	
	public VisibilityManagerRenaultImpl(ARCAContextManager mgr, Person user, VisibilityRule visibilityRule) throws ARCASystemException, ARCADirectoryException {
		super(mgr, user, visibilityRule);
	}
	
	public ARCAObject filterObject(ARCAObject object) {
		return(object);
	}
	public ARCAObject[] filterObjectArray(ARCAObject[] objectArray) {
		return(objectArray);
	}
	public List filterObjectList(List objectList) {
		return(objectList);
	}
	public String getPersonAdditionalSearchFilter() {
		return(EMPTY_STRING);
	}
	public boolean isVisible(ARCAObject obj) {
		if (obj instanceof Person) {
			return(isVisible((Person)obj));
		} else if (obj instanceof PersonSuperDomain) {
			return(super.isVisible((PersonSuperDomain)obj));
		} else {
			return(true);
		}
	}
	/**
	 * A person's visibility reduces entirely to that of its super domain.
	 */
	private boolean isVisible(Person person) {
		return(super.isVisible(person.getPersonSuperDomain()));
	}
}
