/*
 * Registers a corporate or individual account from a phone number, verification code, password,
 * name, ID or licence number, contact person and an optional photo picked from the gallery. The
 * captcha button posts the phone number and, on success, starts a CountDownHandler that ticks down
 * on that button once a second. The register button checks that the two passwords match and posts
 * the fields. On success it saves the phone number and password in shared preferences, stores the
 * returned userId in OwnerInfo, and then calls uploadImage. uploadImage either finishes at once
 * when there is no readable photo, or uploads the photo and then shows a dialog that leads to
 * LoginActivity.
 */
package com.ixmeria.tiaotiaotong;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.ixmeria.tiaotiaotong.defines.Constants;
import com.ixmeria.tiaotiaotong.http.CaptchRequest;
import com.ixmeria.tiaotiaotong.http.FileUploader;
import com.ixmeria.tiaotiaotong.http.RegisterRequest;
import com.ixmeria.tiaotiaotong.http.RequestResult;
import com.ixmeria.tiaotiaotong.model.OwnerInfo;
import com.ixmeria.tiaotiaotong.utils.SharedPrefUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity {
    /**
     * A Timer thread's task posts the seconds left as msg.what. handleMessage then changes the
     * button on the thread whose looper this handler was bound to when it was built.
     */
    static private class CountDownHandler extends Handler
    {
        /**
         * A weak reference keeps the running timer from holding the button alive; handleMessage
         * takes a cleared reference as the signal to stop the timer.
         */
        private final WeakReference<Button> mButton;
        private Timer mTimer;
        /**
         * Only countDown sets this task, so handleMessage needs countDown to have run before any
         * message can arrive.
         */
        private TimerTask mTimerTask;

        public CountDownHandler(Button button)
        {
            mButton = new WeakReference<Button>(button);
            mTimer = new Timer();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Button button = mButton.get();

            if (button == null) {
                // The screen is gone: stop counting.
                mTimerTask.cancel();
                mTimer.cancel();
            } else if (msg.what > 0) {
                button.setText(Integer.toString(msg.what) + "秒");
            } else {
                button.setText("获取验证码");
                button.setEnabled(true);
                mTimerTask.cancel();
                mTimer.cancel();
            }
        }

        /**
         * Each call builds a new task with its own counter that starts at 30, so repeated requests
         * never share a count.
         */
        public void countDown()
        {
            mTimerTask = new TimerTask() {
                int count = 30;

                @Override
                public void run() {
                    int nValue = 0;
                    Message message = new Message();

                    // The post-decrement sends the current value and then lowers it. A count of 30
                    // sends 30 and leaves 29; a count of 1 sends 1 and leaves 0; every later run
                    // sends 0.
                    if (count > 0) {
                        nValue = count--;
                    }

                    message.what = nValue;
                    sendMessage(message);
                }
            };

            // The first tick comes after 500 ms and each later one 1000 ms apart, until
            // handleMessage cancels the timer.
            mTimer.schedule(mTimerTask, 500, 1000);
        }
    }

    /**
     * Starts as true to match the corporate layout; it picks "license" or "id" as the
     * certificateType sent on register.
     */
    private boolean mIsCorp = true;
    /**
     * 0 for corporate and 1 for individual, kept in step with mIsCorp by the two switch methods;
     * it is sent as the photo's fileType.
     */
    private int     mType = 0;

    private EditText mEditMobileNo;
    private EditText mEditCaptcha;
    private EditText mEditPassword;
    private EditText mEditPasswordConfirm;
    private EditText mEditName;
    private EditText mEditIdNo;
    private EditText mEditContactName;
    private EditText mEditPhoto;

    private ImageView mIconName;
    private ImageView mImgPhoto;

    private RelativeLayout mRlContact;

    private Button mBtnRegister;
    private Button mBtnCaptcha;

    private ProgressDialog mProgressDialog;
    /**
     * A new handler replaces this one on each successful captcha request.
     */
    private CountDownHandler handler;

    /**
     * Set only by a successful gallery pick in onActivityResult. A null value means no photo was
     * chosen, which uploadImage handles by skipping the upload.
     */
    private Uri mUri;

    private Context mContext;
    private NiftyDialogBuilder dialogBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        mContext = this;

        // One builder is kept and reused for both the success dialog and the failure dialog in
        // uploadImage.
        dialogBuilder = NiftyDialogBuilder.getInstance(mContext);

        init();
    }

    private void init()
    {
        mEditMobileNo = (EditText)findViewById(R.id.edtPhoneNumber);
        mEditCaptcha = (EditText)findViewById(R.id.edtCaptcha);
        mEditPassword = (EditText)findViewById(R.id.edtNewPassword);
        mEditPasswordConfirm = (EditText)findViewById(R.id.edtConfirmPassword);
        mEditName = (EditText)findViewById(R.id.edtCorpName);
        mEditIdNo = (EditText)findViewById(R.id.edtLicenseNo);
        mEditContactName = (EditText)findViewById(R.id.edtContactName);
        mEditPhoto = (EditText)findViewById(R.id.edtPhoto);

        mIconName = (ImageView)findViewById(R.id.icon_corp);
        mRlContact = (RelativeLayout)findViewById(R.id.lyContactName);
        mImgPhoto = (ImageView)findViewById(R.id.imgPhoto);
        mBtnRegister = (Button)findViewById(R.id.btnRegister);

        // Each tap flips between the two modes; the view change runs first and the flag is flipped
        // after it.
        findViewById(R.id.btnSwitch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsCorp) {
                    switchToIndividual();
                    mIsCorp = false;
                } else {
                    switchToCorp();
                    mIsCorp = true;
                }
            }
        });

        mBtnCaptcha = (Button)findViewById(R.id.btnCaptcha);
        mBtnCaptcha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String szPhoneNo = mEditMobileNo.getText().toString();
                // An empty number does nothing. Otherwise the button is disabled to block repeat
                // requests until the countdown ends or the request fails.
                if (!szPhoneNo.isEmpty()) {
                    mBtnCaptcha.setEnabled(false);
                    onCaptchRequest(szPhoneNo);
                }
            }
        });

        mEditPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_PICK);
                i.setType("image/*");
                // Request code 1 is the one onActivityResult checks before it accepts the picked
                // image.
                startActivityForResult(i, 1);
            }
        });

        mBtnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String szPhoneNo = mEditMobileNo.getText().toString();
                String szCaptcha = mEditCaptcha.getText().toString();
                String szPassword = mEditPassword.getText().toString();
                String szPasswordConfirm = mEditPasswordConfirm.getText().toString();
                String szName = mEditName.getText().toString();
                String szIdNo = mEditIdNo.getText().toString();
                String szContactName = mEditContactName.getText().toString();
                String szType;

                if (mIsCorp) {
                    szType = "license";
                } else {
                    szType = "id";
                }

                // This password match is the only local check. On a mismatch nothing is sent and
                // the register button stays enabled.
                if (!szPassword.equals(szPasswordConfirm)) {
                    Toast.makeText(RegisterActivity.this, "密码不匹配", Toast.LENGTH_SHORT).show();

                    return;
                }

                Map<String, String> params = new HashMap<String, String>();
                params.put("mobilePhone", szPhoneNo);
                params.put("verificationCode", szCaptcha);
                params.put("password", szPassword);
                params.put("certificateType", szType);
                params.put("certificateNo", szIdNo);
                params.put("contactPerson", szContactName);
                params.put("userName", szName);

                // The button stays disabled until a register or upload failure, or the photo-less
                // path in uploadImage, enables it again.
                mBtnRegister.setEnabled(false);
                onRegisterRequest(params);
            }
        });

        findViewById(R.id.tvToLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void onCaptchRequest(String szPhoneNo)
    {
        CaptchRequest request = new CaptchRequest();
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobilePhone", szPhoneNo);

        request.requestPost(params, new RequestResult() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                 handler = new CountDownHandler(mBtnCaptcha);
                handler.countDown();
            }

            @Override
            public void onFailure(String szValue) {
                // On failure no countdown starts, so the button is enabled here to let the user
                // retry.
                mBtnCaptcha.setEnabled(true);
                Toast.makeText(RegisterActivity.this, szValue, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void onRegisterRequest(Map<String, String> params)
    {
        // The progress dialog is dismissed in both callbacks below.
        mProgressDialog = ProgressDialog.show(this, "", "正在注册中...", true);
        RegisterRequest request = new RegisterRequest();
        request.requestPost(params, new RequestResult() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                mProgressDialog.dismiss();
                // Both values are read from the fields when the response arrives, not from the
                // params that were sent.
                SharedPrefUtil.putString(RegisterActivity.this,
                                         "phoneNumber", mEditMobileNo.getText().toString());
                SharedPrefUtil.putString(RegisterActivity.this,
                        "password", mEditPassword.getText().toString());
                // The photo goes up under the new account, as LoginRequest stores a signed-in one.
                try {
                    // If the response has no content or userId, the stack trace is printed and the
                    // upload goes ahead with whatever userId OwnerInfo already held.
                    OwnerInfo.getInstance().setUserId(jsonObject.getJSONObject("content").getString("userId"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                uploadImage();
            }

            @Override
            public void onFailure(String szValue) {
                mProgressDialog.dismiss();
                mBtnRegister.setEnabled(true);
                Toast.makeText(RegisterActivity.this, szValue, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void switchToIndividual()
    {
        mIconName.setImageResource(R.drawable.icon_person);
        mEditName.setHint("真实姓名");
        mEditIdNo.setHint("身份证号");
        mEditPhoto.setHint("身份证照片");
        // The contact row is hidden for individuals, but its field is still read and sent as
        // contactPerson.
        mRlContact.setVisibility(View.GONE);
        mType = 1;
    }

    private void switchToCorp()
    {
        mIconName.setImageResource(R.drawable.icon_corp);
        mEditName.setHint("企业名称");
        mEditIdNo.setHint("营业执照号");
        mEditPhoto.setHint("营业执照照片");
        mRlContact.setVisibility(View.VISIBLE);
        mType = 0;
    }

    private void uploadImage()
    {
        // The path is null both when no photo was picked and when the picked URI gives no file
        // path. The toast below tells these two cases apart.
        String szPath = (mUri == null) ? null : getRealPathFromURI(this, mUri);
        if (szPath == null) {
            mBtnRegister.setEnabled(true);
            // Registered without a photo, which my info uploads once signed in.
            Toast.makeText(this, (mUri == null) ? "注册成功，请等待审核" : "注册成功，图片读取失败，请登录后上传",
                    Toast.LENGTH_SHORT).show();
            finish();
        } else {
            File file = new File(szPath);
            OwnerInfo ownerInfo = OwnerInfo.getInstance();
            Map<String, String> params = new HashMap<String, String>();
            params.put("file", file.getAbsolutePath());
            params.put("fileBusinessType", "cargoownerImage");
            // The value of mType when the upload starts decides the file type, so it follows the
            // last mode the user switched to.
            params.put("fileType", Integer.toString(mType));
            // This is the userId that onRegisterRequest just stored in OwnerInfo.
            params.put("businessId", ownerInfo.getUserId());

            mProgressDialog = ProgressDialog.show(this, "", "正在上传图片...", true);
            FileUploader.getInstance().requestPost(file, Constants.IMAGE_UPLOAD_URL, params, new RequestResult() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    mProgressDialog.dismiss();
                    dialogBuilder
                            .withTitleColor("#ff000000")
                            .withDividerColor("#11000000")
                            .withMessage("注册成功，请等待审核")
                            .withMessageColor("#ff000000")
                            .withDialogColor("#FFFFFF")
                            .withDuration(700)
                            .withButton2Text("确定")
                            .isCancelableOnTouchOutside(false)
                            .setButton2Click(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialogBuilder.dismiss();
                                    Intent intent = new Intent();
                                    intent.setClass(mContext, LoginActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            })
                            .show();
                }

                @Override
                public void onFailure(String szValue) {
                    mProgressDialog.dismiss();
                    // The screen stays open and register is enabled again; pressing it again
                    // resends the whole registration and not just the photo.
                    mBtnRegister.setEnabled(true);
                    dialogBuilder
                            .withTitleColor("#7FFFD4")
                            .withDividerColor("#7FFFD4")
                            .withMessage(szValue)
                            .withMessageColor("#7FFFD4")
                            .withDialogColor("#008000")
                            .withDuration(700)
                            .withButton2Text("确定")
                            .setButton2Click(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialogBuilder.dismiss();
                                }
                            })
                            .show();
                }
            });
        }
    }

    /**
     * Asks the content resolver for the MediaStore DATA column of the URI. It returns null when
     * there is no cursor or no row. The finally block closes the cursor on every path, including
     * one where getColumnIndexOrThrow throws.
     */
    public String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor == null) {
                return null;
            }
            int nColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // No row gives no path, as does a row without one.
            return cursor.moveToFirst() ? cursor.getString(nColumnIndex) : null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful pick with request code 1 and result data replaces mUri, so a cancelled
        // pick keeps the earlier photo.
        if (requestCode == 1 && resultCode == RESULT_OK && null != data) {
            mUri = data.getData();
            mImgPhoto.setImageURI(mUri);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
