package com.sylavel.xsel;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.widget.TextView;

import com.sylavel.xsel.reports.DTCCodeActivity;
import com.sylavel.xsel.reports.HistoryActivity;
import com.sylavel.xsel.settings.SettingsActivity;
import com.sylavel.xsel.settings.VehicleProfileActivity;
import com.sylavel.xsel.settings.VehicleProfileListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BluetoothFragmentTest {

    private MainActivity activity;
    private BluetoothAdapter adapter;

    @Before
    public void startMainScreen() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS);
        adapter = ((BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private String status() {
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
        activity.sendStickyBroadcast(battery);
        ShadowLooper.idleMainLooper();

        assertEquals(64, BluetoothFragment.batteryInfo.getLevel());
        assertEquals(BatteryManager.BATTERY_STATUS_CHARGING, BluetoothFragment.batteryInfo.getStatus());
        assertEquals(BatteryManager.BATTERY_HEALTH_GOOD, BluetoothFragment.batteryInfo.getHealth());
        assertEquals(25.3f, BluetoothFragment.batteryInfo.getTemperatureInCelsius(), 0.001f);
        assertEquals(3.712f, BluetoothFragment.batteryInfo.getVoltageInVolts(), 0.0001f);
    }
}
