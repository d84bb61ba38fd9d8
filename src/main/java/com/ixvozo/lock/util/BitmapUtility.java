/*
 * Passes straight through to ThumbnailUtils.extractThumbnail, which scales and centre-crops source
 * to width by height.
 */
package com.ixvozo.lock.util;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

public class BitmapUtility {

    public static Bitmap extractThumbnail(Bitmap source, int width, int height, int options) {
        return ThumbnailUtils.extractThumbnail(source, width, height, options);
    }
}
