/*
 * Fetches regions by GET, putting the map's "regionType" and then "parentCode" into the URL
 * template; no body is sent, so other map entries don't reach the server.
 */
package com.ixmeria.tiaotiaotong.http;

import com.ixmeria.tiaotiaotong.defines.Constants;

import java.util.Map;

public class CityRequest extends BaseHttpRequest {
	@Override
	public void requestGet(Map<String, String> params, RequestResult objResult) {
		super.requestGet(params, objResult);

		String szRegionType = params.get("regionType");
		String szParentCode = params.get("parentCode");

		String szUrl = String.format(Constants.CITIES_URL, szRegionType, szParentCode);
		request(szUrl, null);
	}
}
