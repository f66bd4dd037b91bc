package com.ixmeria.tiaotiaotong.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Reads the banner images that U4File keeps on external storage.
 */
public class U4SDCard {

    public static Bitmap readSDCardImg(String szName) {
        return BitmapFactory.decodeFile(new File(U4File.getImageDir(), szName).getPath());
    }
}
