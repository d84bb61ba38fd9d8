/*
 * Shows the first advert from the JSON passed in the "entities" extra and lets the user download
 * and install its APK. Tapping the title, image or download area installs the file if it already
 * exists in external storage. Otherwise it starts a DownloadManager download, or checks the one
 * already pending, and registers a completion receiver once. The download id stays in default
 * shared preferences under DL_ID until the download succeeds or fails. The cancel and exit buttons
 * return "finish" as "1" or "2" to the caller. Key presses are swallowed, so the screen can only
 * be left through those buttons.
 */
package com.ixvozo.lock.ui.home.activity;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.DownloadManager.Query;
import android.app.DownloadManager.Request;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvozo.ilock.R;
import com.ixvozo.lock.imageload.ImageLoaderCallBack;
import com.ixvozo.lock.imageload.ImageLoaderClient;
import com.ixvozo.lock.ui.home.module.Advert;
import com.ixvozo.lock.util.BitmapUtility;
import com.ixvozo.lock.util.FileUtils;
import com.ixvozo.lock.util.NetworkUtility;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ADActivity extends Activity implements OnClickListener {
	/**
	 * Preference key that holds the DownloadManager id of the pending download; its presence means
	 * a download has already been started.
	 */
	private static final String DL_ID = "downloadId";
	private DownloadManager downloadManager;
	private SharedPreferences prefs;
	private ArrayList<Advert> adverts;
	/**
	 * Set once the completion receiver is registered, so it is registered only once and
	 * unregistered in onDestroy only if it was registered.
	 */
	private boolean registered;
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Logs the id of whichever download completed, then checks only the stored DL_ID
			// download, whatever that id is.
			Log.v("intent", "" + intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0));
			queryDownloadStatus();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_ad);
		downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		adverts = new ArrayList<Advert>();
		String entities = getIntent().getStringExtra("entities");

		LinearLayout ad_down = (LinearLayout) findViewById(R.id.ad_down);
		ad_down.setOnClickListener(this);
		RelativeLayout id_cancle = (RelativeLayout) findViewById(R.id.id_cancle);
		id_cancle.setOnClickListener(this);
		RelativeLayout id_exit = (RelativeLayout) findViewById(R.id.id_exit);
		id_exit.setOnClickListener(this);

		// Touches outside the window do not close it, matching the swallowed keys in onKeyDown.
		setFinishOnTouchOutside(false);
		if (entities != null && !"".equals(entities)) {
			parseADdata(entities);
			// Only the first parsed advert is shown and acted on.
			final Advert advert = adverts.get(0);
			final TextView ad_title = (TextView) findViewById(R.id.ad_title);
			ad_title.setText(advert.getName());
			ad_title.setOnClickListener(this);

			ImageView ad_background = (ImageView) findViewById(R.id.ad_background);
			ad_background.setOnClickListener(this);
			ImageLoaderClient client = new ImageLoaderClient(this);
			client.loadImage(advert.getIcon(),
					ad_background, new ImageLoaderCallBack() {

						@Override
						public void ImageLoadFail(View view, Bitmap bitmap) {
						}

						@Override
						public void ImageLoadComplete(View view, Bitmap bitmap) {
							// Clears the image source and sets the loaded bitmap, scaled to the
							// Size295 by Size185 dimensions, as the view's background instead.
							if (view instanceof ImageView) {
								((ImageView) view).setImageDrawable(null);
								((ImageView) view)
										.setBackgroundDrawable(new BitmapDrawable(
												BitmapUtility
														.extractThumbnail(
																bitmap,
																(int) getResources()
																		.getDimension(
																				R.dimen.Size295),
																(int) getResources()
																		.getDimension(
																				R.dimen.Size185),
																0)));
							}
						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.ad_title:
		case R.id.ad_background:
		case R.id.ad_down:
			if (NetworkUtility.isAvailable(this)) {
				// The advert's pack value is used as the download URL. The file name is the advert
				// name plus ".apk", which is the same path installApk reads from the external
				// storage root.
				if (adverts.size() > 0) {
					Advert advert = adverts.get(0);
					String pack = advert.getPack();
					String apkPath = Environment.getExternalStorageDirectory()
							+ "/" + advert.getName() + ".apk";
					if (FileUtils.checkFileExist(apkPath)) {
						installApk(advert.getName() + ".apk");
					} else {
						// With a DL_ID already stored, a second tap only checks the existing
						// download, so no duplicate download is started.
						if (!prefs.contains(DL_ID)) {
							download(this, pack, advert.getName() + ".apk",
									advert.getName());
						} else {
							queryDownloadStatus();
						}
						if (!registered) {
							registerReceiver(
									receiver,
									new IntentFilter(
											DownloadManager.ACTION_DOWNLOAD_COMPLETE));
							registered = true;
						}
					}
				}
			} else {
				Toast.makeText(this, "网络不可用", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.id_cancle:
			intent.putExtra("finish", "1");
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;
		case R.id.id_exit:
			intent.putExtra("finish", "2");
			setResult(Activity.RESULT_OK, intent);
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (registered) {
			unregisterReceiver(receiver);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true for every key consumes back and all other keys.
		return true;
	}

	/**
	 * Fills adverts from the "adverts" array. A missing name, icon or pack makes getString throw,
	 * which ends the loop and keeps only the adverts parsed before it.
	 */
	private void parseADdata(String entities) {
		try {
			JSONObject json = new JSONObject(entities);
			JSONArray adArray = json.getJSONArray("adverts");
			for (int i = 0; i < adArray.length(); i++) {
				JSONObject object = adArray.getJSONObject(i);
				Advert advert = new Advert();
				advert.setName(object.getString("name"));
				advert.setIcon(object.getString("icon"));
				advert.setPack(object.getString("pack"));
				adverts.add(advert);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * From Honeycomb on, it queues the file on Wi-Fi or mobile data, not roaming, with a
	 * notification shown on completion, and stores the returned id under DL_ID. Older versions
	 * just open the URL in a viewer and store no id.
	 */
	public void download(Context mContext, String url, String filename,
			String title) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			DownloadManager downloadManager = (DownloadManager) mContext
					.getSystemService(Context.DOWNLOAD_SERVICE);
			Request request = new Request(Uri.parse(url));
			request.setAllowedNetworkTypes(Request.NETWORK_MOBILE
					| Request.NETWORK_WIFI);
			request.setAllowedOverRoaming(false);
			request.setTitle(title);
			request.setNotificationVisibility(Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			request.setDestinationInExternalPublicDir("", filename);
			try {
				long id = downloadManager.enqueue(request);
				prefs.edit().putLong(DL_ID, id).commit();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
			}
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			mContext.startActivity(intent);
		}
	}

	private void queryDownloadStatus() {
		Query q = new Query();
		// If DL_ID is absent, the filter uses id 0.
		q.setFilterById(prefs.getLong(DL_ID, 0));
		Cursor c = downloadManager.query(q);
		if (c.moveToFirst()) {
			switch (c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
			// Paused and pending fall through, so a paused download logs all three labels. None of
			// these states changes anything.
			case DownloadManager.STATUS_PAUSED:
				Log.v("down", "STATUS_PAUSED");
			case DownloadManager.STATUS_PENDING:
				Log.v("down", "STATUS_PENDING");
			case DownloadManager.STATUS_RUNNING:
				Log.v("down", "STATUS_RUNNING");
				// 正在下载，不做任何事情
				break;
			case DownloadManager.STATUS_SUCCESSFUL:
				Log.v("down", "下载完成");
				// 完成
				Advert advert = adverts.get(0);
				installApk(advert.getName() + ".apk");
				// clear() removes every key in the default preferences, not only DL_ID; this is
				// what lets the next tap start a fresh download.
				prefs.edit().clear().commit();
				break;
			case DownloadManager.STATUS_FAILED:
				Log.v("down", "STATUS_FAILED");
				// 清除已下载的内容
				downloadManager.remove(prefs.getLong(DL_ID, 0));
				prefs.edit().clear().commit();
				break;
			}
		}
		c.close();
	}

	/**
	 * Opens the APK at the external storage root with the package-archive MIME type, handing the
	 * install to whatever activity handles it.
	 */
	private void installApk(String apkName) {
		String apkPath = Environment.getExternalStorageDirectory() + "/"
				+ apkName;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

}
