/*
 * Shows the top-level settings entries from a string array resource, and each tap shows the tapped
 * text in a toast. Tapping the first entry opens the OBD settings screen.
 */
package com.sylavel.xsel.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sylavel.xsel.R;
import com.sylavel.xsel.utils.StplLog;

public class SettingsActivity extends Activity {
	private TextView textView = null;
	private ListView listView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		try {

			textView = (TextView)findViewById(R.id.settings_list_view_title);

			final String [] itemList = getResources().getStringArray(R.array.settings_main_items_list);
			listView = (ListView)findViewById(R.id.settings_list_view);

			// The row layout must have a TextView as its root, because the click handler casts the
			// clicked row view straight to TextView.
			listView.setAdapter(new ArrayAdapter<String>(getApplicationContext(),
					R.layout.list_item_view_1, itemList));

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View v,
						int position, long id) {
					String text = ((TextView)v).getText().toString();
					Toast.makeText(getBaseContext(), text, Toast.LENGTH_LONG).show();

					if(itemList == null)
						return;
					
					// Entries are matched by their displayed text rather than by position, so the
					// action follows the first string in the resource array.
					if((itemList[0] != null) && text.equals(itemList[0])) {
						openOBDSettingsActivity();
					}
					else if((itemList[1] != null) && text.equals(itemList[1])) {
						
					}
				}
			});

		} catch (Exception e) {
			// A failure while building the list is only logged, and the screen keeps whatever was
			// set up before it.
			StplLog.appendLog(StplLog.LEVEL_ERROR, "SettingsActivity: Error: " + e.toString());
		}

	}

	private void openOBDSettingsActivity() {
		Intent intent = new Intent(this, OBDSettingsActivity.class);
		startActivity(intent);	
	}	
}
