/*
 * Names the three SQLite tables used by the schema and table classes.
 */
package com.sylavel.xsel.io.db;

public class Table {
	
	public static final String PROFILES = "profiles";
	public static final String TRIP_DATA = "tripsdata";
	public static final String DTC_LOG = "dtclog";
}
