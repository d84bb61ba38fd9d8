/*
 * Result callback for ImageLoaderClient: the loaded bitmap on success, or a null bitmap on
 * failure.
 */
package com.ixvozo.lock.imageload;

import android.graphics.Bitmap;
import android.view.View;

public interface ImageLoaderCallBack {

    void ImageLoadComplete(View view, Bitmap bitmap);

    void ImageLoadFail(View view, Bitmap bitmap);
}
