/*
 * String commands for an OBD adapter: AT setup commands, mode-01 PID requests and two FF-prefixed
 * requests. Most already end in a carriage return and can be sent as they are. ATTP, ATSP, AT@3,
 * ATSH and ATST carry no terminator, so the caller appends an argument and then CMD_CR.
 */
package com.sylavel.xsel.obd;

public class OBD2Command {
	
	/*
	 *\r - Carriage Return Enter Key
	 *\n - New Line
	 *d - This is a space
	 *h - Header bytes to follow    
	 * */ 
	
	
	// AT Commands
	public final static String CMD_AT_RESET =  "ATZ" + "\r";
	public final static String CMD_AT_WARM_RESET =  "ATWS" + "\r";
	public final static String CMD_AT_SET_MEMORY_ON =  "ATM1" + "\r";
	public final static String CMD_AT_SET_MEMORY_OFF =  "ATM0" + "\r";
	public final static String CMD_AT_ECHO_OFF = "ATE0" + "\r";
	public final static String CMD_AT_ECHO_ON = "ATE1" + "\r";
	public final static String CMD_AT_LINEFEED_ON =  "ATL1" + "\r";
	public final static String CMD_AT_LINEFEED_OFF =  "ATL0" + "\r";
	public final static String CMD_AT_SPACE_SEP_ON =  "ATS1" + "\r";
	public final static String CMD_AT_SPACE_SEP_OFF =  "ATS0" + "\r";
	
	public final static String CMD_AT_HEADERS_ON =  "ATH1" + "\r";
	public final static String CMD_AT_HEADERS_OFF =  "ATH0" + "\r";
	
	/**
	 * No terminator: append the protocol argument and CMD_CR before sending.
	 */
	public final static String CMD_AT_TRY_PROTOCOL = "ATTP";
	public final static String CMD_AT_SET_PROTOCOL = "ATSP";
	public final static String CMD_AT_SET_PROTOCOL_AUTO = "ATSP0" + "\r";
	public final static String CMD_AT_DESCRIBE_PROTOCOL =  "ATDP" + "\r";
	public final static String CMD_AT_DESCRIBE_PROTOCOL_BY_NUMBER =  "ATDPN" + "\r";
	
	public final static String CMD_AT_SET_ELM_DEVICE_DESCRIPTION = "ATDP" + "\r";
	
	public final static String CMD_AT_GET_DEVICE_ID =  "AT@2" + "\r";
	/**
	 * Unterminated like the protocol prefixes; the id text and CMD_CR must follow.
	 */
	public final static String CMD_AT_SET_DEVICE_ID = "AT@3";
	
	public final static String CMD_AT_SET_HEADERS = "ATSH";	// Set Headers of Transmitted Messages
	public final static String CMD_AT_DEVICE_VERSION_ID =  "ATI" + "\r";
	
	/**
	 * Worked from that rule: appending "32" asks for 0x32 = 50 units, and 50 × 4 ms gives 200 ms.
	 */
	public final static String CMD_AT_SET_TIMEOUT =  "ATST";	// Append the timeout in hex (x 4 ms), then CMD_CR
	
	/**
	 * The int levels from OBD2AdaptiveTiming are concatenated in, giving "ATAT1\r", "ATAT0\r" and
	 * "ATAT2\r"; changing those values changes what is sent.
	 */
	public final static String CMD_AT_ADAPTIVE_TIMING_ON =  "ATAT" + OBD2AdaptiveTiming.ON  + "\r";
	public final static String CMD_AT_ADAPTIVE_TIMING_OFF =  "ATAT" + OBD2AdaptiveTiming.OFF + "\r";
	public final static String CMD_AT_ADAPTIVE_TIMING_VIGOROUS =  "ATAT" + OBD2AdaptiveTiming.VIGOROUS + "\r";
	
	/**
	 * Terminators for commands built from the unterminated prefixes above.
	 */
	public final static String CMD_LF = "\n";
	public final static String CMD_CR = "\r";
	public final static String CMD_CRLF = "\r\n";
	
	/*
	 * Various PIDs
	 */

	public final static String PID_0104_ENGINE_LOAD = "0104"+CMD_CR;
	public final static String PID_0105_ENGINE_COOLANT_TEMP = "0105"+CMD_CR;
	
	public final static String PID_010C_ENGINE_RPM = "010C"+CMD_CR;
	public final static String PID_010D_VEHICLE_SPEED = "010D"+CMD_CR;
	public final static String PID_010B_INTAKE_MANIFOLD_ABS_TEMPERATURE= "010B"+CMD_CR;
	public final static String PID_010F_INTAKE_AIR_TEMPERATURE= "010F"+CMD_CR;
	public final static String PID_0110_MASS_AIR_FLOW_RATE= "0110"+CMD_CR;
	public final static String PID_0133_ABSOLUTE_BAROMETRIC_PRESSURE = "0133"+CMD_CR;
	public final static String PID_0134_OXYGEN_SENSOR_1 = "0134"+CMD_CR;
	public final static String PID_0131_DISTANCE_TRAVELED_SINCE_CODES_CLEARED = "0131"+CMD_CR;
	public final static String PID_0146_AMBIENT_AIR_TEMPERATURE = "0146"+CMD_CR;
	
	public final static String PID_FF1203_KILOMETERS_PER_LITER = "FF1203"+CMD_CR;
	
	public final static String PID_FF125A_FUEL_FLOW_RATE_PER_MINUTE = "FF125A"+CMD_CR;

	
}
