/*
 * Estimates volume air flow from engine displacement, volumetric efficiency, rpm and the
 * manifold-to-barometric pressure ratio, dividing their product by 5660 and logging the result in
 * cf/min. One path reads efficiency and ratio from the held VolumetricEfficiency and TIntakePR
 * objects; the overload takes them as plain numbers. Both paths read displacement from OBD2 on
 * each call and store the result in volumeAirFlow.
 */
package com.sylavel.xsel.obd.custom;

import com.sylavel.xsel.obd.OBD2;
import com.sylavel.xsel.utils.Constants;
import com.sylavel.xsel.utils.StplLog;

public class VolumeAirFlow 
{
	// We need VE, RPM, Temperature, Manifold Pressure, & Engine Displacement	
	private double 					volumeAirFlow 		= 0;
	private VolumetricEfficiency 	veObj 				= null;
	private int 					rpm 				= 0;
	/**
	 * Supplies the pressure ratio; this and veObj must both be non-null for a nonzero result.
	 */
	private TIntakePR 				tIntakePRObj 		= null;
	// Replaced by OBD2.GetEngineDisplacement() on every calculation
	private double					engineDisplacement	= Constants.DEFAULT_ACTUAL_ENGINE_DISPLACEMENT;

	public VolumeAirFlow()
	{
		this.volumeAirFlow			= 0;
		this.veObj					= null;
		this.rpm					= 0;
		this.tIntakePRObj 			= null;
	}
	
	/**
	 * VolumeAirFlow Argument Constructor
	 * @param veObj
	 * @param rpm
	 * @param tIntakePRObj
	 * @param engineDisplacement
	 */
	public VolumeAirFlow(	VolumetricEfficiency 	veObj, 
							int 					rpm, 
							TIntakePR 				tIntakePRObj,
							double 					engineDisplacement)
	{
		this.veObj 				= veObj;
		this.rpm 				= rpm;
		this.tIntakePRObj		= tIntakePRObj;
		
		this.volumeAirFlow 		= getVolumeAirFlow();
		this.engineDisplacement = engineDisplacement;
	}
	
	/**
	 * getVolumeAirFlow
	 * @return
	 */
	public double getVolumeAirFlow() 
	{
		this.volumeAirFlow = 0;
		
		this.engineDisplacement = OBD2.GetEngineDisplacement();

		// If either source object is null, the result stays 0. Example: displacement 2.0, ve 85,
		// rpm 3000 and ratio 0.5 give 255000 / 5660, about 45.05.
		if(this.veObj != null && this.tIntakePRObj != null)
		{
			this.volumeAirFlow =
					(this.engineDisplacement 
							* this.veObj.getVe() * this.rpm
								* this.tIntakePRObj.gettIntakePR()) / 5660.0;
			
			// getVe and gettIntakePR are called again here for the log text, so each of them
			// appends its own log lines a second time.
			StplLog.appendLog(StplLog.LEVEL_FORMULA, "volumeAirFlow = " + 
					"(( engineDisplacement{ " + this.engineDisplacement + " } * ve{ " + this.veObj.getVe() + " } * " +
							"rpm{ " + this.rpm + " } * tIntakePR{ " + this.tIntakePRObj.gettIntakePR() + " }) / 5660)");
		}
		
		StplLog.appendLog(StplLog.LEVEL_FORMULA, "Volume Air Flow: " + this.volumeAirFlow + " cf/min");
				
		return this.volumeAirFlow;
	}

	/**
	 * setVolumeAirFlow
	 * @param volumeAirFlow
	 */
	public void setVolumeAirFlow(double volumeAirFlow) 
	{
		this.volumeAirFlow = volumeAirFlow;
	}
	
	/**
	 * getVolumeAirFlow
	 * @return
	 */
	public double getVolumeAirFlow(double ve, int rpm, double tIntakePR) 
	{
		this.volumeAirFlow = 0;
		
		this.engineDisplacement = OBD2.GetEngineDisplacement();
		
		// A zero or negative ve falls back to Constants.DEFAULT_VOLUMETRIC_EFFICIENCY, but the log
		// line below still prints the ve that was passed in.
		if( ve <= 0.0)
		{
			this.volumeAirFlow =
					(this.engineDisplacement 
							* Constants.DEFAULT_VOLUMETRIC_EFFICIENCY * rpm
								* tIntakePR) / 5660.0;
		}
		else
		{
			this.volumeAirFlow =
					(this.engineDisplacement 
										* ve * rpm
											* tIntakePR) / 5660.0;
		}
		
		StplLog.appendLog(StplLog.LEVEL_FORMULA, "volumeAirFlow = " + 
				"(( engineDisplacement{ " + this.engineDisplacement + " } * ve{ " + ve + " } * " +
						"rpm{ " + rpm + " } * tIntakePR{ " + tIntakePR + " }) / 5660)");
		
		StplLog.appendLog(StplLog.LEVEL_FORMULA, "Volume Air Flow: " + this.volumeAirFlow + " cf/min");
				
		return this.volumeAirFlow;
	}
	
	/**
	 * getVeObj
	 * @return
	 */
	public VolumetricEfficiency getVeObj() 
	{
		return veObj;
	}

	/**
	 * setVeObj
	 * @param veObj
	 */
	public void setVeObj(VolumetricEfficiency veObj) 
	{
		this.veObj = veObj;
	}

	/**
	 * getRpm
	 * @return
	 */
	public int getRpm() 
	{
		return rpm;
	}

	/**
	 * setRpm
	 * @param rpm
	 */
	public void setRpm(int rpm) 
	{
		this.rpm = rpm;
	}

	/**
	 * gettIntakePRObj
	 * @return
	 */
	public TIntakePR gettIntakePRObj() 
	{
		return tIntakePRObj;
	}

	/**
	 * settIntakePRObj
	 * @param tIntakePRObj
	 */
	public void settIntakePRObj(TIntakePR tIntakePRObj)
	{
		this.tIntakePRObj = tIntakePRObj;
	}
}
