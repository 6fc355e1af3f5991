/*
 * Edits one plan entry of the kind given by the "type" extra, then hands the edited entry back to
 * the screen that started it. initView shows the one matching form and takes the "bean" extra or a
 * new bean. Only the bean for that type is created, and the other three stay null. It fills the
 * form's text views from that bean. onClick opens choice popups that write into the bean, or date
 * and time pickers that fill string fields. On save it checks that the active bean is complete,
 * returns it under "bean" with RESULT_OK and finishes.
 */
package com.tortenix.zrqdoctor.app.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.tortenix.common.bean.ProDrugBean;
import com.tortenix.common.bean.ProExamineBean;
import com.tortenix.common.bean.ProOtherBean;
import com.tortenix.common.bean.ProRevisitBean;
import com.tortenix.common.dialog.DialogUtil;
import com.tortenix.common.utils.DateUtil;
import com.tortenix.common.utils.StringUtils;
import com.tortenix.common.widget.WPopupWindow;
import com.tortenix.zrqdoctor.R;
import com.tortenix.zrqdoctor.app.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 方案条目编辑页面
 */
public class ProItemActivity extends BaseActivity {

    private LinearLayout ll_drug_pro,ll_examine_pro,ll_revisit_pro,ll_other_pro;
    private int type = 0;   //1药品 2检查 3复诊 其他值为其他
    private WPopupWindow pop;
    private ProDrugBean drugBean;
    private ProExamineBean exBean;
    private ProRevisitBean reBean;
    private ProOtherBean otherBean;
    /**
     * Choice at index i means the value i+1, stored as a string from "1" to "10". When loading, a
     * stored value v from 1 to 10 is shown as nums[v-1].
     */
    private String[] nums= {"1","2","3","4","5","6","7","8","9","10"};
    private EditText et_drug_name;
    private TextView tv_times,tv_dose,tv_period,tv_type,tv_frequency;
    private TextView tv_revisit_date,tv_revisit_time,tv_other_date,tv_other_time;
    /**
     * Stored as the 1-based position, so "1" to "3" map to these labels in order.
     */
    private String[] periods = {"饭前","饭后","睡前"};
    /**
     * Stored as the 1-based position, the same way as periods.
     */
    private String[] types = {"血压","血糖","心电"};
    /**
     * Paired by index with checkValue. The code stored is the checkId entry, for example "30",
     * which is shown as "1个月".
     */
    private String[] checkId = {"1","3","7","15","30","91","183","365"};
    private String[] checkValue = {"1天","3天","7天","15天","1个月","3个月","半年","1年"};
    /**
     * Reverse lookup from a stored checkId code to its label. It is filled only when type is 2.
     */
    private Map<String,String> checkMap = new HashMap<>();
    /**
     * Set only by the pickers, as an unpadded year-month-day and hour:minute, the form that save
     * parses with "yyyy-M-d H:m".
     */
    private String revisitDate,revisitTime,otherDate,otherTime;
    private EditText et_revisit_remark,et_other_remark;

    @Override
    protected int getLayoutId() { return R.layout.aty_pro_item; }

    @Override
    public void initView() {
        // The intent must carry extras. A missing "type" reads as 0 and falls to the "other" form.
        type = getIntent().getExtras().getInt("type");
        ll_drug_pro = (LinearLayout) findViewById(R.id.ll_drug_pro);
        ll_examine_pro = (LinearLayout) findViewById(R.id.ll_examine_pro);
        ll_revisit_pro = (LinearLayout) findViewById(R.id.ll_revisit_pro);
        ll_other_pro = (LinearLayout) findViewById(R.id.ll_other_pro);
        et_drug_name = (EditText) findViewById(R.id.et_drug_name);
        tv_times = (TextView) findViewById(R.id.tv_times);
        tv_dose = (TextView) findViewById(R.id.tv_dose);
        tv_period = (TextView) findViewById(R.id.tv_period);
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_frequency = (TextView) findViewById(R.id.tv_frequency);
        tv_revisit_date = (TextView) findViewById(R.id.tv_revisit_date);
        tv_revisit_time = (TextView) findViewById(R.id.tv_revisit_time);
        et_revisit_remark = (EditText) findViewById(R.id.et_revisit_remark);
        tv_other_date = (TextView) findViewById(R.id.tv_other_date);
        tv_other_time = (TextView) findViewById(R.id.tv_other_time);
        et_other_remark = (EditText) findViewById(R.id.et_other_remark);
        if(type==1){
            setActionBarTitle("药品方案");
            if(getIntent().getExtras().getSerializable("bean")==null)
                drugBean = new ProDrugBean();
            else{
                drugBean = (ProDrugBean) getIntent().getExtras().getSerializable("bean");
                et_drug_name.setText(drugBean.getDrugName());
                // Times outside 1 to 10 leave the text view as the layout set it. For example, "3"
                // shows nums[2] + "次" = "3次".
                if(StringUtils.toInt(drugBean.getTimes())>0&&StringUtils.toInt(drugBean.getTimes())<=10)
                    tv_times.setText(nums[StringUtils.toInt(drugBean.getTimes())-1]+"次");
                if(StringUtils.toInt(drugBean.getDose())>0&&StringUtils.toInt(drugBean.getDose())<=10)
                    tv_dose.setText(nums[StringUtils.toInt(drugBean.getDose())-1]+"/单位");
                // Only 1 to 3 are shown. For example, "2" shows periods[1], "饭后".
                if(StringUtils.toInt(drugBean.getPeriod())>0&&StringUtils.toInt(drugBean.getPeriod())<=3)
                    tv_period.setText(periods[StringUtils.toInt(drugBean.getPeriod())-1]);
            }
            ll_drug_pro.setVisibility(View.VISIBLE);
            ll_examine_pro.setVisibility(View.GONE);
            ll_revisit_pro.setVisibility(View.GONE);
            ll_other_pro.setVisibility(View.GONE);
        }else if(type==2){
            setActionBarTitle("检查方案");
            // Filled before the bean is read, so the frequency lookup below can find labels.
            for(int i=0;i<checkId.length;i++){
                checkMap.put(checkId[i],checkValue[i]);
            }
            if(getIntent().getExtras().getSerializable("bean")==null)
                exBean = new ProExamineBean();
            else{
                exBean = (ProExamineBean) getIntent().getExtras().getSerializable("bean");
                if(StringUtils.toInt(exBean.getExamineType())>0&&StringUtils.toInt(exBean.getExamineType())<=3)
                    tv_type.setText(types[StringUtils.toInt(exBean.getExamineType())-1]);
                if(!StringUtils.isEmpty(exBean.getTimes())){
                    // A known code shows its label, for example "7" shows "7天". An unknown code
                    // such as "45" is shown as it is.
                    String frequency = checkMap.get(exBean.getTimes());
                    if(frequency==null)
                        tv_frequency.setText(exBean.getTimes());
                    else
                        tv_frequency.setText(frequency);
                }
            }
            ll_drug_pro.setVisibility(View.GONE);
            ll_examine_pro.setVisibility(View.VISIBLE);
            ll_revisit_pro.setVisibility(View.GONE);
            ll_other_pro.setVisibility(View.GONE);
        }else if(type==3){
            setActionBarTitle("复诊方案");
            if(getIntent().getExtras().getSerializable("bean")==null)
                reBean = new ProRevisitBean();
            else{
                reBean = (ProRevisitBean) getIntent().getExtras().getSerializable("bean");
                // The stored visit time uses yyyy-MM-dd'T'HH:mm:ss and is split into a date text
                // and an HH:mm text.
                tv_revisit_date.setText(""+ DateUtil.parseDate(reBean.getVisitTime(),"yyyy-MM-dd'T'HH:mm:ss","yyyy-MM-dd"));
                tv_revisit_time.setText(""+ DateUtil.parseDate(reBean.getVisitTime(),"yyyy-MM-dd'T'HH:mm:ss","HH:mm"));
                et_revisit_remark.setText(""+reBean.getRemark());
            }
            ll_drug_pro.setVisibility(View.GONE);
            ll_examine_pro.setVisibility(View.GONE);
            ll_revisit_pro.setVisibility(View.VISIBLE);
            ll_other_pro.setVisibility(View.GONE);
        } else{
            setActionBarTitle("其他方案");
            if(getIntent().getExtras().getSerializable("bean")==null)
                otherBean = new ProOtherBean();
            else{
                otherBean = (ProOtherBean) getIntent().getExtras().getSerializable("bean");
                // Same split as the revisit time, applied to Dtime.
                tv_other_date.setText(DateUtil.parseDate(otherBean.getDtime(),"yyyy-MM-dd'T'HH:mm:ss","yyyy-MM-dd"));
                tv_other_time.setText(DateUtil.parseDate(otherBean.getDtime(),"yyyy-MM-dd'T'HH:mm:ss","HH:mm"));
                et_other_remark.setText(""+otherBean.getRemark());
            }
            ll_drug_pro.setVisibility(View.GONE);
            ll_examine_pro.setVisibility(View.GONE);
            ll_revisit_pro.setVisibility(View.GONE);
            ll_other_pro.setVisibility(View.VISIBLE);
        }
        // Rows of all four forms are wired to this activity's onClick, whatever the type is.
        findViewById(R.id.rl_drug_times).setOnClickListener(this);
        findViewById(R.id.rl_drug_dose).setOnClickListener(this);
        findViewById(R.id.rl_drug_period).setOnClickListener(this);
        findViewById(R.id.rl_ex_type).setOnClickListener(this);
        findViewById(R.id.rl_ex_frequency).setOnClickListener(this);
        findViewById(R.id.rl_revisit_date).setOnClickListener(this);
        findViewById(R.id.rl_revisit_time).setOnClickListener(this);
        findViewById(R.id.rl_other_date).setOnClickListener(this);
        findViewById(R.id.rl_other_time).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);
        // One popup is reused for every list choice, and each item handler dismisses it after
        // storing the pick.
        pop = new WPopupWindow(this);
    }

    /**
     * 选择方案各项内容，保存时校验并返回结果
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_drug_times:
                pop.showListItemChoicePopupWindow(getWindow().getDecorView(), nums, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // position is 0-based and the value stored is 1-based, so the third item
                        // stores "3".
                        drugBean.setTimes(""+ (position + 1));
                        tv_times.setText(nums[position]+"次");
                        pop.dismiss();
                    }
                });
                break;
            case R.id.rl_drug_dose:
                pop.showListItemChoicePopupWindow(getWindow().getDecorView(), nums, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The same 1-based storage as times. The label is built from position+1
                        // rather than from nums.
                        drugBean.setDose(""+ (position + 1));
                        tv_dose.setText((position+1)+"/单位");
                        pop.dismiss();
                    }
                });
                break;
            case R.id.rl_drug_period:
                pop.showListItemChoicePopupWindow(getWindow().getDecorView(), periods, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // For example, position 1 stores "2" and shows "饭后".
                        drugBean.setPeriod(""+ (position + 1));
                        tv_period.setText(periods[position]);
                        pop.dismiss();
                    }
                });
                break;
            case R.id.rl_ex_type:
                pop.showListItemChoicePopupWindow(getWindow().getDecorView(), types, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // For example, position 2 stores "3" and shows "心电".
                        exBean.setExamineType(""+ (position + 1));
                        tv_type.setText(types[position]);
                        pop.dismiss();
                    }
                });
                break;
            case R.id.rl_ex_frequency:
                pop.showListItemChoicePopupWindow(getWindow().getDecorView(), checkValue, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Stores the code, not the label. For example, position 5 stores "91" and
                        // shows "3个月".
                        exBean.setTimes(""+ checkId[position]);
                        tv_frequency.setText(checkValue[position]);
                        pop.dismiss();
                    }
                });
                break;
            case R.id.rl_revisit_date:
                DialogUtil.showDatePickDialog(this, DateUtil.getDateJustDate(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // A date before today only shows a toast, and revisitDate keeps its
                        // earlier value.
                        if(DateUtil.isBeforeCurrentDate(year,monthOfYear,dayOfMonth))
                            Toast.makeText(ProItemActivity.this,"所选日期不能早于当前日期",Toast.LENGTH_SHORT).show();
                        else{
                            // DatePicker months are 0-based, hence +1. For example, month index 2
                            // and day 5 give "<year>-3-5" with no zero padding.
                            revisitDate = year+"-"+(monthOfYear+1)+"-"+dayOfMonth;
                            tv_revisit_date.setText(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
                        }
                    }
                });
                break;
            case R.id.rl_revisit_time:
                DialogUtil.showTimePickDialog(this, new TimePickerDialog.OnTimeSetListener(){
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Unpadded, for example 14 and 7 give "14:7", which save parses with the
                        // "H:m" pattern.
                        revisitTime = hourOfDay+":"+minute;
                        tv_revisit_time.setText(hourOfDay+":"+minute);
                    }
                });
                break;
            case R.id.rl_other_date:
                DialogUtil.showDatePickDialog(this, DateUtil.getDateJustDate(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Same past-date rule as the revisit date.
                        if(DateUtil.isBeforeCurrentDate(year,monthOfYear,dayOfMonth))
                            Toast.makeText(ProItemActivity.this,"所选日期不能早于当前日期",Toast.LENGTH_SHORT).show();
                        else{
                            // Same unpadded year-month-day form as revisitDate.
                            otherDate = year+"-"+(monthOfYear+1)+"-"+dayOfMonth;
                            tv_other_date.setText(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
                        }
                    }
                });
                break;
            case R.id.rl_other_time:
                DialogUtil.showTimePickDialog(this, new TimePickerDialog.OnTimeSetListener(){
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Same unpadded hour:minute form as revisitTime.
                        otherTime = hourOfDay+":"+minute;
                        tv_other_time.setText(hourOfDay+":"+minute);
                    }
                });
                break;
            case R.id.btn_save:
                Intent intent = new Intent();
                Bundle bd = new Bundle();
                // Each branch checks only the bean for the current type. Any missing field shows a
                // toast and returns without setting a result or finishing.
                if(type==1){
                    // The name is copied from the EditText only at save, while times, dose and
                    // period are already set by the popups or by the loaded bean.
                    drugBean.setDrugName(et_drug_name.getText().toString());
                    if(StringUtils.isEmpty(drugBean.getDrugName())||
                            StringUtils.isEmpty(drugBean.getTimes())||
                            StringUtils.isEmpty(drugBean.getDose())||
                            StringUtils.isEmpty(drugBean.getPeriod())){
                        Toast.makeText(this,"请将信息填写完整",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    bd.putSerializable("bean",drugBean);
                } else if(type==2){
                    // This form has no free-text field, so both values come from the popups or
                    // from the loaded bean.
                    if(StringUtils.isEmpty(exBean.getExamineType())||
                            StringUtils.isEmpty(exBean.getTimes())){
                        Toast.makeText(this,"请将信息填写完整",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    bd.putSerializable("bean",exBean);
                } else if(type==3){
                    // The remark is read from the EditText at save, so an empty remark fails the
                    // check.
                    reBean.setRemark(et_revisit_remark.getText().toString());
                    // The date and time must be picked in this session. Values loaded from an
                    // existing bean only fill the text views, not revisitDate and revisitTime.
                    if(StringUtils.isEmpty(reBean.getRemark())||
                            StringUtils.isEmpty(revisitDate)||
                            StringUtils.isEmpty(revisitTime)){
                        Toast.makeText(this,"请将信息填写完整",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Saved in the format loading reads, yyyy-MM-dd'T'HH:mm:ss, e.g. 9:5 gives
                    // "09:05:00" for the time part.
                    reBean.setVisitTime(DateUtil.parseDate(revisitDate+" "+revisitTime,"yyyy-M-d H:m","yyyy-MM-dd'T'HH:mm:ss"));
                    bd.putSerializable("bean",reBean);
                } else  {
                    // Same rule as the revisit form: the remark, plus a date and a time picked in
                    // this session.
                    otherBean.setRemark(et_other_remark.getText().toString());
                    if(StringUtils.isEmpty(otherBean.getRemark())||
                            StringUtils.isEmpty(otherDate)||
                            StringUtils.isEmpty(otherTime)){
                        Toast.makeText(this,"请将信息填写完整",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Converted to the same yyyy-MM-dd'T'HH:mm:ss form that initView reads back
                    // into the date and time views.
                    otherBean.setDtime(DateUtil.parseDate(otherDate+" "+otherTime,"yyyy-M-d H:m","yyyy-MM-dd'T'HH:mm:ss"));
                    bd.putSerializable("bean",otherBean);
                }
                // The bean goes back to the caller under "bean". Leaving by back instead sets no
                // result here.
                intent.putExtras(bd);
                setResult(RESULT_OK,intent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void initData() {

    }
}
