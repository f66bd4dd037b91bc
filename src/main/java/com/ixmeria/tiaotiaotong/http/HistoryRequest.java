/*
 * Fetches a page of history by GET. The URL takes the OwnerInfo user id twice, then "pagesize" and
 * "page" from the map.
 */
package com.ixmeria.tiaotiaotong.http;

import com.ixmeria.tiaotiaotong.defines.Constants;
import com.ixmeria.tiaotiaotong.model.OwnerInfo;

import java.util.Map;

public class HistoryRequest extends BaseHttpRequest {
    @Override
    public void requestGet(Map<String, String> params, RequestResult objResult) {
        super.requestGet(params, objResult);

        OwnerInfo ownerInfo = OwnerInfo.getInstance();
        String szUserId = ownerInfo.getUserId();

        String szPageSize = params.get("pagesize");
        String szPage = params.get("page");
        // Arguments follow the template's order: user u1, pagesize 10 and page 2 fill it as u1,
        // u1, 10, 2.
        String szUrl = String.format(Constants.HISTORY_ITEMS_URL, szUserId, szUserId, szPageSize, szPage);
        request(szUrl, params);
    }

}
