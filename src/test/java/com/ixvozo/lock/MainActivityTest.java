/*
 * Checks the home screen. It must render the saved text, colour, background and lock style, open
 * one screen per tab, and stop its clock thread on destroy. Back either leaves at once or, once
 * advert data has arrived, opens ADActivity, whose cancel, exit, download and install paths are
 * also checked. Robolectric only records started intents and does not run them. So the tests build
 * the advert screen from the recorded intent with start and hand its result back to MainActivity
 * with receiveResult.
 */
package com.ixvozo.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvozo.ilock.R;
import com.ixvozo.lock.model.SettingData;
import com.ixvozo.lock.ui.background.activity.BackGroundActivity;
import com.ixvozo.lock.ui.home.activity.ADActivity;
import com.ixvozo.lock.ui.home.activity.MainActivity;
import com.ixvozo.lock.ui.more.activity.MoreActivity;
import com.ixvozo.lock.ui.style.activity.StyleActivity;
import com.ixvozo.lock.ui.word.activity.LockWordActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

public class MainActivityTest extends AppTestBase {
    private static final KeyEvent BACK_DOWN = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

    @Test
    public void showsTheStoredLockScreenAndOpensEachTab() throws Exception {
        SettingData settingData = settings();
        settingData.setMoodText("早安");
        settingData.setTextSize(25);
        settingData.setTextColor(0xffff0000);
        settingData.setBackground_type("color");
        // The colour is stored as its decimal int text. 0xff00ff00 is negative as an int, so the
        // stored text is "-16711936".
        settingData.setBackground_content(String.valueOf(0xff00ff00));
        settingData.setLock_type("lock_gesture");
        save(settingData);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        TextView mood_text = (TextView) main.findViewById(R.id.mood_text);
        assertEquals("早安", mood_text.getText().toString());
        // The size is saved in sp, so the view reports 25 × scaledDensity pixels.
        assertEquals(25 * main.getResources().getDisplayMetrics().scaledDensity, mood_text.getTextSize(), 0.01);
        assertEquals(0xffff0000, mood_text.getCurrentTextColor());
        assertEquals(0xff00ff00, ((ColorDrawable) main.findViewById(R.id.main_screen_bg).getBackground()).getColor());
        ImageView lock_style_bg = (ImageView) main.findViewById(R.id.lock_style_bg);
        assertEquals(R.drawable.qn_bg6x, shadowOf(lock_style_bg.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, main.findViewById(R.id.lock_finger).getVisibility());
        TextView time_text = (TextView) main.findViewById(R.id.time_text);
        // The clock text is filled in asynchronously, so the test polls until it is non-empty. It
        // then expects two-digit hours and minutes separated by " : ".
        waitFor(() -> time_text.getText().length() > 0);
        assertTrue(time_text.getText().toString().matches("\\d\\d : \\d\\d"));
        assertTrue(((TextView) main.findViewById(R.id.day_text)).getText().toString()
                .matches("星期. {2}\\d+月\\d+日"));

        // tabs and screens are parallel arrays: clicking tabs[i] must start screens[i].
        int[] tabs = {R.id.main_word, R.id.main_picture, R.id.main_style, R.id.main_more};
        Class<?>[] screens = {LockWordActivity.class, BackGroundActivity.class, StyleActivity.class, MoreActivity.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void destroyingTheMainScreenStopsItsClock() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The clock is read from the private field mClockThread by reflection, so renaming that
        // field breaks this test.
        Thread clock = ReflectionHelpers.getField(controller.get(), "mClockThread");
        controller.destroy();
        // The join waits at most 5 s, and then the thread must have ended.
        clock.join(5000);
        assertFalse(clock.isAlive());
    }

    @Test
    public void backWithoutAdDataLeaves() throws Exception {
        String port = goOffline();
        MainActivity main;
        try {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            idle(1000);
        } finally {
            // The value goOffline returned is written back as https.proxyPort in finally, so it is
            // restored even if setup throws.
            System.setProperty("https.proxyPort", port);
        }
        main.dispatchKeyEvent(BACK_DOWN);
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // With no advert data, Back starts nothing and finishes the home screen.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(main.isFinishing());
    }

    /** Presses Back until the ad data has come and Back opens the ad screen. */
    private static Intent pressBackForTheAdvert(MainActivity main) throws Exception {
        waitFor(() -> main.onKeyDown(KeyEvent.KEYCODE_BACK, BACK_DOWN)
                && shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void backWithAdDataShowsTheAdvert() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent adIntent = pressBackForTheAdvert(main);
        ADActivity ad = start(adIntent);
        assertEquals("天气助手", ((TextView) ad.findViewById(R.id.ad_title)).getText().toString());
        ImageView ad_background = (ImageView) ad.findViewById(R.id.ad_background);
        // The advert image loads asynchronously, so the test waits for the background to be set.
        waitFor(() -> ad_background.getBackground() != null);

        // Cancel finishes the advert with the extra finish set to "1". Fed back to the home
        // screen, that result keeps it open.
        ad.findViewById(R.id.id_cancle).performClick();
        assertTrue(ad.isFinishing());
        assertEquals("1", shadowOf(ad).getResultIntent().getStringExtra("finish"));
        shadowOf(main).receiveResult(adIntent, Activity.RESULT_OK, shadowOf(ad).getResultIntent());
        assertFalse(main.isFinishing());

        ADActivity exit = start(adIntent);
        // Exit produces a result that closes the home screen.
        exit.findViewById(R.id.id_exit).performClick();
        shadowOf(main).receiveResult(adIntent, Activity.RESULT_OK, shadowOf(exit).getResultIntent());
        assertTrue(main.isFinishing());
    }

    @Test
    public void advertTapDownloadsItsPackageOrInstallsIt() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent adIntent = pressBackForTheAdvert(main);
        ADActivity ad = start(adIntent);
        ad.findViewById(R.id.ad_down).performClick();
        DownloadManager manager = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        // One download request is recorded. Its id is kept in the default shared preferences under
        // downloadId, where -1 means absent.
        assertEquals(1, shadowOf(manager).getRequestCount());
        DownloadManager.Request request = shadowOf(manager)
                .getRequest(PreferenceManager.getDefaultSharedPreferences(app()).getLong("downloadId", -1));
        assertEquals("https://api.update-server.example/weather.apk", shadowOf(request).getUri().toString());
        // Marking the download successful and sending DOWNLOAD_COMPLETE makes the advert screen
        // start an install intent with the package-archive type. No second request is made.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        idle(0);
        assertEquals("application/vnd.android.package-archive", shadowOf(ad).getNextStartedActivity().getType());
        assertEquals(1, shadowOf(manager).getRequestCount());

        // A file named after the advert title plus .apk already exists in external storage.
        // Tapping the title installs that file directly, and the request count stays at 1.
        File apk = new File(Environment.getExternalStorageDirectory(), "天气助手.apk");
        apk.getParentFile().mkdirs();
        apk.createNewFile();
        ADActivity again = start(adIntent);
        again.findViewById(R.id.ad_title).performClick();
        Intent install = shadowOf(again).getNextStartedActivity();
        assertNotNull(install);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals(1, shadowOf(manager).getRequestCount());
    }
}
