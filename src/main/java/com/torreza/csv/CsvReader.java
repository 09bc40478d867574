package com.torreza.csv;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads a delimited text file whose first record names the columns. Quoted fields may hold the
 * delimiter, doubled quotes and line breaks. A column the file lacks reads as "".
 */
public final class CsvReader {
	private final BufferedReader in;
	private final char delimiter;
	private final HashMap<String, Integer> headers = new HashMap<String, Integer>();
	private ArrayList<String> values;

	public CsvReader(String fileName, char delimiter) throws FileNotFoundException {
		try {
			this.in = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), "UTF-8"));
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		this.delimiter = delimiter;
	}

	public final void readHeader() throws IOException {
		ArrayList<String> names = readRecord();
		if (names == null) {
			return;
		}
		for (int i = 0; i < names.size(); i++) {
			headers.put(names.get(i).trim(), i);
		}
	}

	/** Reads the next record; false at the end of the file. */
	public final boolean hasNext() throws IOException {
		values = readRecord();
		return values != null;
	}

	public final String getColumn(String header) {
		Integer index = headers.get(header);
		if (values == null || index == null || index >= values.size()) {
			return "";
		}
		return values.get(index);
	}

	public final void close() throws IOException {
		in.close();
	}

	private ArrayList<String> readRecord() throws IOException {
		String line = in.readLine();
		while (line != null && line.length() == 0) {
			line = in.readLine();
		}
		if (line == null) {
			return null;
		}
		ArrayList<String> fields = new ArrayList<String>();
		StringBuilder field = new StringBuilder();
		boolean quoted = false;
		int i = 0;
		while (true) {
			if (i == line.length()) {
				if (quoted) {
					String next = in.readLine();
					if (next != null) {
						field.append('\n');
						line = next;
						i = 0;
						continue;
					}
				}
				fields.add(field.toString());
				return fields;
			}
			char c = line.charAt(i++);
			if (quoted) {
				if (c == '"') {
					if (i < line.length() && line.charAt(i) == '"') {
						field.append('"');
						i++;
					} else {
						quoted = false;
					}
				} else {
					field.append(c);
				}
			} else if (c == '"') {
				quoted = true;
			} else if (c == delimiter) {
				fields.add(field.toString());
				field.setLength(0);
			} else if (c != '\r') {
				field.append(c);
			}
		}
	}
}
