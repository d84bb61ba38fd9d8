/*
 * Process-wide switch for the screen-off lock. request with what 0 registers a receiver on the
 * application context that opens LockActivity each time the screen turns off; what 1 unregisters
 * it. The registered field records the context that holds the receiver, so repeated requests do
 * not register twice or unregister when nothing is registered.
 */
package com.ixvozo.lock.keyguard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ixvozo.lock.LockApp;
import com.ixvozo.lock.ui.lock.activity.LockActivity;

/**
 * Turns the lock service on (request 0: the lock screen opens whenever the screen goes off) and
 * off (request 1).
 */
public class KeyguardControl {
    private static KeyguardControl instance;
    private Context registered;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intent lock = new Intent(context, LockActivity.class);
            // The receiver's context is not an Activity, so starting one needs a new task.
            lock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(lock);
        }
    };

    public static synchronized KeyguardControl getInstance() {
        if (instance == null) {
            instance = new KeyguardControl();
        }
        return instance;
    }

    public void request(int what, int arg, Object obj) {
        Context app = LockApp.getInstance();
        // Skips registering when the receiver is already on this application context; any what
        // other than 0 or 1 changes nothing.
        if (what == 0 && registered != app) {
            app.registerReceiver(receiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
            registered = app;
        } else if (what == 1 && registered != null) {
            registered.unregisterReceiver(receiver);
            registered = null;
        }
    }
}
