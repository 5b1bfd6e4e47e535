/*
 * Hosts the connection fragment and two four-tile fragments, points the XML stores at the
 * application context, and gets location permission before the connection fragment starts its GPS
 * tracker. Menu items either drive the connection fragment directly or open another screen.
 * Fragment callbacks, which may arrive off the UI thread, are posted with runOnUiThread before
 * they touch views. Readings are turned into text and sent to one of eight tiles by block number,
 * and trouble codes become a notification that opens the codes screen. When the activity is
 * finishing, the fragment's connection, upload and voice threads are stopped.
 */
package com.sylavel.xsel;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.sylavel.xsel.io.xml.TripDataXml;
import com.sylavel.xsel.io.xml.UploadInfoFile;
import com.sylavel.xsel.io.xml.VehicleProfileXml;
import com.sylavel.xsel.obd.DTCCode;
import com.sylavel.xsel.reports.DTCCodeActivity;
import com.sylavel.xsel.reports.HistoryActivity;
import com.sylavel.xsel.settings.SettingsActivity;
import com.sylavel.xsel.settings.VehicleProfileActivity;
import com.sylavel.xsel.settings.VehicleProfileListActivity;
import com.sylavel.xsel.utils.Constants;
import com.sylavel.xsel.utils.Utils;
import com.sylavel.xsel.utils.XselNotification;

import java.util.Vector;

/**
 * The main screen: the status line, the chart and eight value tiles (blocks 1-4 and 5-8), with a
 * menu that reaches every screen and every connection command.
 */
public class MainActivity extends AppCompatActivity implements BluetoothFragment.OnFragmentInteractionListener,
        FragmentOne.OnFragmentInteractionListener, FragmentTwo.OnFragmentInteractionListener {

    /**
     * The channel id for trouble-code notifications. On Android O and later the channel is created
     * under this id before each notify, and the builder must name the same id or the notification
     * is not shown there.
     */
    private static final String DTC_CHANNEL_ID = "dtc";

    /**
     * All three fragments are looked up once in onCreate and used by every later callback, so the
     * layout must hold fragments with these ids.
     */
    private BluetoothFragment bluetoothFragment;
    private FragmentTwo tilesOneToFour;
    private FragmentTwo tilesFiveToEight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The lookups come right after setContentView, so they find the fragments of the inflated
        // layout; the casts bind each id to its class.
        bluetoothFragment = (BluetoothFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_bluetooth);
        tilesOneToFour = (FragmentTwo) getSupportFragmentManager().findFragmentById(R.id.fragment_two_blocks_1_4);
        tilesFiveToEight = (FragmentTwo) getSupportFragmentManager().findFragmentById(R.id.fragment_two_blocks_5_8);

        // The application context is passed rather than the activity, so the stores don't keep
        // this screen alive. This must run before anything reads or writes them, including the
        // upload thread.
        VehicleProfileXml.setContext(getApplicationContext());
        TripDataXml.setContext(getApplicationContext());
        UploadInfoFile.setContext(getApplicationContext());

        Utils.ReqPermissions(this);
        // If fine location is already granted, the tracker starts now. Otherwise the request uses
        // the GPS request code, and the tracker starts in onRequestPermissionsResult instead.
        if (Utils.HasGpsLocationPermission(this)) {
            bluetoothFragment.initGpsLocationTracker(this);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    Constants.GPS_ACCESS_FINE_LOCATION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the GPS request code counts. An empty result, as when the dialog is dismissed, or a
        // denial leaves the tracker unstarted with no retry. grantResults[0] is fine location
        // because only that permission was asked for.
        if (requestCode == Constants.GPS_ACCESS_FINE_LOCATION_REQUEST_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            bluetoothFragment.initGpsLocationTracker(this);
        }
    }

    @Override
    protected void onDestroy() {
        // isFinishing is false when the activity is recreated, as on rotation, so the threads are
        // stopped only on a real exit.
        if (isFinishing()) {
            bluetoothFragment.stopBluetoothConnectionThread();
            bluetoothFragment.stopUploadThread();
            bluetoothFragment.stopVoiceAlertsThread();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true to consume the event; unknown ids go to the superclass.
        switch (item.getItemId()) {
            case R.id.action_connect:
                bluetoothFragment.startBluetoothIntent();
                bluetoothFragment.startBluetoothConnection();
                return true;
            case R.id.action_disconnect:
                bluetoothFragment.closeBluetoothConnection();
                return true;
            case R.id.action_test_all_pids:
                // Only sets a flag on the fragment; the test itself happens later, when the
                // fragment acts on it.
                bluetoothFragment.setTestAllPIDs(true);
                return true;
            case R.id.action_make_discoverable:
                bluetoothFragment.makeDiscoverable();
                return true;
            case R.id.action_discover_devices:
                bluetoothFragment.discoverDevices();
                return true;
            case R.id.action_preferences:
                return open(MyPreferencesActivity.class);
            case R.id.action_settings:
                return open(SettingsActivity.class);
            case R.id.action_vehicle_profiles:
                return open(VehicleProfileListActivity.class);
            case R.id.action_active_profile:
                return open(VehicleProfileActivity.class);
            case R.id.action_trouble_codes:
                return open(DTCCodeActivity.class);
            case R.id.action_history:
                return open(HistoryActivity.class);
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Starts the screen with an explicit Intent and returns true, so menu cases can return its
     * result as handled.
     */
    private boolean open(Class<?> activity) {
        startActivity(new Intent(this, activity));
        return true;
    }

    /**
     * Empty because the listener interface requires it and nothing here uses the Uri.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {
    }

    @Override
    public void onReceiveBTStatusMessage(final String message) {
        // Callbacks may come from the connection thread, and views may only change on the UI
        // thread. runOnUiThread runs the Runnable at once when already on it, and otherwise posts
        // it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bluetoothFragment.setStatusText(message);
            }
        });
    }

    @Override
    public void onReceiveSetBTStatusMessageColor(final int textColor, final int backgroundColor) {
        // Both colours are set in one posted Runnable, so the status line never shows one new
        // colour with one old.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bluetoothFragment.setStatusTextColor(textColor);
                bluetoothFragment.setStatusTextBackgroundColor(backgroundColor);
            }
        });
    }

    @Override
    public void onReceivedInitUI() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The PID views are updated before the flag is raised, so code that checks
                // setUIInitialized's flag sees true only after they are set up.
                bluetoothFragment.updatePIDsUI();
                bluetoothFragment.setUIInitialized(true);
            }
        });
    }

    /** Puts name, value and unit into the header, value and footer of tile 1 to 8. */
    private void showTile(final int block, final String name, final String unit, final String value) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A block number outside 1 to 8 is dropped silently, and no tile changes.
                if (block < 1 || block > 8) return;
                // For example, block 6 selects tilesFiveToEight and (6 - 1) % 4 = 1, the second
                // tile of that fragment; block 4 gives 3 and falls to default, the fourth tile.
                FragmentTwo tiles = (block <= 4) ? tilesOneToFour : tilesFiveToEight;
                switch ((block - 1) % 4) {
                    case 0:
                        tiles.updatePIDOneHeader(name);
                        tiles.updatePIDOneValue(value);
                        tiles.updatePIDOneFooter(unit);
                        break;
                    case 1:
                        tiles.updatePIDTwoHeader(name);
                        tiles.updatePIDTwoValue(value);
                        tiles.updatePIDTwoFooter(unit);
                        break;
                    case 2:
                        tiles.updatePIDThreeHeader(name);
                        tiles.updatePIDThreeValue(value);
                        tiles.updatePIDThreeFooter(unit);
                        break;
                    default:
                        tiles.updatePIDFourHeader(name);
                        tiles.updatePIDFourValue(value);
                        tiles.updatePIDFourFooter(unit);
                        break;
                }
            }
        });
    }

    /**
     * Double readings go through Utils.roundDouble before String.valueOf; int and long readings
     * skip the rounding.
     */
    private void showTile(int block, String name, String unit, double value) {
        showTile(block, name, unit, String.valueOf(Utils.roundDouble(value)));
    }

    @Override
    public void onReceivedRPM(int uiBlockNumber, String vehicleParam, String unit, int value) {
        // Whole-number readings show as plain decimal text, for example 2450 for RPM.
        showTile(uiBlockNumber, vehicleParam, unit, String.valueOf(value));
    }

    @Override
    public void onReceivedVehicleSpeed(int uiBlockNumber, String vehicleParam, String unit, int value) {
        showTile(uiBlockNumber, vehicleParam, unit, String.valueOf(value));
    }

    @Override
    public void onReceivedEngineLoad(int uiBlocknumber, String vehicleParam, String unit, int value) {
        showTile(uiBlocknumber, vehicleParam, unit, String.valueOf(value));
    }

    @Override
    public void onReceivedEngineCoolantTemperature(int uiBlocknumber, String vehicleParam, String unit, int value) {
        showTile(uiBlocknumber, vehicleParam, unit, String.valueOf(value));
    }

    @Override
    public void onReceivedTripDistance(int uiBlocknumber, String vehicleParam, String unit, long value) {
        // The long trip distance takes the same string path as the int readings, without rounding.
        showTile(uiBlocknumber, vehicleParam, unit, String.valueOf(value));
    }

    @Override
    public void onReceivedKMPL(int uiBlocknumber, String vehicleParam, String unit, double value) {
        // Double readings such as fuel economy use the rounding overload.
        showTile(uiBlocknumber, vehicleParam, unit, value);
    }

    @Override
    public void onReceivedFuelFlow(int uiBlocknumber, String vehicleParam, String unit, double value) {
        showTile(uiBlocknumber, vehicleParam, unit, value);
    }

    @Override
    public void onReceivedFuelUsed(int uiBlocknumber, String vehicleParam, String unit, double value) {
        showTile(uiBlocknumber, vehicleParam, unit, value);
    }

    @Override
    public void onReceivedComputedDistance(int uiBlocknumber, String vehicleParam, String unit, double value) {
        showTile(uiBlocknumber, vehicleParam, unit, value);
    }

    @Override
    public void onReceivedAverageKilometersPerLiter(int uiBlocknumber, String vehicleParam, String unit, double value) {
        showTile(uiBlocknumber, vehicleParam, unit, value);
    }

    @Override
    public void onReceivedCO2EmissionGramsPerKm(int uiBlocknumber, String vehicleParam, String unit, double value) {
        showTile(uiBlocknumber, vehicleParam, unit, value);
    }

    @Override
    public void onReceivedCO2EmissionInKg(int uiBlocknumber, String vehicleParam, String unit, double value) {
        showTile(uiBlocknumber, vehicleParam, unit, value);
    }

    /** Tells the user of the trouble codes that came in, and opens their list when tapped. */
    @Override
    public void onReceivedDTCCode(Vector<DTCCode> dtcCodes) {
        // A null or empty vector gives no notification at all, rather than one with empty text.
        if (dtcCodes == null || dtcCodes.size() == 0) return;
        StringBuilder codes = new StringBuilder();
        for (DTCCode dtcCode : dtcCodes) {
            // Only the first code goes in without a separator, so P0300 and P0171 become "P0300,
            // P0171".
            codes.append(codes.length() == 0 ? "" : ", ").append(dtcCode.getDTCCode());
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. Creating an existing channel again does not duplicate
        // it, so calling this on every batch is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                    new NotificationChannel(DTC_CHANNEL_ID, "Trouble codes", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across batches.
        // FLAG_IMMUTABLE keeps the intent unchanged by the system, and apps targeting Android 12
        // or later must set a mutability flag.
        PendingIntent openCodes = PendingIntent.getActivity(this, 0, new Intent(this, DTCCodeActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The fixed id makes each new batch replace the earlier notification rather than stack.
        // setAutoCancel removes it once it is tapped.
        notificationManager.notify(XselNotification.ID_DTC_CODE, new NotificationCompat.Builder(this, DTC_CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_warning)
                .setContentTitle("Trouble codes")
                .setContentText(codes.toString())
                .setContentIntent(openCodes)
                .setAutoCancel(true)
                .build());
    }
}
