/*
 * Common base of the app's fragments. onCreateView calls the onBeforeInflaterView hook, inflates
 * getLayoutId() into view_parent, then runs initView and initData, so view_parent is already set
 * when they run. Subclasses also get a shared HttpUtil and one lazily built wait dialog.
 */
package com.tortenix.zrqdoctor.app.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tortenix.common.api.HttpUtil;

/**
 * Base of the app's fragments: inflates getLayoutId() into view_parent, then calls initView(view)
 * and initData().
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    /**
     * Null until onCreateView runs; subclasses test it to know whether the view exists yet.
     */
    protected View view_parent;
    protected HttpUtil httpUtil = new HttpUtil();
    private ProgressDialog waitDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        onBeforeInflaterView();
        // attachToRoot is false because the fragment manager adds the returned view to container.
        // Unlike BaseActivity, there is no check for 0, so the id must name a real layout.
        view_parent = inflater.inflate(getLayoutId(), container, false);
        initView(view_parent);
        initData();
        return view_parent;
    }

    /**
     * Must return a real layout id.
     */
    public abstract int getLayoutId();

    public abstract void initView(View view);

    public abstract void initData();

    public void onBeforeInflaterView() {
    }

    public void showWaitDialog() {
        if (waitDialog == null) {
            // Built on the host activity, so the fragment must be attached when this first runs.
            waitDialog = new ProgressDialog(getActivity());
            waitDialog.setMessage("加载中...");
            waitDialog.setCanceledOnTouchOutside(false);
        }
        waitDialog.show();
    }

    public void hideWaitDialog() {
        if (waitDialog != null) {
            waitDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
    }
}
