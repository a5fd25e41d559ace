/*
 * Fills each list row from the lap cursor: newView inflates the record_item layout, and bindView
 * writes the row id and the stored time text into it.
 */
package com.galdador.android.floatapp.floatstopwatch;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.galdador.android.floatapp2.floatstopwatch.R;

public class RecordCursorAdapter extends CursorAdapter {

	public RecordCursorAdapter(Context context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
	}

	class ViewHolder {
		TextView text1;
		TextView text2;
	}
	
	@Override
	public void bindView(View view, Context context,Cursor cursor) {
		if (view == null || cursor == null) {
			return;
		}
		// Column 0 is the id and column 2 is the time, because the cursor from getAllData selects
		// "_id, *". That gives the columns _id, _id, time.
		int record_id = cursor.getInt(0);
		String time = cursor.getString(2);
		
		TextView record_id_text = (TextView) view.findViewById(R.id.record_id);
		TextView time_text = (TextView) view.findViewById(R.id.time);
		record_id_text.setText(Integer.toString(record_id));
		time_text.setText(time);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the row's layout params come from the list when the row is
		// attached.
		return inflater.inflate(R.layout.record_item, null);
	}

}
