package com.ixmeria.tiaotiaotong.http;

import com.ixmeria.tiaotiaotong.defines.Constants;

import java.util.Map;

public class SysParamsRequest extends BaseHttpRequest {
	@Override
	public void requestGet(Map<String, String> params, RequestResult objResult) {
		super.requestGet(params, objResult);

		// GET sends no body, so the asked parameter codes go in the address.
		request(String.format(Constants.SYS_PARAMS_URL, params.get("paramCds")), null);
	}
}
