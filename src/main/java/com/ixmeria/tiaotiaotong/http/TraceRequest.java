/*
 * Fetches trace data by GET. The user id from OwnerInfo fills both placeholders of the URL
 * template, and no body is sent.
 */
package com.ixmeria.tiaotiaotong.http;

import com.ixmeria.tiaotiaotong.defines.Constants;
import com.ixmeria.tiaotiaotong.model.OwnerInfo;

import java.util.Map;

public class TraceRequest extends BaseHttpRequest {
	@Override
	public void requestGet(Map<String, String> params, RequestResult objResult) {
		super.requestGet(params, objResult);

		OwnerInfo ownerInfo = OwnerInfo.getInstance();
		String szUserId = ownerInfo.getUserId();

		String szUrl = String.format(Constants.TRACE_URL, szUserId, szUserId);
		request(szUrl, null);
	}
}
