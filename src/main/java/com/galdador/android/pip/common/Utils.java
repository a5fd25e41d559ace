/*
 * Static helpers for a floating window. They store its position and size in the private
 * preferences file "float_app_preference", with separate keys for portrait (p_ prefix) and every
 * other orientation (l_ prefix). Each call picks the key set through checkIsPortraitMode, so a
 * value saved in portrait is read back only while the device is in portrait. The getters return -1
 * for anything never saved. Other helpers read display dimensions and the status bar height, and
 * swap a view's background without losing its padding.
 */
package com.galdador.android.pip.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.Field;

public class Utils {
	private static final String TAG = "Utils";
	
	
	public static void saveFloatAppLocation(Context context, int x, int y)
	{
		SharedPreferences preferences = context.getSharedPreferences("float_app_preference", Activity.MODE_PRIVATE);
		Editor editor = preferences.edit();
		// Landscape and undefined orientations both fall through to the l_ keys.
		if (checkIsPortraitMode(context))
		{
			editor.putInt ("p_floatapp_location_x", x);
			editor.putInt ("p_floatapp_location_y", y);
			// commit writes synchronously, so a getter called right after sees the new values.
			editor.commit();
		}
		else
		{
			editor.putInt ("l_floatapp_location_x", x);
			editor.putInt ("l_floatapp_location_y", y);
			editor.commit();
		}
	}
	
	
	public static void saveFloatAppSize(Context context, int w, int h)
	{
		SharedPreferences preferences = context.getSharedPreferences("float_app_preference", Activity.MODE_PRIVATE);
		Editor editor = preferences.edit();
		
		if (checkIsPortraitMode(context))
		{
			editor.putInt ("p_floatapp_width", w);
			editor.putInt ("p_floatapp_height", h);
		}
		else
		{
			editor.putInt ("l_floatapp_width", w);
			editor.putInt ("l_floatapp_height", h);
		}
		
		// One commit covers whichever branch ran.
		editor.commit();
	}
	
	
	/**
	 * Returns the saved float app size for the current orientation,
	 * or -1 for each value that has not been saved.
	 * 
	 * @param context
	 * @return [0]: width
	 *         [1]: height
	 */
	public static int[] getFloatAppSize(Context context)
	{
		// The -1 seeds are overwritten in both branches, but getInt's -1 default keeps them for
		// missing keys. For example, after saveFloatAppSize(ctx, 300, 200) in portrait, a call in
		// landscape still returns {-1, -1}.
		int[] floatAppSize = {-1, -1};
		SharedPreferences preferences = context.getSharedPreferences("float_app_preference", Activity.MODE_PRIVATE);
		
		if (checkIsPortraitMode(context))
		{
			floatAppSize[0] = preferences.getInt("p_floatapp_width", -1);
			floatAppSize[1] = preferences.getInt("p_floatapp_height", -1);
		}
		else
		{
			floatAppSize[0] = preferences.getInt("l_floatapp_width", -1);
			floatAppSize[1] = preferences.getInt("l_floatapp_height", -1);
		}
		
		return floatAppSize;
	}

	
	/**
	 * Get the coordinate of the upper left corner of the float app window.
	 * The x-axis points from left to right, as well as y-axis, facing downward.
	 *
	 * @param context
	 * @return [0]: x-axis coordinate
	 *         [1]: y-axis coordinate
	 */
	public static int[] getFloatAppLocation(Context context)
	{
		// Same fallback as getFloatAppSize: callers must treat -1 as "no saved location" rather
		// than as a real coordinate.
		int[] floatAppLocation = {-1, -1};
		SharedPreferences preferences = context.getSharedPreferences("float_app_preference", Activity.MODE_PRIVATE);
		
		if (checkIsPortraitMode(context))
		{
			floatAppLocation[0] = preferences.getInt("p_floatapp_location_x", -1);
			floatAppLocation[1] = preferences.getInt("p_floatapp_location_y", -1);
		}
		else
		{
			floatAppLocation[0] = preferences.getInt("l_floatapp_location_x", -1);
			floatAppLocation[1] = preferences.getInt("l_floatapp_location_y", -1);
		}
		
		return floatAppLocation;
	}
	
	
	/**
	 * Check if the current device is in portrait mode or not.
	 * 
	 * @param context
	 * @return True if in portrait mode, False otherwise.
	 */
	public static boolean checkIsPortraitMode(Context context)
	{
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}
	
	
	public static void setViewBackgroundWithoutResettingPadding(final View v, final int resourceId) {
	    final int paddingBottom = v.getPaddingBottom(), paddingLeft = v.getPaddingLeft();
	    final int paddingRight = v.getPaddingRight(), paddingTop = v.getPaddingTop();
	    
	    // setBackgroundResource can replace the padding with the drawable's own padding, so the
	    // four values captured above are reapplied afterwards.
	    v.setBackgroundResource(resourceId);
	    
	    v.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
	}
	
	
	public static int[] getDisplaySize(Context context)
	{
		int [] windowSize = new int[2];
		
		WindowManager wmgr = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wmgr.getDefaultDisplay();
		
		// Index 0 holds the default display's width in pixels and index 1 its height, matching the
		// layout of getScreenSize.
		windowSize[0] = display.getWidth();
		windowSize[1] = display.getHeight();
		
		return windowSize;
	}
	
	public static int[] getScreenSize(Context ctx) {
		WindowManager wm = (WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		
		// getSize fills the Point in place, and its x and y become width and height.
		display.getSize(size);
		
		return new int[] {size.x, size.y};
	}
	
	public static int getStatusBarHeight(Context ctx) {
		int sbar = 0;
		try {
			// Read the internal status bar height resource id via reflection
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			// The instance is only passed to field.get below.
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			// The field holds a resource id, taken from its string form and then resolved to a
			// pixel size in the app's resources.
			int x = Integer.parseInt(field.get(obj).toString());
			sbar = ctx.getResources().getDimensionPixelSize(x);
		} catch(Exception e1) {
			e1.printStackTrace();
		}
		
		return sbar;
	}
}
