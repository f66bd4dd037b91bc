/*
 * Base for every endpoint class here. A public requestPost/Put/Get call stores the callback and
 * HTTP method. The subclass then builds a URL and calls request(), which queues a Volley request
 * on the RequestManager queue. The JSON reply is routed by its "code": 1 goes to onSuccess, any
 * other value goes to onFailure with the server's "msg", and parse or transport errors also end in
 * onFailure. Subclasses override onSuccess to copy reply fields before the callback runs.
 */
package com.ixmeria.tiaotiaotong.http;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseHttpRequest {

    /**
     * Read when the reply arrives, not when the request is sent, so a second call before the first
     * reply sends both replies to the newer callback.
     */
    protected RequestResult mObjResult;

    /**
     * request() reads this, so a request* call must set it first.
     */
    private int mMethod = Method.POST;

    /**
     * Only records state; a subclass override does the sending.
     */
    public void requestPost(Map<String, String> params, RequestResult objResult) {
        mObjResult = objResult;
        mMethod = Method.POST;
    }

    public void requestPut(Map<String, String> params, RequestResult objResult) {
        mObjResult = objResult;
        mMethod = Method.PUT;
    }

    public void requestGet(Map<String, String> params, RequestResult objResult) {
        mObjResult = objResult;
        mMethod = Method.GET;
    }

    protected void request(String szUrl, final Map<String, String> params) {
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String szResponse) {
                try {
                    JSONObject jsonObject = new JSONObject(szResponse);

                    // A missing "code" throws into the catch below; e.g. {"code":0,"msg":"x"} ends
                    // in onFailure("x").
                    int nCode = jsonObject.getInt("code");
                    if (nCode == 1) {
                        onSuccess(jsonObject);
                    } else {
                        String szMsg = jsonObject.getString("msg");
                        onFailure(szMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailure("解析返回值错误");
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The VolleyError details are dropped; callers only see the fixed text "error".
                onError();
            }
        };

        RequestManager.getRequestQueue().add(newRequest(mMethod, szUrl, params, listener, errorListener));
    }

    /**
     * The form-encoded request that request() queues; FileUploader sends a multipart one instead.
     */
    protected Request<String> newRequest(int nMethod, String szUrl, final Map<String, String> params,
                                         Response.Listener<String> listener, Response.ErrorListener errorListener) {
        return new StringRequest(nMethod, szUrl, listener, errorListener) {

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // GET subclasses pass null here, which yields no body.
                return params;
            }
        };
    }

    protected void onSuccess(JSONObject jsonObject) {
        mObjResult.onSuccess(jsonObject);
    }

    protected void onFailure(String szValue) {
        mObjResult.onFailure(szValue);
    }

    protected void onError() {
        mObjResult.onFailure("error");
    }

}
