package com.sylavel.xsel.obd.custom;

import java.util.Date;

public class AverageSpeed {

	/*Average Speed Values*/
	private double totalDistanceInKm	= 0.00;
	private double elapsedTimeInHrs		= 0.00;
	private double avgSpeed 			= 0.00;
	private Date tripStartTime			= null;
	
	public AverageSpeed(Date tripStartTime){
		totalDistanceInKm 	= 0.00;
		elapsedTimeInHrs	= 0.00;
	
		this.tripStartTime = tripStartTime;
	}
	
	/**
	 * @return the totalDistanceInKm
	 */
	public double getTotalDistanceInKm() {
		return totalDistanceInKm;
	}
	/**
	 * @param totalDistanceInKm the totalDistanceInKm to set
	 */
	public void setTotalDistanceInKm(double totalDistanceInKm) {
		this.totalDistanceInKm = totalDistanceInKm;
	}
	/**
	 * @return the elapsedTimeInHrs
	 */
	public double getElapsedTimeInHrs() {
		return elapsedTimeInHrs;
	}
	/**
	 * @param endTime the time up to which the elapsed time is measured from the trip start
	 */
	public void setElapsedTimeInHrs(Date endTime) {
		
		// With no start time, the trip starts now, so this first call measures about zero hours.
		if(tripStartTime == null)
			tripStartTime = new Date();
		
		if(endTime == null)
			return;
		
		// Milliseconds are integer-divided to whole seconds first. For example, 5400999 ms becomes
		// 5400 s, which is 1.5 h.
		this.elapsedTimeInHrs = (endTime.getTime() - tripStartTime.getTime()) / 1000 / 3600.00; 
	}

	
	public double getAvgSpeed() {
		
		// Until elapsed time is positive, returns the last value (0 initially).
		if(elapsedTimeInHrs > 0.00)
			avgSpeed = totalDistanceInKm / elapsedTimeInHrs;
		
		return avgSpeed;
	}
	
	
	
}
