package com.sylavel.xsel.obd.custom;

public class AverageKmPerLiters {

	/*Average Km/L Value*/
	private double fuelUsedInLiters = 0.00;
	private double distanceTravelledInKm = 0.00;
	private double averageKmPerLiter = 0.00;
	
	public AverageKmPerLiters(){
		fuelUsedInLiters = 0.00;
		distanceTravelledInKm = 0.00;
	}
	
	/**
	 * @return the averageKmPerLiter
	 */
	public double getAverageKmPerLiter() {

		// With no fuel used, returns the last computed value (0 initially) instead of dividing by
		// zero. Example: 150 km over 10 L gives 15.
		if(fuelUsedInLiters == 0.00)
			return averageKmPerLiter;
		
		averageKmPerLiter = distanceTravelledInKm / fuelUsedInLiters;
		
		return averageKmPerLiter;
	}

	/**
	 * @param fuelUsedInLiters the fuelUsedInLiters to set
	 */
	public void setFuelUsedInLiters(double fuelUsedInLiters) {
		this.fuelUsedInLiters = fuelUsedInLiters;
	}

	/**
	 * @param distanceTravelledInKm the distanceTravelledInKm to set
	 */
	public void setDistanceTravelledInKm(double distanceTravelledInKm) {
		this.distanceTravelledInKm = distanceTravelledInKm;
	}
	
	
	
}
