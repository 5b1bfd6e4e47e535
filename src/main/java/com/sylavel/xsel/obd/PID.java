package com.sylavel.xsel.obd;

import com.sylavel.xsel.AppPreferences;
import com.sylavel.xsel.obd.custom.AirDensity;
import com.sylavel.xsel.obd.custom.AverageKmPerLiters;
import com.sylavel.xsel.obd.custom.AverageSpeed;
import com.sylavel.xsel.obd.custom.ComputedDistance;
import com.sylavel.xsel.obd.custom.FuelUsed;
import com.sylavel.xsel.obd.custom.KilometersPerLiters;
import com.sylavel.xsel.obd.custom.MassAirFlow;
import com.sylavel.xsel.obd.custom.MassFuelFlow;
import com.sylavel.xsel.obd.custom.TIntakePR;
import com.sylavel.xsel.obd.custom.VolumeAirFlow;
import com.sylavel.xsel.obd.custom.VolumetricEfficiency;
import com.sylavel.xsel.sys.FuelType;
import com.sylavel.xsel.sys.VehicleParameter;
import com.sylavel.xsel.utils.Constants;
import com.sylavel.xsel.utils.StplLog;
import com.sylavel.xsel.utils.Utils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * One entry of the PID list: a mode-01 PID read from the car (type 0xA0), the mode-03 trouble
 * codes (type 0xA3, pid 0xFF), a value computed from the others (type 0xF1) or one of the app's
 * own CSV columns (type 0x0A).
 */
public class PID implements Serializable {

    public static final char TYPE_APP = '\n';
    public static final char TYPE_CAR = '\u00a0';
    public static final char TYPE_DTC = '\u00a3';
    public static final char TYPE_COMPUTED = '\u00f1';

    private char mode;
    private char pid;
    private char pidType;
    private Object pidCmdResponse;

    // The computed values that add up over the trip, kept for the life of the process.
    private static Integer tripStartDistance = null;
    private static FuelUsed fuelUsed = new FuelUsed();
    private static ComputedDistance computedDistance = new ComputedDistance();
    private static AverageSpeed averageSpeed = null;

    public PID(char mode, char pid, char pidType) {
        this.mode = mode;
        this.pid = pid;
        this.pidType = pidType;
    }

    public char getMode() {
        return mode;
    }

    public char getPid() {
        return pid;
    }

    public char getPidType() {
        return pidType;
    }

    public String getPidName() {
        return getPIDName(pidType, pid);
    }

    public String getPidUnit() {
        String[] nameUnit = nameAndUnit(pidType, pid);
        return nameUnit == null ? "" : nameUnit[1];
    }

    public Object getPidCmdResponse() {
        return pidCmdResponse;
    }

    public void setPidCmdResponse(Object response) {
        pidCmdResponse = response;
    }

    /** The name the tiles and the CSV header show, or "Unknown PID". */
    public static String getPIDName(char pidType, char pid) {
        String[] nameUnit = nameAndUnit(pidType, pid);
        return nameUnit == null ? "Unknown PID" : nameUnit[0];
    }

    public static boolean isValidPID(char pid, char pidType) {
        return nameAndUnit(pidType, pid) != null;
    }

    public static PID getPIDFromList(Vector<PID> list, char pidType, char pid, char mode) {
        if (list == null) return null;
        for (PID item : list) {
            if (item.getPidType() == pidType && item.getPid() == pid && item.getMode() == mode) {
                return item;
            }
        }
        return null;
    }

    /** "PID 0x0C Engine RPM" for a known mode-01 PID, "PID 0x1F" for any other. */
    public static String getPIDName4LogByPIDValue(int pid) {
        String[] nameUnit = nameAndUnit(TYPE_CAR, (char) pid);
        return String.format("PID 0x%02X", pid) + (nameUnit == null ? "" : " " + nameUnit[0]);
    }

    /**
     * A computed PID's value from the other PIDs' current responses in the list; any other PID's
     * current response in the list.
     */
    public static Object calculateCustomPIDValue(VehicleParameter vehicleParameter, Vector<PID> list) throws Exception {
        if (vehicleParameter.getPidType() == TYPE_COMPUTED) {
            return computeValue(vehicleParameter.getPid(), list);
        }
        PID item = getPIDFromList(list, vehicleParameter.getPidType(), vehicleParameter.getPid(), vehicleParameter.getMode());
        return item == null ? null : item.getPidCmdResponse();
    }

    /**
     * The value of computed PID 0x01 to 0x10 (Integer for 0x01, Double for the others), or null
     * for trip distance without a distance reading or for an unknown PID.
     */
    static Object computeValue(char pid, Vector<PID> list) throws Exception {
        switch (pid) {
            case '\u0001': {
                PID distance = getPIDFromList(list, TYPE_CAR, '1', '\u0001');
                if (distance == null || !(distance.getPidCmdResponse() instanceof Number)) return null;
                int km = ((Number) distance.getPidCmdResponse()).intValue();
                if (tripStartDistance == null) tripStartDistance = km;
                return Integer.valueOf(km - tripStartDistance);
            }
            case '\f':
                computedDistance.setCurrentSpeedReading((int) value(list, '\r', 0), new Date());
                return computedDistance.getCurrentDistanceTravelledInKm();
            case '\r': {
                AverageKmPerLiters average = new AverageKmPerLiters();
                average.setDistanceTravelledInKm(computedDistance.getCurrentDistanceTravelledInKm());
                average.setFuelUsedInLiters(fuelUsed.getFuelUsedInLiters());
                return average.getAverageKmPerLiter();
            }
            case '\u000f':
                return fuelUsed.getFuelUsedInLiters() * FuelType.GetFuelCO2EmissionPerLiterInKg(AppPreferences.GetVehicleFuelType());
            case '\u0010':
                if (averageSpeed == null) {
                    averageSpeed = new AverageSpeed(Utils.parseDate(StplLog.getCsvLoggingStartTime(),
                            new SimpleDateFormat(Constants.DTS_FORMAT_TRIP_ID)));
                }
                averageSpeed.setTotalDistanceInKm(computedDistance.getCurrentDistanceTravelledInKm());
                averageSpeed.setElapsedTimeInHrs(new Date());
                return averageSpeed.getAvgSpeed();
        }

        // The obd/custom chain. Mass air flow is the car's MAF (g/s) when it answers 0x10, else
        // speed-density.
        int rpm = (int) value(list, '\f', 0);
        double barometricPressure = value(list, '3', Constants.DEFAULT_ABSOLUTE_BAROMETRIC_PRESSURE);
        double ratio = value(list, '4', Constants.DEFAULT_FUEL_AIR_EQUIVALENCE_RATIO);
        VolumetricEfficiency ve = new VolumetricEfficiency(rpm, false);
        TIntakePR intakePR = new TIntakePR(value(list, '\u000b', 0), barometricPressure);
        AirDensity airDensity = new AirDensity((int) value(list, '\u000f', Constants.DEFAULT_AMBIENT_AIR_TEMPERATURE), barometricPressure);
        VolumeAirFlow volumeAirFlow = new VolumeAirFlow(ve, rpm, intakePR, OBD2.GetEngineDisplacement());
        MassFuelFlow massFuelFlow;
        PID maf = getPIDFromList(list, TYPE_CAR, '\u0010', '\u0001');
        if (maf != null && maf.getPidCmdResponse() instanceof Number) {
            massFuelFlow = new MassFuelFlow(null, ratio);
            massFuelFlow.setMassAirFlow(((Number) maf.getPidCmdResponse()).doubleValue()
                    * Constants.CONVERSION_GRAMS_PER_SEC_TO_LB_PER_MIN);
        } else {
            massFuelFlow = new MassFuelFlow(new MassAirFlow(volumeAirFlow, airDensity), ratio);
        }
        KilometersPerLiters kpl = new KilometersPerLiters((int) value(list, '\r', 0),
                (int) value(list, 'F', Constants.DEFAULT_AMBIENT_AIR_TEMPERATURE), massFuelFlow);
        double kgCO2PerLitre = FuelType.GetFuelCO2EmissionPerLiterInKg(AppPreferences.GetVehicleFuelType());
        switch (pid) {
            case '\u0002': return ve.getVe();
            case '\u0003': return intakePR.gettIntakePR();
            case '\u0004': return airDensity.getAirDensity();
            case '\u0005': return volumeAirFlow.getVolumeAirFlow();
            case '\u0006': return massFuelFlow.getMassAirFlow();
            case '\u0007': return massFuelFlow.getMassFuelFlow();
            case '\b': return kpl.getLiterPer100km();
            case '\t': return fuelFlowCCPerMin(massFuelFlow);
            case '\n': return kpl.getKmpl();
            case '\u000b':
                fuelUsed.setCurrentFuelFlowReading(
                        fuelFlowCCPerMin(massFuelFlow) * Constants.CONVERSION_CC_PER_MIN_TO_CC_PER_SECONDS, new Date());
                return fuelUsed.getFuelUsedInLiters();
            case '\u000e': return kpl.getLiterPer100km() / 100.0 * kgCO2PerLitre * 1000.0;
            default: return null;
        }
    }

    /** lb/min over the fuel's lb/L gives L/min, times 1000 cc/min. */
    private static double fuelFlowCCPerMin(MassFuelFlow massFuelFlow) {
        return massFuelFlow.getMassFuelFlow()
                / FuelType.GetFuelWeightInPoundsPerLitre(AppPreferences.GetVehicleFuelType()) * 1000.0;
    }

    /** The current response of mode-01 PID pid in the list, or the default when there is none. */
    private static double value(Vector<PID> list, char pid, double defaultValue) {
        PID item = getPIDFromList(list, TYPE_CAR, pid, '\u0001');
        if (item == null || !(item.getPidCmdResponse() instanceof Number)) return defaultValue;
        return ((Number) item.getPidCmdResponse()).doubleValue();
    }

    private static String[] nameAndUnit(char pidType, char pid) {
        switch (pidType) {
            case TYPE_CAR:
                switch (pid) {
                    case '\u0000': return new String[]{"PIDs Supported 01-20", ""};
                    case '\u0004': return new String[]{"Engine Load", "%"};
                    case '\u0005': return new String[]{"Coolant Temperature", "°C"};
                    case '\u000b': return new String[]{"Intake Manifold Pressure", "kPa"};
                    case '\f': return new String[]{"Engine RPM", "rpm"};
                    case '\r': return new String[]{"Vehicle Speed", "km/h"};
                    case '\u000f': return new String[]{"Intake Air Temperature", "°C"};
                    case '\u0010': return new String[]{"Mass Air Flow", "g/s"};
                    case '1': return new String[]{"Distance Since Codes Cleared", "km"};
                    case '3': return new String[]{"Barometric Pressure", "kPa"};
                    case '4': return new String[]{"O2 Sensor Equivalence Ratio", ""};
                    case 'F': return new String[]{"Ambient Air Temperature", "°C"};
                    case 'Q': return new String[]{"ECU Fuel Type", ""};
                }
                return null;
            case TYPE_DTC:
                return pid == '\u00ff' ? new String[]{"Trouble Codes", ""} : null;
            case TYPE_COMPUTED:
                switch (pid) {
                    case '\u0001': return new String[]{"Trip Distance", "km"};
                    case '\u0002': return new String[]{"Volumetric Efficiency", "%"};
                    case '\u0003': return new String[]{"Intake Pressure Ratio", ""};
                    case '\u0004': return new String[]{"Air Density", "lb/cf"};
                    case '\u0005': return new String[]{"Volume Air Flow", "cf/min"};
                    case '\u0006': return new String[]{"Computed Mass Air Flow", "lb/min"};
                    case '\u0007': return new String[]{"Mass Fuel Flow", "lb/min"};
                    case '\b': return new String[]{"Litres per 100 km", "L/100km"};
                    case '\t': return new String[]{"Fuel Flow", "cc/min"};
                    case '\n': return new String[]{"Km/L", "km/l"};
                    case '\u000b': return new String[]{"Fuel Used", "L"};
                    case '\f': return new String[]{"Distance", "km"};
                    case '\r': return new String[]{"Average Km/L", "km/l"};
                    case '\u000e': return new String[]{"CO2 per km", "g/km"};
                    case '\u000f': return new String[]{"CO2", "kg"};
                    case '\u0010': return new String[]{"Average Speed", "km/h"};
                }
                return null;
            case TYPE_APP:
                switch (pid) {
                    case '\u00a1': return new String[]{"Time Stamp", ""};
                    case '\u00a2': return new String[]{"Trip Start", ""};
                    case '\u00a3': return new String[]{"Vehicle Number", ""};
                    case '\u00a4': return new String[]{"Profile Name", ""};
                    case '\u00a5': return new String[]{"Fuel Type", ""};
                    case '\u00a6': return new String[]{"Engine Displacement", "L"};
                    case '\u00a7': return new String[]{"Account Name", ""};
                    case '\u00a8': return new String[]{"Phone Bluetooth Name", ""};
                    case '\u00a9': return new String[]{"Adapter Name", ""};
                    case '\u00aa': return new String[]{"Adapter Address", ""};
                    case '\u00ab': return new String[]{"Phone Battery Level", "%"};
                    case '\u00ac': return new String[]{"Longitude", "°"};
                    case '\u00ad': return new String[]{"Latitude", "°"};
                }
                return null;
        }
        return null;
    }
}
