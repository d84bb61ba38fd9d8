/*
 * Settings screen with four on/off switches (sound, auto start, vibration and service start), a
 * back button and a link to the app list. initView loads the first SettingData row and draws each
 * switch from it. Every click flips the matching flag, swaps its on/off image and then writes the
 * whole row back to the database. The service-start switch also sends a request to
 * KeyguardControl.
 */
package com.ixvozo.lock.ui.more.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ixvozo.ilock.R;
import com.ixvozo.lock.BaseActivity;
import com.ixvozo.lock.db.UserDbClient;
import com.ixvozo.lock.keyguard.KeyguardControl;
import com.ixvozo.lock.model.SettingData;

import java.util.List;

public class MoreActivity extends BaseActivity {
    private ImageView topbarleftimg;
    private ImageView sound;
    private ImageView auto_start;
    private ImageView vibration;
    private ImageView service_start;
    /**
     * Single settings row shared by all switches; it is the object written back after each click.
     */
    private SettingData settingData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getResources().getString(R.string.more);
        getMidText().setText(title);
    }


    @Override
    protected int getLayout() {
        return R.layout.layout_more;
    }

    @Override
    protected void initView() {
        // Must run before the switches are set up, since each one reads its starting image from
        // settingData.
        initData();
        topbarleftimg = (ImageView) findViewById(R.id.topbarleftimg);
        topbarleftimg.setImageResource(R.drawable.qn_navlight);
        topbarleftimg.setOnClickListener(this);

        sound = (ImageView) findViewById(R.id.sound);
        if (settingData.isSound()) {
            sound.setImageResource(R.drawable.qn_on);
        } else {
            sound.setImageResource(R.drawable.qn_off);
        }
        sound.setOnClickListener(this);

        auto_start = (ImageView) findViewById(R.id.auto_start);
        if (settingData.isAuto_start()) {
            auto_start.setImageResource(R.drawable.qn_on);
        } else {
            auto_start.setImageResource(R.drawable.qn_off);
        }
        auto_start.setOnClickListener(this);


        vibration = (ImageView) findViewById(R.id.vibration);
        if (settingData.isVibration()) {
            vibration.setImageResource(R.drawable.qn_on);
        } else {
            vibration.setImageResource(R.drawable.qn_off);
        }
        vibration.setOnClickListener(this);


        service_start = (ImageView) findViewById(R.id.service_start);
        if (settingData.isService_start()) {
            service_start.setImageResource(R.drawable.qn_on);
        } else {
            service_start.setImageResource(R.drawable.qn_off);
        }
        service_start.setOnClickListener(this);

        findViewById(R.id.app).setOnClickListener(this);
    }

    private void initData() {
        List<SettingData> list = UserDbClient.getInstance(this).select(SettingData.class, null, null);
        // Only the first row is used. An empty result makes get(0) throw
        // IndexOutOfBoundsException.
        settingData = list.get(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }


    @Override
    public void onClick(View v) {
        // super runs first, so whatever BaseActivity.onClick does happens before this screen's own
        // cases.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.topbarleftimg:
                finish();
                break;
            case R.id.app:
                startActivity(new Intent(this, AppCommentActivity.class));
                break;
            // Each switch case follows the same pattern: read the current flag, store its
            // opposite, and show qn_off for false and qn_on for true.
            case R.id.auto_start:
                if (settingData.isAuto_start()) {
                    settingData.setAuto_start(false);
                    auto_start.setImageResource(R.drawable.qn_off);
                } else {
                    settingData.setAuto_start(true);
                    auto_start.setImageResource(R.drawable.qn_on);
                }
                break;
            case R.id.service_start:
                if (settingData.isService_start()) {
                    settingData.setService_start(false);
                    service_start.setImageResource(R.drawable.qn_off);
                    // Turning the service off sends request code 1 and turning it on sends 0. Both
                    // are sent after the flag and image have changed.
                    KeyguardControl.getInstance().request(1, 0, null);
                } else {
                    settingData.setService_start(true);
                    service_start.setImageResource(R.drawable.qn_on);
                    KeyguardControl.getInstance().request(0, 0, null);
                }
                break;
            case R.id.vibration:
                if (settingData.isVibration()) {
                    settingData.setVibration(false);
                    vibration.setImageResource(R.drawable.qn_off);
                } else {
                    settingData.setVibration(true);
                    vibration.setImageResource(R.drawable.qn_on);
                }
                break;
            case R.id.sound:
                if (settingData.isSound()) {
                    settingData.setSound(false);
                    sound.setImageResource(R.drawable.qn_off);
                } else {
                    settingData.setSound(true);
                    sound.setImageResource(R.drawable.qn_on);
                }
                break;
        }
        // Runs after every click, including back and the app link, so those save the row
        // unchanged. A switch change is persisted at once, not on exit.
        UserDbClient.getInstance(this).updateModel(settingData, null);
    }

}
