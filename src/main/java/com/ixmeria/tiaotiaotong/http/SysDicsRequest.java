/*
 * Fetches data by GET from the fixed SYS_DICS_URL endpoint and sends no body.
 */
package com.ixmeria.tiaotiaotong.http;

import com.ixmeria.tiaotiaotong.defines.Constants;

import java.util.Map;

public class SysDicsRequest extends BaseHttpRequest {
	@Override
	public void requestGet(Map<String, String> params, RequestResult objResult) {
		super.requestGet(params, objResult);

		request(Constants.SYS_DICS_URL, null);
	}
}
