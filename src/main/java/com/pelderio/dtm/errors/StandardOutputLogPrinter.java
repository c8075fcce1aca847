package com.pelderio.dtm.errors;

import java.io.PrintWriter;

/**
 * This LogPrinter implementation redirects messages to the standard output.
 *
 * @see com.pelderio.dtm.errors.LogPrinter
 *
 */

public class StandardOutputLogPrinter extends LogPrinter {

	public StandardOutputLogPrinter() {
		super();
		outputStream = System.out;
		// Auto-flush makes each line appear on standard output at once.
		printer = new PrintWriter(outputStream, true);
	}

}
