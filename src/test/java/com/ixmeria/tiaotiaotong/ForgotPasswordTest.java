/*
 * Resets a password through the forgot-password screen reached from sign-in. The fill helper opens
 * the screen and enters a captcha, a new password and a confirmation. One test checks the stored
 * password, the saved credentials and the login account field. The other checks that a mismatched
 * confirmation sends nothing.
 */
package com.ixmeria.tiaotiaotong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import com.ixmeria.tiaotiaotong.utils.SharedPrefUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ForgotPasswordTest extends AppTestBase {

    /**
     * This is the account the tests read back as users index 1 in the stub data.
     */
    private static final String PHONE = "13800000002";

    private ForgotPasswordActivity fill(LoginActivity login, String szConfirm) throws Exception {
        login.findViewById(R.id.tvForgotPassword).performClick();
        ForgotPasswordActivity forgot = launch(shadowOf(login).getNextStartedActivity());
        enterCaptcha(forgot, PHONE);
        type(forgot, R.id.edtNewPassword, "newpass");
        type(forgot, R.id.edtConfirmPassword, szConfirm);
        return forgot;
    }

    @Test
    public void resetPasswordWithCaptchaIsRemembered() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ForgotPasswordActivity forgot = fill(login, "newpass");
        // The captcha button's text ends in the seconds suffix once its countdown is running,
        // which shows the captcha request was handled.
        waitFor(() -> text(forgot.getWindow().getDecorView(), R.id.btnCaptcha).endsWith("秒"));
        loseCountdownButton(forgot);
        forgot.findViewById(R.id.btnDone).performClick();
        waitFor(forgot::isFinishing);

        assertEquals("newpass", mServer.getData().getJSONArray("users").getJSONObject(1).getString("password"));
        assertEquals(PHONE, SharedPrefUtil.getString(login, "phoneNumber", ""));
        assertEquals("newpass", SharedPrefUtil.getString(login, "password", ""));
        // The login screen gets result code 0 and no data back. The account it shows must
        // therefore come from what was saved, not from the result.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, 0, null);
        assertEquals(PHONE, text(login.getWindow().getDecorView(), R.id.edtAccount));
    }

    @Test
    public void passwordNotMatchingItsConfirmationSendsNothing() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ForgotPasswordActivity forgot = fill(login, "other");
        assertEquals("密码不匹配", toastAfter(() -> forgot.findViewById(R.id.btnDone).performClick()));
        assertTrue(!forgot.isFinishing());
        // The stored password is still the stub's original value, so no reset request reached the
        // server.
        assertEquals("123456", mServer.getData().getJSONArray("users").getJSONObject(1).getString("password"));
    }
}
