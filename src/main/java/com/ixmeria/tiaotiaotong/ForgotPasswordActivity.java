/*
 * Resets a password from a phone number, a captcha sent to that phone and a new password typed
 * twice. Tapping the captcha button disables it and posts the number. On success a
 * CountDownHandler shows 30 down to 1 seconds on the button and then enables it again; on failure
 * the button is enabled at once. Tapping done checks that the two passwords match, then sends
 * phone, captcha and password through requestPut. On success it stores the phone number and new
 * password in shared preferences and closes the screen.
 */
package com.ixmeria.tiaotiaotong;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixmeria.tiaotiaotong.http.CaptchRequest;
import com.ixmeria.tiaotiaotong.http.PasswordResetRequest;
import com.ixmeria.tiaotiaotong.http.RequestResult;
import com.ixmeria.tiaotiaotong.utils.SharedPrefUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ForgotPasswordActivity extends Activity
{
    private EditText mEditMobileNo;
    private EditText mEditCaptcha;
    private EditText mEditPassword;
    private EditText mEditPasswordConfirm;
    private Button mBtnCaptcha;
    /**
     * Replaced on each successful captcha request, so it always drives the latest countdown.
     */
    private CountDownHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forgot_password);

        init();
    }

    /**
     * Must run after setContentView, because every findViewById here looks in that layout.
     */
    private void init() {
        mEditMobileNo           = (EditText) findViewById(R.id.edtPhoneNumber);
        mEditCaptcha            = (EditText) findViewById(R.id.edtCaptcha);
        mEditPassword           = (EditText) findViewById(R.id.edtNewPassword);
        mEditPasswordConfirm    = (EditText) findViewById(R.id.edtConfirmPassword);
        mBtnCaptcha = (Button) findViewById(R.id.btnCaptcha);

        mBtnCaptcha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                String szPhoneNo = mEditMobileNo.getText().toString();

                // With an empty phone number nothing happens: the button stays enabled and no
                // request is sent.
                if (!szPhoneNo.isEmpty()) {

                    // Disables the button until timer count down to 0.
                    mBtnCaptcha.setEnabled(false);

                    // Get captcha.
                    ForgotPasswordActivity.this.onCaptchRequest(szPhoneNo);
                }
            }
        });

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // LoginActivity started this screen for a result, but its onActivityResult reloads
                // its fields whatever the result code is.
                ForgotPasswordActivity.this.setResult(RESULT_CANCELED);
                ForgotPasswordActivity.this.finish();
            }
        });

        findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String szPhoneNo = mEditMobileNo.getText().toString();
                String szCaptcha = mEditCaptcha.getText().toString();
                String szPassword = mEditPassword.getText().toString();
                String szPasswordConfirm = mEditPasswordConfirm.getText().toString();

                // Only equality is checked here, so two empty fields count as a match and are
                // sent.
                if(!szPassword.equals(szPasswordConfirm)) {
                    Toast.makeText(ForgotPasswordActivity.this, "密码不匹配", Toast.LENGTH_SHORT).show();
                }
                else {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("mobilePhone", szPhoneNo);
                    params.put("verificationCode", szCaptcha);
                    params.put("password", szPassword);

                    ForgotPasswordActivity.this.onResetPasswordRequest(params);
                }
            }
        });
    }

    /**
     * Uses the map built by the done button: mobilePhone, verificationCode and password.
     */
    private void onResetPasswordRequest(Map<String, String> params) {
        PasswordResetRequest request = new PasswordResetRequest();

        request.requestPut(params, new RequestResult() {
            @Override
            public void onSuccess(JSONObject jsonObject) {

                // Remember the phone number and the new password.
                SharedPrefUtil.putString(ForgotPasswordActivity.this
                        , "phoneNumber"
                        , mEditMobileNo.getText().toString());

                // Stored whatever the login screen's remember box says; LoginActivity.init fills
                // in the password only when "rememberPasswd" is true.
                SharedPrefUtil.putString(ForgotPasswordActivity.this
                        , "password"
                        , mEditPassword.getText().toString());

                // No result is set, so the caller gets the default RESULT_CANCELED and still
                // reloads the stored phone number.
                finish();

            }

            @Override
            public void onFailure(String szValue) {
                Toast.makeText(ForgotPasswordActivity.this, szValue, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The button was disabled by its click listener before this call; one of the two callbacks
     * below must enable it again.
     */
    private void onCaptchRequest(String szPhoneNo) {
        CaptchRequest request = new CaptchRequest();
        Map<String, String> params = new HashMap<String, String>();

        params.put("mobilePhone", szPhoneNo);

        request.requestPost(params, new RequestResult() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // A second request can't start while counting, because the button stays disabled
                // until the countdown ends.
                handler = new CountDownHandler(mBtnCaptcha);
                handler.countDown();
            }

            @Override
            public void onFailure(String szValue) {
                // Enabled again so the user can retry at once, with no countdown.
                mBtnCaptcha.setEnabled(true);
                Toast.makeText(ForgotPasswordActivity.this
                        , szValue
                        , Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Put CountDownHandler into a static nested class to resolve the warning "This Handler class should be
    // static or leaks might occur". Use WeakReference to prevent the leak.
    private static class CountDownHandler extends Handler {
        /**
         * Lets the button be collected once the screen is gone; handleMessage checks for null
         * before each use.
         */
        private final WeakReference<Button> mButton; // weak reference to smth outside of handler

        /**
         * Both are cancelled in handleMessage, which only gets messages from a task that countDown
         * has already set here.
         */
        private TimerTask mTimerTask;
        private Timer mTimer;

        public CountDownHandler(Button button) {
            mButton = new WeakReference<Button>(button);
            mTimer = new Timer();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // A Message carries the remaining seconds in what; values above 0 are shown and 0 ends
            // the countdown.
            Button button = mButton.get();

            if (button == null) {
                // The screen is gone: stop counting.
                mTimerTask.cancel();
                mTimer.cancel();
            } else if (msg.what > 0) {
                // For example, what = 12 shows "12秒".
                button.setText(Integer.toString(msg.what) + "秒");
            } else // countdown is over
            {
                // Restores the label and re-enables the button for another request.
                button.setText("获取验证码");
                button.setEnabled(true);

                // Stops further ticks so no more 0 messages arrive.
                mTimerTask.cancel();
                mTimer.cancel();
            }
        }

        /**
         * Runs 30 ticks that count down, then a 0. The first run comes after 500 ms and sends 30;
         * each following second sends 29, 28 … 1. At 30.5 s count is 0, so 0 is sent and the
         * handler stops the timer.
         */
        public void countDown() {
            mTimerTask = new TimerTask() {
                int count = 30;

                @Override
                public void run() {
                    Message message = new Message();
                    int nTimeRemain = 0;

                    // Post-decrement: the current value is sent and then lowered, so 30 is the
                    // first value shown. Once count hits 0, only 0 is sent.
                    if (this.count > 0)
                        nTimeRemain = this.count--;

                    message.what = nTimeRemain;
                    sendMessage(message);
                }
            };

            // Delay 500 ms, then one run every 1000 ms.
            mTimer.schedule(mTimerTask, 500, 1000);
        }
    }
}
