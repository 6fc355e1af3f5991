/*
 * Lists every patient in the local database and, on a tap, opens a MoreWindow menu for that
 * patient's id.
 */
package com.tortenix.zrqdoctor.app.fragment;

import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.tortenix.dao.doctor.Patient;
import com.tortenix.zrqdoctor.R;
import com.tortenix.zrqdoctor.app.adapter.PatientBeManageAdapter;
import com.tortenix.zrqdoctor.app.util.PatientDBHelper;
import com.tortenix.zrqdoctor.app.widget.MoreWindow;

import java.util.List;

/**
 * 患者列表: 本地库中的患者, 点击打开操作菜单
 */
public class ContactlistFragment extends ListFragment {

    private List<Patient> list;
    private MoreWindow mMoreWindow;

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on each resume so changes made on other screens appear.
        list = PatientDBHelper.getInstance(getActivity()).findAll();
        setListAdapter(new PatientBeManageAdapter(getActivity(), R.layout.row_patient_be_manage, list));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Built and initialised once, then reused for every tap.
        if (mMoreWindow == null) {
            mMoreWindow = new MoreWindow(getActivity());
            mMoreWindow.init();
        }
        // The patient id is set before showing, so the menu acts on the tapped row.
        mMoreWindow.setPatientId(list.get(position).getPatientId());
        mMoreWindow.showMoreWindow(getActivity().getWindow().getDecorView(), 100);
    }
}
