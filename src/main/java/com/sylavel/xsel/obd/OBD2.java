package com.sylavel.xsel.obd;

import com.sylavel.xsel.AppPreferences;
import com.sylavel.xsel.BluetoothFragment;
import com.sylavel.xsel.io.BTCommThread;
import com.sylavel.xsel.utils.Constants;
import com.sylavel.xsel.utils.StplLog;
import com.sylavel.xsel.utils.Utils;

import java.io.IOException;
import java.util.Vector;

/**
 * Talks to the ELM327 adapter through a BTCommThread: reset, init, the device check, the protocol
 * search, and reading and decoding the PIDs of the list (SAE J1979, headers off).
 */
public class OBD2 {

    private static final long AT_TIMEOUT_MILLIS = 3000;
    private static final long RESET_TIMEOUT_MILLIS = 5000;
    private static final long REQUEST_TIMEOUT_MILLIS = 5000;
    private static final long SEARCH_TIMEOUT_MILLIS = 15000;

    private static double engineDisplacement = Constants.DEFAULT_ACTUAL_ENGINE_DISPLACEMENT;

    private BTCommThread btCommThread = null;
    private boolean resetOK = false;
    private boolean initOK = false;
    private boolean thirdPartyApp = false;

    public static void SetEngineDisplacement(double displacement) {
        engineDisplacement = displacement;
    }

    public static double GetEngineDisplacement() {
        return engineDisplacement;
    }

    /** Writes the line of PID names that heads the CSV file. */
    public static void CreateCSVLogHeader(Vector<PID> list) {
        StringBuilder line = new StringBuilder();
        for (PID pid : list) {
            line.append(line.length() == 0 ? "" : ",").append(csvCell(pid.getPidName()));
        }
        StplLog.appendCSVLog(line + "\r\n");
    }

    /** Writes one CSV row of the PIDs' current values; the 0x0A columns take the app's data now. */
    public static void LogCurrentPIDDataToCSV(Vector<PID> list) {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            PID pid = list.elementAt(i);
            Object value = pid.getPidCmdResponse();
            if (pid.getPidType() == PID.TYPE_APP) {
                value = appValue(pid);
            } else if (value instanceof Vector) {
                StringBuilder codes = new StringBuilder();
                for (Object code : (Vector<?>) value) {
                    codes.append(codes.length() == 0 ? "" : " ").append(((DTCCode) code).getDTCCode());
                }
                value = codes;
            }
            line.append(i == 0 ? "" : ",").append(csvCell(value == null ? "" : value.toString()));
        }
        StplLog.appendCSVLog(line + "\r\n");
    }

    private static Object appValue(PID pid) {
        switch (pid.getPid()) {
            case '\u00a1': return Utils.getCurrentTimeStamp();
            case '\u00a2': return StplLog.getCsvLoggingStartTime();
            case '\u00a3': return AppPreferences.GetVehicleNumber();
            case '\u00a4': return AppPreferences.GetActiveVehicleProfileName();
            case '\u00a5': return AppPreferences.GetVehicleFuelTypeName();
            case '\u00a6': return AppPreferences.GetEngineDisplacement();
            case '\u00a7': return AppPreferences.GetGmailAccountName();
            case '\u00a8': return Utils.getLocalBluetoothName();
            case '\u00a9': return AppPreferences.GetSelectedOBD2BTDeviceName();
            case '\u00aa': return AppPreferences.GetSelectedOBD2BTDevice();
            case '\u00ab': return BluetoothFragment.batteryInfo == null ? null : BluetoothFragment.batteryInfo.getLevel();
            default: return pid.getPidCmdResponse();
        }
    }

    private static String csvCell(String text) {
        return text.replace(',', ' ').replace('\r', ' ').replace('\n', ' ');
    }

    /** Called after each (re)connect with fresh streams: the next pass resets and inits again. */
    public void initClass() {
        resetOK = false;
        initOK = false;
        thirdPartyApp = false;
    }

    public void setBTCommThread(BTCommThread btCommThread) {
        this.btCommThread = btCommThread;
    }

    /** ATZ. OK on any reply; a reply naming no ELM327 version comes from another app. */
    public boolean reset() throws IOException, InterruptedException {
        String reply = send(OBD2Command.CMD_AT_RESET, RESET_TIMEOUT_MILLIS);
        resetOK = reply != null && reply.length() > 0;
        thirdPartyApp = resetOK && !reply.toUpperCase().contains("ELM327");
        initOK = false;
        return resetOK;
    }

    public boolean isResetOK() {
        return resetOK;
    }

    /** Echo, line feeds, spaces and headers off, adaptive timing on. */
    public boolean init() throws IOException, InterruptedException {
        String[] commands = {OBD2Command.CMD_AT_ECHO_OFF, OBD2Command.CMD_AT_LINEFEED_OFF,
                OBD2Command.CMD_AT_SPACE_SEP_OFF, OBD2Command.CMD_AT_HEADERS_OFF,
                OBD2Command.CMD_AT_ADAPTIVE_TIMING_ON};
        initOK = true;
        for (String command : commands) {
            String reply = send(command, AT_TIMEOUT_MILLIS);
            if (reply == null || !reply.contains("OK")) {
                initOK = false;
            }
        }
        return initOK;
    }

    public boolean isInitOK() {
        return initOK;
    }

    /**
     * The device check: the AT@2 identifier must be "SWA0B0", four digits and the two check
     * characters of Utils.GenerateSerialNo's scheme. A refused device must pass init and this check
     * again on the next pass.
     */
    public boolean getDeviceID() throws IOException, InterruptedException {
        String id = send(OBD2Command.CMD_AT_GET_DEVICE_ID, AT_TIMEOUT_MILLIS);
        boolean valid = false;
        if (id != null && id.matches("SWA0B0[0-9]{4}..")) {
            String hash = Utils.md5(Constants.APP_TOKEN + id.substring(0, 10).toUpperCase() + Constants.APP_TOKEN).toUpperCase();
            String check = hash.substring(8, 9) + hash.substring(hash.length() - 9, hash.length() - 8);
            valid = id.substring(10).equals(check);
        }
        if (!valid) {
            initOK = false;
        }
        StplLog.appendLog(StplLog.LEVEL_CONNECT, "Device ID " + id + (valid ? " valid" : " invalid"));
        return valid;
    }

    public boolean isThirdPartyApp() {
        return thirdPartyApp;
    }

    /**
     * The preferred protocol first, else the adapter's automatic search. Returns the protocol
     * number (ATDPN without the "A" of automatic), or null when no ECU answers; then isInitOK is
     * false so the next pass searches again.
     */
    public String initProtocol(String preferred) throws IOException, InterruptedException {
        if (preferred != null && preferred.startsWith("A")) {
            preferred = preferred.substring(1);
        }
        boolean found = false;
        if (preferred != null && preferred.length() > 0) {
            send(OBD2Command.CMD_AT_SET_PROTOCOL + preferred + OBD2Command.CMD_CR, AT_TIMEOUT_MILLIS);
            found = data(send("0100" + OBD2Command.CMD_CR, SEARCH_TIMEOUT_MILLIS), "4100") != null;
        }
        if (!found) {
            send(OBD2Command.CMD_AT_SET_PROTOCOL_AUTO, AT_TIMEOUT_MILLIS);
            found = data(send("0100" + OBD2Command.CMD_CR, SEARCH_TIMEOUT_MILLIS), "4100") != null;
        }
        if (!found) {
            initOK = false;
            return null;
        }
        String protocol = send(OBD2Command.CMD_AT_DESCRIBE_PROTOCOL_BY_NUMBER, AT_TIMEOUT_MILLIS);
        if (protocol != null && protocol.startsWith("A")) {
            protocol = protocol.substring(1);
        }
        return protocol;
    }

    /** Mode 01 PID 0x51 as the decimal J1979 fuel type code, or null when the car doesn't answer. */
    public String getVehicleFuelType() throws IOException, InterruptedException {
        int[] bytes = requestMode01('Q');
        return bytes == null ? null : String.valueOf(bytes[0]);
    }

    /**
     * Sets and returns the PID's current value: a 0xA0 PID read from the car and decoded (the
     * Constants default for barometric pressure, ambient temperature and equivalence ratio when
     * the car lacks them), the 0xA3 trouble codes, or a computed 0xF1 value. Returns null when
     * there is no value, and for the 0x0A columns.
     */
    public PID getPIDValue(PID pid, Vector<PID> list) throws Exception {
        Object value = null;
        switch (pid.getPidType()) {
            case PID.TYPE_CAR:
                value = decode(pid.getPid(), requestMode01(pid.getPid()));
                break;
            case PID.TYPE_DTC:
                value = (pid.getPid() == '\u00ff') ? readTroubleCodes() : null;
                break;
            case PID.TYPE_COMPUTED:
                value = PID.computeValue(pid.getPid(), list);
                break;
        }
        if (value == null) {
            return null;
        }
        pid.setPidCmdResponse(value);
        return pid;
    }

    /** The raw reply to mode 01 with this PID. */
    public String testPID(char pid) throws IOException, InterruptedException {
        return send(String.format("01%02X", (int) pid) + OBD2Command.CMD_CR, REQUEST_TIMEOUT_MILLIS);
    }

    public void setHadLostOBDConnection(boolean lost) {
        if (lost) {
            resetOK = false;
            initOK = false;
        }
    }

    private static Object decode(char pid, int[] b) {
        if (b == null) {
            switch (pid) {
                case '3': return Constants.DEFAULT_ABSOLUTE_BAROMETRIC_PRESSURE;
                case '4': return Constants.DEFAULT_FUEL_AIR_EQUIVALENCE_RATIO;
                case 'F': return Constants.DEFAULT_AMBIENT_AIR_TEMPERATURE;
                default: return null;
            }
        }
        try {
            switch (pid) {
                case '\u0000': return String.format("%02X%02X%02X%02X", b[0], b[1], b[2], b[3]);
                case '\u0004': return b[0] * 100 / 255;
                case '\u0005':
                case '\u000f':
                case 'F': return b[0] - 40;
                case '\u000b':
                case '\r':
                case 'Q': return b[0];
                case '\f': return (256 * b[0] + b[1]) / 4;
                case '\u0010': return (256 * b[0] + b[1]) / 100.0;
                case '1': return 256 * b[0] + b[1];
                case '3': return (double) b[0];
                case '4': return (256 * b[0] + b[1]) * 2.0 / 65536.0;
                default: return null;
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            StplLog.appendLog(StplLog.LEVEL_ERROR, "Short reply for PID " + (int) pid);
            return null;
        }
    }

    /** The data bytes of the reply to mode 01 with this PID, or null when the car doesn't answer. */
    private int[] requestMode01(char pid) throws IOException, InterruptedException {
        String hex = String.format("%02X", (int) pid);
        String data = data(send(OBD2Mode.MODE_01 + hex + OBD2Command.CMD_CR, REQUEST_TIMEOUT_MILLIS), "41" + hex);
        if (data == null) {
            return null;
        }
        byte[] raw = Utils.getByteArray(data);
        int[] bytes = new int[raw.length];
        for (int i = 0; i < raw.length; i++) {
            bytes[i] = raw[i] & 0xFF;
        }
        return bytes;
    }

    /**
     * Mode 03 in the non-CAN format: lines of "43" and three code pairs, padded with "0000". An
     * empty vector when the car has no codes, null when it doesn't answer.
     */
    private Vector<DTCCode> readTroubleCodes() throws IOException, InterruptedException {
        String reply = send(OBD2Mode.MODE_03 + OBD2Command.CMD_CR, REQUEST_TIMEOUT_MILLIS);
        if (data(reply, "43") == null) {
            return null;
        }
        Vector<DTCCode> codes = new Vector<DTCCode>();
        for (String line : reply.split("\n")) {
            line = line.replace(" ", "").toUpperCase();
            if (!line.startsWith("43")) continue;
            for (int i = 2; i + 4 <= line.length(); i += 4) {
                String pair = line.substring(i, i + 4);
                String code = pair.equals("0000") ? "" : DTCCode.parse(pair);
                if (code.length() > 0) {
                    codes.add(new DTCCode(code.toUpperCase()));
                }
            }
        }
        return codes;
    }

    /** The hex after the prefix in the first reply line that starts with it (spaces dropped). */
    private static String data(String reply, String prefix) {
        if (reply == null) return null;
        for (String line : reply.split("\n")) {
            line = line.replace(" ", "").toUpperCase();
            if (line.startsWith(prefix) && Utils.validateHexString(line)) {
                return line.substring(prefix.length());
            }
        }
        return null;
    }

    /**
     * Sends one command and returns the reply without the adapter's echo of it, or null on a
     * time-out. AT commands log at the AT-command level, requests at the request/response level.
     */
    private String send(String command, long timeoutMillis) throws IOException, InterruptedException {
        if (btCommThread == null) {
            throw new IOException("Not connected");
        }
        String sent = command.trim();
        int level = sent.startsWith("AT") ? StplLog.LEVEL_AT_CMD : StplLog.LEVEL_REQ_RSP;
        StplLog.appendLog(level, "> " + sent);
        String reply = btCommThread.sendCommand(command, timeoutMillis);
        if (reply != null && (reply.equals(sent) || reply.startsWith(sent + "\n"))) {
            reply = reply.substring(Math.min(reply.length(), sent.length() + 1));
        }
        StplLog.appendLog(level, "< " + reply);
        return reply;
    }
}
