/*
 * Background chooser with three tabs (colours, built-in pictures and a picture of the user's own)
 * shown in one grid whose content follows the tab field. Tapping a cell either saves a colour or
 * picture at once or, on the own-picture tab, opens the system picker and saves its URI when the
 * result comes back. Saving goes through choose(), which updates the settings row, posts a map on
 * the shared EVENTBUS_COMMON bus and redraws the grid so the tick moves.
 */
package com.ixvozo.lock.ui.background.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.ixvozo.ilock.R;
import com.ixvozo.lock.BaseActivity;
import com.ixvozo.lock.db.UserDbClient;
import com.ixvozo.lock.event.EventBus;
import com.ixvozo.lock.model.SettingData;
import com.squareup.otto.ThreadEnforcer;

import java.util.HashMap;

/**
 * Picks the lock screen background: a solid colour, a built-in picture or a picture of the
 * user's own. The choice is saved and posted as BACK_GROUND_CHANGE.
 */
public class BackGroundActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private static final String COLOR = "color";
    private static final String DEFAULT_IMG = "default_img";
    private static final String DIY_IMG = "diy_img";
    private static final int PICK_IMAGE = 1;
    /**
     * Colour resource ids; the grid shows these, but choose() saves the resolved colour int.
     */
    private static final int[] COLORS = {R.color.black, R.color.blue, R.color.red, R.color.gold};
    /**
     * Drawable resource ids, saved as text; LockActivity passes them back to
     * setBackgroundResource.
     */
    private static final int[] IMAGES = {R.drawable.qn_bg1, R.drawable.qn_bg2, R.drawable.qn_bg3};
    private SettingData settingData;
    /**
     * Current tab; it starts as the stored background type, so the saved choice's tab is open
     * first.
     */
    private String tab;
    private BackGroundAdapter adapter;

    @Override
    protected int getLayout() {
        return R.layout.layout_background;
    }

    @Override
    protected void initView() {
        // Keeps the settings row in memory; choose() edits and writes back this same object.
        settingData = UserDbClient.getInstance(this).select(SettingData.class, null, null).get(0);
        tab = settingData.getBackground_type();
        getMidText().setText(getResources().getString(R.string.picture));
        ImageView topbarleftimg = (ImageView) findViewById(R.id.topbarleftimg);
        topbarleftimg.setImageResource(R.drawable.qn_navlight);
        topbarleftimg.setOnClickListener(this);
        findViewById(R.id.background_color).setOnClickListener(this);
        findViewById(R.id.background_default).setOnClickListener(this);
        findViewById(R.id.background_diy).setOnClickListener(this);

        GridView backgroundgridView = (GridView) findViewById(R.id.backgroundgridView);
        adapter = new BackGroundAdapter();
        backgroundgridView.setAdapter(adapter);
        backgroundgridView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topbarleftimg:
                finish();
                return;
            case R.id.background_color:
                tab = COLOR;
                break;
            case R.id.background_default:
                tab = DEFAULT_IMG;
                break;
            case R.id.background_diy:
                tab = DIY_IMG;
                break;
        }
        // The back arrow returns before this, so the tab buttons land here and redraw the grid,
        // whose getCount and getView read the new tab.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes COLORS or IMAGES directly, matching getCount for the tab; e.g. position
        // 1 on the colour tab saves the colour int of COLORS[1].
        if (COLOR.equals(tab)) {
            choose(COLOR, "color", String.valueOf(getResources().getColor(COLORS[position])));
        } else if (DEFAULT_IMG.equals(tab)) {
            choose(DEFAULT_IMG, "drawable", String.valueOf(IMAGES[position]));
        } else {
            // The own-picture tab has a single cell, and tapping it opens the picker; the choice
            // arrives in onActivityResult.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker, or a result without a URI, saves nothing.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // Stores the content URI string; LockActivity later loads it with
            // ImageLoader.loadImageSync.
            choose(DIY_IMG, "filepath", data.getData().toString());
        }
    }

    /**
     * type becomes background_type and content becomes background_content; key only names the
     * content entry in the posted map. E.g. the second built-in picture posts
     * {event=BACK_GROUND_CHANGE, type=default_img, drawable=IMAGES[1] as text}.
     */
    private void choose(String type, String key, String content) {
        settingData.setBackground_type(type);
        settingData.setBackground_content(content);
        // A null where updates the row by the model's id.
        UserDbClient.getInstance(this).updateModel(settingData, null);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("event", "BACK_GROUND_CHANGE");
        map.put("type", type);
        map.put(key, content);
        // ThreadEnforcer.MAIN only applies if this name's bus is created now; a bus made earlier
        // under the same name is reused with its own enforcer.
        EventBus.getEventBus("EVENTBUS_COMMON", ThreadEnforcer.MAIN).post(map);
        adapter.notifyDataSetChanged();
    }

    private class BackGroundAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Colour tab has 4 cells, picture tab 3, and the own-picture tab 1 add cell.
            return COLOR.equals(tab) ? COLORS.length : DEFAULT_IMG.equals(tab) ? IMAGES.length : 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = getLayoutInflater().inflate(R.layout.layout_background_item, parent, false);
            String content;
            if (COLOR.equals(tab)) {
                content = String.valueOf(getResources().getColor(COLORS[position]));
                view.setBackgroundResource(COLORS[position]);
            } else if (DEFAULT_IMG.equals(tab)) {
                content = String.valueOf(IMAGES[position]);
                view.setBackgroundResource(IMAGES[position]);
            } else {
                // On the own-picture tab the content is the stored value itself, so the single
                // cell is ticked whenever the stored type is diy_img.
                content = settingData.getBackground_content();
                view.findViewById(R.id.background_add).setVisibility(View.VISIBLE);
            }
            // A cell is ticked only when both the tab and its content match the stored choice;
            // e.g. on the picture tab, cell 0 is ticked when the row holds default_img and
            // IMAGES[0] as text.
            boolean selected = tab.equals(settingData.getBackground_type())
                    && content.equals(settingData.getBackground_content());
            view.findViewById(R.id.background_select).setVisibility(selected ? View.VISIBLE : View.GONE);
            return view;
        }
    }
}
