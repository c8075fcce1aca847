/*
 * Supplies per-object manageability rules: every Person is manageable, a Group only when the
 * inherited manager-relation check passes, and any other object is logged and refused.
 */
package com.pelderio.arca;

import com.pelderio.arca.elements.ARCARelation;

import java.util.List;

/**
 * This class describes the Renault-specific manageability rules for groups
 *
 * @see Group
 */
class GroupManagerRenaultImpl extends GroupManagerImpl {

	protected GroupManagerRenaultImpl(ARCAContextManager mgr, ARCAUserSession userSession, List userGroupList) throws ARCASystemException, ARCADirectoryException {
		super(mgr, userSession, userGroupList);
	}

	public boolean isManageable(ARCAObject obj) {
		if(obj instanceof Person) {
			return true;
		} else if(obj instanceof Group) {
			return super.isManageable((Group)obj);
		} else {
			ARCALogService.warning(new StringBuffer(getClass().getName()).append(".isManageable() - Object(DN) : ").append(obj.getDN()).append(" - Object(Class) : ").append(obj.getClass().getName()).append(" - Objet inattendu").toString());
			return false;
		}	
	}

	/**
	 * Returns true for every object and relation, so this rule never excludes a related object.
	 */
	public boolean mayRelatedObjectBeManageable(ARCAObject group, ARCARelation relation) {
		return true;
	}

}
