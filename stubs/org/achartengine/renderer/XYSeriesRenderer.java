// Stand-in for AChartEngine: how one series is drawn.
package org.achartengine.renderer;

import java.io.Serializable;

public class XYSeriesRenderer implements Serializable {
}
