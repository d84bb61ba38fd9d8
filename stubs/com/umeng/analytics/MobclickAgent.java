// Stand-in for Umeng's analytics SDK (not served): the app reports its page sessions here, and
// nothing is collected or sent.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
