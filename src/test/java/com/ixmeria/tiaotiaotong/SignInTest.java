/*
 * Drives the sign-in screen under Robolectric and checks three things. Its two links start the
 * register and forgot-password screens. A good sign-in with remember-password ticked opens the
 * main page on the home tab and fills OwnerInfo. A sign-in screen built afterwards comes back with
 * the phone, password and tick already set. refusedSignIn builds a new screen for each attempt,
 * asserts that nothing was started, and returns the toast so each refusal can be matched to its
 * message.
 */
package com.ixmeria.tiaotiaotong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;

import com.ixmeria.tiaotiaotong.model.OwnerInfo;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SignInTest extends AppTestBase {

    @Test
    public void signInRemembersLoadsOwnerAndOpensMainPage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tvNewUserReg).performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        login.findViewById(R.id.tvForgotPassword).performClick();
        assertEquals(ForgotPasswordActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        type(login, R.id.edtAccount, "13800000001");
        type(login, R.id.edtPassword, "123456");
        ((CheckBox) login.findViewById(R.id.cbRemeberPassword)).setChecked(true);
        login.findViewById(R.id.btnLogin).performClick();
        MainPageActivity main = launch(nextStarted(login));

        assertTrue(main.findViewById(R.id.btnHome).isSelected());
        // The phone typed above must load user u1001 as a corporate owner; these values come from
        // the test server's seed data, not from the form.
        assertEquals("u1001", OwnerInfo.getInstance().getUserId());
        assertEquals("华东物流有限公司", OwnerInfo.getInstance().getUserName());
        assertTrue(OwnerInfo.getInstance().getIsCorp());

        // A second screen is built from scratch, so the remembered account, password and tick must
        // have been stored by the first sign-in rather than kept in its views.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("13800000001", text(again.getWindow().getDecorView(), R.id.edtAccount));
        assertEquals("123456", text(again.getWindow().getDecorView(), R.id.edtPassword));
        assertTrue(((CheckBox) again.findViewById(R.id.cbRemeberPassword)).isChecked());
    }

    private String refusedSignIn(String szPhone, String szPassword) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edtAccount, szPhone);
        type(login, R.id.edtPassword, szPassword);
        String szToast = toastAfter(() -> login.findViewById(R.id.btnLogin).performClick());
        // A refused attempt must start no screen, so a failure path that still navigated would
        // fail here.
        assertNull(shadowOf(login).getNextStartedActivity());
        return szToast;
    }

    @Test
    public void driverAccountAndWrongPasswordAreRefused() {
        // The first phone is refused with the correct password, so only the account's type can
        // cause it; the second pairs a known phone with a wrong password.
        assertEquals("该帐号不能登录货主端", refusedSignIn("13900000001", "123456"));
        assertEquals("手机号或密码错误", refusedSignIn("13800000001", "wrong"));
    }
}
