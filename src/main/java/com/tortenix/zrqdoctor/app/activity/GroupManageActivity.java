/*
 * Lists the groups kept in the local database and lets each one be deleted from the list. onResume
 * reloads all groups through GroupDBHelper and attaches a fresh GroupAdapter to lv_group. This
 * means the list is read from the database again each time the screen comes back to the
 * foreground.
 */
package com.tortenix.zrqdoctor.app.activity;

import android.content.Intent;
import android.widget.ListView;

import com.tortenix.dao.doctor.Group;
import com.tortenix.zrqdoctor.R;
import com.tortenix.zrqdoctor.app.adapter.GroupAdapter;
import com.tortenix.zrqdoctor.app.base.BaseActivity;
import com.tortenix.zrqdoctor.app.util.GroupDBHelper;

import java.util.ArrayList;
import java.util.List;

public class GroupManageActivity extends
                                 BaseActivity {
    private ListView lv_group;
    private List<Group> list_g = new ArrayList<Group>();
    private GroupAdapter mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_group_manage;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        lv_group = (ListView) findViewById(R.id.lv_group);
        mAdapter = new GroupAdapter(this, list_g);
        mAdapter.setOnGroupDeleteListener(new GroupAdapter.OnGroupDeleteListener() {

            @Override
            public void onGroupDeleteListener(Group group) {
                list_g.remove(group);
                mAdapter.notifyDataSetChanged();
                GroupDBHelper.getInstance(GroupManageActivity.this).remove(group);

                Intent intent = new Intent();
                intent.setAction("action_group_list_update");
                sendBroadcast(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Replaces list_g with a newly loaded list, so the adapter is rebuilt below to point at
        // it.
        list_g = GroupDBHelper.getInstance(this).findAll();
        mAdapter = new GroupAdapter(this, list_g);
        mAdapter.setOnGroupDeleteListener(new GroupAdapter.OnGroupDeleteListener() {
            @Override
            public void onGroupDeleteListener(Group group) {
                // A delete removes the group from the database first, then from the shown list,
                // and then redraws the rows. This listener sends no broadcast.
                GroupDBHelper.getInstance(GroupManageActivity.this).remove(group);
                list_g.remove(group);
                mAdapter.notifyDataSetChanged();
            }
        });
        lv_group.setAdapter(mAdapter);
    }
}
