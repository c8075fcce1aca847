package com.pelderio.dtm.was.errors;

import java.util.ListResourceBundle;

/**
 * Description des erreurs propres à WebSphere
 */
@SuppressWarnings("serial")
public class WebsphereErrorResourceBundle extends ListResourceBundle {

	/**
	 * Codes d'erreurs de ce paquetage et messages associes
	 */
	static final Object[][] contents = {
			{
					// LOCALIZE THIS
					"400",
					"Requ\u00eate syntaxiquement incorrecte [Message={0}][Servlet={1}][URL={2}]." },
			{
					// LOCALIZE THIS
					"401",
					"Refus pour cause de non-authentification [Message={0}][Servlet={1}][URL={2}]." },
			{
					// LOCALIZE THIS
					"402",
					"Erreur 402 [Message={0}][Servlet={1}][URL={2}][Ref={3}]." },
			{
					// LOCALIZE THIS
					"403",
					"Requ\u00eate comprise mais refus\u00e9e par le serveur [Message={0}][Servlet={1}][URL={2}]." },
			{
					// LOCALIZE THIS
					"404",
					"Source non disponible [Message={0}][Servlet={1}][URL={2}]." },
			{
					// LOCALIZE THIS
					"500",
					"Erreur interne [Message={0}][Servlet={1}][URL={2}]." } };

	/**
	 * Provide the Object contents to the resource bundle.
	 */
	public Object[][] getContents() {
		// Keys are status codes as strings, matching the numbers given to WebsphereError. {0}, {1}
		// and {2} receive the message, servlet name and URL in that order, as performLog passes
		// them.
		return contents;
	}

}
