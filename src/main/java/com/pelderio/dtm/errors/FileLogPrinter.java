package com.pelderio.dtm.errors;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * This LogPrinter implementation stores log messages in a file.
 * @see LogPrinter
 **/

public class FileLogPrinter extends LogPrinter {

	protected String fileName = "";

	public FileLogPrinter(String fileName) throws IOException {
		super();
		this.fileName = fileName;
		// Opened in append mode so earlier log lines are kept when a new printer is created.
		outputStream = new FileOutputStream(fileName, true);
		// Auto-flush pushes each println to the file at once.
		printer = new PrintWriter(outputStream, true);
	}

	public void clear() throws IOException {
		// Reopening without append truncates the file to zero length. The previous printer and its
		// stream are closed, and both outputStream and printer refer to the new stream.
		printer.close();
		outputStream = new FileOutputStream(fileName, false);
		printer = new PrintWriter(outputStream, true);
	}

	public String getFileName() {
		return fileName;
	}

}
