package com.ixvozo.lock.util;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

public class PhoneUtility {

    /**
     * Asks DownloadManager for the file at url, saved as filename in the external storage root.
     */
    public static void download(Context context, String url, String filename, String title) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(title);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir("", filename);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(request);
    }
}
