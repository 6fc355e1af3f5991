/*
 * Parses server JSON with Gson, either into a ResultBean or into a flat map of strings.
 */
package com.tortenix.common.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.tortenix.common.bean.ResultBean;

import java.util.HashMap;
import java.util.Map;

public class JsonUtil {

    /**
     * 接口返回 {"resultCode":1,"msg":"...","data":{...}}
     */
    public static ResultBean parseJsonObject(String json) {
        return new Gson().fromJson(json, ResultBean.class);
    }

    /**
     * 一层JSON对象转成map，非字符串的值保留其JSON文本
     */
    public static HashMap<String, String> parseJsonObjectNotArrayObject(String json) {
        HashMap<String, String> map = new HashMap<>();
        for (Map.Entry<String, JsonElement> e : JsonParser.parseString(json).getAsJsonObject().entrySet()) {
            JsonElement v = e.getValue();
            // Primitives keep their text, such as "1" or "true"; objects, arrays and JSON null
            // become JSON text, such as {"c":2} or "null". The top level must be an object.
            map.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
        }
        return map;
    }
}
