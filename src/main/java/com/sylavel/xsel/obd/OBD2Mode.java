package com.sylavel.xsel.obd;

/**
 * Service numbers as two-digit strings placed before a PID. The PID constants in OBD2Command begin
 * with MODE_01's "01".
 */
public class OBD2Mode {
	
	/**
	 * Service 01 - Request current powertrain diagnostic data
	 */
	public final static String MODE_01 	= "01";
	
	/**
	 * Service 02 - Request powertrain freeze frame data
	 */
	public final static String MODE_02 	= "02";
	
	/**
	 * Service 03 - Request emission-related diagnostic trouble codes
	 */
	public final static String MODE_03 	= "03";
	
	/**
	 * Service 04 - Clear/reset emission-related diagnostic information
	 */
	public final static String MODE_04 	= "04";
	
	/**
	 * Service 05 - Request oxygen sensor monitoring test results
	 */
	public final static String MODE_05 	= "05";
	
	/**
	 * Service 06 - Request on-board monitoring test results for specific monitored systems
	 */
	public final static String MODE_06 	= "06";
	
	/**
	 * Service 07 - Request emission-related diagnostic trouble codes detected during current or last completed driving cycle
	 */
	public final static String MODE_07 	= "07";
	
	/**
	 * Service 08 - Request control of on-board system, test or component
	 */
	public final static String MODE_08 	= "08";
	
	/**
	 * Service 09 - Request vehicle information
	 */
	public final static String MODE_09 	= "09";
	
	
}
