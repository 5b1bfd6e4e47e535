/*
 * Adaptive-timing levels; OBD2Command appends ON, OFF or VIGOROUS to "ATAT".
 */
package com.sylavel.xsel.obd;

public interface OBD2AdaptiveTiming {

	public int NONE = -1;
	public int OFF = 0;
	public int ON = 1;
	public int VIGOROUS = 2;
}
