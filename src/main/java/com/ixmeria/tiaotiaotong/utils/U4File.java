package com.ixmeria.tiaotiaotong.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Banner images kept in one folder on external storage, so each is downloaded once.
 */
public class U4File {

    static File getImageDir() {
        return new File(Environment.getExternalStorageDirectory(), "tiaotiaotong/images");
    }

    public static boolean isExistSDCardImg(String szName) {
        return new File(getImageDir(), szName).isFile();
    }

    public static void saveImageToLocal(String szName, Bitmap bitmap) {
        File dir = getImageDir();
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, szName))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
