/*
 * Stand-in for the AndBase library's com.ab.activity.AbActivity (the library is not served by any
 * registry): a plain Activity, which is all the app's screens use of it.
 */
package com.ab.activity;

import android.app.Activity;

public abstract class AbActivity extends Activity {
}
