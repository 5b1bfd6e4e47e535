/*
 * Computes the ratio of intake manifold absolute pressure to absolute barometric pressure and
 * keeps the last result in a field. The two pressures come from the constructor or the setters.
 * gettIntakePR recomputes the ratio from them on every call and writes the formula and the result
 * to the formula log.
 */
package com.sylavel.xsel.obd.custom;

import com.sylavel.xsel.utils.StplLog;

public class TIntakePR 
{
	/**
	 * Holds the last computed or manually set ratio; the next gettIntakePR call overwrites it.
	 */
	private double tIntakePR;
	private double intakeManifoldAbsPressure;
	private double absoluteBarometricPressure;
	
	public TIntakePR()
	{
		this.tIntakePR							= 0;
		this.intakeManifoldAbsPressure 			= 0;
		this.absoluteBarometricPressure 		= 0;
	}
	
	/**
	 * TIntakePR Argument Constructor
	 * @param intakeManifoldAbsPressure
	 * @param absoluteBarometricPressure
	 */
	public TIntakePR(	double intakeManifoldAbsPressure, 
						double absoluteBarometricPressure)
	{
		this.intakeManifoldAbsPressure = intakeManifoldAbsPressure;
		this.absoluteBarometricPressure = absoluteBarometricPressure;
		
		// Computes the ratio here so the field already holds it right after construction.
		this.tIntakePR = gettIntakePR();
	}
	
	/**
	 * gettIntakePR
	 * @return
	 */
	public double gettIntakePR() 
	{
		this.tIntakePR = 0;
		
		// A zero barometric pressure leaves the ratio at 0 instead of dividing by zero. Example:
		// 50 over 100 gives 0.5. Both pressures need the same unit, since the ratio has none.
		if(this.absoluteBarometricPressure != 0)
		{
			this.tIntakePR = 
					(this.intakeManifoldAbsPressure * 1.0) /
						this.absoluteBarometricPressure;
		}
		
		StplLog.appendLog(StplLog.LEVEL_FORMULA, "tIntakePR = " +
				"( (intakeManifoldAbsPressure{ " + this.intakeManifoldAbsPressure + " } * 1.0) /" +
				" absBarometricPressure{ " + this.absoluteBarometricPressure + " } )");
		
		StplLog.appendLog(StplLog.LEVEL_FORMULA, "T-Intake PR: "+this.tIntakePR);
				
		return this.tIntakePR;
	}
	
	/**
	 * settIntakePR
	 * @param tIntakePR
	 */
	public void settIntakePR(double tIntakePR) 
	{
		this.tIntakePR = tIntakePR;
	}

	/**
	 * getIntakeManifoldAbsPressure
	 * @return
	 */
	public double getIntakeManifoldAbsPressure()
	{
		return intakeManifoldAbsPressure;
	}

	/**
	 * setIntakeManifoldAbsPressure
	 * @param intakeManifoldAbsPressure
	 */
	public void setIntakeManifoldAbsPressure(double intakeManifoldAbsPressure) 
	{
		this.intakeManifoldAbsPressure = intakeManifoldAbsPressure;
	}

	/**
	 * getAbsoluteBarometricPressure
	 * @return
	 */
	public double getAbsoluteBarometricPressure() 
	{
		return absoluteBarometricPressure;
	}

	/**
	 * setAbsoluteBarometricPressure
	 * @param absoluteBarometricPressure
	 */
	public void setAbsoluteBarometricPressure(double absoluteBarometricPressure) 
	{
		this.absoluteBarometricPressure = absoluteBarometricPressure;
	}
}
