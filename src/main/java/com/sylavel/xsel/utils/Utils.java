/*
 * Static helpers with no shared state. They pack and unpack short, int and long values in byte
 * arrays in little-endian order, convert hex to bytes or binary text, parse numbers and dates
 * leniently, format timestamps and build MD5 hex digests. The writers put the least significant
 * byte first and the readers walk indexes from the end, so a value written by one reads back
 * through the other. Other helpers read the local Bluetooth adapter, build or clean app folder
 * paths, check and request runtime permissions, and save or load a PID list by Java serialization
 * in a private app file. Many failures become return values (0, null, false or an empty string)
 * instead of exceptions.
 */
package com.sylavel.xsel.utils;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.sylavel.xsel.AppPreferences;
import com.sylavel.xsel.obd.PID;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public class Utils {

    /**
     * Writes src little-endian into dst[offset] and dst[offset+1], so 0x1234 stores 0x34 then
     * 0x12. dst must have two free slots from offset, or the copy throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void shortToByteArray(short src, byte[] dst, int offset) {
        int i = 0;
        int len = 2;
        int cnt = 0;
        byte[] tmp = new byte[len];
        for (i = 0; i < len; i++) {
            tmp[i] = (byte) (src & 0xFF);
            // The unsigned shift moves the next byte into the low eight bits. The short is
            // promoted to int for the shift, so the sign bits shifted in never reach the two bytes
            // that are kept.
            src >>>= 8;
        }
        for (i = offset; i < (offset + len); i++) {
            dst[i] = tmp[cnt];
            cnt++;
        }
    }

    /**
     * Same little-endian layout as shortToByteArray over four bytes: 0x01020304 lands as 04 03 02
     * 01 starting at offset.
     */
    public static void intToByteArray(int src, byte[] dst, int offset) {
        int i = 0;
        int len = 4;
        int cnt = 0;
        byte[] tmp = new byte[len];
        for (i = 0; i < len; i++) {
            tmp[i] = (byte) (src & 0xFF);
            src >>>= 8;
        }
        for (i = offset; i < (offset + len); i++) {
            dst[i] = tmp[cnt];
            cnt++;
        }
    }

    /**
     * Eight-byte little-endian version; dst needs eight free slots from offset.
     */
    public static void longToByteArray(long src, byte[] dst, int offset) {
        int i = 0;
        int len = 8;
        int cnt = 0;
        byte[] tmp = new byte[len];
        for (i = 0; i < len; i++) {
            tmp[i] = (byte) (src & 0xFF);
            src >>>= 8;
        }
        for (i = offset; i < (offset + len); i++) {

            dst[i] = tmp[cnt];

            cnt++;

        }
    }

    /**
     * Copies the first len bytes of src, encoded with the platform default charset, into dst at
     * offset. len must not exceed the encoded length or the copy throws, and a shorter value is
     * not padded.
     */
    public static void StringToByteArray(String src, int len, byte[] dst,
            int offset) {
        System.arraycopy(src.getBytes(), 0, dst, offset, len);
    }

    /**
     * Reads len bytes from offset as a little-endian value, the inverse of shortToByteArray.
     * Walking from the last byte down, each step shifts the result left and ORs in the next lower
     * byte, so bytes {0x34, 0x12} give 0x1234.
     */
    public static short toShort(byte[] src, int offset, int len) {
        short ret = 0;
        for (int i = len - 1; i >= 0; i--) {
            ret <<= 8;
            // Masking with 0xFF stops a negative byte from sign-extending over the bits already
            // collected. With len above 2, only the first two bytes survive, because the later
            // ones shift out of the short.
            ret |= (short) src[offset + i] & 0xFF;
        }
        return ret;
    }

    /**
     * Little-endian read of len bytes into an int, using the same loop as toShort; len up to 4
     * keeps every byte.
     */
    public static int toInt(byte[] src, int offset, int len) {
        int ret = 0;
        for (int i = len - 1; i >= 0; i--) {
            ret <<= 8;
            ret |= src[offset + i] & 0xFF;
        }
        return ret;
    }

    /**
     * Little-endian read into a long; len up to 8 keeps every byte.
     */
    public static long toLong(byte[] src, int offset, int len) {
        long ret = 0;
        for (int i = len - 1; i >= 0; i--) {
            ret <<= 8;
            ret |= src[offset + i] & 0xFF;
        }
        return ret;
    }

    /**
     * Decodes len bytes from offset with the default charset. The trim then strips leading and
     * trailing characters at or below a space, such as NUL or space padding from fixed-width
     * fields.
     */
    public static String toString(byte[] src, int offset, int len) {
        byte[] tmpArr = new byte[len];

        System.arraycopy(src, offset, tmpArr, 0, tmpArr.length);
        String snKey = new String(tmpArr).trim();

        return snKey;
    }

    /**
     * Allocating version of longToByteArray: returns a new eight-byte little-endian array that
     * toLong(byte[]) reads back.
     */
    public static byte[] longToByteArray(long value) {
        byte[] b = new byte[8];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) (value & 0xFF);

            value >>>= 8;
        }
        return b;
    }

    /**
     * Returns a new four-byte little-endian array, which toInt(byte[]) reverses.
     */
    public static byte[] intToByteArray(int value) {
        byte[] b = new byte[4];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) (value & 0xFF);

            value >>>= 8;
        }
        return b;
    }

    /**
     * Works like toShort with offset 0 and len equal to the array length; an empty array yields 0.
     */
    public static short toShort(byte[] src) {
        short ret = 0;
        for (int i = src.length - 1; i >= 0; i--) {
            ret <<= 8;
            ret |= (short) src[i] & 0xFF;
        }
        return ret;
    }

    /**
     * Reads the whole array as a little-endian int. Arrays longer than four bytes keep only the
     * first four, since the later bytes shift out.
     */
    public static int toInt(byte[] src) {
        int ret = 0;
        for (int i = src.length - 1; i >= 0; i--) {
            ret <<= 8;
            ret |= src[i] & 0xFF;
        }
        return ret;
    }

    /**
     * Reads the whole array as a little-endian long; an empty array yields 0.
     */
    public static long toLong(byte[] src) {
        long ret = 0;
        for (int i = src.length - 1; i >= 0; i--) {
            ret <<= 8;
            ret |= src[i] & 0xFF;
        }
        return ret;
    }

    /**
     * Parses hex pairs in order, so "0AFF" gives {0x0A, (byte) 0xFF}. The byte cast keeps the low
     * eight bits, so FF reads as -1. A non-hex pair makes Integer.parseInt throw
     * NumberFormatException, so run validateHexString first.
     */
    public static byte[] getByteArray(String hexString) {
        // Two hex characters per byte; a trailing odd character is ignored
        byte tmpByte[] = new byte[hexString.length() / 2];
        int nStringIndex = 0;
        for (int i = 0; i < tmpByte.length; i++) {
            tmpByte[i] = (byte) Integer.parseInt(
                    hexString.substring(nStringIndex, nStringIndex + 2), 16);
            nStringIndex += 2;
        }
        return tmpByte;
    }

    /**
     * Case-insensitive check that every character is a hex digit. It stops at the first miss,
     * returns true for an empty string, and does not require an even length.
     */
    public static boolean validateHexString(String hexString) {
        String goodValues = "0123456789ABCDEF";
        String upperCaseString = hexString.toUpperCase();
        boolean isValid = true;
        for (int i = 0; i < hexString.length(); i++) {

            if (goodValues.indexOf(upperCaseString.charAt(i)) == -1) {
                isValid = false;
                break;
            }

        }
        return isValid;
    }

    /**
     * Expands each uppercase hex digit into four binary characters, so "A5" becomes "10100101".
     * Lowercase letters and any other characters fall to the default case and add nothing, so the
     * output can be shorter than four bits per input character.
     */
    public static String hex2binary(String hexdata) {
        String result = "";
        try {
            for (int i = 0; i < hexdata.length(); i++) {
                switch (hexdata.charAt(i)) {
                    case '0':
                        result = result + "0000";
                        break;
                    case '1':
                        result = result + "0001";
                        break;
                    case '2':
                        result = result + "0010";
                        break;
                    case '3':
                        result = result + "0011";
                        break;
                    case '4':
                        result = result + "0100";
                        break;
                    case '5':
                        result = result + "0101";
                        break;
                    case '6':
                        result = result + "0110";
                        break;
                    case '7':
                        result = result + "0111";
                        break;
                    case '8':
                        result = result + "1000";
                        break;
                    case '9':
                        result = result + "1001";
                        break;
                    case 'A':
                        result = result + "1010";
                        break;
                    case 'B':
                        result = result + "1011";
                        break;
                    case 'C':
                        result = result + "1100";
                        break;
                    case 'D':
                        result = result + "1101";
                        break;
                    case 'E':
                        result = result + "1110";
                        break;
                    case 'F':
                        result = result + "1111";
                        break;

                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns 0 for null, empty or non-numeric input as well as for a real zero, so a caller
     * cannot tell a failed parse from "0".
     */
    public static int parseInteger(String value) {
        try {
            return Integer.parseInt(value);
        } catch (Throwable e) {
            return 0;
        }
    }

    /**
     * Returns 0 for any input that does not parse, the same as for a real zero.
     */
    public static double parseDouble(String value) {
        try {
            return Double.parseDouble(value);
        } catch (Throwable e) {
            return 0;
        }
    }

    /**
     * Returns null when the text does not match the formatter or when either argument is null.
     */
    public static Date parseDate(String dateString,
            SimpleDateFormat sdf) {
        try {
            return sdf.parse(dateString);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Formats the current local time down to milliseconds. A new SimpleDateFormat is built on
     * every call, so no formatter instance is shared between threads.
     */
    public static String getCurrentTimeStamp() {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss.SSS");
            Date now = new Date();
            String strDate = dateFormat.format(now);
            return (strDate);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Minute-resolution stamp that uses an underscore and dashes instead of spaces and colons, so
     * it can go into file names.
     */
    public static String getCurrentDTS_YYYYMMDDhhmm() {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd_HH-mm");
            Date now = new Date();
            String strDate = dateFormat.format(now);
            return (strDate);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same as getCurrentDTS_YYYYMMDDhhmm but down to seconds.
     */
    public static String getCurrentDTS_yyyyMMddHHmmss() {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd_HH-mm-ss");
            Date now = new Date();
            String strDate = dateFormat.format(now);
            return (strDate);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Accepts any SimpleDateFormat pattern. An invalid pattern throws inside the try, and the
     * method then returns null.
     */
    public static String getCurrentDTS_DateFormat(String format) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(format);
            Date now = new Date();
            String strDate = dateFormat.format(now);
            return (strDate);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Date-only stamp of eight digits with no separators.
     */
    public static String getCurrentTimeStamp_YYYYMMDD() {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
            Date now = new Date();
            String strDate = dateFormat.format(now);
            return (strDate);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Scales by 100, rounds half up to a long and scales back: 3.14159 becomes 314.159, then 314,
     * then 3.14.
     */
    public static double roundDouble(double a) {
        // Round to two decimal places
        return ((double) Math.round(a * 100) / 100);
    }

    /**
     * Hashes the default-charset bytes of s and returns 32 lowercase hex characters. Returns an
     * empty string if the runtime has no MD5 provider.
     */
    public static final String md5(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            java.security.MessageDigest digest = java.security.MessageDigest
                    .getInstance(MD5);
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte b : messageDigest) {
                String h = Integer.toHexString(0xFF & b);
                // toHexString drops leading zeros, so a byte such as 0x0A gives "a" and is padded
                // to "0a". Without the padding the digest text would come out shorter and
                // misaligned.
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns null when the device has no Bluetooth adapter, otherwise the adapter's name.
     */
    public static String getLocalBluetoothName() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
                .getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            StplLog.Debug("Device does not support bluetooth");
            return null;
        } else {
            return mBluetoothAdapter.getName();
        }

    }

    /**
     * Returns null on a device without Bluetooth, otherwise the address the adapter reports.
     */
    public static String getLocalBluetoothMACAddress() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
                .getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            StplLog.Debug("Device does not support bluetooth");
            return null;
        } else {
            return mBluetoothAdapter.getAddress();
        }

    }

    /**
     * Joins the name and address with " | "; returns null when there is no adapter.
     */
    public static String getLocalBluetoothFullName() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
                .getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            StplLog.Debug("Device does not support bluetooth");
            return null;
        } else {
            return mBluetoothAdapter.getName() + " | "
                    + mBluetoothAdapter.getAddress();
        }

    }

    /**
     * Builds the path under external storage without checking that the storage is mounted or that
     * the folder exists.
     */
    public static String GetApplicationFolderPath() {
        String path = android.os.Environment.getExternalStorageDirectory()
                + "/Xsel";
        return path;
    }

    /**
     * Returns the absolute path of a private app directory from Context.getDir, which creates the
     * directory if it is absent. Returns null for a null context, or when the lookup throws, after
     * passing the error to StplLog.
     */
    public static String GetApplicationFolderPath(Context context) {
        String directoryPath = null;
        String path = "data";

        if (context == null)
            return directoryPath;
        try {
            directoryPath = context.getDir(path, Context.MODE_PRIVATE).getAbsolutePath();
        } catch (Exception ex) {
            StplLog.appendLog(StplLog.LEVEL_ERROR, "App Directory path: " + directoryPath + " Error: " + ex.toString());
            StplLog.appendStackTrace(ex);
        }
        return directoryPath;
    }

    /**
     * Deletes fileName from the external app folder, creating that folder first with a
     * single-level mkdir if it is absent. Returns false for a null or empty name, a folder that
     * cannot be created or written, or a failed delete. Returns true when the file was removed or
     * never existed.
     */
    public static boolean DeleteAppLogFile(String fileName) {
        if ((fileName == null) || (fileName.length() == 0)) {
            return false;
        }
        boolean blnSuccess = false;
        String directoryName = android.os.Environment.getExternalStorageDirectory()
                + "/Xsel";
        blnSuccess = true;
        File dir = new File(directoryName);
        if (!dir.exists()) {
            blnSuccess = dir.mkdir();
        }
        if (!blnSuccess || !dir.canWrite()) {
            return false;
        }
        blnSuccess = true;
        File fp = new File(dir, fileName);
        if (fp.exists()) {
            blnSuccess = fp.delete();
        }
        return blnSuccess;
    }

    /**
     * Builds nCount sequential serials from nStartSrNo, each a fixed prefix plus a four-digit
     * zero-padded number, so start 7 gives a serial ending in 0007 and numbers above 9999 widen.
     * For each serial it logs one comma-separated row with the hashed input, the hash, the
     * two-character checksum and the final serial; nothing is returned.
     */
    public static void GenerateSerialNo(int nStartSrNo, int nCount) {
        if (nCount == 0)
            return;

        String[]  lst = new String[nCount];
        for (int i =0; i < lst.length; i++)
        {
            lst[i] = String.format("SWA0B0%04d", (i + nStartSrNo));
            StplLog.Debug(lst[i]);
        }

        StplLog.appendLog(101, "Sr.No., Sr.No.To Hash, Sr.No.Hash, Checksum, Final Sr.No.\r");
        for(int i =0; i < lst.length; i++)
        {
            String sr = lst[i];
            String srMD5 = "SWN" + sr.toUpperCase() + "SWN";
            // Uppercasing fixes the checksum characters to digits and A-F. For the 32-character
            // MD5 text, the two picks are at indices 8 and 23.
            String srHash = md5(srMD5).toUpperCase();

            // Checksum: the 9th character of the hash and the 9th character from its end
            String one = srHash.substring(8, 9) + srHash.substring(srHash.length() - 9, srHash.length() - 8);

            String finalSr = sr + one;

            StplLog.appendLog(101, String.format("%s, %s, %s, %s, %s\r", lst[i], srMD5, srHash, one, finalSr));
        }
    }
    /**
     * Only the fully mounted state counts; read-only media returns false.
     */
    public static boolean IsExternalStorageWritable() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return true;
        } else
            return false;
    }

    /* Checks if external storage is available to at least read */
    public static boolean IsExternalStorageReadable() {
        // The state is read once, so both comparisons test the same value.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
            return true;
        return false;
    }

    /**
     * True only when WRITE_EXTERNAL_STORAGE is granted; any other result, including denied, gives
     * false.
     */
    public static boolean HasWriteExternalStoragePermission(Context applicationContext) {
        boolean res = false;

        int hasWriteStoragePermission = ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasWriteStoragePermission == PackageManager.PERMISSION_GRANTED) {
            res = true;
        }
        return res;
    }


    /**
     * Same grant check for READ_EXTERNAL_STORAGE.
     */
    public static boolean HasReadExternalStoragePermission(Context applicationContext) {
        boolean res = false;

        int hasReadStoragePermission = ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (hasReadStoragePermission == PackageManager.PERMISSION_GRANTED) {
            res = true;
        }
        return res;

    }

    /**
     * Same grant check for GET_ACCOUNTS, made through ActivityCompat.
     */
    public static boolean HasGetAccountsPermission(Context applicationContext) {
        boolean res = false;

        int hasGetAccountsPermission = ActivityCompat.checkSelfPermission(applicationContext, Manifest.permission.GET_ACCOUNTS);
        if (hasGetAccountsPermission == PackageManager.PERMISSION_GRANTED) {
            res = true;
        }
        return res;

    }

    /**
     * Same grant check for INTERNET.
     */
    public static boolean HasInternetPermission(Context applicationContext) {
        boolean res = false;

        int hasInternetPermission = ActivityCompat.checkSelfPermission(applicationContext, Manifest.permission.INTERNET);
        if (hasInternetPermission == PackageManager.PERMISSION_GRANTED) {
            res = true;
        }
        return res;

    }

    /**
     * Same grant check for ACCESS_FINE_LOCATION.
     */
    public static boolean HasGpsLocationPermission(Context applicationContext) {
        boolean res = false;

        int hasGpsLocationPermission = ActivityCompat.checkSelfPermission(applicationContext, Manifest.permission.ACCESS_FINE_LOCATION);
        if (hasGpsLocationPermission == PackageManager.PERMISSION_GRANTED) {
            res = true;
        }
        return res;

    }

    /**
     * Shows the system prompt asynchronously. The outcome reaches the activity's
     * onRequestPermissionsResult under the write-storage request code.
     */
    public static void RequestExternalStorageWritePermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Constants.EXTERNAL_STORAGE_WRITE_REQUEST_CODE);
    }


    /**
     * Collects whichever of write storage, read storage and get accounts are not yet granted, and
     * asks for them in a single request. Returns true only when none were missing. False means a
     * request is pending, and its answer arrives later through the activity's permission callback.
     */
    public static boolean ReqPermissions(Activity activity) {
        boolean blnRes = true;

        List<String> permissionsRequired = new ArrayList<String>();

        if (!HasWriteExternalStoragePermission(activity.getApplicationContext())) {
            permissionsRequired.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!HasReadExternalStoragePermission(activity.getApplicationContext())) {
            permissionsRequired.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (!HasGetAccountsPermission(activity.getApplicationContext())) {
            permissionsRequired.add(Manifest.permission.GET_ACCOUNTS);
        }


        if (!permissionsRequired.isEmpty()) {
            ActivityCompat.requestPermissions(activity, permissionsRequired.toArray(new String[permissionsRequired.size()]), Constants.EXTERNAL_STORAGE_RW_N_ACC_R_REQUEST_CODE);
            blnRes = false;
        }

        return blnRes;
    }


    // //////////////////////////////////////////////////////////////////
    // Function : saveTripData
    // Description: Saves the parameters to the given private app file
    // Parameters: Context context, String fileName, Vector<PID> commands
    // Returns: boolean
    // //////////////////////////////////////////////////////////////////

    public static boolean saveTripData(Context context, String fileName, Vector<PID> commands) {
        // MODE_PRIVATE replaces any existing file of that name. The vector is written as an
        // Object[], so every PID must be serializable, or writeObject throws and the method
        // returns false.
        try (FileOutputStream fout = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            ObjectOutputStream oos;
            oos = new ObjectOutputStream(fout);
            oos.writeObject(commands.toArray());
            oos.flush();
            oos.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // //////////////////////////////////////////////////////////////////
    // Function : readTripData
    // Description: Reads the parameters from the given private app file
    // Parameters: Context context, String fileName
    // Returns: Vector<PID>
    // //////////////////////////////////////////////////////////////////

    public static Vector<PID> readTripData(Context context, String fileName) {
        // Returns null when the file is missing, cannot be read, or holds something that is
        // neither an array nor a Vector. An empty saved array gives an empty Vector.
        Vector<PID> commands = new Vector<PID>();
        ObjectInputStream ois;
        Object commandsObject;
        try (FileInputStream fin = context.openFileInput(fileName)) {
            ois = new ObjectInputStream(fin);
            commandsObject = ois.readObject();
            ois.close();
            // saveTripData stores the vector as an array
            if (commandsObject instanceof Object[]) {
                for (Object pid : (Object[]) commandsObject) {
                    // Each element is cast to PID, so an element of another type throws
                    // ClassCastException and the whole read returns null.
                    commands.add((PID) pid);
                }
                return commands;
            }
            // Handles a file that holds a serialized Vector directly instead of an array.
            return (Vector<PID>) commandsObject;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Falls back to the app's internal files directory when external storage is not mounted
     * writable.
     */
    public static String GetApplicationFolder() {
        // Neither branch creates the folder; callers receive only the path string.
        String directoryPath = "";

        if (IsExternalStorageWritable()) {
            directoryPath = Environment.getExternalStorageDirectory()
                    + "/Xsel";


        } else {
            directoryPath = AppPreferences.GetAppContext().getFilesDir() + "/Xsel";
        }

        return directoryPath;
    }

}
