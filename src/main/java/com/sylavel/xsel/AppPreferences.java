/*
 * Holds the app's settings as static state spread over two SharedPreferences files and one
 * in-memory VehicleProfile object. SetAppContext must run first: it stores the context, creates
 * the profile object and opens the private preferences file, while SetDefaultSharedPreferences
 * supplies the other file. Update then reads the logging flags and the chosen OBD2 Bluetooth
 * device from the default file and loads the active vehicle profile from the SQLite database by
 * its stored id. It also re-reads the vehicle number, engine displacement and fuel type from the
 * private file. The vehicle getters and setters mostly delegate to the profile object, the update
 * and init helpers also write the private file, and SaveActiveVehicleProfile writes the profile
 * back to the database.
 */
package com.sylavel.xsel;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import com.sylavel.xsel.io.db.DBHelper;
import com.sylavel.xsel.io.xml.VehicleProfileXml;
import com.sylavel.xsel.sys.VehicleProfile;
import com.sylavel.xsel.utils.Constants;
import com.sylavel.xsel.utils.StplLog;

public class AppPreferences {

    //region : Members

    public static final String OBD2_BT_DEVICE = "obd2BTDevice";
    /**
     * These keys are stored in the private preferences file opened by SetStplSharedPrefs; fuel
     * type and engine displacement are kept there as strings, not as numbers.
     */
    public static final String ACTIVE_VEHICLE_PROFILE_NAME = "activeVehicleProfile";
    public static final String ACTIVE_VEHICLE_PROFILE_ID = "activeVehicleProfileID";
    public static final String NEXT_VEHICLE_PROFILE_ID = "nextVehicleProfileID";
    public static final String VEHICLE_NUMBER = "vehicleNumber";
    public static final String VEHICLE_FUEL_TYPE = "vehicleFuelType";
    public static final String OBD2_ENGINE_DISPLACEMENT = "engineDisplacement";


    /**
     * Update reads the connection, AT-command and CSV keys from the default preferences, each
     * defaulting to true when absent.
     */
    public static final String LOG_ENABLE_CONNECTION_LOG = "enableConnectionLog";
    public static final String LOG_ENABLE_AT_CMD_LOG = "enableATCmdLog";
    public static final String LOG_REQ_RSP_CMD_LOG = "enableReqRspCmdLog";
    public static final String LOG_PID_FORMULA_LOG = "enablePIDFormulaLog";
    public static final String LOG_CSV_FILE_LOG = "enableCSVFileLog";

    /**
     * Set by SetAppContext; the database, resources, account lookup and private preferences all
     * depend on it being non-null.
     */
    private static Context appContext = null;

    /**
     * Supplied from outside through SetDefaultSharedPreferences; Update returns without reading
     * anything until it is set.
     */
    private static SharedPreferences defaultSharedPrefs = null;

    /**
     * Opened from appContext, so it stays null until SetAppContext or SetStplSharedPrefs runs with
     * a context.
     */
    private static SharedPreferences stplSharedPrefs = null;

    /**
     * Every vehicle getter and setter below reads or writes this object, so calling them before
     * SetAppContext or Update has created it throws a NullPointerException.
     */
    private static VehicleProfile ActiveVehicleProfile = null;

    public static boolean PreferencesChanged = false;

    public static String GmailAccountName = "";

    public static String LocalBTDeviceFullName;

    public static String ActiveVehicleProfileName = "";

    public static long ActiveVehicleProfileID;

    public static long NextVehicleProfileID = 1;

    public static String VehicleNumber;

    public static int VehicleFuelType = 1;

    public static String VehicleFuelTypeName;

    public static double EngineDisplacement = 1.6;

    public static boolean OBD2BTDeviceChanged = false;

    public static String SelectedOBD2BTDevice;

    public static String SelectedOBD2BTDeviceName;


    // Logger : Flags

    public static boolean HasEnabledConnectionLog = true;

    /**
     * These defaults hold until Update overwrites them from the default preferences.
     */
    public static boolean HasEnabledATCmdLog = true;

    public static boolean HasEnabledReqRspCmdLog = false;

    public static boolean HasEnabledPIDFormulaLog = false;

    public static boolean HasEnabledCSVLog = true;


    //endregion

    //region : Methods

    public static void SetAppContext(Context context){
        // The profile object is created only when missing, so calling this again keeps the current
        // profile's values.
        appContext = context;
        if(ActiveVehicleProfile == null) ActiveVehicleProfile = new VehicleProfile();
        SetStplSharedPrefs();
    }

    public static Context GetAppContext(){
        return appContext;
    }

    /**
     * The caller chooses which SharedPreferences instance acts as the default file; Update refuses
     * to run while this is null.
     */
    public static void SetDefaultSharedPreferences(SharedPreferences pref){
        defaultSharedPrefs = pref;
    }

    /**
     * Returns false and leaves the previous value untouched when no context has been set yet.
     */
    public static boolean SetStplSharedPrefs(){
        if(appContext == null) return false;

        stplSharedPrefs = appContext.getSharedPreferences(Constants.STPL_PREFERENCES,Context.MODE_PRIVATE);
        return true;
    }

    /**
     * Both preferences files must be set before calling; if either is missing, an error is logged
     * and nothing is loaded. Any exception in the steps below is logged with its stack trace, so
     * the steps that finished before it keep their effect.
     */
    public static void Update(){
        if(defaultSharedPrefs == null) {
            StplLog.appendLog(StplLog.LEVEL_ERROR, "Default Preferences null");
            return;
        }

        if(stplSharedPrefs == null){
            StplLog.appendLog(StplLog.LEVEL_ERROR, "Profile Preferences null");
            return;
        }

        // Guards the case where Update runs without SetAppContext having created the profile.
        if(ActiveVehicleProfile == null) ActiveVehicleProfile = new VehicleProfile();

        try {

            VehicleProfileXml.setContext(appContext);

            // Runs first among the loading steps, so the account name is refreshed even if a later
            // step throws.
            UpdateGmailAccountName();

            // enable connection Log
            boolean hasConLogEnable;
            // Each log flag read here is pushed into its static field right away through its
            // setter.
            hasConLogEnable = defaultSharedPrefs.getBoolean(LOG_ENABLE_CONNECTION_LOG, true);
            StplLog.Debug("enableConnectionLog = " + String.valueOf(hasConLogEnable));
            SetHasEnabledConnectionLogFlag(hasConLogEnable);

            // enable ATCmd Log
            boolean hasATCmdLogEnable;
            hasATCmdLogEnable = defaultSharedPrefs.getBoolean(LOG_ENABLE_AT_CMD_LOG, true);
            StplLog.Debug("enableATCmdLog = " + String.valueOf(hasATCmdLogEnable));
            // The request/response flag reuses this same value just below, and the PID formula
            // flag is always switched off; neither has its own preference read here.
            SetHasEnabledATCmdLogFlag(hasATCmdLogEnable);
            // enable ReqRspCmdLog Log
            SetHasEnabledReqRspCmdLogFlag(hasATCmdLogEnable);

            // enable PIDFormula Log
            SetHasEnabledPIDFormulaLogFlag(false);

            // enable CSV File Log
            boolean hasCSVFileLogEnable;
            hasCSVFileLogEnable = defaultSharedPrefs.getBoolean(LOG_CSV_FILE_LOG, true);
            StplLog.Debug("enableCSVFileLog = " + String.valueOf(hasCSVFileLogEnable));
            SetHasEnabledCSVLogFlag(hasCSVFileLogEnable);

            String bluetoothDeviceName = null, bluetoothDeviceMac = null;
            String obd2Device;
            // The stored value holds the device name and MAC address separated by a blank line.
            // For "OBDII\n\n00:11:22:33:44:55", indexOf returns 5, the name is substring(0, 5) =
            // "OBDII", and the MAC starts at index 7. A value without the separator leaves the
            // selected device fields unchanged.
            obd2Device = defaultSharedPrefs.getString(OBD2_BT_DEVICE, null);

            if (obd2Device != null) {
                StplLog.Debug("obd2BTDevice = "+obd2Device);
                int iDInd = obd2Device.indexOf("\n\n");
                if (iDInd != -1) {
                    bluetoothDeviceName = obd2Device.substring(0, iDInd);
                    iDInd +=2;
                    bluetoothDeviceMac = obd2Device.substring(iDInd);
                    StplLog.Debug("AppPreferences: obdDeviceName = " + bluetoothDeviceName + " obdDeviceMAC = " + bluetoothDeviceMac);
                    StplLog.appendLog(StplLog.LEVEL_CONNECT, "Selected Device = (" + bluetoothDeviceName + ", " + bluetoothDeviceMac+ ")");
                    SetSelectedOBD2BTDeviceName(bluetoothDeviceName);
                    SetSelectedOBD2BTDevice(bluetoothDeviceMac);
                }
            }

            String activeVehicle;
            // The name read here only feeds the log and the error message in LoadVehicleProfile;
            // the profile itself is picked by the stored id, which defaults to 1.
            activeVehicle = stplSharedPrefs.getString(ACTIVE_VEHICLE_PROFILE_NAME, "DefaultProfile");
            StplLog.Debug("activeVehicleProfile = " + activeVehicle);
            if (activeVehicle == null || activeVehicle.length() == 0) {
                activeVehicle = "DefaultProfile";
            }
            LoadVehicleProfile(GetActiveVehicleProfileID() , activeVehicle);

            String vehicleNumber;
            // LoadVehicleProfile has just written this key from the loaded profile, so this read
            // normally returns that profile's number.
            vehicleNumber = stplSharedPrefs.getString(VEHICLE_NUMBER, "");
            StplLog.Debug("vehicleNumber = " + vehicleNumber);
            SetVehicleNumber(vehicleNumber);

            // These re-read the displacement and fuel type strings that LoadVehicleProfile just
            // stored. The fuel type is then checked against the resource arrays, and its name is
            // replaced with the one from the resource array.
            updateEngineDisplacement();
            updateVehicleFuelType();

            // The version line is logged only when at least one of the connection or AT-command
            // logs is on.
            if(HasEnabledConnectionLog() || HasEnabledATCmdLog()) {
                StplLog.appendLog("Xsel " + Constants.getAppVersion());
            }

        }catch(Exception e){
            StplLog.appendLog(StplLog.LEVEL_ERROR ,"App Preferences Update error: "+e.toString());
            StplLog.appendStackTrace(e);
        }
    }

    /**
     * Returns the stored counter, 1 when the key is absent, or 0 when reading fails, for example
     * while the private preferences are still null. The static field is updated only on success.
     */
    public static long LoadNextVehicleProfileID(){

        long id = 1;

        try {

            id = stplSharedPrefs.getLong(NEXT_VEHICLE_PROFILE_ID, 1);
            StplLog.Debug("nextVehicleProfileID = "+id);
            SetNextVehicleProfileID(id);

        }catch(Exception e){
            StplLog.appendLog(StplLog.LEVEL_ERROR ,"Profile ID error: "+e.toString());
            id = 0;
        }

        return id ;
    }

    /**
     * Advances the stored counter by one: a stored 4 is written back as 5, and
     * NextVehicleProfileID becomes 5. Returns false if any step throws.
     */
    public static boolean UpdateNextVehicleProfileID(){

        boolean updated = false;

        try {

            long id = LoadNextVehicleProfileID();

            SharedPreferences.Editor editor = stplSharedPrefs.edit();
            editor.putLong(NEXT_VEHICLE_PROFILE_ID, ++id);
            editor.commit();

            SetNextVehicleProfileID(id);
            StplLog.Debug("UpdateNextVehicleProfileID = "+id);

            updated = true;

        }catch(Exception e){
            StplLog.appendLog(StplLog.LEVEL_ERROR ,"Next profile id error: "+e.toString());
        }

        return updated;
    }

    /**
     * Looks the profile up by id only; name is used just in the error log. The id is cast to int
     * before the database call, so values beyond int range wrap around. When no row is found,
     * every field is reset to the Constants defaults, with voice alerts on, frequency 1 and medial
     * KPL 10. Returns true once the preferences have been written.
     */
    public static boolean LoadVehicleProfile(long id , String name) {

        boolean loaded = false;
        try {

            // A new DBHelper is opened and closed on each call, so no database handle outlives the
            // method.
            DBHelper dbHelper = new DBHelper(appContext , Constants.DATABASE_XSELDB , null, Constants.SQLITE_DB_VERSION);

            VehicleProfile profile = dbHelper.getProfileByID((int)id);
            dbHelper.close();

            // The setters copy each field into ActiveVehicleProfile, and the name and id setters
            // also commit those two keys on their own.
            if(profile != null) {
                SetActiveVehicleProfileName(profile.getName());
                SetActiveVehicleProfileID(profile.getId());
                SetVehicleNumber(profile.getVehicleNumber());
                SetVehicleFuelType(profile.getFuelType());
                SetVehicleFuelTypeName(profile.getFuelTypeName());
                SetEngineDisplacement(profile.getEngineDisplacement());
                SetVoiceAlertsEnable(profile.isVoiceAlertsEnable());
                SetVoiceAlertsFreq(profile.getVoiceAlertsFreq());
                SetMedialKPL(profile.getMedialKPL());
            }
            else {
                SetActiveVehicleProfileName(Constants.DEFAULT_VEHICLE_PROFILE_NAME);
                SetActiveVehicleProfileID(Constants.DEFAULT_VEHICLE_PROFILE_ID);
                SetVehicleNumber("");
                SetVehicleFuelType(Constants.DEFAULT_VEHICLE_FUEL_TYPE);
                SetVehicleFuelTypeName(Constants.DEFAULT_VEHICLE_FUEL_TYPE_NAME);
                SetEngineDisplacement(Constants.DEFAULT_ACTUAL_ENGINE_DISPLACEMENT);
                SetVoiceAlertsEnable(true);
                SetVoiceAlertsFreq(1);
                SetMedialKPL(10);
            }

            // Persists the resulting profile so that later reads of the private preferences,
            // including those in Update, see the same values; numbers are stored through
            // String.valueOf.
            SharedPreferences.Editor editor = stplSharedPrefs.edit();
            editor.putString(ACTIVE_VEHICLE_PROFILE_NAME, ActiveVehicleProfile.getName());
            editor.putLong(ACTIVE_VEHICLE_PROFILE_ID, ActiveVehicleProfile.getId());
            editor.putString(VEHICLE_NUMBER, ActiveVehicleProfile.getVehicleNumber());
            editor.putString(VEHICLE_FUEL_TYPE, String.valueOf(ActiveVehicleProfile.getFuelType()));
            editor.putString(OBD2_ENGINE_DISPLACEMENT, String.valueOf(ActiveVehicleProfile.getEngineDisplacement()));
            editor.commit();

            loaded = true;
        }
        catch (Exception e) {
            StplLog.appendLog(StplLog.LEVEL_ERROR ,"Load Profile \""+name+"\" error: "+e.toString());
            StplLog.appendStackTrace(e);
        }
        return loaded;
    }

    /**
     * Returns the result of DBHelper.updateProfile for the current in-memory profile, or false if
     * opening the database or updating throws.
     */
    public static boolean SaveActiveVehicleProfile(){
        boolean saved = false;
        try {

            DBHelper dbHelper = new DBHelper(appContext , Constants.DATABASE_XSELDB , null, Constants.SQLITE_DB_VERSION);
            saved = dbHelper.updateProfile(ActiveVehicleProfile);
            dbHelper.close();

        }
        catch (Exception e) {
            StplLog.appendLog(StplLog.LEVEL_ERROR ,"Save active vehicle profile error: "+e.toString());
        }
        return saved;
    }

    /**
     * Needs the GET_ACCOUNTS permission; without it an error is logged and GmailAccountName keeps
     * its previous value.
     */
    private static void UpdateGmailAccountName(){
        try {
            if (ActivityCompat.checkSelfPermission(appContext, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                StplLog.appendLog(StplLog.LEVEL_ERROR ,"Get Account: Permission not granted.");
                return;
            }

            Account[] accounts = AccountManager.get(appContext).getAccounts();

            if(accounts == null) return;

            StplLog.Debug("Size: " + accounts.length);
            for (Account account : accounts) {
                if (account == null) continue;
                String possibleEmail = account.name;
                String type = account.type;
                // Only the first account of type "com.google" is taken; if none exists, the stored
                // name stays as it was.
                if (type.equals("com.google")) {
                    SetGmailAccountName(possibleEmail);
                    StplLog.Debug("Email: " + possibleEmail);
                    return;
                }
            }
        }catch(Exception e){
            StplLog.appendLog(StplLog.LEVEL_ERROR, "Update Account Name Error: " + e.toString());
            StplLog.appendStackTrace(e);
        }
    }

    /**
     * Commits the name and then updates the in-memory profile. Any exception, such as null private
     * preferences, is swallowed without a log entry.
     */
    public static void updateVehicleProfileName(String profileName) {
        try {
            SharedPreferences.Editor editor = stplSharedPrefs.edit();
            editor.putString(AppPreferences.ACTIVE_VEHICLE_PROFILE_NAME, profileName);
            editor.commit();
            SetActiveVehicleProfileName(profileName);

        } catch (Exception e) {}
    }

    /**
     * Unlike SetVehicleNumber, which changes only the in-memory profile, this also persists the
     * number; exceptions are swallowed silently.
     */
    public static void updateVehicleNumber(String vehicleNumber) {
        try {
            SharedPreferences.Editor editor = stplSharedPrefs.edit();
            editor.putString(AppPreferences.VEHICLE_NUMBER, vehicleNumber);
            editor.commit();
            SetVehicleNumber(vehicleNumber);

        } catch (Exception e) {}
    }

    /**
     * Starts from fuel type 1 named "Petrol" and replaces both only when the stored value appears
     * in the values resource array. The finally block always applies the result, even after an
     * exception.
     */
    public static void updateVehicleFuelType() {
        int fuelTypeInd = -1;
        int fuelType = 1;
        String fuelTypeName = "Petrol";

        try {

            String vehicleFuel;

            vehicleFuel = stplSharedPrefs.getString(VEHICLE_FUEL_TYPE, String.valueOf(Constants.DEFAULT_VEHICLE_FUEL_TYPE));
            StplLog.Debug("vehicleFuelType = " + vehicleFuel);
            // A stored value that is not an integer makes parseInt throw here, and the defaults 1
            // and "Petrol" are applied.
            int storedFuelType = Integer.parseInt(vehicleFuel);

            String []nameArray = appContext.getResources().getStringArray(R.array.fuelTypeNamesArray);
            String []fuelTypeValArray = appContext.getResources().getStringArray(R.array.fuelTypeValuesArray);
            // Only a fuel type listed in the resources is accepted; otherwise it stays 1
            if(fuelTypeValArray != null) {
                for(int i=0; i<fuelTypeValArray.length; i++) {
                    if(Integer.parseInt(fuelTypeValArray[i]) == storedFuelType) {
                        fuelTypeInd = i;
                        fuelType = storedFuelType;
                        break;
                    }
                }
            }

            // The name comes from the same index as the matched value. With values {"1","2"} and a
            // stored "2", index 1 selects the second name; an unmatched "7" keeps 1 and "Petrol".
            if(nameArray != null && fuelTypeInd >= 0 && fuelTypeInd < nameArray.length) {
                fuelTypeName = nameArray[fuelTypeInd];
            }

        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            SetVehicleFuelType(fuelType);
            SetVehicleFuelTypeName(fuelTypeName);
        }
    }

    /**
     * The reverse of updateVehicleFuelType: the name is looked up in the names array and its index
     * picks the numeric value. An unknown name leaves fuel type 1 and sets the name to a single
     * space.
     */
    public static void updateVehicleFuelTypeFromName(String fuelName){
        int fuelTypeInd = -1;
        int fuelType = 1;
        String fuelTypeName = " ";

        try {

            String[] nameArray = appContext.getResources().getStringArray(R.array.fuelTypeNamesArray);
            String []valArray = appContext.getResources().getStringArray(R.array.fuelTypeValuesArray);
            if(valArray != null) {
                // The names array is walked only when the values array is present, and matching
                // uses exact, case-sensitive equals.
                for (int i = 0; i < nameArray.length; i++) {
                    if (nameArray[i].equals(fuelName)) {
                        fuelTypeInd = i;
                        fuelTypeName = fuelName;
                        break;
                    }
                }
            }

            if(valArray != null && fuelTypeInd >= 0 && fuelTypeInd < valArray.length) {
                fuelType = Integer.parseInt(valArray[fuelTypeInd]);
            }

            // The value is committed and then read back, so the profile's fuel type equals what
            // the preferences now hold.
            SharedPreferences.Editor editor = stplSharedPrefs.edit();
            editor.putString(VEHICLE_FUEL_TYPE, String.valueOf(fuelType));
            editor.commit();

            String vehicleFuel;

            vehicleFuel = stplSharedPrefs.getString(VEHICLE_FUEL_TYPE, String.valueOf(Constants.DEFAULT_VEHICLE_FUEL_TYPE));
            StplLog.Debug("vehicleFuelType = " + vehicleFuel);
            fuelType = Integer.parseInt(vehicleFuel);
            SetVehicleFuelType(fuelType);

        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            // The name is applied in the finally block, so it changes even when an exception stops
            // the fuel type from being set inside the try block.
            SetVehicleFuelTypeName(fuelTypeName);
        }
    }

    /**
     * Validates the given fuel type against the values resource array, persists it, applies both
     * the type and its name to the profile, and saves the profile to the database. Returns the
     * applied name, which stays "Petrol" when no match is found.
     */
    public static String initVehicleFuelType(int fuelType){
        int fuelTypeInd = -1;
        String fuelTypeName = "Petrol";

        try {

            String vehicleFuel;

            String []nameArray = appContext.getResources().getStringArray(R.array.fuelTypeNamesArray);
            String []fuelTypeValArray = appContext.getResources().getStringArray(R.array.fuelTypeValuesArray);
            if(fuelTypeValArray != null) {
                for(int i=0; i<fuelTypeValArray.length; i++) {
                    if(Integer.parseInt(fuelTypeValArray[i]) == fuelType) {
                        fuelTypeInd = i;
                        break;
                    }
                }
            }

            // Unknown fuel types fall back to 1
            if(fuelTypeInd == -1) {
                fuelType = 1;
            }

            // After the fallback above, the name is not looked up for type 1; it remains "Petrol"
            // unless the original type matched an entry.
            if(nameArray != null && fuelTypeInd >= 0 && fuelTypeInd < nameArray.length) {
                fuelTypeName = nameArray[fuelTypeInd];
            }

            // Committing and reading back makes the returned type come from the preferences, as in
            // updateVehicleFuelTypeFromName.
            SharedPreferences.Editor editor = stplSharedPrefs.edit();
            editor.putString(VEHICLE_FUEL_TYPE, String.valueOf(fuelType));
            editor.commit();

            vehicleFuel = stplSharedPrefs.getString(VEHICLE_FUEL_TYPE, String.valueOf(Constants.DEFAULT_VEHICLE_FUEL_TYPE));
            StplLog.Debug("vehicleFuelType = " + vehicleFuel);
            fuelType = Integer.parseInt(vehicleFuel);

        } catch (Exception e) {
            if(fuelTypeInd == -1) {
                fuelType = 1;
            }
            e.printStackTrace();
            StplLog.appendLog(StplLog.LEVEL_ERROR, e.toString());
            StplLog.appendStackTrace(e);
        }finally {
            SetVehicleFuelType(fuelType);
            SetVehicleFuelTypeName(fuelTypeName);
            // Runs in finally, so the profile is written to the database even when the lookup or
            // the preference write failed.
            SaveActiveVehicleProfile();
        }

        return fuelTypeName;
    }

    /**
     * Called only from Update. A missing key gives "0.0", which parses to 0 and is replaced with
     * Constants.DEFAULT_ACTUAL_ENGINE_DISPLACEMENT; a stored "1.4" gives 1.4.
     */
    private static void updateEngineDisplacement() {
        double displacement = 1.998;

        try {
            String disps;
            disps = stplSharedPrefs.getString(OBD2_ENGINE_DISPLACEMENT, "0.0");
            StplLog.Debug("engineDisplacement = " + disps);
            displacement = Double.parseDouble(disps);

            if (displacement <= 0) {
                displacement = Constants.DEFAULT_ACTUAL_ENGINE_DISPLACEMENT;
            }

        } catch (Exception e) {
            // When parsing fails, displacement keeps its initial 1.998, which is positive, so the
            // finally block applies 1.998.
            e.printStackTrace();
            StplLog.appendLog(StplLog.LEVEL_ERROR, "getEngineDisplacement(): " + e.toString());
        } finally {
            SetEngineDisplacement(displacement <= 0 ? Constants.DEFAULT_ACTUAL_ENGINE_DISPLACEMENT : displacement);
        }
    }

    /**
     * Takes the displacement as text, scales it by Constants.ENGINE_DISPLACEMENT_MULTIPLIER_FACTOR
     * and applies the scaled value to the profile. A zero, negative or unparseable input falls
     * back to 1.998.
     */
    public static void updateEngineDisplacement(String s) {
        double displacement = 1.998;

        try {
            StplLog.Debug("engineDisplacement = " + s);
            displacement = Double.parseDouble(s) * Constants.ENGINE_DISPLACEMENT_MULTIPLIER_FACTOR;

            if (displacement <= 0) {
                displacement = 1.998;
            }

        } catch (Exception e) {
            e.printStackTrace();
            StplLog.appendLog(StplLog.LEVEL_ERROR, "getEngineDisplacement(): " + e.toString());

        } finally {
            SetEngineDisplacement(displacement);
            SharedPreferences.Editor editor = stplSharedPrefs.edit();
            // The raw input string, not the scaled value, is stored; the private
            // updateEngineDisplacement later parses it without applying the factor.
            editor.putString(OBD2_ENGINE_DISPLACEMENT, s);
            editor.commit();
        }
    }

    //endregion

    //region : Set Gets

    public static void SetPreferencesChanged(boolean changed){
        PreferencesChanged = changed;
    }

    public static boolean HasPreferencesChanged(){
        return PreferencesChanged;
    }

    public static void SetGmailAccountName(String name){
        GmailAccountName = name;
    }

    public static String GetGmailAccountName(){
        return GmailAccountName;
    }

    public static void SetLocalBTDeviceFullName(String name){
        LocalBTDeviceFullName = name;
    }

    public static String GetLocalBTDeviceFullName(){
        return LocalBTDeviceFullName;
    }

    /**
     * The static name is always updated, but the profile object and the preferences are changed
     * only when the private preferences exist.
     */
    public static void SetActiveVehicleProfileName(String name){
        ActiveVehicleProfileName = name;
        if(stplSharedPrefs == null) {
            StplLog.appendLog(StplLog.LEVEL_ERROR, "Failed to set active vehicle profile name");
            return;
        }

        ActiveVehicleProfile.setName(ActiveVehicleProfileName);
        SharedPreferences.Editor editor = stplSharedPrefs.edit();
        editor.putString(AppPreferences.ACTIVE_VEHICLE_PROFILE_NAME, name);
        editor.commit();
    }

    /**
     * Returns null while the private preferences are missing; otherwise it refreshes the static
     * name, mapping an absent or empty value to "DefaultProfile".
     */
    public static String GetActiveVehicleProfileName(){
        if(stplSharedPrefs == null) {
            StplLog.appendLog(StplLog.LEVEL_ERROR, "Failed to get active vehicle profile name");
            return null;
        }

        ActiveVehicleProfileName = stplSharedPrefs.getString(ACTIVE_VEHICLE_PROFILE_NAME, "DefaultProfile");
        StplLog.Debug("activeVehicleProfile = " + ActiveVehicleProfileName);
        if (ActiveVehicleProfileName == null || ActiveVehicleProfileName.length() == 0) {
            ActiveVehicleProfileName = "DefaultProfile";
        }

        return ActiveVehicleProfileName;
    }

    /**
     * Keeps the static id, the profile object and the stored key in step, committing
     * synchronously.
     */
    public static void SetActiveVehicleProfileID(long id){
        ActiveVehicleProfileID = id;
        if(stplSharedPrefs == null) {
            StplLog.appendLog(StplLog.LEVEL_ERROR, "Failed to set active vehicle profile id.");
        }

        ActiveVehicleProfile.setId(ActiveVehicleProfileID);
        SharedPreferences.Editor editor = stplSharedPrefs.edit();
        editor.putLong(ACTIVE_VEHICLE_PROFILE_ID, id);
        editor.commit();
    }

    /**
     * Returns 1 both when the private preferences are missing and when no id has been stored yet,
     * which matches the id Update loads by default.
     */
    public static long GetActiveVehicleProfileID(){

        if(stplSharedPrefs == null) {
            StplLog.appendLog(StplLog.LEVEL_ERROR, "Failed to get active vehicle profile id.");
            return 1;
        }

        ActiveVehicleProfileID = stplSharedPrefs.getLong(ACTIVE_VEHICLE_PROFILE_ID, 1);
        StplLog.Debug("activeVehicleProfileID = "+ActiveVehicleProfileID);
        return ActiveVehicleProfileID;
    }

    public static void SetNextVehicleProfileID(long id){
        NextVehicleProfileID = id;
    }

    /**
     * Reloads the counter from preferences on every call; if that fails, the previously held value
     * is returned.
     */
    public static long GetNextVehicleProfileID(){
        LoadNextVehicleProfileID();
        return NextVehicleProfileID;
    }

    /**
     * Changes only the in-memory profile; updateVehicleNumber also persists the number.
     */
    public static void SetVehicleNumber(String number){
        ActiveVehicleProfile.setVehicleNumber(number);
    }

    public static String GetVehicleNumber(){
        return ActiveVehicleProfile.getVehicleNumber();
    }

    public static void SetVehicleFuelType(int fuelType){
        ActiveVehicleProfile.setFuelType(fuelType);
    }

    public static int GetVehicleFuelType(){
        return ActiveVehicleProfile.getFuelType();
    }

    public static void SetVehicleFuelTypeName(String name){
        ActiveVehicleProfile.setFuelTypeName(name);
    }

    public static String GetVehicleFuelTypeName(){
        return ActiveVehicleProfile.getFuelTypeName();
    }

    public static void SetEngineDisplacement(double eDisp){
        ActiveVehicleProfile.setEngineDisplacement(eDisp);
    }

    public static double GetEngineDisplacement(){
        return ActiveVehicleProfile.getEngineDisplacement();
    }

    public static void SetVoiceAlertsEnable(boolean enable){
        ActiveVehicleProfile.setVoiceAlertsEnable(enable);
    }

    public static boolean IsVoiceAlertsEnable(){
        return ActiveVehicleProfile.isVoiceAlertsEnable();
    }

    public static void SetVoiceAlertsFreq(int frequency){
        ActiveVehicleProfile.setVoiceAlertsFreq(frequency);
    }

    public static int GetVoiceAlertsFreq(){
        return ActiveVehicleProfile.getVoiceAlertsFreq();
    }

    public static void SetMedialKPL(double mKPL){
        ActiveVehicleProfile.setMedialKPL(mKPL);
    }

    public static double GetMedialKPL(){
        return ActiveVehicleProfile.getMedialKPL();
    }

    /**
     * A plain flag that other code sets and reads; nothing in this class changes it.
     */
    public static void SetOBD2BTDeviceChanged(boolean changed){
        OBD2BTDeviceChanged = changed;
    }

    public static boolean HasOBD2BTDeviceChanged(){
        return OBD2BTDeviceChanged;
    }

    public static void SetSelectedOBD2BTDevice(String device){
        SelectedOBD2BTDevice = device;
    }

    public static String GetSelectedOBD2BTDevice(){
        return SelectedOBD2BTDevice;
    }

    public static void SetSelectedOBD2BTDeviceName(String name){
        SelectedOBD2BTDeviceName = name;
    }

    public static String GetSelectedOBD2BTDeviceName(){
        return SelectedOBD2BTDeviceName;
    }

    // Logger : Connection
    public static void SetHasEnabledConnectionLogFlag(boolean enableFlag){ HasEnabledConnectionLog = enableFlag;}

    public static boolean HasEnabledConnectionLog(){ return HasEnabledConnectionLog;}

    // Logger : ATCmd
    public static void SetHasEnabledATCmdLogFlag(boolean enableFlag){ HasEnabledATCmdLog = enableFlag;}

    public static boolean HasEnabledATCmdLog(){ return HasEnabledATCmdLog;}

    // Logger : ReqRspCmd
    public static void SetHasEnabledReqRspCmdLogFlag(boolean enableFlag){ HasEnabledReqRspCmdLog = enableFlag;}

    public static boolean HasEnabledReqRspCmdLog(){ return HasEnabledReqRspCmdLog;}

    // Logger : PIDFormula
    public static void SetHasEnabledPIDFormulaLogFlag(boolean enableFlag){ HasEnabledPIDFormulaLog = enableFlag;}

    public static boolean HasEnabledPIDFormulaLog(){ return HasEnabledPIDFormulaLog;}

    // Logger : CSV
    public static void SetHasEnabledCSVLogFlag(boolean enableFlag){ HasEnabledCSVLog = enableFlag;}

    public static boolean HasEnabledCSVLog(){ return HasEnabledCSVLog;}

    //endregion
}
