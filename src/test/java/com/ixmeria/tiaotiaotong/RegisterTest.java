/*
 * Checks new-user registration reached from the sign-in screen. Registration needs a captcha,
 * matching passwords and company details, and optionally takes a photo picked through a faked
 * gallery. The tests check the review-pending message, the stored user and photo, the return to
 * sign-in, and that a mismatched password sends nothing. pickPhoto is also used by the info-screen
 * tests.
 */
package com.ixmeria.tiaotiaotong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

public class RegisterTest extends AppTestBase {

    private static final String PHONE = "13700000009";

    /**
     * Picks a photo as the gallery would, for a screen whose photo field starts ACTION_PICK; an
     * unreadable one comes without a file path.
     */
    static void pickPhoto(Activity activity, boolean bReadable) throws Exception {
        // Clicking the photo field must start ACTION_PICK. That intent is answered below with a
        // content URI.
        activity.findViewById(R.id.edtPhoto).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The image is read from the stub folder, relative to the working directory, and copied to
        // a temp file so a real file path exists.
        byte[] png = Files.readAllBytes(new File("stubs/apistub/images/license.png").toPath());
        File photo = File.createTempFile("photo", ".png");
        photo.deleteOnExit();
        Files.write(photo.toPath(), png);
        Uri uri = Uri.parse("content://gallery.test/images/7");
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DATA));
        // The DATA column holds the file path. A null path stands for a photo whose file cannot be
        // read.
        cursor.setResults(new Object[][] {{bReadable ? photo.getPath() : null}});
        // The cursor answers the path query for the URI, and the registered stream answers any
        // open of the same URI.
        shadowOf(activity.getContentResolver()).setCursor(uri, cursor);
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
    }

    private RegisterActivity openRegister() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tvNewUserReg).performClick();
        return launch(shadowOf(login).getNextStartedActivity());
    }

    private void fillForm(RegisterActivity register, String szPhone, String szConfirm) throws Exception {
        enterCaptcha(register, szPhone);
        type(register, R.id.edtNewPassword, "pass99");
        type(register, R.id.edtConfirmPassword, szConfirm);
        type(register, R.id.edtCorpName, "新星贸易公司");
        type(register, R.id.edtLicenseNo, "91320000AB0000009");
        type(register, R.id.edtContactName, "赵六");
    }

    @Test
    public void registerWithCaptchaAndPhotoThenBackToSignIn() throws Exception {
        RegisterActivity register = openRegister();
        // Company mode first; the switch turns to a person and back.
        register.findViewById(R.id.btnSwitch).performClick();
        assertEquals("真实姓名", ((EditText) register.findViewById(R.id.edtCorpName)).getHint().toString());
        assertEquals(View.GONE, register.findViewById(R.id.lyContactName).getVisibility());
        register.findViewById(R.id.btnSwitch).performClick();
        assertEquals("企业名称", ((EditText) register.findViewById(R.id.edtCorpName)).getHint().toString());

        fillForm(register, PHONE, "pass99");
        Button btnCaptcha = register.findViewById(R.id.btnCaptcha);
        waitFor(() -> btnCaptcha.getText().toString().endsWith("秒"));
        // The captcha button stays disabled while its countdown runs.
        assertFalse(btnCaptcha.isEnabled());
        pickPhoto(register, true);
        register.findViewById(R.id.btnRegister).performClick();

        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(com.gitonway.lee.niftymodaldialogeffects.lib.R.id.button2) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("注册成功，请等待审核",
                text(dialog.getWindow().getDecorView(), com.gitonway.lee.niftymodaldialogeffects.lib.R.id.message));

        // The account awaits review and the photo went up under its id.
        JSONArray users = mServer.getData().getJSONArray("users");
        // The new account is the last user in the stub data, and it awaits review.
        JSONObject user = users.getJSONObject(users.length() - 1);
        assertEquals(PHONE, user.getString("mobilePhone"));
        assertEquals("waitAudit", user.getString("userStatus"));
        JSONArray files = mServer.getData().getJSONArray("files");
        assertEquals(user.getString("userId"), files.getJSONObject(files.length() - 1).getString("businessId"));

        dialog.findViewById(com.gitonway.lee.niftymodaldialogeffects.lib.R.id.button2).performClick();
        // The dialog button opens the sign-in screen and finishes registration.
        assertEquals(LoginActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        assertTrue(register.isFinishing());
    }

    @Test
    public void registerWithoutAReadablePhotoEndsBackAtSignIn() throws Exception {
        RegisterActivity register = openRegister();
        fillForm(register, PHONE, "pass99");
        waitFor(() -> text(register.getWindow().getDecorView(), R.id.btnCaptcha).endsWith("秒"));
        loseCountdownButton(register);
        // Without a picked photo, registration succeeds and shows its message as a toast.
        assertEquals("注册成功，请等待审核", toastAfter(() -> register.findViewById(R.id.btnRegister).performClick()));
        assertTrue(register.isFinishing());

        RegisterActivity unreadable = openRegister();
        // Uses a number other than the one just registered.
        fillForm(unreadable, "13700000008", "pass99");
        pickPhoto(unreadable, false);
        // A photo whose path cannot be read still lets the account be created, and the toast says
        // so.
        assertEquals("注册成功，图片读取失败，请登录后上传",
                toastAfter(() -> unreadable.findViewById(R.id.btnRegister).performClick()));
        assertTrue(unreadable.isFinishing());
    }

    @Test
    public void passwordNotMatchingItsConfirmationSendsNothing() throws Exception {
        RegisterActivity register = openRegister();
        fillForm(register, PHONE, "other");
        int nUsers = mServer.getData().getJSONArray("users").length();
        assertEquals("密码不匹配", toastAfter(() -> register.findViewById(R.id.btnRegister).performClick()));
        // The button stays enabled and the user count is unchanged, so nothing was sent.
        assertTrue(register.findViewById(R.id.btnRegister).isEnabled());
        assertEquals(nUsers, mServer.getData().getJSONArray("users").length());
    }
}
