package com.ixmeria.tiaotiaotong.http;

import com.ixmeria.tiaotiaotong.defines.Constants;

import java.util.Map;

public class SysParamsRequest extends BaseHttpRequest {
	@Override
	public void requestGet(Map<String, String> params, RequestResult objResult) {
		super.requestGet(params, objResult);

		request(Constants.SYS_PARAMS_URL, null);
	}
}
