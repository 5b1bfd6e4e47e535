/*
 * Builds and holds the ordered list of PID requests for a set of vehicle parameters, alongside the
 * parameters themselves. Adding a parameter appends it, then its own PID, then each dependent PID
 * as PID.TYPE_CAR and each computed PID as PID.TYPE_COMPUTED, all with the parameter's mode. Every
 * addition passes through addPID, which drops an entry whose pid, type and mode match one already
 * listed. Both getters return the internal vectors themselves, so callers that change them change
 * this manager's state.
 */
package com.sylavel.xsel.sys;

import com.sylavel.xsel.obd.PID;
import com.sylavel.xsel.utils.StplLog;

import java.util.Iterator;
import java.util.Vector;

/**
* PIDListManager.java
* <p/>
* This file contains definition of PIDListManager Class
*/

public class PIDListManager { 
    
    /**
     * Order matters because positions are used by getPIDAt, setPIDAt and setPIDList; the
     * constructor's default entry sits at index 0.
     */
    private Vector<PID> pidVector = null;
    private Vector<VehicleParameter> vehicleParametersVector = null;
    
    public PIDListManager() {
        super();
        pidVector = new Vector<PID>();
        vehicleParametersVector = new Vector<VehicleParameter>();
        //Added to the PID list by default.
        addPID(new PID('\01','\u00A1',PID.TYPE_APP));
    }

    public boolean addPID(PID pid){
        // Stays false for a null PID or a duplicate; otherwise it takes Vector.add's result, which
        // is true.
        boolean flag = false;
        if(pid != null && pidVector != null){
            boolean pidPresentFlag = false;
            Iterator<PID> it = pidVector.iterator();
            while(it.hasNext()){
                PID existentPIDObject = it.next();
                // A PID counts as a duplicate only when pid, type and mode all match; the same pid
                // under another type or mode is added as a separate entry.
                if((existentPIDObject.getPid() == pid.getPid()) && (existentPIDObject.getPidType() == pid.getPidType()) && (existentPIDObject.getMode() == pid.getMode())){
                    pidPresentFlag = true;
                    StplLog.Debug("Already Present PID: "+PID.getPIDName(pid.getPidType(), pid.getPid()));
                    break;
                }
            }
            if(pidPresentFlag == false){
                flag = pidVector.add(pid);
                StplLog.Debug("Added PID: "+PID.getPIDName(pid.getPidType(), pid.getPid()));
            }
        }
        return flag;
    }

    public Vector<VehicleParameter> getVehicleParameters() {
        return vehicleParametersVector;
    }

    public Vector<PID> getPIDList(){
        return pidVector;
    }

    public void setPIDList(Vector<PID> vector){
        // Replaces positions 0 to vector.size()-1 in place. The incoming vector must not be longer
        // than the current list, because setElementAt throws for a position past the end. Entries
        // beyond its length keep their old values.
        for(int i=0; i<vector.size();i++){
            pidVector.setElementAt(vector.elementAt(i), i);
            StplLog.Debug("setPIDList("+i+"): "+pidVector.elementAt(i).getPidName());
        }
    }

    public VehicleParameter getVehicleParameterAt(int index){
        // index + 1 <= size is the same bound as index < size; an out-of-range index yields null.
        if(vehicleParametersVector != null && index >= 0 && index + 1 <= vehicleParametersVector.size()){
            return vehicleParametersVector.elementAt(index);
        }
        return null;
    }

    public boolean addVehicleParameter(VehicleParameter vehicleParameterObject) throws Exception{
        if(vehicleParametersVector != null && pidVector != null){
            vehicleParametersVector.add(vehicleParameterObject);
            //Add PID command to PID List. Duplicate PID commands will not be added.
            addPID(vehicleParameterObject.getPIDObject());
            //Add Dependent PID list to the PID list before adding the computative PIDs.
            Vector<Character> childPIDList = vehicleParameterObject.getDependentPIDList();
            if(childPIDList == null || childPIDList.size() == 0){
                // False here does not mean nothing was added: the parameter and its own PID are
                // already in place.
                return false;
            }
            
            Iterator<Character> it = childPIDList.iterator();
            while(it.hasNext()){
                Character pid = it.next();
                // Dependent PIDs use the parameter's mode with type PID.TYPE_CAR. Duplicates are dropped
                // by addPID.
                addPID(new PID(vehicleParameterObject.getMode(),pid,PID.TYPE_CAR));
            }
            //Add the computative PIDs of the VehicleParameter, if any, with the calculative PID type.
            Vector<Character> computedPIDList = vehicleParameterObject.getComputedPIDList();
            if(computedPIDList == null || computedPIDList.size() == 0){
                // Also false after the dependents were added; the method returns true only when
                // both lists are non-empty.
                return false;
            }
            
            Iterator<Character> it1 = computedPIDList.iterator();
            while(it1.hasNext()){
                Character pid1 = it1.next();
                // Computed PIDs use type PID.TYPE_COMPUTED. They are added after the dependents, so they
                // follow them in list order.
                addPID(new PID(vehicleParameterObject.getMode(),pid1,PID.TYPE_COMPUTED));
            }
            return true;
        }
        else
            return false;
    }

    public int getPIDCount(){
        return ( pidVector == null ? 0 : pidVector.size() );
    }

    public PID getPIDAt(int index){
        if(pidVector != null && index >= 0 && index + 1 <= pidVector.size()){
            return pidVector.elementAt(index);
        }
        return null;
    }
    
    public boolean setPIDElementAt(PID pidObj,int index){
        if(pidVector != null && pidObj != null && index >= 0 && index + 1 <= pidVector.size()){
            pidVector.setElementAt(pidObj, index);
            return true;
        }
        else
            return false;
    }

    public PID setPIDAt(PID pidObj,int index){
        if(pidVector != null && pidObj != null && index >= 0 && index + 1 <= pidVector.size()){
            // Unlike setPIDElementAt, which returns a boolean, this returns the element it
            // replaced, or null when nothing was set.
            return pidVector.set(index, pidObj);
        }
        else
            return null;
    }

    public PID searchPID(char Pid, char PidType){
        // Returns the first entry whose pid value matches, whatever its type or mode; PidType is
        // used only in the validity check.
        if(PID.isValidPID(Pid,PidType) && pidVector != null){
            for(int i=0;i<pidVector.size();i++){
                PID item = pidVector.elementAt(i);
                if(item.getPid() == Pid){
                    return item;
                }
            }
            return null;
        }
        return null;
    }
}
