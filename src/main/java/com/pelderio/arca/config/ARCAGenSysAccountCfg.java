/*
 * Reads the account settings element: two warning periods parsed as integers and a never-expires
 * date kept as raw text. Each value is the text of a child element matched by tag name ignoring
 * case, and unknown tags are logged and skipped.
 */
package com.pelderio.arca.config;

import com.pelderio.arca.ARCALogService;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ARCAGenSysAccountCfg {
	// XML tags
	private static final String XML_TAG_ACCOUNT_EXPIRATION_WARNING_PERIOD = "account-expiration-warning-period";
	private static final String XML_TAG_PASSWORD_EXPIRATION_WARNING_PERIOD = "password-expiration-warning-period";
	private static final String XML_TAG_PASSWORD_NEVER_EXPIRES_DATE = "password-never-expires-date";

	/**
	 * Both periods are stored as written, with no unit conversion, and stay 0 when their element
	 * is absent.
	 */
	private int accountExpirationWarningPeriod;
	private int passwordExpirationWarningPeriod;
	/**
	 * Kept as unparsed text; null when the element is absent.
	 */
	private String passwordNeverExpiresDate;

	public ARCAGenSysAccountCfg(Element rootElement) {
		for (Node currentChild = rootElement.getFirstChild(); currentChild != null; currentChild = currentChild.getNextSibling()) {
			if (currentChild instanceof Element) {
				Element currentElement = (Element)currentChild;
				String elementName = currentElement.getNodeName();

				// Each value is taken from the element's first child node, so an empty element
				// fails with a NullPointerException and non-numeric period text throws
				// NumberFormatException; either one leaves the constructor.
				if (elementName.equalsIgnoreCase(XML_TAG_ACCOUNT_EXPIRATION_WARNING_PERIOD)) {
					// Account expiration warning period
					this.accountExpirationWarningPeriod = Integer.parseInt(currentElement.getFirstChild().getNodeValue());
				} else if (elementName.equalsIgnoreCase(XML_TAG_PASSWORD_EXPIRATION_WARNING_PERIOD)) {
					// Password expiration warning period
					this.passwordExpirationWarningPeriod = Integer.parseInt(currentElement.getFirstChild().getNodeValue());
				} else if (elementName.equalsIgnoreCase(XML_TAG_PASSWORD_NEVER_EXPIRES_DATE)) {
					// Password never expires date
					this.passwordNeverExpiresDate = currentElement.getFirstChild().getNodeValue();
				} else {
					ARCALogService.alert(
						new StringBuffer("[Config] Loading /general/system/password")
							.append(" - Unexpected tag: ")
							.append(elementName).toString());
				}
			}
		}
	}

	public int getAccountExpirationWarningPeriod() {
		return this.accountExpirationWarningPeriod;
	}

	public int getPasswordExpirationWarningPeriod() {
		return this.passwordExpirationWarningPeriod;
	}

	public String getPasswordNeverExpiresDate() {
		return this.passwordNeverExpiresDate;
	}
}
