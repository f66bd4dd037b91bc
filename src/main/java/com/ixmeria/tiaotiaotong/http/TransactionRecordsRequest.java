/*
 * Fetches a page of transaction records by GET. The URL takes the OwnerInfo user id twice, then
 * "pagesize", "page" and "type" from the map.
 */
package com.ixmeria.tiaotiaotong.http;

import com.ixmeria.tiaotiaotong.defines.Constants;
import com.ixmeria.tiaotiaotong.model.OwnerInfo;

import java.util.Map;

public class TransactionRecordsRequest extends BaseHttpRequest {

    @Override
    public void requestGet(Map<String, String> params, RequestResult objResult) {
        super.requestGet(params, objResult);
        OwnerInfo ownerInfo = OwnerInfo.getInstance();
        String szUserId = ownerInfo.getUserId();
        String szPageSize = params.get("pagesize");
        String szPage = params.get("page");
        String szType = params.get("type");
        // For example, user u1, pagesize 20, page 1 and type t fill the template as u1, u1, 20, 1,
        // t.
        String szUrl = String.format(Constants.TRANSACTION_HISTORY_URL, szUserId, szUserId, szPageSize, szPage, szType);
        request(szUrl, params);
    }

}
