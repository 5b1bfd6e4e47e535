/*
 * Lists all saved vehicle profiles from the database and gets the adapter's callbacks by
 * registering itself as both of its listeners. Tapping a profile's title or radio button loads
 * that profile into AppPreferences; on success it marks preferences as changed and leaves the
 * screen. The row button and the create button both open ProfileActivity after telling it, through
 * static calls, whether to edit the given profile or create a new one. The list is rebuilt from
 * the database on each onResume, so changes made in ProfileActivity show up on return.
 */
package com.sylavel.xsel.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sylavel.xsel.AppPreferences;
import com.sylavel.xsel.R;
import com.sylavel.xsel.io.db.DBHelper;
import com.sylavel.xsel.io.xml.VehicleProfileXml;
import com.sylavel.xsel.utils.Constants;
import com.sylavel.xsel.utils.StplLog;

import java.util.ArrayList;
import java.util.Vector;

public class VehicleProfileListActivity extends Activity implements
        CustomButtonListener, CustomTextViewClickListener {

    private ArrayList<ProfileListItem> arrayList = null;
    private TextView textView = null;
    private ListView listView = null;
    private Button createButton = null;
    private ProfileListItemAdapter profileListItemAdapter;
    private LayoutInflater layoutInflater = null;
    private SharedPreferences defaultSharedPrefs = null;
    private VehicleProfileXml vehicleProfileXml = null;
    /**
     * Opened on first use by loadProfilesList and kept across resumes until onDestroy closes it.
     */
    private DBHelper dbHelper = null;

    @Override
    public void onButtonClickListener(int position, long profileID,
            String profileName) {
        // The edit target is handed over through a static setter, so this call must come before
        // startActivity.
        ProfileActivity.setEditProfileEnabled(profileID, profileName);
        Intent intent = new Intent(this, ProfileActivity.class);
        startActivity(intent);
    }

    @Override
    public void onTextViewClickListener(int position, long profileID,
            String profileName) {
        // On failure the user stays on this screen with the list unchanged.
        if (AppPreferences.LoadVehicleProfile(profileID, profileName)) {
            Toast.makeText(
                    getApplicationContext(),
                    "Profile: \"" + profileName + "\" loaded successfully.",
                    Toast.LENGTH_LONG).show();
            // The changed flag is raised only after a successful load, just before this screen is
            // left.
            AppPreferences.SetPreferencesChanged(true);
            onBackPressed();
        } else {
            Toast.makeText(getApplicationContext(),
                    "Failed to load \"" + profileName + "\" profile.", Toast.LENGTH_LONG)
                    .show();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_profile_list);

        layoutInflater = getLayoutInflater();
        try {
            textView = (TextView) findViewById(R.id.vehicle_profiles_list_title);
            listView = (ListView) findViewById(R.id.vehicle_profiles_list_view);
            createButton = (Button) findViewById(R.id.vehicle_profile_create_button);
            defaultSharedPrefs = PreferenceManager
                    .getDefaultSharedPreferences(getApplicationContext());
            arrayList = new ArrayList<ProfileListItem>();
            profileListItemAdapter = new ProfileListItemAdapter(this,
                    R.layout.list_item_vehicle_profile, arrayList);

            // Both listeners are this activity, so row clicks come back to onButtonClickListener
            // and onTextViewClickListener above.
            profileListItemAdapter.setCustomButtonListener(this);
            profileListItemAdapter.setCustomTextViewClickListener(this);
            listView.setAdapter(profileListItemAdapter);

            createButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Create mode is set statically before the launch, just as the edit path does.
                    ProfileActivity.setCreateProfileEnabled();
                    Intent intent = new Intent(VehicleProfileListActivity.this,
                            ProfileActivity.class);
                    startActivity(intent);
                }
            });
        } catch (Exception e) {
            StplLog.appendLog(StplLog.LEVEL_ERROR, "Vehicle Profiles List error: " + e.toString());
            StplLog.appendStackTrace(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        loadProfilesList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The database helper is closed when the activity is finishing or re-created for a
        // configuration change.
        if ((this.isFinishing() || this.isChangingConfigurations()) && dbHelper != null) {
            dbHelper.close();
            dbHelper = null;
        }
    }

    private void loadProfilesList() {
        try {

            // The adapter wraps arrayList, so both clears empty the same list. Rows are then added
            // to arrayList directly and shown by the notifyDataSetChanged call.
            arrayList.clear();
            profileListItemAdapter.clear();

            if (dbHelper == null)
                dbHelper = new DBHelper(this, Constants.DATABASE_XSELDB, null, Constants.SQLITE_DB_VERSION);

            Vector<ProfileListItem> items = dbHelper.getAllProfileListItems();

            // When the database returns no result, the list is left empty.
            if (items == null)
                return;

            for (int index = 0; index < items.size(); index++) {
                arrayList.add(items.elementAt(index));
            }
            profileListItemAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            StplLog.appendLog(StplLog.LEVEL_ERROR, "Load profiles list error: " + e.toString());
        }
    }
}
