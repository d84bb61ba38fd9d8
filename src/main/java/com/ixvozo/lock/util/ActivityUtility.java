/*
 * Shows the text in a toast that stays up for the long duration.
 */
package com.ixvozo.lock.util;

import android.content.Context;
import android.widget.Toast;

public class ActivityUtility {

    public static void toastLong(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
