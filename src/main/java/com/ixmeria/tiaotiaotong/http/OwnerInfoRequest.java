/*
 * Loads the owner's profile by GET using the user id stored in OwnerInfo. On a code-1 reply it
 * copies name, certificate number, status and contact person from content.user into OwnerInfo, and
 * only then does the caller's callback run.
 */
package com.ixmeria.tiaotiaotong.http;

import com.ixmeria.tiaotiaotong.defines.Constants;
import com.ixmeria.tiaotiaotong.model.OwnerInfo;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OwnerInfoRequest extends BaseHttpRequest {
    @Override
    public void requestGet(Map<String, String> params, RequestResult objResult) {
        super.requestGet(params, objResult);

        OwnerInfo ownerInfo = OwnerInfo.getInstance();
        String szUserId = ownerInfo.getUserId();
        String szUrl = String.format(Constants.OWNER_INFO_URL, szUserId);
        request(szUrl, null);
    }

    @Override
    protected void onSuccess(JSONObject jsonObject) {
        try {
            JSONObject content = jsonObject.getJSONObject("content");
            JSONObject user = content.getJSONObject("user");

            OwnerInfo ownerInfo = OwnerInfo.getInstance();
            ownerInfo.setUserName(user.getString("userName"));
            ownerInfo.setCertificateNo(user.getString("certificateNo"));
            ownerInfo.setStatus(user.getString("userStatus"));
            ownerInfo.setContact(user.getString("contactPerson"));

            // Sets true only when certificateType is exactly "license"; any other string sets
            // false.
            if (user.getString("certificateType").equals("license")) {
                ownerInfo.setIsCorp(true);
            } else {
                ownerInfo.setIsCorp(false);
            }
        } catch (JSONException e) {
            // A missing field stops the copy partway, so setters already run stay applied, and the
            // caller still gets onSuccess.
            e.printStackTrace();
        }
        super.onSuccess(jsonObject);
    }
}
