package com.ixvozo.lock.keyguard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixvozo.lock.db.UserDbClient;
import com.ixvozo.lock.model.SettingData;

/**
 * At boot turns the lock service on only when both the auto start and the service switches are
 * on, and off otherwise.
 */
public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SettingData settingData = UserDbClient.getInstance(context).select(SettingData.class, null, null).get(0);
        KeyguardControl.getInstance().request(settingData.isAuto_start() && settingData.isService_start() ? 0 : 1, 0, null);
    }
}
