/*
 * Shows the app's settings screen and copies each changed setting it recognises into static
 * AppPreferences state. Below SDK 11 the activity loads R.xml.settings itself and fills the
 * Bluetooth device list; from SDK 11 on it hosts MyPreferenceFragment, which does both. A change
 * listener registered in onCreate handles each key: it splits the stored OBD2 device value into
 * name and MAC, parses numeric text, updates the matching AppPreferences setter and then marks
 * preferences as changed. Both list-filling methods give each paired device a display entry "name,
 * address" and a stored value "name\n\naddress", which is the form the listener splits. Exceptions
 * are logged through StplLog.appendStackTrace and not rethrown.
 */
package com.sylavel.xsel;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.sylavel.xsel.utils.Constants;
import com.sylavel.xsel.utils.StplLog;

import java.util.Set;
import java.util.Vector;

public class MyPreferencesActivity extends PreferenceActivity {

    //Member fields
    private SharedPreferences.OnSharedPreferenceChangeListener prefListener;

    /**
     * Assigned only on the pre-11 path in addBTDeviceListPreference; the fragment path works on
     * its own local list preference.
     */
    private ListPreference obd2BTDeviceListPreference = null;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Any exception during setup is logged and swallowed, so the screen still opens, but a
        // failure before registration leaves it without the listener or the device list.
        try {

            //Initialize SharedPreferences and Listener
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

            //Load the preferences from an XML resource
            if(Build.VERSION.SDK_INT < 11)
            {  // Pre API 11
                // Older platforms have no PreferenceFragment, so the XML goes straight into the
                // activity; addBTDeviceListPreference relies on this to find the device list
                // preference.
                addPreferencesFromResource(R.xml.settings);
            }
            else if (Build.VERSION.SDK_INT >= 11)
            {  //API 11 onwards
                // Replacing android.R.id.content makes the fragment fill the screen; the fragment
                // fills its own device list, so addBTDeviceListPreference does nothing on this
                // path.
                getFragmentManager().beginTransaction()
                        .replace(android.R.id.content, new MyPreferenceFragment()).commit();
            }

            //Set up a listener whenever a key changes
            prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

                //Triggered when preference changes
                public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {

                    String obdDevice = null;

                    try {

                        // Only one branch runs per change; a key not listed here skips every
                        // branch but still reaches SetPreferencesChanged below.
                        if (key.equals(AppPreferences.OBD2_BT_DEVICE)) {

                            // With a null default, an absent value makes indexOf throw; the catch
                            // logs it and no setter runs, SetPreferencesChanged included.
                            obdDevice = prefs.getString(AppPreferences.OBD2_BT_DEVICE, null);

                            StplLog.Debug("AppPreferences: " + key + " = " + obdDevice);

                            // Stored value is "<name>\n\n<MAC address>"
                            int index = obdDevice.indexOf("\n\n");

                            // For "Dongle\n\nXX" the index is 6, giving name "Dongle" and a MAC of
                            // everything from index 8; a value without the separator is ignored
                            // and nothing is updated.
                            if (index != -1) {
                                String obdDeviceName = obdDevice.substring(0, index);
                                // Adding 2 skips both newline characters of the separator.
                                String obdDeviceMAC = obdDevice.substring(index + 2);
                                StplLog.Debug("AppPreferences: " + "obdDeviceName = " + obdDeviceName + " obdDeviceMAC = " + obdDeviceMAC);
                                //Log the selected device
                                StplLog.appendLog(StplLog.LEVEL_CONNECT, "Pref.Selected Device = (" + obdDeviceName + ", " + obdDeviceMAC + ")");

                                //Set the Selected OBD2 BT Device name
                                AppPreferences.SetSelectedOBD2BTDeviceName(obdDeviceName);
                                //Set the Selected OBD2 BT Device MAC Address
                                AppPreferences.SetSelectedOBD2BTDevice(obdDeviceMAC);
                                // Raised only after both the name and the MAC have been stored.
                                AppPreferences.SetOBD2BTDeviceChanged(true);
                            }
                        }
                        else if (key.equals(AppPreferences.LOG_ENABLE_CONNECTION_LOG)) {

                            // Defaults apply only when the key is absent: the connection log
                            // defaults to on, every other log flag below to off.
                            boolean enableConnectionLog = prefs.getBoolean(AppPreferences.LOG_ENABLE_CONNECTION_LOG, true);
                            StplLog.Debug("AppPreferences: " + key + " = " + String.valueOf(enableConnectionLog));

                            AppPreferences.SetHasEnabledConnectionLogFlag(enableConnectionLog);
                        }
                        else if (key.equals(AppPreferences.LOG_ENABLE_AT_CMD_LOG)) {

                            boolean enableATCmdLog = prefs.getBoolean(AppPreferences.LOG_ENABLE_AT_CMD_LOG, false);
                            StplLog.Debug("AppPreferences: " + key + " = " + String.valueOf(enableATCmdLog));

                            AppPreferences.SetHasEnabledATCmdLogFlag(enableATCmdLog);
                        }
                        else if (key.equals(AppPreferences.LOG_REQ_RSP_CMD_LOG)) {

                            boolean enableReqRspCmdLog = prefs.getBoolean(AppPreferences.LOG_REQ_RSP_CMD_LOG, false);
                            StplLog.Debug("AppPreferences: " + key + " = " + String.valueOf(enableReqRspCmdLog));

                            AppPreferences.SetHasEnabledReqRspCmdLogFlag(enableReqRspCmdLog);
                        }
                        else if (key.equals(AppPreferences.LOG_PID_FORMULA_LOG)) {

                            boolean enablePIDFormulaLog = prefs.getBoolean(AppPreferences.LOG_PID_FORMULA_LOG, false);
                            StplLog.Debug("AppPreferences: " + key + " = " + String.valueOf(enablePIDFormulaLog));

                            AppPreferences.SetHasEnabledPIDFormulaLogFlag(enablePIDFormulaLog);
                        }
                        else if (key.equals(AppPreferences.LOG_CSV_FILE_LOG)) {

                            boolean enableCSVFileLog = prefs.getBoolean(AppPreferences.LOG_CSV_FILE_LOG, false);
                            StplLog.Debug("AppPreferences: " + key + " = " + String.valueOf(enableCSVFileLog));

                            AppPreferences.SetHasEnabledCSVLogFlag(enableCSVFileLog);
                        }
                        else if(key.equals(AppPreferences.OBD2_ENGINE_DISPLACEMENT)) {

                            String engineDispStr = prefs.getString(AppPreferences.OBD2_ENGINE_DISPLACEMENT, "0.0");
                            StplLog.Debug("AppPreferences: " + key + " = " + engineDispStr);

                            // Non-numeric text throws NumberFormatException, which the catch logs,
                            // so the displacement stays as before and the changed flag is not set.
                            double engineDisp = Double.parseDouble(engineDispStr);

                            // The default "0.0" or a value such as "-1.5" falls back to
                            // Constants.DEFAULT_ACTUAL_ENGINE_DISPLACEMENT; "1.6" is used as
                            // given.
                            if(engineDisp <= 0.0) {

                                // Fall back to the default engine displacement
                                engineDisp = Constants.DEFAULT_ACTUAL_ENGINE_DISPLACEMENT;
                            }

                            StplLog.Debug("AppPreferences: " + key + "(Used)" + " = " + String.valueOf(engineDisp));

                            AppPreferences.SetEngineDisplacement(engineDisp);
                        } else if (key.equals(AppPreferences.VEHICLE_FUEL_TYPE)) {
                            // The value is stored as text, so it is parsed to int; text that is
                            // not an integer throws in the log line, before the setter runs.
                            String vehicleFuelTypeStr = prefs.getString(AppPreferences.VEHICLE_FUEL_TYPE, String.valueOf(Constants.DEFAULT_VEHICLE_FUEL_TYPE));
                            StplLog.Debug("AppPreferences: " + key + " = " + Integer.parseInt(vehicleFuelTypeStr));
                            AppPreferences.SetVehicleFuelType(Integer.parseInt(vehicleFuelTypeStr));
                        } else if (key.equals(AppPreferences.VEHICLE_NUMBER)) {
                            // The empty-string default is passed through to SetVehicleNumber as
                            // is.
                            String vehicleNumberStr = prefs.getString(AppPreferences.VEHICLE_NUMBER, "");
                            StplLog.Debug("AppPreferences: " + key + " = " + vehicleNumberStr);
                            AppPreferences.SetVehicleNumber(vehicleNumberStr);
                        }

                        // Runs after every key, recognised or not, unless an earlier step threw.
                        AppPreferences.SetPreferencesChanged(true);
                    } catch(Exception e) { StplLog.appendStackTrace(e);}
                }
            };

            //Register the listener with the Preference Manager
            sharedPrefs.registerOnSharedPreferenceChangeListener(prefListener);

            //Add OBD2 BT Device List
            addBTDeviceListPreference();
        }
        catch(Exception e) {StplLog.appendStackTrace(e);}
    }


    /**
     * The annotation only silences API-level lint checks; the body acts only below SDK 11.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void addBTDeviceListPreference() {

        if(Build.VERSION.SDK_INT < 11) { // Pre API 11

            try {
                // If the preference is missing or of another type, the calls below end in the
                // catch and the click listener is never attached.
                obd2BTDeviceListPreference = (android.preference.ListPreference) findPreference(AppPreferences.OBD2_BT_DEVICE);
                setListPreferenceData(obd2BTDeviceListPreference);
                // Paired devices are re-read on every click, so devices paired after the screen
                // opened show up; returning false lets the preference carry on with its normal
                // click handling and open its list.
                obd2BTDeviceListPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference preference) {
                        setListPreferenceData(obd2BTDeviceListPreference);
                        return false;
                    }
                });
            }
            catch(Exception e) {StplLog.appendStackTrace(e);}
        }
    }

    /**
     * Rebuilds the preference's entries and values from the bonded Bluetooth devices; when there
     * are none it leaves the preference untouched.
     */
    private void setListPreferenceData(android.preference.ListPreference obd2BTDeviceListPref) {

        try
        {
            Set<BluetoothDevice> pairedDevices;
            Vector<String> list = new Vector<String>();
            Vector<String> listMAC = new Vector<String>();

            // On hardware without Bluetooth this is null, so the next call ends in the catch and
            // the list is left unchanged.
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            pairedDevices = mBluetoothAdapter.getBondedDevices();

            //if there are paired devices
            if (pairedDevices != null) {

                // Loop through paired devices
                for (BluetoothDevice device : pairedDevices) {

                    // Add the name and address to the entry and value lists
                    list.add(device.getName() + ", " + device.getAddress());
                    // Both vectors are filled in the same loop, so an entry and a value at the
                    // same index always describe the same device.
                    listMAC.add(device.getName() + "\n\n" + device.getAddress());
                }
            }

            // Both vectors always have the same size, so this returns early only when no device is
            // paired, keeping whatever entries the preference already had.
            if(list.size() == 0 || listMAC.size() == 0) {

                return;
            }

            CharSequence[] cs = new CharSequence[list.size()];

            int i = 0;

            for (String str : list) {

                cs[i++] = str;
            }

            // Sized from list, which is safe because listMAC always has the same length.
            CharSequence[] cs1 = new CharSequence[list.size()];

            i = 0;

            for (String str : listMAC) {

                cs1[i++] = str;
            }

            // Entries are what the user sees; entry values are what gets saved under
            // OBD2_BT_DEVICE and reach the listener.
            obd2BTDeviceListPref.setEntries(cs);
            obd2BTDeviceListPref.setEntryValues(cs1);
        }
        catch(Exception e) {StplLog.appendStackTrace(e);}
    }

    /**
     * This fragment shows the preferences for API >= 11.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class MyPreferenceFragment extends PreferenceFragment
    {
        @Override
        public void onCreate(final Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            // Uses the same settings XML as the pre-11 path and the default SharedPreferences, so
            // the activity's listener also sees changes made here.
            addPreferencesFromResource(R.xml.settings);

            // Get list preference for BT devices
            final ListPreference listPreference = (ListPreference) findPreference(AppPreferences.OBD2_BT_DEVICE);

            // Fills the list once when the fragment is created; the click listener below refreshes
            // it each time the preference is opened.
            setListPreferenceData(listPreference);

            listPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {

                    setListPreferenceData(listPreference);

                    return false;
                }
            });
        }

        /**
         * A static nested class has no enclosing activity instance, so it keeps its own copy of
         * the activity's list-filling logic, with the same early return when nothing is paired.
         */
        protected void setListPreferenceData(ListPreference listPref) {

            try
            {
                Set<BluetoothDevice> pairedDevices;
                Vector<String> list = new Vector<String>();
                Vector<String> listMAC = new Vector<String>();

                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

                pairedDevices = mBluetoothAdapter.getBondedDevices();

                //if there are paired devices
                if (pairedDevices != null) {

                    // Loop through paired devices
                    for (BluetoothDevice device : pairedDevices) {

                        // Add the name and address to the entry and value lists
                        list.add(device.getName() + ", " + device.getAddress());
                        listMAC.add(device.getName() + "\n\n" + device.getAddress());
                    }
                }

                // Returns before touching the preference when no device is paired, so its existing
                // entries stay in place.
                if(list.size() == 0 || listMAC.size() == 0) {

                    return;
                }

                CharSequence[] cs = new CharSequence[list.size()];

                int i = 0;

                for (String str : list) {

                    cs[i++] = str;
                }

                CharSequence[] cs1 = new CharSequence[list.size()];

                i = 0;

                for (String str : listMAC) {

                    cs1[i++] = str;
                }

                // The value form "name\n\naddress" is what the activity's listener splits into
                // device name and MAC.
                listPref.setEntries(cs);
                listPref.setEntryValues(cs1);
            }
            catch(Exception e) {StplLog.appendStackTrace(e);}
        }
    };
}
