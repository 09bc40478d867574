/*
 * Accepts file names ending in .jgw, matched without regard to case. Neither the directory nor the
 * owner is consulted.
 */
package com.torreza.race.logger;

import java.io.File;
import java.io.FilenameFilter;

final class JgwFileFilter implements FilenameFilter {
    final MapController2 owner;

    JgwFileFilter(MapController2 owner) {
        this.owner = owner;
    }

    @Override
    public boolean accept(File dir, String filename) {
        String sExt = filename.toLowerCase();
        return sExt.endsWith(".jgw");
    }
}
