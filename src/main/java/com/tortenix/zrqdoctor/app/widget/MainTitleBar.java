/*
 * A RelativeLayout subclass that exposes only the three-argument constructor and adds no behavior.
 */
package com.tortenix.zrqdoctor.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MainTitleBar extends RelativeLayout {

	public MainTitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	

}
