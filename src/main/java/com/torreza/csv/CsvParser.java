package com.torreza.csv;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes delimited text one field at a time. A field holding the delimiter, a quote or a line
 * break is quoted, with inner quotes doubled; endRecord ends the row with the record delimiter.
 */
public final class CsvParser {
	private final Writer out;
	private final char delimiter;
	private final char recordDelimiter;
	private boolean firstColumn = true;

	public CsvParser(Writer out, char delimiter, char recordDelimiter) {
		this.out = out;
		this.delimiter = delimiter;
		this.recordDelimiter = recordDelimiter;
	}

	public final void write(String field) throws IOException {
		if (!firstColumn) {
			out.write(delimiter);
		}
		firstColumn = false;
		if (field == null) {
			return;
		}
		if (field.indexOf(delimiter) >= 0 || field.indexOf('"') >= 0 || field.indexOf('\n') >= 0
				|| field.indexOf('\r') >= 0 || field.indexOf(recordDelimiter) >= 0) {
			out.write('"' + field.replace("\"", "\"\"") + '"');
		} else {
			out.write(field);
		}
	}

	public final void endRecord() throws IOException {
		out.write(recordDelimiter);
		firstColumn = true;
	}

	public final void flush() throws IOException {
		out.flush();
	}

	public final void close() throws IOException {
		out.close();
	}
}
