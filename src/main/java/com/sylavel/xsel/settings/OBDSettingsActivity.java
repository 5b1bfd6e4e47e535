/*
 * Shows OBD settings as a list built from two string-array resources and three stored preference
 * values, and offers a popup of paired Bluetooth devices when the first row is tapped. onCreate
 * pairs each title with its subtitle and value by position, wraps them in SettingsItem objects and
 * hands the list to SettingsItemAdapter. selectOBD2BTDevice reads the bonded devices from the
 * default adapter, lists them as menu entries and shows a toast with the chosen entry's text.
 */
package com.sylavel.xsel.settings;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sylavel.xsel.AppPreferences;
import com.sylavel.xsel.R;
import com.sylavel.xsel.utils.StplLog;

import java.util.ArrayList;
import java.util.Set;
import java.util.Vector;

public class OBDSettingsActivity extends Activity {

    /**
     * Rows shown by the list, filled once in onCreate in resource order.
     */
    private ArrayList<SettingsItem> arrayList = null;
    private SettingsItemAdapter settingsItemAdapter;
    private TextView textView = null;
    private ListView listView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_obdsettings);

        try {
            textView = (TextView) this.findViewById(R.id.obdsettings_list_view_title);
            listView = (ListView) this.findViewById(R.id.obdsettings_list_view);

            arrayList = new ArrayList<>();
            String titles[] = getResources().getStringArray(R.array.obdsettings_list_item_title);
            String subTitles[] = getResources().getStringArray(R.array.obdsettings_list_item_sub_title);

            // Three slots, one per row: the device as name and address joined by a comma, the
            // engine displacement as text, and the fuel type name. Titles sets the row count, so
            // titles and subTitles are expected to hold at most three entries.
            String values[] = new String[3];
            values[0] = AppPreferences.GetSelectedOBD2BTDeviceName() + ", " + AppPreferences.GetSelectedOBD2BTDevice();
            values[1] = String.valueOf(AppPreferences.GetEngineDisplacement());
            values[2] = AppPreferences.GetVehicleFuelTypeName();

            // index walks all three arrays in step; the loop variable s is not read.
            int index = 0;
            for (String s : titles) {
                StplLog.appendLog(StplLog.LEVEL_ERROR, "OBDSettingsActivity-> " + titles[index] + " = " + subTitles[index] + " = " + values[index]);
                // Row ids are 1-based: index 0 gives id 1.
                arrayList.add(new SettingsItem(index + 1, titles[index], subTitles[index], values[index]));
                index++;
            }
            settingsItemAdapter = new SettingsItemAdapter(this, R.layout.list_item_view_2, arrayList);
            listView.setAdapter(settingsItemAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    // Only the first row reacts; a tap on any other row does nothing.
                    switch (position) {
                        case 0:
                            try {
                                // Anchors the popup to the title view rather than to the tapped
                                // row.
                                selectOBD2BTDevice(textView);
                            } catch (Exception e) {
                                StplLog.appendLog(StplLog.LEVEL_ERROR, "OBDSettingsActivity.listView.onItemClick(): Error: " + e.toString());
                            }
                            break;
                    }

                }
            });
        } catch (Exception e) {
            // Any failure while building the list is only logged, which can leave the screen
            // partly filled.
            StplLog.appendLog(StplLog.LEVEL_ERROR, "OBDSettingsActivity Error: " + e.toString());
        }
    }

    private void selectOBD2BTDevice(View v) {
        try {
            Vector<String> vectorDeviceNames = new Vector<String>();
            Vector<String> vectorDeviceAddress = new Vector<String>();
            // getDefaultAdapter returns null where Bluetooth is absent; the resulting exception
            // lands in the catch below and is only logged.
            Set<BluetoothDevice> pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
            if (pairedDevices != null) {
                for (BluetoothDevice device : pairedDevices) {
                    // Menu text is "name, address", the same form used for the first row's value.
                    vectorDeviceNames.add(device.getName() + ", " + device.getAddress());
                    vectorDeviceAddress.add(device.getName() + "\n\n" + device.getAddress());
                }
            }
            // Both vectors grow together, so either being empty means there are no bonded devices.
            if (vectorDeviceNames.size() == 0 || vectorDeviceAddress.size() == 0) {
                Toast.makeText(this, "Paired devices not found", Toast.LENGTH_LONG).show();
                return;
            }
            PopupMenu popupMenu = new PopupMenu(this, v);
            // The fixed first entry "Select" is an ordinary item, so tapping it also shows a
            // toast.
            popupMenu.getMenu().add("Select");
            for (String s :
                    vectorDeviceNames) {
                popupMenu.getMenu().add(s);
                StplLog.appendLog(StplLog.LEVEL_ERROR, "OBDSettingsActivity:selectOBD2BTDevice() BT DEV = " + s);
            }
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Only shows the chosen title; nothing is written to AppPreferences here.
                    Toast.makeText(getApplicationContext(), item.getTitle().toString(), Toast.LENGTH_LONG).show();
                    // Returning false reports the click as not consumed by this listener.
                    return false;
                }
            });
            popupMenu.show();
            StplLog.appendLog(StplLog.LEVEL_ERROR, "OBDSettingsActivity:selectOBD2BTDevice() show popup");
        } catch (Exception e) {
            StplLog.appendLog(StplLog.LEVEL_ERROR, "OBDSettingsActivity:selectOBD2BTDevice() Error = " + e.toString());
        }
    }
}
