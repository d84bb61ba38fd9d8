/*
 * Application entry point: keeps itself in a static field for code without a Context, sets up
 * Universal Image Loader with its defaults, and turns the screen-off lock on at process start when
 * the stored service switch is on.
 */
package com.ixvozo.lock;

import android.app.Application;
import android.content.pm.PackageManager;

import com.ixvozo.lock.db.UserDbClient;
import com.ixvozo.lock.keyguard.KeyguardControl;
import com.ixvozo.lock.model.SettingData;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class LockApp extends Application {
    private static LockApp instance;

    public static LockApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, because KeyguardControl.request below reads getInstance().
        instance = this;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // UserDbClient inserts the default row when it creates the table, so on a fresh database
        // this list has one entry.
        SettingData settingData = UserDbClient.getInstance(this).select(SettingData.class, null, null).get(0);
        if (settingData.isService_start()) {
            KeyguardControl.getInstance().request(0, 0, null);
        }
    }

    public String getVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
