/*
 * Holds one vehicle's settings as plain fields, with defaults set in the field initialisers and
 * the constructor. The fuel code and the fuel name are separate fields that no setter keeps in
 * step, so a caller that changes one must set the other itself if they are to agree.
 * FuelType.GetVehicleFuelTypeFromName maps a name to its code.
 */
package com.sylavel.xsel.sys;

import com.sylavel.xsel.utils.Constants;

import java.util.Date;

public class VehicleProfile {
    
    /**
     * Stays 0 until setId is called; nothing in this class assigns an id.
     */
    private long id = 0;
    private String name = null;
    private String vehicleNumber = null;
    private int fuelType = 0;
    private String fuelTypeName = null;
    private double engineDisplacement = 0.0;
    /**
     * Left at the Java default, false.
     */
    private boolean voiceAlertsEnable; //Default OFF
    private int voiceAlertsFreq = 1;
    /**
     * Stays 10.0 until setMedialKPL replaces it; no range is checked.
     */
    private double medialKPL = 10.0; 
    private Date createdDTS = null;
    private Date updatedDTS = null;
    
    public VehicleProfile(){
        // The default pairs PETROL's code with the name "Petrol", which matches the fallback
        // FuelType uses for unknown codes.
        fuelType = FuelType.PETROL;
        fuelTypeName = "Petrol";
        engineDisplacement = Constants.DEFAULT_ACTUAL_ENGINE_DISPLACEMENT;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVehicleNumber() {
        return vehicleNumber;
    }

    public void setVehicleNumber(String vehicleNumber) {
        this.vehicleNumber = vehicleNumber;
    }

    public int getFuelType() {
        return fuelType;
    }

    /**
     * Stores any int, including codes FuelType has no constant for; its lookups treat those codes
     * as PETROL.
     */
    public void setFuelType(int fuelType) {
        this.fuelType = fuelType;
    }
    
    public String getFuelTypeName() {
        return this.fuelTypeName;
    }
    
    public void setFuelTypeName(String name) {
        this.fuelTypeName  = name;
    }

    public double getEngineDisplacement() {
        return engineDisplacement;
    }

    public void setEngineDisplacement(double engineDisplacement) {
        this.engineDisplacement = engineDisplacement;
    }

    public Date getCreatedDTS() {
        return createdDTS;
    }

    public void setCreatedDTS(Date createdDTS) {
        this.createdDTS = createdDTS;
    }

    public Date getUpdatedDTS() {
        return updatedDTS;
    }

    public void setUpdatedDTS(Date updatedDTS) {
        this.updatedDTS = updatedDTS;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public boolean isVoiceAlertsEnable() {
        return voiceAlertsEnable;
    }

    public void setVoiceAlertsEnable(boolean voiceAlertsEnable) {
        this.voiceAlertsEnable = voiceAlertsEnable;
    }

    public int getVoiceAlertsFreq() {
        return voiceAlertsFreq;
    }

    public void setVoiceAlertsFreq(int voiceAlertsFreq) {
        this.voiceAlertsFreq = voiceAlertsFreq;
    }

    /**
     * @return the medialKPL
     */
    public double getMedialKPL() {
        return medialKPL;
    }

    /**
     * @param medialKPL the medialKPL to set
     */
    public void setMedialKPL(double medialKPL) {
        this.medialKPL = medialKPL;
    }
}
