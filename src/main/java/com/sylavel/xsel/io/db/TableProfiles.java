/*
 * Stores vehicle profiles as rows of the SQLite table "profiles", reached through a shared
 * DBHelper that each method asks for a database. Reads build VehicleProfile objects column by
 * column; writes turn a profile's fields into ContentValues. Numbers and counts are written as
 * text and parsed back, and timestamps use one millisecond date pattern in both directions.
 * addProfile acts as an upsert: it first checks whether the ID exists, then calls either
 * updateProfile or insertProfile.
 */
package com.sylavel.xsel.io.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.sylavel.xsel.settings.ProfileListItem;
import com.sylavel.xsel.sys.VehicleProfile;
import com.sylavel.xsel.utils.StplLog;
import com.sylavel.xsel.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Vector;

public class TableProfiles
{
	/**
	 * Supplies the database to every method; it is set once by the constructor and never changed.
	 */
	private DBHelper dbHelper = null;
	
	public TableProfiles(DBHelper dbHelper){
		this.dbHelper = dbHelper;
	}	
	
	public int getProfilesCount()
	{
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		
		// Counts every row in the table, with no filter, narrowed from long to int.
		return (int) DatabaseUtils.queryNumEntries(db, "profiles");
	}
	
	// get Profile by ID	
	public VehicleProfile getProfileByID(int profileID) 
	{		
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		
		String query = "SELECT ID, NAME, VEH_NO, FUEL_TYPE, FUEL_TYPE_NAME, ENGINE_DISPLACEMENT, " +
							"CREATE_DTS, UPDATE_DTS, VOICE_ALERTS_FLAG, VOICE_ALERTS_FREQ, MEDIAN_KPL  " +
						"FROM profiles " +
						"WHERE ID=" + profileID;
		
		Cursor cursor = db.rawQuery(query, null);
		
		// Expects the ID to exist: moveToFirst's result is not checked, so the getters below read
		// the first and only matching row.
		cursor.moveToFirst();
		VehicleProfile profile = new VehicleProfile();
		profile.setId(cursor.getInt(cursor.getColumnIndex("ID")));
		profile.setName(cursor.getString(cursor.getColumnIndex("NAME")));
		profile.setVehicleNumber(cursor.getString(cursor.getColumnIndex("VEH_NO")));
		profile.setFuelType(cursor.getInt(cursor.getColumnIndex("FUEL_TYPE")));
		profile.setFuelTypeName(cursor.getString(cursor.getColumnIndex("FUEL_TYPE_NAME")));
		// Engine displacement, frequency and median are stored as text, e.g. 1.6 is written as
		// "1.6" and parsed back to 1.6 here.
		profile.setEngineDisplacement(Double.parseDouble(cursor.getString(cursor.getColumnIndex("ENGINE_DISPLACEMENT"))));	
		// Must match the pattern used by addProfile and updateProfile when they format the two
		// timestamps.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		profile.setCreatedDTS(Utils.parseDate(cursor.getString(cursor.getColumnIndex("CREATE_DTS")), df));
		profile.setUpdatedDTS(Utils.parseDate(cursor.getString(cursor.getColumnIndex("UPDATE_DTS")), df));
		// Only a stored 1 means enabled; any other number reads as false.
		profile.setVoiceAlertsEnable((cursor.getInt(cursor.getColumnIndex("VOICE_ALERTS_FLAG")) == 1 ? true : false));
		profile.setVoiceAlertsFreq(Integer.parseInt(cursor.getString(cursor.getColumnIndex("VOICE_ALERTS_FREQ"))));
		profile.setMedialKPL(Double.parseDouble(cursor.getString(cursor.getColumnIndex("MEDIAN_KPL"))));
		
		if(!cursor.isClosed())
			cursor.close();
		
		return profile;			
	}
	
	// Check if Profile by ID exists or not
	public boolean isProfileByIDExists(int profileID) 
	{
		boolean isExists = false;		
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();		
		String query = "SELECT NAME FROM profiles WHERE ID=" + String.valueOf(profileID);		
		Cursor cursor = db.rawQuery(query, null);		
		// The query selects by primary key, so the count is either zero or one and any row means
		// the profile exists.
		if (cursor.getCount() > 0) {
		    isExists = true;
		}else{
			isExists = false;
		}
		cursor.close();
		return isExists;		
	}
	
	// Add new Profile
	public boolean addProfile(VehicleProfile profile){
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			// A null date is stored as an empty string rather than NULL; the update timestamp
			// below follows the same rule.
			String createDTS = "";
			if(profile.getCreatedDTS()!=null)
				createDTS = df.format(profile.getCreatedDTS());
			String updateDTS = "";
			if(profile.getUpdatedDTS()!=null)
				updateDTS = df.format(profile.getUpdatedDTS());			
			
			// Upsert choice: an existing ID updates that row, and any other ID inserts a new row.
			if(isProfileByIDExists((int) profile.getId())){
				return updateProfile((int)profile.getId(), 
						profile.getName(), 
						profile.getVehicleNumber(), 
						profile.getFuelType(), 
						profile.getFuelTypeName(), 
						profile.getEngineDisplacement(), 										
						profile.isVoiceAlertsEnable(), 
						profile.getVoiceAlertsFreq(), 
						profile.getMedialKPL(),
						createDTS, 
						updateDTS);
			}else{			
				// The profile's own ID is not passed, so the stored row's ID comes from the table,
				// not from the object.
				return insertProfile(profile.getName(), profile.getVehicleNumber(), profile.getFuelType(), profile.getFuelTypeName(), 
						profile.getEngineDisplacement(), profile.isVoiceAlertsEnable(), profile.getVoiceAlertsFreq(),
						profile.getMedialKPL(),
						createDTS, updateDTS);
			}
			
        } catch (Exception e) {
        	// Any exception from formatting or the database is logged and reported as false;
        	// callers see no exception.
        	StplLog.appendLog(StplLog.LEVEL_ERROR,"D/Add Profile error: "+e.toString());
        	return false;
        }
	}
	
	// updated existing Profile	
	public boolean updateProfile(VehicleProfile profile){
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			String createDTS = "";
			if(profile.getCreatedDTS()!=null)
				createDTS = df.format(profile.getCreatedDTS());
			String updateDTS = "";
			if(profile.getUpdatedDTS()!=null)
				updateDTS = df.format(profile.getUpdatedDTS());			
			
			// Unlike addProfile, never inserts: an ID with no row changes nothing and returns
			// false.
			return updateProfile((int)profile.getId(), 
					profile.getName(), 
					profile.getVehicleNumber(), 
					profile.getFuelType(), 
					profile.getFuelTypeName(), 
					profile.getEngineDisplacement(), 		
					profile.isVoiceAlertsEnable(), 
					profile.getVoiceAlertsFreq(), 
					profile.getMedialKPL(),
					createDTS, 
					updateDTS);
			
        } catch (Exception e) {
        	StplLog.appendLog(StplLog.LEVEL_ERROR,"D/Add Profile error: "+e.toString());
        	return false;
        }
	}
	
	/**
	 * Returns true only when a row was added; the timestamps are expected to be pre-formatted
	 * strings.
	 */
	public boolean insertProfile(
			String name, String vehicleNumber, int fuelType, String fuelTypeName, 
			double engineDisplacement, 
			boolean voiceAlertsEnable, int voiceAlertsFreq,double medialKPL,
			String createDTS, String updateDTS) throws Exception{
		boolean isSuccessful = false;
		
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();

		// create ContentValues to add key "column"/value
		ContentValues values = new ContentValues();
		values.put("NAME", name);
		values.put("VEH_NO", vehicleNumber);
		values.put("FUEL_TYPE", fuelType);
		values.put("FUEL_TYPE_NAME", fuelTypeName);
		values.put("ENGINE_DISPLACEMENT", String.valueOf(engineDisplacement));
		values.put("CREATE_DTS", createDTS != null ? createDTS : "");
		values.put("UPDATE_DTS", updateDTS != null ? updateDTS : "");
		values.put("VOICE_ALERTS_FLAG", voiceAlertsEnable ? 1 : 0);
		values.put("VOICE_ALERTS_FREQ", String.valueOf(voiceAlertsFreq));
		values.put("MEDIAN_KPL", String.valueOf(medialKPL));

		// insert the new row, returning the primary key value of the new row
		long newRowID = db.insert("profiles", null, values);	

		// SQLiteDatabase.insert returns -1 when the insert fails, so any non-negative row ID
		// counts as success.
		if(newRowID >= 0){
			isSuccessful = true;
		}

		return isSuccessful;
	}

	/**
	 * Overwrites every column of the row with the given ID, including both timestamps.
	 */
	public boolean updateProfile(int id, 
			String name, String vehicleNumber, int fuelType, String fuelTypeName, 
			double engineDisplacement, 	
			boolean voiceAlertsEnable, int voiceAlertsFreq, double medialKPL,
			String createDTS, String updateDTS) throws Exception{
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();

		// create ContentValues to add key "column"/value
		ContentValues values = new ContentValues();
		values.put("NAME", name);
		values.put("VEH_NO", vehicleNumber);
		values.put("FUEL_TYPE", fuelType);
		values.put("FUEL_TYPE_NAME", fuelTypeName);
		values.put("ENGINE_DISPLACEMENT", String.valueOf(engineDisplacement));
		// The timestamps are written as given, so a caller's null is stored as NULL here.
		values.put("CREATE_DTS", createDTS);
		values.put("UPDATE_DTS", updateDTS);
		values.put("VOICE_ALERTS_FLAG", voiceAlertsEnable ? 1 : 0);
		values.put("VOICE_ALERTS_FREQ", String.valueOf(voiceAlertsFreq));
		values.put("MEDIAN_KPL", medialKPL);

		// update the row with the given ID, returning whether any row was changed
		boolean isSuccessful = false;
		// The ID is passed as a bound argument, not joined into the SQL text.
		int affectedRows = db.update("profiles", values, "ID = ? ", 
				new String[] {Integer.toString(id) });

		// No matching ID gives zero affected rows and a false result.
		if(affectedRows > 0){
			isSuccessful = true;
		}

		return isSuccessful;
	}

	// Deleting record from profiles table
	public boolean deleteProfile(int id){
		boolean result = false;
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		// Deleting an ID that has no row affects nothing and returns false.
		int affectedRows = db.delete("profiles", "ID = ? ", 
				new String[] {Integer.toString(id) });
		if(affectedRows > 0){
			result = true;
		}

		return result;
	}

	/**
	 * Loads every profile into memory in the order the query returns them; each column is
	 * converted as in getProfileByID.
	 */
	public Vector<VehicleProfile> getAllVehicleProfiles() {
		Vector<VehicleProfile> list = new Vector<VehicleProfile>();		
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");		
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();

		String query = "SELECT ID, NAME, VEH_NO, FUEL_TYPE, FUEL_TYPE_NAME, ENGINE_DISPLACEMENT, " +
				"CREATE_DTS, UPDATE_DTS, VOICE_ALERTS_FLAG, VOICE_ALERTS_FREQ, MEDIAN_KPL  " +
				"FROM profiles";

		Cursor cursor = db.rawQuery(query, null);

		// loop through to add profiles			
		cursor.moveToFirst();
		// On an empty table moveToFirst leaves the cursor after the last row, so the loop is
		// skipped and an empty list is returned.
		while (cursor.isAfterLast() == false) {				
			VehicleProfile profile = new VehicleProfile();
			profile.setId(cursor.getInt(cursor.getColumnIndex("ID")));
			profile.setName(cursor.getString(cursor.getColumnIndex("NAME")));
			profile.setVehicleNumber(cursor.getString(cursor.getColumnIndex("VEH_NO")));
			profile.setFuelType(cursor.getInt(cursor.getColumnIndex("FUEL_TYPE")));
			profile.setFuelTypeName(cursor.getString(cursor.getColumnIndex("FUEL_TYPE_NAME")));
			profile.setEngineDisplacement(Double.parseDouble(cursor.getString(cursor.getColumnIndex("ENGINE_DISPLACEMENT"))));
			profile.setCreatedDTS(Utils.parseDate(cursor.getString(cursor.getColumnIndex("CREATE_DTS")), df));
			profile.setUpdatedDTS(Utils.parseDate(cursor.getString(cursor.getColumnIndex("UPDATE_DTS")), df));
			profile.setVoiceAlertsEnable((cursor.getInt(cursor.getColumnIndex("VOICE_ALERTS_FLAG")) == 1 ? true : false));
			profile.setVoiceAlertsFreq(Integer.parseInt(cursor.getString(cursor.getColumnIndex("VOICE_ALERTS_FREQ"))));
			profile.setMedialKPL(Double.parseDouble(cursor.getString(cursor.getColumnIndex("MEDIAN_KPL"))));
			list.add(profile);
			cursor.moveToNext();
		}

		if(!cursor.isClosed())
			cursor.close();

		return list;
	}

	/**
	 * Lighter read for lists: only ID and name are fetched, one item per row, and an empty table
	 * gives an empty list.
	 */
	public Vector<ProfileListItem> getAllProfileListItems() {
		Vector<ProfileListItem> list = new Vector<ProfileListItem>();			
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();

		String query = "SELECT ID, NAME  " +
				"FROM profiles";

		Cursor cursor = db.rawQuery(query, null);

		// loop through to add profiles			
		cursor.moveToFirst();
		while (cursor.isAfterLast() == false) {				
			ProfileListItem profileListItem = new ProfileListItem();
			profileListItem.setProfileID(cursor.getInt(cursor.getColumnIndex("ID")));
			profileListItem.setProfileName(cursor.getString(cursor.getColumnIndex("NAME")));
			list.add(profileListItem);
			cursor.moveToNext();
		}

		if(!cursor.isClosed())
			cursor.close();

		return list;
	}
}
