/*
 * Runs a stopwatch in a floating window. The clock state is mStatus, plus mTime (milliseconds from
 * finished runs) and mStartTime (the elapsedRealtime when the current run began). Each button
 * press and onDestroy save that state to SharedPreferences, and onCreate restores it. getPipView
 * must run before any display update, because it inflates the views. If the clock is running, it
 * also restarts a 10 ms ticker that redraws the time. Laps go into RecordDBHelper, and refreshData
 * swaps the list cursor after each change.
 */
package com.galdador.android.floatapp.floatstopwatch;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galdador.android.floatapp2.floatstopwatch.R;
import com.galdador.android.pip.common.FloatAppService;

import java.text.DecimalFormat;

public class StopWatchService extends FloatAppService implements View.OnClickListener {
	private static final String TAG = "StopWatchService";
	
	public final static String SHARED_PREFERENCE_FILE_NAME = "preference_file";
	public final static String CLICK_START_TIME ="start_time";
	public final static String TOTAL_TIME = "total_time";
	public static final int RUNNING = 1;
	public static final int STOPPED = 2;
	public static final int NORMAL = 3;
	public  static final String STATUS = "status";
	/**
	 * Static, so it lives for the whole process. onCreate sets it once it has wiped stale state,
	 * and BootReceiver checks it to avoid clearing a second time.
	 */
	public static boolean sCleared = false;

	private TextView mTimeShow;
	private Button mStartButton;
	private Button mStopButton;
	private Button mResetButton;
	private Button mLapButton;
	private StopWatchLayout mStopWatchLayout = null;
	private RecordList mRecordList = null;

	private Long mTime = 0l;
	private Long mStartTime = 0L;
	/**
	 * A no-argument Handler binds to the looper of the thread that creates the service, so
	 * updateTimer runs on that thread and may touch views.
	 */
	private Handler handler = new Handler();
	private int mStatus = NORMAL;
	private RecordDBHelper mRecordDBHelper = null;
	private RecordCursorAdapter mRecordCursorAdapter = null;

	@Override
	public void onCreate() {
		Log.d(TAG,"StopWatchService start");
		super.onCreate();
		SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
		// A missing STATUS key means there is no saved run, so the service starts in NORMAL.
		mStatus = sharedPreferences.getInt(STATUS, NORMAL );
		if (mStatus != NORMAL) {
			mStartTime = sharedPreferences.getLong(CLICK_START_TIME,0L);
			mTime = sharedPreferences.getLong(TOTAL_TIME,0L);
			// elapsed time restarts at boot, so a later start time means the saved state is stale
			if (SystemClock.elapsedRealtime() < mStartTime) {
				removeSharedPreferences(sharedPreferences, this);
				mStatus = NORMAL;
				mTime = 0l;
				mStartTime = 0l;
				sCleared = true;
			}
		}
		super.startForeground(0,null);
	}
	
	@Override
	public View getPipView() {
		// This assigns the view fields that setTime, setTimeText and onClick use, so those must
		// not run before this method.
		mStopWatchLayout  = (StopWatchLayout)View.inflate(this, R.layout.main, null);
		mTimeShow = (TextView)mStopWatchLayout.findViewById(R.id.timerTextView);
		mStartButton = (Button) mStopWatchLayout.findViewById(R.id.start);
		mStopButton=(Button) mStopWatchLayout.findViewById(R.id.stop);
		mResetButton=(Button) mStopWatchLayout.findViewById(R.id.reset);
		mLapButton=(Button) mStopWatchLayout.findViewById(R.id.lap);
		mRecordList = (RecordList)mStopWatchLayout.findViewById(R.id.listView);
		updateList();

		mStartButton.setOnClickListener(this);
		mStopButton.setOnClickListener(this);
		mResetButton.setOnClickListener(this);
		mLapButton.setOnClickListener(this);

		// For STOPPED, this shows the saved total. For RUNNING, the ticker posted below replaces
		// it with the live value within about 10 ms.
		setTime(mTime);

		if (mStatus == RUNNING) {
			// Removing first keeps a single ticker chain, even if this view is rebuilt while the
			// clock is running.
			handler.removeCallbacks(updateTimer);
			handler.postDelayed(updateTimer, 10);
			mStartButton.setVisibility(View.GONE);
			mStopButton.setVisibility(View.VISIBLE);
			mLapButton.setVisibility(View.VISIBLE);
			mResetButton.setVisibility(View.GONE);
		} else {
			mStartButton.setVisibility(View.VISIBLE);
			mStopButton.setVisibility(View.GONE);
			mLapButton.setVisibility(View.GONE);
			mResetButton.setVisibility(View.VISIBLE);
		}

		return mStopWatchLayout;
	}

	private void updateList() {
		if (mRecordDBHelper == null) {
			mRecordDBHelper =  new RecordDBHelper(this);
		}
		Cursor c = mRecordDBHelper.getAllData();
		// autoRequery is true, and this list gets a brand-new adapter each time the view is built.
		mRecordCursorAdapter = new RecordCursorAdapter(this,c,true);
		mRecordList.setAdapter(mRecordCursorAdapter);
	}

	@Override
	public void onDestroy() {
		Log.d(TAG,"onDestroy");
		super.onDestroy();
		// The ticker is stopped before saving, so it does not keep reposting after the service is
		// destroyed.
		handler.removeCallbacks(updateTimer);
		saveCurrentData();
	}

	private void saveCurrentData() {
		SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// A NORMAL state drops all three keys, so the next onCreate starts from zero. Otherwise
		// the keys hold what onCreate needs to resume, and commit writes them synchronously.
		if (mStatus != STOPPED && mStatus != RUNNING) {
			editor.remove(TOTAL_TIME);
			editor.remove(STATUS);
			editor.remove(CLICK_START_TIME);
		} else {
			editor.putLong(TOTAL_TIME, mTime);
			editor.putLong(CLICK_START_TIME,mStartTime);
			editor.putInt(STATUS,mStatus);
		}
		editor.commit();
	}


	@Override
	public void onCloseButtonClick() {
		Log.d(TAG,"onCloseButtonClick");
		super.onCloseButtonClick();
	}

	@Override
	public void setPipView() {
		super.setPipView();
		// The padding is adjusted only once the inflated layout is attached to a parent.
		if (mStopWatchLayout != null && mStopWatchLayout.getParent() != null) {
			ViewGroup parent = (ViewGroup) mStopWatchLayout.getParent();
			ViewGroup.LayoutParams layoutParams = parent.getLayoutParams();
			int padding = getResources().getDimensionPixelSize(R.dimen.record_list_padding);
			parent.setLayoutParams(layoutParams);
			mFloatWindow.setPadding(0, mFloatWindow.getPaddingTop(), 0, padding);
		}
	}

	@Override
	public void onSwitchButtonClick() {
		Log.d(TAG, "onSwitchButtonClick");
		super.onSwitchButtonClick();
	}

	private void setTime(Long time){
		DecimalFormat nf = new DecimalFormat("00");
		// Example: 3723456 ms gives ms=45, totalSec=3723, hours=1, minutes=123/60=2 and seconds=3,
		// which prints "01:02:03.45". Hours above 99 print with more than two digits.
		Long ms = time % 1000 / 10;
		Long totalSec = time / 1000;
		Long hours = totalSec / 3600;
		Long minutes = totalSec % 3600 / 60;
		Long seconds = totalSec % 3600 % 60;
		String text = nf.format(hours) + ":" + nf.format(minutes) + ":" 
				+ nf.format(seconds)+"." +nf.format(ms);
		setTimeText(text);
	}

	private void setTimeText(String text) {
		SpannableString spannableText = new SpannableString(text);
		// The span styles only the last two characters, the hundredths of a second.
		spannableText.setSpan(new TextAppearanceSpan(this,R.style.TimeTextStyle), text.length() - 2, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mTimeShow.setText(spannableText, TextView.BufferType.SPANNABLE);
	}
	
	/**
	 * This uses the same format as setTime but returns the plain text, which is what lap rows
	 * store.
	 */
	private String getTimeString(Long time) {
		DecimalFormat nf = new DecimalFormat("00");
		Long ms = time % 1000 / 10;
		Long totalSec = time / 1000;
		Long hours = totalSec / 3600;
		Long minutes = totalSec % 3600 / 60;
		Long seconds = totalSec % 3600 % 60;
		return nf.format(hours) + ":" + nf.format(minutes) + ":" 
				+ nf.format(seconds)+"." +nf.format(ms);
	}

	private Runnable updateTimer = new Runnable() {
		public void run() {
			Long currentTime = SystemClock.elapsedRealtime();
			// Example: with mTime=5000, a start at 10000 and now at 12500, the total is 7500,
			// which shows as "00:00:07.50".
			Long totalTime = mTime + currentTime - mStartTime;
			setTime(totalTime);
			// The runnable reposts itself every 10 ms until removeCallbacks breaks the chain.
			handler.postDelayed(updateTimer, 10);
		}
	};

	@Override
	public boolean isShowContainerFrameLine() {
		return false;
	}

	@Override
    public int getAppIcon() {
        return R.drawable.app_icon_stopwatch_left_corner;
    }

    @Override
    public boolean isSupportResizeFeature() {
        return false;
    }

    @Override
    public int getDefaultWidth() {
        return getResources().getDimensionPixelSize(R.dimen.window_width);
    }

    @Override
    public int getDefaultHeight() {
        return getResources().getDimensionPixelSize(R.dimen.window_height);
    }

    @Override
    public String getFloatAppPackageName() {
        return "com.galdador.android.floatapp2.floatstopwatch";
    }

    @Override
    public String getFloatAppClassName() {
        return "com.galdador.android.floatapp.floatstopwatch.StopWatchService";
    }

	@Override
	public void onClick(View v) {
		if(v == mStartButton) {
			handler.removeCallbacks(updateTimer);
			// Only the start mark moves; mTime is kept, so a run that resumes after stopping adds
			// to the earlier total.
			mStartTime = SystemClock.elapsedRealtime();
			handler.postDelayed(updateTimer, 10);
			mStartButton.setVisibility(View.GONE);
			mStopButton.setVisibility(View.VISIBLE);
			mLapButton.setVisibility(View.VISIBLE);
			mResetButton.setVisibility(View.GONE);
			mStatus = RUNNING;
			saveCurrentData();
		} else if (v == mStopButton) {
			handler.removeCallbacks(updateTimer);
			mStartButton.setVisibility(View.VISIBLE);
			mStopButton.setVisibility(View.GONE);
			mLapButton.setVisibility(View.GONE);
			mResetButton.setVisibility(View.VISIBLE);
			// This folds the finished run into mTime. For example, with mTime=2000, a start at
			// 10000 and a stop at 13000, mTime becomes 5000. mStartTime is also moved to now, so
			// the saved pair stays consistent.
			mTime = mTime + SystemClock.elapsedRealtime() - mStartTime;
			mStartTime = SystemClock.elapsedRealtime();
			mStatus = STOPPED;
			saveCurrentData();
		} else if (v == mResetButton) {
			handler.removeCallbacks(updateTimer);
			// Reset zeroes the clock, deletes every lap and returns to NORMAL. The saveCurrentData
			// call then removes the saved keys.
			mTime = 0L;
			setTimeText("00:00:00.00");
			mStartButton.setVisibility(View.VISIBLE);
			mStopButton.setVisibility(View.GONE);
			mLapButton.setVisibility(View.GONE);
			mResetButton.setVisibility(View.VISIBLE);
			mStatus = NORMAL;
			if (mRecordDBHelper == null){
				mRecordDBHelper = new RecordDBHelper(this);
			}
			mRecordDBHelper.deleteAllData();
			refreshData();
			saveCurrentData();
		} else if (v == mLapButton) {
			ContentValues values = new ContentValues();
			// The lap value is the live total, computed with the ticker's formula and stored as
			// formatted text.
			values.put(RecordDBHelper.TIME, getTimeString(mTime + SystemClock.elapsedRealtime() - mStartTime));
			if (mRecordDBHelper == null){
				mRecordDBHelper = new RecordDBHelper(this);
			}
			mRecordDBHelper.insert(values);
			refreshData();
		}
	}
	
	/**
	 * Static, so BootReceiver can use it without a service instance. It deletes all laps and the
	 * three saved clock keys.
	 */
	public static void removeSharedPreferences(SharedPreferences sharedPreferences,Context context) {
		RecordDBHelper recordDBHelper =  new RecordDBHelper(context);
		recordDBHelper.deleteAllData();
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.remove(TOTAL_TIME);
		editor.remove(STATUS);
		editor.remove(CLICK_START_TIME);
		editor.commit();
	}
	
	private void refreshData() {
		Cursor c = mRecordDBHelper.getAllData();
		// changeCursor closes the previous cursor. When fewer than 5 records remain, destoryView
		// and refreshUI are then called.
		mRecordCursorAdapter.changeCursor(c);
		if (c.getCount() < 5) {
			destoryView();
			refreshUI();
		}
	}

	public boolean getAppButtonVisibility() {
		return false;
	}
	
	@Override
	public int[] getFloatAppSize() {
		int[] floatAppSize;
		// Only record counts of 0, 1 and 2 replace index 1 (the height) with a matching dimension.
		// A count of 3 or more keeps the superclass size unchanged, and a list that is not yet
		// inflated counts as 0.
		if (mRecordList == null || mRecordList.getCount() < 3) {
			floatAppSize = super.getFloatAppSize();
			switch (mRecordList == null?0:mRecordList.getCount()) {
			case 0:
				floatAppSize[1]=getResources().getDimensionPixelSize(R.dimen.window_height_0_item);
				break;
			case 1:
				floatAppSize[1]=getResources().getDimensionPixelSize(R.dimen.window_height_1_item);
				break;
			case 2:
				floatAppSize[1]=getResources().getDimensionPixelSize(R.dimen.window_height_2_item);
				break;
            case 3:
                floatAppSize[1] = getResources().getDimensionPixelSize(R.dimen.window_height_3_item);
                break;
			}
		} else {
			floatAppSize = super.getFloatAppSize();
		}
		return floatAppSize;
	}
	
	public void onTrimMemory(int level) { 
		Log.v(TAG, "onTrimMemory="+level );
	    super.onTrimMemory(level);
	}
	/**
	 * Logs the intent, then returns the superclass result unchanged.
	 */
	public boolean onUnbind(Intent intent) {
		Log.v(TAG, "onUnbind="+intent.toString());
	    return super.onUnbind(intent);
	}
	
	public void onLowMemory() {
		Log.v(TAG, "onLowMemory");
	    super.onLowMemory();
	}
}
