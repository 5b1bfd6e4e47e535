/*
 * Holds one trouble code string and the time it was received, and defines the letter prefixes and
 * two-bit patterns that DTCCode.parse uses to choose a code's first character.
 */
package com.sylavel.xsel.obd;

import java.util.Date;

public class DTC {

	// DTC Types
	public static final String POWERTRAIN = "P";
	public static final String CHASSIS = "C";
	public static final String BODY = "B";
	public static final String NETWORK = "U";

	/**
	 * Compared with the first two bits of the binary code; each pattern pairs with the letter
	 * above, so "10" yields "B".
	 */
	public static final String A7A6_POWERTRAIN = "00";
	public static final String A7A6_CHASSIS = "01";
	public static final String A7A6_BODY = "10";
	public static final String A7A6_NETWORK = "11";

	private String dtcCode = null; // DTC Code
	private Date createDTS = null; // DateTimestamp of when the DTC was received

	// Constructors
	public DTC() {
		super();
	}

	public DTC(String code, Date created) {
		super();

		dtcCode = code;
		createDTS = created;
	}

	// Getters/Setters
	public String getDtcCode() {
		return dtcCode;
	}

	public void setDtcCode(String dtcCode) {
		this.dtcCode = dtcCode;
	}

	public Date getCreateDTS() {
		return createDTS;
	}

	public void setCreateDTS(Date createDTS) {
		this.createDTS = createDTS;
	}

}
