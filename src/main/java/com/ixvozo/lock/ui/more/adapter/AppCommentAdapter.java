/*
 * Shows each AppComment's app name as one row of a ListView. Rows come from item_appcomment.
 * setAppComments has to run before the list first asks for its count, because getCount reads the
 * list directly.
 */
package com.ixvozo.lock.ui.more.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvozo.ilock.R;
import com.ixvozo.lock.ui.more.module.AppComment;

import java.util.List;

public class AppCommentAdapter extends BaseAdapter {
    private Context context;
    private List<AppComment> appComments;

    public AppCommentAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list itself; getCount, getItem and getView read it again on every call.
     */
    public void setAppComments(List<AppComment> appComments) {
        this.appComments = appComments;
    }

    @Override
    public int getCount() {
        return appComments.size();
    }

    @Override
    public Object getItem(int position) {
        return appComments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids follow the list order rather than the apps.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; only its title text is set again below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_appcomment, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.title)).setText(appComments.get(position).getApp_name());
        return convertView;
    }
}
