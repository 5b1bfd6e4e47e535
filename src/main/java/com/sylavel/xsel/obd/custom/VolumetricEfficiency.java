package com.sylavel.xsel.obd.custom;

import com.sylavel.xsel.utils.Constants;
import com.sylavel.xsel.utils.StplLog;

public class VolumetricEfficiency 
{
	// This class uses equation: VE = a * rpm + b
	// We propose Ve as: 
	// For rpm <= 3584: VE = 0.005 * rpm + 81 
	// and rpm > 3584: VE =  -0.005 *  rpm + 117
	// where Ve = volumetric efficiency & rpm = engine rpm
	private double 	ve				= 0;
	private int 	isRpmGT3584Val	= 0;
	private int 	rpm 			= 0;
	private boolean useVEAsConstant	= false;
	
	public VolumetricEfficiency()
	{
		// Only a starting value. Unless the constant flag is set, getVe recomputes from rpm, e.g.
		// 81 when rpm is 0.
		this.ve					= Constants.DEFAULT_VOLUMETRIC_EFFICIENCY;
		this.useVEAsConstant	= false;
	}

	/**
	 * getVE Argument Constructor
	 */
	public VolumetricEfficiency(int rpm, boolean useVEAsConstant)
	{
		this.useVEAsConstant	= useVEAsConstant;
		this.rpm				= rpm;
		
		if(useVEAsConstant)
		{
			this.ve = Constants.DEFAULT_VOLUMETRIC_EFFICIENCY;
		}
		else
		{
			this.ve = getVe();
		}
	}
	
	/**
	 * Takes effect on the next getVe call and does not change ve by itself.
	 */
	public void useVEAsAConstant(boolean val)
	{
		this.useVEAsConstant	= val;
	}
	
	/**
	 * getVe
	 * @return
	 */
	public double getVe() 
	{
		if(this.useVEAsConstant)
		{
			this.ve = Constants.DEFAULT_VOLUMETRIC_EFFICIENCY;
			
			StplLog.appendLog(StplLog.LEVEL_FORMULA, "VE(As a constant): "+this.ve + "%");
			
			return this.ve;
		}
		
		// The selector is 1 above 3584 rpm. In the ve formula, 0 picks the rising line and 1
		// the falling one. Example: rpm 2000 with 0 gives 91, rpm 5000 with 1 gives 92.
		this.isRpmGT3584Val = (this.rpm > 3584) ? 1 : 0;
		//ve  = a * rpm + b
		
		// Note: Changes to formula for small engines (2.0L below)
		// For rpm <= 3584: VE = 0.005 * rpm + 81 
		// and rpm > 3584: VE =  -0.005 *  rpm + 117
		
		this.ve = 
				((0.005 * this.rpm) + 81) * Math.abs( this.isRpmGT3584Val -1) +  
						((-0.005 * this.rpm ) + 117) * this.isRpmGT3584Val; 

		StplLog.appendLog(StplLog.LEVEL_FORMULA, 	"Equation (2.0L): ve = " +
				"( ( (0.005 * rpm{ " + this.rpm + " }) + 81) * Math.abs( isRpmGT3584Val{ " + this.isRpmGT3584Val + " } -1) ) +" +
				" ( ( (-0.005 * rpm{ " + this.rpm + " }) + 117) * isRpmGT3584Val{ " + this.isRpmGT3584Val + " } )");
		
		StplLog.appendLog(StplLog.LEVEL_FORMULA, "VE: "+this.ve + "%");
		
		return this.ve;
	}

	/**
	 * setVe
	 * @param ve Sets the value for Volumetric Efficiency.
	 */
	public void setVe(double ve) 
	{
		this.ve = ve;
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
}
