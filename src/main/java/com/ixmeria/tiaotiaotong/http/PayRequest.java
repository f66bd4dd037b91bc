/*
 * Posts payment fields to a URL built from the map's "cargoId"; the same map, cargoId included, is
 * sent as the form body.
 */
package com.ixmeria.tiaotiaotong.http;

import com.ixmeria.tiaotiaotong.defines.Constants;

import java.util.Map;

public class PayRequest extends BaseHttpRequest {
    @Override
    public void requestPost(Map<String, String> params, RequestResult objResult) {
        super.requestPost(params, objResult);

        String szCargoId = params.get("cargoId");
        String szUrl = String.format(Constants.PAY_URL, szCargoId);
        request(szUrl, params);
    }
}
