/*
 * Maps fuel codes to per-fuel constants, and a display name to its code. Each constant lookup
 * switches on the code and falls back to the PETROL value for any code it does not list,
 * NOT_AVAILABLE included, so callers always get a usable number. The name lookup reads two
 * parallel string-array resources, one of names and one of numeric codes, and matches them by
 * index.
 */
package com.sylavel.xsel.sys;

import android.content.Context;

import com.sylavel.xsel.R;
import com.sylavel.xsel.utils.Constants;

/**
* FuelType.java
* <p/>
* This file contains definitions for supported engine fuel types.
*/

public class FuelType {
    /**
     * The codes are not contiguous: 0x02 and 0x03 have no constant here, so the default branches
     * handle them like any unknown code.
     */
    public static final int NOT_AVAILABLE = 0x00;
    public static final int PETROL = 0x01;
    public static final int DIESEL = 0x04;
    public static final int LPG = 0x05;
    public static final int CNG = 0x06;

    public static int GetVehicleFuelTypeFromName(Context context,String FuelTypeName) {
        // 1 equals PETROL's code and is the result for an unmatched name or any failure.
        int retval = 1;
        try {
            String[] fuelNamesArray = context.getResources().getStringArray(R.array.fuelTypeNamesArray);
            String[] vehicleFuelTypeArray = context.getResources().getStringArray(R.array.fuelTypeValuesArray);
            int i = -1;
            if (vehicleFuelTypeArray != null) {
                // Stops at the first exact, case-sensitive match; a null name never matches, and
                // with no match i ends at the names array length.
                for (i = 0; i < fuelNamesArray.length; i++) {
                    if (fuelNamesArray[i].equals(FuelTypeName)) {
                        break;
                    }
                }
            }
            // Parses the code at the matched index, e.g. a name found at index 2 returns the
            // parsed value at index 2 of the codes array. When both arrays have the same length,
            // an unmatched name leaves i past the end, so 1 is returned.
            return ((vehicleFuelTypeArray != null) && (i >= 0) && (i < vehicleFuelTypeArray.length)) ? Integer.parseInt(vehicleFuelTypeArray[i]) : retval;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retval;
    }

    public static double GetFuelCO2EmissionPerLiterInKg(int FuelType) {
        switch (FuelType) {
            case PETROL:
                return Constants.PETROL_CO2_EMISSION_KG_PER_LITER;
            case DIESEL:
                return Constants.DIESEL_CO2_EMISSION_KG_PER_LITER;
            case LPG:
                return Constants.LPG_CO2_EMISSION_KG_PER_LITER;
            case CNG:
                return Constants.CNG_CO2_EMISSION_KG_PER_LITER;
            default:
                return Constants.PETROL_CO2_EMISSION_KG_PER_LITER;
        }
    }

    public static double GetFuelStoichiometricAirFuelRatio(int FuelType) {
        switch (FuelType) {
            case PETROL:
                return Constants.STOICHIOMETRIC_AIR_FUEL_RATIO_PETROL;
            case DIESEL:
                return Constants.STOICHIOMETRIC_AIR_FUEL_RATIO_DIESEL;
            case LPG:
                return Constants.STOICHIOMETRIC_AIR_FUEL_RATIO_LPG;
            case CNG:
                return Constants.STOICHIOMETRIC_AIR_FUEL_RATIO_CNG;
            default:
                return Constants.STOICHIOMETRIC_AIR_FUEL_RATIO_PETROL;
        }
    }

    public static double GetFuelWeightInPoundsPerLitre(int FuelType) {
        switch (FuelType) {
            case PETROL:
                return Constants.PETROL_WEIGHT_POUNDS_PER_LITER;
            case DIESEL:
                return Constants.DIESEL_WEIGHT_POUNDS_PER_LITER;
            case LPG:
                return Constants.LPG_WEIGHT_POUNDS_PER_LITER;
            case CNG:
                return Constants.CNG_WEIGHT_POUNDS_PER_LITER;
            default:
                return Constants.PETROL_WEIGHT_POUNDS_PER_LITER;
        }
    }

    /**
     * Returns Constants.UNIT_LITER for PETROL, DIESEL and unknown codes, and
     * Constants.UNIT_KILOGRAM for LPG and CNG.
     */
    public static int GetUnit(int FuelType) {
        switch (FuelType) {
            case PETROL:
            case DIESEL:
                return Constants.UNIT_LITER;
            case LPG:
            case CNG:
                return Constants.UNIT_KILOGRAM;
            default:
                return Constants.UNIT_LITER;
        }
    }
}
