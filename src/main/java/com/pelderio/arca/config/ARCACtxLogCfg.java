/*
 * Holds a context's log settings. The constructor first maps the target attribute to one of the
 * two target constants, then reads the trace level, application name, domain name and file name
 * from child elements. Missing children leave the strings null and the trace level 0.
 */
package com.pelderio.arca.config;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ARCACtxLogCfg {

	private static final String XML_TAG_TRACE_LEVEL = "trace-level";
	private static final String XML_TAG_APPLICATION_NAME = "application-name";
	private static final String XML_TAG_DOMAIN_NAME = "domain-name";
	private static final String XML_TAG_FILE_NAME = "file-name";
	
	public static final int TARGET_STDOUT = 0;
	public static final int TARGET_FILE = 1;
	
	private static final String TARGET_STDOUT_STR = "stdout";
	private static final String TARGET_FILE_STR = "file";

	private int target;
	private int traceLevel;
	private String applicationName;
	private String domainName;
	private String fileName;
	
	public ARCACtxLogCfg (String targetStr, Element logConfigElement) {

		// setTarget runs before the loop and needs a non-null string, since equalsIgnoreCase is
		// called on it.
		setTarget(targetStr);
		
		for (Node currentChild = logConfigElement.getFirstChild();
		currentChild != null; currentChild = currentChild.getNextSibling()) {

			if(!(currentChild instanceof Element)) {
				continue;
			}

			Element currentElement = (Element) currentChild;
			String elementName = currentElement.getNodeName();
			// The value is read before the tag is checked, so every child element, even an
			// unexpected one, must have a first child node.
			String value = currentElement.getFirstChild().getNodeValue();
			
			if(elementName.equalsIgnoreCase(XML_TAG_APPLICATION_NAME)) {
				applicationName = value;
			} else if(elementName.equalsIgnoreCase(XML_TAG_DOMAIN_NAME)) {
				domainName = value;
			} else if(elementName.equalsIgnoreCase(XML_TAG_TRACE_LEVEL)) {
				// Parsed as a decimal int, so "3" gives 3; non-numeric text throws
				// NumberFormatException out of the constructor.
				traceLevel = Integer.parseInt(value);
			} else if(elementName.equalsIgnoreCase(XML_TAG_FILE_NAME)) {
				fileName = value;
			} else {
				System.err.println(getClass().getName() + 
						".ARCAContextLogConfig() - Tag inattendu : " +
						elementName);
			}
			
		}
		
	}

	public String getApplicationName() {
		return applicationName;
	}
	
	public String getDomainName() {
		return domainName;
	}
	
	public String getFileName() {
		return fileName;
	}

	public int getTarget() {
		return target;
	}
	
	public int getTraceLevel() {
		return traceLevel;
	}
	
	private void setTarget(String targetStr) {
		if(targetStr.equalsIgnoreCase(TARGET_STDOUT_STR)) {
			target = TARGET_STDOUT;
		} else if (targetStr.equalsIgnoreCase(TARGET_FILE_STR)) {
			target = TARGET_FILE;
		} else {
			System.err.println(getClass().getName() +
					".setTarget() - Attribut target illégal : " + targetStr);
		}
	}
}
