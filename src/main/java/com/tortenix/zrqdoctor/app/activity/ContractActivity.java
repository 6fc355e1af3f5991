/*
 * Lets the user pick a phone number from the device contacts and returns it to the caller.
 * initView sets up the list and starts getContracts, which reads every contact and its numbers on
 * a background thread through fetchContacts and posts the result to WeakRefHandler. The handler
 * runs on the main thread, fills list_contract (the list the adapter was built on) and refreshes
 * the view. Tapping a contact with one number returns it at once, while a contact with several
 * numbers first shows a choice popup. Either way the number goes back under KEY_MOBILE with
 * RESULT_OK and the activity finishes.
 */
package com.tortenix.zrqdoctor.app.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.tortenix.common.widget.WPopupWindow;
import com.tortenix.zrqdoctor.R;
import com.tortenix.zrqdoctor.app.adapter.SystemContractAdapter;
import com.tortenix.zrqdoctor.app.base.BaseActivity;
import com.tortenix.zrqdoctor.app.bean.ContractBean;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ContractActivity extends BaseActivity {

    private static final int WHAT_GET_CONTRACT_LIST = 0X01;
    private ListView lv_contract;

    /**
     * Shared with mAdapter by reference, so the handler only has to add to it and notify;
     * assigning a new list object here would leave the adapter showing the old one.
     */
    private List<ContractBean> list_contract = new ArrayList<ContractBean>();
    private SystemContractAdapter mAdapter;
    /**
     * Extra name under which the chosen number is returned in the result intent.
     */
    public static final String KEY_MOBILE = "key_mobile";

    private WPopupWindow pop;
    /**
     * Created with the activity on the main thread, so its messages are handled there; the weak
     * reference lets the activity be collected while the contact read is still running.
     */
    private WeakRefHandler handler = new WeakRefHandler(this);

    @Override
    protected int getLayoutId() {
        return R.layout.aty_contract;
    }

    @Override
    public void initView() {
        setActionBarTitle("通讯录");

        lv_contract = (ListView) findViewById(R.id.lv_contract);
        mAdapter = new SystemContractAdapter(this, R.layout.row_system_contract, list_contract);
        lv_contract.setAdapter(mAdapter);
        pop = new WPopupWindow(this);
        lv_contract.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
                final ContractBean contract = list_contract.get(position);
                // A contact with no numbers cannot be returned, so the tap is ignored and the
                // screen stays open.
                if (contract.getMobiles().size() == 0) return;

                // The intent that started this activity is reused as the result, so any extras the
                // caller put in come back along with the number.
                final Intent intent = getIntent();
                if (contract.getMobiles().size() > 1) {
                    // With several numbers the choice is deferred to the popup, whose item
                    // position indexes the same mobiles list.
                    pop.showListItemChoicePopupWindow(getWindow().getDecorView(), contract.getMobiles(), new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int posi, long l) {
                            pop.dismiss();

                            intent.putExtra(KEY_MOBILE, contract.getMobiles().get(posi));
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    });
                } else {
                    intent.putExtra(KEY_MOBILE, contract.getMobiles().get(0));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        getContracts();
    }

    @Override
    public void initData() {

    }

    private void getContracts() {
        showWaitDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // fetchContacts runs on this worker thread; its list, or null on failure, travels
                // as the message object to the handler.
                handler.obtainMessage(WHAT_GET_CONTRACT_LIST, fetchContacts()).sendToTarget();
            }
        }).start();
    }

    // The contacts read, or null when they cannot be read.
    private List<ContractBean> fetchContacts() {
        // Built in cursor order: one query over the contacts table, then a separate query per
        // contact for its phone rows, so a book of 200 contacts costs 201 queries.
        List<ContractBean> contracts = new ArrayList<ContractBean>();
        Cursor phones = null;
        try {
            Uri uri = Uri.parse("content://com.android.contacts/contacts");
            ContentResolver reslover = getContentResolver();
            phones = reslover.query(uri, null, null, null, null);

            while (phones.moveToNext()) {
                ContractBean contract = new ContractBean();

                String contractId = phones.getString(phones.getColumnIndex(ContactsContract.Contacts._ID));
                String name = phones.getString(phones.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                contract.setName(name);

                List<String> mobiles = new ArrayList<String>();
                Cursor phoneCursor = null;
                try {
                    // Phone rows are matched by the contact's _ID read above, and each row's
                    // NUMBER is appended in the order the provider returns them.
                    phoneCursor = reslover.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contractId, null, null);
                    while (phoneCursor.moveToNext()) {
                        int phoneFieldColumnIndex = phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        String phoneNumber = phoneCursor.getString(phoneFieldColumnIndex);
                        mobiles.add(phoneNumber);
                    }
                    contract.setMobiles(mobiles);
                } catch (Exception e) {
                    // A failure while reading one contact's numbers is only logged, and that
                    // contact is still added below.
                    e.printStackTrace();
                } finally {
                    if (phoneCursor != null) phoneCursor.close();
                }

                contracts.add(contract);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any error in the outer read discards everything gathered so far, so the handler
            // shows the failure toast instead of a partial list.
            contracts = null;
        } finally {
            if (phones != null) phones.close();
        }
        return contracts;
    }

    private static class WeakRefHandler extends Handler {
        private WeakReference<ContractActivity> ref;

        public WeakRefHandler(ContractActivity activity) {
            this.ref = new WeakReference<ContractActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ContractActivity activity = ref.get();
            // The activity has already been collected, so there is no screen to update.
            if (activity == null) return;
            switch (msg.what) {
                case WHAT_GET_CONTRACT_LIST:
                    // The wait dialog opened in getContracts is closed on success and failure
                    // alike.
                    activity.hideWaitDialog();
                    if (msg.obj == null) {
                        Toast.makeText(activity, "读取通讯录失败", Toast.LENGTH_SHORT).show();
                    } else {
                        activity.list_contract.addAll((List<ContractBean>) msg.obj);
                    }
                    activity.mAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }
}
