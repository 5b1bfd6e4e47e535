/*
 * Opens the app's SQLite database, creates the profiles, trip data and DTC log tables in the
 * layout of the requested schema version, migrates older databases step by step, and forwards
 * profile and DTC log calls to TableProfiles and TableDTCLog. The version given to the constructor
 * is kept so that onCreate, which SQLiteOpenHelper calls when a new database is first opened, can
 * pick the matching create path. Create and upgrade failures are logged and not rethrown. Each
 * forwarding method builds a new table object around this helper, and the writers plus
 * getAllDTCCodes synchronize on the helper.
 */
package com.sylavel.xsel.io.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sylavel.xsel.obd.DTCCode;
import com.sylavel.xsel.settings.ProfileListItem;
import com.sylavel.xsel.sys.VehicleProfile;
import com.sylavel.xsel.utils.Constants;
import com.sylavel.xsel.utils.StplLog;
import com.sylavel.xsel.utils.Utils;

import java.util.Vector;

public class DBHelper extends SQLiteOpenHelper {

	/**
	 *  Schema version requested by the caller; selects which create path onCreate runs.
	 */
	private int dbVersion = 0;

	/**
	 * The super call only records the version; SQLiteOpenHelper runs onCreate or onUpgrade later,
	 * on the first request for a database, which is why dbVersion must be set here before any such
	 * request.
	 */
	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
		dbVersion = version;
	}

	@Override
	public void onCreate(SQLiteDatabase sQLiteDatabase) {

		try {

			// A version other than 1, 2 or 3 matches no case, so no tables are created.
			switch(dbVersion) {

				case 1:
					onCreateDBVersion1(sQLiteDatabase);
					break;

				// Version 2 has no full create path: it builds the version 1 tables and then adds
				// the version 2 columns by ALTER, which needs those tables to exist first.
				case 2:
					onCreateDBVersion1(sQLiteDatabase);
					onCreateDBVersion2(sQLiteDatabase);
					break;

				// Version 3 builds the final columns directly instead of replaying the version 1
				// and 2 steps.
				case 3:
					onCreateDBVersion3(sQLiteDatabase);
					break;

			}

		} catch (Exception e) {
			// The error is only logged, so onCreate returns normally and SQLiteOpenHelper records
			// the new version even if some tables were not created.
			StplLog.appendLog("Create DB Error: " + e.toString());
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase sQLiteDatabase, int oldversion,
			int newVersion) {

		// Steps run from oldversion on: case 1 falls through to case 2, so version 1 gets both
		// ALTER steps. A failing step is logged and swallowed, so SQLiteOpenHelper still records
		// newVersion.
		switch(oldversion) {

			// Drops and rebuilds all three tables, losing any stored rows.
			case 0:
				try {
					onUpgradeDBVersion1(sQLiteDatabase);
				} catch (Exception e) {
					StplLog.appendLog(StplLog.LEVEL_ERROR, "Upgrade error: " + e.toString());
				}
				break;

			case 1:
				try {
					onUpgradeDBVersion2(sQLiteDatabase);
				} catch (Exception e) {
					StplLog.appendLog(StplLog.LEVEL_ERROR, "Upgrade error: " + e.toString());
				}

			case 2:
				try {
					onUpgradeDBVersion3(sQLiteDatabase);
				} catch (Exception e) {
					StplLog.appendLog(StplLog.LEVEL_ERROR, "Upgrade error: " + e.toString());
				}
				break;

		}

	}

	private void onCreateDBVersion1(SQLiteDatabase sQLiteDatabase) throws Exception {

		/**
		 * Versioning 1
		 * 1) Initial Database, with 3 tables
		 * 2) Profiles, Trip Data and DTC Log are the 3 tables
		 */

		// Creating Profile Table ...
		sQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + Table.PROFILES + " (" +
				Column.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
				Column.NAME + " TEXT NOT NULL, " +
				Column.VEHICLE_NO + " TEXT, " +
				Column.FUEL_TYPE + " INTEGER, " +
				Column.FUEL_TYPE_NAME + " TEXT, " +
				Column.ENGINE_DISPLACEMENT + " TEXT, " +
				Column.CREATE_DTS + " TEXT, " +
				Column.UPDATE_DTS + " TEXT );");

		// Insert One default Profile
		if ( (int)DatabaseUtils.queryNumEntries(sQLiteDatabase, Table.PROFILES) == 0 ) {
			// Reached only when the profiles table is empty, so running create again on an
			// existing table adds no second default profile; the ID is set explicitly instead of
			// being left to AUTOINCREMENT.
			ContentValues values = new ContentValues();
			values.put(Column.ID, Constants.DEFAULT_VEHICLE_PROFILE_ID);
			values.put(Column.NAME, Constants.DEFAULT_VEHICLE_PROFILE_NAME);
			values.put(Column.VEHICLE_NO, "");
			values.put(Column.FUEL_TYPE, Constants.DEFAULT_VEHICLE_FUEL_TYPE);
			values.put(Column.FUEL_TYPE_NAME, Constants.DEFAULT_VEHICLE_FUEL_TYPE_NAME);
			// The displacement column is TEXT, so the numeric default is stored in its string
			// form.
			values.put(Column.ENGINE_DISPLACEMENT, String.valueOf(Constants.DEFAULT_ENGINE_DISPLACEMENT));
			values.put(Column.CREATE_DTS, Utils.getCurrentTimeStamp());
			values.put(Column.UPDATE_DTS, "");

			sQLiteDatabase.insert(Table.PROFILES, null, values);
		}

		// Creating Trip Data Table ...
		sQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + Table.TRIP_DATA + " (" +
				Column.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
				Column.TRIP_ID + " TEXT NOT NULL, " +
				Column.START_DTS + " TEXT NOT NULL, " +
				Column.END_DTS + " TEXT, " +
				Column.FUEL_USED + " TEXT, " +
				Column.DISTANCE_TRAVELLED + " TEXT, " +
				Column.AVG_KMPL + " TEXT, " +
				Column.CO2_EMISSION + " TEXT, " +
				Column.TOTAL_TIME + " TEXT, " +
				Column.AVG_SPEED + " TEXT );");

		// Creating DTC Log Table ...
		sQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + Table.DTC_LOG + " (" +
				Column.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
				Column.DTC_CODE + " TEXT NOT NULL, " +
				Column.CREATE_DTS + " TEXT );");
	}
	
	/**
	 * Only adds columns, so it must run after onCreateDBVersion1; SQLite rejects ADD COLUMN for a
	 * column that already exists, and that exception reaches the catch in onCreate.
	 */
	private void onCreateDBVersion2(SQLiteDatabase sQLiteDatabase) throws Exception {
		onUpgradeDBVersion2(sQLiteDatabase);
	}

	/**
	 * Produces the same columns, in the same order, as version 1 followed by both ALTER steps, so
	 * a fresh version 3 database and an upgraded one match.
	 */
	private void onCreateDBVersion3(SQLiteDatabase sQLiteDatabase) throws Exception {
		/**
		 * Versioning 3
		 * 1) Creates all 3 tables with the version 3 columns
		 */

		// Creating Profile Table ...
		sQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + Table.PROFILES + " (" +
				Column.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
				Column.NAME + " TEXT NOT NULL, " +
				Column.VEHICLE_NO + " TEXT, " +
				Column.FUEL_TYPE + " INTEGER, " +
				Column.FUEL_TYPE_NAME + " TEXT, " +
				Column.ENGINE_DISPLACEMENT + " TEXT, " +
				Column.CREATE_DTS + " TEXT, " +
				Column.UPDATE_DTS + " TEXT, " +
				Column.VOICE_ALERTS_FLAG + " INTEGER, " +
				Column.VOICE_ALERTS_FREQ + " TEXT, " +
				Column.MEDIAN_KPL + " TEXT );");

		// Insert One default Profile
		if ( (int)DatabaseUtils.queryNumEntries(sQLiteDatabase, Table.PROFILES) == 0 ) {
			ContentValues values = new ContentValues();
			values.put(Column.ID, Constants.DEFAULT_VEHICLE_PROFILE_ID);
			values.put(Column.NAME, Constants.DEFAULT_VEHICLE_PROFILE_NAME);
			values.put(Column.VEHICLE_NO, "");
			values.put(Column.FUEL_TYPE, Constants.DEFAULT_VEHICLE_FUEL_TYPE);
			values.put(Column.FUEL_TYPE_NAME, Constants.DEFAULT_VEHICLE_FUEL_TYPE_NAME);
			values.put(Column.ENGINE_DISPLACEMENT, String.valueOf(Constants.DEFAULT_ENGINE_DISPLACEMENT));
			values.put(Column.CREATE_DTS, Utils.getCurrentTimeStamp());
			values.put(Column.UPDATE_DTS, "");
			// These defaults are fixed values, while onUpgradeDBVersion3 fills the same columns
			// from a new VehicleProfile; the flag goes into an INTEGER column as 1, and the
			// frequency and median go into TEXT columns.
			values.put(Column.VOICE_ALERTS_FLAG, 1);
			values.put(Column.VOICE_ALERTS_FREQ, "1");
			values.put(Column.MEDIAN_KPL, "10");

			sQLiteDatabase.insert(Table.PROFILES, null, values);
		}

		// Creating Trip Data Table ...
		sQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + Table.TRIP_DATA + " (" +
				Column.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
				Column.TRIP_ID + " TEXT NOT NULL, " +
				Column.START_DTS + " TEXT NOT NULL, " +
				Column.END_DTS + " TEXT, " +
				Column.FUEL_USED + " TEXT, " +
				Column.DISTANCE_TRAVELLED + " TEXT, " +
				Column.AVG_KMPL + " TEXT, " +
				Column.CO2_EMISSION + " TEXT, " +
				Column.TOTAL_TIME + " TEXT, " +
				Column.AVG_SPEED + " TEXT );");

		// Creating DTC Log Table ...
		sQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + Table.DTC_LOG + " (" +
				Column.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
				Column.DTC_CODE + " TEXT NOT NULL, " +
				Column.CREATE_DTS + " TEXT, " +
				Column.UPDATE_DTS + " TEXT, " +
				Column.TRIP_START_DTS + " TEXT );");
	}

	/**
	 * Declares no checked exception, so a failing DROP surfaces as a runtime SQL exception caught
	 * in onUpgrade, while the onCreate call catches its own errors.
	 */
	public void onUpgradeDBVersion1(SQLiteDatabase sQLiteDatabase) {

		/**
		 * Versioning 1
		 * 1) Drops all tables & recreates them
		 */

		sQLiteDatabase.execSQL("DROP TABLE IF EXISTS " + Table.PROFILES);
		sQLiteDatabase.execSQL("DROP TABLE IF EXISTS " + Table.TRIP_DATA);
		sQLiteDatabase.execSQL("DROP TABLE IF EXISTS " + Table.DTC_LOG);

		// onCreate switches on dbVersion, so the tables come back in the layout of the requested
		// version, not the old file's version.
		onCreate(sQLiteDatabase);

	}

	/**
	 * Serves both as the version 1 to 2 migration and as the second step of a version 2 create;
	 * either way it throws if either column already exists.
	 */
	public void onUpgradeDBVersion2(SQLiteDatabase sQLiteDatabase) throws Exception {

		/**
		 * Versioning 2 << From (Database Version) - 1 >>
		 * 1) Adds update time and trip start time columns to the DTC Log
		 */

		sQLiteDatabase.execSQL("ALTER TABLE " + Table.DTC_LOG + " ADD COLUMN " + Column.UPDATE_DTS + " TEXT;");
		sQLiteDatabase.execSQL("ALTER TABLE " + Table.DTC_LOG + " ADD COLUMN " + Column.TRIP_START_DTS + " TEXT;");

	}

	/**
	 * Existing profiles get the values a new VehicleProfile holds in the three new columns.
	 */
	public void onUpgradeDBVersion3(SQLiteDatabase sQLiteDatabase) throws Exception {

		/**
		 * Versioning 3 << From (Database Version) - 2 >>
		 * 1) Adds voice alert and median KPL columns to Profiles
		 */

		sQLiteDatabase.execSQL("ALTER TABLE " + Table.PROFILES + " ADD COLUMN " + Column.VOICE_ALERTS_FLAG + " INTEGER;");
		sQLiteDatabase.execSQL("ALTER TABLE " + Table.PROFILES + " ADD COLUMN " + Column.VOICE_ALERTS_FREQ + " TEXT;");
		sQLiteDatabase.execSQL("ALTER TABLE " + Table.PROFILES + " ADD COLUMN " + Column.MEDIAN_KPL + " TEXT;");

		// The boolean is stored as 1 or 0, and the frequency and median are stored as text via
		// String.valueOf.
		VehicleProfile profile = new VehicleProfile();
		ContentValues values = new ContentValues();
		values.put(Column.VOICE_ALERTS_FLAG, profile.isVoiceAlertsEnable() ? 1 : 0);
		values.put(Column.VOICE_ALERTS_FREQ, String.valueOf(profile.getVoiceAlertsFreq()));
		values.put(Column.MEDIAN_KPL, String.valueOf(profile.getMedialKPL()));
		// A null where clause makes the update apply to every profile row.
		sQLiteDatabase.update(Table.PROFILES, values, null, null);

	}

	/*
	 * Profiles Table
	 */

	public int getProfilesCount() {
		// Each accessor wraps this helper in a new TableProfiles, so nothing carries over between
		// calls; the unsynchronized reads can run while a synchronized write holds the lock.
		return new TableProfiles(this).getProfilesCount();
	}

	public VehicleProfile getProfileByID(int profileID) {
		return new TableProfiles(this).getProfileByID (profileID);
	}

	/**
	 * Synchronized methods lock this helper instance, so writes made through the same DBHelper run
	 * one at a time.
	 */
	synchronized public boolean addProfile(VehicleProfile profile) {
		return new TableProfiles(this).addProfile(profile);
	}

	synchronized public boolean updateProfile(VehicleProfile profile) {
		return new TableProfiles(this).updateProfile(profile);
	}

	/**
	 * Declares throws Exception, unlike addProfile, so callers must catch or declare it; the same
	 * holds for the long updateProfile overload below.
	 */
	synchronized public boolean insertProfile(String profileName, String vehicleNo, int fuelType, String fuelTypeName, double engine_displacement,
											  boolean voiceAlertFlag, int voiceAlertFreq, double medianKPL, String createDateTimeStamp, String updateDateTimeStamp) throws Exception {
		return new TableProfiles(this).insertProfile(profileName, vehicleNo, fuelType, fuelTypeName, engine_displacement, voiceAlertFlag, voiceAlertFreq, medianKPL, createDateTimeStamp, updateDateTimeStamp);
	}

	synchronized public boolean updateProfile(int profileID, String profileName, String vehicleNo, int fuelType, String fuelTypeName, double engine_displacement,
											  boolean voiceAlertFlag, int voiceAlertFreq, double medianKPL, String createDateTimeStamp, String updateDateTimeStamp) throws Exception {
		return new TableProfiles(this).updateProfile(profileID, profileName, vehicleNo, fuelType, fuelTypeName, engine_displacement, voiceAlertFlag, voiceAlertFreq, medianKPL, createDateTimeStamp, updateDateTimeStamp);
	}

	synchronized public boolean deleteProfile(int profileID) {
		return new TableProfiles(this).deleteProfile(profileID);
	}
	
	public Vector<VehicleProfile> getAllVehicleProfiles() {
		return new TableProfiles(this).getAllVehicleProfiles();
	}

	public Vector<ProfileListItem> getAllProfileListItems() {
		return new TableProfiles(this).getAllProfileListItems();
	}

	/*
	 * DTC Log Table
	 */
	synchronized public boolean addDTCLog(DTCCode code) {
		return new TableDTCLog(this).addDTCLog(code);
	}

	synchronized public boolean updateDTCLog(DTCCode code) {
		return new TableDTCLog(this).updateDTCLog(code);
	}

	/**
	 * Unlike the profile reads, this read also takes the helper lock.
	 */
	synchronized public Vector<DTCCode> getAllDTCCodes(int limit, int offset) {
		return new TableDTCLog(this).getAllDTCCodes(limit, offset);
	}

}
