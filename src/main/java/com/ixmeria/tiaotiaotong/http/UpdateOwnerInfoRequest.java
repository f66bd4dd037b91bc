/*
 * Sends profile changes by PUT as a form body to a URL built from the user id stored in OwnerInfo.
 * Unlike OwnerInfoRequest, it leaves OwnerInfo untouched on reply.
 */
package com.ixmeria.tiaotiaotong.http;

import com.ixmeria.tiaotiaotong.defines.Constants;
import com.ixmeria.tiaotiaotong.model.OwnerInfo;

import java.util.Map;

public class UpdateOwnerInfoRequest extends BaseHttpRequest {

    @Override
    public void requestPut(Map<String, String> params, RequestResult objResult) {
        super.requestPut(params, objResult);

        OwnerInfo ownerInfo = OwnerInfo.getInstance();
        String szUserId = ownerInfo.getUserId();
        String szUrl = String.format(Constants.UPDATE_OWNER_INFO_URL, szUserId);
        request(szUrl, params);
    }
}
