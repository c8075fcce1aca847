/*
 * Stand-in for WebSphere's error report (com.ibm.websphere.servlet.error.ServletErrorReport),
 * which the server puts in the request attribute "ErrorReport" of an error page. WebSphere's own
 * class cannot be had outside its server. It holds what the host gives it: only the members that
 * ErrorHttpJsp and ErrorHttpJsp91 call, plus what a host needs to fill one.
 */
package com.ibm.websphere.servlet.error;

import javax.servlet.ServletException;

public class ServletErrorReport extends ServletException {
	private static final long serialVersionUID = 1L;

	private int errorCode;

	private String targetServletName;

	public ServletErrorReport() {
		super();
	}

	public ServletErrorReport(String message) {
		super(message);
	}

	public ServletErrorReport(String message, Throwable rootCause) {
		super(message, rootCause);
	}

	public ServletErrorReport(Throwable rootCause) {
		super(rootCause);
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getTargetServletName() {
		return targetServletName;
	}

	public void setTargetServletName(String targetServletName) {
		this.targetServletName = targetServletName;
	}
}
