/*
 * Callback for a request: onSuccess gets code-1 replies, and onFailure gets a message string.
 */
package com.ixmeria.tiaotiaotong.http;

import org.json.JSONObject;

public interface RequestResult {
    void onSuccess(JSONObject object);

    void onFailure(String szValue);
}
