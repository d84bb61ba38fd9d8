/*
 * Wraps Universal Image Loader's displayImage so callers get the outcome through
 * ImageLoaderCallBack instead of the library's listener. The shared ImageLoader must already be
 * initialised, which LockApp.onCreate does.
 */
package com.ixvozo.lock.imageload;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Loads an image into a view through Universal Image Loader, which LockApp sets up, and reports
 * the outcome to the callback.
 */
public class ImageLoaderClient {

    /**
     * The context is not kept; the shared ImageLoader singleton does the work.
     */
    public ImageLoaderClient(Context context) {
    }

    public void loadImage(String uri, ImageView imageView, final ImageLoaderCallBack callBack) {
        ImageLoader.getInstance().displayImage(uri, imageView, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                callBack.ImageLoadComplete(view, loadedImage);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // The failure reason is dropped and the bitmap passed on is always null.
                callBack.ImageLoadFail(view, null);
            }
        });
    }
}
