/*
 * Posts the given form fields to the fixed captcha endpoint, and the base class routes the reply
 * to the callback.
 */
package com.ixmeria.tiaotiaotong.http;

import com.ixmeria.tiaotiaotong.defines.Constants;

import java.util.Map;

public class CaptchRequest extends BaseHttpRequest {

    @Override
    public void requestPost(Map<String, String> params, RequestResult objResult) {
        super.requestPost(params, objResult);

        request(Constants.CAPTCH_URL, params);
    }
}
