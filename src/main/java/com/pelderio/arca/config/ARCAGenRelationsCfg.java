package com.pelderio.arca.config;

import com.pelderio.arca.ARCALogService;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Service de génération de la configuration de la
 * liste des relations.
 *
 */
public class ARCAGenRelationsCfg {

	/** Tag de relation */
	private static final String XML_TAG_RELATION = "relation";

	/** Configuration des relations */
	private List relationConfigList = new ArrayList();

	/**
	 * Constructeur
	 * 
	 * @param rootElement : élément racine
	 */
	public ARCAGenRelationsCfg(final Element 	rootElement) {

		// Récupération des enfants
		for (Node currentChild = rootElement.getFirstChild();
			currentChild != null;
			currentChild = currentChild.getNextSibling()) {
			// Elément du niveau
			if (currentChild instanceof Element) {
				// Récupération du noeud cibles
				final Element currentElement = (Element)currentChild;
				// Nom du node
				final String elementName = currentElement.getNodeName();

				// Traitement en fonction du nom du node
				if (elementName.equalsIgnoreCase(XML_TAG_RELATION)) {
					// Ajout de la relation
					relationConfigList.add(new ARCAGenRelationCfg(currentElement));
				} else {
					// Enfant inconnu : alerte, mais continue
					ARCALogService.alert("[Config] Loading /general/relations - Unexpected tag: " 
							+ elementName);
				}
			}
		}
	}

	/**
	 * Accesseur
	 * 
	 * @return Returns the relationConfigList
	 */
	public List getRelationConfigList() {

		// One ARCAGenRelationCfg per relation tag, in document order, with the tag matched
		// ignoring case. The list is empty, not null, when there are none. The list itself is
		// returned, so changes made by a caller alter this configuration.
		return relationConfigList;
	}
}
