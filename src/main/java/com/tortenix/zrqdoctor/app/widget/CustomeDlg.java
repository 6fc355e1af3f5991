/*
 * An empty support-library DialogFragment subclass that adds no behavior.
 */
package com.tortenix.zrqdoctor.app.widget;

import android.support.v4.app.DialogFragment;

public class CustomeDlg extends DialogFragment {
}
