package com.sylavel.xsel.sys;

import com.sylavel.xsel.obd.PID;
import com.sylavel.xsel.utils.StplLog;

import java.util.Vector;

/**
* VehicleParameter.java
* <p/>
* This file contains definition of VehicleParameter Class
*/

public class VehicleParameter {

  private PID pid = null;
  private int pidUIBlockNumber = 0;
  private Vector<Character> childPIDs = null;
  private Vector<Character> computedPIDs = null;

  public VehicleParameter(char pidType,char mode,char pid)throws Exception{
    this.pid = new PID(mode,pid,pidType);
    this.pidUIBlockNumber = 0;
    init();
  }

  public VehicleParameter(char pidType,char mode,char pid,int pidUIBlockNumber)throws Exception{
    this.pid = new PID(mode,pid,pidType);
    this.pidUIBlockNumber = pidUIBlockNumber;
    init();
  }
  
  private void init()throws Exception{
    childPIDs = new Vector<Character>();
    computedPIDs = new Vector<Character>();
    addPIDDependancyList();
    addComputationalPIDList();
  }

  /*Return the current set mode of 
   *the pid command.
   */
  public char getMode(){
    return pid.getMode();
  }

  /*Return the current set pid type of 
   *the pid command.
   */
  public char getPidType(){
    return pid.getPidType();
  }

  public char getPid(){
    return pid.getPid();
  }

  public PID getPIDObject(){
      return this.pid;
  }

  /*This function returns the PID Name String using PID Value.
   */
  public String getPIDName(){
      return pid.getPidName();
  }

  public String getPIDUnit() {
      return pid.getPidUnit();
  }
  
  public void setPidUIBlockNumber(int pidUIBlockNumber){
    this.pidUIBlockNumber = pidUIBlockNumber;
  }

  public int getPidUIBlockNumber(){
    return this.pidUIBlockNumber;
  }

  /**
   * This function returns the PID command response.
   * For custom PID types the value is calculated from the given PID list first.
   */
  public Object getPIDCommandResponse(Vector<PID> PIDList)throws Exception{
    if(pid.getPidType() == PID.TYPE_COMPUTED){
        pid.setPidCmdResponse(PID.calculateCustomPIDValue(this,PIDList));
    }
    else if(pid.getPidType() == PID.TYPE_CAR){
        pid.setPidCmdResponse(PID.calculateCustomPIDValue(this,PIDList));
    }
    return pid.getPidCmdResponse();
  }
  
  private void addPIDDependancyList()throws Exception{
    if(childPIDs == null){
      StplLog.appendLog("Error: updatePIDDependency()->Required PIDs Vector is null.");
      return;
    }

    char PIDType = pid.getPidType();

    if(PIDType != PID.TYPE_CAR){
        if(PIDType != PID.TYPE_COMPUTED){
            return;
        }
    }
    else{
        char pidValue = pid.getPid();
        if(pidValue != '\240' && pidValue != '\u00c0'){
            switch(pidValue){
                case '\0' : {
                    childPIDs.add(new Character('\0'));
                    break;
                }
                case '\04' : {
                    childPIDs.add(new Character('\04'));
                    break;
                }
                case '\05' : {
                    childPIDs.add(new Character('\05'));
                    break;
                }
                case '\013' : {
                    childPIDs.add(new Character('\013'));
                    break;
                }
                case '\f' : {
                    childPIDs.add(new Character('\f'));
                    break;
                }
                case '\r' : {
                    childPIDs.add(new Character('\r'));
                    break;
                }
                case '\017' : {
                    childPIDs.add(new Character('\017'));
                    break;
                }
                case '\020' : {
                    childPIDs.add(new Character('\020'));
                    break;
                }
                case '1' : {
                    childPIDs.add(new Character('1'));
                    break;
                }
                case '3' : {
                    childPIDs.add(new Character('3'));
                    break;
                }
                case '4' : {
                    childPIDs.add(new Character('4'));
                    break;
                }
                case 'F' : {
                    childPIDs.add(new Character('F'));
                    break;
                }
            }
        }
        return;
    }

    //Computed PIDs continue with their own dependencies.
    char pidValue = pid.getPid();
    if(pidValue != '\01'){
        switch(pidValue){
            case '\t' : {
                childPIDs.add(new Character('\013'));
                childPIDs.add(new Character('\f'));
                childPIDs.add(new Character('\017'));
                childPIDs.add(new Character('\020'));
                childPIDs.add(new Character('3'));
                childPIDs.add(new Character('4'));
                break;
            }
            case '\n' : {
                childPIDs.add(new Character('\013'));
                childPIDs.add(new Character('\f'));
                childPIDs.add(new Character('\r'));
                childPIDs.add(new Character('\017'));
                childPIDs.add(new Character('\020'));
                childPIDs.add(new Character('3'));
                childPIDs.add(new Character('4'));
                childPIDs.add(new Character('F'));
                break;
            }
            case '\013' : {
                childPIDs.add(new Character('\013'));
                childPIDs.add(new Character('\f'));
                childPIDs.add(new Character('\017'));
                childPIDs.add(new Character('\020'));
                childPIDs.add(new Character('3'));
                childPIDs.add(new Character('4'));
                break;
            }
            case '\f' : {
                childPIDs.add(new Character('\r'));
                break;
            }
            case '\r' : {
                childPIDs.add(new Character('\013'));
                childPIDs.add(new Character('\f'));
                childPIDs.add(new Character('\017'));
                childPIDs.add(new Character('\020'));
                childPIDs.add(new Character('3'));
                childPIDs.add(new Character('4'));
                childPIDs.add(new Character('\r'));
                break;
            }
            case '\u000e' : {
                childPIDs.add(new Character('\013'));
                childPIDs.add(new Character('\f'));
                childPIDs.add(new Character('\017'));
                childPIDs.add(new Character('\020'));
                childPIDs.add(new Character('3'));
                childPIDs.add(new Character('4'));
                childPIDs.add(new Character('\r'));
                break;
            }
            case '\u000f' : {
                childPIDs.add(new Character('\013'));
                childPIDs.add(new Character('\f'));
                childPIDs.add(new Character('\017'));
                childPIDs.add(new Character('\020'));
                childPIDs.add(new Character('3'));
                childPIDs.add(new Character('4'));
                childPIDs.add(new Character('\r'));
                break;
            }
            case '\u0010' : {
                childPIDs.add(new Character('\r'));
                break;
            }
        }
    }
    else{
        childPIDs.add(new Character('1'));
    }
  }


  private void addComputationalPIDList()throws Exception{
    if(computedPIDs == null){
      StplLog.appendLog("Error: addComputationalPIDList()->Required Computed PIDs Vector is null.");
      return;
    }
    if(pid.getPidType() == PID.TYPE_COMPUTED){
      switch(pid.getPid()){
          case '\t' : {
              computedPIDs.add(new Character('\07'));
              computedPIDs.add(new Character('\06'));
              computedPIDs.add(new Character('\05'));
              computedPIDs.add(new Character('\03'));
              computedPIDs.add(new Character('\04'));
              computedPIDs.add(new Character('\02'));
              break;
          }
          case '\n' : {
              computedPIDs.add(new Character('\b'));
              computedPIDs.add(new Character('\07'));
              computedPIDs.add(new Character('\06'));
              computedPIDs.add(new Character('\05'));
              computedPIDs.add(new Character('\03'));
              computedPIDs.add(new Character('\04'));
              computedPIDs.add(new Character('\02'));
              break;
          }
          case '\13' : {
              computedPIDs.add(new Character('\07'));
              computedPIDs.add(new Character('\06'));
              computedPIDs.add(new Character('\05'));
              computedPIDs.add(new Character('\03'));
              computedPIDs.add(new Character('\04'));
              computedPIDs.add(new Character('\02'));
              computedPIDs.add(new Character('\t'));
              break;
          }
          case '\r' : {
              computedPIDs.add(new Character('\013'));
              computedPIDs.add(new Character('\f'));
              break;
          }
          case '\u000e' : {
              computedPIDs.add(new Character('\013'));
              computedPIDs.add(new Character('\f'));
              break;
          }
          case '\u000f' : {
              computedPIDs.add(new Character('\013'));
              computedPIDs.add(new Character('\f'));
              break;
          }
      }
    }
  }

  /**
   * @return the childPIDs
   */
  public Vector<Character> getDependentPIDList() {
      return childPIDs;
  }

  /**
   * @return the computedPIDs
   */
  public Vector<Character> getComputedPIDList() {
      return computedPIDs;
  }
}
