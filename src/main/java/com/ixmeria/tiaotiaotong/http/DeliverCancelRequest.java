/*
 * Sends a PUT to a URL built from the map's "cargoId", and the whole map, cargoId included, also
 * goes as the form body.
 */
package com.ixmeria.tiaotiaotong.http;

import com.ixmeria.tiaotiaotong.defines.Constants;

import java.util.Map;

public class DeliverCancelRequest extends BaseHttpRequest {

    @Override
    public void requestPut(Map<String, String> params, RequestResult objResult) {
        super.requestPut(params, objResult);
        String szCargoId = params.get("cargoId");
        String szUrl = String.format(Constants.DELIVER_CANCEL_URL, szCargoId);
        request(szUrl, params);
    }
}
