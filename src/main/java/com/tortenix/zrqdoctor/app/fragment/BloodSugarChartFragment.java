/*
 * Draws a patient's blood sugar readings as a two-line chart inside a LinearLayout. initView first
 * shows an empty chart built from the still-empty list, then requests every reading between two
 * far-apart dates. On a successful reply the list is replaced and the whole chart is rebuilt with
 * a fresh renderer, date labels and dataset. Each reading's x position is its index in the list,
 * so the x axis follows reading order, and each index is labelled with a month and day. The two
 * series are named from title, and getRenderer supplies one style per series in the same order.
 */
package com.tortenix.zrqdoctor.app.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wutl.common.http.HttpCallBack;
import com.wutl.common.utils.StringUtils;
import com.tortenix.common.api.ZrqRequest;
import com.tortenix.common.bean.BloodSugarBean;
import com.tortenix.common.bean.ResultBean;
import com.tortenix.common.utils.DateUtil;
import com.tortenix.common.utils.JsonUtil;
import com.tortenix.common.utils.WLog;
import com.tortenix.zrqdoctor.R;
import com.tortenix.zrqdoctor.app.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class BloodSugarChartFragment extends BaseFragment {

    private LinearLayout layout_chart;
    private GraphicalView gview;
    private XYMultipleSeriesRenderer renderer;
    private XYMultipleSeriesDataset dateset;
    private String patientId;
    /**
     * Replaced wholesale by the parsed reply; its indices become both x positions in getDateSet
     * and label keys in setLabels2Date, so both must read the same list.
     */
    private List<BloodSugarBean> list = new ArrayList<>();
    /**
     * Series names in dataset order: index 0 collects every reading whose period is not 1, and
     * index 1 collects those whose period is 1.
     */
    private String[] title = new String[]{"饭后", "空腹"};
    public static BloodSugarChartFragment getInstance(Bundle bd) {
        BloodSugarChartFragment frg = new BloodSugarChartFragment();
        frg.setArguments(bd);
        return frg;
    }

    @Override
    public int getLayoutId() {
        return R.layout.frg_blood_sugar_chart;
    }

    @Override
    public void initView(View view) {
        // getArguments() is dereferenced directly, so the fragment must be created through
        // getInstance with a Bundle that carries "patient".
        patientId = getArguments().getString("patient");
        layout_chart = (LinearLayout) view.findViewById(R.id.layout_bp_chart);
        renderer = getRenderer();
        setChartSettings(renderer);
        //生成图表
        gview = ChartFactory.getLineChartView(getActivity(), getDateSet(list), renderer);
        // 将图表添加到布局中去
        layout_chart.addView(gview);
        // These fixed dates act as an open range, so the request covers the patient's whole
        // history.
        getBloodSugarList("1970-01-01", "2050-01-01");
    }

    @Override
    public void initData() {

    }

    private void getBloodSugarList(String startTime, String endTime) {
        // The dialog is hidden in both callbacks, so it closes whether the request fails or
        // succeeds.
        showWaitDialog();
        ZrqRequest request = new ZrqRequest("GetBloodSugarList");
        request.put("PatientID", patientId);
        request.put("abnormal", "-1");
        request.put("startTime", startTime);
        request.put("endTime", endTime);
        httpUtil.post(request, new HttpCallBack() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                hideWaitDialog();
            }

            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                WLog.log("api", "success:" + json);
                hideWaitDialog();
                ResultBean result = JsonUtil.parseJsonObject(json);
                // Only result code 1 rebuilds the chart; any other code leaves the chart already
                // on screen.
                if(result.getResultCode() == 1){
                    Gson gson = new Gson();
                    // The "List" entry is itself a JSON string and is parsed a second time into
                    // beans.
                    list = gson.fromJson((String) result.getData().get("List"), new TypeToken<List<BloodSugarBean>>(){}.getType());
                    if(list != null){
                        layout_chart.removeAllViews();
                        // A new renderer is created so text labels from an earlier load don't stay
                        // on it; labels are added from the freshly assigned list before the
                        // general settings are applied.
                        renderer = getRenderer();
                        setLabels2Date(renderer);
                        setChartSettings(renderer);
                        gview = ChartFactory.getLineChartView(getActivity(), getDateSet(list), renderer);
                        // 将图表添加到布局中去
                        layout_chart.addView(gview);
                    }
                }else{
                    int resultCode = result.getResultCode();
                }
            }
        });
    }
    /**
     * 获取图表的Dataset
     */
    private XYMultipleSeriesDataset getDateSet(List<BloodSugarBean> list) {
        XYMultipleSeriesDataset mDataset = new XYMultipleSeriesDataset();

        XYSeries xyseries1 = new XYSeries(title[0]);
        XYSeries xyseries2 = new XYSeries(title[1]);

        // For periods [1, 0, 1] with values [5.2, 7.8, 6.1], the second series gets (0, 5.2) and
        // (2, 6.1) and the first gets (1, 7.8), so x gaps show where the other series' readings
        // sit.
        for (int i = 0; i < list.size(); i++) {
            if(StringUtils.toInt(list.get(i).getPeriod()) == 1){
                xyseries2.add(i, StringUtils.toDouble(list.get(i).getVal()));
            }else{
                xyseries1.add(i, StringUtils.toDouble(list.get(i).getVal()));
            }
        }
        // The series must be added in the same order as the renderers in getRenderer, since each
        // renderer styles the series at the matching index.
        mDataset.addSeries(xyseries1);
        mDataset.addSeries(xyseries2);

        return mDataset;
    }


    /**
     * 设置线条的颜色,形状等
     */
    private XYMultipleSeriesRenderer getRenderer() {
        // There is one colour and one point style per series, in title order.
        int[] colors = new int[]{Color.parseColor("#f78e60"), Color.parseColor("#68caf7")};
        PointStyle[] styles = new PointStyle[]{PointStyle.CIRCLE, PointStyle.CIRCLE};

        XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();
        int length = colors.length;
        for (int i = 0; i < length; i++) {
            XYSeriesRenderer seriesRenderer = new XYSeriesRenderer();
            seriesRenderer.setColor(colors[i]);
            seriesRenderer.setPointStyle(styles[i]);
            seriesRenderer.setFillPoints(true);
            mRenderer.addSeriesRenderer(seriesRenderer);
        }
        return mRenderer;
    }

    protected void setChartSettings(XYMultipleSeriesRenderer renderer) {
        //setPointSize设置点的大小(图上显示的点的大小和图例中点的大小都会被设置)
        renderer.setPointSize(getResources().getDimension(R.dimen.chart_point_size));
        //设置XY坐标轴的参数。如，设置字体大小等
        renderer.setYTitle("");//轴标题文字
        renderer.setAxisTitleTextSize(35);//轴标题文字大小
        renderer.setChartTitleTextSize(20);//图表标题文字大小
        renderer.setShowCustomTextGrid(true);//是否显示自定义文字
        renderer.setLegendHeight((int) getResources().getDimension(R.dimen.chart_legend_height));//图例的高度

        renderer.setShowGrid(true);//是否显示网格线
        renderer.setGridColor(Color.BLACK);//网格线颜色

        renderer.setShowLegend(false);// 是否显示图例
        // The same bounds limit panning and zooming: x stays between 0 and 2000 and y between 0
        // and 30.
        double[] limits = {0, 2000, 0, 30};// X1轴显示的最小坐标值、X轴显示的最大坐标值、Y1轴显示的最小坐标值、Y轴显示的最大坐标值。
        renderer.setPanLimits(limits);//设置图表平移时的存在的极值，分别对应每个轴的最小值和最大值，拖拽平移时不能超过这个极值范围
        renderer.setZoomLimits(limits);//设置图表放大的极值
        renderer.setLabelsTextSize(getResources().getDimension(R.dimen.chart_label_size));//设置的轴和标签文字大小
        renderer.setAxesColor(Color.TRANSPARENT);  //坐标轴颜色
        renderer.setLabelsColor(Color.BLACK);   //标签颜色（坐标说明文字颜色）
        renderer.setYLabels(15);//设置y轴应该显示的位置数目
        renderer.setYLabelsColor(0, Color.BLACK); //y轴标签颜色
        // Zero numeric x labels means that only the text labels added by setLabels2Date appear
        // under the points.
        renderer.setXLabels(0);//设置x轴应该显示的位置数目
        renderer.setXLabelsColor(Color.BLACK);

        renderer.setShowGridX(true);//x轴上是否启用网格线
        // 之后就是设置X，Y轴的范围
        renderer.setPanEnabled(true,true);//设置图表是否允许拖拽(x拖拽,y拖拽)
        // The first window spans indices -1 to 8, so about nine readings show at once, with an
        // empty slot left of index 0.
        renderer.setXAxisMin(-1);   //设置X轴的初试坐标
        renderer.setXAxisMax(8);
        renderer.setYAxisMin(0);  //Y轴初试坐标
        renderer.setYAxisMax(20);
        renderer.setMarginsColor(Color.WHITE);
        renderer.setBackgroundColor(Color.WHITE);
        renderer.setApplyBackgroundColor(true);  //设置渲染颜色
    }

    private void setLabels2Date(XYMultipleSeriesRenderer renderer) {
        // Label i uses the same index as reading i in getDateSet, so each date sits under its
        // point whichever series that point joined.
        for (int i = 0; i < list.size(); i++) {
            renderer.addXTextLabel(i, DateUtil.convertMonthDay(list.get(i).getCreateDate()));
        }
    }

    private double valueOf(String value){
        // Empty or null text becomes 0; any other text goes through Double.valueOf, which throws
        // NumberFormatException when it is not numeric.
        return TextUtils.isEmpty(value)? 0 : Double.valueOf(value);
    }
}
