/*
 * An HTTP status number tagged with the domain "WAS" and the class name of the bundle holding
 * texts for codes 400 to 404 and 500.
 */
package com.pelderio.dtm.was.errors;

import com.pelderio.dtm.errors.NumerotedMessage;

/**
 * Erreurs propres à WebSphere
 */
@SuppressWarnings("serial")
public class WebsphereError extends NumerotedMessage {
	private static final String resource = "com.pelderio.dtm.was.errors.WebsphereErrorResourceBundle";
	private static final String domain = "WAS";
	WebsphereError(int num) {
		super(num,
				domain,
				resource);
	}
}
