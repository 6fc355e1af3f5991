/*
 * Draws the patient's blood-pressure readings as a two-line chart, one line per pressure value.
 * initView first draws an empty chart and then posts the same request as BPValueFragment, so the
 * chart and the list see the same records. On a successful reply, showChart replaces the empty
 * chart with one built from the parsed list. Layout and shared axis settings come from the parent
 * class.
 */
package com.tortenix.zrqdoctor.app.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wutl.common.http.HttpCallBack;
import com.wutl.common.utils.StringUtils;
import com.tortenix.common.bean.BpBean;
import com.tortenix.common.bean.ResultBean;
import com.tortenix.common.utils.DateUtil;
import com.tortenix.common.utils.JsonUtil;
import com.tortenix.zrqdoctor.R;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * 血压趋势图: 收缩压和舒张压, 与血糖图共用布局和图表设置
 */
public class BPChartFragment extends BloodSugarChartFragment {

    private LinearLayout layout_chart;

    /**
     * The arguments must contain "patient", which the shared request reads.
     */
    public static BPChartFragment getInstance(Bundle bd) {
        BPChartFragment frg = new BPChartFragment();
        frg.setArguments(bd);
        return frg;
    }

    @Override
    public void initView(View view) {
        layout_chart = (LinearLayout) view.findViewById(R.id.layout_bp_chart);
        // An empty chart fills the area while the request runs; if the request fails, it stays.
        showChart(new ArrayList<BpBean>());
        showWaitDialog();
        httpUtil.post(BPValueFragment.request(getArguments()), new HttpCallBack() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                hideWaitDialog();
            }

            @Override
            public void onSuccess(String json) {
                hideWaitDialog();
                ResultBean result = JsonUtil.parseJsonObject(json);
                // Only result code 1 is treated as success. Data "List" holds the records as a
                // JSON string, so it is parsed a second time with Gson.
                if (result.getResultCode() == 1) {
                    List<BpBean> list = new Gson().fromJson((String) result.getData().get("List"), new TypeToken<List<BpBean>>(){}.getType());
                    // A null parse leaves the empty chart in place.
                    if (list != null) {
                        showChart(list);
                    }
                }
            }
        });
    }

    // reading i sits at x = i under its date label
    private void showChart(List<BpBean> list) {
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        XYSeries sys = new XYSeries("收缩压");
        XYSeries dia = new XYSeries("舒张压");
        // Both series share x = i, so each reading's two pressures sit at the same x. For example,
        // two readings put points at x 0 and 1, labelled with each reading's month and day.
        for (int i = 0; i < list.size(); i++) {
            // getInPressure feeds the 收缩压 series and getOutPressure the 舒张压 series.
            sys.add(i, StringUtils.toDouble(list.get(i).getInPressure()));
            dia.add(i, StringUtils.toDouble(list.get(i).getOutPressure()));
            renderer.addXTextLabel(i, DateUtil.convertMonthDay(list.get(i).getCreateDate()));
        }
        dataset.addSeries(sys);
        dataset.addSeries(dia);
        // achartengine pairs series and renderers by index, so the first colour goes to the first
        // series added (收缩压) and the second to the second.
        for (String color : new String[]{"#f78e60", "#68caf7"}) {
            XYSeriesRenderer seriesRenderer = new XYSeriesRenderer();
            seriesRenderer.setColor(Color.parseColor(color));
            seriesRenderer.setPointStyle(PointStyle.CIRCLE);
            seriesRenderer.setFillPoints(true);
            renderer.addSeriesRenderer(seriesRenderer);
        }
        setChartSettings(renderer);
        // Set after setChartSettings, so this Y maximum of 200 overrides whatever the shared
        // settings put there.
        renderer.setYAxisMax(200);
        // Clears the previous chart, whether the initial empty one or an earlier result, so
        // exactly one chart is shown.
        layout_chart.removeAllViews();
        layout_chart.addView(ChartFactory.getLineChartView(getActivity(), dataset, renderer));
    }
}
