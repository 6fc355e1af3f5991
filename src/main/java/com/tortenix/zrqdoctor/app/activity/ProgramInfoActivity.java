/*
 * Shows one plan's items in a single list grouped into four sections (drug, examine, revisit and
 * other, with type codes 1, 2, 3 and 5) and sends the doctor's changes to the server. initView
 * reads the intent extras and fetches the four item lists for the plan, and initList flattens them
 * into header and item rows for the adapter. Adding, editing and deleting rows change the typed
 * lists at once but only queue the server work: beans to save go into the list_add_* lists and
 * beans to delete into the list_remove_* lists. The toolbar button's action depends on patientId
 * and fromHistory: it sends the queues directly, sends them after saving a history copy, or saves
 * the plan for the patient under a generated name. requestFinish counts the replies to queued
 * requests and closes the screen after the last one, while curType and position carry the tapped
 * row from a click handler into onActivityResult.
 */
package com.tortenix.zrqdoctor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wutl.common.http.HttpCallBack;
import com.wutl.common.utils.StringUtils;
import com.tortenix.common.api.HttpUtil;
import com.tortenix.common.api.ZrqRequest;
import com.tortenix.common.bean.ProBean;
import com.tortenix.common.bean.ProDrugBean;
import com.tortenix.common.bean.ProExamineBean;
import com.tortenix.common.bean.ProOtherBean;
import com.tortenix.common.bean.ProRevisitBean;
import com.tortenix.common.bean.ResultBean;
import com.tortenix.common.utils.DateUtil;
import com.tortenix.common.utils.IntentUtil;
import com.tortenix.common.utils.JsonUtil;
import com.tortenix.common.utils.WLog;
import com.tortenix.dao.doctor.Patient;
import com.tortenix.zrqdoctor.R;
import com.tortenix.zrqdoctor.app.AppContext;
import com.tortenix.zrqdoctor.app.adapter.ProgremInfoAdapter;
import com.tortenix.zrqdoctor.app.base.BaseActivity;
import com.tortenix.zrqdoctor.app.bean.ProgramBean;
import com.tortenix.zrqdoctor.app.util.PatientDBHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds each item in up to three places: the typed list that is shown, the add queue for saving
 * and the remove queue for deleting. The flat row list is always rebuilt from the typed lists by
 * initList and is never edited directly.
 */
public class ProgramInfoActivity extends BaseActivity {
    private ListView lv_program;

    /**
     * Draws list with row_program_info and reports add and delete button taps back through the
     * listener set in initView.
     */
    private ProgremInfoAdapter mAdapter;
    /**
     * Flat rows backing the adapter: a header per type followed by that type's items. The delete
     * and add handlers and onItemClick receive indexes into this list, which initList renumbers on
     * every rebuild.
     */
    private List<ProgramBean> list = new ArrayList<>();

    /**
     * Items of each type as currently shown. The fetch callbacks replace these lists whole, while
     * edits change them in place. An item's index here equals the index initList stores on its
     * row.
     */
    private List<ProDrugBean> list_drug = new ArrayList<>();
    private List<ProExamineBean> list_examine = new ArrayList<>();
    private List<ProRevisitBean> list_revisit = new ArrayList<>();
    private List<ProOtherBean> list_other = new ArrayList<>();

    /**
     * Beans waiting for a Save* request, whether new or edited. A bean without an id is later sent
     * with id "0".
     */
    private List<ProDrugBean> list_add_drug = new ArrayList<>();
    private List<ProExamineBean> list_add_examine = new ArrayList<>();
    private List<ProRevisitBean> list_add_revisit = new ArrayList<>();
    private List<ProOtherBean> list_add_other = new ArrayList<>();

    /**
     * Beans waiting for a Delete* request. onDeleteButtonClick queues only beans that already
     * carry an id, since a bean never saved has nothing to delete on the server.
     */
    private List<ProDrugBean> list_remove_drug = new ArrayList<>();
    private List<ProExamineBean> list_remove_examine = new ArrayList<>();
    private List<ProRevisitBean> list_remove_revisit = new ArrayList<>();
    private List<ProOtherBean> list_remove_other = new ArrayList<>();

    /**
     * Last bean returned by ProItemActivity for each type. Only onActivityResult writes these.
     */
    private ProDrugBean drugBean;
    private ProExamineBean examineBean;
    private ProRevisitBean revisitBean;
    private ProOtherBean otherBean;

    /**
     * Plan passed in the intent. When it is null nothing is fetched, and proId stays null.
     */
    private ProBean pro;
    /**
     * Plan id sent as proID with every fetch and every item save. saveAsPro replaces it with the
     * ID the server returns.
     */
    private String proId;

    /**
     * Patient the plan belongs to. Together with fromHistory it decides which toolbar action
     * initView sets up.
     */
    private String patientId;

    /**
     * Name sent by saveAsPro. It is built from the current date and the patient's nickname when
     * the toolbar button is tapped.
     */
    private String proName = "";

    /**
     * Checked only in the branches that add an edit toggle. Without it those branches inflate no
     * menu.
     */
    private boolean canEdit = false;
    /**
     * Set when the plan was opened from history. With a patient id, saving then first stores a
     * copy through SaveAsProHistory.
     */
    private boolean fromHistory = false;

    /**
     * Marks ProItemActivity launches so onActivityResult handles only their results.
     */
    private static final int REQUEST_PROITEM = 1;


    // 1 = drug, 2 = examine, 3 = revisit, 5 = other
    private int curType = 1;

    /**
     * True between the first and second taps of the edit/save toggle. While it is true, a row tap
     * opens ProItemActivity to edit the item instead of ProItemShowActivity to view it.
     */
    private boolean isEditing = false;

    /**
     * Replies received so far in the current round of saves and deletes. requestFinish compares it
     * with the queue total.
     */
    private int requestTime = 0;

    /**
     * Whether a save or delete failed on the network.
     */
    private boolean requestFailed = false;

    /**
     * Index within the tapped row's type list, set in onItemClick; -1 after the add button.
     */
    private int position = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_program_info;
    }

    @Override
    protected int getActionBarTitle() {
        return R.string.program;
    }

    /**
     * The intent must carry extras, because getExtras() is used without a check. A missing
     * patientId reads as null and a missing flag reads as false.
     */
    @Override
    public void initView() {
        patientId = getIntent().getExtras().getString("patientId");
        canEdit = getIntent().getExtras().getBoolean("canEdit");
        fromHistory = getIntent().getExtras().getBoolean("fromHistory");

        pro = (ProBean) getIntent().getExtras().getSerializable("pro");

        lv_program = (ListView) findViewById(R.id.lv_program);
        mAdapter = new ProgremInfoAdapter(this,R.layout.row_program_info,list);
        lv_program.setAdapter(mAdapter);

        // Builds the four headers before any fetch answers, so the sections show even when pro is
        // null or a fetch fails.
        initList();

        if(pro != null){
            proId = pro.getId();
            proName = pro.getProName();

            // The four fetches run together and may answer in any order. Each callback rebuilds
            // all rows from whatever lists have loaded so far.
            getProDrug();
            getProExamine();
            getProRevisit();
            getProOther();
        }



        // Three modes follow. With no patient id, the plan itself is edited. With a patient id and
        // fromHistory, a history copy is saved before the edits are sent. With a patient id alone,
        // the plan is saved for that patient and the patient is marked with status "1".
        if(StringUtils.isEmpty(patientId)){
            if(canEdit) {
                toolbar.inflateMenu(R.menu.addtion);
                toolbar.getMenu().getItem(0).setTitle("编辑");
                toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        boolean ret = false;
                        int id = item.getItemId();
                        if (id == R.id.item_addtion) {
                            // The first tap turns editing on. The second tap turns it off and
                            // sends the queues.
                            if (!isEditing) {
                                isEditing = true;
                                mAdapter.setIsEdting(isEditing);
                                toolbar.getMenu().getItem(0).setTitle("保存");
                            } else {
                                isEditing = false;
                                toolbar.getMenu().getItem(0).setTitle("编辑");
                                // Sends every queued save and delete against proId with no copy
                                // first. With all queues empty no request goes out, so
                                // requestFinish never runs and the screen stays open.
                                addPros();
                                removePros();
                            }
                            ret = true;
                        }

                        return ret;
                    }
                });
            }
        }else{
            if(fromHistory){
                if(canEdit) {
                    toolbar.inflateMenu(R.menu.addtion);
                    toolbar.getMenu().getItem(0).setTitle("编辑");
                    toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            boolean ret = false;
                            int id = item.getItemId();
                            if (id == R.id.item_addtion) {
                                if (!isEditing) {
                                    isEditing = true;
                                    mAdapter.setIsEdting(isEditing);
                                    toolbar.getMenu().getItem(0).setTitle("保存");
                                } else {
                                    isEditing = false;
                                    // The lookup result is dereferenced at once, so the patient
                                    // must exist in the local database.
                                    Patient pb = PatientDBHelper.getInstance(ProgramInfoActivity.this).findByPatientId(patientId);
                                    proName = DateUtil.getDateJustDate() + "-" + pb.getNickname() + "的方案";
                                    // Stores the history copy first. Only that request's success
                                    // callback sends the queued edits.
                                    saveAsProHistory();
                                }
                                ret = true;
                            }

                            return ret;
                        }
                    });
                }
            }else {
                // The adapter is in editing state from the start while isEditing stays false, so a
                // row tap here opens ProItemShowActivity rather than the editor.
                mAdapter.setIsEdting(true);

                toolbar.inflateMenu(R.menu.addtion);
                toolbar.getMenu().getItem(0).setTitle("设置");
                toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        boolean ret = false;
                        int id = item.getItemId();
                        if (id == R.id.item_addtion) {
                            Patient pb = PatientDBHelper.getInstance(ProgramInfoActivity.this).findByPatientId(patientId);
                            // The name is the current date, a dash, the patient's nickname and a
                            // fixed suffix. The patient must exist locally, because the lookup
                            // result is dereferenced.
                            proName = DateUtil.getDateJustDate()+"-"+pb.getNickname()+"的方案";
                            // saveAsPro and updatePatientForDoc start together and neither waits
                            // for the other. Closing the screen depends only on saveAsPro's reply.
                            saveAsPro();

                            updatePatientForDoc(patientId);
                            ret = true;
                        }

                        return ret;
                    }
                });
            }
        }

        mAdapter.setOnProgramInfoButtonClickListener(new ProgremInfoAdapter.OnProgramInfoButtonClickListener() {
            @Override
            public void onDeleteButtonClick(int position) {
                // Here position is the flat row index from the adapter, unlike the per-type index
                // that onItemClick stores.
                ProgramBean probean = list.get(position);
                int type = probean.getType();
                switch (type){
                    case 1:
                        // Removes by object equality from the typed list and the queued saves, and
                        // queues a bean the server holds (one with an id) so its id is sent for
                        // deletion when the plan is saved.
                        list_drug.remove(probean.getObj());
                        list_add_drug.remove(probean.getObj());
                        if(((ProDrugBean) probean.getObj()).getId() != null)
                            list_remove_drug.add((ProDrugBean) probean.getObj());
                        break;
                    case 2:
                        list_examine.remove(probean.getObj());
                        list_add_examine.remove(probean.getObj());
                        if(((ProExamineBean) probean.getObj()).getId() != null)
                            list_remove_examine.add((ProExamineBean) probean.getObj());
                        break;
                    case 3:
                        list_revisit.remove(probean.getObj());
                        list_add_revisit.remove(probean.getObj());
                        if(((ProRevisitBean) probean.getObj()).getId() != null)
                            list_remove_revisit.add((ProRevisitBean) probean.getObj());
                        break;
                    case 5:
                        list_other.remove(probean.getObj());
                        list_add_other.remove(probean.getObj());
                        if(((ProOtherBean) probean.getObj()).getId() != null)
                            list_remove_other.add((ProOtherBean) probean.getObj());
                        break;
                }

                // The rebuild renumbers every row, so any index taken before this call is stale.
                initList();
            }

            @Override
            public void onAddButtonClick(int position) {
                // The type comes from whichever row's button was tapped, header or item, and is
                // passed to ProItemActivity under the key "type".
                int type = list.get(position).getType();
                curType = type;
                // No row is being edited: onActivityResult appends the returned bean.
                ProgramInfoActivity.this.position = -1;
                Bundle bd = new Bundle();
                bd.putInt("type",type);
                IntentUtil.gotoActivityForResult(ProgramInfoActivity.this,ProItemActivity.class,bd,REQUEST_PROITEM);
            }
        });

        lv_program.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ProgramBean pb = list.get(position);
                // Header rows carry no bean and ignore taps.
                if(!pb.isSection()){
                    int type = pb.getType();
                    curType = type;
                    // The per-type index is stored, not the flat position, because
                    // onActivityResult uses it to index list_drug and the other typed lists.
                    ProgramInfoActivity.this.position = pb.getIndex();
                    Bundle bd = new Bundle();
                    bd.putInt("type",type);
                    // The result comes back through the result intent, so onActivityResult puts
                    // the returned bean into the list in place of the old one rather than relying
                    // on shared changes.
                    bd.putSerializable("bean", (Serializable) pb.getObj());
                    if(!isEditing) {
                        IntentUtil.gotoActivity(ProgramInfoActivity.this, ProItemShowActivity.class, bd);
                    }else{
                        IntentUtil.gotoActivityForResult(ProgramInfoActivity.this, ProItemActivity.class, bd, REQUEST_PROITEM);
                    }
                }
            }
        });
    }

    /**
     * Sets the patient's status to "1" in the local database, then sends the same change, with the
     * patient's group, remark, nickname and pid, to UpdatePatientfordoc. The local change is made
     * first and kept whatever the server answers, because both callbacks only call super. The
     * patient must exist locally, because the lookup result is dereferenced.
     */
    private void updatePatientForDoc(String patientId){
        Patient patient = PatientDBHelper.getInstance(this).findByPatientId(patientId);
        patient.setStatus("1");
        PatientDBHelper.getInstance(this).update(patient);

        ZrqRequest request = new ZrqRequest("UpdatePatientfordoc");
        request.put("groupID",patient.getGroupId());
        request.put("remark",patient.getRemark());
        request.put("status","1");
        request.put("nickname",patient.getNickname());
        request.put("id",patient.getPid());
        // Uses its own HttpUtil instance instead of the httpUtil that the other requests share.
        HttpUtil httpUtil = new HttpUtil();
        httpUtil.post(request, new HttpCallBack() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
            }
        });
    }

    /**
     * Nothing is loaded here, because initView already starts the fetches.
     */
    @Override
    public void initData() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Relies on curType and position still holding what the launching tap set. A result other
        // than RESULT_OK changes nothing, and a returned intent must carry the "bean" extra.
        if(requestCode == REQUEST_PROITEM && resultCode == RESULT_OK){
            switch (curType){
                case 1:
                    drugBean = (ProDrugBean) data.getExtras().getSerializable("bean");
                    // Every returned bean is queued for saving, whether it is new or an edited
                    // one, so the add lists hold both kinds. An edited row's earlier queued save
                    // is dropped, so each item is saved once.
                    if(position >= 0) list_add_drug.remove(list_drug.get(position));
                    list_add_drug.add(drugBean);
                    // A bean from the add button (position -1) is appended. An edited row's bean
                    // replaces the entry at position, which the last row tap set to the bean's
                    // index within its own type list.
                    if(position < 0){
                        list_drug.add(drugBean);
                    }else {
                        list_drug.remove(position);
                        list_drug.add(position,drugBean);
                    }
                    break;
                case 2:
                    examineBean = (ProExamineBean) data.getExtras().getSerializable("bean");
                    if(position >= 0) list_add_examine.remove(list_examine.get(position));
                    list_add_examine.add(examineBean);
                    if(position < 0) {
                        list_examine.add(examineBean);
                    }else{
                        list_examine.remove(position);
                        list_examine.add(position,examineBean);
                    }
                    break;
                case 3:
                    revisitBean = (ProRevisitBean) data.getExtras().getSerializable("bean");
                    if(position >= 0) list_add_revisit.remove(list_revisit.get(position));
                    list_add_revisit.add(revisitBean);
                    if(position < 0) {
                        list_revisit.add(revisitBean);
                    }else{
                        list_revisit.remove(position);
                        list_revisit.add(position,revisitBean);
                    }
                    break;
                case 5:
                    otherBean = (ProOtherBean) data.getExtras().getSerializable("bean");
                    if(position >= 0) list_add_other.remove(list_other.get(position));
                    list_add_other.add(otherBean);
                    if(position < 0) {
                        list_other.add(otherBean);
                    }else{
                        list_other.remove(position);
                        list_other.add(position,otherBean);
                    }
                    break;
            }

            // Rebuilds the rows so the new or edited item shows with its current name.
            initList();

        }
    }

    /**
     * Saves the plan through SaveAsPro under proName for patientId, with the doctor id read from
     * AppContext and defaulting to "0". A result code of 1 makes the returned ID the new proId.
     * With fromHistory set, the queued edits are then sent against that ID; otherwise the screen
     * closes. Any other code shows a toast and keeps the screen open, and a network failure only
     * hides the dialog.
     */
    private void saveAsPro(){
        showWaitDialog();
        ZrqRequest request = new ZrqRequest("SaveAsPro");
        request.put("ID",proId);
        request.put("proName",proName);
        request.put("drid", AppContext.get("key_doctor_id","0"));
        request.put("PatientID",patientId);
        httpUtil.post(request, new HttpCallBack() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                hideWaitDialog();
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                WLog.log("api","saveAsPro:"+response);
                ResultBean result = JsonUtil.parseJsonObject(response);
                if(result.getResultCode() == 1){
                    proId = (String) result.getData().get("ID");
                    if(fromHistory){
                        // This is the same total that requestFinish uses. When it is zero, no
                        // reply would ever arrive to close the screen, so the screen closes here.
                        int times = list_add_drug.size()+list_add_examine.size()+list_add_revisit.size()+list_add_other.size()
                                +list_remove_drug.size()+list_remove_examine.size()+list_remove_revisit.size()+list_remove_other.size();
                        if(times == 0){
                            hideWaitDialog();
                            finish();
                        }else{
                            // Resets the counter so this round of replies counts from zero.
                            requestTime = 0;
                            addPros();
                            removePros();
                        }
                    }else {
                        hideWaitDialog();
                        finish();
                    }
                }else{
                    hideWaitDialog();
                    Toast.makeText(ProgramInfoActivity.this,"设置方案失败",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Saves a copy of the original plan through SaveAsProHistory, using pro's own id, doctor id
     * and patient id and its name with a suffix added. pro must not be null, because it is
     * dereferenced directly. The queued edits go to proId, which this path leaves at the original
     * plan's id.
     */
    private void saveAsProHistory(){
        showWaitDialog();
        ZrqRequest request = new ZrqRequest("SaveAsProHistory");
        request.put("ID",pro.getId());
        request.put("proName",pro.getProName()+"(原)");
        request.put("drid",pro.getDrid());
        request.put("PatientID", pro.getPatientID());
        httpUtil.post(request, new HttpCallBack() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                Toast.makeText(ProgramInfoActivity.this,"编辑方案失败",Toast.LENGTH_SHORT).show();
                hideWaitDialog();
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                // Without the history copy the plan is not edited.
                if(JsonUtil.parseJsonObject(response).getResultCode() != 1){
                    Toast.makeText(ProgramInfoActivity.this,"编辑方案失败",Toast.LENGTH_SHORT).show();
                    hideWaitDialog();
                    return;
                }
                requestTime = 0;
                int times = list_add_drug.size()+list_add_examine.size()+list_add_revisit.size()+list_add_other.size()
                        +list_remove_drug.size()+list_remove_examine.size()+list_remove_revisit.size()+list_remove_other.size();
                // When nothing is queued, no reply will come to close the screen, so it closes
                // here at once.
                if(times == 0){
                    hideWaitDialog();
                    finish();
                }else{
                    addPros();
                    removePros();
                }
            }
        });
    }


    /**
     * Starts one save per queued bean, all at once and without waiting. Replies may come back in
     * any order, and each one reaches requestFinish.
     */
    private void addPros(){
        for (int i = 0; i < list_add_drug.size(); i++) {
            saveProDrug(list_add_drug.get(i));
        }

        for (int i = 0; i < list_add_examine.size(); i++) {
            saveProExamine(list_add_examine.get(i));
        }

        for (int i = 0; i < list_add_revisit.size(); i++) {
            saveProRevisit(list_add_revisit.get(i));
        }

        for (int i = 0; i < list_add_other.size(); i++) {
            saveProOther(list_add_other.get(i));
        }
    }

    /**
     * Starts one delete per queued bean, passing the type code that picks the endpoint in
     * deleteProItem. These replies count toward the same total as the saves.
     */
    private void removePros(){
        for (int i = 0; i < list_remove_drug.size(); i++) {
            deleteProItem(1,list_remove_drug.get(i).getId());
        }

        for (int i = 0; i < list_remove_examine.size(); i++) {
            deleteProItem(2,list_remove_examine.get(i).getId());
        }

        for (int i = 0; i < list_remove_revisit.size(); i++) {
            deleteProItem(3,list_remove_revisit.get(i).getId());
        }

        for (int i = 0; i < list_remove_other.size(); i++) {
            deleteProItem(5,list_remove_other.get(i).getId());
        }
    }

    /**
     * Loads the plan's drug items for proId. A network failure or a result code other than 1
     * leaves the list unchanged with no message. A reply that arrives after local edits replaces
     * the shown drug list, though beans already queued for saving stay in list_add_drug.
     */
    private void getProDrug(){
        ZrqRequest request = new ZrqRequest("GetProDrug");
        request.put("proID",proId);
        httpUtil.post(request, new HttpCallBack() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                WLog.log("api","getProDrug:"+response);
                ResultBean result = JsonUtil.parseJsonObject(response);
                if(result.getResultCode() == 1){
                    Gson gson = new Gson();
                    // "List" arrives as a JSON string and is parsed again here. The result
                    // replaces the whole list; a null result (no "List") gives an empty one.
                    list_drug = gson.fromJson((String)result.getData().get("List"),new TypeToken<List<ProDrugBean>>(){}.getType());
                    if(list_drug == null){
                        list_drug = new ArrayList<>();
                    }
                    initList();
                }
            }
        });
    }

    /**
     * Loads the plan's examine items in the same way as getProDrug. Only a result code of 1
     * replaces list_examine.
     */
    private void getProExamine(){
        ZrqRequest request = new ZrqRequest("GetProExamine");
        request.put("proID",proId);
        httpUtil.post(request, new HttpCallBack() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                WLog.log("api","getProExamine:"+response);
                ResultBean result = JsonUtil.parseJsonObject(response);
                if(result.getResultCode() == 1){
                    Gson gson = new Gson();
                    // "List" arrives as a JSON string and is parsed again here. The result
                    // replaces the whole list; a null result (no "List") gives an empty one.
                    list_examine = gson.fromJson((String)result.getData().get("List"),new TypeToken<List<ProExamineBean>>(){}.getType());
                    if(list_examine == null){
                        list_examine = new ArrayList<>();
                    }
                    initList();
                }
            }
        });
    }

    /**
     * Loads the plan's revisit items in the same way as getProDrug. Only a result code of 1
     * replaces list_revisit.
     */
    private void getProRevisit(){
        ZrqRequest request = new ZrqRequest("GetProRevisit");
        request.put("proID",proId);
        httpUtil.post(request, new HttpCallBack() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                WLog.log("api","getProRevisit:"+response);
                ResultBean result = JsonUtil.parseJsonObject(response);
                if(result.getResultCode() == 1){
                    Gson gson = new Gson();
                    // "List" arrives as a JSON string and is parsed again here. The result
                    // replaces the whole list; a null result (no "List") gives an empty one.
                    list_revisit = gson.fromJson((String)result.getData().get("List"),new TypeToken<List<ProRevisitBean>>(){}.getType());
                    if(list_revisit == null){
                        list_revisit = new ArrayList<>();
                    }
                    initList();
                }
            }
        });
    }

    /**
     * Loads the plan's other items in the same way as getProDrug. Only a result code of 1 replaces
     * list_other.
     */
    private void getProOther(){
        ZrqRequest request = new ZrqRequest("GetProOther");
        request.put("proID",proId);
        httpUtil.post(request, new HttpCallBack() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                WLog.log("api","getProother:"+response);
                ResultBean result = JsonUtil.parseJsonObject(response);
                if(result.getResultCode() == 1){
                    Gson gson = new Gson();
                    // "List" arrives as a JSON string and is parsed again here. The result
                    // replaces the whole list; a null result (no "List") gives an empty one.
                    list_other = gson.fromJson((String)result.getData().get("List"),new TypeToken<List<ProOtherBean>>(){}.getType());
                    if(list_other == null){
                        list_other = new ArrayList<>();
                    }
                    initList();
                }
            }
        });
    }

    /**
     * Rebuilds the rows with headers for types 1, 2, 3 and 5 in that order, each followed by its
     * items, and every item row keeps its index within its own list. For example, 2 drugs, no
     * examines, 1 revisit and no others give 7 rows: drug header, drug 0, drug 1, examine header,
     * revisit header, revisit 0, other header. Tapping row 5 then yields type 3 and index 0.
     */
    private void initList(){
        // The list is cleared in place, not replaced, because the adapter was built over this same
        // list object in initView.
        list.clear();

        // 药物
        ProgramBean drugSection = new ProgramBean();
        drugSection.setSection(true);
        drugSection.setName("药物");
        drugSection.setType(1);
        list.add(drugSection);
        for (int i = 0; i < list_drug.size(); i++) {
            ProDrugBean drug = list_drug.get(i);
            ProgramBean pb = new ProgramBean();
            pb.setSection(false);
            // Concatenating with "" turns a null name into the text "null" instead of failing.
            pb.setName(""+drug.getDrugName());
            pb.setType(1);
            pb.setIndex(i);
            pb.setObj(drug);
            list.add(pb);
        }

        // 检查
        ProgramBean examineSection = new ProgramBean();
        examineSection.setSection(true);
        examineSection.setName("检查");
        examineSection.setType(2);
        list.add(examineSection);
        for (int i = 0; i < list_examine.size(); i++) {
            ProExamineBean examine = list_examine.get(i);
            ProgramBean pb = new ProgramBean();
            pb.setSection(false);
            StringBuilder builder = new StringBuilder();
            // Examine type codes 1 to 5 each map to a fixed label. Any other code leaves the row
            // name empty.
            int checktype = StringUtils.toInt(examine.getExamineType());
            switch (checktype){
                case 1:
                    builder.append("血压");
                    break;
                case 2:
                    builder.append("血糖");
                    break;
                case 3:
                    builder.append("心电");
                    break;
                case 4:
                    builder.append("空腹血糖");
                    break;
                case 5:
                    builder.append("餐后两小时血糖");
                    break;
            }
            pb.setName(builder.toString());
            pb.setType(2);
            pb.setIndex(i);
            pb.setObj(examine);
            list.add(pb);
        }

        // 复诊复查
        ProgramBean revisitSection = new ProgramBean();
        revisitSection.setSection(true);
        revisitSection.setName("复诊复查");
        revisitSection.setType(3);
        list.add(revisitSection);
        for (int i = 0; i < list_revisit.size(); i++) {
            ProRevisitBean revisit = list_revisit.get(i);
            ProgramBean pb = new ProgramBean();
            pb.setSection(false);
            pb.setName(""+revisit.getRemark());
            pb.setType(3);
            pb.setIndex(i);
            pb.setObj(revisit);
            list.add(pb);
        }

        // 其他
        ProgramBean otherSection = new ProgramBean();
        otherSection.setSection(true);
        otherSection.setName("其他");
        otherSection.setType(5);
        list.add(otherSection);
        for (int i = 0; i < list_other.size(); i++) {
            ProOtherBean other = list_other.get(i);
            ProgramBean pb = new ProgramBean();
            pb.setSection(false);
            pb.setName(""+other.getRemark());
            pb.setType(5);
            pb.setIndex(i);
            pb.setObj(other);
            list.add(pb);
        }

        // The adapter redraws once, after the whole rebuild.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Sends one drug bean, with a null id sent as "0". Both callbacks call requestFinish, so the
     * reply counts either way. Only onFailure sets requestFailed, and onSuccess does not read a
     * result code.
     */
    private void saveProDrug(ProDrugBean bean){
        ZrqRequest request = new ZrqRequest("SaveProDrug");
        request.put("id",bean.getId()==null ? "0" : bean.getId());
        request.put("drugName",bean.getDrugName());
        request.put("times",bean.getTimes());
        request.put("dose",bean.getDose());
        request.put("Period",bean.getPeriod());
        request.put("proID",proId);
        httpUtil.post(request, new HttpCallBack() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                WLog.log("api", "saveProDrug failure:" + strMsg);
                requestFailed = true;
                requestFinish();
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                WLog.log("api","saveProDrug:"+response);
                requestFinish();
            }
        });
    }

    /**
     * Maps type codes 1, 2, 3 and 5 to their delete endpoints, and any other code falls back to
     * the drug endpoint. Failure and success both count toward requestFinish.
     */
    private void deleteProItem(int type,String id){
        ZrqRequest request;
        switch (type){
            case 1:
                request = new ZrqRequest("DeleteProDrug");
                break;
            case 2:
                request = new ZrqRequest("DeleteProExamine");
                break;
            case 3:
                request = new ZrqRequest("DeleteProRevisit");
                break;
            case 5:
                request = new ZrqRequest("DeleteProOther");
                break;
            default:
                request = new ZrqRequest("DeleteProDrug");
        }
        request.put("ID",id);

        httpUtil.post(request, new HttpCallBack() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                requestFailed = true;
                requestFinish();
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                requestFinish();
            }
        });
    }

    /**
     * Sends one examine bean, with a null id sent as "0". Its reply is counted by requestFinish in
     * the same way as in saveProDrug.
     */
    private void saveProExamine(ProExamineBean bean){
        ZrqRequest request = new ZrqRequest("SaveProExamine");
        request.put("id",bean.getId()==null ? "0" : bean.getId());
        request.put("examineType",bean.getExamineType());
        request.put("times",bean.getTimes());
        request.put("proID",proId);
        httpUtil.post(request, new HttpCallBack() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                WLog.log("api","saveProExamine failure:"+strMsg);
                requestFailed = true;
                requestFinish();
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                WLog.log("api","saveProExamine:"+response);
                requestFinish();
            }
        });
    }

    /**
     * Sends one revisit bean, with a null id sent as "0". Its reply is counted by requestFinish in
     * the same way as in saveProDrug.
     */
    private void saveProRevisit(ProRevisitBean bean){
        ZrqRequest request = new ZrqRequest("SaveProRevisit");
        request.put("id",bean.getId()==null ? "0" : bean.getId());
        request.put("proID",proId);
        request.put("visitTime",bean.getVisitTime());
        request.put("remark",bean.getRemark());
        httpUtil.post(request, new HttpCallBack() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                WLog.log("api","saveProRevisit failure:"+strMsg);
                requestFailed = true;
                requestFinish();
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                WLog.log("api","saveProRevisit:"+response);
                requestFinish();
            }
        });
    }

    /**
     * Sends one other bean, with a null id sent as "0". Its reply is counted by requestFinish in
     * the same way as in saveProDrug.
     */
    private void saveProOther(ProOtherBean bean){
        ZrqRequest request = new ZrqRequest("SaveProOther");
        request.put("id",bean.getId()==null ? "0" : bean.getId());
        request.put("proID",proId);
        request.put("remark",bean.getRemark());
        request.put("dtime",bean.getDtime());
        httpUtil.post(request, new HttpCallBack() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                WLog.log("api","saveProOther failure:"+strMsg);
                requestFailed = true;
                requestFinish();
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                WLog.log("api","saveProOther:"+response);
                requestFinish();
            }
        });
    }

    // Closes the screen once every pending save/delete request has answered
    private void requestFinish(){
        // Counts answered requests, successes and failures alike, since every save and delete
        // callback calls this. The screen closes only when the count equals the total queued in
        // the eight add and remove lists. For example, 2 drugs added and 1 examine removed gives 3
        // requests, so the screen closes on the third reply. A request that failed on the network
        // is told before the screen closes.
        requestTime++;
        // The total is recomputed from the queue sizes on every reply, so the queues must not
        // change while a round is out. A change can make the count never match, and then the
        // screen never closes.
        int times = list_add_drug.size()+list_add_examine.size()+list_add_revisit.size()+list_add_other.size()
                   +list_remove_drug.size()+list_remove_examine.size()+list_remove_revisit.size()+list_remove_other.size();
        if(requestTime == times){
            hideWaitDialog();
            // A failure is only reported, not retried, and the screen closes either way without
            // resending the queues.
            if(requestFailed){
                Toast.makeText(this,"网络异常，保存失败",Toast.LENGTH_SHORT).show();
            }
            finish();
        }
    }
}
