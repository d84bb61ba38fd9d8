/*
 * Starts from the launcher intent and checks the first-run flow. GuiderActivity opens
 * StartActivity and clears first_start only after three scans, and StartActivity leads on to
 * MainActivity. A later start goes straight to MainActivity. The update check answers differently
 * depending on the installed version name.
 */
package com.ixvozo.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.ixvozo.ilock.R;
import com.ixvozo.lock.model.SettingData;
import com.ixvozo.lock.ui.guider.activity.GuiderActivity;
import com.ixvozo.lock.ui.guider.activity.StartActivity;
import com.ixvozo.lock.ui.home.activity.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class GuiderActivityTest extends AppTestBase {

    @Test
    public void firstStartTeachesThreeScansThenOpensTheMainScreen() throws Exception {
        Activity guider = launch();
        assertTrue(guider instanceof GuiderActivity);

        // After two scans nothing has started yet and first_start is still set.
        scan(guider, 2);
        assertNull(shadowOf(guider).getNextStartedActivity());
        assertTrue(settings().isFirst_start());

        // The third scan starts StartActivity and clears first_start.
        scan(guider, 3);
        Activity start = next(guider);
        assertTrue(start instanceof StartActivity);
        assertFalse(settings().isFirst_start());
        start.findViewById(R.id.start_lock).performClick();
        assertTrue(next(start) instanceof MainActivity);
    }

    @Test
    public void laterStartGoesStraightToTheMainScreen() throws Exception {
        // Clearing first_start in the database before launch makes the guider finish itself at
        // once and start MainActivity.
        SettingData settingData = settings();
        settingData.setFirst_start(false);
        save(settingData);
        Activity guider = launch();
        assertTrue(guider.isFinishing());
        assertTrue(next(guider) instanceof MainActivity);
    }

    @Test
    public void updateCheckAnswersByVersion() throws Exception {
        // Version 1.1 gets a dialog that can be cancelled, whose positive button opens the
        // download link in a VIEW intent.
        setVersion("1.1");
        Activity guider = launch();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(update).isCancelable());
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        Intent browser = shadowOf(guider).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://api.update-server.example/ilock.apk", browser.getDataString());

        // Version 0.9 gets a new dialog that cannot be cancelled; the wait ends once a different
        // dialog appears.
        setVersion("0.9");
        launch();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != update);
        assertFalse(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).isCancelable());

        AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
        setVersion("1.2");
        launch();
        // waitFor serves as a 1.5 s pause that keeps the main looper running, so a dialog for
        // version 1.2 would have time to appear.
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
        assertSame(forced, ShadowAlertDialog.getLatestAlertDialog());
    }

    private static void setVersion(String version) {
        // Changes the version name in Robolectric's stored package info before the next launch.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionName = version;
    }
}
