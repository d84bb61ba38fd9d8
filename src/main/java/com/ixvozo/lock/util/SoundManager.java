/*
 * A process-wide singleton that holds at most one SoundPool. loadScan releases any earlier pool
 * before it builds a new one. playScanSound does nothing until loadScan has run or after
 * unLoadScan. SoundPool loads in the background, so a play right after loadScan may be silent.
 */
package com.ixvozo.lock.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.ixvozo.ilock.R;

/**
 * Plays the short scan sound while a finger is held on the pad.
 */
public class SoundManager {
    private static SoundManager instance;
    private SoundPool soundPool;
    private int scanSound;

    public static synchronized SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    public void loadScan(Context context) {
        unLoadScan();
        // One stream at a time on the system stream, so a new play stops one still sounding.
        soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);
        scanSound = soundPool.load(context, R.raw.dot, 1);
    }

    public void playScanSound() {
        if (soundPool != null) {
            // Full volume on both sides, lowest priority, no loop, normal rate.
            soundPool.play(scanSound, 1, 1, 0, 0, 1);
        }
    }

    public void unLoadScan() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }
}
