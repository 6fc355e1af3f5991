// Stand-in for AChartEngine's XYMultipleSeriesRenderer (org.achartengine): chart settings and the series renderers.
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer {
    private final List<XYSeriesRenderer> renderers = new ArrayList<>();
    private final Map<Double, String> xTextLabels = new TreeMap<>();
    private float pointSize, labelsTextSize;
    private boolean showGrid, showGridX, applyBackgroundColor;
    private int gridColor, axesColor, yLabels, yLabelsColor, xLabelsColor, marginsColor, backgroundColor;
    /**
     * Bounds start at 0 here; in AChartEngine an unset bound is worked out from the data.
     */
    private double xAxisMin, xAxisMax, yAxisMin, yAxisMax;

    public void addSeriesRenderer(XYSeriesRenderer r) { renderers.add(r); }
    public int getSeriesRendererCount() { return renderers.size(); }
    public XYSeriesRenderer getSeriesRendererAt(int i) { return renderers.get(i); }
    public void addXTextLabel(double x, String text) { xTextLabels.put(x, text); }
    // x position -> label, in x order
    public Map<Double, String> getXTextLabels() { return xTextLabels; }

    public void setPointSize(float size) { pointSize = size; }
    public float getPointSize() { return pointSize; }
    public void setShowGrid(boolean show) { showGrid = show; }
    public boolean isShowGrid() { return showGrid; }
    public void setGridColor(int color) { gridColor = color; }
    public int getGridColor() { return gridColor; }
    public void setLabelsTextSize(float size) { labelsTextSize = size; }
    public float getLabelsTextSize() { return labelsTextSize; }
    public void setAxesColor(int color) { axesColor = color; }
    public int getAxesColor() { return axesColor; }
    public void setYLabels(int count) { yLabels = count; }
    public int getYLabels() { return yLabels; }
    /**
     * The axis argument is ignored, so one color serves every y axis; AChartEngine keeps a color
     * per axis.
     */
    public void setYLabelsColor(int axis, int color) { yLabelsColor = color; }
    public int getYLabelsColor() { return yLabelsColor; }
    public void setXLabelsColor(int color) { xLabelsColor = color; }
    public int getXLabelsColor() { return xLabelsColor; }
    public void setShowGridX(boolean show) { showGridX = show; }
    public boolean isShowGridX() { return showGridX; }
    public void setXAxisMin(double v) { xAxisMin = v; }
    public double getXAxisMin() { return xAxisMin; }
    public void setXAxisMax(double v) { xAxisMax = v; }
    public double getXAxisMax() { return xAxisMax; }
    public void setYAxisMin(double v) { yAxisMin = v; }
    public double getYAxisMin() { return yAxisMin; }
    public void setYAxisMax(double v) { yAxisMax = v; }
    public double getYAxisMax() { return yAxisMax; }
    public void setMarginsColor(int color) { marginsColor = color; }
    public int getMarginsColor() { return marginsColor; }
    public void setBackgroundColor(int color) { backgroundColor = color; }
    public int getBackgroundColor() { return backgroundColor; }
    public void setApplyBackgroundColor(boolean apply) { applyBackgroundColor = apply; }
    public boolean isApplyBackgroundColor() { return applyBackgroundColor; }

    // Settings the drawing leaves out.
    public void setYTitle(String title) {}
    /**
     * These setters store nothing, whereas AChartEngine uses them for titles, the legend, panning
     * and zooming.
     */
    public void setAxisTitleTextSize(float size) {}
    public void setChartTitleTextSize(float size) {}
    public void setShowCustomTextGrid(boolean show) {}
    public void setLegendHeight(int height) {}
    public void setShowLegend(boolean show) {}
    public void setPanLimits(double[] limits) {}
    public void setZoomLimits(double[] limits) {}
    public void setLabelsColor(int color) {}
    public void setXLabels(int count) {}
    public void setPanEnabled(boolean x, boolean y) {}
}
