/*
 * Starts activities by class with an optional Bundle of extras. An activity can be started
 * plainly, while finishing the caller, or for a result, and each overload builds its Intent
 * through one helper.
 */
package com.tortenix.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class IntentUtil {

    private static Intent intent(Context ctx, Class<?> cls, Bundle bd) {
        Intent intent = new Intent(ctx, cls);
        // A null Bundle means no extras rather than an error.
        if (bd != null) {
            intent.putExtras(bd);
        }
        return intent;
    }

    public static void gotoActivity(Context ctx, Class<?> cls) {
        gotoActivity(ctx, cls, null);
    }

    public static void gotoActivity(Context ctx, Class<?> cls, Bundle bd) {
        ctx.startActivity(intent(ctx, cls, bd));
    }

    public static void gotoActivityAndFinish(Activity aty, Class<?> cls) {
        gotoActivityAndFinish(aty, cls, null);
    }

    public static void gotoActivityAndFinish(Activity aty, Class<?> cls, Bundle bd) {
        // The new activity is started before finish, so the caller closes only after the start
        // request is sent.
        gotoActivity(aty, cls, bd);
        aty.finish();
    }

    public static void gotoActivityForResult(Activity aty, Class<?> cls, int requestCode) {
        gotoActivityForResult(aty, cls, null, requestCode);
    }

    public static void gotoActivityForResult(Activity aty, Class<?> cls, Bundle bd, int requestCode) {
        // The result comes back to aty.onActivityResult tagged with requestCode.
        aty.startActivityForResult(intent(aty, cls, bd), requestCode);
    }
}
