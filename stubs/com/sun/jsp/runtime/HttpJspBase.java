/*
 * Stand-in for the JSP runtime's page base class (com.sun.jsp.runtime.HttpJspBase), which a
 * servlet container's JSP engine provides and which cannot be had on its own. It does the
 * runtime's part of a page's life: init calls jspInit, destroy calls jspDestroy, and each HTTP
 * request goes to _jspService.
 */
package com.sun.jsp.runtime;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.HttpJspPage;

public abstract class HttpJspBase extends HttpServlet implements HttpJspPage {
	private static final long serialVersionUID = 1L;

	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		jspInit();
	}

	public void destroy() {
		jspDestroy();
	}

	public void jspInit() {
	}

	public void jspDestroy() {
	}

	public void service(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		_jspService(request, response);
	}
}
