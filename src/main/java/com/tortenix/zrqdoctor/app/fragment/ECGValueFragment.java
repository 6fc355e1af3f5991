/*
 * Lists ECG images saved locally in the "ecg" folder and opens a tapped one full screen. A
 * background thread scans the folder, collects the lowercased names of .jpg and .png files into
 * listF, then messages the handler, which builds the adapter on the main thread. A click is
 * shifted by one to skip the header row, and the chosen name is turned back into a file in the
 * same folder, whose path goes to ShowBigImage as "localPath".
 */
package com.tortenix.zrqdoctor.app.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.wutl.common.utils.FileUtils;
import com.tortenix.common.activity.ShowBigImage;
import com.tortenix.common.utils.HandlerUtil;
import com.tortenix.common.utils.IntentUtil;
import com.tortenix.zrqdoctor.R;
import com.tortenix.zrqdoctor.app.base.BaseFragment;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

public class ECGValueFragment extends BaseFragment {
    private int abnormal;
    private ListView lv_ecg_data;
    private ArrayAdapter<String> mAdapter;
    private TextView tv_normal, tv_abnormal;
    private List<String> listF = new ArrayList<>();
    private String patientId;
    /**
     * The Handler binds to the looper of the thread that creates the fragment, and it ignores the
     * message contents: any message rebuilds the adapter from listF.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            mAdapter = new ArrayAdapter<>(getActivity(), R.layout.row_tmp_ecg, listF);
            lv_ecg_data.setAdapter(mAdapter);
        }
    };

    public static ECGValueFragment getInstance(Bundle bd) {
        ECGValueFragment frg = new ECGValueFragment();
        frg.setArguments(bd);
        return frg;
    }

    @Override
    public int getLayoutId() {
        return R.layout.frg_ecg_value;
    }


    @Override
    public void initView(View view) {
        patientId = getArguments().getString("patient");
        lv_ecg_data = (ListView) view.findViewById(R.id.lv_ecg_data);
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.header_ecg_value, null);
        lv_ecg_data.addHeaderView(header);
        tv_normal = (TextView) header.findViewById(R.id.tv_normal);
        tv_abnormal = (TextView) header.findViewById(R.id.tv_abnormal);
        lv_ecg_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header row, so image rows start at 1 and map to listF index
                // position - 1.
                if(position > 0){
                    File file = FileUtils.getSaveFile("ecg", listF.get(position - 1));
                    Bundle bd = new Bundle();
                    bd.putString("localPath", file.getAbsolutePath());
                    IntentUtil.gotoActivity(getActivity(), ShowBigImage.class, bd);
                }
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                File parentFile = FileUtils.getSaveFolder("ecg");
                // The filter collects names as a side effect and its returned array is not used;
                // it matches by contains, so any name that holds ".jpg" or ".png" anywhere
                // qualifies.
                parentFile.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        String filename = pathname.getName().toLowerCase();
                        if (filename.contains(".jpg") || filename.contains(".png")) {
                            listF.add(filename);
                            return false;
                        }
                        return true;
                    }
                });
                // The message is sent only after the scan finishes, so the adapter is built from
                // the full list of names.
                HandlerUtil.sendMessage(handler, 1);
            }
        }).start();
    }

    @Override
    public void initData() {

    }
}
