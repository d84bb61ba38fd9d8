/*
 * Last page of the first-run guide: its start button opens MainActivity and finishes this screen,
 * so Back from the main screen does not return here.
 */
package com.ixvozo.lock.ui.guider.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixvozo.ilock.R;
import com.ixvozo.lock.ui.home.activity.MainActivity;

/**
 * Shown once the guide is done; its button opens the main screen.
 */
public class StartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_guider_lock2);
        findViewById(R.id.start_lock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(StartActivity.this, MainActivity.class));
                finish();
            }
        });
    }
}
