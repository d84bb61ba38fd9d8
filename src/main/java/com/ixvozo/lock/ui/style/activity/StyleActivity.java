/*
 * Lets the user pick the lock style from a list built from the style string array, and saves the
 * choice to the settings row. initData fills the list and turns the saved lock_type string into an
 * index for the adapter. A row tap stores the matching lock_type, updates the adapter, persists
 * the row and posts a STYLE_CHANGE map on the common event bus. Picking the fingerprint or gesture
 * style also opens that style's setup screen.
 */
package com.ixvozo.lock.ui.style.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixvozo.ilock.R;
import com.ixvozo.lock.BaseActivity;
import com.ixvozo.lock.db.UserDbClient;
import com.ixvozo.lock.event.EventBus;
import com.ixvozo.lock.model.SettingData;
import com.ixvozo.lock.ui.guider.activity.GuiderGuest;
import com.ixvozo.lock.ui.style.adapter.StyleListViewAdapter;
import com.squareup.otto.ThreadEnforcer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StyleActivity extends BaseActivity {
    private ImageView topbarleftimg;
    private ListView styleListView;
    public String[] styles = null;
    /**
     * Row labels, in the order of the style array. The click handler maps rows 0, 1 and 2 to
     * fingerprint, gesture and text, so the array order must match.
     */
    private ArrayList<String> list = new ArrayList<String>();
    StyleListViewAdapter adapter;
    /**
     * Index of the current style: 0 is fingerprint, 1 is gesture and 2 is text. An unknown or null
     * lock_type leaves it at 0.
     */
    private int lockType;
    private SettingData settingData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getResources().getString(R.string.style);
        getMidText().setText(title);
    }

    @Override
    protected int getLayout() {
        return R.layout.layout_style;
    }

    @Override
    protected void initView() {

        initData();
        topbarleftimg = (ImageView) findViewById(R.id.topbarleftimg);
        topbarleftimg.setImageResource(R.drawable.qn_navlight);
        topbarleftimg.setOnClickListener(this);


        styleListView = (ListView) findViewById(R.id.styleListView);
        adapter = new StyleListViewAdapter(this, list, lockType);
        styleListView.setAdapter(adapter);
        styleListView.setOnItemClickListener(new ListViewListener());
    }

    private void initData() {
        // Cleared first so the labels are not added twice if initData runs again.
        list.clear();
        styles = getResources().getStringArray(R.array.style);
        for (String style : styles) {
            list.add(style);
        }
        // This local list holds the settings query result and hides the labels field of the same
        // name.
        List<SettingData> list = UserDbClient.getInstance(this).select(SettingData.class, null, null);
        settingData = list.get(0);
        String locktype = settingData.getLock_type();
        if ("lock_fnger".equals(locktype)) {
            lockType = 0;
        } else if ("lock_gesture".equals(locktype)) {
            lockType = 1;
        } else if ("lock_text".equals(locktype)) {
            lockType = 2;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topbarleftimg:
                finish();
                break;
        }
    }

    private class ListViewListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // The screens opened from here may have saved the count or the gesture since initData.
            settingData = UserDbClient.getInstance(StyleActivity.this).select(SettingData.class, null, null).get(0);
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("event", "STYLE_CHANGE");
            switch (position) {
                case 0:
                    Intent intent0 = new Intent(StyleActivity.this, FingerprintSetting.class);
                    // startActivity returns at once, so the new type is saved and posted before
                    // the opened screen finishes.
                    startActivity(intent0);
                    settingData.setLock_type("lock_fnger");
                    map.put("style", "lock_fnger");
                    adapter.setLockType(0);
                    adapter.notifyDataSetChanged();
                    break;
                case 1:
                    Intent intent = new Intent(StyleActivity.this, GuiderGuest.class);
                    startActivity(intent);
                    settingData.setLock_type("lock_gesture");
                    map.put("style", "lock_gesture");
                    adapter.setLockType(1);
                    adapter.notifyDataSetChanged();
                    break;
                case 2:
                    settingData.setLock_type("lock_text");
                    map.put("style", "lock_text");
                    adapter.setLockType(2);
                    adapter.notifyDataSetChanged();
                    break;
            }
            // Saved and posted for every tap. A position beyond 2 saves the row unchanged and
            // posts a map with no style key.
            UserDbClient.getInstance(StyleActivity.this).updateModel(settingData, null);
            EventBus.getEventBus("EVENTBUS_COMMON", ThreadEnforcer.MAIN).post(map);
        }
    }
}
