/*
 * Fills a ListView from the count string array. A tap writes the chosen number into the first
 * stored SettingData row, sends a map event on the bus named EVENTBUS_COMMON, and closes the
 * screen. The top-left image closes the screen without saving anything. Each array entry has to
 * parse as an integer, or Integer.valueOf throws inside the tap.
 */
package com.ixvozo.lock.ui.style.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixvozo.ilock.R;
import com.ixvozo.lock.BaseActivity;
import com.ixvozo.lock.db.UserDbClient;
import com.ixvozo.lock.event.EventBus;
import com.ixvozo.lock.model.SettingData;
import com.squareup.otto.ThreadEnforcer;

import java.util.HashMap;

/**
 * Lists the scan counts a user can pick for the fingerprint lock; a tap saves the count, posts
 * COUNT_CHANGE and closes.
 */
public class CountSetting extends BaseActivity {
    /**
     * Held as a field so the click listener can turn a row position back into its text; it is
     * filled in initView.
     */
    private String[] counts;

    @Override
    protected int getLayout() {
        return R.layout.layout_countsetting;
    }

    @Override
    protected void initView() {
        getMidText().setText(getResources().getString(R.string.fingerprint));
        ImageView topbarleftimg = (ImageView) findViewById(R.id.topbarleftimg);
        topbarleftimg.setImageResource(R.drawable.qn_navlight);
        topbarleftimg.setOnClickListener(this);

        counts = getResources().getStringArray(R.array.count);
        ListView countistView = (ListView) findViewById(R.id.countistView);
        // There is no header row, so the position passed to onItemClick indexes counts directly.
        countistView.setAdapter(new ArrayAdapter<String>(this, R.layout.layout_count_item, R.id.count_name, counts));
        countistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Takes the first SettingData the client returns, so one row must already exist or
                // get(0) throws.
                SettingData settingData = UserDbClient.getInstance(CountSetting.this)
                        .select(SettingData.class, null, null).get(0);
                settingData.setCount(Integer.valueOf(counts[position]));
                UserDbClient.getInstance(CountSetting.this).updateModel(settingData, null);
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("event", "COUNT_CHANGE");
                // The count is sent as the array's text, not as the parsed int; for an entry "5"
                // both are "5".
                map.put("count", counts[position]);
                EventBus.getEventBus("EVENTBUS_COMMON", ThreadEnforcer.MAIN).post(map);
                // The screen closes only after the row is updated and the event is posted.
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.topbarleftimg) {
            finish();
        }
    }
}
