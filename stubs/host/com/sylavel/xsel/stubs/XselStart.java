/*
 * The start: plays the phone's part around the real app in Robolectric, its host here. Bluetooth is
 * on, the ELM327 stand-in is paired and chosen under Preferences' obd2BTDevice, permissions are
 * granted, the upload server stand-in runs on 127.0.0.1 and the app is pointed at it. It creates
 * MainActivity through its real lifecycle, picks Connect from the menu and prints every status
 * message and tile change for a bounded time (-Dxsel.start.seconds, 20 by default), then ends.
 * It is no test: surefire's default includes skip it, and the README runs it by name.
 */
package com.sylavel.xsel.stubs;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.sylavel.xsel.FragmentTwo;
import com.sylavel.xsel.MainActivity;
import com.sylavel.xsel.R;
import com.sylavel.xsel.utils.StplLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class XselStart {

    private static final String ADAPTER_MAC = "00:11:22:33:44:55";
    private static final int[] TILE_IDS = {R.id.fragment_pid1, R.id.fragment_pid2, R.id.fragment_pid3, R.id.fragment_pid4};

    private String status = "";
    private final String[] tiles = new String[8];

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS);

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        UploadServer server = UploadServer.start();
        System.setProperty("xsel.server.url", server.getUrl());

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetoothAdapter).setEnabled(true);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(ADAPTER_MAC);
        shadowOf(device).setName("OBDII");
        shadowOf(bluetoothAdapter).setBondedDevices(Collections.singleton(device));
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("obd2BTDevice", "OBDII\n\n" + ADAPTER_MAC).commit();

        Elm327Adapter elm327 = new Elm327Adapter();
        elm327.setRpm(2000);
        elm327.setSpeed(60);
        elm327.setCoolantTemperature(90);
        elm327.setManifoldPressure(45);
        elm327.setIntakeTemperature(30);
        elm327.setBarometricPressure(100);
        elm327.setDistanceSinceCodesCleared(1200);
        elm327.setFuelType(1);
        elm327.attach(device);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        System.out.println("Xsel started; menu: Connect");
        shadowOf(activity).clickMenuItem(R.id.action_connect);

        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("xsel.start.seconds", 20);
        while (System.currentTimeMillis() < end) {
            while (!looper.isIdle()) {
                looper.runOneTask();
                print(activity);
            }
            Thread.sleep(20);
        }

        System.out.println("Stopping; the upload server holds " + server.getLines(StplLog.getCsvLogFileName()).size()
                + " line(s) of " + StplLog.getCsvLogFileName());
        activity.finish();
        controller.pause().stop().destroy();
        elm327.detach();
        server.stop();
    }

    /** Prints the status line and each tile whenever they change. */
    private void print(MainActivity activity) {
        String now = ((TextView) activity.findViewById(R.id.status_view)).getText().toString();
        if (!now.equals(status)) System.out.println("status: " + (status = now));
        int[] blocks = {R.id.fragment_two_blocks_1_4, R.id.fragment_two_blocks_5_8};
        for (int i = 0; i < 8; i++) {
            FragmentTwo fragmentTwo = (FragmentTwo) activity.getSupportFragmentManager().findFragmentById(blocks[i / 4]);
            View tile = fragmentTwo.getChildFragmentManager().findFragmentById(TILE_IDS[i % 4]).getView();
            String text = ((TextView) tile.findViewById(R.id.pid_header)).getText() + " = "
                    + ((TextView) tile.findViewById(R.id.pid_value)).getText() + " "
                    + ((TextView) tile.findViewById(R.id.pid_footer)).getText();
            if (!text.equals(tiles[i])) System.out.println("tile " + (i + 1) + ": " + (tiles[i] = text));
        }
    }
}
