/*
 * Lets a doctor add a treatment record for the patient whose id comes in the intent extras, with a
 * picked date, a free-text note and up to six photos from the camera or gallery. Chosen photos are
 * held in list_file and shown as deletable thumbnails, three to a row in ll_picture_1 and then in
 * ll_picture_2. Saving first posts the record, whose file field is built from generated names that
 * are also kept in fileNames. Only after the server answers with result code 1 are the photos
 * uploaded one by one, each paired with the name at its index. saveEnable blocks a second save
 * while one runs, and count with uploadFailed tallies the uploads.
 */
package com.tortenix.zrqdoctor.app.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.PathUtil;
import com.wutl.common.http.HttpCallBack;
import com.wutl.common.utils.StringUtils;
import com.tortenix.common.api.ZrqRequest;
import com.tortenix.common.bean.DiagnosesBean;
import com.tortenix.common.bean.ResultBean;
import com.tortenix.common.dialog.DialogUtil;
import com.tortenix.common.utils.JsonUtil;
import com.tortenix.common.utils.UploadTask;
import com.tortenix.common.widget.PhotoView;
import com.tortenix.common.widget.WPopupWindow;
import com.tortenix.easemob.util.CommonUtils;
import com.tortenix.zrqdoctor.R;
import com.tortenix.zrqdoctor.app.AppContext;
import com.tortenix.zrqdoctor.app.base.BaseActivity;
import com.tortenix.zrqdoctor.app.util.FileNameUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 新增诊疗记录
 *
 */
public class AddClinicActivity extends BaseActivity {

	private TextView tv_check_time;
	private EditText et_info;
	private LinearLayout ll_picture_1;
	private LinearLayout ll_picture_2;
	
	
	/**
	 * Photos to upload, in the order they were chosen. Each file's index pairs it with the name at
	 * the same index in fileNames, and a camera entry is added before the capture returns.
	 */
	private List<File> list_file = new ArrayList<File>();
	/**
	 * Filled by comccatFiles during preSave with one name for each entry of list_file at that
	 * moment, and read by uploadFiles once the post succeeds.
	 */
	private List<String> fileNames = new ArrayList<String>();
	private WPopupWindow pop;
	private String patientId;
	
	private static final int REQUEST_PICTURE = 1;
	private static final int REQUEST_CAMERA = 2;
	
	/**
	 * One bean is reused and refilled on every save.
	 */
	private DiagnosesBean bean = new DiagnosesBean();
	
	/**
	 * Number of upload tasks that have reported back in the current batch. It is set to 0 before
	 * uploadFiles starts.
	 */
	int count = 0;

	/** Whether an upload of the current batch failed. Reset with count. */
	private boolean uploadFailed = false;
	
	/**
	 * False from the moment a save is sent until the post fails, the server rejects it or the last
	 * upload reports.
	 */
	private boolean saveEnable = true;
	

	@Override
	protected int getLayoutId() {
		return R.layout.aty_add_clinic;
	}
	
	@Override
	public void initView() {
		setActionBarTitle("新增诊疗记录");
		
		// getExtras() must be non-null, so starting this screen without extras throws here.
		patientId = getIntent().getExtras().getString("patientId");
		
		tv_check_time = (TextView) findViewById(R.id.tv_check_time);
		et_info = (EditText) findViewById(R.id.et_info);
		ll_picture_1 = (LinearLayout) findViewById(R.id.ll_picture_1);
		ll_picture_2 = (LinearLayout) findViewById(R.id.ll_picture_2);
		
		findViewById(R.id.rl_time).setOnClickListener(this);
		findViewById(R.id.rl_upload_pic).setOnClickListener(this);
		
		pop = new WPopupWindow(this);
		
		toolbar.inflateMenu(R.menu.addtion);
		
		//动态设置文字
		MenuItem item = toolbar.getMenu().getItem(0);// 0~n
		item.setTitle("保存");
		//设置点击事件
		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				if(item.getItemId()==R.id.item_addtion){
					//空值判断
					if(!StringUtils.isEmpty(tv_check_time.getText()) && !StringUtils.isEmpty(et_info.getText())){
						
						// A save is already running, so this tap only shows a message and the wait
						// dialog and sends nothing.
						if(!saveEnable){
							Toast.makeText(AddClinicActivity.this, "正在保存中", Toast.LENGTH_SHORT).show();
							showWaitDialog();
							return true;
						}else{
							saveEnable = false;
						}
						
						showWaitDialog();
						
						// preSave fills fileNames as a side effect, and uploadFiles depends on
						// that list once the post succeeds.
						httpUtil.post(preSave(), new HttpCallBack(){
							@Override
							public void onFailure(int errorNo, String strMsg) {
								super.onFailure(errorNo, strMsg);
								hideWaitDialog();
								saveEnable = true;
								Toast.makeText(AddClinicActivity.this, "网络异常，保存失败", Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onSuccess(String t) {
								super.onSuccess(t);
								
								ResultBean bean = JsonUtil.parseJsonObject(t);
								// Only result code 1 counts as success, so images are uploaded
								// only after the record has been accepted.
								if(bean.getResultCode()==1){
									count = 0;
									uploadFailed = false;
									uploadFiles();
								}else{
									saveEnable = true;
									hideWaitDialog();
									Toast.makeText(AddClinicActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
								}
							}
						});
					}else{
						Toast.makeText(AddClinicActivity.this, "请将信息填写完整", Toast.LENGTH_SHORT).show();
					}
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
		case R.id.rl_time://时间选择
			DialogUtil.showDatePickDialog(AddClinicActivity.this, "2015-3-5", 
					new DatePickerDialog.OnDateSetListener() {
						public void onDateSet(DatePicker datePicker, int year, int monthOfYear,
								int dayOfMonth) {
							// DatePicker months are zero-based, so monthOfYear 2 is written as 3.
							// Month and day are not zero-padded.
							tv_check_time.setText(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
						}
					});
			break;
		case R.id.rl_upload_pic://图片上传
			// Item 0 opens the camera and item 1 the gallery. Both refuse once six photos are
			// held, and the popup closes whatever is chosen.
			pop.showListItemChoicePopupWindow(getWindow().getDecorView(), getResources().getStringArray(R.array.arr_picture), new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if(position==0){
						if(list_file.size()<6)
						selectPicFromCamera();
						else {
							Toast.makeText(AddClinicActivity.this, "一次最多上传六张图片，请删除部分图片再添加", Toast.LENGTH_SHORT).show();
						}
					}else if(position==1){
						if(list_file.size()<6)
						selectPicFromLocal();
						else {
							Toast.makeText(AddClinicActivity.this, "一次最多上传六张图片，请删除部分图片再添加", Toast.LENGTH_SHORT).show();
						}
					}
					pop.dismiss();
				}
			});
			
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			
			switch (requestCode) {
			case REQUEST_PICTURE:
				if (data != null) {
					// The Uri is resolved to a local file by setPicByUri.
					Uri selectedImage = data.getData();
					if (selectedImage != null) {
						setPicByUri(selectedImage);
					}
				}
				break;
			case REQUEST_CAMERA://拍照后显示新图片
				// The camera has written to the path that selectPicFromCamera already put last in
				// list_file, so that entry is the one shown.
				updateImageViews();
				break;

			default:
				break;
			}
		} else if (requestCode == REQUEST_CAMERA) {
			// 取消拍照：去掉拍照前加入的文件
			list_file.remove(list_file.size() - 1);
		}
	}
	
	public void selectPicFromCamera() {
		if (!CommonUtils.isExitsSdcard()) {
			String st = getResources().getString(R.string.sd_card_does_not_exist);
			Toast.makeText(this, st, Toast.LENGTH_SHORT).show();
			return;
		}
		// The name is the user name plus the current time in milliseconds, so each capture gets a
		// new file.
		File path = new File(PathUtil.getInstance().getImagePath(), AppContext.getInstance().getUserName() + System.currentTimeMillis() + ".jpg");
		if (!path.getParentFile().exists()) {
			path.getParentFile().mkdirs();
		}
		
		// EXTRA_OUTPUT makes the camera write the full image to this file, which is why the
		// REQUEST_CAMERA result ignores the returned data.
		startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(path)), REQUEST_CAMERA);
		
		// Added before the camera returns; updateImageViews later takes this last entry, and a
		// cancelled capture removes it.
		list_file.add(path);
	}
	
	public void selectPicFromLocal() {
		Intent intent;
		// Below API 19 a generic content picker filtered to images is used. From 19 on, the picker
		// lists the external image store.
		if (Build.VERSION.SDK_INT < 19) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");

		} else {
			intent = new Intent(
					Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(intent, REQUEST_PICTURE);
	}
	
	private void setPicByUri(Uri selectedImage) {
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		// All columns are queried, but only the DATA column, which holds the file path, is read.
		Cursor cursor = getContentResolver().query(selectedImage, null, null,
				null, null);
		String notFound = getResources().getString(R.string.cant_find_pictures);
		if (cursor != null) {
			boolean hasRow = cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String imagePath = hasRow && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
			cursor.close();
			// No row, no data column and a literal "null" string are treated as a missing path.
			if (imagePath == null || imagePath.equals("null")) {
				Toast toast = Toast.makeText(this, notFound, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			list_file.add(new File(imagePath));
			
		} else {
			// With no cursor, the Uri's path is used directly as a file path.
			File file = new File(selectedImage.getPath());
			if (!file.exists()) {
				Toast toast = Toast.makeText(this, notFound, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
	
			}
			list_file.add(file);
		}
		
		updateImageViews();
		
	}
	
	/**
	 * 动态添加图片
	 */
	private void updateImageViews(){
		//回调后更新的图片
		final File file = list_file.get(list_file.size()-1);
		// Only a file that exists gets a thumbnail. The list entry is kept either way.
		if(file!=null&&file.exists()){
			final PhotoView img = new PhotoView(AddClinicActivity.this);
			img.setImage(true, file.getAbsolutePath());
			img.setOnPhotoViewListener(new PhotoView.OnPhotoViewListener() {
				// Deleting removes this exact File object and its thumbnail from whichever row
				// holds it. The other thumbnails are not moved between rows.
				public void onPhotoDeleteListener() {
					list_file.remove(file);
					if(img.getParent().equals(ll_picture_1)){
						ll_picture_1.removeView(img);
					}else{
						ll_picture_2.removeView(img);
					}
				}
			});
			// The first three thumbnails fill row one and later ones go to row two. After a
			// deletion from row one, the next photo fills that gap.
			if(ll_picture_1.getChildCount()<3)
				ll_picture_1.addView(img);
			else
				ll_picture_2.addView(img);
		}
	}

	/**
	 * 添加诊疗记录
	 */
	private ZrqRequest preSave(){
		ZrqRequest request = new ZrqRequest("SaveDiagnosehistory");
		
		// The doctor id comes from app storage and falls back to "0" when it is not stored.
		bean.setDrid(AppContext.get("key_doctor_id", "0"));
		//填写图片名
		String filePaths = comccatFiles();
		bean.setFilePath(filePaths);
		
		// The date is sent exactly as shown, for example "2016-3-7".
		bean.setInsert_date(tv_check_time.getText().toString());
		bean.setPatientId(patientId);
		bean.setRemark(et_info.getText().toString());
		
		request.put(bean);
		return request;
	}
	
	/**
	 * Builds one name per photo by index, each followed by ";". With three photos it returns the
	 * names for 0, 1 and 2 separated and ended by ";". With no photos it returns an empty string
	 * and leaves fileNames empty.
	 */
	private String comccatFiles(){
		StringBuilder builder = new StringBuilder();
		fileNames.clear();
		
		for(int i=0;i<list_file.size();i++){
			String name = FileNameUtil.getDiagnoseName(i);
			builder.append(name);
			builder.append(";");
			
			fileNames.add(name);
		}
		
		return builder.toString();
	}
	
	private void uploadFiles(){
		// With no images the save ends here and the activity finishes.
		if(fileNames.size() != 0){
			for(int i=0;i<fileNames.size();i++){
				// Every task counts as finished whatever its result. When the last one reports,
				// the dialog closes, a failed upload is told, and the activity finishes.
				UploadTask task = new UploadTask(new UploadTask.OnFinishedListener(){
					public void onFinish(boolean result) {
						// Runs once per task, so count reaches fileNames.size() only when every
						// started upload has reported.
						count++;
						uploadFailed = uploadFailed || !result;
						if(count==fileNames.size()){
							hideWaitDialog();
							saveEnable = true;
							Toast.makeText(AddClinicActivity.this, uploadFailed ? "图片上传失败" : "保存成功", Toast.LENGTH_SHORT).show();
							finish();
						}
					}
				});
				//图片列表可能比文件名列表短，防止越界
				if(list_file.size()<=i)return;
				// Each task gets the server address from storage or its default, the remote
				// folder, the local file path and the target name.
				task.execute(AppContext.get("key_server_ip", "203.0.113.10"),"/Diagnosehistory",list_file.get(i).getAbsolutePath(),fileNames.get(i));
			}
		}else{
			saveEnable = true;
			hideWaitDialog();
			Toast.makeText(AddClinicActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	
}
