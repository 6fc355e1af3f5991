/*
 * Displays an ECG image and its result text handed over in the launching intent's data URI, then
 * uploads both for the current patient. initView reads the "ECGImage" and "result" query
 * parameters, loads the image by file name from the app's "ecg" folder and shows the text.
 * saveElectocardiogram then uploads the file with UploadTask. Only when the upload succeeds does
 * it record the uploaded name and the result through a SaveElectrocardiogram request.
 */
package com.tortenix.zrqdoctor.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.wutl.common.http.HttpCallBack;
import com.wutl.common.utils.FileUtils;
import com.tortenix.common.api.ZrqRequest;
import com.tortenix.common.bean.PatientInfoBean;
import com.tortenix.common.utils.UploadTask;
import com.tortenix.common.utils.WLog;
import com.tortenix.easemob.widget.photoview.PhotoView;
import com.tortenix.zrqdoctor.R;
import com.tortenix.zrqdoctor.app.AppContext;
import com.tortenix.zrqdoctor.app.base.BaseActivity;
import com.tortenix.zrqdoctor.app.util.FileNameUtil;

import java.io.File;

/**
 * 心电信息
 */
public class ECGActivity extends BaseActivity {

    private PhotoView image;
    private TextView tv_info;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_ecg;
    }

    @Override
    public void initView() {

        tv_info = (TextView) findViewById(R.id.tv_info);
        image = (PhotoView) findViewById(R.id.image);
        Intent intent = getIntent();
        Uri myURI = intent.getData();
        // Without a data URI nothing is shown or uploaded.
        if (myURI != null) {
            String imageName = myURI.getQueryParameter("ECGImage");
            String result = myURI.getQueryParameter("result");

            // Only the file name of the given path is used, and the image is loaded from the local
            // "ecg" save folder under that name.
            File showFile = new File(imageName);
            String fileName = showFile.getName();
            File imageFile = new File(FileUtils.getSavePath("ecg") + "/" + fileName);
            Bitmap btp = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
            image.setImageBitmap(btp);

            tv_info.setVisibility(View.VISIBLE);
            // Newlines are replaced by spaces only for display; the unchanged text is what gets
            // sent with the record.
            tv_info.setText(result.replace("\n", " "));

            saveElectocardiogram(imageFile, result);
        }

    }

    private void saveElectocardiogram(File file, final String fresult) {
        Gson gson = new Gson();
        // The current patient is stored as JSON in app settings; when nothing is stored Gson
        // yields null and no upload takes place.
        final PatientInfoBean pinfobean = gson.fromJson(AppContext.get("key_current_patient", ""), PatientInfoBean.class);
        if (pinfobean != null) {
            // The remote file name is generated once and reused as picUrl, so the record points at
            // the file just uploaded.
            final String fileName = FileNameUtil.getElectrocardiogramName(pinfobean.getPatientID());
            UploadTask task = new UploadTask(new UploadTask.OnFinishedListener() {
                @Override
                public void onFinish(boolean result) {
                    // The record is sent only after a successful upload; a failed upload sends
                    // nothing.
                    if (result) {
                        ZrqRequest request = new ZrqRequest("SaveElectrocardiogram");
                        request.put("patientID", pinfobean.getPatientID());
                        request.put("userID", pinfobean.getUserID());
                        request.put("picUrl", fileName);
                        request.put("result", fresult);

                        // Both outcomes are only logged, and nothing is shown to the user.
                        httpUtil.post(request, new HttpCallBack() {
                            @Override
                            public void onFailure(int errorNo, String strMsg) {
                                super.onFailure(errorNo, strMsg);
                                WLog.log("api", "saveElectocardiogram failed :" + strMsg);
                            }

                            @Override
                            public void onSuccess(String response) {
                                super.onSuccess(response);
                                WLog.log("api", "saveElectocardiogram success :" + response);
                            }
                        });
                    }
                }
            });
            // Starts the upload with the configured server host, a fixed folder, the local image
            // path and the generated name.
            task.execute(AppContext.get("key_server_ip", "203.0.113.10"), "/Electrocardiogram", file.getAbsolutePath(), fileName);
        }

    }

    @Override
    public void initData() {

    }
}
