/*
 * onCreate reads the settings row once, and initView builds the screen from it: the background by
 * type, the styled mood, time and date texts, and one of three lock panels. Each panel ends in
 * unlock(), which shows the pass text and closes the activity half a second later. The fingerprint
 * panel runs on onTouch and scanAnimation sharing longclick and count. Holding the pad replays the
 * scan line and counts passes, and lifting succeeds only if the count equals the stored count.
 */
package com.ixvozo.lock.ui.lock.activity;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvozo.ilock.R;
import com.ixvozo.lock.db.UserDbClient;
import com.ixvozo.lock.model.SettingData;
import com.ixvozo.lock.ui.lock.view.GestureLockView;
import com.ixvozo.lock.ui.lock.view.MaskedTextView;
import com.ixvozo.lock.ui.word.activity.util.TextSizeUtil;
import com.ixvozo.lock.util.SoundManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Calendar;

/**
 * The lock screen: shows the stored background and texts over the lock of the stored type
 * (fingerprint, gesture or swipe; a gesture type with no gesture stored shows the fingerprint
 * lock). Opened from FingerprintSetting ("fromsetting") it previews the fingerprint lock and
 * Back leaves it.
 */
public class LockActivity extends Activity implements View.OnTouchListener {
    private SettingData settingData;
    private boolean fromsetting;
    private ImageView scanning_line;
    private TextView count_text;
    private TextView pass_text;
    private TextView unpass_text;
    private boolean longclick;
    private int count;
    private float downX;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the window show over the system keyguard while the device is locked.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.layout_screen_lock);
        settingData = UserDbClient.getInstance(this).select(SettingData.class, null, null).get(0);
        fromsetting = getIntent().getBooleanExtra("fromsetting", false);
        initView();
    }

    private void initView() {
        View lockscreen_bg = findViewById(R.id.lockscreen_bg);
        String type = settingData.getBackground_type();
        String content = settingData.getBackground_content();
        if ("color".equals(type)) {
            // Colour backgrounds are stored as the colour int in decimal, e.g. "-16777216" for
            // opaque black 0xff000000.
            lockscreen_bg.setBackgroundColor(Integer.valueOf(content));
        } else if ("default_img".equals(type)) {
            lockscreen_bg.setBackgroundResource(Integer.valueOf(content));
        } else if ("diy_img".equals(type)) {
            // Loads the picked image synchronously from its stored URI string.
            lockscreen_bg.setBackground(new BitmapDrawable(getResources(),
                    ImageLoader.getInstance().loadImageSync(content)));
        }

        TextView mood_text = (TextView) findViewById(R.id.mood_text);
        mood_text.setTextSize(TextSizeUtil.Sp2Float(this, settingData.getTextSize()));
        mood_text.setText(settingData.getMoodText());
        mood_text.setTextColor(settingData.getTextColor());
        TextView time_text = (TextView) findViewById(R.id.time_text);
        time_text.setTextColor(settingData.getTextColor());
        TextView day_text = (TextView) findViewById(R.id.day_text);
        day_text.setTextColor(settingData.getTextColor());
        Calendar calendar = Calendar.getInstance();
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so the week array is read from index 0 for
        // Sunday; MONTH is zero-based, hence the +1. E.g. a Wednesday in March gives week[3], then
        // 3 with the month word, then the day with the day word.
        day_text.setText(getResources().getStringArray(R.array.week)[calendar.get(Calendar.DAY_OF_WEEK) - 1]
                + "  " + (calendar.get(Calendar.MONTH) + 1) + getString(R.string.month)
                + calendar.get(Calendar.DAY_OF_MONTH) + getString(R.string.day));

        pass_text = (TextView) findViewById(R.id.lockscreen_pass_text);
        unpass_text = (TextView) findViewById(R.id.lockscreen_unpass_text);
        // Opened from settings, the screen always shows the fingerprint lock, whatever type is
        // stored.
        String lock_type = fromsetting ? "lock_fnger" : settingData.getLock_type();
        // A gesture type with no stored gesture falls through to the fingerprint branch.
        if ("lock_gesture".equals(lock_type) && settingData.getGuest_lock() != null) {
            findViewById(R.id.lock_gesture).setVisibility(View.VISIBLE);
            GestureLockView screen_gesture = (GestureLockView) findViewById(R.id.screen_gesture);
            screen_gesture.setKey(settingData.getGuest_lock());
            screen_gesture.setOnGestureFinishListener(new GestureLockView.OnGestureFinishListener() {
                // Key reports only come in guider mode, which this screen never sets.
                @Override
                public void OnGestureKey(String key) {
                }

                @Override
                public void OnGestureFinish(boolean success) {
                    if (success) {
                        unlock();
                    } else {
                        // A wrong gesture leaves the lock in place; the view has already cleared
                        // its points, so the user can try again.
                        unpass_text.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else if ("lock_text".equals(lock_type)) {
            findViewById(R.id.lock_text).setVisibility(View.VISIBLE);
            MaskedTextView screen_text = (MaskedTextView) findViewById(R.id.screen_text);
            screen_text.setStart(true);
            screen_text.setOnTouchListener(this);
        } else {
            findViewById(R.id.lock_fnger).setVisibility(View.VISIBLE);
            scanning_line = (ImageView) findViewById(R.id.lockscreen_scan_line);
            count_text = (TextView) findViewById(R.id.count_text);
            findViewById(R.id.lockscreen_fngerprint).setOnTouchListener(this);
            // Loads the scan sound only for the fingerprint lock; onDestroy unloads it.
            SoundManager.getInstance().loadScan(this);
        }
    }

    /**
     * Serves both the fingerprint pad and the swipe text; returning true keeps the up event of the
     * same touch coming here.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Every press records its x position for the swipe check on release.
            downX = event.getX();
            if (v.getId() == R.id.lockscreen_fngerprint) {
                longclick = true;
                // Each new press restarts the count at zero, so passes from an earlier press never
                // add up.
                count = 0;
                unpass_text.setVisibility(View.GONE);
                scanning_line.setVisibility(View.VISIBLE);
                scanning_line.startAnimation(scanAnimation());
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (v.getId() == R.id.screen_text) {
                // Unlocks on a rightward drag longer than half the text's width, e.g. more than
                // 300 px on a 600 px view; shorter or leftward drags do nothing.
                if (event.getX() - downX > v.getWidth() / 2) {
                    unlock();
                }
            } else {
                // Clearing longclick before clearAnimation means any end callback from the cleared
                // animation neither counts nor restarts.
                longclick = false;
                scanning_line.clearAnimation();
                scanning_line.setVisibility(View.GONE);
                // Needs exactly the stored number of passes, so holding too long overshoots; with
                // count 3, lifting after the fourth pass fails.
                if (count == settingData.getCount()) {
                    unlock();
                } else {
                    unpass_text.setVisibility(View.VISIBLE);
                }
            }
        }
        return true;
    }

    /**
     * Moves the scan line down and back; each pass while the finger stays on the pad counts one
     * scan and starts the next.
     */
    private Animation scanAnimation() {
        // Moves the line from its place down by line_scan_height pixels.
        final TranslateAnimation animation = new TranslateAnimation(0, 0, 0,
                getResources().getDimension(R.dimen.line_scan_height));
        animation.setDuration(400);
        // One repeat in REVERSE mode makes a pass down and back up, 800 ms in all, before
        // onAnimationEnd runs.
        animation.setRepeatCount(1);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }

            @Override
            public void onAnimationEnd(Animation a) {
                // longclick is false once the finger has lifted, which ends the loop.
                if (longclick) {
                    count++;
                    count_text.setText(count + "");
                    if (settingData.isVibration()) {
                        ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(50);
                    }
                    if (settingData.isSound()) {
                        SoundManager.getInstance().playScanSound();
                    }
                    // Restarts the same animation object, so the next pass reuses this listener.
                    scanning_line.startAnimation(animation);
                }
            }
        });
        return animation;
    }

    /**
     * Called by all three panels; the 500 ms delay keeps the pass text on screen before the
     * activity closes.
     */
    private void unlock() {
        unpass_text.setVisibility(View.GONE);
        pass_text.setVisibility(View.VISIBLE);
        pass_text.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 500);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On the real lock screen Back is consumed so it alone does not close the screen; opened
        // from settings, Back behaves normally.
        if (keyCode == KeyEvent.KEYCODE_BACK && !fromsetting) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SoundManager.getInstance().unLoadScan();
    }
}
