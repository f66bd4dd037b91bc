/*
 * Shows the owner's phone number, name and certificate number, and lets an owner who has not
 * passed certification pick an ID image, upload it and save an edited name and number. An owner
 * who has passed sees locked fields and the image the server already holds. init chooses between
 * these two modes with isCertificatePassed. The picked image's Uri lives in mUri: onActivityResult
 * sets it, the delete button clears it, and uploadImage reads it and turns it into a file path
 * with getRealPathFromURI. PhotoRequest, UpdateOwnerInfoRequest, FileUploader and a Volley
 * ImageRequest each report through callbacks that update views or show a toast.
 */
package com.ixmeria.tiaotiaotong;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.ixmeria.tiaotiaotong.defines.Constants;
import com.ixmeria.tiaotiaotong.http.FileUploader;
import com.ixmeria.tiaotiaotong.http.PhotoRequest;
import com.ixmeria.tiaotiaotong.http.RequestManager;
import com.ixmeria.tiaotiaotong.http.RequestResult;
import com.ixmeria.tiaotiaotong.http.UpdateOwnerInfoRequest;
import com.ixmeria.tiaotiaotong.model.OwnerInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyInfoActivity extends Activity {

    private EditText mEditName;
    private EditText mEditIdNo;
    private Button mBtnUpload;
    private Button mBtnDelete;
    private Button mBtnVerify;

    private ImageView mImgPhoto;
    /**
     * Uri of the image picked from the gallery. It is null until a pick succeeds and again after
     * the delete button is tapped.
     */
    private Uri mUri;

    /**
     * Shown only while an upload runs and dismissed in both upload callbacks.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info);
        init();
    }

    /**
     * 初始化UI
     */
    private void init() {
        final OwnerInfo ownerInfo = OwnerInfo.getInstance();
        TextView tvPhoneNo = (TextView) findViewById(R.id.tvPhoneNo);
        tvPhoneNo.setText(ownerInfo.getPhoneNo());
        mEditName = (EditText) findViewById(R.id.edtName);
        mEditName.setText(ownerInfo.getUserName());
        mEditIdNo = (EditText) findViewById(R.id.edtIdNo);
        mEditIdNo.setText(ownerInfo.getCertificateNo());
        mImgPhoto = (ImageView) findViewById(R.id.imgPhoto);

        mBtnUpload = (Button) findViewById(R.id.btnUpload);
        mBtnDelete = (Button) findViewById(R.id.btnDelete);

        // In verified mode no click listener is set on the photo field, so no new image can be
        // picked. With upload and delete hidden, the server image can only be viewed.
        if (ownerInfo.isCertificatePassed()) {
            ImageView imgViewBg = (ImageView) findViewById(R.id.imgBackground);
            imgViewBg.setImageResource(R.drawable.img_authenticated);
            mBtnUpload.setVisibility(View.GONE);
            mBtnDelete.setVisibility(View.GONE);
            mEditName.setEnabled(false);
            mEditIdNo.setEnabled(false);

            // 已经认证
            // 从服务器请求图片
            onDataRequest();
        } else {
            ImageView imgViewBg = (ImageView) findViewById(R.id.imgBackground);
            imgViewBg.setImageResource(R.drawable.img_not_authenticated);
            mBtnUpload.setVisibility(View.VISIBLE);
            mBtnDelete.setVisibility(View.VISIBLE);
            // Request code 1 must match the check in onActivityResult, or the picked image is
            // ignored.
            findViewById(R.id.edtPhoto).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_PICK);
                    i.setType("image/*");
                    startActivityForResult(i, 1);
                }
            });
        }

        // 退出
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 上传图片
        mBtnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadImage();
            }
        });

        // 删除已选图片
        mBtnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing mUri as well as the preview means a later upload tap sends nothing.
                mImgPhoto.setImageResource(R.drawable.img_idcard_box);
                mUri = null;
            }
        });

        mBtnVerify = (Button) findViewById(R.id.btnVerify);
        // An unverified owner gets the same onUpdateInfoRequest action under either label. Status
        // "invalid" shows the submit-for-review text, and any other status shows save.
        if (ownerInfo.isCertificatePassed()) {
            mBtnVerify.setVisibility(View.GONE);
        } else {
            if (ownerInfo.getStatus().equals("invalid")) {
                mBtnVerify.setText("提交审核");
            } else {
                mBtnVerify.setText("保存");
            }
            mBtnVerify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onUpdateInfoRequest();
                }
            });
        }
    }

    /**
     * 请求身份证图片
     */
    private void onImageRequest(String szUrl) {
        // A max width and height of 0 tell Volley to decode the bitmap without scaling it down.
        ImageRequest imageRequest = new ImageRequest(szUrl, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                mImgPhoto.setImageBitmap(bitmap);
            }
        }, 0, 0, null, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(MyInfoActivity.this, "error", Toast.LENGTH_SHORT).show();
            }
        });
        // The request runs on RequestManager's queue. On success only the photo view changes. On
        // error a toast appears and the view keeps its placeholder.
        RequestManager.getRequestQueue().add(imageRequest);
    }

    /**
     * 请求身份证信息
     */
    private void onDataRequest() {
        PhotoRequest photoRequest = new PhotoRequest();
        photoRequest.requestGet(null, new RequestResult() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    OwnerInfo ownerInfo = OwnerInfo.getInstance();
                    JSONObject jsonContent = jsonObject.getJSONObject("content");
                    // The content object is read under keys "1" and "2", and a missing or null key
                    // is skipped. An entry is loaded when its fileType matches the owner kind: 0
                    // for corporate owners, 1 for others. For example, for a corporate owner with
                    // key "1" of fileType 1 and key "2" of fileType 0, only key "2"'s httpPath is
                    // requested.
                    for (int i = 0; i < 2; ++i) {
                        String szKey = Integer.toString(i+1);
                        if (jsonContent.isNull(szKey)) {
                            continue;
                        }
                        JSONObject jsonImgObj = jsonContent.getJSONObject(szKey);
                        int nFileType = jsonImgObj.getInt("fileType");
                        String szUrl = jsonImgObj.getString("httpPath");
                        if (ownerInfo.getIsCorp() && nFileType == 0) {
                            onImageRequest(szUrl);
                        } else if (!ownerInfo.getIsCorp() && nFileType == 1) {
                            onImageRequest(szUrl);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String szValue) {
                Toast.makeText(MyInfoActivity.this, szValue, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 更新个人信息请求
     */
    private void onUpdateInfoRequest() {
        final OwnerInfo ownerInfo = OwnerInfo.getInstance();

        Map<String, String> params = new HashMap<>();
        params.put("userId", ownerInfo.getUserId());
        params.put("mobilePhone", ownerInfo.getPhoneNo());
        // Corporate owners send certificateType "license" and others send "id".
        params.put("certificateType", ownerInfo.getIsCorp() ? "license" : "id");
        // The text is read once at tap time, so edits typed while the request is pending are
        // neither sent nor stored.
        final String szIdNo = mEditIdNo.getText().toString();
        final String szName = mEditName.getText().toString();
        params.put("certificateNo", szIdNo);
        params.put("userName", szName);

        UpdateOwnerInfoRequest request = new UpdateOwnerInfoRequest();
        request.requestPut(params, new RequestResult() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // OwnerInfo changes only after the server accepts the update, to the values sent.
                ownerInfo.setCertificateNo(szIdNo);
                ownerInfo.setUserName(szName);
                Toast.makeText(MyInfoActivity.this, "资料更新成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(String szValue) {
                // On failure OwnerInfo is left as it was, while the fields keep the edited text.
                Toast.makeText(MyInfoActivity.this, szValue, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 获取指定Uri的文件路径
     */
    public String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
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

    /**
     * 上传图片
     */
    private void uploadImage() {
        // Nothing is uploaded unless an image was picked. The upload sends the fileType that
        // onDataRequest displays for this kind of owner: 0 for corporate owners, 1 for others.
        if (mUri != null) {
            String szPath = getRealPathFromURI(this, mUri);
            if (szPath == null) {
                Toast.makeText(this, "图片读取失败，请重新选择", Toast.LENGTH_SHORT).show();
                return;
            }
            // A null path has already returned with a toast, so File is always built from a
            // non-null string here.
            File file = new File(szPath);

            OwnerInfo ownerInfo = OwnerInfo.getInstance();
            Map<String, String> params = new HashMap<>();
            // The absolute path travels in the params under "file" as well as through the File
            // argument to requestPost.
            params.put("file", file.getAbsolutePath());
            params.put("fileBusinessType", "cargoownerImage");
            params.put("fileType", ownerInfo.getIsCorp() ? "0" : "1");
            // businessId ties the upload to this user, and fileBusinessType labels the kind of
            // image.
            params.put("businessId", ownerInfo.getUserId());

            // The dialog is indeterminate, and nothing else dismisses it apart from the two
            // callbacks below.
            mProgressDialog = ProgressDialog.show(this, "", "正在上传图片...", true);

            FileUploader fileuploader = FileUploader.getInstance();
            fileuploader.requestPost(file,
                    Constants.IMAGE_UPLOAD_URL,
                    params,
                    new RequestResult() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            mProgressDialog.dismiss();
                            Toast.makeText(MyInfoActivity.this, "图片上传成功", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFailure(String szValue) {
                            mProgressDialog.dismiss();
                            Toast.makeText(MyInfoActivity.this, szValue, Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful pick for request code 1 counts. A cancelled pick leaves mUri and the
        // preview as they were.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (data != null) {
                mUri = data.getData();
                // The preview appears at once, but nothing is sent until the upload button is
                // tapped.
                mImgPhoto.setImageURI(mUri);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
