/*
 * Posts a ZrqRequest to the server URL followed by the request's method name. It adds the
 * statically stored app key and API version, so both setters must run before the first post.
 */
package com.tortenix.common.api;

import com.tortenix.common.R;
import com.tortenix.zrqdoctor.app.AppContext;
import com.wutl.common.WHttp;
import com.wutl.common.http.HttpCallBack;

import java.util.HashMap;
import java.util.Map;

/**
 * 接口调用，地址取自R.string.server_url，appKey和apiVersion所有实例共用
 */
public class HttpUtil {

    private static String appKey;
    private static String apiVersion;

    public static void setAppKey(String appKey) {
        HttpUtil.appKey = appKey;
    }

    public static void setApiVersion(String apiVersion) {
        HttpUtil.apiVersion = apiVersion;
    }

    public void post(ZrqRequest request, HttpCallBack callBack) {
        // Copying keeps the request's own map free of the two added keys. Adding them after the
        // copy makes them override any same-named request params.
        Map<String, String> params = new HashMap<>(request.getParams());
        params.put("AppKey", appKey);
        params.put("ApiVersion", apiVersion);
        new WHttp().post(AppContext.resources().getString(R.string.server_url) + request.getMethod(), params, callBack);
    }
}
