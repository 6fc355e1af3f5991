// Stand-in for the wutl common library's WActivityStack: the app's open activities, to finish them all at once.
package com.wutl.common.ui;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class WActivityStack {
    private static WActivityStack instance;
    private final List<Activity> activities = new ArrayList<>();

    public static WActivityStack create() {
        if (instance == null) instance = new WActivityStack();
        return instance;
    }

    public void addActivity(Activity a) {
        activities.add(a);
    }

    public void removeActivity(Activity a) {
        activities.remove(a);
    }

    public void finishAllActivity() {
        for (Activity a : new ArrayList<>(activities)) a.finish();
        activities.clear();
    }
}
