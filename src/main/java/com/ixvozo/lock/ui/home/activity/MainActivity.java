/*
 * Shows the lock screen's home page: a clock, a date line, a mood text, the chosen background and
 * the chosen lock-style image, plus four buttons that open the settings screens. The starting look
 * comes from the first stored SettingData row. After that, HashMap events posted on the shared
 * event bus change the same views in place. A background thread reads the time once a minute and
 * hands it to a main-thread Handler, which formats the clock and date. At startup an index request
 * stores the server's "entities" string, and pressing back opens the ad screen with it.
 */
package com.ixvozo.lock.ui.home.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvozo.ilock.R;
import com.ixvozo.lock.api.CmSApi;
import com.ixvozo.lock.db.UserDbClient;
import com.ixvozo.lock.event.EventBus;
import com.ixvozo.lock.model.SettingData;
import com.ixvozo.lock.ui.background.activity.BackGroundActivity;
import com.ixvozo.lock.ui.more.activity.MoreActivity;
import com.ixvozo.lock.ui.style.activity.StyleActivity;
import com.ixvozo.lock.ui.word.activity.LockWordActivity;
import com.ixvozo.lock.ui.word.activity.util.TextSizeUtil;
import com.ixvozo.lock.util.NetworkUtility;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;
import com.squareup.otto.ThreadEnforcer;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.HashMap;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements View.OnClickListener
{
	
	private LinearLayout main_word;
	private LinearLayout main_picture;
	private LinearLayout main_style;
	private LinearLayout main_more;
	private LinearLayout main_screen_bg;
	private TextView mood_text;
	private TextView day_text;
	private TextView time_text;
	private ImageView lock_style_bg;
	
	private SettingData settingData;
	private ImageView lock_finger;
	
	private Handler timeHandler;
	private Thread mClockThread;
	/**
	 * Message code that marks a clock update; the handler ignores any other code.
	 */
	private final int GUINOTIFIER = 0x1234;
	/**
	 * These time fields are written by the clock thread and read by the handler on the main thread
	 * after each message.
	 */
	private int mMinutes;
	private int mHour;
	private String[] weeks = null;
	private int mDayofWeek;
	private int mDay;
	private int mMonth;
	private Calendar mCalendar;
	CmSApi api;
	/**
	 * Values of the background type, compared against both the stored setting and the "type" key
	 * of background events.
	 */
	private String FILE = "file";
	private String DEFAULT_IMG = "default_img";
	private String COLOR = "color";
	private String DIY_IMG = "diy_img";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_main);
		// initData must run first, because initView reads settingData.
		initData();
		initView();
		// The handler is created before the thread starts, so the thread never posts to a null
		// handler.
		initTimeHandler();
		EventBus.getEventBus("EVENTBUS_COMMON", ThreadEnforcer.MAIN).register(this);
		api = new CmSApi(this);
		// Clears entities to "" before the request, so onKeyDown skips the ad until a successful
		// response replaces it.
		loadAdData();
	}

	private void initView()
	{
		mood_text = (TextView)findViewById(R.id.mood_text);
		mood_text.setTextSize(TextSizeUtil.Sp2Float(this, settingData.getTextSize()));
		mood_text.setText(settingData.getMoodText());
		mood_text.setTextColor(settingData.getTextColor());
		
		day_text = (TextView)findViewById(R.id.day_text);
		day_text.setTextColor(settingData.getTextColor());
		
		time_text = (TextView)findViewById(R.id.time_text);
		time_text.setTextColor(settingData.getTextColor());
		
		main_word = (LinearLayout)findViewById(R.id.main_word);
		main_word.setOnClickListener(this);
		main_picture = (LinearLayout)findViewById(R.id.main_picture);
		main_picture.setOnClickListener(this);
		main_style = (LinearLayout)findViewById(R.id.main_style);
		main_style.setOnClickListener(this);
		main_more = (LinearLayout)findViewById(R.id.main_more);
		main_more.setOnClickListener(this);
		
		main_screen_bg = (LinearLayout)findViewById(R.id.main_screen_bg);
		String type = settingData.getBackground_type();
		if(COLOR.equals(type))
		{
			String content = settingData.getBackground_content();
			// The content is a decimal ARGB int stored as a string, e.g. "-16777216" gives opaque
			// black (0xFF000000).
			int color = Integer.valueOf(content);
			main_screen_bg.setBackgroundColor(color);
		}
		else if(DEFAULT_IMG.equals(type))
		{
			String content = settingData.getBackground_content();
			int drawable = Integer.valueOf(content);
			main_screen_bg.setBackgroundResource(drawable);
		}
		else if(DIY_IMG.equals(type))
		{
			String filepath = settingData.getBackground_content();
			// Decodes the file synchronously on the main thread before setting it as the
			// background.
			Bitmap bitmap = ImageLoader.getInstance().loadImageSync(filepath);
			BitmapDrawable bd = new BitmapDrawable(bitmap);
			main_screen_bg.setBackground(bd);
		}
		
		lock_style_bg = (ImageView)findViewById(R.id.lock_style_bg);
		String lock_style = settingData.getLock_type();
		lock_finger = (ImageView)findViewById(R.id.lock_finger);
		if("lock_fnger".equals(lock_style))
		{
			lock_style_bg.setImageResource(R.drawable.qn_fngerprint);
			lock_finger.setVisibility(View.VISIBLE);
		}
		else if("lock_gesture".equals(lock_style))
		{
			lock_style_bg.setImageResource(R.drawable.qn_bg6x);
			lock_finger.setVisibility(View.GONE);
		}
		else if("lock_text".equals(lock_style))
		{
			lock_style_bg.setImageResource(R.drawable.qn_bg420);
			lock_finger.setVisibility(View.GONE);
		}
		
	}

	private void initData()
	{
		// Uses the first SettingData row; an empty table makes get(0) throw, so a row must already
		// exist.
		settingData = UserDbClient.getInstance(this).select(SettingData.class, null, null).get(0);
		// Indexed by Calendar.DAY_OF_WEEK minus one, so the array is expected to start at Sunday.
		weeks = this.getResources().getStringArray(R.array.week);
	}
	
	private void initTimeHandler()
	{
		// Created on the main thread, so handleMessage runs there and may touch the views.
		timeHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch(msg.what)
				{
					case GUINOTIFIER:
						String mHourStr;
						String mMinutesStr;
						// Pads one-digit values: hour 7 and minute 5 show as "07 : 05", while 14
						// stays "14".
						if(mHour < 10)
						{
							mHourStr = "0" + mHour;
						}
						else
						{
							mHourStr = "" + mHour;
						}
						if(mMinutes < 10)
						{
							mMinutesStr = "0" + mMinutes;
						}
						else
						{
							mMinutesStr = "" + mMinutes;
						}
						time_text.setText(mHourStr + " : " + mMinutesStr);
						// DAY_OF_WEEK runs from 1 (Sunday) to 7, so Sunday reads weeks[0]; mMonth
						// is already 1-based.
						day_text.setText(weeks[mDayofWeek - 1] + "  " + mMonth +
								getResources().getString(R.string.month) +
								mDay + getResources().getString(R.string.day));
						break;
					default:
						break;
				}
				
				super.handleMessage(msg);
			}
		};
		mClockThread = new LooperThread();
		mClockThread.start();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Interrupting the sleeping clock thread makes sleep throw InterruptedException, which the
		// catch takes, and the loop ends.
		mClockThread.interrupt();
		api.stop();
		EventBus.getEventBus("EVENTBUS_COMMON", ThreadEnforcer.MAIN).unregister(this);
	}

	@Override
	public void onClick(View v)
	{
		Intent intent = new Intent();
		switch(v.getId())
		{
			case R.id.main_word:
				intent.setClass(this, LockWordActivity.class);
				break;
				
			case R.id.main_picture:
				intent.setClass(this, BackGroundActivity.class);
				break;
				
			case R.id.main_style:
				intent.setClass(this, StyleActivity.class);
				break;
				
			case R.id.main_more:
				intent.setClass(this, MoreActivity.class);
				break;
				
			default:
				break;
		}
		startActivity(intent);
	}
	
	@Subscribe
	public void onBackGroundChangeEvent(HashMap<String, String> map)
	{
		// Otto delivers each posted HashMap to every HashMap subscriber here, so each handler
		// checks the "event" key and ignores all others.
		String event = map.get("event");
		if("BACK_GROUND_CHANGE".equals(event))
		{
			String type = map.get("type");
			// A "file" change is ignored here and leaves the background as it is.
			if(FILE.equals(type))
			{
				return;
			}
			if(COLOR.equals(type))
			{
				String colorstr = map.get("color");
				// Parsed the same way as the stored colour in initView: a decimal, signed ARGB
				// int.
				int colorint = Integer.valueOf(colorstr);
				main_screen_bg.setBackgroundColor(colorint);
			}
			else if(DEFAULT_IMG.equals(type))
			{
				String drawablestr = map.get("drawable");
				int drawable = Integer.valueOf(drawablestr);
				main_screen_bg.setBackgroundResource(drawable);
			}
			else if(DIY_IMG.equals(type))
			{
				String filepath = map.get("filepath");
				Bitmap bitmap = ImageLoader.getInstance().loadImageSync(filepath);
				BitmapDrawable bd = new BitmapDrawable(bitmap);
				main_screen_bg.setBackground(bd);
			}
		}
	}
	
	@Subscribe
	public void onTextSizeChangeEvent(HashMap<String, String> map)
	{
		String event = map.get("event");
		if("TEXT_SIZE_CHANGE".equals(event))
		{
			
			String size = map.get("size");
			
			// The size arrives in the same units as settingData.getTextSize() and goes through the
			// same conversion.
			int sizeValue = Integer.valueOf(size);
			
			float textSize = TextSizeUtil.Sp2Float(this, sizeValue);
			
			mood_text.setTextSize(textSize);
		}
	}
	
	@Subscribe
	public void onTextColorChangeEvent(HashMap<String, String> map)
	{
		String event = map.get("event");
		if("TEXT_COLOR_CHANGE".equals(event))
		{
			
			String colorstr = map.get("color");
			
			// One colour is applied to all three text views, matching what initView does.
			int color = Integer.valueOf(colorstr);
			
			mood_text.setTextColor(color);
			day_text.setTextColor(color);
			time_text.setTextColor(color);
		}
	}
	
	@Subscribe
	public void onModTextChangeEvent(HashMap<String, String> map)
	{
		String event = map.get("event");
		if("MOD_TEXT_CHANGE".equals(event))
		{
			
			String modText = map.get("modtext");
			
			mood_text.setText(modText);
		}
	}

	@Subscribe
	public void onStyleChangeEvent(HashMap<String, String> map)
	{
		String event = map.get("event");
		if("STYLE_CHANGE".equals(event))
		{
			
			String style = map.get("style");
			
			// Same mapping as initView: only the "lock_fnger" style shows the finger image.
			if("lock_fnger".equals(style))
			{
				lock_style_bg.setImageResource(R.drawable.qn_fngerprint);
				lock_finger.setVisibility(View.VISIBLE);
			}
			else if("lock_gesture".equals(style))
			{
				lock_style_bg.setImageResource(R.drawable.qn_bg6x);
				lock_finger.setVisibility(View.GONE);
			}
			else if("lock_text".equals(style))
			{
				lock_style_bg.setImageResource(R.drawable.qn_bg420);
				lock_finger.setVisibility(View.GONE);
			}
		}
	}
	
	class LooperThread extends Thread
	{
		@Override
		public void run()
		{
			super.run();
			try
			{
				// Runs about once a minute from the time the thread started, not on minute
				// boundaries, so the clock can lag by up to a minute.
				while(true)
				{
					long time = System.currentTimeMillis();
					Calendar mCalendar = Calendar.getInstance();
					mCalendar.setTimeInMillis(time);
					mHour = mCalendar.get(Calendar.HOUR_OF_DAY);
					mMinutes = mCalendar.get(Calendar.MINUTE);
					// Calendar.MONTH is 0-based (January is 0), hence the +1.
					mMonth = mCalendar.get(Calendar.MONTH) + 1;
					mDay = mCalendar.get(Calendar.DAY_OF_MONTH);
					mDayofWeek = mCalendar.get(Calendar.DAY_OF_WEEK);
					Message m = new Message();
					m.what = GUINOTIFIER;
					timeHandler.sendMessage(m);
					// An interrupt during sleep raises an exception and leaves the loop; the
					// interrupted() check covers an interrupt that lands while the thread is
					// awake.
					Thread.sleep(60 * 1000);
					if(interrupted())
					{
						break;
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onResume()
	{
	    super.onResume();
	    
	    MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause()
	{
	       super.onPause();
	       
	       MobclickAgent.onPause(this);
	}
	
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The ad screen opens only on back with a network and with entities that are not empty;
		// super.onKeyDown is called in every case.
		if(keyCode == KeyEvent.KEYCODE_BACK && NetworkUtility.isAvailable(this))
		{
			Intent intent = new Intent(this, ADActivity.class);
			if(!"".equals(entities))
			{
				intent.putExtra("entities", entities);
				startActivityForResult(intent, requestCode);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Holds the "entities" string from the index response; it is "" until a request succeeds.
	 */
	private String entities;
	private int requestCode = 0x1;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The ad screen closes this activity by returning RESULT_OK with "finish" set to "2".
		if(RESULT_OK == resultCode)
		{
			String finish = data.getStringExtra("finish");
			if("2".equals(finish))
			{
				this.finish();
			}
		}
	}
	//加载数据
	private void loadAdData()
	{
		entities = "";
		try
		{
			api.getIndexData(new AjaxCallBack<Object>()
			{
				public void onStart()
				{
				
				}
				
				public void onSuccess(Object t)
				{
					try
					{
						// The response body is parsed from its toString form; the code is compared
						// as the string "200", not as a number.
						JSONObject jsonObject = new JSONObject(t.toString());
						String code = jsonObject.getString("code");
						if("200".equals(code))
						{
							entities = jsonObject.getString("entities");
						}
					}
					catch(JSONException e)
					{
						e.printStackTrace();
					}
				}
				
				// On failure entities stays "", so back never opens the ad screen.
				public void onFailure(Throwable t, int errorNo, String strMsg)
				{
				
				}
			});
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
