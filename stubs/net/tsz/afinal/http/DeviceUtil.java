// Stand-in for afinal's DeviceUtil (afinal is not served): opens a link in the browser.
package net.tsz.afinal.http;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class DeviceUtil {

    public static void openBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
