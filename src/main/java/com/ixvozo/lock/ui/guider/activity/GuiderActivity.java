/*
 * Runs the first-launch guide. On a first start it shows a fingerprint pad that the user must hold
 * for exactly three scan cycles; the settings row is then marked as started and StartActivity
 * opens. Otherwise it goes straight to MainActivity. A touch-down starts a scan-line animation
 * whose end callback, while longclick is true, increments count, gives feedback and restarts
 * itself, so count measures how long the finger was held. In both cases onCreate also posts a
 * version check through a Volley queue and may show an update dialog.
 */
package com.ixvozo.lock.ui.guider.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.ixvozo.ilock.R;
import com.ixvozo.lock.LockApp;
import com.ixvozo.lock.db.UserDbClient;
import com.ixvozo.lock.model.SettingData;
import com.ixvozo.lock.ui.home.activity.MainActivity;
import com.ixvozo.lock.util.SoundManager;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;

import net.tsz.afinal.http.DeviceUtil;
import net.tsz.afinal.http.JsonRequest;

import org.json.JSONObject;

public class GuiderActivity extends Activity implements OnTouchListener {
	private SettingData settingData;
	private Vibrator mVibrator;
	private ImageView fngerprint, scanning_line;
	private TextView guider_text, count_text;
	/**
	 * True from ACTION_DOWN until ACTION_UP on the fingerprint view; the animation end callback
	 * only counts and restarts while it is set.
	 */
	private boolean longclick;
	/**
	 * Number of full scan cycles completed during the current press; reset to 0 on each new press.
	 */
	private int count;
	/**
	 * Created lazily on the first checkUpdate call and stopped in onDestroy.
	 */
	private RequestQueue mRequestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_guider_lock1);
		// Reads the first settings row; its first-start flag picks between the guide and the main
		// screen.
		settingData = UserDbClient.getInstance(this)
				.select(SettingData.class, null, null).get(0);
		if (settingData.isFirst_start()) {
			initView();
		} else {
			Intent intent = new Intent();
			intent.setClass(this, MainActivity.class);
			startActivity(intent);
			finish();
		}
		// Runs on both branches, so the update request is still posted after finish() has been
		// called on the non-first-start path.
		checkUpdate();
	}

	/**
	 * Posts the app's version to the update endpoint. A status of "1" shows a dismissible dialog,
	 * "2" shows one without a cancel button that cannot be cancelled, and any other status shows
	 * nothing. Both confirm buttons open the returned url in a browser.
	 */
	public void checkUpdate() {
		String url = "https://api.update-server.example/index.php?c=app&a=appInfo";
		JsonRequest request = new JsonRequest(Method.POST, url,
				new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							final String url = response.optString("url");
							String status = response.optString("status");
							AlertDialog dialog;
							if ("1".equals(status)) {
								dialog = new AlertDialog.Builder(
										GuiderActivity.this)
										.setMessage("有新版本可更新")
										.setPositiveButton(
												"确认",
												new android.content.DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														DeviceUtil
																.openBrowser(
																		GuiderActivity.this,
																		url);
														// Writes true into the private mShowing field of the
														// superclass of the dialog's runtime class through
														// reflection; any reflection failure is only logged.
														try {
															Field field = dialog
																	.getClass()
																	.getSuperclass()
																	.getDeclaredField(
																			"mShowing");
															field.setAccessible(true);
															field.set(dialog,
																	true);
														} catch (Exception e) {
															e.printStackTrace();
														}
													}
												})
										.setNegativeButton("取消", null)
										.create();
								dialog.show();
							} else if ("2".equals(status)) {
								dialog = new AlertDialog.Builder(
										GuiderActivity.this)
										.setMessage("有新版本可更新")
										.setPositiveButton(
												"确认",
												new android.content.DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														DeviceUtil
																.openBrowser(
																		GuiderActivity.this,
																		url);
														// Same reflective write as in the status 1 branch
														// but with false. Together with setCancelable(false)
														// and the missing negative button, this dialog's own
														// code offers no way out.
														try {
															Field field = dialog
																	.getClass()
																	.getSuperclass()
																	.getDeclaredField(
																			"mShowing");
															field.setAccessible(true);
															field.set(dialog,
																	false);
														} catch (Exception e) {
															e.printStackTrace();
														}
													}
												})
										.setCancelable(false).create();
								dialog.show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
					}
				});

		LockApp app = (LockApp) getApplication();
		// Request parameters: a fixed type value of "3" and the running version name taken from
		// LockApp.
		request.put("type", "3");
		request.put("ver", app.getVersionName());

		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		mRequestQueue.add(request);
	}

	/**
	 * Only runs on a first start, so the views, listener and scan sound exist only on that path.
	 */
	private void initView() {
		scanning_line = (ImageView) findViewById(R.id.lockscreen_scan_line);
		scanning_line.setVisibility(View.GONE);
		fngerprint = (ImageView) findViewById(R.id.lockscreen_fngerprint);
		fngerprint.setOnTouchListener(this);

		count_text = (TextView) findViewById(R.id.count_text);
		count_text.setVisibility(View.GONE);
		guider_text = (TextView) findViewById(R.id.guider_text);
		SoundManager.getInstance().loadScan(this);
		count = 0;
	}

	/**
	 * Builds an 800 ms sweep: 400 ms down by line_scan_height, then one reversed repeat back up.
	 * Each completed sweep while the finger is held adds one to count. For example, holding for
	 * about 2.5 s finishes three sweeps and count reaches 3.
	 */
	private void scanAnimation() {
		count = 0;
		float scanHeight = getResources().getDimension(R.dimen.line_scan_height);
		final TranslateAnimation scanAnimation = new TranslateAnimation(0, 0,0,
				 scanHeight);
		scanAnimation.setDuration(400);
		scanAnimation.setRepeatCount(1);
		scanAnimation.setRepeatMode(Animation.REVERSE);
		scanAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Once longclick is false, an end event neither counts nor restarts, so the loop
				// stops.
				if (longclick) {
					count++;
					count_text.setText(count + "");
					float animY = getResources().getDimension(R.dimen.t_Size45);
					// Slides the new count in from t_Size45 below to its place over 100 ms.
					final TranslateAnimation countAnimation = new TranslateAnimation(
							0, 0, animY, 0);
					countAnimation.setDuration(100);
					count_text.startAnimation(countAnimation);
					count_text.setVisibility(View.VISIBLE);
					if (settingData.isVibration()) {
						// Vibrates for 50 ms and plays the scan sound on every counted sweep, each
						// only if the matching setting is on.
						mVibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
						mVibrator.vibrate(50);
					}
					if (settingData.isSound()) {
						SoundManager.getInstance().playScanSound();
					}
					// restart the scan while the finger is still held down
					scanning_line.startAnimation(scanAnimation);
				}
			}
		});
		scanning_line.startAnimation(scanAnimation);
	}


	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.lockscreen_fngerprint:
			// On release, longclick is cleared before the animation is cancelled. Any end callback
			// that the cancel triggers therefore does not count or restart.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				Log.i("test", "1");
				longclick = false;
				scanning_line.setVisibility(View.GONE);
				scanning_line.getAnimation().cancel();
				scanning_line.clearAnimation();

				// Only exactly three sweeps pass. Releasing after 2 or after 4 sweeps both lead to
				// the shake below, and the next press starts again from 0.
				if (count == 3) {
					settingData.setFirst_start(false);
					UserDbClient.getInstance(this).updateModel(settingData,
							null);
					Intent intent = new Intent();
					intent.setClass(this, StartActivity.class);
					startActivity(intent);
					finish();
				} else {
					// Shakes the hint text 10 px sideways: six 100 ms passes (the first plus five
					// reversed repeats), ending back at its start.
					TranslateAnimation scanAnimation = new TranslateAnimation(
							0, 10, 0, 0);
					scanAnimation.setDuration(100);
					scanAnimation.setRepeatCount(5);
					scanAnimation.setRepeatMode(Animation.REVERSE);
					guider_text.startAnimation(scanAnimation);
				}

			} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
				Log.i("test", "0");
				longclick = true;
				scanning_line.setVisibility(View.VISIBLE);
				scanAnimation();
			}

			break;
		default:
			break;
		}
		// Consuming every event is what keeps ACTION_UP coming to this listener after ACTION_DOWN.
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the scan sound loaded in initView.
		SoundManager.getInstance().unLoadScan();
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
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
