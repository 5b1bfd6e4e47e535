package com.sylavel.xsel.sys;

import android.content.Context;

import com.sylavel.xsel.R;

/**
* FuelType.java
* <p/>
* This file contains definitions for supported engine fuel types.
*/

public class FuelType {
    /**
     * The codes are not contiguous; 0x02 and 0x03 are not defined here.
     */
    public static final int NOT_AVAILABLE = 0x00;
    public static final int PETROL = 0x01;
    public static final int DIESEL = 0x04;
    public static final int LPG = 0x05;
    public static final int CNG = 0x06;

    /**
     * Finds the name in fuelTypeNamesArray and parses the entry at the same index of
     * fuelTypeValuesArray. Any exception, including a non-numeric value, is logged and gives 1,
     * the same code as PETROL.
     */
    public static int GetVehicleFuelTypeFromName(Context context,String FuelTypeName) {
        int retval = 1;
        try {
            String[] fuelNamesArray = context.getResources().getStringArray(R.array.fuelTypeNamesArray);
            String[] vehicleFuelTypeArray = context.getResources().getStringArray(R.array.fuelTypeValuesArray);
            int i = -1;
            if (vehicleFuelTypeArray != null) {
                for (i = 0; i < fuelNamesArray.length; i++) {
                    if (fuelNamesArray[i].equals(FuelTypeName)) {
                        break;
                    }
                }
            }
            return ((vehicleFuelTypeArray != null) && (i >= 0) && (i < vehicleFuelTypeArray.length)) ? Integer.parseInt(vehicleFuelTypeArray[i]) : retval;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retval;
    }

    /**
     * NOT_AVAILABLE and any unknown code fall back to the PETROL figure. The other lookups below
     * do the same.
     */
    public static double GetFuelCO2EmissionPerLiterInKg(int FuelType) {
        switch (FuelType) {
            case PETROL:
                return 2.3035;
            case DIESEL:
                return 2.6391;
            case LPG:
                return 1.51;
            case CNG:
                return 0.00189;
            default:
                return 2.3035;
        }
    }

    public static double GetFuelStoichiometricAirFuelRatio(int FuelType) {
        switch (FuelType) {
            case PETROL:
                return 14.7;
            case DIESEL:
                return 14.6;
            case LPG:
                return 15.5;
            case CNG:
                return 17.2;
            default:
                return 14.7;
        }
    }

    public static double GetFuelWeightInPoundsPerLitre(int FuelType) {
        switch (FuelType) {
            case PETROL:
                return 1.6;
            case DIESEL:
                return 1.87;
            case LPG:
                return 1.1067206;
            case CNG:
                return 0.28263262;
            default:
                return 1.6;
        }
    }

    /**
     * Returns 3 for PETROL, DIESEL and unknown codes, and 2 for LPG and CNG.
     */
    public static int GetUnit(int FuelType) {
        switch (FuelType) {
            case PETROL:
            case DIESEL:
                return 3;
            case LPG:
            case CNG:
                return 2;
            default:
                return 3;
        }
    }
}
