/*
 * Collects XML comments into summary lists during the SAX parse. A comment starting with "
 * Summary" opens a new list under the name of the most recently finished track, and later comments
 * join that list. The current key is held in the parser's commentKey, so it carries over from one
 * comment event to the next.
 */
package com.torreza.trackimport;

import com.torreza.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.xml.sax.ext.LexicalHandler;

final class KmlCommentHandler implements LexicalHandler {

	final TrackParser parser;
	final HashMap segments;
	final LinkedHashMap summaries;

	KmlCommentHandler(final TrackParser parser, final HashMap segments, final LinkedHashMap stats) {
		super();
		this.parser = parser;
		this.segments = segments;
		this.summaries = stats;
	}

	@Override
	public final void startDTD(final String name, final String publicId, final String systemId) {
	}

	@Override
	public final void endDTD() {
	}

	@Override
	public final void startEntity(final String name) {
	}

	@Override
	public final void endEntity(final String name) {
	}

	@Override
	public final void startCDATA() {
	}

	@Override
	public final void endCDATA() {
	}

	@Override
	public final void comment(final char[] ch, final int start, final int length) {
		try {
			final String comment = new String(ch, start, length);
			// Appending "*" keeps summaries for equal names apart. For example, two tracks named
			// "Run" give the keys "Run" and "Run*". Each new list starts with the trimmed summary
			// line.
			if (comment.startsWith(" Summary")) {
				parser.commentKey = parser.lastTrackName;
				while (summaries.containsKey(parser.commentKey)) {
					parser.commentKey += "*";
				}
				summaries.put(parser.commentKey, new ArrayList<String>());

				((ArrayList<String>) summaries.get(parser.commentKey)).add(comment.trim());
			} else {
				// Other comments are kept only when a list already exists under the current key;
				// otherwise they are dropped.
				if (summaries.containsKey(parser.commentKey)) {
					((ArrayList<String>) summaries.get(parser.commentKey)).add(comment.trim());
				}
			}
		} catch (final Exception e) {
			DebugLog.logError("SAX", "Error while processing comments...");
		}
	}
}
