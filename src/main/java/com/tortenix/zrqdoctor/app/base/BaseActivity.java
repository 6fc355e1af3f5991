/*
 * Common base of the app's screens. onCreate registers the activity in WActivityStack and calls
 * the onBeforeSetContentLayout hook, and only then builds the root. It stacks an optional toolbar
 * over the subclass layout in a vertical LinearLayout, then calls initView and initData in that
 * order, so the views exist before any data is loaded. onDestroy unregisters the activity.
 * Subclasses also get a shared HttpUtil and one lazily built wait dialog.
 */
package com.tortenix.zrqdoctor.app.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import com.tortenix.common.api.HttpUtil;
import com.tortenix.zrqdoctor.R;
import com.wutl.common.ui.WActivityStack;

/**
 * Base of the app's screens: builds the toolbar (unless hasActionBar() is false) above the layout
 * of getLayoutId(), then calls initView() and initData().
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Null when hasActionBar() returns false.
     */
    protected Toolbar toolbar;
    protected HttpUtil httpUtil = new HttpUtil();
    private ProgressDialog waitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered first and removed in onDestroy, so the stack holds exactly the activities
        // that are alive.
        WActivityStack.create().addActivity(this);
        onBeforeSetContentLayout();
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        if (hasActionBar()) {
            toolbar = new Toolbar(this);
            if (getActionBarTitle() != 0) {
                toolbar.setTitle(getActionBarTitle());
            }
            // The navigation button closes the screen.
            toolbar.setNavigationIcon(R.mipmap.actionbar_back_icon_normal);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            root.addView(toolbar);
        }
        if (getLayoutId() != 0) {
            // Inflated with root as parent, so the layout is attached below the toolbar.
            getLayoutInflater().inflate(getLayoutId(), root);
        }
        setContentView(root);
        // initView runs after setContentView, so findViewById works there.
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        WActivityStack.create().removeActivity(this);
        super.onDestroy();
    }

    /** 0 (RegisterActivity): no layout below the toolbar. */
    protected int getLayoutId() {
        return 0;
    }

    public abstract void initView();

    public abstract void initData();

    /** String resource of the toolbar title; 0 for none. */
    protected int getActionBarTitle() {
        return 0;
    }

    protected boolean hasActionBar() {
        return true;
    }

    protected void onBeforeSetContentLayout() {
    }

    /**
     * Requires hasActionBar() to be true; otherwise toolbar is null.
     */
    public void setActionBarTitle(String title) {
        toolbar.setTitle(title);
    }

    public void showWaitDialog() {
        // Created once and reused on later calls.
        if (waitDialog == null) {
            waitDialog = new ProgressDialog(this);
            waitDialog.setMessage("加载中...");
            waitDialog.setCanceledOnTouchOutside(false);
        }
        waitDialog.show();
    }

    public void hideWaitDialog() {
        // Does nothing if the dialog was never shown.
        if (waitDialog != null) {
            waitDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
    }
}
