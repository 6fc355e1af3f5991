/*
 * A form that records one blood pressure reading for a patient. The activity handles the clicks of
 * the three rows and the save button: a date picker fills the record time and refuses future
 * times, a two-wheel picker fills the systolic and diastolic values and flags the reading outside
 * the normal range, and a single wheel fills the heart rate. Saving checks that all three texts
 * are filled and posts them as a SaveECG request. It then turns the server's abnormal flags into a
 * toast comparing this reading with the previous one.
 */
package com.tortenix.zrqdoctor.app.activity;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.wutl.common.http.HttpCallBack;
import com.wutl.common.utils.StringUtils;
import com.tortenix.common.api.ZrqRequest;
import com.tortenix.common.bean.ResultBean;
import com.tortenix.common.utils.DateUtil;
import com.tortenix.common.utils.JsonUtil;
import com.tortenix.common.widget.DatePickerPopupWindow;
import com.tortenix.common.widget.ValuePopupWindow;
import com.tortenix.zrqdoctor.R;
import com.tortenix.zrqdoctor.app.AppContext;
import com.tortenix.zrqdoctor.app.base.BaseActivity;

import java.util.Calendar;

public class BpActivity extends BaseActivity{
    /**
     * Read from the "id" intent extra and sent as PatientId.
     */
    private String patientId;
    private TextView tv_record_time;
    private TextView tv_bp;
    private TextView tv_bpm;
    /**
     * Set to "1" or "0" together with sys and dia by the two-wheel picker; sent as Abnormal.
     */
    private String abnormal;
    private String sys;
    private String dia;
    /**
     * Heart rate text from the single wheel; sent as Rate.
     */
    private String pul;
    @Override
    protected int getLayoutId() {
        return R.layout.aty_bp;
    }

    @Override
    public void initView() {
        setActionBarTitle("血压");
        patientId = getIntent().getExtras().getString("id");
        tv_record_time = (TextView)findViewById(R.id.tv_record_time);
        tv_bp = (TextView)findViewById(R.id.tv_bp);
        tv_bpm = (TextView)findViewById(R.id.tv_bpm);
        // The activity itself is the click listener, and onClick routes each view to its own case.
        findViewById(R.id.rl_record_time).setOnClickListener(this);
        findViewById(R.id.rl_record_bp).setOnClickListener(this);
        findViewById(R.id.rl_record_bpm).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_save:
                // Only the shown texts are checked; the picker callbacks below fill sys, dia,
                // abnormal and pul in the same step that fills tv_bp and tv_bpm.
                if(StringUtils.isEmpty(tv_record_time.getText()) || StringUtils.isEmpty(tv_bp.getText()) || StringUtils.isEmpty(tv_bpm.getText()) ){
                    Toast.makeText(this, "请将信息补充完整", Toast.LENGTH_SHORT).show();
                }else{
                    saveBp();
                }
                break;
            case R.id.rl_record_time:
                DatePickerPopupWindow datePop = new DatePickerPopupWindow(this, new DatePickerPopupWindow.OnDatePickerPopupWindowListener() {
                    @Override
                    public void onDateChose(Calendar cal) {
                        // A time later than now is refused with a toast and the previous text
                        // stays; now or earlier is accepted.
                        if (cal.getTimeInMillis() > System.currentTimeMillis()){
                            Toast.makeText(BpActivity.this, "请输入正确时间", Toast.LENGTH_SHORT).show();
                        }else{
                            tv_record_time.setText(DateUtil.convertCalendar(cal));
                        }
                    }
                });
                datePop.show(AppContext.context(), getWindow().getDecorView());
                break;
            case R.id.rl_record_bp:
                ValuePopupWindow pop = new ValuePopupWindow(this);
                pop.showTwoWheel(AppContext.context(), this.getWindow().getDecorView(), "收缩压/舒张压", 70, 300, 50, 40, 180,45, new ValuePopupWindow.OnValuePopupWindowListener() {
                    @Override
                    public void onValuePopupSave(int value1, int value2) {
                        // Kept as strings because they go straight into the request map. Worked
                        // example: 135/85 lies inside both ranges and gives abnormal "0"; 140/85
                        // or 120/59 gives "1" and red text.
                        sys =  "" + value1;
                        dia =  "" + value2;
                        // normal range: systolic 90-139, diastolic 60-89
                        if (value1 < 90 || value1 >= 140 || value2 < 60 || value2 >=90){
                            tv_bp.setTextColor(Color.RED);
                            abnormal = "1";
                        }else{
                            // Restores the default look after an earlier red reading by copying
                            // the heart-rate field's colors.
                            tv_bp.setTextColor(tv_bpm.getTextColors());
                            abnormal = "0";
                        }
                        tv_bp.setText(value1+"/"+value2);
                    }
                });
                break;
            case R.id.rl_record_bpm:
                ValuePopupWindow popd = new ValuePopupWindow(this);
                // Only value1 is used; the single wheel's second value is ignored.
                popd.showSingle(AppContext.context(), this.getWindow().getDecorView(), "心率", 30, 200, 55,
                        new ValuePopupWindow.OnValuePopupWindowListener() {
                            @Override
                            public void onValuePopupSave(int value1, int value2) {
                                pul = "" + value1 ;
                                tv_bpm.setText(""+value1);
                            }
                        });
                break;
        }
    }

    @Override
    public void initData() {

    }

    private void saveBp(){
        showWaitDialog();
        ZrqRequest request = new ZrqRequest("SaveECG");
        request.put("PatientId", patientId);
        request.put("InPressure", sys);
        request.put("OutPressure", dia);
        request.put("Rate", pul);
        // Period and HasRate are sent as fixed values for every reading from this form.
        request.put("Period", "1");
        request.put("Remarks", "");
        // CreateDate is the shown time text with ":00" appended.
        request.put("CreateDate", tv_record_time.getText() + ":00");
        request.put("HasRate", "0");
        request.put("Abnormal", abnormal);
        httpUtil.post(request, new HttpCallBack() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                // A transport failure only hides the dialog; no toast is shown and the form stays
                // filled.
                super.onFailure(errorNo, strMsg);
                hideWaitDialog();
            }
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                hideWaitDialog();
                ResultBean result = JsonUtil.parseJsonObject(t);
                if (result.getResultCode() == 1) {
                    StringBuilder builder = new StringBuilder();
                    // The server rates both readings: 1 is low, 2 is high and any other value is
                    // normal, as the message branches below read them.
                    int thisAbnormal = StringUtils.toInt(result.getData().get("thisAbnormal"));
                    int preAbnormal = StringUtils.toInt(result.getData().get("preAbnormal"));
                    builder.append("这次测量结果");
                    if (thisAbnormal == 1){
                        builder.append("偏低,");
                    }else if (thisAbnormal == 2){
                        builder.append("偏高,");
                    }else{
                        builder.append("正常,");
                    }
                    // Adds a comparison only when the state changed: preAbnormal 2 with
                    // thisAbnormal 0 gives "这次测量结果正常," plus the improvement line, while
                    // preAbnormal 0 with thisAbnormal 1 gives "这次测量结果偏低," plus the warning line.
                    // Equal states, or other preAbnormal values, add nothing.
                    if (preAbnormal == 1 || preAbnormal == 2){
                        if(thisAbnormal == 0){
                            builder.append("与上次相比，您的身体指标有改善，请继续保持");
                        }
                    }else if (preAbnormal == 0){
                        if(thisAbnormal == 1 || thisAbnormal == 2){
                            builder.append("与上次相比，您的身体指标较差，请注意您的生活方式或联系医生");
                        }
                    }
                    // The activity stays open after saving, and the message is shown with
                    // Toast.LENGTH_LONG.
                    Toast.makeText(BpActivity.this, builder.toString(), Toast.LENGTH_LONG).show();
                }else{
                    // Any result code other than 1 shows "提交失败".
                    Toast.makeText(BpActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
