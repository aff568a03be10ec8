/*
 * Builds an AlertDialog with a message, an optional positive button and an optional cancel button,
 * and keeps the last dialog built in a static field.
 */
package com.example.lwyread.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;

public class DialogUtil
{
    /**
     * Shared by all instances, and overwritten by each call to create.
     */
    static AlertDialog mDialog;

    public AlertDialog create(Context context, String message, final String positiveButton, DialogInterface.OnClickListener positiveListener, boolean needNeg)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        // When no cancel button is offered, the back key cannot dismiss the dialog either.
        builder.setCancelable(needNeg);
        // The positive button appears only when both a label and a listener are given.
        if (positiveButton != null && positiveListener != null)
        {
            builder.setPositiveButton(positiveButton, positiveListener);
        }
        if (needNeg)
        {
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.cancel();
                }
            });
        }
        mDialog = builder.create();
        // Sizes the window to its content before the dialog is shown.
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return mDialog;
    }
}
