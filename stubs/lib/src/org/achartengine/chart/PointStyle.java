// Stand-in for AChartEngine's PointStyle (org.achartengine).
package org.achartengine.chart;

public enum PointStyle {
    CIRCLE
}
