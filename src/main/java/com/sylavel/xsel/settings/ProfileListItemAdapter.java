/*
 * Binds each vehicle profile row (title text, a radio button marking one selected row, and a
 * button) and forwards clicks to listeners set by the hosting screen. The single field
 * selectedPosition is shared by every row. getView moves it to the row whose name and ID both
 * match the active profile in AppPreferences. Clicks also move it and call notifyDataSetChanged,
 * so every visible row redraws its radio state. Radio and title clicks go to the text view
 * listener with the row's position, ID and name, and the row button goes to the button listener; a
 * listener left null simply gets no call.
 */
package com.sylavel.xsel.settings;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sylavel.xsel.AppPreferences;
import com.sylavel.xsel.R;
import com.sylavel.xsel.utils.StplLog;

import java.util.ArrayList;

public class ProfileListItemAdapter extends ArrayAdapter<ProfileListItem> {

	/**
	 * Must be an Activity, because getView casts it to get the layout inflater.
	 */
	private Context context = null;
	private ArrayList<ProfileListItem> objects = null;
	private int layoutResourceId;
	/**
	 * Index of the row whose radio button is checked; it stays 0 until a bound row matches the
	 * active profile or a row is clicked.
	 */
	private int selectedPosition = 0;
	private CustomButtonListener customButtonListener = null; 
	private CustomTextViewClickListener customTextViewClickListener = null;

	public ProfileListItemAdapter(Context context, int layoutResourceId,
			ArrayList<ProfileListItem> objects) {
		super(context, layoutResourceId, objects);
		this.context = context;
		this.objects = objects;
		this.layoutResourceId = layoutResourceId;
	}
	
	public void setCustomButtonListener(CustomButtonListener listener) {
	    this.customButtonListener = listener;
	}
	
	public void setCustomTextViewClickListener(CustomTextViewClickListener listener) {
	    this.customTextViewClickListener = listener;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		View itemView = view;
		try {
			// A recycled row is reused and only a missing one is inflated. The binding below
			// overwrites text, check state, tag and listeners, so nothing from the row's previous
			// item is kept.
			if (view == null) {
				LayoutInflater inflater = ((Activity) context)
						.getLayoutInflater();
				itemView = inflater.inflate(layoutResourceId, viewGroup, false);
			}

			final ProfileListItem item = objects.get(position);
			if (item == null)
				return itemView;

			TextView listItemTitle = (TextView) itemView
					.findViewById(R.id.vehicle_profile_item_title);
			RadioButton listItemRadioButton = (RadioButton) itemView
					.findViewById(R.id.vehicle_profile_item_radiobutton);
			Button listItemButton = (Button) itemView
					.findViewById(R.id.vehicle_profile_item_button);

			listItemTitle.setText(item.getProfileName());
			
			final String profileName = item.getProfileName();
			final long profileID = item.getProfileID();
			// Mark the currently active profile as selected
			if(profileName.equals(AppPreferences.GetActiveVehicleProfileName()) && 
					profileID == AppPreferences.GetActiveVehicleProfileID()) {
				selectedPosition = position;
			}
			listItemRadioButton.setChecked(((position == selectedPosition) ? true : false));
			// The tag carries the row position into the click handler below, which reads it back
			// instead of relying on the view.
			listItemRadioButton.setTag(position);
			
			View.OnClickListener radioButtonClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	selectedPosition = (Integer) v.getTag();
                    notifyDataSetChanged();
                    if(customTextViewClickListener != null) {
                    	customTextViewClickListener.onTextViewClickListener(position, profileID, profileName);
                    }
                }
            };
			listItemRadioButton.setOnClickListener(radioButtonClickListener);
			listItemButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				    if (customButtonListener != null) {
				    	customButtonListener.onButtonClickListener(position, profileID, profileName);
					}
				}
			});
			
			listItemTitle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Unlike a radio click, a title click changes the selection only when a
					// listener is set.
					if(customTextViewClickListener != null) {
						customTextViewClickListener.onTextViewClickListener(position, profileID, profileName);
						selectedPosition = position;
						notifyDataSetChanged();
					}
				}
			});
			
		} catch (Exception e) {
			// A binding failure is logged with its stack trace and the row view is returned as it
			// stands, which is null if a fresh row failed to inflate.
			StplLog.appendLog(StplLog.LEVEL_ERROR, "SettingsItemAdapter.getView(): Error: " + e.toString());
			StplLog.appendStackTrace(e);
		}
		return itemView;
	}

}
