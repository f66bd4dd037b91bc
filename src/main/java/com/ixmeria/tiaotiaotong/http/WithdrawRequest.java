/*
 * Posts withdrawal fields as a form body to a URL built from the user id held in OwnerInfo, and
 * the reply reaches the callback unchanged.
 */
package com.ixmeria.tiaotiaotong.http;

import com.ixmeria.tiaotiaotong.defines.Constants;
import com.ixmeria.tiaotiaotong.model.OwnerInfo;

import java.util.Map;

public class WithdrawRequest extends BaseHttpRequest {
    @Override
    public void requestPost(Map<String, String> data, RequestResult objResult) {
        super.requestPost(data, objResult);
        OwnerInfo ownerInfo = OwnerInfo.getInstance();
        String szUrl = String.format(Constants.WITHDRAW_URL, ownerInfo.getUserId());
        request(szUrl, data);
    }
}
