/*
 * Shows the active vehicle profile as a list of settings rows and lets the user edit the first
 * four in place. onCreate reads the profile from the database by the active profile ID, then
 * builds row values from AppPreferences and pairs them with header and subheader string arrays.
 * Tapping rows 0 to 3 opens a text dialog or a fuel type popup. Confirming writes the new text
 * into that row's value view and passes it to the matching setter on the loaded VehicleProfile
 * object. Rows from 4 up are shown but ignore taps.
 */
package com.sylavel.xsel.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sylavel.xsel.AppPreferences;
import com.sylavel.xsel.R;
import com.sylavel.xsel.io.db.DBHelper;
import com.sylavel.xsel.sys.FuelType;
import com.sylavel.xsel.sys.VehicleProfile;
import com.sylavel.xsel.utils.Constants;
import com.sylavel.xsel.utils.StplLog;
import com.sylavel.xsel.utils.Utils;

import java.util.ArrayList;

public class VehicleProfileActivity extends Activity {

	private ArrayList<SettingsItem> arrayList = null;
	private SettingsItemAdapter settingsItemAdapter = null;
	private TextView headerTextView = null;
	private ListView listView = null;
	/**
	 * Set in onCreate before anything else, since every input dialog inflates its layout with it.
	 */
	private LayoutInflater layoutInflater = null;
	/**
	 * Loaded once in onCreate; each confirmed edit changes one of its fields in memory.
	 */
	private VehicleProfile vehicleProfile = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vehicle_profile);

		layoutInflater=getLayoutInflater();
		try {
			// The helper is opened only for this one lookup and closed straight after it.
			DBHelper dbHelper = new DBHelper(this, Constants.DATABASE_XSELDB, null, Constants.SQLITE_DB_VERSION);
			// The active profile ID is kept as a long in preferences and narrowed to int for this
			// lookup.
			vehicleProfile = dbHelper.getProfileByID((int) AppPreferences.GetActiveVehicleProfileID());
			dbHelper.close();
			headerTextView = (TextView)findViewById(R.id.vehicle_profile_list_view_title);
			listView = (ListView)findViewById(R.id.vehicle_profile_list_view);

			arrayList = new ArrayList<SettingsItem>();
			// The adapter wraps arrayList itself, so rows added to arrayList further down appear
			// in the list.
			settingsItemAdapter = new SettingsItemAdapter(this, R.layout.list_item_view_2, arrayList);

			listView.setAdapter(settingsItemAdapter);

			if(listView != null) {
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View v, int pos, long id){
						try {
							// The clicked row's value view is passed on so that a confirmed edit
							// can replace the text in that row without rebuilding the list.
							View valueView = v.findViewById(R.id.setting_item_value);
							// Positions follow the order in which rows are built below: 0 name, 1
							// number, 2 fuel type, 3 engine displacement. A change to that order
							// must be mirrored here.
							switch(pos) {
							case 0:
								//Profile Name
								inputVehicleProfileName(valueView);
								break;
							case 1:
								//Vehicle Number
								inputVehicleNumber(valueView);
								break;
							case 2:
								//Vehicle Fuel Type
								selectFuelType(valueView);
								break;
							case 3:
								//Vehicle Engine Displacement
								inputEngineDisplacement(valueView);
								break;
							default:
								break;
							}
						} catch (Exception e1) {
							e1.printStackTrace();
				            StplLog.appendLog(StplLog.LEVEL_ERROR, "VehicleProfileActivity.listView.onItemClick(): Error: " + e1.toString());
						}
					}
				});
			}

			String [] listHeaders = getResources().getStringArray(R.array.vehicle_profile_list_headers);
			String [] listSubHeaders = getResources().getStringArray(R.array.vehicle_profile_list_subheaders);

			// Values are written at indices 0 to 6, so the headers array needs at least six
			// entries. Otherwise the write past the end throws, the catch below logs it, and no
			// rows are added.
			String[] listItems = new String[listHeaders.length + 1];

			listItems[0] = AppPreferences.GetActiveVehicleProfileName();
			listItems[1] = AppPreferences.GetVehicleNumber();
			listItems[2] = AppPreferences.GetVehicleFuelTypeName();
			// The stored displacement is divided by ENGINE_DISPLACEMENT_MULTIPLIER_FACTOR before
			// it is shown.
			listItems[3] = String.valueOf(AppPreferences.GetEngineDisplacement() / Constants.ENGINE_DISPLACEMENT_MULTIPLIER_FACTOR);
			listItems[4] = (AppPreferences.IsVoiceAlertsEnable())? "Enabled" : "Disabled";
			listItems[5] = String.valueOf(AppPreferences.GetVoiceAlertsFreq()) + " min";
			listItems[6] = String.valueOf(AppPreferences.GetMedialKPL()) + " Kpl";
			
			// One row is added per header, but only while a matching subheader and value exist, so
			// the shortest of the three arrays limits the row count. Each SettingsItem gets an ID
			// one above its index, starting at 1.
			for(int index = 0; index < listHeaders.length; index++) {
				if((index < listHeaders.length) && (index < listSubHeaders.length) && (index < listItems.length)) {
					StplLog.appendLog(StplLog.LEVEL_ERROR, "VehicleProfileActivity-> " + listHeaders[index] + " = " + listSubHeaders[index] + " = " + listItems[index]);
					arrayList.add(new SettingsItem(index + 1, listHeaders[index], listSubHeaders[index], listItems[index]));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			StplLog.appendLog(StplLog.LEVEL_ERROR, "VehicleProfileActivity Error: " + e.toString());
		}
	}
	
	private void inputVehicleProfileName(View valueView) {
	    try {
	         final TextView profileNameTextView = (TextView)valueView;
	         AlertDialog.Builder builder = new AlertDialog.Builder(this);
	         // Inflated with a null parent because the view goes into the dialog built here, not
	         // into the activity layout.
	         View v=layoutInflater.inflate(R.layout.dialog_one_line_input, null);
	         if(v == null)
	        	 return;
	         
	         TextView tv = (TextView)v.findViewById(R.id.dialog_one_line_input_title);
	         tv.setText("Vehicle Profile Name");
	         final EditText editText = (EditText)v.findViewById(R.id.dialog_one_line_input_text);
	         editText.setHint("Enter vehicle profile name");
	         editText.setInputType(InputType.TYPE_CLASS_TEXT);
	         builder.setView(v).setPositiveButton("OK", new DialogInterface.OnClickListener() {
	              @Override
	              public void onClick(DialogInterface dialog, int which) {
	                   Toast.makeText(VehicleProfileActivity.this, "Input: " + editText.getText(), Toast.LENGTH_SHORT).show();
	                   // On OK the row shows the entry at once and the profile name is set from
	                   // the same text. Cancel does nothing, so both stay as they were.
	                   profileNameTextView.setText(editText.getText());
	                   vehicleProfile.setName(editText.getText().toString());
	              }
	         }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	              @Override
	              public void onClick(DialogInterface dialog, int which) {
	              }
	         }).show();
	    }catch (Exception e) {
	         StplLog.appendLog(StplLog.LEVEL_ERROR, "VehicleProfile:ActiveVehicleProfileName Error: " + e.toString());
	    }
	}
	
	private void inputVehicleNumber(View valueView) {
		try {
			final TextView vehicleNumberTextView = (TextView)valueView;
			AlertDialog.Builder builder=new AlertDialog.Builder(this);
			View v=layoutInflater.inflate(R.layout.dialog_one_line_input, null);
			if(v == null)
				return;

			TextView tv = (TextView)v.findViewById(R.id.dialog_one_line_input_title);
			tv.setText("Vehicle Number");
			final EditText editText = (EditText)v.findViewById(R.id.dialog_one_line_input_text);
			editText.setHint("Enter vehicle number");
			// The flag asks the keyboard for capital letters; the text is stored as entered, with
			// no case conversion.
			editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
			builder.setView(v).setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Toast.makeText(VehicleProfileActivity.this, "Input: " + editText.getText(), Toast.LENGTH_SHORT).show();
					vehicleNumberTextView.setText(editText.getText());
					vehicleProfile.setVehicleNumber(editText.getText().toString());
				}
			}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
		}catch (Exception e) {
			StplLog.appendLog(StplLog.LEVEL_ERROR, "VehicleProfile:VehicleNumber Error: " + e.toString());
		}
	}

	private void selectFuelType(View valueView) {
		try {
			final TextView textView = (TextView)valueView;
			// The popup is anchored to the row's value view, and each name from the fuel type
			// string array becomes one menu item, in array order.
			PopupMenu popup = new PopupMenu(this, valueView);
			String[] resArray = getResources().getStringArray(R.array.fuelTypeNamesArray);
			if(resArray == null) {
				Toast.makeText(getApplicationContext(), "Fuel types not found", Toast.LENGTH_LONG).show();
				return;
			}
			for(String str : resArray) {
				popup.getMenu().add(str);
				StplLog.appendLog(StplLog.LEVEL_ERROR, "VehicleProfileActivity:selectFuelType() FuelType = " + str);
			}
			popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					Toast.makeText(getApplicationContext(), item.getTitle().toString(), Toast.LENGTH_LONG).show();
					textView.setText(item.getTitle().toString());
					// The chosen title is used both to look up the fuel type through
					// FuelType.GetVehicleFuelTypeFromName and as the stored fuel type name.
					vehicleProfile.setFuelType(FuelType.GetVehicleFuelTypeFromName(getApplicationContext(), item.getTitle().toString()));
					vehicleProfile.setFuelTypeName(item.getTitle().toString());
					// Returning false reports the click as not consumed to the popup. The
					// selection has already been applied above.
					return false;
				}
			});
			popup.show();
		}catch (Exception e) {
			StplLog.appendLog(StplLog.LEVEL_ERROR, "VehicleProfile:FuelType Error = " + e.toString());
		}
	}

	private void inputEngineDisplacement(View valueView) {
		try {
			final TextView engDisplacementTextView = (TextView)valueView;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			View v=layoutInflater.inflate(R.layout.dialog_one_line_input, null);
			if(v == null)
				return;

			TextView tv = (TextView)v.findViewById(R.id.dialog_one_line_input_title);
			tv.setText("Engine Displacement (Liters)");
			final EditText editText = (EditText)v.findViewById(R.id.dialog_one_line_input_text);
			editText.setHint("Provide engine displacement value");
			// The row shows the input as typed before it is parsed as a double, for example "1.6"
			// becomes 1.6, and text that does not parse becomes 0.
			editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			builder.setView(v).setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Toast.makeText(VehicleProfileActivity.this, "Input: " + editText.getText(), Toast.LENGTH_SHORT).show();
					engDisplacementTextView.setText(editText.getText());
					vehicleProfile.setEngineDisplacement(Utils.parseDouble(editText.getText().toString()));
				}
			}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
		}catch (Exception e) {
			StplLog.appendLog(StplLog.LEVEL_ERROR, "VehicleProfile:EngineDisplacement Error: " + e.toString());
		}
	}

}
