/*
 * Binds style names to rows and shows the mark on the row whose position equals lockType, so
 * lockType also serves as an index into styles. setLockType only stores the value; the mark moves
 * when getView next runs for those rows.
 */
package com.ixvozo.lock.ui.style.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvozo.ilock.R;

import java.util.List;

/**
 * One row per lock style; the row of the stored type shows its mark.
 */
public class StyleListViewAdapter extends BaseAdapter {
    private Context context;
    private List<String> styles;
    /**
     * A value outside 0 to size minus 1 leaves every row unmarked.
     */
    private int lockType;

    public StyleListViewAdapter(Context context, List<String> styles, int lockType) {
        this.context = context;
        this.styles = styles;
        this.lockType = lockType;
    }

    public void setLockType(int lockType) {
        this.lockType = lockType;
    }

    @Override
    public int getCount() {
        return styles.size();
    }

    @Override
    public Object getItem(int position) {
        return styles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_style_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.style_name)).setText(styles.get(position));
        // The mark is set on every bind, because a recycled row may still show it from another
        // position. INVISIBLE keeps its space, so the names stay aligned. With lockType 1, row 1
        // shows the mark and rows 0 and 2 hide it.
        convertView.findViewById(R.id.style_select)
                .setVisibility(position == lockType ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
