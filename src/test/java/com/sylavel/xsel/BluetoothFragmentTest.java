/*
 * Robolectric tests drive MainActivity through its options menu and check the activity each item
 * starts, the Bluetooth enable and discoverable requests with their request codes and results, the
 * status text, the battery info taken from a sticky broadcast, and the messages shown while
 * connecting to an attached Elm327Adapter. Before each test, permissions are granted and the
 * activity is built; status() runs pending main-looper work before reading the status view.
 */
package com.sylavel.xsel;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothDevice;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.widget.TextView;

import com.sylavel.xsel.reports.DTCCodeActivity;
import com.sylavel.xsel.reports.HistoryActivity;
import com.sylavel.xsel.settings.SettingsActivity;
import com.sylavel.xsel.settings.VehicleProfileActivity;
import com.sylavel.xsel.settings.VehicleProfileListActivity;
import com.sylavel.xsel.stubs.Elm327Adapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BluetoothFragmentTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private BluetoothAdapter adapter;

    @Before
    public void startMainScreen() {
        // Granted before the activity is built, so permission checks made during setup and by the
        // menu actions already see them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS);
        adapter = ((BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // setup() runs create, start and resume, so the menu and the Bluetooth fragment exist
        // before any test clicks.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private String status() {
        // Status updates may be posted to the main looper, so it is idled first or the old text
        // would be read.
        ShadowLooper.idleMainLooper();
        return ((TextView) activity.findViewById(R.id.status_view)).getText().toString();
    }

    @Test
    public void eachScreenItemOfTheMenuOpensItsScreen() {
        int[] items = {R.id.action_preferences, R.id.action_settings, R.id.action_vehicle_profiles,
                R.id.action_active_profile, R.id.action_trouble_codes, R.id.action_history};
        Class<?>[] screens = {MyPreferencesActivity.class, SettingsActivity.class, VehicleProfileListActivity.class,
                VehicleProfileActivity.class, DTCCodeActivity.class, HistoryActivity.class};
        ShadowActivity shadow = shadowOf(activity);
        // items and screens are parallel: index i pairs a menu item with the activity it must
        // start, and getNextStartedActivity takes that start off the queue so the next check sees
        // only its own.
        for (int i = 0; i < items.length; i++) {
            assertTrue(shadow.clickMenuItem(items[i]));
            assertEquals(screens[i].getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void connectAsksToEnableBluetoothAndRefusalIsShown() {
        shadowOf(adapter).setEnabled(false);
        ShadowActivity shadow = shadowOf(activity);

        shadow.clickMenuItem(R.id.action_connect);

        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        // Only the low 16 bits are compared, because a request started through a fragment carries
        // extra bits above the code the caller passed.
        assertEquals(1, request.requestCode & 0xffff);
        shadow.receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Bluetooth is not enabled.", status());
    }

    @Test
    public void makeDiscoverableAsksFor300SecondsAndShowsTheAnswer() {
        ShadowActivity shadow = shadowOf(activity);

        shadow.clickMenuItem(R.id.action_make_discoverable);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, request.intent.getAction());
        assertEquals(300, request.intent.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0));
        assertEquals(2, request.requestCode & 0xffff);
        // For a discoverable request the result code is the granted duration in seconds, so 300
        // stands for success here.
        shadow.receiveResult(request.intent, 300, null);
        assertEquals("Your device is now discoverable by other devices for 300 seconds", status());

        shadow.clickMenuItem(R.id.action_make_discoverable);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("Fail to enable discoverability on your device.", status());
    }

    @Test
    public void discoverDevicesStartsDiscovery() {
        shadowOf(adapter).setEnabled(true);
        shadowOf(activity).clickMenuItem(R.id.action_discover_devices);
        assertEquals("Discovering other bluetooth devices...", status());
        // Checks that the adapter really started discovery, not only that the message was shown.
        assertTrue(adapter.isDiscovering());
    }

    @Test
    public void batteryBroadcastFillsBatteryInfo() {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 64)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 253)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 3712);
        // The broadcast is sticky and delivered through the main looper, so idling it is what runs
        // the receiver.
        activity.sendStickyBroadcast(battery);
        ShadowLooper.idleMainLooper();

        assertEquals(64, BluetoothFragment.batteryInfo.getLevel());
        assertEquals(BatteryManager.BATTERY_STATUS_CHARGING, BluetoothFragment.batteryInfo.getStatus());
        assertEquals(BatteryManager.BATTERY_HEALTH_GOOD, BluetoothFragment.batteryInfo.getHealth());
        // Battery temperature comes in tenths of a degree and voltage in millivolts: 253 gives
        // 25.3 °C and 3712 gives 3.712 V.
        assertEquals(25.3f, BluetoothFragment.batteryInfo.getTemperatureInCelsius(), 0.001f);
        assertEquals(3.712f, BluetoothFragment.batteryInfo.getVoltageInVolts(), 0.0001f);
    }

    @Test
    public void connectShowsEachStepAndRefusesTheStandInAgainAfterDisconnectThenReconnectsAndStops() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        // The saved device value holds a name and the address after two newlines; the address
        // matches the device created above, and it is the address the status messages show.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("obd2BTDevice", "OBDII\n\n00:11:22:33:44:55").commit();
        Elm327Adapter elm327 = new Elm327Adapter();
        elm327.setRpm(800);
        elm327.attach(device);
        // Collects every status text in order, since status() sees only the latest and the
        // connection steps replace each other quickly.
        final List<String> shown = new ArrayList<String>();
        ((TextView) activity.findViewById(R.id.status_view)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable text) { shown.add(text.toString()); }
        });
        BluetoothFragment fragment = (BluetoothFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_bluetooth);
        // The messages each link must show, in this order, ending when the device is refused as
        // invalid after validation.
        List<String> steps = Arrays.asList("CONNECTING TO DEVICE [ 00:11:22:33:44:55 ]",
                "CONNECTION SUCCESS : [ 00:11:22:33:44:55 ]", "Reset OK",
                "Connecting to OBD. Validating. Please wait...", "Invalid Device ( 00:11:22:33:44:55 )");
        try {
            // Connect, and Connect again after Disconnect: each link goes through every step.
            for (int link = 0; link < 2; link++) {
                // Marks where this link's messages begin, so messages from the previous link are
                // neither waited for nor ordered.
                int from = shown.size();
                shadowOf(activity).clickMenuItem(R.id.action_connect);
                waitFor(shown, from, "Invalid Device ( 00:11:22:33:44:55 )");
                List<String> now = shown.subList(from, shown.size());
                for (int i = 1; i < steps.size(); i++) {
                    // indexOf finds each step's first appearance within this link; a missing later
                    // step gives -1 and fails the assertion.
                    assertTrue(steps.get(i), now.indexOf(steps.get(i - 1)) < now.indexOf(steps.get(i)));
                }
                shadowOf(activity).clickMenuItem(R.id.action_disconnect);
                assertFalse(fragment.isBluetoothConnectionThreadRunning());
            }

            // Another adapter chosen while connected: the new link is reset too.
            shadowOf(activity).clickMenuItem(R.id.action_connect);
            // Waits for the third link to reset before the chosen adapter changes, so the change
            // happens while connected.
            waitFor(shown, shown.size(), "Reset OK");
            Robolectric.buildActivity(MyPreferencesActivity.class).setup();
            PreferenceManager.getDefaultSharedPreferences(activity).edit()
                    .putString("obd2BTDevice", "OTHER\n\nAA:BB:CC:DD:EE:FF").commit();
            waitFor(shown, shown.size(), "CONNECTING TO DEVICE [ AA:BB:CC:DD:EE:FF ]");
            // Searches from the last connecting message for the new address, so an earlier Reset
            // OK cannot satisfy the wait for the new link.
            waitFor(shown, shown.lastIndexOf("CONNECTING TO DEVICE [ AA:BB:CC:DD:EE:FF ]"), "Reset OK");
            assertTrue(fragment.isBluetoothConnectionThreadRunning());
            // Across every link of this test, no message starting with Init OK may have been
            // shown.
            for (String message : shown) assertFalse(message, message.startsWith("Init OK"));

            // Finishing the main screen while paused ends the connection thread.
            shadowOf(activity).clickMenuItem(R.id.action_disconnect);
            activity.finish();
            // Runs the rest of the lifecycle after finish, ending in destroy, which must leave no
            // connection thread running.
            controller.pause().stop().destroy();
            assertFalse(fragment.isBluetoothConnectionThreadRunning());
        } finally {
            // Runs even when an assertion fails, so no connection or upload thread and no attached
            // adapter outlive this test.
            fragment.stopBluetoothConnectionThread();
            fragment.stopUploadThread();
            elm327.detach();
        }
    }

    /** Waits for the message to be shown at index from or later. */
    private static void waitFor(List<String> shown, int from, String message) throws InterruptedException {
        // Allows 30 seconds; each pass runs posted main-looper work, where status updates land,
        // then sleeps 50 ms, and on timeout the assertion fails naming the awaited message.
        long end = System.currentTimeMillis() + 30000;
        while (shown.lastIndexOf(message) < from && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(message, shown.lastIndexOf(message) >= from);
    }
}
