/*
 * Checks the style list and the screens it leads to. Choosing a row saves a lock type and updates
 * the open home screen's preview. The fingerprint row opens FingerprintSetting, whose count list
 * sets the unlock count. The gesture row opens GuiderGuest, which saves a gesture only when the
 * second drawing matches the first. The tests move between screens with next and check results
 * through settings.
 */
package com.ixvozo.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvozo.ilock.R;
import com.ixvozo.lock.ui.guider.activity.GuiderGuest;
import com.ixvozo.lock.ui.home.activity.MainActivity;
import com.ixvozo.lock.ui.style.activity.FingerprintSetting;
import com.ixvozo.lock.ui.style.activity.StyleActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StyleTest extends AppTestBase {

    @Test
    public void choosingAStyleSavesItAndThePreviewFollows() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_style).performClick();
        Activity style = next(main);
        ListView list = (ListView) style.findViewById(R.id.styleListView);
        ImageView preview = (ImageView) main.findViewById(R.id.lock_style_bg);

        // Row 2 saves lock_text and starts no other screen.
        list.performItemClick(null, 2, 2);
        assertEquals("lock_text", settings().getLock_type());
        assertEquals(R.drawable.qn_bg420, shadowOf(preview.getDrawable()).getCreatedFromResId());
        // getView builds a fresh row each call, so these checks read the adapter's current
        // selection: only row 2 shows the mark.
        assertEquals(View.VISIBLE, list.getAdapter().getView(2, null, list).findViewById(R.id.style_select).getVisibility());
        assertEquals(View.INVISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.style_select).getVisibility());
        assertNull(shadowOf(style).getNextStartedActivity());

        list.performItemClick(null, 1, 1);
        assertEquals("lock_gesture", settings().getLock_type());
        assertEquals(GuiderGuest.class.getName(), shadowOf(style).getNextStartedActivity().getComponent().getClassName());

        // The home screen opened first is still live and must switch to the fingerprint preview
        // while the style list is on top.
        list.performItemClick(null, 0, 0);
        assertEquals("lock_fnger", settings().getLock_type());
        assertEquals(R.drawable.qn_fngerprint, shadowOf(preview.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, main.findViewById(R.id.lock_finger).getVisibility());
        assertTrue(next(style) instanceof FingerprintSetting);
    }

    @Test
    public void tappingAStyleKeepsTheCountAndTheGestureSavedSince() throws Exception {
        StyleActivity style = Robolectric.buildActivity(StyleActivity.class).setup().get();
        ListView list = (ListView) style.findViewById(R.id.styleListView);
        list.performItemClick(null, 0, 0);
        Activity fingerprint = next(style);
        fingerprint.findViewById(R.id.finger_count).performClick();
        ((ListView) next(fingerprint).findViewById(R.id.countistView)).performItemClick(null, 1, 1);
        // The same gesture is drawn twice, which saves "0124". Tapping the fingerprint row again
        // afterwards must keep both the count and the gesture.
        list.performItemClick(null, 1, 1);
        View gesture = next(style).findViewById(R.id.guider_guest_view);
        draw(gesture, 0, 1, 2, 4);
        draw(gesture, 0, 1, 2, 4);
        list.performItemClick(null, 0, 0);
        assertEquals(2, settings().getCount());
        assertEquals("0124", settings().getGuest_lock());
    }

    @Test
    public void countScreenSetsTheCountTheFingerprintScreenShows() throws Exception {
        FingerprintSetting fingerprint = Robolectric.buildActivity(FingerprintSetting.class).setup().get();
        TextView finger_count_text = (TextView) fingerprint.findViewById(R.id.finger_count_text);
        // With nothing saved, the fingerprint screen shows a count of 3.
        assertEquals("3", finger_count_text.getText().toString());
        fingerprint.findViewById(R.id.finger_count).performClick();
        Activity count = next(fingerprint);
        ((ListView) count.findViewById(R.id.countistView)).performItemClick(null, 4, 4);
        assertEquals(5, settings().getCount());
        // The text on the fingerprint screen, which stays open, updates at once, and the count
        // list closes itself.
        assertEquals("5", finger_count_text.getText().toString());
        assertTrue(count.isFinishing());
    }

    @Test
    public void sameGestureTwiceIsSavedAsTheGuestLock() throws Exception {
        GuiderGuest guest = Robolectric.buildActivity(GuiderGuest.class).setup().get();
        View view = guest.findViewById(R.id.guider_guest_view);
        TextView text = (TextView) guest.findViewById(R.id.guider_guest_text);

        draw(view, 0, 1, 2, 4);
        assertEquals("请再次输入锁屏手势", text.getText().toString());
        // A different second drawing ("036") shows an error and saves nothing. The first drawing
        // is kept, so the next matching "0124" succeeds.
        draw(view, 0, 3, 6);
        assertEquals("锁屏手势输入错误,重新输入", text.getText().toString());
        assertNull(settings().getGuest_lock());
        draw(view, 0, 1, 2, 4);
        assertEquals("锁屏手势设置成功", text.getText().toString());
        assertEquals("0124", settings().getGuest_lock());
        assertFalse(guest.isFinishing());
        // The guest screen closes after a delay, not right after saving, so the test polls.
        waitFor(guest::isFinishing);
    }
}
