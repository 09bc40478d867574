/*
 * Deletes all stored files for each checked track row when the dialog button is pressed, then
 * refreshes the list. Rows in FileSelect.trackRows and entries in FileSelect.trackFiles are
 * matched by index, so the two must stay in step. For each checked row, the track's base name is
 * found by removing known extensions. Eleven related file names are then tried, first without a
 * suffix and then with a ".bt" suffix. Each file that exists is removed through
 * SafFile.deleteWithFallback with the FileSelect as context, and afterwards populateList and
 * notifyDataSetChanged redraw the list.
 */
package com.torreza.race.logger;

import android.content.DialogInterface;

import com.torreza.storage.SafFile;

import java.util.Map;

final class DeleteConfirmListener implements DialogInterface.OnClickListener {

    final FileSelect fileSelect;

    DeleteConfirmListener(final FileSelect fileSelect) {
        this.fileSelect = fileSelect;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // Index i is also used on FileSelect.trackFiles, so that array needs at least as many
        // entries as trackRows.
        for (int i = 0; i < FileSelect.trackRows.size(); i++)
        {
            Map<String, String> diff = FileSelect.trackRows.get(i);
            // Only rows whose "check" value equals "1", ignoring case, are deleted; every row map
            // must hold this key, since a null value would throw on the next line.
            String isChecked = (String) diff.get("check");

            if (isChecked.equalsIgnoreCase("1"))
            {
                String suffix = "";
                String kmlfn;
                String kmzfn;
                String kmldp;
                String kmzdp;
                String txtfn;
                String bftxt;
                String nmeafn;
                String gpxfn;
                String gpxdp;
                String csvfn;
                String csvdp;

                // Two passes: k = 0 uses no suffix, and k = 1 inserts ".bt" before each extension,
                // so both variants of a track are removed.
                for (int k = 0; k < 2; k++)
                {
                    if (k == 1) {
                        suffix = ".bt";
                    }

                    // Each listed extension is removed wherever it occurs, for example
                    // "/a/run.gpx" becomes "/a/run"; names ending in ".kmz" or ".zip" keep that
                    // ending.
                    String s = FileSelect.trackFiles[i].toString().
                            replace(".kml", "").
                            replace(".txt", "").
                            replace(".nmea", "").
                            replace(".gpx", "").
                            replace(".csv", "");

                    // With s = "/a/run" and the ".bt" pass, this gives "/a/run.bt.kml", and the
                    // derived names below give, for example, "/a/run.bt.dp.kml".
                    kmlfn = s + suffix + ".kml";
                    kmzfn = s + suffix + ".kmz";
                    kmldp = s + suffix + ".dp" + ".kml";
                    kmzdp = s + suffix + ".dp" + ".kmz";
                    txtfn = s + suffix + ".txt";
                    bftxt = s + suffix + ".zip";
                    nmeafn = s + suffix + ".nmea";
                    gpxfn = s + suffix + ".gpx";
                    gpxdp = s + suffix + ".dp" + ".gpx";
                    csvfn = s + suffix + ".csv";
                    csvdp = s + suffix + ".dp" + ".csv";

                    // Existence is checked first, so only files that are present reach
                    // deleteWithFallback; fn is reused for each name in turn.
                    SafFile fn = new SafFile(kmlfn);
                    if (fn.exists()) {
                        fn.deleteWithFallback(this.fileSelect);
                    }

                    fn = new SafFile(kmzfn);
                    if (fn.exists()) {
                        fn.deleteWithFallback(this.fileSelect);
                    }

                    fn = new SafFile(kmldp);
                    if (fn.exists()) {
                        fn.deleteWithFallback(this.fileSelect);
                    }

                    fn = new SafFile(kmzdp);
                    if (fn.exists()) {
                        fn.deleteWithFallback(this.fileSelect);
                    }

                    fn = new SafFile(txtfn);
                    if (fn.exists()) {
                        fn.deleteWithFallback(this.fileSelect);
                    }

                    fn = new SafFile(bftxt);
                    if (fn.exists()) {
                        fn.deleteWithFallback(this.fileSelect);
                    }

                    fn = new SafFile(nmeafn);
                    if (fn.exists()) {
                        fn.deleteWithFallback(this.fileSelect);
                    }

                    fn = new SafFile(gpxfn);
                    if (fn.exists()) {
                        fn.deleteWithFallback(this.fileSelect);
                    }

                    fn = new SafFile(gpxdp);
                    if (fn.exists()) {
                        fn.deleteWithFallback(this.fileSelect);
                    }

                    fn = new SafFile(csvfn);
                    if (fn.exists()) {
                        fn.deleteWithFallback(this.fileSelect);
                    }

                    fn = new SafFile(csvdp);
                    if (fn.exists()) {
                        fn.deleteWithFallback(this.fileSelect);
                    }
                }
            }
        }

        // The list is rebuilt only after every deletion has run, and the adapter is then told its
        // data changed.
        this.fileSelect.populateList();
        this.fileSelect.listAdapter.notifyDataSetChanged();
    }
}
