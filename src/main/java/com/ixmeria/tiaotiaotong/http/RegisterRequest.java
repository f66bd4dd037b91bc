/*
 * Posts registration form fields to the fixed register endpoint, and the base class's code check
 * routes the reply to the callback.
 */
package com.ixmeria.tiaotiaotong.http;

import com.ixmeria.tiaotiaotong.defines.Constants;

import java.util.Map;

public class RegisterRequest extends BaseHttpRequest {

    @Override
    public void requestPost(Map<String, String> params, RequestResult objResult) {
        super.requestPost(params, objResult);

        request(Constants.REGISTER_URL, params);
    }
}
