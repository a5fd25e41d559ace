/*
 * When a broadcast arrives, deletes all lap records and the saved stopwatch state, unless
 * StopWatchService already cleared that stale state in this same process.
 */
package com.galdador.android.floatapp.floatstopwatch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class BootReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(StopWatchService.SHARED_PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
		if (!StopWatchService.sCleared) {
			StopWatchService.removeSharedPreferences(sharedPreferences, context);
		}
	}
}
