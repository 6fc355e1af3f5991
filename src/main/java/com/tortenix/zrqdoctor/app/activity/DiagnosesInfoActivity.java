/*
 * Shows one treatment record passed in as a serialized extra: its date, its remark and its
 * attached images. initView fills the text fields and splits the record's file path string into
 * image names. addImages then lays out one thumbnail per name in two rows, and each thumbnail
 * opens the full image when tapped.
 */
package com.tortenix.zrqdoctor.app.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wutl.common.utils.DensityUtils;
import com.wutl.common.utils.StringUtils;
import com.tortenix.common.activity.ShowBigImage;
import com.tortenix.common.bean.DiagnosesBean;
import com.tortenix.zrqdoctor.R;
import com.tortenix.zrqdoctor.app.AppContext;
import com.tortenix.zrqdoctor.app.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 诊疗记录详情
 */
public class DiagnosesInfoActivity extends BaseActivity {

    private TextView tv_check_time;
    private TextView tv_main_suit;
    private LinearLayout ll_images_1;
    private LinearLayout ll_images_2;

    private DiagnosesBean bean;
    private List<String> list = new ArrayList<String>();

    @Override
    protected int getLayoutId() {
        return R.layout.aty_diagnoses_info;
    }

    @Override
    public void initView() {
        setActionBarTitle("诊疗记录详情");
        // Set by the list screen under "diagnose"; the fields below are read from it without a
        // null check.
        bean = (DiagnosesBean)getIntent().getSerializableExtra("diagnose");

        tv_check_time = (TextView)findViewById(R.id.tv_check_time);
        tv_main_suit = (TextView)findViewById(R.id.tv_main_suit);
        ll_images_1 = (LinearLayout)findViewById(R.id.ll_images_1);
        ll_images_2 = (LinearLayout)findViewById(R.id.ll_images_2);

        if (!StringUtils.isEmpty(bean.getInsert_date())) {
            // Only the date part before "T" of the stored timestamp is shown.
            tv_check_time.setText(bean.getInsert_date().split("T")[0]);
        }

        // A missing remark is shown as a fixed placeholder text.
        tv_main_suit.setText(bean.getRemark() == null ? "无" : bean.getRemark());

        if (bean.getFilePath() != null) {
            // Image names are separated by ";", and split drops any trailing empty pieces.
            String[] files = bean.getFilePath().split(";");
            for (int i = 0; i < files.length; i++) {
                list.add(files[i]);
            }
        }

        addImages();
    }

    private void addImages() {
        if (list == null || list.size() == 0) return;
        // Thumbnails are a third of the screen wide with a 1.4 height ratio; on a 1080-pixel
        // screen that gives 360 by 504 after truncation.
        double width = DensityUtils.getScreenW(this) / 3.0;
        double height = 1.4 * width;

        // This one params object is shared by every thumbnail.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) width, (int) height);

        for (int i = 0; i < list.size(); i++) {
            ImageView img = new ImageView(this);
            final String url = list.get(i);
            img.setLayoutParams(params);
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);

            AppContext.displayDiagnose(img, list.get(i));
            img.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(DiagnosesInfoActivity.this, ShowBigImage.class);
                    // The full-size address is the configured server domain, then a fixed folder
                    // path, then the stored file name.
                    intent.putExtra("urlpath", AppContext.get("key_server_domain","http://www.clinic-server.example") + "/ftproot/Diagnosehistory/" + url);
                    startActivity(intent);
                }
            });

            // The first three images go to the first row and all later ones go to the second.
            if (ll_images_1.getChildCount() < 3) {
                ll_images_1.addView(img);
            } else {
                ll_images_2.addView(img);
            }
        }
    }

    @Override
    public void initData() {

    }
}
