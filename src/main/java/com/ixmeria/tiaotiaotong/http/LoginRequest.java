/*
 * Posts login form fields. On a code-1 reply it saves the returned phone number and user id into
 * the OwnerInfo singleton before the caller's callback runs, so later requests can build their
 * URLs from that id.
 */
package com.ixmeria.tiaotiaotong.http;

import com.ixmeria.tiaotiaotong.defines.Constants;
import com.ixmeria.tiaotiaotong.model.OwnerInfo;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequest extends BaseHttpRequest {

    @Override
    public void requestPost(Map<String, String> params, RequestResult objResult) {
        super.requestPost(params, objResult);

        request(Constants.LOGIN_URL, params);
    }

    @Override
    protected void onSuccess(JSONObject jsonObject) {
        try {
            JSONObject content = jsonObject.getJSONObject("content");
            String szPhoneNo = content.getString("mobilePhone");
            String szUserId = content.getString("userId");
            OwnerInfo ownerInfo = OwnerInfo.getInstance();
            ownerInfo.setPhoneNo(szPhoneNo);
            ownerInfo.setUserId(szUserId);
        } catch (JSONException e) {
            // Both fields are read before either setter runs, so a reply missing one leaves
            // OwnerInfo unchanged yet still reaches onSuccess.
            e.printStackTrace();
        }
        super.onSuccess(jsonObject);
    }
}
