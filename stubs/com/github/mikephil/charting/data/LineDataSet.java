// Stand-in for MPAndroidChart v3: a labelled line of entries, in the order of their x.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet {

    private final List<Entry> entries;
    private final String label;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public List<Entry> getValues() {
        return this.entries;
    }

    public String getLabel() {
        return this.label;
    }
}
