/*
 * Collects a server method name and string form fields for HttpUtil to post; fields are filled one
 * by one or from a bean.
 */
package com.tortenix.common.api;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Map;

/**
 * 一次接口请求：方法名和表单参数
 */
public class ZrqRequest {

    private final String method;
    private final Map<String, String> params = new HashMap<>();

    public ZrqRequest(String method) {
        this.method = method;
    }

    public void put(String key, String value) {
        params.put(key, value);
    }

    /**
     * bean的非空字段按Gson字段名放入参数
     */
    public void put(Object bean) {
        // Gson leaves null fields out of the tree. Every other field must be a JSON primitive for
        // getAsString to work, and a key put earlier is overwritten.
        for (Map.Entry<String, JsonElement> e : new Gson().toJsonTree(bean).getAsJsonObject().entrySet()) {
            params.put(e.getKey(), e.getValue().getAsString());
        }
    }

    public String getMethod() {
        return method;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
