/*
 * The app's settings as a plain model that UserDbClient maps to the single SettingData table row,
 * one column per field, named after the field. The initial values are what UserDbClient.onCreate
 * inserts as the first row. Changing them only affects new databases, and renaming or adding a
 * field changes the table layout that select() expects.
 */
package com.ixvozo.lock.model;

import com.ixvozo.ilock.R;

/**
 * The one settings row; the field values below are the row a new install starts with.
 */
public class SettingData {
    /**
     * Row key; UserDbClient never writes it, and updateModel matches rows on it.
     */
    private int id;
    private boolean first_start = true;
    private String moodText = "今天也要开心";
    private int textSize = 20;
    /**
     * ARGB int, here opaque white; LockActivity applies it to the mood, time and day texts.
     */
    private int textColor = 0xffffffff;
    /**
     * In the shown code one of "color", "default_img" or "diy_img"; it tells LockActivity how to
     * read background_content.
     */
    private String background_type = "default_img";
    /**
     * A colour int, a drawable resource id or an image URI as text, depending on background_type.
     * Here it holds the default picture's resource id, which LockActivity parses back with
     * Integer.valueOf.
     */
    private String background_content = String.valueOf(R.drawable.default_img);
    /**
     * LockActivity shows the gesture lock for "lock_gesture", the swipe text for "lock_text" and
     * the fingerprint lock for anything else.
     */
    private String lock_type = "lock_fnger";
    /**
     * The stored gesture key as GestureLockView point numbers; null means no gesture is set, and
     * LockActivity then falls back to the fingerprint lock.
     */
    private String guest_lock;
    /**
     * Number of scan passes the fingerprint lock needs; lifting the finger after exactly this
     * many, 3 here, unlocks.
     */
    private int count = 3;
    private boolean vibration = true;
    private boolean sound = true;
    private boolean auto_start = true;
    /**
     * Whether the screen-off lock is on; LockApp and BootReceiver read it at start.
     */
    private boolean service_start = true;

    public boolean isFirst_start() {
        return first_start;
    }

    public void setFirst_start(boolean first_start) {
        this.first_start = first_start;
    }

    public String getMoodText() {
        return moodText;
    }

    public void setMoodText(String moodText) {
        this.moodText = moodText;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public String getBackground_type() {
        return background_type;
    }

    public void setBackground_type(String background_type) {
        this.background_type = background_type;
    }

    public String getBackground_content() {
        return background_content;
    }

    public void setBackground_content(String background_content) {
        this.background_content = background_content;
    }

    public String getLock_type() {
        return lock_type;
    }

    public void setLock_type(String lock_type) {
        this.lock_type = lock_type;
    }

    public String getGuest_lock() {
        return guest_lock;
    }

    public void setGuest_lock(String guest_lock) {
        this.guest_lock = guest_lock;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isVibration() {
        return vibration;
    }

    public void setVibration(boolean vibration) {
        this.vibration = vibration;
    }

    public boolean isSound() {
        return sound;
    }

    public void setSound(boolean sound) {
        this.sound = sound;
    }

    public boolean isAuto_start() {
        return auto_start;
    }

    public void setAuto_start(boolean auto_start) {
        this.auto_start = auto_start;
    }

    public boolean isService_start() {
        return service_start;
    }

    public void setService_start(boolean service_start) {
        this.service_start = service_start;
    }
}
