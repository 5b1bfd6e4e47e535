/*
 * Robolectric tests that build MainActivity and check what its status line and eight value tiles
 * show. The first test calls the activity's callbacks directly. The second runs one OBD2 polling
 * pass over an Elm327Adapter attached to a shadow Bluetooth device, using the fragment's own PID
 * list, which it reaches by reflection. It then checks the tiles, the trouble-code table in the
 * database and the posted notification. Every tile is read through tile(), and the main looper is
 * idled before any view is read.
 */
package com.sylavel.xsel;

import android.Manifest;
import android.app.NotificationManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Environment;
import android.widget.TextView;

import com.sylavel.xsel.io.BTCommThread;
import com.sylavel.xsel.io.db.DBHelper;
import com.sylavel.xsel.obd.DTCCode;
import com.sylavel.xsel.obd.OBD2;
import com.sylavel.xsel.obd.PID;
import com.sylavel.xsel.stubs.Elm327Adapter;
import com.sylavel.xsel.sys.PIDListManager;
import com.sylavel.xsel.utils.XselNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void tilesAndStatusLineShowWhatTheFragmentReports() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        activity.onReceiveBTStatusMessage("Reset OK");
        // The assertion expects 12.345 to show as "12.35", so the tile is expected to round the
        // value to two decimal places; the first argument is the tile number from 1 to 8.
        activity.onReceivedKMPL(1, "Km/L", "km/l", 12.345);
        activity.onReceivedVehicleSpeed(8, "Vehicle Speed", "km/h", 42);
        // View updates from the callbacks may be posted to the main looper, and idling it runs
        // them before the views are read.
        ShadowLooper.idleMainLooper();

        assertEquals("Reset OK", ((TextView) activity.findViewById(R.id.status_view)).getText().toString());
        assertEquals("Km/L|12.35|km/l", tile(activity, 1));
        assertEquals("Vehicle Speed|42|km/h", tile(activity, 8));
    }

    /** The connection thread's pass after the device check, over the fragment's own PID list. */
    @Test
    public void aPassReachesTheTilesTheTroubleCodeLogAndTheUser() throws Exception {
        // External storage is marked mounted before the activity is built, so code that checks the
        // storage state finds it available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BluetoothFragment fragment = (BluetoothFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_bluetooth);
        // initPIDListManager is private; calling it fills the fragment's pidListManager with the
        // list that its connection thread would poll.
        Method initPIDListManager = BluetoothFragment.class.getDeclaredMethod("initPIDListManager");
        initPIDListManager.setAccessible(true);
        initPIDListManager.invoke(fragment);
        // The field holds the fragment's own manager, so the setPIDAt calls below change the same
        // list that setCurrentPIDReadings later reads.
        Field field = BluetoothFragment.class.getDeclaredField("pidListManager");
        field.setAccessible(true);
        PIDListManager pids = (PIDListManager) field.get(fragment);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // Each value set here reappears in an assertion: coolant 88 in tile 7, speed 50 in tile 8
        // and code P0133 in the database and the notification.
        Elm327Adapter adapter = new Elm327Adapter();
        adapter.setRpm(1800);
        adapter.setSpeed(50);
        adapter.setCoolantTemperature(88);
        adapter.setManifoldPressure(40);
        adapter.setIntakeTemperature(25);
        adapter.setTroubleCodes("P0133");
        BluetoothSocket socket = adapter.attach(ShadowBluetoothDevice.newInstance("00:11:22:33:44:55"));
        socket.connect();
        // BTCommThread reads the socket's input on its own thread, and OBD2 sends its commands
        // through it, so it is started before OBD2 is used.
        BTCommThread commThread = new BTCommThread(socket.getInputStream(), socket.getOutputStream());
        commThread.start();
        OBD2 obd2 = new OBD2();
        obd2.initClass();
        obd2.setBTCommThread(commThread);
        try {
            // && short-circuits, so init is not sent when reset fails.
            assertTrue(obd2.reset() && obd2.init());
            // A null preferred protocol makes OBD2 search for one; a null result here would mean
            // no ECU answered.
            assertNotNull(obd2.initProtocol(null));
            // Unlike OBD2Test's pass, a null reading leaves the previous entry at that index in
            // place instead of clearing it.
            for (int i = 0; i < pids.getPIDCount(); i++) {
                PID value = obd2.getPIDValue(pids.getPIDAt(i), pids.getPIDList());
                if (value != null) pids.setPIDAt(value, i);
            }
            fragment.setCurrentPIDReadings();
        } finally {
            commThread.setRunning(false);
            commThread.interrupt();
            adapter.detach();
            fragment.stopUploadThread();
        }
        ShadowLooper.idleMainLooper();

        assertEquals("Coolant Temperature|88|°C", tile(activity, 7));
        assertEquals("Vehicle Speed|50|km/h", tile(activity, 8));
        // Km/L is computed from several readings and has no fixed value, so the pattern only
        // requires a number starting with a digit from 1 to 9.
        assertTrue(tile(activity, 1).matches("Km/L\\|[1-9][0-9.]*\\|km/l"));

        // The database is opened under the name and version the app uses, to read back the trouble
        // code that the pass logged.
        DBHelper dbHelper = new DBHelper(activity, "xseldb", null, 3);
        Vector<DTCCode> logged = dbHelper.getAllDTCCodes(30, 0);
        dbHelper.close();
        assertEquals(1, logged.size());
        assertEquals("P0133", logged.get(0).getDTCCode());
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification posted under ID_DTC_CODE is expected to carry the code itself as its
        // content text.
        assertEquals("P0133", shadowOf(shadowOf(notifications).getNotification(XselNotification.ID_DTC_CODE))
                .getContentText().toString());
    }

    /** Header, value and footer of tile 1 to 8. */
    private static String tile(MainActivity activity, int block) {
        // These are the four child tile ids inside each FragmentTwo container.
        int[] tiles = {R.id.fragment_pid1, R.id.fragment_pid2, R.id.fragment_pid3, R.id.fragment_pid4};
        // Blocks 1 to 4 live in the first container and blocks 5 to 8 in the second.
        FragmentTwo fragmentTwo = (FragmentTwo) activity.getSupportFragmentManager()
                .findFragmentById(block <= 4 ? R.id.fragment_two_blocks_1_4 : R.id.fragment_two_blocks_5_8);
        // (block - 1) % 4 gives the position inside a container: block 7 gives 6 % 4 = 2, which is
        // fragment_pid3 in the 5 to 8 container.
        android.view.View view = fragmentTwo.getChildFragmentManager().findFragmentById(tiles[(block - 1) % 4]).getView();
        return ((TextView) view.findViewById(R.id.pid_header)).getText() + "|"
                + ((TextView) view.findViewById(R.id.pid_value)).getText() + "|"
                + ((TextView) view.findViewById(R.id.pid_footer)).getText();
    }
}
