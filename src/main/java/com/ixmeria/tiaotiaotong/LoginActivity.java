/*
 * Login screen. It sets up the shared request queue, then fills the account and password fields
 * from shared preferences. Login posts phone and password and accepts only accounts whose userType
 * is "cargo". It then saves or clears the remembered credentials, requests owner info, and on
 * success opens MainPageActivity in a new task. A progress dialog spans both requests. The
 * forgot-password and register screens are started for a result, and coming back re-runs init so
 * newly stored values show up. The back key is swallowed.
 */
package com.ixmeria.tiaotiaotong;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.ixmeria.tiaotiaotong.http.LoginRequest;
import com.ixmeria.tiaotiaotong.http.OwnerInfoRequest;
import com.ixmeria.tiaotiaotong.http.RequestManager;
import com.ixmeria.tiaotiaotong.http.RequestResult;
import com.ixmeria.tiaotiaotong.utils.SharedPrefUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

    private EditText mEditAccount;
    private EditText mEditPassword;
    private CheckBox mCbRememberPassword;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        // Must run before any request is queued; HomeFragment's image requests take their queue
        // from RequestManager.
        RequestManager.init(getApplicationContext());

        init();

        findViewById(R.id.tvForgotPassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
                LoginActivity.this.startActivityForResult(i, 1);
            }
        });

        findViewById(R.id.tvNewUserReg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(LoginActivity.this, RegisterActivity.class);
                LoginActivity.this.startActivityForResult(i, 1);
            }
        });

        findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                LoginActivity.this.onLoginButtonClicked();
            }
        });
    }

    /**
     * The phone number is always filled in, but the password only when "rememberPasswd" is true.
     * Called again from onActivityResult.
     */
    private void init() {
        mEditAccount = (EditText) findViewById(R.id.edtAccount);
        mEditPassword = (EditText) findViewById(R.id.edtPassword);
        mCbRememberPassword = (CheckBox) findViewById(R.id.cbRemeberPassword);

        String szPhoneNumber = SharedPrefUtil.getString(this
                , "phoneNumber"
                , "");

        mEditAccount.setText(szPhoneNumber);

        boolean bRememberPassword = SharedPrefUtil.getBoolean(this
                                                            , "rememberPasswd"
                                                            , false);
        if (bRememberPassword) {

            String szPassword = SharedPrefUtil.getString(this
                    , "password"
                    , "");

            mEditPassword.setText(szPassword);
        }

        // Reflects the stored flag, which is false when the key is missing.
        mCbRememberPassword.setChecked(bRememberPassword);
    }

    /**
     * The fields are sent as typed, with no local checks. The dialog is indeterminate and stays up
     * until a failure path or the owner-info callback dismisses it.
     */
    private void onLoginButtonClicked() {
        final String szAccount  = mEditAccount.getText().toString();
        final String szPassword = mEditPassword.getText().toString();

        mProgressDialog = ProgressDialog.show(LoginActivity.this
                , ""
                , "正在登录..."
                , true);

        final Map<String, String> params = new HashMap<String, String>();

        params.put("mobilePhone", szAccount);
        params.put("password", szPassword);

        LoginRequest loginRequest = new LoginRequest();

        loginRequest.requestPost(params, new RequestResult() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {

                    // A missing "content" or "userType" throws and is handled by the catch below.
                    JSONObject json = jsonObject.getJSONObject("content");

                    // Check to verify that this account is a cargo account.
                    final String szUserType = json.getString("userType");

                    // A non-cargo account is rejected before anything is stored or the owner info
                    // is requested.
                    if (!szUserType.equals("cargo")) {
                        Toast.makeText(LoginActivity.this, "该帐号不能登录货主端", Toast.LENGTH_SHORT).show();

                        mProgressDialog.dismiss();
                        return;
                    }

                } catch (JSONException e) {

                    mProgressDialog.dismiss();
                    e.printStackTrace();
                    // Without the account type the account can't be let in.
                    Toast.makeText(LoginActivity.this, "解析返回值错误", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Remember current phone number and password if user check the box.
                if (mCbRememberPassword.isChecked()) {

                    // Three keys are stored together; init reads the password only while the flag
                    // is true.
                    SharedPrefUtil.putString(LoginActivity.this
                            , "phoneNumber"
                            , szAccount);

                    SharedPrefUtil.putString(LoginActivity.this
                            , "password"
                            , szPassword);

                    SharedPrefUtil.putBoolean(LoginActivity.this
                            , "rememberPasswd"
                            , true);
                }
                else {
                    // The phone number is kept, so the next launch still fills in the account but
                    // not the password.
                    SharedPrefUtil.remove(LoginActivity.this
                            , "password");

                    SharedPrefUtil.remove(LoginActivity.this
                            , "rememberPasswd");
                }

                // Request owner info, then start the main page.
                requestOwnerInfo();
            }

            @Override
            public void onFailure(String szValue) {

                mProgressDialog.dismiss();
                Toast.makeText(LoginActivity.this
                        , szValue
                        , Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Runs only after a successful cargo login; the response body is not read here.
     */
    private void requestOwnerInfo() {

        OwnerInfoRequest ownerInfoRequest =  new OwnerInfoRequest();

        ownerInfoRequest.requestGet(null, new RequestResult() {
            @Override
            public void onSuccess(JSONObject jsonObject) {

                mProgressDialog.dismiss();

                Intent i = new Intent(LoginActivity.this, MainPageActivity.class);
                // CLEAR_TASK with NEW_TASK removes this screen from the task, so back on the main
                // page does not return to login.
                i.setFlags(i.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                LoginActivity.this.startActivity(i);
            }

            @Override
            public void onFailure(String szValue) {

                Toast.makeText(LoginActivity.this
                        , szValue
                        , Toast.LENGTH_SHORT).show();

                mProgressDialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Runs whatever the request or result code is, picking up what ForgotPasswordActivity
        // stored.
        init();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so it cannot close the login screen.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return true;

        return super.onKeyDown(keyCode,event);
    }
}
