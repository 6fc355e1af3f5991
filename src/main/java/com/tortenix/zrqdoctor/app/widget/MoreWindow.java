/*
 * A full-screen popup menu of patient actions. The caller builds it with an Activity, calls init
 * to size it to the display, sets the patient id, then calls showMoreWindow. Showing inflates the
 * menu, wires its entries to onClick and slides the children up in a staggered cascade. The close
 * button runs a reverse cascade and dismisses once the children are hidden. Each entry opens an
 * activity with the patient id, except ECG, which first fetches patient info from the server.
 * destroy frees the cached bitmaps.
 */
package com.tortenix.zrqdoctor.app.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.wutl.common.http.HttpCallBack;
import com.tortenix.common.api.HttpUtil;
import com.tortenix.common.api.ZrqRequest;
import com.tortenix.common.bean.PatientInfoBean;
import com.tortenix.common.bean.ResultBean;
import com.tortenix.common.utils.ECGApkUtil;
import com.tortenix.common.utils.IntentUtil;
import com.tortenix.common.utils.JsonUtil;
import com.tortenix.common.utils.WLog;
import com.tortenix.zrqdoctor.R;
import com.tortenix.zrqdoctor.app.AppContext;
import com.tortenix.zrqdoctor.app.activity.BloodSugarActivity;
import com.tortenix.zrqdoctor.app.activity.BpActivity;
import com.tortenix.zrqdoctor.app.activity.DiagnosesListActivity;
import com.tortenix.zrqdoctor.app.activity.ExceptionIndexActivity;
import com.tortenix.zrqdoctor.app.activity.FirstDiagnoseActivity;
import com.tortenix.zrqdoctor.app.activity.PatientInfoActivity;
import com.tortenix.zrqdoctor.app.activity.PatientScheduleActivity;
import com.tortenix.zrqdoctor.app.activity.PlanHistoryActivity;

public class MoreWindow extends PopupWindow implements View.OnClickListener {

	/**
	 * The hosting Activity, used for window metrics, inflation, the package manager and starting
	 * activities.
	 */
	Activity mContext;
	private String TAG = MoreWindow.class.getSimpleName();
	/**
	 * The top of the visible display frame, read in init and used as the y offset in
	 * showAtLocation.
	 */
	private int statusBarHeight;
	private int mWidth;
	private int mHeight;
	/**
	 * Holds the decor view's drawing cache; it is recycled in destroy.
	 */
	private Bitmap mBitmap = null;
	/**
	 * A shrunken copy of the screen, cached after it is first built and recycled in destroy.
	 */
	private Bitmap overlay = null;
	/**
	 * Sent in every navigation Bundle and in the info request. It stays null until setPatientId is
	 * called.
	 */
	private String patientId;
	/**
	 * Created on the constructing thread, so the staggered runnables run on that thread's looper.
	 */
	private Handler mHandler=new Handler();
	
	public MoreWindow(Activity context) {
		this.mContext = context;
	}

	/**
	 * Must run before showMoreWindow, because it sets statusBarHeight and sizes the popup to the
	 * full display in pixels.
	 */
	public void init() {
		Rect rect = new Rect();
		mContext.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		// The visible frame begins below the status bar, so its top equals the bar's height.
		statusBarHeight = rect.top;

		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay()
				.getMetrics(mDisplayMetrics);
		mWidth = mDisplayMetrics.widthPixels;
		mHeight = mDisplayMetrics.heightPixels;
		setWidth(mWidth);
		setHeight(mHeight);
	}

	public String getPatientId() {
		return patientId;
	}

	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}
	
	private Bitmap blur() {
		if (null != overlay) {
			return overlay;
		}
		long startMs = System.currentTimeMillis();
		View view = mContext.getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache(true);
		mBitmap = view.getDrawingCache();

		float radius = 8;

		int width = mBitmap.getWidth();
		int height = mBitmap.getHeight();

		overlay = Bitmap.createBitmap((int) (width / radius),
				(int) (height / radius), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(overlay);
		canvas.scale(1 / radius, 1 / radius);
		Paint paint = new Paint();
		paint.setFlags(Paint.FILTER_BITMAP_FLAG);
		canvas.drawBitmap(mBitmap, 0, 0, paint);

		Log.i(TAG, "blur time is:" + (System.currentTimeMillis() - startMs));
		return overlay;
	}


	private Animation showAnimation1(View v,int startY,int endY){
		AnimationSet animation=new AnimationSet(true);
		TranslateAnimation trans=new TranslateAnimation(0,0,startY,endY);
		trans.setDuration(300);
		
		TranslateAnimation trans2=new TranslateAnimation(0,0,-10,2);
		trans2.setDuration(100);
		trans2.setStartOffset(250);
		animation.addAnimation(trans2);
		animation.addAnimation(trans);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation anim) {}
			@Override
			public void onAnimationRepeat(Animation anim) {}
			@Override
			public void onAnimationEnd(Animation anim) {}
		});
		return animation;
	}
	
	
	/**
	 * A fresh layout is inflated on every call and replaces the content view, so the listeners and
	 * animations always target the new views.
	 */
	public void showMoreWindow(View parent,int height) {
		final RelativeLayout layout = (RelativeLayout) LayoutInflater
				.from(mContext).inflate(R.layout.patient_more_window, null);
		setContentView(layout);
		// The close button does not dismiss directly. It starts the exit cascade, and dismissal
		// follows when the last child finishes.
		ImageView btn = (ImageView) layout.findViewById(R.id.center_window_close);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isShowing()) {
					closeAnimation(layout);
				}
			}
		});
		
		// These ids map to destinations in onClick. showAnimation also sets this listener on every
		// direct child except the close button.
		layout.findViewById(R.id.more_window_basic_info).setOnClickListener(
				this);
		layout.findViewById(R.id.more_window_first_diagnose)
				.setOnClickListener(this);
		layout.findViewById(R.id.more_window_diagnose_history)
				.setOnClickListener(this);
		layout.findViewById(R.id.more_window_plan_history)
				.setOnClickListener(this);
		layout.findViewById(R.id.more_window_schedule).setOnClickListener(this);
		layout.findViewById(R.id.more_window_check).setOnClickListener(this);
		layout.findViewById(R.id.more_window_bp).setOnClickListener(this);
		layout.findViewById(R.id.more_window_bloodsugar).setOnClickListener(this);
		layout.findViewById(R.id.more_window_ecg).setOnClickListener(this);
		
		// Children become invisible here and are revealed by posted runnables. Even the zero-delay
		// one runs after showAtLocation, because it waits for the looper.
		showAnimation(layout);
		
		// Outside touch plus focus let a tap outside or Back close the popup. Older Android
		// releases need a non-null background for this, hence the empty BitmapDrawable.
		setOutsideTouchable(true);
		setFocusable(true);
		setBackgroundDrawable(new BitmapDrawable());
		
		// With Gravity.BOTTOM, a positive y offset lifts the popup by statusBarHeight from the
		// bottom of the parent's window.
		showAtLocation(parent, Gravity.BOTTOM, 0, statusBarHeight);
	}

	/**
	 * Child i becomes visible after i*50 ms and slides from 600 px below into place over 300 ms;
	 * for example, i = 3 starts at 150 ms. The skipped close button still counts in i, so delays
	 * follow layout order.
	 */
	private void showAnimation(final ViewGroup layout) {
		for (int i = 0; i < layout.getChildCount(); i++) {
			final View child = layout.getChildAt(i);
			if(child.getId()==R.id.center_window_close)continue;
			
			child.setOnClickListener(this);
			child.setVisibility(View.INVISIBLE);
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {

					child.setVisibility(View.VISIBLE);

					ValueAnimator fadeAnim = ObjectAnimator.ofFloat(child, 
							"translationY", 600f, 0F);
					fadeAnim.setDuration(300L);
					// KickBackAnimator replaces the default float evaluator and computes each
					// intermediate translation value.
					KickBackAnimator kickAnimator = new KickBackAnimator();
					kickAnimator.setDuration(150f);
					fadeAnim.setEvaluator(kickAnimator);
					fadeAnim.start();

				}
			}, i *50);
		}
	}

	/**
	 * Runs in reverse order: child i starts after (count-i-1)*30 ms, so the last child leaves
	 * first. With 10 children, child 0 waits 270 ms. Each child slides down 600 px over 200 ms.
	 */
	private void closeAnimation(final ViewGroup layout) {
		for (int i = 0; i < layout.getChildCount(); i++) {
			final View child = layout.getChildAt(i);
			if(child.getId()==R.id.center_window_close)continue;
			child.setOnClickListener(this);
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {

					// Marks the child visible while it slides, so sibling checks count it as still
					// leaving until its own animation ends.
					child.setVisibility(View.VISIBLE);
					ValueAnimator fadeAnim = ObjectAnimator.ofFloat(child, "translationY", 0, 600f);
					fadeAnim.setDuration(200L);
					KickBackAnimator kickAnimator = new KickBackAnimator();
					kickAnimator.setDuration(100f);
					fadeAnim.setEvaluator(kickAnimator);
					fadeAnim.start();
					
					fadeAnim.addListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animation) {
						}
						@Override
						public void onAnimationRepeat(Animator animation) {
						}
						@Override
						public void onAnimationEnd(Animator animation) {
							// Hiding this child first stops it from counting itself in the scan
							// below.
							child.setVisibility(View.INVISIBLE);
							// The popup closes once the last child has slid out.
							for (int j = 0; j < layout.getChildCount(); j++) {
								if (layout.getChildAt(j).getId() != R.id.center_window_close && layout.getChildAt(j).getVisibility() == View.VISIBLE) return;
							}
							dismiss();
						}
						@Override
						public void onAnimationCancel(Animator animation) {
						}
					});
				}
			}, (layout.getChildCount()-i-1) *30);
		}
	}

	/**
	 * Each tap builds a Bundle with the patient id under "id". Navigation entries open their
	 * activity and dismiss immediately, without the exit cascade. Ids with no case do nothing.
	 */
	@Override
	public void onClick(View v) {
		Bundle bd = new Bundle();
		bd.putString("id", patientId);
		switch (v.getId()) {
		case R.id.more_window_basic_info:
			IntentUtil.gotoActivity(mContext, PatientInfoActivity.class, bd);
			dismiss();
			break;
		case R.id.more_window_first_diagnose:
			IntentUtil.gotoActivity(mContext, FirstDiagnoseActivity.class, bd);
			dismiss();
			break;
		case R.id.more_window_diagnose_history:
			IntentUtil.gotoActivity(mContext, DiagnosesListActivity.class, bd);
			dismiss();
			break;
		case R.id.more_window_plan_history:
			IntentUtil.gotoActivity(mContext, PlanHistoryActivity.class, bd);
			dismiss();
			break;
		case R.id.more_window_schedule:
			IntentUtil.gotoActivity(mContext, PatientScheduleActivity.class, bd);
			dismiss();
			break;
		case R.id.more_window_check:
			IntentUtil.gotoActivity(mContext, ExceptionIndexActivity.class, bd);
			dismiss();
			break;
		case R.id.more_window_bp:
			IntentUtil.gotoActivity(mContext, BpActivity.class, bd);
			dismiss();
			break;
		case R.id.more_window_bloodsugar:
			IntentUtil.gotoActivity(mContext, BloodSugarActivity.class, bd);
			dismiss();
			break;
		case R.id.more_window_ecg:
			// This entry leaves the popup open while the request runs.
			getPatientInfo();
			break;
		
		default:
			break;
		}
	}


	/**
	 * Recycles and nulls both bitmaps so no recycled bitmap stays referenced. System.gc is only a
	 * hint to the runtime.
	 */
	public void destroy() {
		if (null != overlay) {
			overlay.recycle();
			overlay = null;
			System.gc();
		}
		if (null != mBitmap) {
			mBitmap.recycle();
			mBitmap = null;
			System.gc();
		}
	}
	
	/**
	 * 获取患者信息
	 */
	private void getPatientInfo() {
		// Posts GetPatientInfo with the id under "PatientID". Only a result code of 1 continues,
		// caching the raw PatientInfo string in AppContext and parsing it into a bean for showECG.
		// Other codes and onFailure show nothing.
		HttpUtil httpUtil = new HttpUtil();
		ZrqRequest request = new ZrqRequest("GetPatientInfo");
		request.put("PatientID", patientId);
		httpUtil.post(request,new HttpCallBack() {

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
			}

			@Override
			public void onSuccess(String strResult) {
				super.onSuccess(strResult);
				WLog.log("api", "patientInfo :" + strResult);
				ResultBean result = JsonUtil.parseJsonObject(strResult);
				if (result.getResultCode() == 1) {
					// The PatientInfo entry must be a String. The same string is both cached under
					// "key_current_patient" and parsed below.
					AppContext.set("key_current_patient",(String) result.getData().get("PatientInfo"));
					Gson gson = new Gson();
					PatientInfoBean pbean = gson.fromJson(
							(String) result.getData().get("PatientInfo"),
									PatientInfoBean.class);
					// Gson returns null for null or empty input, and then no ECG flow starts.
					if (pbean != null) {
						showECG(pbean);
					}
				}
			}
		});
	}
	
	/**
	 * 启动心电图检测
	 */
	private void showECG(PatientInfoBean patientInfoBean) {
		if (mContext.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			if (ECGApkUtil.hasIntalledECGApk(mContext)) {
				if (AppContext.get("key_installed_new_ecg", false)) {
					ECGApkUtil
							.showECG(mContext, patientInfoBean,
									"ZRQDoctor://ecgMonitorHost?");
				} else {
					ECGApkUtil.uninstallECGApk(mContext);
				}
			} else {
				ECGApkUtil.installECGApk(mContext);
				// The flag is set when installation starts, so the next tap with the app present
				// launches it.
				AppContext.set("key_installed_new_ecg", true);
			}
		} else {
			Toast.makeText(mContext, "当前设备蓝牙版本过低，不支持心电图检查", Toast.LENGTH_LONG)
					.show();
		}
	}
}
