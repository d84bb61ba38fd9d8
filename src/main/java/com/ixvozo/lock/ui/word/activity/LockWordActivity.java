/*
 * Reads the first SettingData row once into a field and seeds the text box and size bar from it.
 * Each edit changes that same object, writes the whole object back with updateModel, and posts a
 * map on the common bus through save. Each caller gives save its own event name and key. The
 * colour swatches are all children of radio_layout, and each takes its colour from its
 * ColorDrawable background.
 */
package com.ixvozo.lock.ui.word.activity;

import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.ixvozo.ilock.R;
import com.ixvozo.lock.BaseActivity;
import com.ixvozo.lock.db.UserDbClient;
import com.ixvozo.lock.event.EventBus;
import com.ixvozo.lock.model.SettingData;
import com.squareup.otto.ThreadEnforcer;

import java.util.HashMap;

/**
 * Edits the mood text, its size and its colour; each change is saved and posted at once.
 */
public class LockWordActivity extends BaseActivity {
    /**
     * Offset between the bar, which starts at 0, and the stored size: progress 6 stores 16, and a
     * stored 16 puts the thumb at 6.
     */
    private static final int MIN_SIZE = 10;
    private SettingData settingData;
    private LinearLayout radio_layout;

    @Override
    protected int getLayout() {
        return R.layout.layout_lock_word;
    }

    @Override
    protected void initView() {
        // At least one SettingData row must exist, or get(0) throws.
        settingData = UserDbClient.getInstance(this).select(SettingData.class, null, null).get(0);
        getMidText().setText(getResources().getString(R.string.word));
        ImageView topbarleftimg = (ImageView) findViewById(R.id.topbarleftimg);
        topbarleftimg.setImageResource(R.drawable.qn_navlight);
        topbarleftimg.setOnClickListener(this);

        EditText word_modtext = (EditText) findViewById(R.id.word_modtext);
        // The text is set before the watcher is added, so filling the box triggers no save.
        word_modtext.setText(settingData.getMoodText());
        word_modtext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every keystroke, so typing "ab" saves and posts twice.
                settingData.setMoodText(s.toString());
                save("MOD_TEXT_CHANGE", "modtext", s.toString());
            }
        });

        SeekBar word_size = (SeekBar) findViewById(R.id.word_size);
        // Set before the listener is attached, so placing the thumb saves nothing.
        word_size.setProgress(settingData.getTextSize() - MIN_SIZE);
        word_size.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                settingData.setTextSize(progress + MIN_SIZE);
                save("TEXT_SIZE_CHANGE", "size", String.valueOf(progress + MIN_SIZE));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        radio_layout = (LinearLayout) findViewById(R.id.radio_layout);
        // Every child becomes a swatch; onClick recognises one by its parent.
        for (int i = 0; i < radio_layout.getChildCount(); i++) {
            radio_layout.getChildAt(i).setOnClickListener(this);
        }
    }

    /**
     * Writes every field of settingData, not only the one that changed, then posts event with a
     * single key/value pair.
     */
    private void save(String event, String key, String value) {
        UserDbClient.getInstance(this).updateModel(settingData, null);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("event", event);
        map.put(key, value);
        EventBus.getEventBus("EVENTBUS_COMMON", ThreadEnforcer.MAIN).post(map);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.topbarleftimg) {
            finish();
        } else if (v.getParent() == radio_layout) {
            // The background must be a ColorDrawable or the cast throws. The ARGB int goes out as
            // a decimal string: opaque white, 0xFFFFFFFF, is sent as "-1".
            int color = ((ColorDrawable) v.getBackground()).getColor();
            settingData.setTextColor(color);
            save("TEXT_COLOR_CHANGE", "color", String.valueOf(color));
        }
    }
}
