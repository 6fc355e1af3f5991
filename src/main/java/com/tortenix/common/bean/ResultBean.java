/*
 * Envelope of a server reply, filled by JsonUtil.parseJsonObject; a missing resultCode reads as 0.
 */
package com.tortenix.common.bean;

import java.util.Map;

public class ResultBean {

    private int resultCode;
    private String msg;
    private Map<String, Object> data;

    public int getResultCode() { return resultCode; }
    public String getMsg() { return msg; }
    public Map<String, Object> getData() { return data; }
}
