package com.pelderio.arca;

import com.pelderio.arca.elements.ARCARelation;

import java.util.List;

/** Gestionnaire de rôles spécifique. */
class RoleManagerRenaultImpl extends RoleManagerImpl {
	
	/**
	 * Création du gestionnaire de rôles.
	 * <br>Travaille sur le contexte du ContextManager donné en argument.
	 * @param mgr ContextManager
	 * @param userSession utilisateur
	 * @param userGroupList groupes ARCA de l'utilisateur
	 * @throws ARCASystemException en cas d'erreur de l'utilisateur
	 * @throws ARCADirectoryException en cas d'erreur directory
	 */
	protected RoleManagerRenaultImpl(ARCAContextManager mgr, ARCAUserSession userSession, List userGroupList) throws ARCASystemException, ARCADirectoryException {
		super(mgr,userSession,userGroupList);
	}

	/**
	 * Est-ce que l'objet est manageable ?
	 * <br>Person et Group : toujours.
	 * <br>Role : selon la relation de gestion du rôle.
	 * <br>Autre objet : jamais.
	 * @param obj objet à vérifier
	 * @return oui/non
	 */
	public boolean isManageable(ARCAObject obj) {
		// Persons and groups are always accepted. Roles go through the manager-relation check of
		// the superclass.
		if ( obj instanceof Person ) {
			return true; 
		} else if ( obj instanceof Role ) {
			return super.isManageable((Role)obj);
		} else if ( obj instanceof Group ) {
			return true; 
		} else {
			// Any other type is logged and refused, so addMembers and validateAddMembers drop it
			// from the batch.
			ARCALogService.warning(
				new StringBuffer(this.getClass().getName())
					.append(".isManageable() - ")
					.append("Object(DN) : ")
					.append(obj.getDN())
					.append(" - Object(Class) : ")
					.append(obj.getClass().getName())
					.append(" - ")
					.append("Objet inattendu")
					.toString()
			);
			return false;
		}
	}

	/**
	 * Est-ce que l'objet en relation avec le rôle peut être manageable ?
	 * <br>Toujours oui.
	 * @param obj objet à vérifier
	 * @param relation relation concernée
	 * @return oui
	 */
	public boolean mayRelatedObjectBeManageable(ARCAObject obj, ARCARelation relation) {
		// Returns true for every object and every relation.
		return true;
	}
}
