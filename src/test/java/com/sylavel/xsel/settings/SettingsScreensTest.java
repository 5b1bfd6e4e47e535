/*
 * Drives the settings screens under Robolectric and checks what reaches AppPreferences. The
 * screens are the preference fragment of MyPreferencesActivity (OBD adapter, vehicle values and
 * log switches), the settings menu and the OBD settings list. setUp grants the Bluetooth connect
 * permission and clears both the preferences-changed and adapter-changed flags, so later asserts
 * on them reflect only the test's own taps. Preferences are found by key rather than by position.
 * Each interaction ends by idling the main looper so dialogs and listeners settle before the
 * asserts.
 */
package com.sylavel.xsel.settings;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.preference.*;
import android.widget.ListView;

import com.sylavel.xsel.AppPreferences;
import com.sylavel.xsel.MyPreferencesActivity;
import com.sylavel.xsel.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /**
     * Label the screens show for the paired test device: its name, a comma and space, then its
     * address.
     */
    private static final String OBDII = "OBDII, 00:11:22:33:44:55";

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        AppPreferences.SetAppContext(app);
        AppPreferences.SetDefaultSharedPreferences(PreferenceManager.getDefaultSharedPreferences(app));
        AppPreferences.SetPreferencesChanged(false);
        AppPreferences.SetOBD2BTDeviceChanged(false);
    }

    private static void pair() {
        // Creates one bonded device through Robolectric shadows, named OBDII so its label matches
        // the constant above.
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("OBDII");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Collections.singletonList(device)));
    }

    private static PreferenceFragment openPreferences() {
        MyPreferencesActivity activity = Robolectric.buildActivity(MyPreferencesActivity.class).setup().get();
        // Idling lets the fragment transaction commit so the fragment can be found in the content
        // container.
        ShadowLooper.idleMainLooper();
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Searches the adapter for the Preference with the given key, so tests do not depend on the
     * order of entries on screen; fails the test if the key is not shown.
     */
    private static void tapPreference(PreferenceFragment screen, String key) {
        ListView list = (ListView) screen.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                // The view argument is null; the click reaches the fragment through the list's
                // item click by position alone.
                list.performItemClick(null, i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        fail("no preference " + key);
    }

    /**
     * Opens the edit dialog by tapping, replaces its text and confirms with the positive button.
     */
    private static void enter(PreferenceFragment screen, String key, String text) {
        tapPreference(screen, key);
        ((EditTextPreference) screen.findPreference(key)).getEditText().setText(text);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Opens the list dialog and clicks the item at the given index.
     */
    private static void choose(PreferenceFragment screen, String key, int index) {
        tapPreference(screen, key);
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, index, index);
        ShadowLooper.idleMainLooper();
    }

    // Job 15: the paired adapter is offered as "name, address" and choosing it reaches AppPreferences.
    @Test
    public void choosingPairedAdapterSelectsItInAppPreferences() {
        pair();
        PreferenceFragment screen = openPreferences();

        tapPreference(screen, "obd2BTDevice");
        // This first tap only opens the dialog so its entries can be inspected; choose below taps
        // again and picks entry 0.
        ListView offered = ShadowAlertDialog.getLatestAlertDialog().getListView();
        assertEquals(1, offered.getAdapter().getCount());
        assertEquals(OBDII, offered.getAdapter().getItem(0).toString());
        choose(screen, "obd2BTDevice", 0);

        assertEquals("OBDII", AppPreferences.GetSelectedOBD2BTDeviceName());
        assertEquals("00:11:22:33:44:55", AppPreferences.GetSelectedOBD2BTDevice());
        assertTrue(AppPreferences.HasOBD2BTDeviceChanged());
        assertTrue(AppPreferences.HasPreferencesChanged());
    }

    @Test
    public void adapterListStillOpensWithNothingPaired() {
        PreferenceFragment screen = openPreferences();
        tapPreference(screen, "obd2BTDevice");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // With no bonded devices the dialog still opens, with an empty list.
        assertEquals(0, dialog.getListView().getAdapter().getCount());
    }

    @Test
    public void vehicleValuesReachAppPreferences() {
        PreferenceFragment screen = openPreferences();

        enter(screen, "engineDisplacement", "2.0");
        assertEquals(2.0, AppPreferences.GetEngineDisplacement(), 1e-9);
        enter(screen, "engineDisplacement", "0");
        assertEquals("non-positive falls back to the default", 1.5984, AppPreferences.GetEngineDisplacement(), 1e-9);
        // Cleared here so the next check sees only the effect of the unparsable entry.
        AppPreferences.SetPreferencesChanged(false);
        enter(screen, "engineDisplacement", "1.2.3");
        assertEquals("unparsable text changes nothing", 1.5984, AppPreferences.GetEngineDisplacement(), 1e-9);
        assertFalse(AppPreferences.HasPreferencesChanged());

        // Entry 1 of the fuel type list stores code 4.
        choose(screen, "vehicleFuelType", 1);
        assertEquals(4, AppPreferences.GetVehicleFuelType());
        enter(screen, "vehicleNumber", "KA01AB1234");
        assertEquals("KA01AB1234", AppPreferences.GetVehicleNumber());
        assertTrue(AppPreferences.HasPreferencesChanged());
    }

    @Test
    public void logSwitchesReachAppPreferences() {
        PreferenceFragment screen = openPreferences();
        // The keys and the flags array below share one order, so index i pairs each switch with
        // its AppPreferences getter.
        String[] keys = {"enableConnectionLog", "enableATCmdLog", "enableReqRspCmdLog", "enablePIDFormulaLog", "enableCSVFileLog"};
        for (int i = 0; i < keys.length; i++) {
            // The starting state is read first, so the check holds whatever the checkbox's default
            // is; the tap must invert it.
            boolean was = ((CheckBoxPreference) screen.findPreference(keys[i])).isChecked();
            tapPreference(screen, keys[i]);
            // The flags are read again after each tap, so each one reflects the switch just
            // toggled.
            boolean[] flags = {AppPreferences.HasEnabledConnectionLog(), AppPreferences.HasEnabledATCmdLog(),
                    AppPreferences.HasEnabledReqRspCmdLog(), AppPreferences.HasEnabledPIDFormulaLog(), AppPreferences.HasEnabledCSVLog()};
            assertEquals(keys[i], !was, flags[i]);
        }
    }

    // Job 16: the settings menu's first entry opens the OBD settings.
    @Test
    public void settingsMenuOpensObdSettings() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Row 0 shows a toast with its title and starts OBDSettingsActivity.
        Ui.tapRow((ListView) activity.findViewById(R.id.settings_list_view), 0);

        assertEquals("OBD Settings", ShadowToast.getTextOfLatestToast());
        assertEquals(OBDSettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void obdSettingsShowValuesAndOfferPairedDevices() {
        // Values are set before the activity is built, and its rows are filled from them: row 0
        // joins name and address, row 1 shows 1.5, row 2 the fuel type name.
        AppPreferences.SetSelectedOBD2BTDeviceName("OBDII");
        AppPreferences.SetSelectedOBD2BTDevice("00:11:22:33:44:55");
        AppPreferences.SetEngineDisplacement(1.5);
        AppPreferences.SetVehicleFuelTypeName("Diesel");
        OBDSettingsActivity activity = Robolectric.buildActivity(OBDSettingsActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.obdsettings_list_view);
        assertEquals(OBDII, Ui.value(list, 0));
        assertEquals("1.5", Ui.value(list, 1));
        assertEquals("Diesel", Ui.value(list, 2));

        // No device is paired yet, so the tap only shows a toast.
        Ui.tapRow(list, 0);
        assertEquals("Paired devices not found", ShadowToast.getTextOfLatestToast());

        // Pairing after the screen is built still works, so the bonded devices are read on each
        // tap; the popup lists a Select title followed by each device label.
        pair();
        Ui.tapRow(list, 0);
        assertEquals(Arrays.asList("Select", OBDII), Ui.popupTitles(activity));
        Ui.pickPopupItem(activity, OBDII);
        // Picking the device echoes its label in a toast.
        assertEquals(OBDII, ShadowToast.getTextOfLatestToast());
    }
}
