/*
 * Accepts file names ending in ".xml"; the match is case-sensitive, and neither the directory nor
 * the owner is used.
 */
package com.torreza.race.logger;

import java.io.File;
import java.io.FilenameFilter;

final class XmlFileFilter implements FilenameFilter {
    final ThemeDialog owner;

    XmlFileFilter(ThemeDialog owner) {
        this.owner = owner;
    }

    @Override
    public final boolean accept(File directory, String fileName) {
        return fileName.endsWith(".xml");
    }
}
