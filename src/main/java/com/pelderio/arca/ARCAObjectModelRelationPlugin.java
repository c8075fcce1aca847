package com.pelderio.arca;

import com.pelderio.arca.elements.ARCARelation;
import com.pelderio.arca.internal.RelationManager;
import com.pelderio.arca.internal.RelationRule;

import java.util.Properties;

/**
 * Classe abstraite servant de base à la création de plug-ins pour le modèle objet.
 * Ce plug-in permet de programmer le comportement d'une relation.
 */
abstract class ARCAObjectModelRelationPlugin extends ARCAObjectModelPlugin {

	protected RelationManager relationManager;

	protected RelationRule relationRule;

	/**
	 * This takes five arguments, but the manager looks up a six-argument public constructor (init
	 * Properties last), so concrete plugins must declare that one.
	 */
	public ARCAObjectModelRelationPlugin(ARCAContextManager mgr, Class objectClass, ARCARelation relation, Properties objectIdentityProperties, Properties objectSubProperties) throws ARCASystemException {

		super(mgr, objectClass, objectIdentityProperties, objectSubProperties);

		relationManager = mgr.getRelationManager();

		// On récupère les règles de la classe source
		relationRule = relationManager.getRelationRule(objectClass, objectIdentityProperties, objectSubProperties, relation);
		// Failing here guarantees relationRule is never null afterwards, which getRelation relies
		// on.
		if (relationRule == null) {
			ARCALogService.alert(this.getClass().getName() + ".ARCAObjectModelRelationPlugin() - SourceClass : " + objectClass + " - Relation : " + relation + " - Relation non d\u00e9finie");
			throw new ARCAInternalException(this.getClass().getName(), "ARCAObjectModelRelationPlugin(ARCAContextManager, Class, ARCARelation, Properties, Properties)", "SourceClass : " + objectClass.getName() + " - Relation : " + relation + " - Relation non d\u00e9finie");
		}

	}

	/**
	 * Returns the relation held by the resolved rule.
	 */
	public ARCARelation getRelation() {
		return relationRule.getRelation();
	}

	/**
	 * Methode à redefinir pour chaque plugin.
	 */
	abstract public void invoke(ARCAObjectModel object, ARCAUserSession userSession) throws ARCASystemException, ARCADirectoryException, ARCAObjectModelException;

}
