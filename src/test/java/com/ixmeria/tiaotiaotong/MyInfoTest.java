/*
 * Checks the owner's info screen. An uncertified owner edits the name and ID number, submits them
 * for review and uploads a photo. A certified owner sees read-only fields and the stored photo.
 */
package com.ixmeria.tiaotiaotong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.ixmeria.tiaotiaotong.model.OwnerInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class MyInfoTest extends AppTestBase {

    @Test
    public void ownerEditsDetailsAndUploadsPhoto() throws Exception {
        mServer.getData().getJSONArray("users").getJSONObject(1).put("certificateType", "license");
        MyInfoActivity info = openFromMe(signIn("13800000002", "123456"), R.id.lyMyInfo);
        View page = info.getWindow().getDecorView();
        assertEquals("李四", text(page, R.id.edtName));
        // An uncertified owner's button offers to submit for review.
        assertEquals("提交审核", text(page, R.id.btnVerify));

        type(info, R.id.edtName, "李四光");
        type(info, R.id.edtIdNo, "310101199001015678");
        assertEquals("资料更新成功", toastAfter(() -> info.findViewById(R.id.btnVerify).performClick()));
        JSONObject user = mServer.getData().getJSONArray("users").getJSONObject(1);
        assertEquals("李四光", user.getString("userName"));
        assertEquals("310101199001015678", user.getString("certificateNo"));
        assertEquals("waitAudit", user.getString("userStatus"));
        // The locally held OwnerInfo is updated as well as the server record.
        assertEquals("李四光", OwnerInfo.getInstance().getUserName());

        // An unreadable photo makes the upload show its failure toast. A readable one goes up
        // under the user's id.
        RegisterTest.pickPhoto(info, false);
        assertEquals("图片读取失败，请重新选择", toastAfter(() -> info.findViewById(R.id.btnUpload).performClick()));
        RegisterTest.pickPhoto(info, true);
        assertEquals("图片上传成功", toastAfter(() -> info.findViewById(R.id.btnUpload).performClick()));
        JSONArray files = mServer.getData().getJSONArray("files");
        JSONObject file = files.getJSONObject(files.length() - 1);
        assertEquals("u1002", file.getString("businessId"));
        // A company's licence is the photo type shown to company owners.
        assertEquals(0, file.getInt("fileType"));
    }

    @Test
    public void certifiedOwnerSeesReadOnlyPageWithStoredPhoto() {
        // The default account is certified: the fields are disabled and the upload and verify
        // buttons are gone.
        MyInfoActivity info = openFromMe(signIn(), R.id.lyMyInfo);
        assertFalse(info.findViewById(R.id.edtName).isEnabled());
        assertFalse(info.findViewById(R.id.edtIdNo).isEnabled());
        assertEquals(View.GONE, info.findViewById(R.id.btnUpload).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.btnVerify).getVisibility());
        ImageView photo = info.findViewById(R.id.imgPhoto);
        // The stored photo loads asynchronously, and the test waits until it is shown as a bitmap
        // with a non-zero width.
        waitFor(() -> photo.getDrawable() instanceof BitmapDrawable);
        assertTrue(((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() > 0);
    }
}
