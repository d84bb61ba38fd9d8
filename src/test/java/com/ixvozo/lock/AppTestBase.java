package com.ixvozo.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ixvozo.ilock.R;
import com.ixvozo.lock.db.UserDbClient;
import com.ixvozo.lock.model.SettingData;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.BackendServer;

/** Runs the app under Robolectric with the backend stand-in as the HTTPS proxy. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestBase.LegacyStorageRequest.class)
public abstract class AppTestBase {

    /**
     * A device gives an app that targets SDK 28 legacy external storage, where a download may go
     * into any folder; Robolectric's request allows only the standard ones.
     */
    @Implements(DownloadManager.Request.class)
    public static class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
        @Implementation
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            File dir = Environment.getExternalStoragePublicDirectory(dirType);
            dir.mkdirs();
            setDestinationFromBase(dir, subPath);
            return ReflectionHelpers.getField(this, "realObject");
        }
    }

    @BeforeClass
    public static void startServer() {
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(BackendServer.start()));
    }

    @After
    public void stopImageLoader() {
        ImageLoader.getInstance().destroy();
    }

    protected static LockApp app() {
        return (LockApp) RuntimeEnvironment.getApplication();
    }

    protected static SettingData settings() {
        return UserDbClient.getInstance(app()).select(SettingData.class, null, null).get(0);
    }

    protected static void save(SettingData settingData) {
        UserDbClient.getInstance(app()).updateModel(settingData, null);
    }

    /** Points the proxy at a closed port, as if the network were gone; returns the port to restore. */
    protected static String goOffline() throws IOException {
        String port = System.getProperty("https.proxyPort");
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        return port;
    }

    /** Starts the activity that the launcher's intent names, as a user's tap on the icon does. */
    protected static Activity launch() throws Exception {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return start(intent);
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T start(Intent intent) throws Exception {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Starts the activity that the given one asked for last. */
    protected static <T extends Activity> T next(Activity activity) throws Exception {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertTrue("no activity was started", intent != null);
        return start(intent);
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Holds a finger on the pad until the counter shows the given number of scans, then lifts it.
     * The looper runs task by task, since idling for a time never ends while the scan repeats.
     */
    protected static void scan(Activity activity, int scans) {
        View pad = activity.findViewById(R.id.lockscreen_fngerprint);
        TextView count_text = (TextView) activity.findViewById(R.id.count_text);
        touch(pad, MotionEvent.ACTION_DOWN, 10, 10);
        for (int i = 0; i < 10000 && !String.valueOf(scans).equals(count_text.getText().toString()); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(String.valueOf(scans), count_text.getText().toString());
        touch(pad, MotionEvent.ACTION_UP, 10, 10);
    }

    /** Draws a gesture through the given points of a 3 x 3 GestureLockView. */
    protected static void draw(View view, int... points) {
        for (int i = 0; i < points.length; i++) {
            touch(view, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
                    (points[i] % 3 + 0.5f) * view.getWidth() / 3, (points[i] / 3 + 0.5f) * view.getHeight() / 3);
        }
        touch(view, MotionEvent.ACTION_UP, 0, 0);
    }

    protected static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }
}
