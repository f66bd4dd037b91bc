/*
 * Sends the given fields by PUT to the fixed password-reset endpoint as a form-encoded body.
 */
package com.ixmeria.tiaotiaotong.http;

import com.ixmeria.tiaotiaotong.defines.Constants;

import java.util.Map;

public class PasswordResetRequest extends BaseHttpRequest {

    @Override
    public void requestPut(Map<String, String> params, RequestResult objResult) {
        super.requestPut(params, objResult);

        request(Constants.RESET_PASSWORD_URL, params);
    }
}
