/*
 * Holds a battery reading as raw integers and converts two of them on request: temperature is kept
 * in tenths of a degree Celsius and voltage in millivolts.
 */
package com.sylavel.xsel.sys;

/**
* BatteryInfo.java
* <p/>
* This file contains definition of BatteryInfo Class
*/

public class BatteryInfo {
    
    /**
     * Level, status and health are stored exactly as given; no setter or constructor checks a
     * range.
     */
    private int level = 0;
    private int status = 0;
    private int health = 0;
    private int temperature = 0;
    private int voltageMillivolts = 0;

    /**
     * Leaves every field at zero, so both converted getters then return 0.0f.
     */
    public BatteryInfo() {
    }

    public BatteryInfo(int level, int status, int health, int temperature,
            int voltageMillivolts) {
        this.level = level;
        this.status = status;
        this.health = health;
        this.temperature = temperature;
        this.voltageMillivolts = voltageMillivolts;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getHealth() {
        return health;
    }

    public void setHealth(int health) {
        this.health = health;
    }

    public float getTemperatureInCelsius() {
        // Float division by 10 turns tenths into degrees, e.g. 253 gives 25.3f and -50 gives
        // -5.0f.
        return ((float) temperature)/10.0f;
    }

    public int getTemperature(){
		return temperature;
	}
    
    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public float getVoltageInVolts() {
        // Dividing by 1000 gives volts, e.g. 3850 millivolts gives 3.85f.
        return ((float) voltageMillivolts) / 1000.0f;
    }
    
    public int getVoltageMillivolts() {
		return voltageMillivolts;
	}

    public void setVoltageMillivolts(int voltageMillivolts) {
        this.voltageMillivolts = voltageMillivolts;
    }
}
