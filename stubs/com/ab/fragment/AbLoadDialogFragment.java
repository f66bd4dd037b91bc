/*
 * Stand-in for the AndBase library's com.ab.fragment.AbLoadDialogFragment: a loading dialog with
 * an icon and a message, shown by AbDialogUtil.showLoadDialog and closed by loadFinish.
 */
package com.ab.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;

public class AbLoadDialogFragment extends DialogFragment {

    private int mIcon;
    private String mText;

    public static AbLoadDialogFragment newInstance(int nIcon, String szText) {
        AbLoadDialogFragment fragment = new AbLoadDialogFragment();
        fragment.mIcon = nIcon;
        fragment.mText = szText;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIcon(mIcon);
        dialog.setMessage(mText);
        return dialog;
    }

    public void loadFinish() {
        dismissAllowingStateLoss();
    }
}
