/*
 * Fills each settings row's title, subtitle and value text from a SettingsItem, skipping any of
 * these views that the row layout lacks. On a binding failure it logs the error and writes the
 * stack trace to a file on external storage.
 */
package com.sylavel.xsel.settings;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sylavel.xsel.R;
import com.sylavel.xsel.utils.StplLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.ArrayList;

public class SettingsItemAdapter extends ArrayAdapter<SettingsItem> {

	/**
	 * Must be an Activity, since getView casts it to get the layout inflater.
	 */
	private Context context = null;
	private ArrayList<SettingsItem> objects = null;
	private int layoutResourceId;
	
	public SettingsItemAdapter(Context context, int layoutResourceId, ArrayList<SettingsItem> objects) {
		super(context, layoutResourceId, objects);
		this.context = context;
		this.objects = objects;
		this.layoutResourceId = layoutResourceId;
	}
	
	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		View itemView = view;
		try {
			// A recycled row is rebound in place; only a missing one is inflated.
			if(view == null) {
				LayoutInflater inflater = ((Activity)context).getLayoutInflater();
				itemView = inflater.inflate(layoutResourceId, viewGroup, false);
			}
			
			SettingsItem item = objects.get(position);
			if(item == null)
				return itemView;
		
			TextView titleTextView = (TextView) itemView.findViewById(R.id.setting_item_title);
			TextView subTitleTextView = (TextView) itemView.findViewById(R.id.setting_item_sub_title);
			TextView valueTextView = (TextView) itemView.findViewById(R.id.setting_item_value);
						
			String title = item.getTitle();
			String subTitle = item.getSubTitle();
			String value = item.getItemValue();
			
			// Each present view always gets new text, a single space when the value is null, so a
			// reused row never keeps another item's text.
			if(titleTextView != null)
				titleTextView.setText((title == null)? " " : title);
			if(subTitleTextView != null)
				subTitleTextView.setText((subTitle == null)? " " : subTitle);
			if(valueTextView != null)
				valueTextView.setText((value == null)? " " : value);
		}
		catch(Exception e) {
            StplLog.appendLog(StplLog.LEVEL_ERROR, "SettingsItemAdapter.getView(): Error: " + e.toString());
            PrintWriter pw = null;
			try {
				// A PrintWriter on a File truncates any existing file, so Xsel/file.txt holds only
				// the latest stack trace. If the file cannot be opened, that failure's own trace
				// goes to standard error and nothing is written.
				pw = new PrintWriter(new File(Environment.getExternalStorageDirectory() + "/Xsel/file.txt"));
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
            if (pw != null) {
                e.printStackTrace(pw);
                pw.close();
            }
        }		
		return itemView;
	}

}
