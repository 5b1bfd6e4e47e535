package com.sylavel.xsel.obd.custom;

import com.sylavel.xsel.utils.StplLog;

import java.util.Date;

/**
 * Accumulates fuel in cc from successive flow readings in cc/sec. Each interval uses the flow at
 * its start.
 */
public class FuelUsed {

	private double 	prevCCPerSec_0 = 0.00d;
	private Date 	prevFuelReadingAt_0 = null;

	private double 	currentCCPerSec_1 = 0.00d;
	private Date 	currentFuelReadingAt_1 = null;
	
	private double 	calcFuelUsedVal = 0.00d;
	private double 	currentFuelUsedVal = 0.00d;
	
	private boolean hasPrevReading = false;
	private boolean hasCurrReading = false;
	
	
	public FuelUsed(){
		
		hasPrevReading = false;
		hasCurrReading = false;
		
		prevCCPerSec_0 = 0.00d;
		currentCCPerSec_1 = 0.00d;
		
		calcFuelUsedVal = 0.00d;
		currentFuelUsedVal = 0.00d;
		
	}
	
	/**
	 * @return the currentFuelUsedVal in liters
	 */
	public double getFuelUsedInLiters() {
		// 1000 cc make one liter. For example, 7500 cc gives 7.5.
		return currentFuelUsedVal / 1000.00d;
	}
	
	/**
	 * @return the currentFuelUsedVal
	 */
	public double getFuelUsedInCC() {
		// Returns the accumulated total in cc, the same value getFuelUsedInLiters divides by 1000.
		return currentFuelUsedVal;
	}
	
	private void clearPrevReading(){
		hasPrevReading = false;
	}

	private void clearCurrReading(){
		hasCurrReading = false;
	}
	
	/**
	 * Resets only the flags. The next reading restarts the interval and the fuel total keeps
	 * accumulating.
	 */
	public void clearReadings(){
		clearPrevReading();
		clearCurrReading();
	}
	
	/**
	 * Moves the current fuel flow reading into the previous one, if there is a current reading.
	 */
	private void setPreviousFuelFlowReading() {
		
		if(hasCurrReading){
			prevCCPerSec_0 		 = currentCCPerSec_1;
			prevFuelReadingAt_0  = currentFuelReadingAt_1;
		}
	}
	/**
	 * Stores the given fuel flow reading as the previous one.
	 */
	private void setPreviousFuelFlowReading(double fuelFlowReading,
										Date readingAt) {
		
		prevCCPerSec_0 	 = fuelFlowReading;
		prevFuelReadingAt_0 = readingAt;
	
		hasPrevReading = true;
	}

	public void setCurrentFuelFlowReading(double fuelFlowReading,
										Date readingAt) throws Exception{
		
		// The first reading after construction or clearReadings only sets the starting point and
		// adds no fuel.
		if(!hasPrevReading){
			setPreviousFuelFlowReading(fuelFlowReading, readingAt);
			return;
		}
		
		// Current must move into previous before it is overwritten. On the second reading there is
		// no current yet, so the starting point stays.
		setPreviousFuelFlowReading();
		
		currentCCPerSec_1 = fuelFlowReading;
		currentFuelReadingAt_1 = readingAt;
		hasCurrReading = true;
		
		updateFuelUsed();
		
	}

	
	/**
	 * Adds the fuel used (in cubic centimeters) between the previous and the current
	 * fuel flow reading, using the previous cc/sec reading times the elapsed seconds.
	 * 
	 * @throws Exception
	 */
	private void updateFuelUsed() throws Exception{
	
		if(hasCurrReading){
			
			// Math.abs lets out-of-order timestamps still add fuel. A null timestamp throws out to
			// the caller.
			double readingIntervalMillis = Math.abs(currentFuelReadingAt_1.getTime() - prevFuelReadingAt_0.getTime());
			
			/* Get the elapsed time to sec based second which means in a decimal formate where factor of 0.5 will be half second */
			double readingIntervalSec = readingIntervalMillis / 1000d;
			 
			StplLog.appendLog(StplLog.LEVEL_FORMULA,"Time Diff In Secs = " +
								  "(currentTime{" + currentFuelReadingAt_1.getTime() + "} - prevTime{" +  prevFuelReadingAt_0.getTime()  +"}) / 1000.0" + " = " +	
							   	   readingIntervalSec);

			// Example: 2 cc/sec for 3.5 s adds 7 cc.
			calcFuelUsedVal = prevCCPerSec_0 * readingIntervalSec;

			StplLog.appendLog(StplLog.LEVEL_FORMULA,"Calc Fuel Used = ( timeDiffInSecs{" + readingIntervalSec + "} * prevCCPerSecReading{" +  prevCCPerSec_0 +"}) = " + calcFuelUsedVal);
			
			currentFuelUsedVal += calcFuelUsedVal;
			
			StplLog.appendLog(StplLog.LEVEL_FORMULA,"Current Fuel Used += calcFuelUsedVal{" + calcFuelUsedVal + "} = " + currentFuelUsedVal);
			
		}
		
	}
	
	
}
