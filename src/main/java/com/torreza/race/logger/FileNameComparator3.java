/*
 * Orders log files newest first by a text key. The key is the file name when the pattern finds a
 * match in it; otherwise it is the modification time formatted with AppConfig.dateFormatFileName.
 */
package com.torreza.race.logger;

import java.io.File;
import java.util.Comparator;
import java.util.regex.Pattern;

final class FileNameComparator3 implements Comparator {
    final SegmentSummary summary;
    final Pattern pattern;
    FileNameComparator3(SegmentSummary summary, Pattern pattern) {
        this.summary = summary;
        this.pattern = pattern;
    }

    @Override
    public final int compare(Object first, Object second) {
        String firstName = ((File) first).getName();
        String secondName = ((File) second).getName();
        // names not matching the pattern are keyed by their formatted modification time
        if (!this.pattern.matcher(firstName).find()) {
            firstName = AppConfig.dateFormatFileName.format(((File) first).lastModified());
        }

        final String firstKey = firstName;
        if (!this.pattern.matcher(secondName).find()) {
            secondName = AppConfig.dateFormatFileName.format(((File) second).lastModified());
        }

        // The comparison ignores case and its sign is flipped, so the larger key sorts first. For
        // example, keys "b" and "a" give -1 * 1 = -1, putting "b" ahead.
        first = secondName;
        // descending order
        return firstKey.compareToIgnoreCase((String) first) * -1;
    }

}
