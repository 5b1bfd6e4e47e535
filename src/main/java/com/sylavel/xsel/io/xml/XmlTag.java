/*
 * Holds the element and attribute names that the XML readers and writers share, so each file
 * layout is spelled in one place. The profile file has VEHICLE_PROFILES as its root, with PROFILE
 * entries that carry an ID attribute and the NAME to UPDATE_DTS fields. The upload file has
 * UPLOAD_INFO as its root, with CSV entries holding NAME, CREATE_DTS, LINE_NO and STATUS.
 */
package com.sylavel.xsel.io.xml;

public class XmlTag {

	/** Trip data XML tag. */
	public static final String TRIP_DATA = "TripDataXml";

	public static final String VEHICLE_PROFILES = "VehicleProfiles";
	public static final String PROFILE = "Profile";
	public static final String UPLOAD_INFO = "XselUpload";
	public static final String ID = "ID";

	public static final String NAME = "Name";
	public static final String VEHICLE_NUMBER = "VehicleNumber";
	public static final String FUEL_TYPE = "FuelType";
	public static final String FUEL_TYPE_NAME = "FuelTypeName";
	public static final String ENGINE_DISPLACEMENT = "EngineDisplacement";
	public static final String CREATE_DTS = "CreateDTS";
	public static final String UPDATE_DTS = "UpdateDTS";

	public static final String TRIP = "Trip";
	public static final String START_DTS = "StartDTS";
	public static final String END_DTS = "EndDTS";
	public static final String TRIP_DISTANCE = "Distance";
	public static final String FUEL_USED = "FuelUsed";
	public static final String CO2_EMISSION = "CO2";
	public static final String VEHICLE_AVG_SPEED = "VehicleAvgSpeed";
	public static final String AVG_KMPL = "AvgKMPL";
	public static final String TOTAL_TIME = "TotalTime";
	public static final String DTC_LOG = "DTCLog";

	public static final String LINE_NO = "LNO";

	public static final String DTC = "DTC";
	public static final String DTC_CODE = "Code";
	/**
	 * The upload file stores true or false under this element.
	 */
	public static final String STATUS = "Status";

	public static final String CSV = "CSV";

}
