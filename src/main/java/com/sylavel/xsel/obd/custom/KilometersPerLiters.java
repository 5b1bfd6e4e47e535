package com.sylavel.xsel.obd.custom;

import com.sylavel.xsel.AppPreferences;
import com.sylavel.xsel.sys.FuelType;

public class KilometersPerLiters {

	/*Average Km/L Value = 100 / Litres per 100km*/
	private double literPer100km = 0.00;
	private double kmpl = 0.00;
	private double kmpkg = 0.00;

	/**
	 * Overwritten in init with the weight for the configured fuel type.
	 */
	private double poundsPerLiterAt25C = 1.6;	// Lb/L
	private int vehicleSpeed = 0;
	private int ambientAirTemp = 0;
	
	private MassFuelFlow massFuelFlowObj = null;
	
	public KilometersPerLiters(){
		// At 25 °C the temperature correction factor is exactly 1.
		ambientAirTemp = 25;
		
		init();
	}
	
	public KilometersPerLiters(int vehicleSpeed,
						   int ambientAirTemp,
						   MassFuelFlow massFuelFlowObj){
		this.vehicleSpeed = vehicleSpeed;
		this.ambientAirTemp = ambientAirTemp;
		this.massFuelFlowObj = massFuelFlowObj;
		
		init();
		// Fills kmpl and literPer100km at construction.
		getKmpl();
	}
	
	private void init(){
		poundsPerLiterAt25C = FuelType.GetFuelWeightInPoundsPerLitre(AppPreferences.GetVehicleFuelType());
	}
	
	/**
	 * @return the literPer100km
	 */
	public double getLiterPer100km() {

		// Both results are recomputed through getKmpl. The result is 0 with no flow object, zero
		// flow or zero speed.
		literPer100km = 0.00;
		kmpl = 0.00;
		
	    getKmpl();
		
		return literPer100km;
	}

	/**
	 * @param literPer100km the literPer100km to set
	 */
	public void setLiterPer100km(double literPer100km) {
		this.literPer100km = literPer100km;
	}

	/**
	 * @return the kmpl
	 */
	public double getKmpl() {
		
		literPer100km = 0.00;
		kmpl = 0.00;
		
		if (massFuelFlowObj == null
				|| massFuelFlowObj.getMassFuelFlow() == 0 
				|| vehicleSpeed == 0)
			return kmpl;
		
		/* L/100km = (fuel flow * 60) / (fuel weight per liter corrected for ambient temperature)
		 *           * (100 / speed) * (speed / speed) */
		literPer100km = ((massFuelFlowObj.getMassFuelFlow() * 60 ) / (poundsPerLiterAt25C / (((ambientAirTemp-25) * 0.00095) + 1.0))) *
								((100 / (vehicleSpeed + 0.001) ) *
										(vehicleSpeed * 1.0 / (vehicleSpeed * 1.0 + 0.001) ));
		
		// Example: flow 0.01, 1.6 lb/L, 25 °C and speed 50 give (0.6/1.6) × 100/50.001 × 50/50.001
		// ≈ 0.75 L/100km, so kmpl ≈ 133.
		if(literPer100km > 0)
			kmpl = 100 / literPer100km;
			
		
		
		return kmpl;
	}
	

	/**
	 * Has no zero guard. Zero speed still yields 0, because the last factor becomes 0/0.001. Speed
	 * and temperature are stored for later calls, but the flow is not.
	 */
	public double getKmpl(int vehicleSpeed,
						  int ambientAirTemp,
						  double massFuelFlow) {
		
		literPer100km = 0.00;
		kmpl = 0.00;

		this.vehicleSpeed = vehicleSpeed;
		this.ambientAirTemp = ambientAirTemp;
		
		// Fuel weight is divided by 1 + 0.00095 per °C above 25. For example, at 35 °C, 1.6 /
		// 1.0095 ≈ 1.585.
		literPer100km = ((massFuelFlow * 60 ) / (poundsPerLiterAt25C / (((this.ambientAirTemp-25) * 0.00095) + 1.0))) *
										((100 / (this.vehicleSpeed * 1.0 + 0.001)) *
										(this.vehicleSpeed * 1.0 / (this.vehicleSpeed * 1.0 + 0.001) ));
		
		if(literPer100km > 0)
			kmpl = 100 / literPer100km;
		
		return kmpl;
	}
	
	
	/**
	 * @param kmpl the kmpl to set
	 */
	public void setKmpl(double kmpl) {
		this.kmpl = kmpl;
	}

	/**
	 * @return the vehicleSpeed
	 */
	public int getVehicleSpeed() {
		return vehicleSpeed;
	}

	/**
	 * @param vehicleSpeed the vehicleSpeed to set
	 */
	public void setVehicleSpeed(int vehicleSpeed) {
		this.vehicleSpeed = vehicleSpeed;
	}

	/**
	 * @return the ambientAirTemp
	 */
	public int getAmbientAirTemp() {
		return ambientAirTemp;
	}

	/**
	 * @param ambientAirTemp the ambientAirTemp to set
	 */
	public void setAmbientAirTemp(int ambientAirTemp) {
		this.ambientAirTemp = ambientAirTemp;
	}

	/**
	 * @return the massFuelFlowObj
	 */
	public MassFuelFlow getMassFuelFlowObj() {
		return massFuelFlowObj;
	}

	/**
	 * @param massFuelFlowObj the massFuelFlowObj to set
	 */
	public void setMassFuelFlowObj(MassFuelFlow massFuelFlowObj) {
		this.massFuelFlowObj = massFuelFlowObj;
	}

	
}
