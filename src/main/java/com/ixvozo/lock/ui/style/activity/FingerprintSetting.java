/*
 * Fingerprint settings screen that shows the stored count and opens either CountSetting to change
 * it or LockActivity. It registers on the common event bus in onCreate and unregisters in
 * onDestroy. While registered, it refreshes the count text when a COUNT_CHANGE map arrives, so the
 * label follows changes made elsewhere without reading the database again.
 */
package com.ixvozo.lock.ui.style.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvozo.ilock.R;
import com.ixvozo.lock.BaseActivity;
import com.ixvozo.lock.db.UserDbClient;
import com.ixvozo.lock.event.EventBus;
import com.ixvozo.lock.model.SettingData;
import com.ixvozo.lock.ui.lock.activity.LockActivity;
import com.squareup.otto.Subscribe;
import com.squareup.otto.ThreadEnforcer;

import java.util.HashMap;
import java.util.List;

public class FingerprintSetting extends BaseActivity {
    private ImageView topbarleftimg;
    private LinearLayout finger_count;
    private LinearLayout preview_finger;
    private SettingData settingData;

    private TextView finger_count_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getResources().getString(R.string.fingerprint);
        getMidText().setText(title);
        EventBus.getEventBus("EVENTBUS_COMMON", ThreadEnforcer.MAIN).register(this);
    }

    @Override
    protected int getLayout() {
        return R.layout.layout_fingerprint_setting;
    }

    @Override
    protected void initView() {
        // Loads settingData before the views, because the count label is filled from it below.
        initData();
        topbarleftimg = (ImageView) findViewById(R.id.topbarleftimg);
        topbarleftimg.setImageResource(R.drawable.qn_navlight);
        topbarleftimg.setOnClickListener(this);

        finger_count = (LinearLayout) findViewById(R.id.finger_count);
        finger_count.setOnClickListener(this);

        preview_finger = (LinearLayout) findViewById(R.id.preview_finger);
        preview_finger.setOnClickListener(this);

        finger_count_text = (TextView) findViewById(R.id.finger_count_text);
        finger_count_text.setText(settingData.getCount() + "");
    }


    private void initData() {
        List<SettingData> list = UserDbClient.getInstance(this).select(SettingData.class, null, null);
        // Uses the first SettingData row; an empty table makes get(0) throw.
        settingData = list.get(0);
    }

    @Override
    public void onClick(View v) {
        // A new Intent is built on each click, but only the two navigation cases use it. This
        // onClick does not call super.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.topbarleftimg:
                finish();
                break;
            case R.id.finger_count:
                intent.setClass(this, CountSetting.class);
                startActivity(intent);
                break;
            case R.id.preview_finger:
                intent.setClass(this, LockActivity.class);
                intent.putExtra("fromsetting", true);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getEventBus("EVENTBUS_COMMON", ThreadEnforcer.MAIN).unregister(this);
    }

    @Subscribe
    public void onCountChangeEvent(HashMap<String, String> hashMap) {
        String event = hashMap.get("event");
        if ("COUNT_CHANGE".equals(event)) {
            String count = hashMap.get("count");
            finger_count_text.setText(count);
        }
    }
}
