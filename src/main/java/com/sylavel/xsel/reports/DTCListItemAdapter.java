/*
 * Turns each DTCListItem into a list row that shows the code as its title and the creation time as
 * a relative span such as "3 hours ago". It reads rows by position from the same list the activity
 * fills.
 */
package com.sylavel.xsel.reports;

import android.app.Activity;
import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sylavel.xsel.R;
import com.sylavel.xsel.utils.StplLog;

import java.util.ArrayList;

public class DTCListItemAdapter  extends ArrayAdapter<DTCListItem>
{
	private Context context = null;
	private ArrayList<DTCListItem> objects = null;
	private int layoutResourceId;
	
	public DTCListItemAdapter(Context context, int layoutResourceId, ArrayList<DTCListItem> objects) 
	{
		super(context, layoutResourceId, objects);
		
		this.context = context;
		this.layoutResourceId   = layoutResourceId;
		this.objects	= objects;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		try 
		{
			// Recycled rows skip inflation; both text views are rewritten for each non-null item.
			if(convertView == null) 
			{
			    // The context is cast to Activity to get its inflater. Any exception here is
			    // caught below, and the method then returns the view as it stands, possibly null.
			    LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			    convertView = inflater.inflate(layoutResourceId, parent, false);
			}
			
			DTCListItem dtcListItem = objects.get(position);
			
			if(dtcListItem != null)
			{
				// Gets text view & set item text
				TextView itemTitleTextView = (TextView)convertView.findViewById(R.id.dtc_item_title);
				TextView itemSubTitleTextView = (TextView)convertView.findViewById(R.id.dtc_item_sub_title);
				
				itemTitleTextView.setText(dtcListItem.getDtcCode());
				
				if(dtcListItem.getCreateDTS() != null)
				{
					// getRelativeTimeSpanString measures from the current time, so the text
					// changes each time the row is redrawn.
					itemSubTitleTextView.setText(DateUtils.getRelativeTimeSpanString(dtcListItem.getCreateDTS().getTime()));	
				}
				else
					itemSubTitleTextView.setText("");
			}		
		}
		catch (Exception e)
		{			
			StplLog.appendLog(StplLog.LEVEL_ERROR, "SettingsItemAdapter.getView(): Error: " + e.toString());			
			StplLog.appendStackTrace(e);					
		}
		 
		return convertView;
	}
}
