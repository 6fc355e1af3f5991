// Stand-in for the push service's JPushInterface (cn.jpush): no server, every alias is accepted at once.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        callback.gotResult(0, alias, null);
    }
}
