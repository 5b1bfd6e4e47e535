/*
 * Holds the app's shared constants: release switches, default vehicle and engine figures, fuel
 * weight, CO2 and air-fuel ratio values, log file name parts, preference keys and Android request
 * codes. Other code reads them statically. The one piece of mutable state is the app files folder
 * path, which is replaced through its setter.
 */
package com.sylavel.xsel.utils;

public class Constants {
	/****** Release Flags *******/
	public static final boolean DEBUG_CONSOLE = false;

	public static final boolean IS_XML_DB = false;
	public static final boolean IS_OBD_SIMULATOR = false;
	public static final boolean SHOW_OBD_BT_DEV_NAME = false;

	/**
	 * 120 seconds, that is two minutes.
	 */
	public static final int POWER_OPTIMIZATION_NW_TYPE_MOBILE_TIMEOUT_IN_SEC = 120;

	public static final String SERVER_URL = "http://server.example/xsel/service.php";

	public final static String APP_VERSION = "v1.3.5";

	private static String appFilesDirPath;

	/**
	 * Joins the version, an underscore and a date string fixed inside the method, so the result
	 * has the form "v1.3.5_" followed by that date.
	 */
	public final static String getAppVersion() {
		String releaseDate = "2018-09-20";
		return APP_VERSION + "_" + releaseDate;
	}

	/**
	 * Each call overwrites the stored path. The debug line reaches the console only when
	 * DEBUG_CONSOLE is true.
	 */
	public static void SetAppFilesDirPath(String path) {
		StplLog.Debug("SetAppFilesDirPath() = " + path);
		appFilesDirPath = path;
	}

	// Do not alter the database version numbers below; only add new versions here.

	public static final int SQLITE_DB_VERSION_0 = 0;
	public static final int SQLITE_DB_VERSION_1 = 1;
	public static final int SQLITE_DB_VERSION_2 = 2;
	public static final int SQLITE_DB_VERSION_3 = 3;

	/**
	 * Points at the newest version constant. A schema change adds a new constant above and
	 * repoints this one, leaving the older numbers unchanged.
	 */
	public final static int SQLITE_DB_VERSION = SQLITE_DB_VERSION_3;

	/****** End of Release Flags ******/

	public static final String DTS_FORMAT_TRIP_ID = "yyyy-MM-dd HH:mm:ss.SSS";

	/*
	 * Application default values.
	 */

	public static final int DEFAULT_VEHICLE_FUEL_TYPE = 1;
	public static final double DEFAULT_ENGINE_DISPLACEMENT = 1.6D;
	public static final double DEFAULT_VOLUMETRIC_EFFICIENCY = 85.0D;

	/**
	 * Equals DEFAULT_ENGINE_DISPLACEMENT times ENGINE_DISPLACEMENT_MULTIPLIER_FACTOR: 1.6 × 0.999
	 * = 1.5984.
	 */
	public static final double DEFAULT_ACTUAL_ENGINE_DISPLACEMENT = 1.5984D;

	public static final long DEFAULT_VEHICLE_PROFILE_ID = 1L;
	public static final String DEFAULT_VEHICLE_PROFILE_NAME = "DefaultProfile";
	public static final String DEFAULT_VEHICLE_FUEL_TYPE_NAME = "Petrol";

	/**
	 * Name of the shared preferences store that keys such as OBD2_PREFERRED_PROTOCOL and
	 * BT_DEVICE_MAC are read from.
	 */
	public final static String STPL_PREFERENCES = "btprefs";
	public static final int GPS_ACCESS_FINE_LOCATION_REQUEST_CODE = 3;
	public static final int GPS_ACCESS_COARSE_LOCATION_REQUEST_CODE = 4;
	public final static int EXTERNAL_STORAGE_WRITE_REQUEST_CODE = 5;
	public final static int EXTERNAL_STORAGE_READ_REQUEST_CODE = 6;
	public final static int EXTERNAL_STORAGE_RW_N_ACC_R_REQUEST_CODE = 7;

	public static final String STATUS_ACTIVE = "active";
	public static final String STATUS_INACTIVE = "inactive";

	/**
	 * One gram per second is 60 g per minute, and 60 / 453.59 g per pound ≈ 0.132277 lb per
	 * minute.
	 */
	public static final double CONVERSION_GRAMS_PER_SEC_TO_LB_PER_MIN = 0.132277D;

	/**
	 * One minute is 60 seconds, so 1 / 60 ≈ 0.0166667.
	 */
	public static final double CONVERSION_CC_PER_MIN_TO_CC_PER_SECONDS = 0.0166667D;

	public static final double ENGINE_DISPLACEMENT_MULTIPLIER_FACTOR = 0.999D;

	public static final double DEFAULT_FUEL_AIR_EQUIVALENCE_RATIO = 1.0D;
	public static final double DEFAULT_ABSOLUTE_BAROMETRIC_PRESSURE = 100.0;

	public static final int DEFAULT_AMBIENT_AIR_TEMPERATURE = 25;

	// Fuel weight and Co2 Emission values
	public static final double PETROL_WEIGHT_POUNDS_PER_LITER = 1.6;
	public static final double DIESEL_WEIGHT_POUNDS_PER_LITER = 1.87;
	public static final double LPG_WEIGHT_POUNDS_PER_LITER = 1.1067206;
	public static final double CNG_WEIGHT_POUNDS_PER_LITER = 0.28263262;

	public static final double PETROL_CO2_EMISSION_KG_PER_LITER = 2.3035D;
	public static final double DIESEL_CO2_EMISSION_KG_PER_LITER = 2.6391D;
	public static final double LPG_CO2_EMISSION_KG_PER_LITER = 1.51D;
	public static final double CNG_CO2_EMISSION_KG_PER_LITER = 0.00189D;

	public static final double STOICHIOMETRIC_AIR_FUEL_RATIO_PETROL = 14.7D;
	public static final double STOICHIOMETRIC_AIR_FUEL_RATIO_DIESEL = 14.6D;
	public static final double STOICHIOMETRIC_AIR_FUEL_RATIO_LPG = 15.5D;
	public static final double STOICHIOMETRIC_AIR_FUEL_RATIO_CNG = 17.2D;

	// unit type
	public static final int UNIT_GRAM = 1;
	public static final int UNIT_KILOGRAM = 2;
	public static final int UNIT_LITER = 3;

	public static final String APP_NAME = "Xsel";
	public static final String APP_TOKEN = "SWN";
	public static final String DATABASE_XSELDB = "xseldb";
	/**
	 * StplLog adds "_", a timestamp and LOG_FILE_EXT to make names such as
	 * "XselLog_yyyy-MM-dd_HH-mm-ss.txt". A new file is named once per process.
	 */
	public static final String LOG_FILE_NAME = APP_NAME + "Log";
	public static final String LOG_FILE_EXT = ".txt";
	/**
	 * Same naming as the text log, giving "XselCsvLog_yyyy-MM-dd_HH-mm-ss.csv".
	 */
	public static final String CSV_LOG_FILE_NAME = APP_NAME + "CsvLog";
	public static final String CSV_LOG_FILE_EXT = ".csv";
	public static final String ERR_FILE_EXT = ".err";

	/**
	 * With ERR_FILE_EXT this gives "XselErrTrace.err". StplLog.appendStackTrace opens it with a
	 * PrintWriter, which truncates it, so only the last trace is kept.
	 */
	public static final String APP_ERROR_TRACE_FILE_NAME = APP_NAME + "ErrTrace";

	public static final String OBD2_PREFERRED_PROTOCOL = "OBD2PreferredProtocol";
	public static final String BT_DEVICE_MAC = "BTDeviceMAC";

	/**
	 * Together with the GPS and storage codes 3 to 7 above, request codes 1 through 7 are all
	 * distinct.
	 */
	public final static int ENABLE_BT_REQUEST_CODE = 1;
	public final static int DISCOVERABLE_BT_REQUEST_CODE = 2;

	// Type sizes in bytes
	public static final byte SZ_INT = 4;
	/**
	 * Match the sizes of Java's int, short, byte and long primitives.
	 */
	public static final byte SZ_SHORT = 2;
	public static final byte SZ_BYTE = 1;
	public static final byte SZ_LONG = 8;
}
