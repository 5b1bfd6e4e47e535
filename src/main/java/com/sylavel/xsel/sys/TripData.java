/*
 * Holds the totals of one trip as plain fields for callers to fill and read; no getter derives
 * anything from the other fields.
 */
package com.sylavel.xsel.sys;

import java.util.Date;

public class TripData {
  /**
   * The fields start as null or zero, so a trip built with the no-argument constructor reads as
   * empty until its setters run.
   */
  private String tripID = null;
  private Date startDTS = null;
  private Date endDTS = null;
  private double fuelUsed = 0.0;
  private double distanceTravelled = 0.0;
  private double averageKmpl = 0.0;
  private double co2Emission = 0.0;
  private double totalTime = 0.0;
  /**
   * averageSpeed is the only int measure; the other totals are doubles.
   */
  private int averageSpeed = 0;
  
  public TripData(){
    super();
  }
  
  /**
   * totalTime is not a parameter here and is reset to 0.0; it changes only through setTotalTime.
   */
  public TripData(String tripID,Date startDTS,Date endDTS,double fuelUsed,double distanceTravelled,double averageKmpl,double co2Emission,int averageSpeed){
    this.tripID = tripID;
    // The Date references are stored, not copied, so later changes to a passed Date show through
    // getStartDTS and getEndDTS.
    this.startDTS = startDTS;
    this.endDTS = endDTS;
    this.fuelUsed = fuelUsed;
    this.distanceTravelled = distanceTravelled;
    this.averageKmpl = averageKmpl;
    this.co2Emission = co2Emission;
    this.averageSpeed = averageSpeed;
    this.totalTime = 0.0;
  }

  public String getTripID() {
      return tripID;
  }

  public void setTripID(String tripID) {
      this.tripID = tripID;
  }

  public Date getStartDTS() {
      return startDTS;
  }

  public void setStartDTS(Date startDTS) {
      this.startDTS = startDTS;
  }

  public Date getEndDTS() {
      return endDTS;
  }

  public void setEndDTS(Date endDTS) {
      this.endDTS = endDTS;
  }

  public double getFuelUsed() {
      return fuelUsed;
  }

  public void setFuelUsed(double fuelUsed) {
      this.fuelUsed = fuelUsed;
  }

  public double getDistanceTravelled() {
      return distanceTravelled;
  }

  public void setDistanceTravelled(double distanceTravelled) {
      this.distanceTravelled = distanceTravelled;
  }

  public double getAverageKmpl() {
      return averageKmpl;
  }

  public void setAverageKmpl(double averageKmpl) {
      this.averageKmpl = averageKmpl;
  }

  public double getCo2Emission() {
      return co2Emission;
  }

  public void setCo2Emission(double co2Emission) {
      this.co2Emission = co2Emission;
  }

  public double getTotalTime() {
      return totalTime;
  }

  public void setTotalTime(double totalTime) {
      this.totalTime = totalTime;
  }

  public int getAverageSpeed() {
      return averageSpeed;
  }

  public void setAverageSpeed(int averageSpeed) {
      this.averageSpeed = averageSpeed;
  }
}
