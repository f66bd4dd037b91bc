/*
 * Stand-in for the AndBase library's com.ab.util.AbDialogUtil: shows the loading dialog fragment.
 */
package com.ab.util;

import android.app.Activity;
import android.content.Context;

import com.ab.fragment.AbLoadDialogFragment;

public class AbDialogUtil {

    public static AbLoadDialogFragment showLoadDialog(Context context, int nIcon, String szText) {
        AbLoadDialogFragment fragment = AbLoadDialogFragment.newInstance(nIcon, szText);
        fragment.show(((Activity) context).getFragmentManager(), "AbLoadDialogFragment");
        return fragment;
    }
}
