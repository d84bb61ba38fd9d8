/*
 * Guides the user through setting the guest-lock gesture. The first gesture is stored in lock_key
 * and the user is asked to draw it again. A matching second gesture is saved to the settings row
 * and the screen closes 600 ms later. A mismatch keeps the first gesture, so every retry is
 * compared against it.
 */
package com.ixvozo.lock.ui.guider.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.ixvozo.ilock.R;
import com.ixvozo.lock.db.UserDbClient;
import com.ixvozo.lock.model.SettingData;
import com.ixvozo.lock.ui.lock.view.GestureLockView;
import com.ixvozo.lock.ui.lock.view.GestureLockView.OnGestureFinishListener;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

public class GuiderGuest extends Activity {
	private SettingData settingData;
	private TextView guider_guest_text;
	/**
	 * First gesture of the pair; null until the user has drawn once.
	 */
	String lock_key = null;
	GestureLockView guider_guest_view;
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_guider_guest);
		settingData = UserDbClient.getInstance(this)
				.select(SettingData.class, null, null).get(0);
		initView();
	}

	private void initView() {
		guider_guest_view = (GestureLockView) findViewById(R.id.guider_guest_view);
		guider_guest_text = (TextView) findViewById(R.id.guider_guest_text);
		guider_guest_view.setGuider(true);
		guider_guest_view
				.setOnGestureFinishListener(new OnGestureFinishListener() {

					@Override
					public void OnGestureKey(String key) {
						// A null or empty lock_key means this is the first entry, so it is stored
						// rather than compared.
						if (lock_key == null || "".equals(lock_key)) {
							lock_key = key;
							guider_guest_text.setText("请再次输入锁屏手势");
						} else {
							if (lock_key.equals(key)) {
								guider_guest_text.setText("锁屏手势设置成功");
								settingData.setGuest_lock(key);
								UserDbClient.getInstance(GuiderGuest.this)
										.updateModel(settingData, null);
								// Closes the screen 600 ms after success so the success text stays
								// visible; the timer cancels itself after finishing.
								timer = new Timer();
								timer.schedule(new TimerTask() {

									@Override
									public void run() {
										finish();
										timer.cancel();
									}
								}, 600);

							} else {
								// lock_key is not reset here, so the next gesture is compared with
								// the first entry again.
								guider_guest_text.setText("锁屏手势输入错误,重新输入");
							}
						}
					}

					@Override
					public void OnGestureFinish(boolean success) {
					}
				});
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	};

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	};
}
