/*
 * Checks that the text and background screens change the open home screen at once and also save
 * the choices. Each test opens the sub-screen from a live MainActivity, makes changes there, and
 * asserts on that instance and, where the choice is meant to persist, on a new MainActivity that
 * can only see saved settings.
 */
package com.ixvozo.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixvozo.ilock.R;
import com.ixvozo.lock.model.SettingData;
import com.ixvozo.lock.ui.home.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

public class WordPictureTest extends AppTestBase {

    @Test
    public void wordChoicesChangeTheMainScreenAndStay() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_word).performClick();
        Activity word = next(main);
        EditText word_modtext = (EditText) word.findViewById(R.id.word_modtext);
        assertEquals(settings().getMoodText(), word_modtext.getText().toString());

        word_modtext.setText("晚安");
        ((SeekBar) word.findViewById(R.id.word_size)).setProgress(20);
        LinearLayout colors = (LinearLayout) word.findViewById(R.id.radio_layout);
        // The second colour swatch is default_color2, and it colours both the mood text and the
        // clock.
        colors.getChildAt(1).performClick();
        int color = main.getResources().getColor(R.color.default_color2);

        float scale = main.getResources().getDisplayMetrics().scaledDensity;
        // The old instance shows the live update, and the new one shows what was saved.
        for (MainActivity screen : new MainActivity[]{main,
                Robolectric.buildActivity(MainActivity.class).setup().get()}) {
            TextView mood_text = (TextView) screen.findViewById(R.id.mood_text);
            assertEquals("晚安", mood_text.getText().toString());
            assertEquals(30 * scale, mood_text.getTextSize(), 0.01);
            assertEquals(color, mood_text.getCurrentTextColor());
            assertEquals(color, ((TextView) screen.findViewById(R.id.time_text)).getCurrentTextColor());
        }
    }

    @Test
    public void pictureChoicesChangeTheMainScreenAndStay() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_picture).performClick();
        Activity picture = next(main);
        GridView grid = (GridView) picture.findViewById(R.id.backgroundgridView);
        View background = main.findViewById(R.id.main_screen_bg);

        picture.findViewById(R.id.background_color).performClick();
        grid.performItemClick(null, 1, 1);
        int blue = main.getResources().getColor(R.color.blue);
        assertEquals(blue, ((ColorDrawable) background.getBackground()).getColor());
        // In this grid the selection mark is GONE on rows not chosen, where the style list uses
        // INVISIBLE.
        assertEquals(View.VISIBLE, grid.getAdapter().getView(1, null, grid).findViewById(R.id.background_select).getVisibility());
        assertEquals(View.GONE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.background_select).getVisibility());

        picture.findViewById(R.id.background_default).performClick();
        grid.performItemClick(null, 2, 2);
        assertEquals(R.drawable.qn_bg3, shadowOf(background.getBackground()).getCreatedFromResId());
        // A default picture is stored as its drawable id written in decimal.
        assertEquals(String.valueOf(R.drawable.qn_bg3), settings().getBackground_content());

        picture.findViewById(R.id.background_diy).performClick();
        grid.performItemClick(null, 0, 0);
        Intent pick = shadowOf(picture).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // Cancelling the picker leaves the type from the previous step, default_img.
        shadowOf(picture).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals("default_img", settings().getBackground_type());

        Uri image = Uri.fromFile(new File("stubs/server/data/ad.png").getAbsoluteFile());
        // An OK result with an image URI sets a bitmap background and saves diy_img with the URI
        // text. A new home screen reloads it as a bitmap.
        shadowOf(picture).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        assertNotNull(((BitmapDrawable) background.getBackground()).getBitmap());
        SettingData settingData = settings();
        assertEquals("diy_img", settingData.getBackground_type());
        assertEquals(image.toString(), settingData.getBackground_content());
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(again.findViewById(R.id.main_screen_bg).getBackground() instanceof BitmapDrawable);
    }
}
