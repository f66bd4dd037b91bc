/*
 * Fetches news by GET from a fixed URL, sending no body.
 */
package com.ixmeria.tiaotiaotong.http;

import com.ixmeria.tiaotiaotong.defines.Constants;

import java.util.Map;

public class NewsRequest extends BaseHttpRequest {
	@Override
	public void requestGet(Map<String, String> params, RequestResult objResult) {
		super.requestGet(params, objResult);

		request(Constants.NEWS_URL, null);
	}
}
