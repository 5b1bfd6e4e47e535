package com.sylavel.xsel.obd.custom;

import com.sylavel.xsel.utils.StplLog;

/**
 * Mass air flow is volume air flow times air density. The result is cached in massAirFlow, but
 * every getMassAirFlow call recomputes it.
 */
public class MassAirFlow 
{
	private double 					massAirFlow 		= 0.0;
	private VolumeAirFlow			volumeAirFlowObj	= null;
	private AirDensity				airDensityObj		= null;
	
	public MassAirFlow()
	{
		this.massAirFlow 		= 0;
		this.volumeAirFlowObj 	= null;
		this.airDensityObj 		= null;
	}
	
	/**
	 * MassAirFlow argument constructor, the constructor has all arguments needed 
	 * to process the mass air flow, Also sets the mass air flow.
	 * @param volumeAirFlow
	 * @param airDensity
	 */
	public MassAirFlow(	VolumeAirFlow 	volumeAirFlow, 
						AirDensity 		airDensity)
	{
		this.volumeAirFlowObj 	= volumeAirFlow;
		this.airDensityObj		= airDensity;
		
		// Computed once here so the field holds a value, though later calls to get recompute it
		// anyway.
		this.massAirFlow		= getMassAirFlow();
	}
	
	/**
	 * Method to process the mass air flow for current RPM, volume air flow and air density.
	 * By Formula: //Mass Airflow= Vol. Airflow x Air Density
	 * @return
	 */
	public double getMassAirFlow() 
	{
		// Reset first, so a missing VolumeAirFlow or AirDensity gives 0 rather than a stale value.
		this.massAirFlow = 0;
		
		if( this.volumeAirFlowObj != null && this.airDensityObj != null)
		{
			
			// Example: 50 cf/min times 0.075 gives 3.75 lb/min.
			this.massAirFlow =
					(this.volumeAirFlowObj.getVolumeAirFlow() 
							* this.airDensityObj.getAirDensity());	
			
			StplLog.appendLog(StplLog.LEVEL_FORMULA, "massAirFlow = " + 
					"(volumeAirFlow{ " + this.volumeAirFlowObj.getVolumeAirFlow() + " } * " +
					"airDensity{ " + this.airDensityObj.getAirDensity()  + " } )");
		}
		
		StplLog.appendLog(StplLog.LEVEL_FORMULA, "Mass Air Flow [Calculated] : "+ this.massAirFlow + " lb/min");
		
		return this.massAirFlow;
	}
	
	/**
	 * Method to process the mass air flow for current RPM, volume air flow and air density.
	 * By Formula: //Mass Airflow= Vol. Airflow x Air Density
	 * @return
	 */
	public double getMassAirFlow(double volumeAirFlow,double airDensity) 
	{
		// Ignores the stored objects but still overwrites the cached field.
		this.massAirFlow = 0;
		
		this.massAirFlow =
				(volumeAirFlow 
						* airDensity);	
		
		StplLog.appendLog(StplLog.LEVEL_FORMULA, "massAirFlow = " + 
				"(volumeAirFlow{ " + volumeAirFlow + " } * " +
				"airDensity{ " + airDensity  + " } )");
		
		StplLog.appendLog(StplLog.LEVEL_FORMULA, "Mass Air Flow [Calculated] : "+ this.massAirFlow + " lb/min");
		
		return this.massAirFlow;
	}
	
	/**
	 * Method to set the mass air flow manually
	 * @param massAirFlow
	 */
	public void setMassAirFlow(double massAirFlow) 
	{
		// The next getMassAirFlow call overwrites this value.
		this.massAirFlow = massAirFlow;
	}

	/**
	 * Method to fetch the VolumeAirFlow object
	 * @return
	 */
	public VolumeAirFlow getVolumeAirFlowObj() 
	{
		return volumeAirFlowObj;
	}

	/**
	 * Method to set the VolumeAirFlow object
	 * @param volumeAirFlowObj
	 */
	public void setVolumeAirFlowObj(VolumeAirFlow volumeAirFlowObj) 
	{
		this.volumeAirFlowObj = volumeAirFlowObj;
	}

	/**
	 * Method returns the AirDensity object
	 * @return
	 */
	public AirDensity getAirDensityObj() 
	{
		return airDensityObj;
	}

	/**
	 * Method to set the AirDensity object
	 * @param airDensityObj
	 */
	public void setAirDensityObj(AirDensity airDensityObj) 
	{
		this.airDensityObj = airDensityObj;
	}
}
