/*
 * Checks how BaseHttpRequest reports failures through RequestResult. A reply whose code is not
 * one, a reply that is not JSON, and a network error must each reach onFailure with a fixed
 * message. A single-slot array records the last callback; a success is recorded as the word
 * success, so a test expecting a failure message also fails if the request succeeds.
 */
package com.ixmeria.tiaotiaotong.http;

import static org.junit.Assert.assertEquals;

import com.ixmeria.tiaotiaotong.AppTestBase;
import com.ixmeria.tiaotiaotong.defines.Constants;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

public class BaseHttpRequestTest extends AppTestBase {

    /**
     * A one-element array so that the anonymous callback below can write into it while the field
     * stays final.
     */
    private final String[] mFailure = new String[1];

    private final RequestResult mResult = new RequestResult() {
        @Override
        public void onSuccess(JSONObject object) {
            mFailure[0] = "success";
        }

        @Override
        public void onFailure(String szValue) {
            mFailure[0] = szValue;
        }
    };

    @Before
    public void initQueue() {
        RequestManager.init(RuntimeEnvironment.getApplication());
    }

    /**
     * Clears the slot before sending, so the wait ends only on a callback from this request and
     * not on a value left from an earlier one.
     */
    private String failureOf(Runnable request) {
        mFailure[0] = null;
        request.run();
        waitFor(() -> mFailure[0] != null);
        return mFailure[0];
    }

    @Test
    public void codeOtherThanOneGivesTheServersMessage() {
        Map<String, String> params = new HashMap<>();
        params.put("mobilePhone", "13800000001");
        params.put("password", "wrong");
        assertEquals("手机号或密码错误", failureOf(() -> new LoginRequest().requestPost(params, mResult)));
    }

    @Test
    public void replyThatIsNotJsonGivesTheParseError() {
        BaseHttpRequest page = new BaseHttpRequest() {
            @Override
            public void requestGet(Map<String, String> params, RequestResult objResult) {
                super.requestGet(params, objResult);
                request(Constants.SERVER_URL + "pages/help.html", null);
            }
        };
        assertEquals("解析返回值错误", failureOf(() -> page.requestGet(null, mResult)));
    }

    @Test
    public void networkErrorGivesError() {
        // With the server stopped before the request, the connection itself fails, which is
        // reported as the plain text error.
        mServer.stop();
        assertEquals("error", failureOf(() -> new NewsRequest().requestGet(null, mResult)));
    }
}
