/*
 * Fetches one history entry by GET. The URL is filled with the user id held in OwnerInfo, which
 * LoginRequest sets on success, and the map's "transportId", in that order.
 */
package com.ixmeria.tiaotiaotong.http;

import com.ixmeria.tiaotiaotong.defines.Constants;
import com.ixmeria.tiaotiaotong.model.OwnerInfo;

import java.util.Map;

public class HistoryItemRequest extends BaseHttpRequest {
    @Override
    public void requestGet(Map<String, String> params, RequestResult objResult) {
        super.requestGet(params, objResult);

        OwnerInfo ownerInfo = OwnerInfo.getInstance();
        String szUserId = ownerInfo.getUserId();

        String szTransportId = params.get("transportId");
        String szUrl = String.format(Constants.HISTORY_ITEM_DETAIL_URL, szUserId, szTransportId);
        request(szUrl, null);
    }
}
