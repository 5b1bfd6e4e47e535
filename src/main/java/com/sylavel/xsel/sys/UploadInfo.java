/*
 * Records how far one trip CSV file has been uploaded: its name, its logging start time as text,
 * the number of the last record sent, and whether the upload is complete.
 */
package com.sylavel.xsel.sys;

public class UploadInfo {
    
    private  String tripCsvFileName = null;
    private  String csvLoggingStartTime = null;
    /**
     * Starts at 0 and changes only through the constructor or setLastRecNoUploaded; nothing here
     * ties it to statusUploaded.
     */
    private int lastRecNoUploaded = 0;
    private boolean statusUploaded = false;
    
    public UploadInfo(){
        super();
    }
    
    public UploadInfo(String tripCsvFileName,String csvLoggingStartTime,int lastRecNoUploaded,boolean statusUploaded){
        this.tripCsvFileName = tripCsvFileName;
        this.csvLoggingStartTime = csvLoggingStartTime;
        this.lastRecNoUploaded = lastRecNoUploaded;
        this.statusUploaded = statusUploaded;
    }
    
    public void setTripCsvFileName(String fileName){
        this.tripCsvFileName = fileName;
    }
    
    public String getTripCsvFileName(){
        return this.tripCsvFileName;
    }
    
    public void setCsvLoggingStartTime(String csvLoggingStartTime){
        this.csvLoggingStartTime = csvLoggingStartTime;
    }
    
    public String getCsvLoggingStartTime(){
        return this.csvLoggingStartTime;
    }
    
    public void setLastRecNoUploaded(int recNo){
        this.lastRecNoUploaded = recNo;
    }
    
    public int getLastRecNoUploaded(){
        return this.lastRecNoUploaded;
    }
    
    public void setStatusUploaded(boolean flag){
        this.statusUploaded = flag;
    }
    
    /**
     * Reports the flag set by the constructor or setStatusUploaded; it is false by default.
     */
    public boolean hasFullyUploaded(){
        return this.statusUploaded;
    }
}
