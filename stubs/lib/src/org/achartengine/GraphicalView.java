// Stand-in for AChartEngine's GraphicalView (org.achartengine): draws the line chart with plain Canvas calls.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.Locale;
import java.util.Map;

public class GraphicalView extends View {
    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
    }

    public XYMultipleSeriesDataset getDataset() {
        return dataset;
    }

    public XYMultipleSeriesRenderer getRenderer() {
        return renderer;
    }

    // Plot area inside margins for the labels; axis ranges map linearly onto it.
    @Override
    protected void onDraw(Canvas c) {
        // Unlike AChartEngine, this draws no chart title, axis titles or legend, and no numeric x
        // labels; only labels added through addXTextLabel appear under the x axis.
        XYMultipleSeriesRenderer r = renderer;
        float ts = r.getLabelsTextSize(), left = ts * 3, top = ts, right = getWidth() - ts, bottom = getHeight() - ts * 2;
        double x0 = r.getXAxisMin(), y0 = r.getYAxisMin();
        float sx = (float) ((right - left) / (r.getXAxisMax() - x0)), sy = (float) ((bottom - top) / (r.getYAxisMax() - y0));
        c.drawColor(r.getMarginsColor());
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(ts);
        if (r.isApplyBackgroundColor()) {
            paint.setColor(r.getBackgroundColor());
            c.drawRect(left, top, right, bottom, paint);
        }
        int n = Math.max(r.getYLabels(), 1);
        for (int i = 0; i <= n; i++) {
            double v = y0 + (r.getYAxisMax() - y0) * i / n;
            float y = bottom - (float) (v - y0) * sy;
            if (r.isShowGrid()) line(c, left, y, right, y, r.getGridColor());
            paint.setColor(r.getYLabelsColor());
            paint.setTextAlign(Paint.Align.RIGHT);
            c.drawText(String.format(Locale.US, "%.1f", v), left - ts / 4, y + ts / 3, paint);
        }
        for (Map.Entry<Double, String> e : r.getXTextLabels().entrySet()) {
            float x = left + (float) (e.getKey() - x0) * sx;
            if (x < left || x > right) continue;
            if (r.isShowGridX()) line(c, x, top, x, bottom, r.getGridColor());
            paint.setColor(r.getXLabelsColor());
            paint.setTextAlign(Paint.Align.CENTER);
            c.drawText(e.getValue(), x, getHeight() - ts / 2, paint);
        }
        line(c, left, bottom, right, bottom, r.getAxesColor());
        line(c, left, top, left, bottom, r.getAxesColor());
        c.save();
        c.clipRect(left - r.getPointSize(), top - r.getPointSize(), right + r.getPointSize(), bottom + r.getPointSize());
        for (int s = 0; s < dataset.getSeriesCount() && s < r.getSeriesRendererCount(); s++) {
            XYSeries xs = dataset.getSeriesAt(s);
            XYSeriesRenderer sr = r.getSeriesRendererAt(s);
            float px = 0, py = 0;
            for (int i = 0; i < xs.getItemCount(); i++) {
                float x = left + (float) (xs.getX(i) - x0) * sx, y = bottom - (float) (xs.getY(i) - y0) * sy;
                if (i > 0) line(c, px, py, x, y, sr.getColor());
                if (sr.getPointStyle() != null) {
                    paint.setColor(sr.getColor());
                    paint.setStyle(sr.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
                    c.drawCircle(x, y, r.getPointSize(), paint);
                }
                px = x;
                py = y;
            }
        }
        c.restore();
    }

    private void line(Canvas c, float x1, float y1, float x2, float y2, int color) {
        paint.setColor(color);
        // Every line here is 2 pixels wide, whereas AChartEngine takes a series' line width from
        // its renderer.
        paint.setStrokeWidth(2);
        c.drawLine(x1, y1, x2, y2, paint);
    }
}
