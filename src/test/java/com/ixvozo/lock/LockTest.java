package com.ixvozo.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvozo.ilock.R;
import com.ixvozo.lock.model.SettingData;
import com.ixvozo.lock.ui.lock.activity.LockActivity;
import com.ixvozo.lock.ui.more.activity.AppCommentActivity;
import com.ixvozo.lock.ui.more.activity.MoreActivity;
import com.ixvozo.lock.ui.style.activity.FingerprintSetting;
import com.ixvozo.lock.ui.style.activity.StyleActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LockTest extends AppTestBase {

    private static LockActivity lock(String type) {
        SettingData settingData = settings();
        settingData.setLock_type(type);
        // The guest lock is the drawn point indices joined in order. Drawing 0, 1, 2, 4 gives
        // "0124", which is what the gesture test unlocks with.
        settingData.setGuest_lock("0124");
        save(settingData);
        return Robolectric.buildActivity(LockActivity.class).setup().get();
    }

    private static void assertLocked(Activity lock) {
        assertEquals(View.VISIBLE, lock.findViewById(R.id.lockscreen_unpass_text).getVisibility());
        // The 600 ms idle lets a delayed finish run. A screen that is still locked must still be
        // open after the wait.
        idle(600);
        assertFalse(lock.isFinishing());
    }

    private static void assertUnlocked(Activity lock) {
        assertEquals(View.VISIBLE, lock.findViewById(R.id.lockscreen_pass_text).getVisibility());
        idle(600);
        assertTrue(lock.isFinishing());
    }

    private static void pressBack(Activity activity) {
        // Both the down and the up event are sent, so Back is delivered whichever of the two the
        // activity acts on.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void fingerprintUnlocksAtTheStoredCountOnly() {
        LockActivity lock = lock("lock_fnger");
        assertEquals(View.GONE, lock.findViewById(R.id.lock_gesture).getVisibility());
        // Back does not close the real lock screen. The preview test below expects Back to close
        // the preview.
        pressBack(lock);
        assertFalse(lock.isFinishing());
        // No count is saved here, and a fresh FingerprintSetting shows 3. So two scans stay locked
        // and record a 50 ms vibration, and the third scan unlocks.
        scan(lock, 2);
        assertLocked(lock);
        Vibrator vibrator = (Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(50, shadowOf(vibrator).getMilliseconds());
        scan(lock, 3);
        assertUnlocked(lock);
    }

    @Test
    public void gestureUnlocksOnTheGuestLockOnly() {
        LockActivity lock = lock("lock_gesture");
        View gesture = lock.findViewById(R.id.screen_gesture);
        assertEquals(View.GONE, lock.findViewById(R.id.lock_fnger).getVisibility());
        // 0, 1, 2 gives "012", not the stored "0124", so the screen stays locked. Adding point 4
        // matches.
        draw(gesture, 0, 1, 2);
        assertLocked(lock);
        draw(gesture, 0, 1, 2, 4);
        assertUnlocked(lock);
    }

    @Test
    public void gestureTypeWithNoGestureShowsTheFingerprintLock() {
        StyleActivity style = Robolectric.buildActivity(StyleActivity.class).setup().get();
        ((ListView) style.findViewById(R.id.styleListView)).performItemClick(null, 1, 1);
        LockActivity lock = Robolectric.buildActivity(LockActivity.class).setup().get();
        assertEquals(View.GONE, lock.findViewById(R.id.lock_gesture).getVisibility());
        scan(lock, 3);
        assertUnlocked(lock);
    }

    @Test
    public void swipeRightAcrossTheScreenUnlocks() {
        LockActivity lock = lock("lock_text");
        View text = lock.findViewById(R.id.screen_text);
        // A 50 px move, from x 10 to x 60, is too short to unlock. The later swipe runs to 10 px
        // short of the view's right edge.
        touch(text, MotionEvent.ACTION_DOWN, 10, 300);
        touch(text, MotionEvent.ACTION_UP, 60, 300);
        idle(600);
        assertFalse(lock.isFinishing());
        touch(text, MotionEvent.ACTION_DOWN, 10, 300);
        touch(text, MotionEvent.ACTION_UP, text.getWidth() - 10, 300);
        assertUnlocked(lock);
    }

    @Test
    public void previewShowsTheFingerprintLockAndBackLeaves() throws Exception {
        // The stored type is gesture, yet the preview still shows the fingerprint view. The
        // preview follows the screen that opened it, not the saved lock type.
        lock("lock_gesture");
        FingerprintSetting fingerprint = Robolectric.buildActivity(FingerprintSetting.class).setup().get();
        fingerprint.findViewById(R.id.preview_finger).performClick();
        Activity preview = next(fingerprint);
        assertEquals(View.VISIBLE, preview.findViewById(R.id.lock_fnger).getVisibility());
        assertEquals(View.GONE, preview.findViewById(R.id.lock_gesture).getVisibility());
        pressBack(preview);
        assertTrue(preview.isFinishing());
    }

    @Test
    public void serviceSwitchDecidesWhetherScreenOffLocks() throws Exception {
        Intent screenOff = new Intent(Intent.ACTION_SCREEN_OFF);
        app().sendBroadcast(screenOff);
        idle(0);
        Intent locked = shadowOf(app()).getNextStartedActivity();
        assertEquals(LockActivity.class.getName(), locked.getComponent().getClassName());
        // The start comes from a broadcast receiver rather than an activity, and Android requires
        // FLAG_ACTIVITY_NEW_TASK there.
        assertTrue((locked.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        more.findViewById(R.id.service_start).performClick();
        assertFalse(settings().isService_start());
        app().sendBroadcast(screenOff);
        idle(0);
        assertNull(shadowOf(app()).getNextStartedActivity());

        more.findViewById(R.id.service_start).performClick();
        app().sendBroadcast(screenOff);
        idle(0);
        assertEquals(LockActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        // Exactly one start is queued for each screen-off.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void bootStartsTheServiceOnlyWithAutoStartAndServiceOn() {
        // Each pair is {auto_start, service_start}. Only the last pair, with both switches on,
        // expects a lock screen after boot and screen-off.
        boolean[][] switches = {{false, true}, {true, false}, {true, true}};
        for (boolean[] on : switches) {
            SettingData settingData = settings();
            settingData.setAuto_start(on[0]);
            settingData.setService_start(on[1]);
            save(settingData);
            app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            idle(0);
            app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            idle(0);
            // getNextStartedActivity removes the intent it returns, so a start is counted only
            // once.
            assertEquals(on[0] && on[1], shadowOf(app()).getNextStartedActivity() != null);
        }
    }

    @Test
    public void moreSwitchesPersistAndTheAppRowOpensTheList() throws Exception {
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        assertEquals(more.getString(R.string.more), ((TextView) more.findViewById(R.id.topbarmidtv)).getText().toString());
        int[] switches = {R.id.sound, R.id.vibration, R.id.auto_start};
        for (int id : switches) {
            // One click on each switch turns it off. All three must therefore default to on.
            more.findViewById(id).performClick();
        }
        SettingData settingData = settings();
        assertFalse(settingData.isSound() || settingData.isVibration() || settingData.isAuto_start());
        // The new instance can only know the switches from saved settings, so each one must come
        // back drawn as qn_off.
        MoreActivity again = Robolectric.buildActivity(MoreActivity.class).setup().get();
        for (int id : switches) {
            ImageView image = (ImageView) again.findViewById(id);
            assertEquals(R.drawable.qn_off, shadowOf(image.getDrawable()).getCreatedFromResId());
        }
        again.findViewById(R.id.app).performClick();
        assertTrue(next(again) instanceof AppCommentActivity);
    }
}
