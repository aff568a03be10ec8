/*
 * Supplies a ProgressDialog, titled for logging in, as this DialogFragment's dialog. It is built
 * fresh in each onCreateDialog call, kept in mDialog, and marked as not cancelable.
 */
package com.example.lwyread.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

public class LoginDialog extends DialogFragment {

    ProgressDialog mDialog;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mDialog = new ProgressDialog(getContext());
        mDialog.setTitle("登陆中");
        mDialog.setCancelable(false);
        return mDialog;
    }
}
