/*
 * Confirmation AlertDialog whose 确定 button calls a listener of its own interface, while 取消 only
 * closes it.
 */
package com.tortenix.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 确定/取消提示框，确定时回调listener
 */
public class CustomDialog extends AlertDialog {

    public CustomDialog(Context context, String title, String message, final OnClickListener listener) {
        super(context);
        setTitle(title);
        setMessage(message);
        // DialogInterface is named in full because the nested OnClickListener shadows it. The
        // callback gets this dialog, the button id and a null object.
        setButton(BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onClick(CustomDialog.this, which, null);
            }
        });
        // The cast picks the listener overload of setButton, since a bare null also fits the
        // Message overload.
        setButton(BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
    }

    public interface OnClickListener {
        void onClick(CustomDialog dialog, int id, Object object);
    }
}
