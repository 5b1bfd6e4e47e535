package com.sylavel.xsel;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sylavel.xsel.io.BTCommThread;
import com.sylavel.xsel.io.NetworkState;
import com.sylavel.xsel.io.UploadLogThread;
import com.sylavel.xsel.io.db.DBHelper;
import com.sylavel.xsel.location.GpsLocationTracker;
import com.sylavel.xsel.obd.DTCCode;
import com.sylavel.xsel.obd.OBD2;
import com.sylavel.xsel.obd.PID;
import com.sylavel.xsel.sys.BatteryInfo;
import com.sylavel.xsel.sys.PIDListManager;
import com.sylavel.xsel.sys.VehicleParameter;
import com.sylavel.xsel.sys.VoiceAlertsListener;
import com.sylavel.xsel.sys.VoiceAlertsManager;
import com.sylavel.xsel.ui.AutoResizeTextView;
import com.sylavel.xsel.utils.Constants;
import com.sylavel.xsel.utils.StplLog;
import com.sylavel.xsel.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.UUID;
import java.util.Vector;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link BluetoothFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class BluetoothFragment extends Fragment implements VoiceAlertsListener
{
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    private AutoResizeTextView statusTextView = null;
    private BluetoothAdapter bluetoothAdapter;
    private static final int DISCOVERABLE_DURATION = 300;
    private SharedPreferences defaultSharedPrefs;
    private SharedPreferences sharedPreferences;
    private UUID myUUID;
    private boolean preferencesChanged = false;

    private final String UUID_STRING_WELL_KNOWN_SPP =
            "00001101-0000-1000-8000-00805F9B34FB";

    private BTCommunicationThread btCommunicationThread = null;
    private UIUpdateThread uiUpdateThread = null;

    private double kplVal = 0;
    private double fuelCCMin = 0;
    private double fuelUsed = 0;
    private double computedDistance = 0;
    private double avgKmPerLiter = 0;
    private double CO2EmissionInGramsPerKm = 0;
    private double CO2EmissionInKg = 0;
    private int rpmVal = 0;
    private int loadVal = 0;
    private int coolantTempVal = 0;
    private int speedVal = 0;
    private long distanceTravelledVal = 0;
    private long tripDistanceVal = 0;
    private boolean testAllPIDs = false;
    private double kplValVoiceAlert = 0;

    private PIDListManager pidListManager = null;
    private UploadLogThread uploadLogThread = null;
    private NetworkState networkState = null;
    private TextToSpeech textToSpeech = null;
    public static BatteryInfo batteryInfo;
    private VoiceAlertsManager voiceAlertsManager = null;
    private GpsLocationTracker gpsLocationTracker = null;

    private void initPIDListManager()
    {
        if(pidListManager == null)
            pidListManager = new PIDListManager();

        try {
            if(pidListManager.getVehicleParameters().size() == 0)
            {
                pidListManager.addVehicleParameter(new VehicleParameter(PID.TYPE_COMPUTED, '\u0001', '\n', 1));
                pidListManager.addVehicleParameter(new VehicleParameter(PID.TYPE_COMPUTED, '\u0001', '\t', 2));
                pidListManager.addVehicleParameter(new VehicleParameter(PID.TYPE_COMPUTED, '\u0001', '\u000b', 3));
                pidListManager.addVehicleParameter(new VehicleParameter(PID.TYPE_COMPUTED, '\u0001', '\f', 4));
                pidListManager.addVehicleParameter(new VehicleParameter(PID.TYPE_COMPUTED, '\u0001', '\r', 5));
                pidListManager.addVehicleParameter(new VehicleParameter(PID.TYPE_COMPUTED, '\u0001', '\u000f', 6));
                pidListManager.addVehicleParameter(new VehicleParameter(PID.TYPE_COMPUTED, '\u0001', '\u0010'));

                pidListManager.addVehicleParameter(new VehicleParameter(PID.TYPE_CAR, '\u0001', '\u0005', 7));
                pidListManager.addVehicleParameter(new VehicleParameter(PID.TYPE_CAR, '\u0001', '\r', 8));

                pidListManager.addVehicleParameter(new VehicleParameter(PID.TYPE_APP, '\u0001', '\u00a2'));
                pidListManager.addVehicleParameter(new VehicleParameter(PID.TYPE_APP, '\u0001', '\u00a3'));
                pidListManager.addVehicleParameter(new VehicleParameter(PID.TYPE_APP, '\u0001', '\u00a4'));
                pidListManager.addVehicleParameter(new VehicleParameter(PID.TYPE_APP, '\u0001', '\u00a5'));
                pidListManager.addVehicleParameter(new VehicleParameter(PID.TYPE_APP, '\u0001', '\u00a6'));
                pidListManager.addVehicleParameter(new VehicleParameter(PID.TYPE_APP, '\u0001', '\u00a7'));
                pidListManager.addVehicleParameter(new VehicleParameter(PID.TYPE_APP, '\u0001', '\u00a8'));
                pidListManager.addVehicleParameter(new VehicleParameter(PID.TYPE_APP, '\u0001', '\u00a9'));
                pidListManager.addVehicleParameter(new VehicleParameter(PID.TYPE_APP, '\u0001', '\u00aa'));
                pidListManager.addVehicleParameter(new VehicleParameter(PID.TYPE_APP, '\u0001', '\u00ab'));
                pidListManager.addVehicleParameter(new VehicleParameter(PID.TYPE_APP, '\u0001', '\u00ac'));
                pidListManager.addVehicleParameter(new VehicleParameter(PID.TYPE_APP, '\u0001', '\u00ad'));

                pidListManager.addVehicleParameter(new VehicleParameter(PID.TYPE_DTC, '\u0003', '\u00ff'));

                Collections.sort(pidListManager.getPIDList(),new PIDComparator());
                OBD2.CreateCSVLogHeader(pidListManager.getPIDList());
            }
            startUploadThread();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            StplLog.appendLog(StplLog.LEVEL_ERROR, "initPIDListManager(): " + e.toString());
        }
    }

    public void initGpsLocationTracker(Context context)
    {
        if(gpsLocationTracker == null)
        {
            gpsLocationTracker = new GpsLocationTracker(context);
        }
    }

    public BluetoothFragment()
    {
        if(networkState == null) networkState = new NetworkState();
        if(batteryInfo == null) batteryInfo = new BatteryInfo();
        if(voiceAlertsManager == null) voiceAlertsManager = new VoiceAlertsManager();
    }

    @Override
    public void onReceivedKPLAlert(String alertMessage)
    {
        if(textToSpeech != null)
        {
            textToSpeech.speak(alertMessage, TextToSpeech.QUEUE_FLUSH, null);
        }
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment BluetoothFragment.
     */
    public static BluetoothFragment newInstance(String param1, String param2) {
        BluetoothFragment fragment = new BluetoothFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        try {
            defaultSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            sharedPreferences = getContext().getSharedPreferences(Constants.STPL_PREFERENCES, Context.MODE_PRIVATE);
            myUUID = UUID.fromString(UUID_STRING_WELL_KNOWN_SPP);
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter == null) {
                mListener.onReceiveBTStatusMessage("Bluetooth is not supported on this hardware platform");
            }
            if(textToSpeech == null) {
                textToSpeech = new TextToSpeech(getActivity().getApplicationContext(), new TextToSpeech.OnInitListener() {
                    @Override
                    public void onInit(int status) {
                        if (status != TextToSpeech.ERROR) {
                            textToSpeech.setLanguage(Locale.US);
                        }
                    }
                });
            }
            if(voiceAlertsManager != null) voiceAlertsManager.setVoiceAlertsListener(this);

            AppPreferences.SetAppContext(getContext());
            AppPreferences.SetDefaultSharedPreferences(defaultSharedPrefs);
        } catch (Exception ex) {
            StplLog.Debug("Error: " + ex.getMessage());
            StplLog.appendLog(StplLog.LEVEL_ERROR, "BTF onCreate Error: " + ex.getMessage());
        }
        // Retain this fragment across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_bluetooth, container, false);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }

        getActivity().registerReceiver(this.batteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        StplLog.Debug("BluetoothFragment", "onAttach()........Yes");
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        StplLog.Debug("BluetoothFragment", "onDetach()........Yes");
        getActivity().unregisterReceiver(this.batteryInfoReceiver);
        if(isRemoving())
        {
            mListener = null;
            StplLog.Debug("BluetoothFragment", "isRemoving()........Yes");
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if(textToSpeech != null) textToSpeech.shutdown();
        StplLog.Debug("BluetoothFragment", "onDestroy()........Yes");
    }

    private boolean checkReadWritePermissions()
    {
        boolean hasReadPermission = false, hasWritePermission = false;

        hasWritePermission = Utils.HasWriteExternalStoragePermission(getActivity().getApplicationContext());
        hasReadPermission = Utils.HasReadExternalStoragePermission(getActivity().getApplicationContext());

        if(hasReadPermission && hasWritePermission) return true;

        if(!hasWritePermission)
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Constants.EXTERNAL_STORAGE_WRITE_REQUEST_CODE);
        else if(!hasReadPermission)
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, Constants.EXTERNAL_STORAGE_READ_REQUEST_CODE);

        return false;
    }

    public void setStatusText(String statusText)
    {
        statusTextView = (AutoResizeTextView) getView().findViewById(R.id.status_view);
        if (statusTextView != null) {
            statusTextView.setText(statusText);
        }
    }

    public void setStatusTextColor(int color)
    {
        statusTextView = (AutoResizeTextView) getView().findViewById(R.id.status_view);
        if (statusTextView != null) {
            statusTextView.setTextColor(color);
        }
    }

    public void setStatusTextBackgroundColor(int color)
    {
        statusTextView = (AutoResizeTextView) getView().findViewById(R.id.status_view);
        if (statusTextView != null) {
            statusTextView.setBackgroundColor(color);
        }
    }

    public String getStatusText()
    {
        statusTextView = (AutoResizeTextView) getView().findViewById(R.id.status_view);
        return  statusTextView.getText().toString();
    }

    public void setPreferencesChanged(boolean preferencesChanged)
    {
        this.preferencesChanged = preferencesChanged;
    }

    private boolean isPreferencesChanged()
    {
        return this.preferencesChanged;
    }

    private void updatePreferences()
    {
        if(AppPreferences.HasPreferencesChanged())
        {
            AppPreferences.Update();

            OBD2.SetEngineDisplacement(AppPreferences.GetEngineDisplacement());
            voiceAlertsManager.setAlertsEnabled(AppPreferences.IsVoiceAlertsEnable());
            voiceAlertsManager.setAlertFreqInMillisec(AppPreferences.GetVoiceAlertsFreq() * 60 * 1000);
            voiceAlertsManager.setTargetMedianKPL(AppPreferences.GetMedialKPL());
            if(voiceAlertsManager.isAlertsEnabled())
            {
                if(!voiceAlertsManager.isAlive())
                    voiceAlertsManager.start();
            }
            AppPreferences.SetPreferencesChanged(false);
            setUIInitialized(false);
        }
        if(AppPreferences.HasOBD2BTDeviceChanged())
        {
            if(isBluetoothConnectionThreadRunning())
            {
                setReConnectBluetooth();
            }
            else
            {
                startBluetoothConnection();
            }
            AppPreferences.SetOBD2BTDeviceChanged(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == Constants.ENABLE_BT_REQUEST_CODE)
        {
            if(resultCode == Activity.RESULT_OK)
            {
                mListener.onReceiveBTStatusMessage("Bluetooth is now enabled.Scanning for remote Bluetooth devices...");
                discoverDevices();
                startBluetoothConnection();
            }
            else
                mListener.onReceiveBTStatusMessage("Bluetooth is not enabled.");
        }
        else if(requestCode == Constants.DISCOVERABLE_BT_REQUEST_CODE)
        {
            if(resultCode == DISCOVERABLE_DURATION)
            {
                mListener.onReceiveBTStatusMessage("Your device is now discoverable by other devices for " +
                        DISCOVERABLE_DURATION +
                        " seconds");
            }
            else
                mListener.onReceiveBTStatusMessage("Fail to enable discoverability on your device.");
        }
    }

    protected void startBluetoothIntent()
    {
        if (bluetoothAdapter == null)
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (bluetoothAdapter == null)
        {
            mListener.onReceiveBTStatusMessage("Your device does not support Bluetooth.");
            return;
        }

        if (!bluetoothAdapter.isEnabled())
        {
            Intent enableBTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBTIntent, Constants.ENABLE_BT_REQUEST_CODE);
        }
    }

    protected void makeDiscoverable()
    {
        Intent getVisible = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
        getVisible.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, DISCOVERABLE_DURATION);
        startActivityForResult(getVisible, Constants.DISCOVERABLE_BT_REQUEST_CODE);
    }

    protected void discoverDevices()
    {
        boolean rcode = bluetoothAdapter.startDiscovery();
        if(rcode)
            mListener.onReceiveBTStatusMessage("Discovering other bluetooth devices...");
        else
            mListener.onReceiveBTStatusMessage("Discovery failed to start.");
    }

    public void startBluetoothConnection()
    {
        try
        {
            if(bluetoothAdapter.isEnabled())
            {
                if(btCommunicationThread == null || btCommunicationThread.getState() == Thread.State.TERMINATED)
                       btCommunicationThread = new BTCommunicationThread();
                if(btCommunicationThread.isAlive() && !btCommunicationThread.isThreadPaused())
                    mListener.onReceiveBTStatusMessage("Already Connected.");
                else
                if(btCommunicationThread.getState() == Thread.State.NEW)
                    btCommunicationThread.start();
                else
                    btCommunicationThread.resumeThreadRunning();
            }
        }
        catch (Exception ex)
        {
            StplLog.DebugException(ex.toString());
            StplLog.appendLog(StplLog.LEVEL_ERROR, "startBluetoothConnection(): " + ex.toString());
        }
    }

    public void closeBluetoothConnection()
    {
        if(btCommunicationThread != null && btCommunicationThread.isThreadRunning())
        {
            try {
                btCommunicationThread.pauseThreadRunning();
            } catch (Exception e) {
                e.printStackTrace();
                StplLog.DebugException(e.toString());
                StplLog.appendLog(StplLog.LEVEL_ERROR, "closeBluetoothConnection(): " + e.toString());
            }
        }
    }

    public boolean isBluetoothConnectionThreadRunning()
    {
        if(btCommunicationThread == null) return false;

        return (btCommunicationThread.isThreadPaused()) ? false : true;
    }

    public void setReConnectBluetooth()
    {
        if(btCommunicationThread != null)
        {
            btCommunicationThread.setReConnectBluetooth();
        }
    }

    public void stopBluetoothConnectionThread()
    {
        try {
            if (btCommunicationThread != null && btCommunicationThread.isAlive()) {
                btCommunicationThread.stopThreadRunning();
                btCommunicationThread.join();
                btCommunicationThread = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            StplLog.DebugException(e.toString());
            StplLog.appendLog(StplLog.LEVEL_ERROR, "stopBluetoothConnectionThread(): " + e.toString());
        }
    }

    public void startUploadThread()
    {
        try {
            NetworkState.setIsConnected(networkState.isOnline(getContext()));
            if (uploadLogThread == null) {
                uploadLogThread = new UploadLogThread();
                uploadLogThread.start();
            } else {
                if (!uploadLogThread.isAlive()) {
                    uploadLogThread = new UploadLogThread();
                    uploadLogThread.start();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            StplLog.DebugException(e.toString());
            StplLog.appendLog(StplLog.LEVEL_ERROR, "startUploadThread(): " + e.toString());
        }
    }

    public boolean hasMoreToUpload()
    {
        if(uploadLogThread != null && uploadLogThread.isAlive())
        {
            return uploadLogThread.hasMoreToUpload();
        }
        return false;
    }

    public void pausedUploadThread()
    {
        if(uploadLogThread != null && uploadLogThread.isAlive())
        {
            uploadLogThread.setPaused(true);
        }
    }

    public void resumeUploadThread()
    {
        if(uploadLogThread != null && uploadLogThread.isAlive())
        {
            uploadLogThread.setPaused(false);
        }
    }

    public void stopUploadThread()
    {
        try
        {
            if(uploadLogThread != null && uploadLogThread.isAlive())
            {
                uploadLogThread.stopThread();
                uploadLogThread.join();
                uploadLogThread = null;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            StplLog.DebugException(e.toString());
            StplLog.appendLog(StplLog.LEVEL_ERROR, "stopUploadThread(): " + e.toString());
        }
    }

    public void stopVoiceAlertsThread()
    {
        try {
            if (voiceAlertsManager != null && voiceAlertsManager.isAlive()) {
                voiceAlertsManager.stopThread();
                voiceAlertsManager.join();
                voiceAlertsManager = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            StplLog.DebugException(e.toString());
            StplLog.appendLog(StplLog.LEVEL_ERROR, "stopVoiceAlertsThread(): " + e.toString());
        }
    }

    public void speak(String text)
    {
        textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null);
    }

    public void setUIInitialized(boolean uiInitialized)
    {
        btCommunicationThread.setHasUIInitialized(uiInitialized);
    }

    public void setTestAllPIDs(boolean testAllPIDs)
    {
        this.testAllPIDs = testAllPIDs;
    }

    private BroadcastReceiver batteryInfoReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            batteryInfo.setLevel(intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0));
            batteryInfo.setStatus(intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0));
            batteryInfo.setHealth(intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0));
            batteryInfo.setTemperature(intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0));
            batteryInfo.setVoltageMillivolts(intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0));

            StplLog.Debug("Battery Level: " + batteryInfo.getLevel() + "%");
        }
    };

    public void updatePIDsUI()
    {
        try {
            Vector<VehicleParameter> vehicleParameters = pidListManager.getVehicleParameters();
            for(int i = 0; i < vehicleParameters.size(); i++)
            {
                VehicleParameter vehicleParameter = vehicleParameters.elementAt(i);

                String pidName = vehicleParameter.getPIDName();
                String unit = vehicleParameter.getPIDUnit();
                int uiBlockNum = vehicleParameter.getPidUIBlockNumber();

                PID pid = PID.getPIDFromList(pidListManager.getPIDList (), vehicleParameter.getPidType(), vehicleParameter.getPid(), vehicleParameter.getMode());
                if(pid == null)
                {
                    StplLog.Debug("VehicleParameter PID is null @@@, " + PID.getPIDName(vehicleParameter.getPidType(), vehicleParameter.getPid()));
                    continue;
                }

                switch (vehicleParameter.getPidType())
                {
                    case PID.TYPE_CAR:
                    {
                        switch (vehicleParameter.getPid())
                        {
                            case '\f':
                                mListener.onReceivedRPM(uiBlockNum, pidName, unit, rpmVal);
                                break;
                            case '\r':
                                mListener.onReceivedVehicleSpeed(uiBlockNum, pidName, unit, speedVal);
                                break;
                            case '\u0004':
                                mListener.onReceivedEngineLoad(uiBlockNum, pidName, unit, loadVal);
                                break;
                            case '\u0005':
                                mListener.onReceivedEngineCoolantTemperature(uiBlockNum, pidName, unit, coolantTempVal);
                                break;
                        }
                    }
                    break;
                    case PID.TYPE_COMPUTED:
                    {
                        switch (vehicleParameter.getPid())
                        {
                            case '\n':
                                mListener.onReceivedKMPL(uiBlockNum, pidName, unit, kplVal);
                                break;
                            case '\t':
                                mListener.onReceivedFuelFlow(uiBlockNum, pidName, unit, fuelCCMin);
                                break;
                            case '\u000b':
                                mListener.onReceivedFuelUsed(uiBlockNum, pidName, unit, fuelUsed);
                                break;
                            case '\f':
                                mListener.onReceivedComputedDistance(uiBlockNum, pidName, unit, computedDistance);
                                break;
                            case '\r':
                                mListener.onReceivedAverageKilometersPerLiter(uiBlockNum, pidName, unit, avgKmPerLiter);
                                break;
                            case '\u000e':
                                mListener.onReceivedCO2EmissionGramsPerKm(uiBlockNum, pidName, unit, CO2EmissionInGramsPerKm);
                                break;
                            case '\u000f':
                                mListener.onReceivedCO2EmissionInKg(uiBlockNum, pidName, unit, CO2EmissionInKg);
                                break;
                            case '\u0001':
                                mListener.onReceivedTripDistance(uiBlockNum, pidName, unit, tripDistanceVal);
                                break;
                        }
                    }
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            StplLog.appendLog(StplLog.LEVEL_ERROR, "updatePIDsUI(): " + e.toString());
        }
    }

    public void setCurrentPIDReadings() throws Exception
    {
        Vector<VehicleParameter> vehicleParameters = pidListManager.getVehicleParameters();
        for(int i = 0; i < vehicleParameters.size(); i++)
        {
            VehicleParameter vehicleParameter = vehicleParameters.elementAt(i);

            String pidName = vehicleParameter.getPIDName();
            String unit = vehicleParameter.getPIDUnit();
            int uiBlockNumber = vehicleParameter.getPidUIBlockNumber();
            PID pid = PID.getPIDFromList(pidListManager.getPIDList (), vehicleParameter.getPidType(), vehicleParameter.getPid(), vehicleParameter.getMode());
            if(pid == null)
            {
                StplLog.Debug("VehicleParameter PID is null @@@, " + PID.getPIDName(vehicleParameter.getPidType(), vehicleParameter.getPid()));
                continue;
            }

            Object pidResponse = pid.getPidCmdResponse();
            if(pidResponse == null)
            {
                StplLog.Debug("VehicleParameter RSP null, " + PID.getPIDName(vehicleParameter.getPidType(), vehicleParameter.getPid()));
                continue;
            }

            switch (vehicleParameter.getPidType())
            {
                case PID.TYPE_CAR:
                {
                    switch (vehicleParameter.getPid())
                    {
                        case '\f':
                            rpmVal = (Integer) pidResponse;
                            mListener.onReceivedRPM(uiBlockNumber, pidName, unit, rpmVal);
                            break;
                        case '\r':
                            speedVal = (Integer) pidResponse;
                            mListener.onReceivedVehicleSpeed(uiBlockNumber, pidName, unit, speedVal);
                            break;
                        case '\u0004':
                            loadVal = (Integer) pidResponse;
                            mListener.onReceivedEngineLoad(uiBlockNumber, pidName, unit, loadVal);
                            break;
                        case '\u0005':
                            coolantTempVal = (Integer) pidResponse;
                            mListener.onReceivedEngineCoolantTemperature(uiBlockNumber, pidName, unit, coolantTempVal);
                            break;
                    }
                }
                break;
                case PID.TYPE_COMPUTED:
                {
                    switch (vehicleParameter.getPid())
                    {
                        case '\n':
                            kplVal = (Double) pidResponse;
                            mListener.onReceivedKMPL(uiBlockNumber, pidName, unit, kplVal);
                            kplValVoiceAlert = kplVal;
                            if(voiceAlertsManager.alertsEnabled && speedVal > 0)
                                voiceAlertsManager.enqueueKPLValue(kplValVoiceAlert);
                            break;
                        case '\t':
                            fuelCCMin = (Double) pidResponse;
                            mListener.onReceivedFuelFlow(uiBlockNumber, pidName, unit, fuelCCMin);
                            break;
                        case '\u000b':
                            fuelUsed = (Double) pidResponse;
                            mListener.onReceivedFuelUsed(uiBlockNumber, pidName, unit, fuelUsed);
                            break;
                        case '\f':
                            computedDistance = (Double) pidResponse;
                            mListener.onReceivedComputedDistance(uiBlockNumber, pidName, unit, computedDistance);
                            break;
                        case '\r':
                            avgKmPerLiter = (Double) pidResponse;
                            mListener.onReceivedAverageKilometersPerLiter(uiBlockNumber, pidName, unit, avgKmPerLiter);
                            break;
                        case '\u000e':
                            CO2EmissionInGramsPerKm = (Double) pidResponse;
                            mListener.onReceivedCO2EmissionGramsPerKm(uiBlockNumber, pidName, unit, CO2EmissionInGramsPerKm);
                            break;
                        case '\u000f':
                            CO2EmissionInKg = (Double) pidResponse;
                            mListener.onReceivedCO2EmissionInKg(uiBlockNumber, pidName, unit, CO2EmissionInKg);
                            break;
                        case '\u0001':
                            tripDistanceVal = (Integer) pidResponse;
                            mListener.onReceivedTripDistance(uiBlockNumber, pidName, unit, tripDistanceVal);
                            break;
                    }
                }
                break;
                case PID.TYPE_DTC:
                {
                    switch(vehicleParameter.getPid())
                    {
                        case '\u00ff':
                        {
                            Vector<DTCCode> dtcVector = (Vector<DTCCode>) pidResponse;
                            if(dtcVector != null && dtcVector.size() > 0)
                            {
                                DBHelper databaseAdapter = new DBHelper(getActivity().getApplicationContext(),
                                        Constants.DATABASE_XSELDB, null, Constants.SQLITE_DB_VERSION);

                                for(DTCCode dtcCode : dtcVector)
                                {
                                    databaseAdapter.addDTCLog(dtcCode);
                                }
                                databaseAdapter.close();
                            }

                            mListener.onReceivedDTCCode(dtcVector);
                        }
                    }
                }
            }
        }
    }

    private class BTCommunicationThread extends Thread
    {
        private volatile boolean isRunning = false;
        private boolean isBTConnected = false;
        private boolean hasStreamsOpened = false;
        private volatile boolean nowWait = false;
        private volatile boolean reConnect = false;
        private boolean hasUIInitialized = false;

        private BluetoothSocket bluetoothSocket = null;
        private BluetoothDevice bluetoothDevice = null;
        private InputStream connectedInputStream = null;
        private OutputStream connectedOutputStream = null;
        private String bluetoothDeviceMAC = null;
        private String bluetoothDeviceName = null;

        private OBD2 obd2 = null;
        private BTCommThread btCommThread = null;

        public BTCommunicationThread()
        {
            nowWait = false;
            isRunning = false;
            isBTConnected = false;
            hasStreamsOpened = false;
            reConnect = false;
            hasUIInitialized = false;
        }

        @Override
        public void run()
        {
            StplLog.Debug("BTCommunicationThread - Started");
            try
            {
                isRunning = true;

                AppPreferences.SetPreferencesChanged(true);
                updatePreferences();

                initPIDListManager();

                while (isRunning)
                {
                    updatePreferences();
                    if(nowWait)
                    {
                        // Paused: nothing to do until resumed.
                    }
                    else
                    {
                        if(!hasUIInitialized)
                        {
                            mListener.onReceivedInitUI();
                            sleep(1000);
                        }

                        if(obd2 == null)
                            obd2 = new OBD2();

                        if(!isBTConnected)
                        {
                            bluetoothDeviceMAC = AppPreferences.GetSelectedOBD2BTDevice();
                            if(bluetoothDeviceMAC != null)
                            {
                                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                                bluetoothDevice = bluetoothAdapter.getRemoteDevice(bluetoothDeviceMAC);
                                StplLog.Debug("BTCommunicationThread", "ATTEMPTING TO CONNECT TO REMOTE DEVICE : " + bluetoothDeviceMAC);
                                StplLog.appendLog(StplLog.LEVEL_CONNECT, "ATTEMPTING TO CONNECT TO REMOTE DEVICE : " + bluetoothDeviceMAC);
                                mListener.onReceiveBTStatusMessage("CONNECTING TO DEVICE [ " + bluetoothDeviceMAC + " ]");

                                updatePIDsUI();

                                if (bluetoothDevice != null)
                                {
                                    bluetoothDeviceName = bluetoothDevice.getName();
                                    try
                                    {
                                        sleep(1000);
                                        StplLog.Debug("BTCommunicationThread", "UUID-----> : " + myUUID);
                                        if(bluetoothSocket == null)
                                            bluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(myUUID);
                                        bluetoothAdapter.cancelDiscovery();
                                        bluetoothSocket.connect();
                                        isBTConnected = true;
                                        StplLog.appendLog(StplLog.LEVEL_CONNECT, "Connected TO REMOTE DEVICE : " + bluetoothDeviceMAC);
                                        mListener.onReceiveBTStatusMessage("CONNECTION SUCCESS : [ " + bluetoothDeviceMAC + " ]");
                                        sleep(1000);
                                    }
                                    catch (IOException e)
                                    {
                                        e.printStackTrace();
                                        StplLog.Debug("BTCommunicationThread", "Error> ATTEMPTING TO CONNECT TO REMOTE DEVICE : [ " + bluetoothDeviceMAC + " ] Err: " + e.toString());
                                        StplLog.appendLog(StplLog.LEVEL_CONNECT, "Error ATTEMPTING TO CONNECT TO REMOTE DEVICE [ " + bluetoothDeviceMAC + " ] Error: " + e.toString());
                                        closeStreams();
                                        closeSocket();
                                        mListener.onReceiveBTStatusMessage("FAILED TO CONNECT TO DEVICE [ " + bluetoothDeviceMAC + " ]");
                                        sleep(1000);
                                        continue;
                                    }
                                }
                                else
                                    continue;
                            }
                            else
                            {
                                mListener.onReceiveBTStatusMessage("Please select paired bluetooth OBD device from settings.");
                                sleep(3000);
                                continue;
                            }
                        }
                        //-----------------------
                        if(!hasStreamsOpened && isBTConnected)
                        {
                            try
                            {
                                connectedInputStream = bluetoothSocket.getInputStream();
                                connectedOutputStream = bluetoothSocket.getOutputStream();
                                if(connectedInputStream != null && connectedOutputStream != null)
                                {
                                    hasStreamsOpened = true;
                                    StplLog.Debug("BTCommunicationThread",  "#Streams Opened.");
                                    StplLog.appendLog(StplLog.LEVEL_CONNECT, "I/O Streams() Opened.");
                                }
                                else
                                {
                                    StplLog.Debug("BTCommunicationThread",  "#Streams failed to open.");
                                    StplLog.appendLog(StplLog.LEVEL_CONNECT, "I/O Streams() failed to open.");
                                }
                            }
                            catch (IOException e)
                            {
                                e.printStackTrace();
                                StplLog.Debug("BTCommunicationThread", "Error> getIput/getOutput Streams: Err: " + e.toString());
                                StplLog.appendLog(StplLog.LEVEL_CONNECT, "Error> get I/O Streams() Error: "  + e.toString());
                                sleep(1000);
                                continue;
                            }

                            if(btCommThread == null)
                            {
                                btCommThread = new BTCommThread(connectedInputStream, connectedOutputStream);
                                btCommThread.start();
                            }
                            if(btCommThread != null)
                            {
                                btCommThread.setInputStream(connectedInputStream);
                                btCommThread.setOutputStream(connectedOutputStream);
                            }
                            if(obd2 == null) obd2 = new OBD2();
                            if(obd2 != null)
                            {
                                obd2.initClass();
                                AppPreferences.SetPreferencesChanged(true);
                                obd2.setBTCommThread(btCommThread);
                            }
                        }
                        //-----------------------
                        if(reConnect)
                        {
                            StplLog.appendLog(StplLog.LEVEL_CONNECT, "Re-Connecting...Please wait...");
                            closeStreams();
                            closeSocket();
                            reConnect = false;
                            continue;
                        }

                        if(isBTConnected || hasStreamsOpened)
                        {
                            updatePreferences();
                            mListener.onReceiveBTStatusMessage("Connected To [ " + bluetoothDeviceMAC + " ] " + AppPreferences.GetVehicleNumber());
                            try
                            {
                                if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                                {
                                    if(bluetoothSocket == null)
                                    {
                                        StplLog.appendLog(StplLog.LEVEL_CONNECT, "Bluetooth socket is not connected to any device. Closing connection...");
                                        closeStreams();
                                        closeSocket();
                                        continue;
                                    }
                                }
                                else
                                {
                                    if(bluetoothSocket == null || !bluetoothSocket.isConnected())
                                    {
                                        StplLog.appendLog(StplLog.LEVEL_CONNECT, "Bluetooth socket is not connected to any device. Closing connection...");
                                        closeStreams();
                                        closeSocket();
                                        continue;
                                    }
                                }

                                if(!obd2.isResetOK())
                                {
                                    if(obd2.reset())
                                    {
                                        mListener.onReceiveBTStatusMessage("Reset OK");
                                    }
                                    else
                                        mListener.onReceiveBTStatusMessage("Reset Failed");
                                    sleep(1000);
                                    continue;
                                }

                                if(!obd2.isInitOK())
                                {
                                    if(obd2.init())
                                    {
                                        mListener.onReceiveBTStatusMessage("Connecting to OBD. Validating. Please wait...");

                                        if(!obd2.getDeviceID())
                                        {
                                            mListener.onReceiveSetBTStatusMessageColor(Color.WHITE, Color.RED);
                                            mListener.onReceiveBTStatusMessage("Invalid Device (" + " " + bluetoothDeviceMAC + " )");
                                            sleep(4000);
                                            mListener.onReceiveSetBTStatusMessageColor(Color.WHITE, Color.BLACK);
                                            continue;
                                        }
                                        else
                                        {
                                            mListener.onReceiveSetBTStatusMessageColor(Color.BLACK, Color.GREEN);
                                            mListener.onReceiveBTStatusMessage("Valid Device (" + " " + bluetoothDeviceMAC + " )");
                                            sleep(3000);
                                            mListener.onReceiveSetBTStatusMessageColor(Color.WHITE, Color.BLACK);
                                        }

                                        if (obd2.isThirdPartyApp())
                                        {
                                            mListener.onReceiveBTStatusMessage("Connecting to ECU. Protocol Check ** Bypassed **");
                                            sleep(2000);
                                            AppPreferences.initVehicleFuelType(Utils.parseInteger(obd2.getVehicleFuelType()));
                                            continue;
                                        }

                                        mListener.onReceiveBTStatusMessage("Connecting to ECU. Checking Protocol. Please wait...");
                                        //-----------------------------------------------------------------------------------------------
                                        String pref_protocol = sharedPreferences.getString(Constants.OBD2_PREFERRED_PROTOCOL, null);
                                        StplLog.Debug("Preferred Protocol: " + ((pref_protocol == null) ? " " : pref_protocol));
                                        pref_protocol = obd2.initProtocol(pref_protocol);
                                        if (pref_protocol != null)
                                        {
                                            SharedPreferences.Editor editor = sharedPreferences.edit();
                                            editor.putString(Constants.OBD2_PREFERRED_PROTOCOL, pref_protocol);
                                            editor.commit();

                                            mListener.onReceiveBTStatusMessage("Init OK. Connected to ECU.");
                                            StplLog.Debug("Set Protocol: " + pref_protocol);
                                        }
                                        else
                                        {
                                            SharedPreferences.Editor editor = sharedPreferences.edit();
                                            editor.putString(Constants.OBD2_PREFERRED_PROTOCOL, null);
                                            editor.commit();

                                            mListener.onReceiveBTStatusMessage("Init OK. Connecting to ECU FAILED.");
                                        }

                                        if(obd2.isInitOK())
                                        {
                                            mListener.onReceiveBTStatusMessage("Init OK. Connected to ECU. Get Fuel Type...");

                                            String vehicleFuelType = obd2.getVehicleFuelType();
                                            vehicleFuelType = AppPreferences.initVehicleFuelType(Utils.parseInteger(vehicleFuelType));

                                            mListener.onReceiveBTStatusMessage("Init OK. Connected to ECU. Fuel Type = " + vehicleFuelType);
                                        }
                                        //-----------------------------------------------------------------------------------------------
                                    }
                                    else
                                        mListener.onReceiveBTStatusMessage("Init Failed.");
                                    sleep(1000);
                                    continue;
                                }
                                //-----------------------------------------------------------------------------------------------
                                //Send test PIDs commands...
                                if(testAllPIDs)
                                {
                                    int pidCode;
                                    String pidName;
                                    String pidResponse;

                                    for(pidCode = 0; pidCode < 255; pidCode++)
                                    {
                                        pidName = PID.getPIDName4LogByPIDValue(pidCode);
                                        pidResponse = obd2.testPID((char) pidCode);
                                        mListener.onReceiveBTStatusMessage(pidName + ": " + pidResponse);
                                    }
                                    testAllPIDs = false;
                                }
                                //-----------------------------------------------------------------------------------------------
                                for(int i = 0; i < pidListManager.getPIDCount(); i++)
                                {
                                    PID pidVal = obd2.getPIDValue(pidListManager.getPIDAt(i), pidListManager.getPIDList());
                                    if(pidVal != null)
                                    {
                                        pidListManager.setPIDAt(pidVal, i);
                                        if(pidVal.getPid() == '\n')
                                        {
                                            ((Double) pidVal.getPidCmdResponse()).doubleValue();
                                        }
                                    }
                                    else
                                    {
                                        PID pid = pidListManager.getPIDAt(i);
                                        switch (pid.getPid())
                                        {
                                            case '\u00ac':
                                                if(Utils.HasGpsLocationPermission(getContext()) && gpsLocationTracker != null)
                                                {
                                                    gpsLocationTracker.getLocation();
                                                    if(gpsLocationTracker.canGetLocation())
                                                    {
                                                        pid.setPidCmdResponse(new Double(gpsLocationTracker.getLongitude()));
                                                        StplLog.Debug("Longitude = " + gpsLocationTracker.getLongitude());
                                                    }
                                                    else
                                                        StplLog.Debug("gpsLocationTracker Can't get Location");
                                                }
                                                break;
                                            case '\u00ad':
                                                if(Utils.HasGpsLocationPermission(getContext()) && gpsLocationTracker != null)
                                                {
                                                    gpsLocationTracker.getLocation();
                                                    if(gpsLocationTracker.canGetLocation())
                                                    {
                                                        pid.setPidCmdResponse(new Double(gpsLocationTracker.getLatitude()));
                                                        StplLog.Debug("Latitude = " + gpsLocationTracker.getLatitude());
                                                    }
                                                    else
                                                        StplLog.Debug("gpsLocationTracker Can't get Location");
                                                }
                                                break;
                                            default:
                                                pid.setPidCmdResponse(null);
                                                break;
                                        }

                                        pidListManager.setPIDAt(pid, i);
                                    }
                                }

                                setCurrentPIDReadings();
                                if(AppPreferences.HasEnabledCSVLog())
                                    OBD2.LogCurrentPIDDataToCSV(pidListManager.getPIDList());
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                                StplLog.appendLog(StplLog.LEVEL_CONNECT, "Error: " + e.getMessage());
                                mListener.onReceiveBTStatusMessage("Connection lost: " + e.getMessage());
                                try
                                {
                                    closeStreams();
                                    closeSocket();
                                }
                                catch(Exception e2)
                                {
                                    e2.printStackTrace();
                                }
                            }
                        }
                        else
                        {
                            StplLog.Debug("BTCommunicationThread", "isBTConnected = false ; hasStreamsOpened = false");
                        }
                    }
                }
                closeStreams();
                closeSocket();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                Log.d("Xsel", ex.toString());
            } finally {
                StplLog.Debug("BTCommunicationThread - Stopped");
            }
        }

        public void closeStreams() throws Exception
        {
            try
            {
                hasStreamsOpened = false;
                if(connectedInputStream != null) connectedInputStream.close();
                connectedInputStream = null;
                if(connectedOutputStream != null) connectedOutputStream.close();
                connectedOutputStream = null;

                StplLog.appendLog(StplLog.LEVEL_CONNECT, "Close I/O Streams Connected to " + bluetoothDeviceMAC);
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
                StplLog.appendLog(StplLog.LEVEL_CONNECT, "Error: [Close I/O Streams]" + ex.toString());
            }
        }

        public void closeSocket() throws Exception
        {
            try
            {
                isBTConnected = false;
                if(bluetoothSocket != null) bluetoothSocket.close();
                bluetoothSocket = null;

                StplLog.appendLog(StplLog.LEVEL_CONNECT, "Closing Bluetooth Socket Connected to " + bluetoothDeviceMAC);
                obd2.setHadLostOBDConnection(true);
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
                StplLog.appendLog(StplLog.LEVEL_CONNECT, "Error: [Close Bluetooth Socket]" + ex.toString());
            }
        }

        public boolean isThreadRunning()
        {
            return isRunning;
        }

        public boolean isThreadPaused()
        {
            return nowWait;
        }

        public void resumeThreadRunning()
        {
            try
            {
                nowWait = false;
                sleep(1000);
                StplLog.appendLog(StplLog.LEVEL_CONNECT, "Resumed Thread Connected to " + bluetoothDeviceMAC);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        public void pauseThreadRunning()
        throws Exception
        {
            nowWait = true;
            closeStreams();
            closeSocket();
            sleep(500);
            StplLog.appendLog(StplLog.LEVEL_CONNECT, "Paused Thread Connected to " + bluetoothDeviceMAC);
        }

        public void stopThreadRunning()
        throws Exception
        {
            if(btCommThread != null && btCommThread.isAlive())
            {
                btCommThread.setRunning(false);
                btCommThread.interrupt();
                btCommThread = null;
            }

            nowWait = true;
            isRunning = false;

            StplLog.appendLog(StplLog.LEVEL_CONNECT, "Stop Thread Connected to " + bluetoothDeviceMAC);
        }

        public boolean isBTConnected()
        {
            return isBTConnected;
        }

        public void setReConnectBluetooth()
        {
            reConnect = true;
        }

        public void setHasUIInitialized(boolean uiInitialized)
        {
            this.hasUIInitialized = uiInitialized;
        }

        public boolean hasUIInitOK()
        {
            return this.hasUIInitialized;
        }
    }

    class PIDComparator implements Comparator<PID>
    {
        @Override
        public int compare(PID pid1, PID pid2)
        {
            int order = pid1.getPidType() - pid2.getPidType();
            if(order == 0)
            {
                Character char1 = new Character(pid1.getPid());
                Character char2 = new Character(pid2.getPid());

                order = char1.compareTo(char2);
            }

            return order;
        }
    }

    /** This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener
    {
        void onFragmentInteraction(Uri uri);
        void onReceiveBTStatusMessage(String message);
        void onReceiveSetBTStatusMessageColor(int textColor, int backgroundColor);
        void onReceivedInitUI();
        void onReceivedRPM(int uiBlockNumber, String vehicleParam, String unit, int value);
        void onReceivedVehicleSpeed(int uiBlockNumber, String vehicleParam, String unit, int value);
        void onReceivedEngineLoad(int uiBlocknumber, String vehicleParam, String unit, int value);
        void onReceivedEngineCoolantTemperature(int uiBlocknumber, String vehicleParam, String unit, int value);
        void onReceivedDTCCode(Vector<DTCCode> dtcCodes);

        void onReceivedKMPL(int uiBlocknumber, String vehicleParam, String unit, double value);
        void onReceivedFuelFlow(int uiBlocknumber, String vehicleParam, String unit, double value);
        void onReceivedFuelUsed(int uiBlocknumber, String vehicleParam, String unit, double value);
        void onReceivedComputedDistance(int uiBlocknumber, String vehicleParam, String unit, double value);
        void onReceivedAverageKilometersPerLiter(int uiBlocknumber, String vehicleParam, String unit, double value);
        void onReceivedCO2EmissionGramsPerKm(int uiBlocknumber, String vehicleParam, String unit, double value);
        void onReceivedCO2EmissionInKg(int uiBlocknumber, String vehicleParam, String unit, double value);
        void onReceivedTripDistance(int uiBlocknumber, String vehicleParam, String unit, long value);
    }

    private class UIUpdateThread extends Thread
    {
        private boolean flag = true;
        private boolean updateUiFlag = false;

        public UIUpdateThread()
        {
        }

        @Override
        public void run()
        {
            while (flag)
            {
                try
                {
                    if(updateUiFlag)
                    {
                        setCurrentPIDReadings();

                        sleep(200);
                    }

                } catch (Exception e) {
                    StplLog.Debug("UIUpdateThread", "Error: " + e.toString());
                    StplLog.appendLog(StplLog.LEVEL_ERROR, "Error: " + e.toString());
                }
            }
        }

        public void stopThread()
        {
            this.flag = false;
        }

        public void updateUi(boolean update)
        {
            this.updateUiFlag = update;
        }
    }
}
