/*
 * Abstract base activity on AbActivity; its onCreate only forwards to the superclass.
 */
package com.ixmeria.tiaotiaotong;

import android.os.Bundle;

import com.ab.activity.AbActivity;

public abstract class BaseActivity extends AbActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
