/*
 * Fetches location data by GET, using the map's "transportId" for both placeholders of the URL
 * template; no body is sent.
 */
package com.ixmeria.tiaotiaotong.http;

import com.ixmeria.tiaotiaotong.defines.Constants;

import java.util.Map;

public class LocationRequest extends BaseHttpRequest {
	@Override
	public void requestGet(Map<String, String> params, RequestResult objResult) {
		super.requestGet(params, objResult);

		String szTransportId = params.get("transportId");

		String szUrl = String.format(Constants.GET_LOCATION_URL, szTransportId, szTransportId);
		request(szUrl, null);
	}
}
