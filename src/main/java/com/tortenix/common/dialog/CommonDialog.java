/*
 * AlertDialog with named setters for the negative and positive buttons. Set them before show(), as
 * AlertDialog sets up its buttons during creation.
 */
package com.tortenix.common.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 标题、内容和两个按钮的提示框
 */
public class CommonDialog extends AlertDialog {

    public CommonDialog(Context context) {
        super(context);
    }

    public void setNegativeButton(String text, OnClickListener listener) {
        setButton(BUTTON_NEGATIVE, text, listener);
    }

    public void setPositiveButton(String text, OnClickListener listener) {
        setButton(BUTTON_POSITIVE, text, listener);
    }
}
