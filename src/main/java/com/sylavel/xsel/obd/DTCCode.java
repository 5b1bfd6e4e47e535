/*
 * Turns a hex trouble-code reply into a five-character code and carries it with an id, receive and
 * update times and a trip start time. parse converts the hex to bits through Utils, picks the
 * letter from the first two bits using DTC's constants, and writes the other fourteen bits as four
 * hex digits. The one-argument constructor stamps the current time and the logger's CSV start
 * time.
 */
package com.sylavel.xsel.obd;

import com.sylavel.xsel.utils.Constants;
import com.sylavel.xsel.utils.StplLog;
import com.sylavel.xsel.utils.Utils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DTCCode implements Serializable {

	private int id = 0; // internal id
	private String tripStartDTS = null; // DateTimestamp of when the trip started
										// for which the DTC was received
	private String dtcCode = null; // DTC Code
	private Date createDTS = null; // DateTimestamp of when the DTC was received
	private Date updateDTS = null; // DateTimestamp of when the DTC was updated

	// Constructors
	public DTCCode() {
		super();
	}
	
	public DTCCode(int id, String code, Date created, String tripStartDTS) {
		super();

		this.id = id;
		dtcCode = code;
		createDTS = created;
		this.updateDTS = null;
		this.tripStartDTS = tripStartDTS;
	}

	public DTCCode(String code) {
		super();

		dtcCode = code;
		createDTS = new Date();
		updateDTS = null;
		// Ties the code to the trip whose CSV log is running when the code is created.
		tripStartDTS = StplLog.getCsvLoggingStartTime();
	}

	/**
	 * Returns "" when validation fails, when any step throws (the error is logged) or when fewer
	 * than five characters were built. Example: bits 0000000100110011 split into 00, 00, 0001,
	 * 0011, 0011 and give P0133.
	 */
	public static String parse(String hex) {

		String afterParse = "";

		try {
			if (Utils.validateHexString(hex)) {

				String binary = Utils.hex2binary(hex);

				 StplLog.Debug("Binary DTC: " +  binary);
				StplLog.appendLog(StplLog.LEVEL_FORMULA, "DTC Hex(" + hex + ") Binary("
						+ binary + ")");

				// Needs at least sixteen bits; a shorter string makes substring throw, which ends
				// in "". Bits past the sixteenth are ignored.
				String dtcFirstTwoBits = binary.substring(0, 2);
				String dtcSecondTwoBits = binary.substring(2, 4);
				String dtcLast4Bits = binary.substring(4, 8);
				String dtcFirst4of8Bits = binary.substring(8, 12);
				String dtcLast4of8Bits = binary.substring(12, 16);

				// Parse binary data for DTC Code
				// P = 00, C = 01, B = 10, U = 11

				if (dtcFirstTwoBits.equals(DTC.A7A6_POWERTRAIN)) {
					afterParse += DTC.POWERTRAIN;
				} else if (dtcFirstTwoBits.equals(DTC.A7A6_CHASSIS)) {
					afterParse += DTC.CHASSIS;
				} else if (dtcFirstTwoBits.equals(DTC.A7A6_BODY)) {
					afterParse += DTC.BODY;
				} else if (dtcFirstTwoBits.equals(DTC.A7A6_NETWORK)) {
					afterParse += DTC.NETWORK;
				}

				afterParse += Integer.toHexString(Integer.parseInt(
						dtcSecondTwoBits, 2));
				afterParse += Integer.toHexString(Integer.parseInt(dtcLast4Bits,
						2));
				afterParse += Integer.toHexString(Integer.parseInt(
						dtcFirst4of8Bits, 2));
				afterParse += Integer.toHexString(Integer.parseInt(
						dtcLast4of8Bits, 2));

				StplLog.appendLog(StplLog.LEVEL_FORMULA, "DTC Code = " + afterParse);

			}
		} catch (Exception e) {
			StplLog.appendLog(StplLog.LEVEL_ERROR, "DTC Parse Error: " + e.toString());
		} finally {
			if (afterParse == null) {
				return "";
			}
			// After a failure partway through, afterParse holds a fragment shorter than five
			// characters, so callers get "" instead.
			return afterParse.length() < 5 ? "" : afterParse;
		}

	}

	// Getters/Setters
	public String getDTCCode() {
		return dtcCode;
	}

	public void setDTCCode(String dtcCode) {
		this.dtcCode = dtcCode;
	}

	public Date getCreateDTS() {
		return createDTS;
	}

	public void setCreateDTS(Date createDTS) {
		this.createDTS = createDTS;
	}

	public String getTripStartDTSToString() {
		return tripStartDTS;
	}

	public Date getTripStartDTS() {
		// Parses the stored string on each call with the trip-id format; getTripStartDTSToString
		// returns the raw text.
		return Utils.parseDate(tripStartDTS, new SimpleDateFormat(Constants.DTS_FORMAT_TRIP_ID));
	}
	
	public void setTripStartDTS(String tripStartDTS) {
		this.tripStartDTS = tripStartDTS;
	}

	public Date getUpdateDTS() {
		return updateDTS;
	}

	public void setUpdateDTS(Date updateDTS) {
		this.updateDTS = updateDTS;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

}
