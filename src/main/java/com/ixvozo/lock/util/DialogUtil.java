/*
 * Builds an AlertDialog and shows it before returning it, because the builder chain ends in
 * show(). Both buttons call one shared listener, which must be non-null because it is called
 * without a check.
 */
package com.ixvozo.lock.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows a two-button dialog; the listener hears which = 0 for the negative button and 1 for the
 * positive one.
 */
public class DialogUtil {

    public static AlertDialog create(Context context, String title, String message, String negative,
                                     String positive, final DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setNegativeButton(negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The platform's which, -2 for BUTTON_NEGATIVE, is replaced here; the
                        // click also dismisses the dialog as usual.
                        listener.onClick(dialog, 0);
                    }
                })
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onClick(dialog, 1);
                    }
                }).show();
    }
}
