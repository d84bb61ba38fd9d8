/*
 * Stacks the shared top title bar above each screen's own layout in one vertical LinearLayout,
 * then lets the subclass look up views in initView(). It also keeps at most one progress dialog
 * open at a time and gives subclasses an empty click handler.
 */
package com.ixvozo.lock;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvozo.ilock.R;

/**
 * Shows the top bar over the layout that getLayout() names, then lets the subclass set up its
 * views in initView().
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {
    private ProgressDialog dialog;

    protected abstract int getLayout();

    protected abstract void initView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // The bar is inflated first so it sits on top; getMidText() finds its middle text view.
        View.inflate(this, R.layout.top_titlebar, root);
        View.inflate(this, getLayout(), root);
        setContentView(root);
        // Runs after setContentView, so findViewById in initView reaches both the bar and the
        // subclass layout.
        initView();
    }

    protected TextView getMidText() {
        return (TextView) findViewById(R.id.topbarmidtv);
    }

    protected void showDialog(String message) {
        // Closes any dialog already showing, so the field never loses track of an open one.
        dismissDialog();
        dialog = ProgressDialog.show(this, null, message);
    }

    protected void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Empty default so screens without clicks need not implement it; BackGroundActivity overrides
     * it.
     */
    @Override
    public void onClick(View v) {
    }
}
