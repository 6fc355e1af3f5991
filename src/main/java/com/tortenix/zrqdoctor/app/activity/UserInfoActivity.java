/*
 * Shows the doctor's profile and lets it be edited and saved. initView binds the views, loads the
 * profile through getDoctorInfo and adds a save item to the toolbar that calls saveDoctor. The
 * bean field holds the loaded record; the gender and birthday pickers write into it, while the
 * other edits stay in the views until saveDoctor reads them. An avatar comes from the camera or
 * the gallery, and onActivityResult stores its path in filePath. saveDoctor then gives the picture
 * a new name, posts the profile and uploads the file. Expertise, preferences and profile text are
 * edited in InputActivity and come back as "input_value".
 */
package com.tortenix.zrqdoctor.app.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.PathUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.wutl.common.http.HttpCallBack;
import com.wutl.common.utils.StringUtils;
import com.wutl.common.widget.RoundImageView;
import com.tortenix.common.api.ZrqRequest;
import com.tortenix.common.bean.DoctorInfoBean;
import com.tortenix.common.bean.ResultBean;
import com.tortenix.common.dialog.DialogUtil;
import com.tortenix.common.utils.IntentUtil;
import com.tortenix.common.utils.JsonUtil;
import com.tortenix.common.utils.UploadTask;
import com.tortenix.common.utils.WLog;
import com.tortenix.common.widget.WPopupWindow;
import com.tortenix.easemob.util.CommonUtils;
import com.tortenix.zrqdoctor.R;
import com.tortenix.zrqdoctor.app.AppContext;
import com.tortenix.zrqdoctor.app.base.BaseActivity;
import com.tortenix.zrqdoctor.app.util.FileNameUtil;

import java.io.File;
import java.util.List;
import java.util.Map;

public class UserInfoActivity extends BaseActivity {
    /**
     * Request codes 1 to 5 tell onActivityResult which picker or input screen is returning.
     */
    private static final int REQUEST_CAMEAR = 1;
    private static final int REQUEST_PICTURE = 2;
    private static final int REQUEST_GOOD_AT = 3;
    private static final int REQUEST_FAVOR = 4;
    private static final int REQUEST_SYNOPSIS = 5;
    private TextView tv_gender;
    private TextView tv_birthday;
    private TextView tv_good_at;
    private TextView tv_favor;
    private TextView tv_synopsis;
    private EditText et_user_email;
    private TextView tv_office;
    private TextView tv_institution;
    private TextView tv_title;
    private RoundImageView civ_user_avator;
    private EditText et_user_name;
    private Resources res;
    private WPopupWindow popupWindow;
    /**
     * File the camera is told to write to; set by selectPicFromCamera before the capture starts.
     */
    private File photoPath;
    /**
     * Local path of a newly chosen avatar; when it is non-null, saveDoctor generates a new picture
     * name and uploads this file.
     */
    private String filePath;
    /**
     * Picture name sent as ExpertPicture; holds the loaded name until a new file makes saveDoctor
     * replace it.
     */
    private String picName;
    /**
     * Starts as an empty bean so the pickers and saveDoctor can run before, or without, a
     * successful load; getDoctorInfo replaces it.
     */
    private DoctorInfoBean bean = new DoctorInfoBean();

    @Override
    protected int getLayoutId() {
        return R.layout.aty_user_info;
    }

    @Override
    public void initView() {
        setActionBarTitle("个人信息");

        res = AppContext.resources();

        civ_user_avator = (RoundImageView) findViewById(R.id.civ_user_avator);

        et_user_name = (EditText) findViewById(R.id.et_user_name);

        tv_office = (TextView) findViewById(R.id.tv_office);

        tv_institution = (TextView) findViewById(R.id.tv_institution);

        tv_title = (TextView) findViewById(R.id.tv_title);

        tv_gender = (TextView) findViewById(R.id.tv_gender);

        tv_birthday = (TextView) findViewById(R.id.tv_birthday);

        et_user_email = (EditText) findViewById(R.id.et_user_email);

        tv_good_at = (TextView) findViewById(R.id.tv_good_at);

        tv_favor = (TextView) findViewById(R.id.tv_favor);

        tv_synopsis = (TextView) findViewById(R.id.tv_synopsis);

        findViewById(R.id.rl_user_photo).setOnClickListener(this);
        findViewById(R.id.rl_user_qcard).setOnClickListener(this);
        findViewById(R.id.rl_user_office).setOnClickListener(this);
        findViewById(R.id.rl_user_institution).setOnClickListener(this);
        findViewById(R.id.rl_user_title).setOnClickListener(this);
        findViewById(R.id.rl_user_gender).setOnClickListener(this);
        findViewById(R.id.rl_user_birthday).setOnClickListener(this);
        findViewById(R.id.rl_user_good_at).setOnClickListener(this);
        findViewById(R.id.rl_user_favor).setOnClickListener(this);
        findViewById(R.id.rl_user_synopsis).setOnClickListener(this);

        popupWindow = new WPopupWindow(this);

        // The load is asynchronous, so the fields fill in after the response, and edits made
        // before then can be overwritten.
        getDoctorInfo();

        toolbar.inflateMenu(R.menu.addtion);
        // The inflated menu's first item is retitled as the save action; its click runs
        // saveDoctor.
        toolbar.getMenu().getItem(0).setTitle("保存");
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.item_addtion:
                        saveDoctor();
                        return true;
                }
                return false;
            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_user_photo://个人头像
                popupWindow.showListItemChoicePopupWindow(getWindow().getDecorView(), res.getStringArray(R.array.arr_picture), new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Position 0 of the picture choices opens the camera and any other
                        // position opens the gallery.
                        if (position == 0) {
                            selectPicFromCamera();
                            popupWindow.dismiss();
                        } else {
                            selectPicFromLocal();
                            popupWindow.dismiss();
                        }
                    }
                });
                break;
            case R.id.rl_user_qcard://二维码名片
                break;
            case R.id.rl_user_office://科室
                break;
            case R.id.rl_user_institution://机构
                break;
            case R.id.rl_user_title://所在科室职称
                break;
            case R.id.rl_user_gender://性别
                popupWindow.showListItemChoicePopupWindow(getWindow().getDecorView(), res.getStringArray(R.array.arr_gender), new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Gender is stored as a 1-based string: position 0 gives "1" and position
                        // 1 gives "2". This matches the 1 to 2 range that getDoctorInfo maps back
                        // to array indexes.
                        bean.setDrSex("" + (position+1));
                        tv_gender.setText(res.getStringArray(R.array.arr_gender)[position]);
                        popupWindow.dismiss();
                    }
                });
                break;
            case R.id.rl_user_birthday://生日
                // The dialog is given "1970-01-01" as its starting date.
                DialogUtil.showDatePickDialog(this, "1970-01-01", new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // The picker's month is 0-based, hence the +1, and nothing is zero-padded:
                        // 5 March 2001 gives "2001-3-5". saveDoctor sends the label text, which
                        // holds the same string.
                        bean.setBirthday(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
                        tv_birthday.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                    }
                });
                break;
            case R.id.rl_user_good_at://擅长
                Bundle bd = new Bundle();
                // The current text is passed in as "input_value" so the input screen can start
                // from it.
                bd.putString("input_value", tv_good_at.getText().toString());
                IntentUtil.gotoActivityForResult(this, InputActivity.class, bd, REQUEST_GOOD_AT);
                break;
            case R.id.rl_user_favor://自定义喜好
                // No bundle is passed, so the input screen gets no current preference text.
                IntentUtil.gotoActivityForResult(this, InputActivity.class, REQUEST_FAVOR);
                break;
            case R.id.rl_user_synopsis://个人简介
                Bundle bd1 = new Bundle();
                bd1.putString("input_value", tv_synopsis.getText().toString());
                IntentUtil.gotoActivityForResult(this, InputActivity.class, bd1, REQUEST_SYNOPSIS);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled, so a cancelled camera, gallery or input screen
        // leaves the current values unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAMEAR://照相
                    // The camera writes to photoPath through EXTRA_OUTPUT, so data is not read.
                    // The preview appears, and saveDoctor uploads the file, only if it exists.
                    if (photoPath != null && photoPath.exists()) {
                        AppContext.displayLocal(civ_user_avator, photoPath.getAbsolutePath());
                        filePath = photoPath.getAbsolutePath();
                    }
                    break;
                case REQUEST_PICTURE://相册
                    if (data != null) {
                        Uri selectedImage = data.getData();
                        if (selectedImage != null) {
                            setPicByUri(selectedImage);
                        }
                    }
                    break;
                case REQUEST_GOOD_AT://擅长
                    // A successful input result is expected to carry an "input_value" extra, which
                    // is read without a null check.
                    tv_good_at.setText(data.getExtras().getString("input_value"));
                    break;
                case REQUEST_FAVOR://自定义爱好
                    tv_favor.setText(data.getExtras().getString("input_value"));
                    break;
                case REQUEST_SYNOPSIS://简介
                    tv_synopsis.setText(data.getExtras().getString("input_value"));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 获取医生信息
     */
    private void getDoctorInfo() {
        // The wait dialog is hidden in both the failure and the success callback.
        showWaitDialog();
        ZrqRequest request = new ZrqRequest("GetDoctorInfo");
        request.put("DoctorID", AppContext.get("key_doctor_id", "0"));
        httpUtil.post(request, new HttpCallBack() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                hideWaitDialog();
                Toast.makeText(UserInfoActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                WLog.log("api", "getDoctorInfo():" + t);
                hideWaitDialog();
                ResultBean result = JsonUtil.parseJsonObject(t);
                if (result.getResultCode() == 1) {
                    // The response's "List" entry is a JSON array string; only its first element
                    // is used, and an empty or missing entry leaves the screen as it is.
                    if (!StringUtils.isEmpty((String) result.getData().get("List"))) {
                        Gson gson = new Gson();
                        List<DoctorInfoBean> dlist = gson.fromJson((String) result.getData().get("List"), new
                                TypeToken<List<DoctorInfoBean>>() {
                                }.getType());
                        if (dlist != null && dlist.size() > 0) {
                            bean = dlist.get(0);
                            if (bean != null) {
                                // The loaded record is cached as JSON under key_doctor_info.
                                AppContext.set("key_doctor_info", gson.toJson(bean));

                                if (!StringUtils.isEmpty(bean.getExpertPicture())) {
                                    // Keeping the loaded name means a save without a new photo
                                    // sends the existing picture name back.
                                    picName = bean.getExpertPicture();
                                    AppContext.displayPortrait(civ_user_avator, bean.getExpertPicture());
                                }

                                et_user_name.setText("" + bean.getDrName());
                                tv_office.setText(StringUtils.isEmpty(bean.getExpertDepartment()) ? "" : bean.getExpertDepartment());
                                tv_institution.setText(StringUtils.isEmpty(bean.getOrgName()) ? "" : bean.getOrgName());
                                tv_title.setText(StringUtils.isEmpty(bean.getExpertTitle()) ? "" : bean.getExpertTitle());

                                // Only "1" and "2" map into the gender array, at indexes 0 and 1;
                                // for example "2" selects the second entry. Any other value leaves
                                // the gender label unchanged.
                                if (StringUtils.toInt(bean.getDrSex()) > 0 && StringUtils.toInt(bean.getDrSex()) <= 2)
                                    tv_gender.setText(getResources().getStringArray(R.array.arr_gender)
                                                    [StringUtils.toInt(bean.getDrSex()) - 1]
                                    );

//                                先判断日期是否为空，再判断日期格式是否符合要求
                                if (!StringUtils.isEmpty(bean.getBirthday()) && bean.getBirthday().contains("T"))
                                    tv_birthday.setText("" + bean.getBirthday().split("T")[0]);

                                // Empty server values become blank fields.
                                et_user_email.setText(StringUtils.isEmpty(bean.getEmail()) ?
                                        "" : bean.getEmail());
                                tv_good_at.setText(StringUtils.isEmpty(bean.getExpertGoodAt()) ?
                                        "" : bean.getExpertGoodAt());
                                // The preference field is always blanked on load, and saveDoctor
                                // does not send it.
                                tv_favor.setText("");
                                tv_synopsis.setText(StringUtils.isEmpty(bean.getExpertProfile()) ? "" : bean.getExpertProfile());
                            }
                        }
                    }
                } else {
                    // Any result code other than 1 shows a no-data toast and keeps the current
                    // fields.
                    Toast.makeText(UserInfoActivity.this, "无数据", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 保存医生信息
     */
    private void saveDoctor() {
        // A new picture name is generated only when a new file was chosen; otherwise picName keeps
        // the loaded name, or null if none was loaded.
        if (filePath != null) {
            picName = FileNameUtil.getPortName();
        }
        ZrqRequest request = new ZrqRequest("SaveDoctor");
        // A bean with no ID, as before a successful load, is sent with DrID "0".
        request.put("DrID", bean.getDrID() == null?"0":bean.getDrID());
        request.put("DrName", et_user_name.getText().toString());
        // Gender comes from the bean, not from the label, so it is whatever was loaded or last
        // picked.
        request.put("DrSex", bean.getDrSex());
        request.put("Birthday", tv_birthday.getText().toString());
        request.put("Email", et_user_email.getText().toString());
        request.put("ExpertPicture", picName);
        request.put("ExpertGoodAt", tv_good_at.getText().toString());
        request.put("ExpertProfile", tv_synopsis.getText().toString());

        httpUtil.post(request, new HttpCallBack() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                Toast.makeText(UserInfoActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                WLog.log("api", "success:" + t);
                ResultBean result = JsonUtil.parseJsonObject(t);
                if (result.getResultCode() == 1) {
                    Gson gson = new Gson();
                    // Caches the bean with the values just saved, which the Mine tab shows.
                    JsonObject saved = gson.toJsonTree(bean).getAsJsonObject();
                    // Each sent parameter replaces the bean property with the same JSON name, or
                    // is added as a new property when no name matches.
                    for (Map.Entry<String, String> e : request.getParams().entrySet()) saved.addProperty(e.getKey(), e.getValue());
                    AppContext.set("key_doctor_info", saved.toString());
                    Toast.makeText(UserInfoActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(UserInfoActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // The upload starts right after the post instead of waiting for its response. It gets the
        // configured server address, the endpoint, the local file and the new picture name.
        // filePath is not cleared, so every later save uploads the file again under a fresh name.
        if (filePath != null) {
            UploadTask task = new UploadTask(null);
            task.execute(AppContext.get("key_server_ip", "203.0.113.10"), "/UploadHeadPortrait", filePath, picName);
        }
    }

    public void selectPicFromCamera() {
        // Without external storage this returns before photoPath changes.
        if (!CommonUtils.isExitsSdcard()) {
            Toast.makeText(this, getResources().getString(R.string.sd_card_does_not_exist), Toast.LENGTH_SHORT).show();
            return;
        }

        // The name joins the user name and the current time in milliseconds: user "doc" at 1000
        // gives "doc1000.jpg". The parent folders are created before the camera writes to the
        // file.
        photoPath = new File(PathUtil.getInstance().getImagePath(), AppContext.getInstance().getUserName() + System.currentTimeMillis() + ".jpg");
        photoPath.getParentFile().mkdirs();

        startActivityForResult(
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoPath)), REQUEST_CAMEAR);
    }

    public void selectPicFromLocal() {
        Intent intent;
        // Below API 19 a generic image GET_CONTENT request is used; from 19 on, ACTION_PICK opens
        // external media images.
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");

        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, REQUEST_PICTURE);

    }

    /**
     * 根据图库图片uri设置头像
     */
    private void setPicByUri(Uri selectedImage) {
        String notFound = getResources().getString(R.string.cant_find_pictures);
        // The URI is first resolved through the content resolver; a null cursor falls back to
        // treating the URI path as a file.
        Cursor cursor = getContentResolver().query(selectedImage, null, null, null, null);
        if (cursor != null) {
            // getColumnIndex gives -1 when the result has no DATA column.
            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            String picturePath = cursor.moveToFirst() && columnIndex != -1 ? cursor.getString(columnIndex) : null;
            cursor.close();
            // No row, no DATA column, a null value and the literal text "null" count as not found.
            if (picturePath == null || picturePath.equals("null")) {
                Toast toast = Toast.makeText(this, notFound, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            AppContext.displayLocal(civ_user_avator, picturePath);
            filePath = picturePath;
        } else {
            // Fallback for URIs the resolver cannot query: the URI path is used directly as a file
            // path, and it must exist.
            File file = new File(selectedImage.getPath());
            if (!file.exists()) {
                Toast toast = Toast.makeText(this, notFound, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;

            }
            AppContext.displayLocal(civ_user_avator, file.getAbsolutePath());
            filePath = file.getAbsolutePath();
        }
    }
}
