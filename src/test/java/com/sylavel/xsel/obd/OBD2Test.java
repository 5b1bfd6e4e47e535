package com.sylavel.xsel.obd;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothSocket;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.sylavel.xsel.AppPreferences;
import com.sylavel.xsel.BluetoothFragment;
import com.sylavel.xsel.io.BTCommThread;
import com.sylavel.xsel.stubs.Elm327Adapter;
import com.sylavel.xsel.sys.BatteryInfo;
import com.sylavel.xsel.sys.FuelType;
import com.sylavel.xsel.sys.PIDListManager;
import com.sylavel.xsel.sys.VehicleParameter;
import com.sylavel.xsel.utils.StplLog;
import com.sylavel.xsel.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** OBD2 over the ELM327 stand-in, driven as the connection thread drives it after the device check. */
@RunWith(RobolectricTestRunner.class)
public class OBD2Test {

    private static final char CAR = PID.TYPE_CAR, COMPUTED = PID.TYPE_COMPUTED, MODE_01 = '\u0001';

    private final Elm327Adapter adapter = new Elm327Adapter();
    private BTCommThread commThread;
    private OBD2 obd2;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppPreferences.SetAppContext(app);
        AppPreferences.SetDefaultSharedPreferences(PreferenceManager.getDefaultSharedPreferences(app));
        AppPreferences.SetVehicleFuelType(FuelType.PETROL);
        OBD2.SetEngineDisplacement(1.5984);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothSocket socket = adapter.attach(ShadowBluetoothDevice.newInstance("00:11:22:33:44:55"));
        socket.connect();
        commThread = new BTCommThread(socket.getInputStream(), socket.getOutputStream());
        commThread.start();
        obd2 = new OBD2();
        obd2.initClass();
        obd2.setBTCommThread(commThread);
    }

    @After
    public void tearDown() throws Exception {
        commThread.setRunning(false);
        commThread.interrupt();
        adapter.detach();
    }

    @Test
    public void onePassOverTheFragmentsListGivesJ1979AndFormulaValues() throws Exception {
        adapter.setRpm(2000);
        adapter.setSpeed(60);
        adapter.setCoolantTemperature(90);
        adapter.setManifoldPressure(50);
        adapter.setIntakeTemperature(30);
        adapter.setBarometricPressure(98);
        adapter.setEquivalenceRatio(1.25);
        adapter.setAmbientTemperature(20);
        adapter.setFuelType(FuelType.DIESEL);
        assertTrue(obd2.reset() && obd2.init());

        // A stale preferred protocol finds no ECU; the automatic search finds the car's.
        assertEquals("3", obd2.initProtocol("6"));
        assertTrue(obd2.isInitOK());
        AppPreferences.initVehicleFuelType(Utils.parseInteger(obd2.getVehicleFuelType()));
        assertEquals(FuelType.DIESEL, AppPreferences.GetVehicleFuelType());
        assertEquals("PID 0x0C Engine RPM: 410C1F40", PID.getPIDName4LogByPIDValue(0x0C) + ": " + obd2.testPID('\f'));

        Vector<PID> list = fragmentPIDList();
        pass(list);
        assertEquals(2000, response(list, CAR, '\f'));
        assertEquals(60, response(list, CAR, '\r'));
        assertEquals(90, response(list, CAR, '\u0005'));
        assertEquals(0, ((Vector<?>) response(list, PID.TYPE_DTC, '\u00ff')).size());

        // Speed-density: VE 0.005 rpm + 81, MAP / baro, air density, diesel 14.6 AFR and 1.87 lb/L.
        double airDensity = 298.15 / (30 + 273.15) * 0.0717 * 98 / 101.325;
        double cfPerMin = 1.5984 * (0.005 * 2000 + 81) * 2000 * (50 / 98.0) / 5660;
        double fuelLbPerMin = cfPerMin * airDensity / (14.6 * 1.25);
        double litresPer100km = fuelLbPerMin * 60 / (1.87 / ((20 - 25) * 0.00095 + 1)) * (100 / 60.001) * (60 / 60.001);
        assertEquals(fuelLbPerMin / 1.87 * 1000, (Double) response(list, COMPUTED, '\t'), 1e-9);
        assertEquals(100 / litresPer100km, (Double) response(list, COMPUTED, '\n'), 1e-9);

        Thread.sleep(300);
        pass(list);
        double fuelUsed = (Double) response(list, COMPUTED, '\u000b');
        double distance = (Double) response(list, COMPUTED, '\f');
        assertTrue(fuelUsed > 0 && distance > 0);
        assertEquals(distance / fuelUsed, (Double) response(list, COMPUTED, '\r'), 1e-9);
        assertEquals(fuelUsed * 2.6391, (Double) response(list, COMPUTED, '\u000f'), 1e-12);
    }

    @Test
    public void deviceCheckRefusesTheStandInAndWrongCheckCharacters() throws Exception {
        adapter.setRpm(800);
        assertTrue(obd2.reset() && obd2.init());
        assertFalse(obd2.isThirdPartyApp());
        assertFalse(obd2.getDeviceID());
        assertFalse(obd2.isInitOK());

        // A peer answering every command with an identifier in the serial's format whose check
        // characters are no hex digits, so no MD5 can match them.
        PipedInputStream in = new PipedInputStream();
        final PipedOutputStream feed = new PipedOutputStream(in);
        OutputStream out = new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                if (b == '\r') feed.write("SWA0B00001ZZ\r\r>".getBytes());
            }
        };
        BTCommThread peerThread = new BTCommThread(in, out);
        peerThread.start();
        OBD2 peer = new OBD2();
        peer.setBTCommThread(peerThread);
        assertTrue(peer.reset());
        assertTrue(peer.isThirdPartyApp());
        assertFalse(peer.getDeviceID());
        peerThread.setRunning(false);
    }

    @Test
    public void troubleCodesAreParsedWithPaddingSkipped() throws Exception {
        adapter.setRpm(800);
        adapter.setTroubleCodes("P0133", "C0300", "B1234", "U0100");
        assertTrue(obd2.reset() && obd2.init());

        PID dtc = obd2.getPIDValue(new PID('\u0003', '\u00ff', PID.TYPE_DTC), new Vector<PID>());
        StringBuilder codes = new StringBuilder();
        for (DTCCode code : (Vector<DTCCode>) dtc.getPidCmdResponse()) {
            codes.append(code.getDTCCode()).append(' ');
        }
        assertEquals("P0133 C0300 B1234 U0100 ", codes.toString());
    }

    @Test
    public void partialListFallsBackToDefaultsTheCarsMassAirFlowAndTripDistance() throws Exception {
        adapter.setRpm(2000);
        adapter.setSpeed(50);
        adapter.setEngineLoad(40);
        adapter.setMassAirFlow(20.5);
        adapter.setDistanceSinceCodesCleared(500);
        assertTrue(obd2.reset() && obd2.init());
        assertEquals("3", obd2.initProtocol(null));

        Vector<PID> list = new Vector<PID>();
        for (char pid : new char[]{'\u0004', '\u000b', '\f', '\r', '\u0010', '1', '3', '4', 'F'}) {
            list.add(new PID(MODE_01, pid, CAR));
        }
        list.add(new PID(MODE_01, '\u0001', COMPUTED));
        list.add(new PID(MODE_01, '\u0002', COMPUTED));
        list.add(new PID(MODE_01, '\n', COMPUTED));
        pass(list);
        assertEquals("VE rises up to 3584 rpm", 91.0, (Double) response(list, COMPUTED, '\u0002'), 1e-9);
        assertEquals(40, response(list, CAR, '\u0004'));
        assertNull(response(list, CAR, '\u000b'));
        assertEquals(100.0, response(list, CAR, '3'));
        assertEquals(1.0, response(list, CAR, '4'));
        assertEquals(25, response(list, CAR, 'F'));

        double fuelLbPerMin = 20.5 * 0.132277 / 14.7;
        double litresPer100km = fuelLbPerMin * 60 / 1.6 * (100 / 50.001) * (50 / 50.001);
        assertEquals(100 / litresPer100km, (Double) response(list, COMPUTED, '\n'), 1e-9);

        // Trip distance counts from the first distance-since-cleared reading of the trip.
        int tripBefore = (Integer) response(list, COMPUTED, '\u0001');
        adapter.setDistanceSinceCodesCleared(507);
        pass(list);
        assertEquals(tripBefore + 7, response(list, COMPUTED, '\u0001'));

        adapter.setRpm(5000);
        pass(list);
        assertEquals("and falls above it", 92.0, (Double) response(list, COMPUTED, '\u0002'), 1e-9);
    }

    @Test
    public void aCarPidIsPolledAloneAndAComputedOneWithWhatItNeeds() throws Exception {
        PIDListManager manager = new PIDListManager();
        manager.addVehicleParameter(new VehicleParameter(CAR, MODE_01, '\r'));
        assertEquals("time stamp and speed", 2, manager.getPIDCount());
        manager.addVehicleParameter(new VehicleParameter(COMPUTED, MODE_01, '\u0010'));
        assertEquals("average speed reads speed", 3, manager.getPIDCount());
    }

    @Test
    public void noEcuLeavesTheProtocolUnfoundAndInitToBeRepeated() throws Exception {
        assertTrue(obd2.reset() && obd2.init());
        assertNull(obd2.initProtocol("3"));
        assertFalse(obd2.isInitOK());
    }

    @Test
    public void csvGetsTheHeaderAndARowOfCurrentValues() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppPreferences.SetHasEnabledCSVLogFlag(true);
        AppPreferences.SetVehicleNumber("MH12AB1234");
        Vector<PID> list = new PIDListManager().getPIDList();
        list.add(new PID(MODE_01, '\u00a3', PID.TYPE_APP));
        list.add(new PID(MODE_01, '\u00ab', PID.TYPE_APP));
        list.add(new PID(MODE_01, '\u00ad', PID.TYPE_APP));
        list.add(new PID(MODE_01, '\f', CAR));
        list.add(new PID('\u0003', '\u00ff', PID.TYPE_DTC));
        list.add(new PID(MODE_01, '\n', COMPUTED));
        BluetoothFragment.batteryInfo = new BatteryInfo();
        BluetoothFragment.batteryInfo.setLevel(76);
        list.get(3).setPidCmdResponse(18.52);
        list.get(4).setPidCmdResponse(2000);
        list.get(5).setPidCmdResponse(new Vector<DTCCode>(Arrays.asList(new DTCCode("P0133"), new DTCCode("C0300"))));
        list.get(6).setPidCmdResponse(12.5);

        OBD2.CreateCSVLogHeader(list);
        OBD2.LogCurrentPIDDataToCSV(list);
        List<String> lines = Files.readAllLines(new File(Utils.GetApplicationFolder(), StplLog.getCsvLogFileName()).toPath());
        assertEquals("Time Stamp,Vehicle Number,Phone Battery Level,Latitude,Engine RPM,Trouble Codes,Km/L", lines.get(lines.size() - 2));
        String row = lines.get(lines.size() - 1);
        assertTrue(row, row.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3},MH12AB1234,76,18.52,2000,P0133 C0300,12.5"));
    }

    /** One pass as BluetoothFragment's connection thread makes it. */
    private void pass(Vector<PID> list) throws Exception {
        for (PID pid : list) {
            if (obd2.getPIDValue(pid, list) == null) pid.setPidCmdResponse(null);
        }
    }

    private static Object response(Vector<PID> list, char type, char pid) {
        return PID.getPIDFromList(list, type, pid, type == PID.TYPE_DTC ? '\u0003' : MODE_01).getPidCmdResponse();
    }

    /** The list BluetoothFragment.initPIDListManager builds, sorted by type then pid. */
    private static Vector<PID> fragmentPIDList() throws Exception {
        PIDListManager manager = new PIDListManager();
        for (char pid : new char[]{'\n', '\t', '\u000b', '\f', '\r', '\u000f', '\u0010'}) {
            manager.addVehicleParameter(new VehicleParameter(COMPUTED, MODE_01, pid));
        }
        manager.addVehicleParameter(new VehicleParameter(CAR, MODE_01, '\u0005'));
        manager.addVehicleParameter(new VehicleParameter(CAR, MODE_01, '\r'));
        for (char pid = '\u00a2'; pid <= '\u00ad'; pid++) {
            manager.addVehicleParameter(new VehicleParameter(PID.TYPE_APP, MODE_01, pid));
        }
        manager.addVehicleParameter(new VehicleParameter(PID.TYPE_DTC, '\u0003', '\u00ff'));
        Collections.sort(manager.getPIDList(), new Comparator<PID>() {
            @Override
            public int compare(PID a, PID b) {
                int order = a.getPidType() - b.getPidType();
                return order != 0 ? order : Character.compare(a.getPid(), b.getPid());
            }
        });
        return manager.getPIDList();
    }
}
