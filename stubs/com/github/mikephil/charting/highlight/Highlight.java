// Stand-in for MPAndroidChart v3: the highlighted value of a chart.
package com.github.mikephil.charting.highlight;

public class Highlight {
}
