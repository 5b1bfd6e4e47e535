/*
 * Holds one trouble-code row for the list: its database id, the code text, the creation time and
 * the trip start time, with plain getters and setters.
 */
package com.sylavel.xsel.reports;

import java.util.Date;

public class DTCListItem 
{
	private int id;
	private String dtcCode;	
	private Date createDTS;
	/**
	 * Filled from DTCCode.getTripStartDTS by DTCCodeActivity; the adapter shows only createDTS.
	 */
	private Date tripDTS;
	
	public DTCListItem()
	{
		super();
		
		this.id = 0;
		this.dtcCode = null;
		this.createDTS = null;
		this.tripDTS = null;
	}
	
	/**
	 * The dates are stored as given; a null createDate makes the adapter show an empty subtitle.
	 */
	public DTCListItem(int id, String dtcCode,  Date createDate, Date tripDTS)
	{
		super();
		
		this.id = id;
		this.dtcCode = dtcCode;
		this.createDTS = createDate;
		this.tripDTS = tripDTS;
	}

	public String getDtcCode() 
	{
		return dtcCode;
	}

	public void setDtcCode(String dtcCode)
	{
		this.dtcCode = dtcCode;
	}

	public Date getCreateDTS() 
	{
		return createDTS;
	}

	public void setCreateDTS(Date createDate) 
	{
		this.createDTS = createDate;
	}

	public int getId() 
	{
		return id;
	}

	public void setId(int id) 
	{
		this.id = id;
	}

	public Date getTripDTS() 
	{
		return tripDTS;
	}

	public void setTripDTS(Date tripDTS) 
	{
		this.tripDTS = tripDTS;
	}
}
