/*
 * Fetches money-account data by GET. The URL is built from the user id held in OwnerInfo alone,
 * and no body is sent.
 */
package com.ixmeria.tiaotiaotong.http;

import com.ixmeria.tiaotiaotong.defines.Constants;
import com.ixmeria.tiaotiaotong.model.OwnerInfo;

import java.util.Map;

public class MoneyAccountRequest extends BaseHttpRequest {
	@Override
	public void requestGet(Map<String, String> params, RequestResult objResult) {
		super.requestGet(params, objResult);

		OwnerInfo ownerInfo = OwnerInfo.getInstance();
		String szUserId = ownerInfo.getUserId();

		String szUrl = String.format(Constants.MONEY_ACCOUNT_URL, szUserId);
		request(szUrl, null);
	}
}
