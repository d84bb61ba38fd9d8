package com.ixvozo.lock.ui.word.activity.util;

import android.content.Context;

public class TextSizeUtil {

    /**
     * The stored size is in sp, the unit TextView.setTextSize(float) takes, so it passes as is.
     */
    public static float Sp2Float(Context context, int size) {
        return size;
    }
}
