/*
 * Posts the given form fields to the fixed goods-delivery endpoint as a form-encoded body.
 */
package com.ixmeria.tiaotiaotong.http;

import com.ixmeria.tiaotiaotong.defines.Constants;

import java.util.Map;

import org.json.JSONObject;

public class DeliverRequest extends BaseHttpRequest {

    @Override
    public void requestPost(Map<String, String> params, RequestResult objResult) {
        super.requestPost(params, objResult);

        request(Constants.DELIVER_GOODS_URL, params);
    }

    /**
     * Adds nothing to the base handling, so the callback receives the full reply object.
     */
    @Override
    protected void onSuccess(JSONObject jsonObject) {
        super.onSuccess(jsonObject);
    }
}
