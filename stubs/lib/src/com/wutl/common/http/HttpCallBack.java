// Stand-in for the wutl common library's HttpCallBack: no-op hooks, WHttp calls them on the main thread.
package com.wutl.common.http;

public class HttpCallBack {
    public void onSuccess(String t) {
    }

    public void onFailure(int errorNo, String strMsg) {
    }

    public void onFinish() {
    }

    public void onLoading(long count, long current) {
    }
}
