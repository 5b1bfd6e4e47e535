package com.sylavel.xsel.obd.custom;

import com.sylavel.xsel.AppPreferences;
import com.sylavel.xsel.sys.FuelType;
import com.sylavel.xsel.utils.StplLog;

/**
 * Fuel flow is mass air flow divided by the fuel type's stoichiometric ratio times the equivalence
 * ratio.
 */
public class MassFuelFlow 
{
	private double 				massFuelFlow 				= 0;
	private double 				massAirFlow					= 0;
	private MassAirFlow 		massAirFlowObj 				= null;
	// Note: if value is less than 1.0, the fuel flow is rich
	// If more than 1.0, then the fuel flow is considered lean
	private double				fuelAirEquivalenceRatio		= 0;
	private double				stoichiometricAirFuelRatio	= 14.7; // replaced by the vehicle fuel type's ratio in init()
	
	public MassFuelFlow()
	{
		init();
	}
	
	/**
	 * MassFuelFlow Argument Constructor
	 * @param massAirFlowObj
	 * @param fuelAirEquivalenceRatio
	 */
	public MassFuelFlow(MassAirFlow 	massAirFlowObj, 
						double 			fuelAirEquivalenceRatio )
	{
		this.massAirFlowObj				= massAirFlowObj;
		this.fuelAirEquivalenceRatio	= fuelAirEquivalenceRatio;		
		
		// Must run before getMassFuelFlow, which divides by the ratio init() loads.
		init();
		this.massFuelFlow 				= getMassFuelFlow();
	}

	private void init() 
	{
		stoichiometricAirFuelRatio = FuelType.GetFuelStoichiometricAirFuelRatio(AppPreferences.GetVehicleFuelType());
	}

	public void setMassAirFlow(double massAirFlow)
	{
		this.massAirFlow = massAirFlow;
	}
	
	/**
	 * When a MassAirFlow object is set, it wins over the value from setMassAirFlow and is
	 * recomputed on each call.
	 */
	public double getMassAirFlow()
	{
		return massAirFlowObj == null ? this.massAirFlow : this.massAirFlowObj.getMassAirFlow();
	}
	
	/**
	 * getMassFuelFlow
	 * @return
	 */
	public double getMassFuelFlow() 
	{
		this.massFuelFlow = 0;
		
		// A ratio of 0 leaves the result at 0 instead of dividing by zero.
		if( this.fuelAirEquivalenceRatio != 0)
		{			
			// Example: 3.75 / (14.7 * 1.0) is about 0.255 lb/min.
			this.massFuelFlow = getMassAirFlow() /
					( this.stoichiometricAirFuelRatio * 
							this.fuelAirEquivalenceRatio);
		}
		
		StplLog.appendLog(StplLog.LEVEL_FORMULA, "massFuelFlow = " + 
				"(massAirFlow{ " + this.massAirFlow + " } / " +
				"(stoichiometricAirFuelRatio{ " + this.stoichiometricAirFuelRatio + " } * " +
				"fuelAirEquivalenceRatio{ " + this.fuelAirEquivalenceRatio  + " } ) )");
		
		StplLog.appendLog(StplLog.LEVEL_FORMULA, "Mass Fuel Flow: "+this.massFuelFlow + " lb/min");
		
		return this.massFuelFlow;
	}

	/**
	 * setMassFuelFlow
	 * @param massFuelFlow.
	 */
	public void setMassFuelFlow(double massFuelFlow) 
	{
		// The next getMassFuelFlow call overwrites this value.
		this.massFuelFlow = massFuelFlow;
	}

	/**
	 * getMassAirFlowObj
	 * @return
	 */
	public MassAirFlow getMassAirFlowObj() 
	{
		return massAirFlowObj;
	}
	
	/**
	 * setMassAirFlowObj
	 * @param massAirFlowObj
	 */
	public void setMassAirFlowObj(MassAirFlow massAirFlowObj) 
	{
		this.massAirFlowObj = massAirFlowObj;
	}
	
	/**
	 * getFuelAirEquivalenceRatio
	 * @return
	 */
	public double getFuelAirEquivalenceRatio() 
	{
		return fuelAirEquivalenceRatio;
	}
	
	/**
	 * setFuelAirEquivalenceRatio
	 * @param fuelAirEquivalenceRatio.
	 */
	public void setFuelAirEquivalenceRatio(double fuelAirEquivalenceRatio) 
	{
		this.fuelAirEquivalenceRatio = fuelAirEquivalenceRatio;
	}
}
