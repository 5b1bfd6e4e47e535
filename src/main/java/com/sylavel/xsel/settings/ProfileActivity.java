/*
 * Shows one vehicle profile as a list of seven editable rows and lets the user save it to the
 * database as a new or edited profile, or delete it. The static fields choose the mode, and they
 * must be set through setCreateProfileEnabled or setEditProfileEnabled before the activity starts,
 * because onCreate and loadProfile read them directly. onResume fills the rows once through
 * loadProfile, which reads the profile from DBHelper in edit mode or seeds defaults in create
 * mode. Each row click opens a dialog or popup menu that writes the choice into the shared
 * vehicleProfile and into that row's view and list item. Save validates that same object, then
 * adds or updates it, and reloads app preferences when it is the active profile.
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
import android.widget.Button;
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
import java.util.Date;

public class ProfileActivity extends Activity {
    /**
     * Static, so the mode chosen by the setters at the bottom is shared across instances and stays
     * set after this screen closes. True makes save add a new row and keeps delete disabled.
     */
    public static boolean CreateProfile = true;
    /**
     * The ID that loadProfile looks up in edit mode. It is cast to int for the database call.
     */
    public static long ProfileIDToEdit;
    public static String ProfileNameToEdit;

    private TextView headerTextView = null;
    private ListView listView = null;
    private Button saveButton = null;
    private Button deleteButton = null;

    /**
     * Backing rows for the adapter, indexed by row position. The click handlers read and replace
     * items by the same position they receive from the list click.
     */
    private ArrayList<SettingsItem> arrayList = null;
    private SettingsItemAdapter settingsItemAdapter = null;

    private LayoutInflater layoutInflater = null;
    /**
     * The one profile object that every dialog edits and that save and delete use. In edit mode it
     * is replaced by the copy read from the database.
     */
    private VehicleProfile vehicleProfile = null;
    /**
     * Created wherever it is needed and found null, always with the same arguments, and closed and
     * nulled in onDestroy.
     */
    private DBHelper dbHelper = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile);

        headerTextView = (TextView) findViewById(R.id.profile_list_header);
        listView = (ListView) findViewById(R.id.profile_list_view);
        deleteButton = (Button) findViewById(R.id.profile_delete_button);
        saveButton = (Button) findViewById(R.id.profile_save_button);

        layoutInflater = getLayoutInflater();

        // A profile that has not been saved yet has nothing to delete, so the button starts
        // disabled. In edit mode loadProfile may also disable it, for the default profile.
        if (CreateProfile)
            deleteButton.setEnabled(false);

        // On a new instance the field is still null here, so each onCreate opens its own helper.
        if (dbHelper == null)
            dbHelper = new DBHelper(this, Constants.DATABASE_XSELDB, null, Constants.SQLITE_DB_VERSION);

        arrayList = new ArrayList<SettingsItem>();
        settingsItemAdapter = new SettingsItemAdapter(this, R.layout.list_item_view_2, arrayList);
        listView.setAdapter(settingsItemAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                try {
                    // The row's value TextView. The handlers set its text directly, so the row
                    // shows the new value as soon as the user confirms.
                    final View valueView = view.findViewById(R.id.setting_item_value);

                    // Positions follow the order of rows built in loadProfile from the header
                    // array. Any position past 6 does nothing.
                    switch (position) {

                        case 0:
                            inputVehicleProfileName(valueView, position);
                            break;

                        case 1:
                            inputVehicleNumber(valueView, position);
                            break;

                        case 2:
                            selectFuelType(valueView, position);
                            break;

                        case 3:
                            inputEngineDisplacement(valueView, position);
                            break;

                        case 4:
                            selectVoiceAlertsStatus(valueView, position);
                            break;

                        case 5:
                            selectVoiceAlertsFrequency(valueView, position);
                            break;

                        case 6:
                            inputMedianKPL(valueView, position);
                            break;

                        default:
                            break;
                    }
                } catch (Exception ex) {
                    // Any failure while opening a dialog or menu is logged instead of ending the
                    // screen.
                    ex.printStackTrace();
                    StplLog.appendLog(StplLog.LEVEL_ERROR, "VehicleProfileActivity.listView.onItemClick(): Error: " + ex.toString());
                }

        }});

        saveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // On failure isValidProfile has already shown an error dialog, so nothing is
                // written and the edits stay on screen.
                if (isValidProfile() == false)
                    return;

                boolean saveSuccessfull = false;

                // A new profile is inserted as it is. An edit also stamps the update time before
                // the row is updated.
                if (CreateProfile) {
                    saveSuccessfull = dbHelper.addProfile(vehicleProfile);
                }
                else {
                    vehicleProfile.setUpdatedDTS(new Date());
                    saveSuccessfull = dbHelper.updateProfile(vehicleProfile);
                }

                if (saveSuccessfull) {
                    Toast.makeText(getApplicationContext(), "Profile \"" + vehicleProfile.getName() + "\" " +
                            "saved successfully.", Toast.LENGTH_LONG).show();

                    // Matching is by ID, so a renamed active profile matches too. If the active
                    // profile was edited, preferences are reloaded from the saved copy and flagged
                    // as changed so other screens pick up the new values.
                    if (vehicleProfile.getId() == AppPreferences.GetActiveVehicleProfileID()) {
                        AppPreferences.LoadVehicleProfile(vehicleProfile.getId(), vehicleProfile.getName());
                        AppPreferences.SetPreferencesChanged(true);
                    }

                    // Leaves the shared flag in edit mode. The next launch depends on one of the
                    // static setters to choose its mode again.
                    CreateProfile = false;
                    // The screen closes only after a successful save. On failure the user stays
                    // here with the edits intact.
                    onBackPressed();
                }
                else {
                    Toast.makeText(ProfileActivity.this, "Failed to save profile.", Toast.LENGTH_LONG).show();
                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletion runs only from the Yes button. No just dismisses the dialog.
                new AlertDialog.Builder(ProfileActivity.this)
                        .setTitle("Delete Profile")
                        .setMessage("Do you really want to delete this profile?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                deleteThisProfile();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Cancelled.
                            }
                        }).show();
            }
        });


        // In create mode this empty object is the one that loadProfile seeds with defaults and the
        // dialogs fill in.
        if (vehicleProfile == null)
            vehicleProfile = new VehicleProfile();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Loaded once, so edits not yet saved survive a pause.
        if (arrayList.isEmpty())
            loadProfile();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The helper is closed when the activity is finishing or re-created for a configuration
        // change. Every other user re-creates it when it is null.
        if (isFinishing() || isChangingConfigurations()) {
            if (dbHelper != null) {
                dbHelper.close();
                dbHelper = null;
            }
        }
    }


    private void loadProfile() {

        try {

            // Makes sure the create branch below has an object to write its defaults into.
            if (vehicleProfile == null)
                vehicleProfile = new VehicleProfile();

            // Both are cleared so a reload never duplicates rows.
            arrayList.clear();
            settingsItemAdapter.clear();

            // The header array sets how many rows appear. Subheaders pair with headers by the same
            // index.
            final String[] listHeaders = getResources().getStringArray(R.array.vehicle_profile_list_headers);
            final String[] listSubHeaders = getResources().getStringArray(R.array.vehicle_profile_list_subheaders);
            // Holds one value per row. Slots 0 to 6 are written below, so the header array needs
            // at least six entries for those writes to stay in bounds.
            final String[] listValues = new String[listHeaders.length + 1];


            // Rows start blank. In create mode name and number stay blank, so the user has to
            // enter both before validation passes.
            listValues[0] = "";
            listValues[1] = "";
            listValues[2] = "";
            listValues[3] = "";
            listValues[4] = "";
            listValues[5] = "";
            listValues[6] = "";

            if (!CreateProfile) {
                if (dbHelper == null)
                    dbHelper = new DBHelper(this, Constants.DATABASE_XSELDB, null, Constants.SQLITE_DB_VERSION);

                // If no row matches, vehicleProfile becomes null and every row value stays empty.
                vehicleProfile = dbHelper.getProfileByID((int)ProfileIDToEdit);

                if (vehicleProfile != null) {
                    // The order here must match the case numbers in the click switch: name,
                    // number, fuel type, displacement, voice alerts, alert frequency, median KPL.
                    listValues[0] = vehicleProfile.getName();
                    listValues[1] = vehicleProfile.getVehicleNumber();
                    listValues[2] = vehicleProfile.getFuelTypeName();
                    // Stored displacement is scaled by 0.999; undo it for display.
                    listValues[3] = String.valueOf(vehicleProfile.getEngineDisplacement() / Constants.ENGINE_DISPLACEMENT_MULTIPLIER_FACTOR);
                    // Voice alerts are shown as Enabled or Disabled, the frequency gets a " min"
                    // suffix and median KPL a " Kpl" suffix.
                    listValues[4] = vehicleProfile.isVoiceAlertsEnable() ? "Enabled" : "Disabled";
                    listValues[5] = String.valueOf(vehicleProfile.getVoiceAlertsFreq()) + " min";
                    listValues[6] = String.valueOf(vehicleProfile.getMedialKPL()) + " Kpl";

                    // The default profile can be edited but never deleted from this screen.
                    if (isDefaultProfile())
                        deleteButton.setEnabled(false);
                }
            }
            else {
                // Only fuel type and displacement are written into the new profile here. The last
                // three rows are display text, and the profile's own voice-alert and KPL fields
                // keep the values VehicleProfile starts with.
                vehicleProfile.setFuelType(Constants.DEFAULT_VEHICLE_FUEL_TYPE);
                vehicleProfile.setFuelTypeName(Constants.DEFAULT_VEHICLE_FUEL_TYPE_NAME);
                vehicleProfile.setEngineDisplacement(Constants.DEFAULT_ACTUAL_ENGINE_DISPLACEMENT);
                listValues[2] = vehicleProfile.getFuelTypeName();
                listValues[3] = String.valueOf(vehicleProfile.getEngineDisplacement() / Constants.ENGINE_DISPLACEMENT_MULTIPLIER_FACTOR);
                listValues[4] = "Enabled";
                listValues[5] = "1 min";
                listValues[6] = "10.0 Kpl";
            }

            // Adds one SettingsItem per header, with IDs counting from 1. Its position in the list
            // is the position the click switch receives.
            for (int index = 0; index < listHeaders.length; index++) {

                if (index < listHeaders.length) {

                    if (index < listSubHeaders.length) {

                        if (index < listHeaders.length) {

                            arrayList.add(new SettingsItem(
                                    index + 1,
                                    listHeaders[index],
                                    listSubHeaders[index],
                                    listValues[index]));
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            // A failure leaves the list holding whatever rows were added before it.
            StplLog.appendLog(StplLog.LEVEL_ERROR, "Load Profile error: " + ex.toString());
        }
    }


    private boolean isDefaultProfile() {
        // Compares by ID, so the default profile is recognised even if its name changes.
        return (vehicleProfile.getId() == Constants.DEFAULT_VEHICLE_PROFILE_ID) ? true : false;
    }

    private void deleteThisProfile() {

        try {
            if (dbHelper == null)
                dbHelper = new DBHelper(this, Constants.DATABASE_XSELDB, null, Constants.SQLITE_DB_VERSION);

            // Preferences change and the screen closes only if the delete succeeds. A failed
            // delete leaves the user here without a message.
            if (dbHelper.deleteProfile((int)vehicleProfile.getId())) {
                // This check matches the active profile by name. A match switches the preferences
                // back to the default profile, so the deleted one is no longer active.
                if (vehicleProfile.getName().equals(AppPreferences.GetActiveVehicleProfileName()))
                    AppPreferences.LoadVehicleProfile(Constants.DEFAULT_VEHICLE_PROFILE_ID, Constants.DEFAULT_VEHICLE_PROFILE_NAME);

                Toast.makeText(getApplicationContext(), "Profile \"" + vehicleProfile.getName() + "\" " +
                        "deleted successfully.", Toast.LENGTH_LONG).show();

                onBackPressed();
            }
        }
        catch (Exception ex) {
            // Failures are only printed. The user gets no dialog or toast.
            ex.printStackTrace();
        }
    }


    /**
     * Checks the fields in order and stops at the first failure, which shows one error dialog. It
     * also writes the trimmed name and vehicle number back into the profile, so the trimmed values
     * are what gets saved.
     */
    private boolean isValidProfile() {
        String profileName = vehicleProfile.getName();

        if ( (profileName == null) || (profileName.trim().length() == 0) ) {
            showErrorMessage("Save Profile", "Please enter profile name.");
            return false;
        }

        profileName = profileName.trim();
        vehicleProfile.setName(profileName);

        // Allows only ASCII letters and digits, at least one of them. For example, "Car2" passes,
        // while "My Car" and "Car-2" fail.
        if (profileName.matches("^[a-zA-Z0-9]+$") == false) {
            showErrorMessage("Save Profile",
                    "Please enter valid profile name. Only letters and numbers are allowed. Space and special characters" +
                            " " +
                    "not allowed.");
            return false;
        }


        String vehicleNumber = vehicleProfile.getVehicleNumber();

        if ( (vehicleNumber == null) || (vehicleNumber.trim().length() == 0) ) {
            showErrorMessage("Save Profile", "Please enter vehicle number.");
            return false;
        }

        vehicleNumber = vehicleNumber.trim();
        vehicleProfile.setVehicleNumber(vehicleNumber);

        // Same rule as the name. For example, "AB12CD3456" passes, while "AB 12" fails on the
        // space.
        if (vehicleNumber.matches("^[a-zA-Z0-9]+$") == false) {
            showErrorMessage("Save Profile", "Please enter valid vehicle number. " +
                    "Only letters and numbers are allowed.");
            return false;
        }


        // Fuel type is checked only through its name, which selectFuelType and the create defaults
        // set.
        String fuelTypeName = vehicleProfile.getFuelTypeName();

        if ( (fuelTypeName == null) || (fuelTypeName.trim().length() == 0) ) {
            showErrorMessage("Save Profile", "Please select Fuel Type.");
            return false;
        }


        // Only an exact zero is refused. The value compared is the scaled one stored in the
        // profile.
        if (vehicleProfile.getEngineDisplacement() == 0.0) {
            showErrorMessage("Save Profile", "Engine displacement can not be zero. Please enter valid value.");
            return false;
        }

        return true;
    }


    /**
     * A dialog with a single OK button that only dismisses it. Callers return false right after
     * calling it.
     */
    private void showErrorMessage(String title, String message) {

        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                }).show();
    }


    /**
     * Opens a one-line text dialog seeded with the current name. OK trims the text and writes it
     * to the profile, the row's TextView and the list item, and Cancel changes nothing.
     */
    private void inputVehicleProfileName(View view, final int position) {

        try {
            final TextView v = (TextView) view;

            // A row that shows the name "DefaultProfile" opens no dialog, so that name cannot be
            // changed here.
            if (v.getText().toString().equals("DefaultProfile"))
                return;

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            final View dialogView = layoutInflater.inflate(R.layout.dialog_one_line_input, null);
            // With no dialog view there is nothing to show, so the row stays as it is.
            if (dialogView == null) {
                return;
            }

            final TextView textView = (TextView) dialogView.findViewById(R.id.dialog_one_line_input_title);
            textView.setText("Vehicle Profile Name");

            final EditText editText = (EditText) dialogView.findViewById(R.id.dialog_one_line_input_text);
            editText.setHint("Enter vehicle profile name");
            editText.setText(vehicleProfile.getName());
            editText.setInputType(InputType.TYPE_CLASS_TEXT);

            alertDialogBuilder.setView(dialogView)
                    .setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    vehicleProfile.setName(editText.getText().toString().trim());
                                    v.setText(vehicleProfile.getName());
                                    // The list item is updated as well, so the row keeps the new
                                    // value if the adapter redraws it from the list. The same item
                                    // object is written back into its slot.
                                    SettingsItem settingsItem = arrayList.get(position);
                                    settingsItem.setItemValue(vehicleProfile.getName());
                                    arrayList.set(position, settingsItem);
                                }
                            })
                    .setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
        catch(Exception ex) {
            StplLog.appendLog(StplLog.LEVEL_ERROR, "VehicleProfile:ActiveVehicleProfileName Error: " + ex.toString());
        }
    }


    /**
     * Works like the name dialog, but for the vehicle number. There is no early return, so every
     * profile can change it.
     */
    private void inputVehicleNumber(View view, final int position) {

        try {
            final TextView v = (TextView) view;

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            final View dialogView = layoutInflater.inflate(R.layout.dialog_one_line_input, null);
            if (dialogView == null) {
                return;
            }

            final TextView textView = (TextView) dialogView.findViewById(R.id.dialog_one_line_input_title);
            textView.setText("Vehicle Number");

            final EditText editText = (EditText) dialogView.findViewById(R.id.dialog_one_line_input_text);
            editText.setHint("Enter vehicle number");
            editText.setText(vehicleProfile.getVehicleNumber());
            // Asks the keyboard to start in capitals. Lowercase input is still accepted and saved
            // as typed.
            editText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS|InputType.TYPE_CLASS_TEXT);

            alertDialogBuilder.setView(dialogView)
                    .setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Trimmed here. Letters-and-digits validation happens only on
                                    // save.
                                    vehicleProfile.setVehicleNumber(editText.getText().toString().trim());
                                    v.setText(vehicleProfile.getVehicleNumber());
                                    SettingsItem settingsItem = arrayList.get(position);
                                    settingsItem.setItemValue(vehicleProfile.getVehicleNumber());
                                    arrayList.set(position, settingsItem);
                                }
                            })
                    .setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
        catch(Exception ex) {
            StplLog.appendLog(StplLog.LEVEL_ERROR, "VehicleProfile:VehicleNumber Error: " + ex.toString());
        }
    }


    /**
     * Shows the fuel type names from resources as a popup anchored on the row's value view.
     * Picking one updates the profile, the row and the list item.
     */
    private void selectFuelType(View view, final int position) {

        try {
            final TextView v = (TextView) view;
            final PopupMenu popupMenu = new PopupMenu(this, view);

            final String[] itemNames = getResources().getStringArray(R.array.fuelTypeNamesArray);

            if (itemNames == null) {
                Toast.makeText(getApplicationContext(), "Fuel types not found", Toast.LENGTH_LONG).show();
                return;
            }

            for (String itemName: itemNames) {
                popupMenu.getMenu().add(itemName);
                StplLog.appendLog(StplLog.LEVEL_ERROR, "VehicleProfileActivity:selectFuelType() FuelType = " + itemName);
            }

            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // The fuel type value is looked up from the menu title, and the trimmed title
                    // is kept as the name that validation checks and the row shows.
                    vehicleProfile.setFuelType(FuelType.GetVehicleFuelTypeFromName(getApplicationContext(), menuItem.getTitle().toString()));
                    vehicleProfile.setFuelTypeName(menuItem.getTitle().toString().trim());
                    v.setText(vehicleProfile.getFuelTypeName());
                    SettingsItem settingsItem = arrayList.get(position);
                    settingsItem.setItemValue(vehicleProfile.getFuelTypeName());
                    arrayList.set(position, settingsItem);
                    // Returning false reports the menu click as not consumed.
                    return false;
                }
            });

            popupMenu.show();
        }
        catch(Exception ex) {
            StplLog.appendLog(StplLog.LEVEL_ERROR, "VehicleProfile:FuelType Error = " + ex.toString());
        }
    }


    /**
     * Opens a decimal number dialog for engine displacement in liters. Confirming converts the
     * entry to the scaled value the profile stores.
     */
    private void inputEngineDisplacement(View view, final int position) {

        try {
            final TextView v = (TextView) view;

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            final View dialogView = layoutInflater.inflate(R.layout.dialog_one_line_input, null);
            if (dialogView == null) {
                return;
            }

            final TextView textView = (TextView) dialogView.findViewById(R.id.dialog_one_line_input_title);
            textView.setText("Engine Displacement (Liters)");

            final EditText editText = (EditText) dialogView.findViewById(R.id.dialog_one_line_input_text);
            editText.setHint("Provide engine displacement value");
            // Divides out the stored scale factor, so the field shows the unscaled number in
            // liters.
            editText.setText(String.valueOf(vehicleProfile.getEngineDisplacement() / Constants.ENGINE_DISPLACEMENT_MULTIPLIER_FACTOR));
            // Asks for a numeric keyboard that allows a decimal point.
            editText.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);

            alertDialogBuilder.setView(dialogView)
                    .setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    String engineDisplacementValue = editText.getText().toString().trim();
                                    // The profile keeps the entered value times 0.999, while the
                                    // row shows the raw text. For example, 2.0 is stored as 1.998
                                    // and shown as 2.0. Text that does not parse as a double
                                    // stores 0, which saving refuses.
                                    vehicleProfile.setEngineDisplacement(Utils.parseDouble(engineDisplacementValue) * Constants.ENGINE_DISPLACEMENT_MULTIPLIER_FACTOR);
                                    v.setText(engineDisplacementValue);
                                    SettingsItem settingsItem = arrayList.get(position);
                                    settingsItem.setItemValue(engineDisplacementValue);
                                    arrayList.set(position, settingsItem);
                                }
                            })
                    .setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
        catch(Exception ex) {
            StplLog.appendLog(StplLog.LEVEL_ERROR, "VehicleProfile:EngineDisplacement Error: " + ex.toString());
        }
    }


    /**
     * Offers the status values from resources in a popup. The chosen title decides whether voice
     * alerts are on or off.
     */
    private void selectVoiceAlertsStatus(View view, final int position) {

        try {
            final TextView v = (TextView) view;
            final PopupMenu popupMenu = new PopupMenu(this, view);

            final String[] itemNames = getResources().getStringArray(R.array.boolStatusValues);

            if (itemNames == null) {
                Toast.makeText(getApplicationContext(), "Fuel types not found", Toast.LENGTH_LONG).show();
                return;
            }

            for (String itemName: itemNames) {
                popupMenu.getMenu().add(itemName);
                StplLog.appendLog(StplLog.LEVEL_ERROR, "Voice Alert Status = " + itemName);
            }

            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // Only the title "Enable", in any letter case, turns alerts on. Every other
                    // title turns them off.
                    if (menuItem.getTitle().toString().equalsIgnoreCase("Enable")) {
                        vehicleProfile.setVoiceAlertsEnable(true);
                        v.setText("Enabled");
                    }
                    else {
                        vehicleProfile.setVoiceAlertsEnable(false);
                        v.setText("Disabled");
                    }

                    SettingsItem settingsItem = arrayList.get(position);
                    // The list item keeps the raw menu title, while the row view shows Enabled or
                    // Disabled.
                    settingsItem.setItemValue(menuItem.getTitle().toString());
                    arrayList.set(position, settingsItem);

                    return false;
                }
            });

            popupMenu.show();
        }
        catch(Exception ex) {
            StplLog.appendLog(StplLog.LEVEL_ERROR, "VehicleProfile:VoiceAlertsStatus Error = " + ex.toString());
        }
    }


    /**
     * Offers the frequency values from resources in a popup and stores the chosen one as whole
     * minutes.
     */
    private void selectVoiceAlertsFrequency(View view, final int position) {

        try {
            final TextView v = (TextView) view;
            final PopupMenu popupMenu = new PopupMenu(this, view);

            final String[] itemNames = getResources().getStringArray(R.array.voiceAlertsFreq);

            if (itemNames == null) {
                Toast.makeText(getApplicationContext(), "Fuel types not found", Toast.LENGTH_LONG).show();
                return;
            }

            for (String itemName: itemNames) {
                popupMenu.getMenu().add(itemName);
                StplLog.appendLog(StplLog.LEVEL_ERROR, "Voice Alert Freq = " + itemName);
            }

            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // Menu titles are parsed as plain integers. For example, the title "5" stores
                    // 5, the row shows "5 min" and the list item keeps "5".
                    vehicleProfile.setVoiceAlertsFreq(Integer.parseInt(menuItem.getTitle().toString()));
                    v.setText(vehicleProfile.getVoiceAlertsFreq() + " min");
                    SettingsItem settingsItem = arrayList.get(position);
                    settingsItem.setItemValue(menuItem.getTitle().toString());
                    arrayList.set(position, settingsItem);
                    return false;
                }
            });

            popupMenu.show();
        }
        catch(Exception ex) {
            StplLog.appendLog(StplLog.LEVEL_ERROR, "VehicleProfile:VoiceAlertsFreq Error = " + ex.toString());
        }
    }


    /**
     * Opens a decimal number dialog for the target KPL. The entry is stored as parsed, and the
     * parsed number is shown back in the row.
     */
    private void inputMedianKPL(View view, final int position) {

        try {
            final TextView v = (TextView) view;

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            final View dialogView = layoutInflater.inflate(R.layout.dialog_one_line_input, null);
            if (dialogView == null) {
                return;
            }

            final TextView textView = (TextView) dialogView.findViewById(R.id.dialog_one_line_input_title);
            textView.setText("Median KPL");

            final EditText editText = (EditText) dialogView.findViewById(R.id.dialog_one_line_input_text);
            editText.setHint("Targeted KPL to achieve while driving.");
            // Seeds the field with the current stored value, so OK with no change keeps it.
            editText.setText(String.valueOf(vehicleProfile.getMedialKPL()));
            editText.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);

            alertDialogBuilder.setView(dialogView)
                    .setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Stored unscaled, unlike engine displacement. Empty or
                                    // non-numeric text stores 0.
                                    vehicleProfile.setMedialKPL(Utils.parseDouble(editText.getText().toString().trim()));
                                    // Shows the parsed number rather than the typed text. For
                                    // example, typing "12" displays "12.0".
                                    v.setText(String.valueOf(vehicleProfile.getMedialKPL()));
                                    SettingsItem settingsItem = arrayList.get(position);
                                    settingsItem.setItemValue(String.valueOf(vehicleProfile.getMedialKPL()));
                                    arrayList.set(position, settingsItem);
                                }
                            })
                    .setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
        catch(Exception ex) {
            StplLog.appendLog(StplLog.LEVEL_ERROR, "VehicleProfile:MedianKPL Error: " + ex.toString());
        }
    }


    /**
     * Call before starting the activity to open an empty profile for creation.
     */
    public static void setCreateProfileEnabled() {
        CreateProfile = true;
    }

    /**
     * Call before starting the activity to edit the profile with this ID, which loadProfile reads
     * on the first onResume.
     */
    public static void setEditProfileEnabled(long profileID, String profileName) {
        CreateProfile = false;
        ProfileIDToEdit = profileID;
        ProfileNameToEdit = profileName;
    }

}
