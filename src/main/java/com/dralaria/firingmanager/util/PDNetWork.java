/*
 * Calls the stocktaking server. Each method builds query parameters and sends an asynchronous GET
 * to baseUrl plus a fixed path through one shared client, and the caller's handler receives the
 * reply. exec and submit send the document fields wddm, type, djh and ckbm, while getExecCode and
 * delete send only djh and the code. baseUrl must not end in a slash, since each path starts with
 * one; with djh PD001, getExecCode requests baseUrl + "/getExecCode?djh=PD001".
 */
package com.dralaria.firingmanager.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 盘点服务器接口
 */
public class PDNetWork {
    /**
     * Shared by all calls; the methods return at once and never wait for the reply.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    /**
     * 获取单据已扫描的条码
     */
    public static void getExecCode(String baseUrl, String djh, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("djh", djh);
        client.get(baseUrl + "/getExecCode", params, handler);
    }

    /**
     * 验证扫描的条码
     */
    public static void exec(String baseUrl, String wddm, String type, String djh, String code, String ckbm,
                            AsyncHttpResponseHandler handler) {
        RequestParams params = docParams(wddm, type, djh, ckbm);
        params.put("code", code);
        client.get(baseUrl + "/exec", params, handler);
    }

    /**
     * 删除单据中的条码
     */
    public static void delete(String baseUrl, String djh, String code, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("djh", djh);
        params.put("code", code);
        client.get(baseUrl + "/delete", params, handler);
    }

    /**
     * 提交单据
     */
    public static void submit(String baseUrl, String wddm, String type, String djh, String ckbm,
                              AsyncHttpResponseHandler handler) {
        client.get(baseUrl + "/submit", docParams(wddm, type, djh, ckbm), handler);
    }

    private static RequestParams docParams(String wddm, String type, String djh, String ckbm) {
        RequestParams params = new RequestParams();
        params.put("wddm", wddm);
        params.put("type", type);
        params.put("djh", djh);
        params.put("ckbm", ckbm);
        return params;
    }
}
