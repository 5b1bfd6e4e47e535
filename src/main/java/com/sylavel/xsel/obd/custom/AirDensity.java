package com.sylavel.xsel.obd.custom;

import com.sylavel.xsel.utils.Constants;
import com.sylavel.xsel.utils.StplLog;

public class AirDensity {

	/*the air density at 77°F(25°C) and 1 atm is 0.0717 lb/ft3.*/
	
	/*Lbs/cu. ft. = (0.0717 * (298.15/temp in K) ) * (barom. pressure in kiloPascals) / 101.325 */
	
	private double airDensity = 0.00;
	private int intakeAirTemp = 0;
	private double absoluteBarometricPressure = 0.00;

	public AirDensity() {
		airDensity = 0.00;
		intakeAirTemp = 0;
		absoluteBarometricPressure = 0.00;
	}
	
	public AirDensity(int intakeAirTemp,
					  double barometricPressure){
		this.intakeAirTemp = intakeAirTemp;
		
		// A zero pressure reading is replaced with 100 kPa so a density is still computed.
		if(barometricPressure == 0.00)
			barometricPressure = Constants.DEFAULT_ABSOLUTE_BAROMETRIC_PRESSURE;
		this.absoluteBarometricPressure = barometricPressure;
		
		airDensity = getAirDensity();
	}

	/**
	 * @return the airDensity
	 */
	public double getAirDensity() {
		
		// Recomputes and overwrites airDensity on every call, so a value given to setAirDensity is
		// lost on the next get. Temperature is in °C and pressure in kPa. Example: 25 °C and
		// 101.325 kPa give 0.0717 lb/ft³.
		airDensity = 0.00;
		
		// A zero set through setAbsoluteBarometricPressure bypasses the 100 kPa substitution and
		// yields 0.
		if(absoluteBarometricPressure != 0.00)
			airDensity = ( 298.15 / (intakeAirTemp + 273.15) ) *0.0717 * (absoluteBarometricPressure / 101.325);
		
		
		
		StplLog.appendLog(StplLog.LEVEL_FORMULA, 
						  "airDensity = " +
						  "(0.0717 * (298.15 / (intakeAirTemp{ " + intakeAirTemp + " } + 273.15) )" +
						  " * (absBarometricPressure{ " + absoluteBarometricPressure +" } / 101.325))");
		StplLog.appendLog(StplLog.LEVEL_FORMULA, "Air Density: " + airDensity + " lb/cf");
		
		return airDensity;
	}

	/**
	 * @param airDensity the airDensity to set
	 */
	public void setAirDensity(double airDensity) {
		this.airDensity = airDensity;
	}

	/**
	 * @return the intakeAirTemp
	 */
	public int getIntakeAirTemp() {
		return intakeAirTemp;
	}

	/**
	 * @param intakeAirTemp the intakeAirTemp to set
	 */
	public void setIntakeAirTemp(int intakeAirTemp) {
		this.intakeAirTemp = intakeAirTemp;
	}

	/**
	 * @return the absoluteBarometricPressure
	 */
	public double getAbsoluteBarometricPressure() {
		return absoluteBarometricPressure;
	}

	/**
	 * @param absoluteBarometricPressure the absoluteBarometricPressure to set
	 */
	public void setAbsoluteBarometricPressure(double absoluteBarometricPressure) {
		this.absoluteBarometricPressure = absoluteBarometricPressure;
	}

	
}
