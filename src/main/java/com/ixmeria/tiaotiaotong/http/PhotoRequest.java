/*
 * Requests image data by GET. The image URL template is filled with the fixed category
 * "cargoownerImage" and the user id stored in OwnerInfo, and no body is sent.
 */
package com.ixmeria.tiaotiaotong.http;

import com.ixmeria.tiaotiaotong.defines.Constants;
import com.ixmeria.tiaotiaotong.model.OwnerInfo;

import java.util.Map;

public class PhotoRequest extends BaseHttpRequest {

    @Override
    public void requestGet(Map<String, String> params, RequestResult objResult) {
        super.requestGet(params, objResult);

        OwnerInfo ownerInfo = OwnerInfo.getInstance();
        String szUrl = String.format(Constants.IMAGE_GET_URL, "cargoownerImage", ownerInfo.getUserId());
        request(szUrl, null);
    }

}
