package com.sylavel.xsel.obd.custom;

import com.sylavel.xsel.utils.StplLog;

import java.util.Date;

/**
 * Accumulates distance in meters from successive speed readings in km/h. Each interval uses the
 * speed at its start.
 */
public class ComputedDistance {
	
	private int 	previousSpeed_0 = 0;
	private Date 	previousSpeedReadingAt_0 = null;

	private int 	currentSpeed_1 = 0;
	private Date 	currentSpeedReadingAt_1 = null;
	
	private double 	calcDistanceVal = 0.00d;
	private double 	currentDistanceVal = 0.00d;
	
	private boolean hasPrevReading = false;
	private boolean hasCurrReading = false;
	
	public ComputedDistance(){
		
		hasPrevReading = false;
		hasCurrReading = false;
		
		previousSpeed_0 = 0;
		currentSpeed_1 = 0;
		
		calcDistanceVal = 0.00d;
		currentDistanceVal = 0.00d;
		
	}
	
	
	private void clearPrevReading(){
		hasPrevReading = false;
	}

	private void clearCurrReading(){
		hasCurrReading = false;
	}
	
	/**
	 * Resets only the flags, not the total. The next reading becomes a fresh starting point and
	 * distance keeps accumulating.
	 */
	public void clearReadings(){
		clearPrevReading();
		clearCurrReading();
	}
	
	/**
	 * @return the currentDistanceVal
	 */
	public double getCurrentDistanceTravelledInMeters() {
		return currentDistanceVal;
	}

	/**
	 * @return the currentDistanceVal in kilometers
	 */
	public double getCurrentDistanceTravelledInKm() {
		return currentDistanceVal / 1000.00d;
	}
	
	/**
	 * Moves the current speed reading into the previous one, if there is a current reading.
	 */
	private void setPreviousSpeedReading() {
		
		if(hasCurrReading){
			previousSpeed_0 = currentSpeed_1;
			previousSpeedReadingAt_0 = currentSpeedReadingAt_1;
		}
	}
	/**
	 * Stores the given speed reading as the previous one.
	 */
	private void setPreviousSpeedReading(int speedReading,
										 Date readingAt) {
		
		previousSpeed_0 	 = speedReading;
		previousSpeedReadingAt_0 = readingAt;
	
		hasPrevReading = true;
	}

	public void setCurrentSpeedReading(int speedReading,
										Date readingAt) throws Exception{
		
		// The first reading after construction or clearReadings only sets the starting point and
		// adds no distance.
		if(!hasPrevReading){
			setPreviousSpeedReading(speedReading, readingAt);
			return;
		}
		
		// Current must move into previous before it is overwritten. On the second reading there is
		// no current yet, so the stored starting point stays.
		setPreviousSpeedReading();
		
		currentSpeed_1 = speedReading;
		currentSpeedReadingAt_1 = readingAt;
		hasCurrReading = true;
		
		updateDistanceTravelled();
		
	}

	
	/**
	 * Adds the distance travelled (in meters) between the previous and the current
	 * speed reading, using S = v x t with the previous speed.
	 * 
	 * @throws Exception
	 */
	private void updateDistanceTravelled() throws Exception{
	
		if(hasCurrReading){
			
			// Math.abs lets out-of-order timestamps still add distance. A null timestamp throws
			// out to the caller.
			double readingIntervalMillis = Math.abs(currentSpeedReadingAt_1.getTime() - previousSpeedReadingAt_0.getTime());
			
			/* Get the elapsed time to sec based second which means in a decimal formate where factor of 0.5 will be half second */
			double readingIntervalSec = readingIntervalMillis / 1000d;
			
			StplLog.appendLog(StplLog.LEVEL_FORMULA,"Time Diff In Secs = " +
								  "(currentTime{" + currentSpeedReadingAt_1.getTime() + "} - prevTime{" +  previousSpeedReadingAt_0.getTime()  +"}) / 1000.0" + " = " +	
							   	   readingIntervalSec);
			
			/* Convert to to Meters / Hr */
			double prevSpeedInMetersPerHr = previousSpeed_0 * 1000d;

			double prevSpeedInMetersPerSec = prevSpeedInMetersPerHr / 3600d;

			StplLog.appendLog(StplLog.LEVEL_FORMULA,"prevSpeedInMetersPerHrs = ( previousSpeed{" + previousSpeed_0 + "} * 1000.0) = " + prevSpeedInMetersPerHr);
			StplLog.appendLog(StplLog.LEVEL_FORMULA,"prevSpeedInMetersPerSec = ( prevSpeedInMetersPerHrs{" + prevSpeedInMetersPerHr + "} / 3600.0) = " + prevSpeedInMetersPerSec);

			// Example: 36 km/h for 2.5 s is 36000/3600 = 10 m/s, and 10 × 2.5 = 25 m.
			calcDistanceVal = readingIntervalSec * prevSpeedInMetersPerSec;

			StplLog.appendLog(StplLog.LEVEL_FORMULA,"Calc Distance Travelled = ( timeDiffInSecs{" + readingIntervalSec + "} * prevSpeedInMetersPerSec{" +  prevSpeedInMetersPerSec + "}) = " + calcDistanceVal);
			
			currentDistanceVal += calcDistanceVal;
			
			StplLog.appendLog(StplLog.LEVEL_FORMULA,"Current Distance Travelled += calcDistanceVal{" + calcDistanceVal + "} = " + currentDistanceVal);
			
		}

		
	}
	
	
	
}
