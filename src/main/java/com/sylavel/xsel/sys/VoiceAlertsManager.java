/*
 * Collects kilometers-per-liter readings and, on its own thread, periodically turns the median of
 * recent readings into a spoken alert sent to a listener. enqueueKPLValue fills a bounded list
 * shared with the thread and guarded by that list's monitor. run wakes once a second and calls
 * algo once per alert period. algo copies and sorts the readings, picks an alert text by comparing
 * the median with the target, then empties the list so the next alert uses only new readings.
 */
package com.sylavel.xsel.sys;

import com.sylavel.xsel.utils.StplLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VoiceAlertsManager extends Thread {
	private List kplList = null;
	private List kplListTemp = null;
	private volatile boolean runningFlag = true;
	
	public boolean alertsEnabled = false;
	private int maxKPLListSize;
	
	private VoiceAlertsListener voiceAlertsListener;
	
	private double targetMedianKPL;
	private long alertFreqInMillisec;
	private long alertFreqWaitCounter;
	
	
	private boolean algoLock;
	
	
	public VoiceAlertsManager() {
		kplList = Collections.synchronizedList(new ArrayList());
		kplListTemp = new ArrayList();
		maxKPLListSize = 32;
		alertFreqWaitCounter = 0;
		algoLock = false;
	}
	
	public void run() {
		StplLog.Debug("VoiceAlertsManager - Started");
		StplLog.appendLog(StplLog.LEVEL_CONNECT, "VoiceAlertsManager - Started");
		while(runningFlag) {
			try {
				
				if(alertsEnabled) {
					// The counter is zero at start, after each full period and after
					// setAlertFreqInMillisec, so with a 30000 ms frequency algo runs about every
					// 30 one-second sleeps.
					if(alertFreqWaitCounter == 0) { //asap 
						algoLock = true;
						algo();
						algoLock = false;
					}
					
					if(alertFreqWaitCounter < alertFreqInMillisec) {
						sleep(1000L);
						alertFreqWaitCounter += 1000L;
					}else {
						alertFreqWaitCounter = 0;
					}
					StplLog.Debug("alertFreqWaitCounter = " + alertFreqWaitCounter);
				}else {
					// alerts disabled: idle and drop collected values
					sleep(2000L);
					// Dropping readings while disabled keeps stale values out of the first median
					// after alerts are re-enabled.
					if(kplList.size() > 0) {
						kplList.clear();
					}
				}
				
			}catch(Exception e) {
				e.printStackTrace();
				StplLog.Debug("VoiceAlertsManager>run() Error: " + e.getMessage());
			}
		}
		StplLog.Debug("VoiceAlertsManager - Stopped");
		StplLog.appendLog(StplLog.LEVEL_CONNECT, "VoiceAlertsManager - Stopped");
	}
	
	public void enqueueKPLValue(double kpl) {
		// Returns early only when alerts are disabled while algo is running.
		if(!alertsEnabled && algoLock) return;
		
		synchronized (kplList) {
			if(kpl < 0.09 || kpl > 50) return;
			
			try {
				// Once the list is full, the oldest reading is dropped so the list keeps the
				// newest maxKPLListSize values.
				if(kplList.size() >= maxKPLListSize) {
					kplList.remove(0);
				}
				
				kplList.add(kpl);
					
				StplLog.Debug("addKPLValue() ADDED: " + kpl);
			}catch(Exception e) {
				StplLog.Debug("addKPLValue() Error: " + e.getMessage());
			}
		}
	}
	
	public void algo() {
		try {
			double median = 0;
			synchronized (kplList) {
				if(kplList.size() == 0) return;
				
				// Requires more than half a full list; with size 10 that means at least 6
				// readings.
				if(kplList.size() <= maxKPLListSize/2) return;
				
				kplListTemp.clear();
				kplListTemp.addAll(kplList);
				
				if(kplListTemp.size() == 0) return;
				Collections.sort(kplListTemp); //by asc
				
				// Example: sorted [1, 2, 3, 4, 5, 6] gives (3 + 4) / 2 = 3.5.
				if((kplListTemp.size() % 2) == 0) { //even
					median = ((double)kplListTemp.get((kplListTemp.size()/2)-1) + (double)kplListTemp.get(kplListTemp.size()/2))/2;
				}else { //odd
					median = ((double)kplListTemp.get(kplListTemp.size()/2));
				}
				
				String sortStr = "";
				String kplStr = "";
				for(int i=0; i < kplListTemp.size(); i++) {
					sortStr += ((double)kplListTemp.get(i)) + ", ";
					kplStr += ((double)kplList.get(i)) + ", ";
				}
				
				StplLog.Debug("KPL-ARR= [ " + kplStr + " ]");
				StplLog.Debug("SORT-ARR=[ " + sortStr + " ]");
				StplLog.Debug("MEDIAN = [ " + median + " ]");
				
				if(median < targetMedianKPL) {
					StplLog.Debug("Accelerating Hard....");
					
					StplLog.appendLog("KPL-ARR= [ " + kplStr + " ]");
					StplLog.appendLog("MED-ARR=[ " + sortStr + " ]");
					StplLog.appendLog("MEDIAN = [ " + median + " ]");
					
					// The cast truncates the spoken value, so a median of 3.5 is announced as 3.
					voiceAlertsListener.onReceivedKPLAlert("Running, " +String.valueOf((long)median) +" Kilometers Per Liter.");
				}else {
					voiceAlertsListener.onReceivedKPLAlert("Target KPL has been achieved. Running, " +String.valueOf((long)median) +" Kilometers Per Liter.");
				}
	
				kplList.clear();
				
			}
		}catch(Exception e) {
			e.printStackTrace();
			StplLog.Debug("Algo() Error: " + e.getMessage());
		}
	}

	public double getTargetMedianKPL() {
		return targetMedianKPL;
	}

	public void setTargetMedianKPL(double targetMedianKPL) {
		this.targetMedianKPL = targetMedianKPL;
	}

	public long getAlertFreqInMillisec() {
		return alertFreqInMillisec;
	}

	public void setAlertFreqInMillisec(int alertFreqInMillisec) {
		this.alertFreqInMillisec = alertFreqInMillisec;
		// Integer division, so 30000 ms gives a list size of 30 / 3 = 10.
		maxKPLListSize = (int) (((this.alertFreqInMillisec/ 1000)/3));
		this.alertFreqWaitCounter = 0; //asap
	}

	public boolean isAlertsEnabled() {
		return alertsEnabled;
	}

	public void setAlertsEnabled(boolean alertsEnabled) {
		this.alertsEnabled = alertsEnabled;
	}

	public void setVoiceAlertsListener(VoiceAlertsListener voiceAlertsListener) {
		this.voiceAlertsListener = voiceAlertsListener;
	}

	public void stopThread() {
		alertsEnabled = false;
		// The loop ends after its current sleep or algo call finishes.
		runningFlag = false;
	}
	

}
