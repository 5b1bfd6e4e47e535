/*
 * Holds the SQL column names shared by the schema code in DBHelper and the table classes, grouped
 * by the profiles, trip data and DTC log tables; ID, CREATE_DTS and UPDATE_DTS are used by more
 * than one table.
 */
package com.sylavel.xsel.io.db;

public class Column {

	/*
	 * Profiles
	 */

	public static final String ID = "ID";
	public static final String NAME = "NAME";
	public static final String VEHICLE_NO = "VEH_NO";
	public static final String FUEL_TYPE = "FUEL_TYPE";
	public static final String FUEL_TYPE_NAME = "FUEL_TYPE_NAME";
	public static final String ENGINE_DISPLACEMENT = "ENGINE_DISPLACEMENT";
	public static final String CREATE_DTS = "CREATE_DTS";
	public static final String UPDATE_DTS = "UPDATE_DTS";
	public static final String VOICE_ALERTS_FLAG = "VOICE_ALERTS_FLAG";
	public static final String VOICE_ALERTS_FREQ = "VOICE_ALERTS_FREQ";
	public static final String MEDIAN_KPL = "MEDIAN_KPL";

	/*
	 * Trip Data
	 */

	public static final String TRIP_ID = "TRIP_ID";
	public static final String START_DTS = "START_DTS";
	public static final String END_DTS = "END_DTS";
	public static final String FUEL_USED = "FUEL_USED";
	/**
	 * The Java name differs from the stored column name DISTANCE, so hand-written SQL must use the
	 * string value rather than the constant's name.
	 */
	public static final String DISTANCE_TRAVELLED = "DISTANCE";
	public static final String AVG_KMPL = "AVG_KMPL";
	public static final String CO2_EMISSION = "CO2_EMISSION";
	public static final String TOTAL_TIME = "TOTAL_TIME";
	public static final String AVG_SPEED = "AVG_SPEED";

	/*
	 * DTC Log
	 */

	public static final String DTC_CODE = "DTC_CODE";
	/**
	 * Ties a DTC log row to a trip; together with DTC_CODE it is the pair addDTCLog uses to find
	 * an existing row.
	 */
	public static final String TRIP_START_DTS = "TRIP_START_DTS";
	public static final String DTC_REPEAT_COUNT = "REPEAT_COUNT";

}
