package com.garnelix.harmonyhub.sdk.imp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.garnelix.harmonyhub.sdk.AsyncEventMessage;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.Loggly;
import com.garnelix.harmonyhub.sdk.SDKManager;
import com.garnelix.harmonyhub.util.InsecureBluetooth;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import json.JsonException;
import json.JsonObject;

import androidx.core.content.PermissionChecker;

/**
 * Manages Bluetooth information for the Pimento command channel (Bluetooth communication only).
 */
public class BluetoothManager
{
    public static final long BTREQ_SHORT_TIMEOUT = 60000;
    public static final long BTREQ_MEDIUM_TIMEOUT = 90000;
    public static final long BTREQ_LONG_TIMEOUT = 600000;
    private static final String UNICODE_REPLACEMENT_CHAR = "\uFFFD";
    private static final String PIMENTO_HUB_NAME = "HarmonyHub";
    private static final String HARMONY_EXPRESS = "HarmonyExpress Hub";
    private static final String GLEN_KB_HUB_NAME = "Harmony Smart Keyboard";
    private static final String PIMENTO_BT_UUID = "7e220001-04c0-4909-bd23-665c48550a83";
    private static final int BT_BUFFER_SIZE = 512;
    private static final long BTREQ_LOOPWAIT = 100;
    private static final long BTPAIR_LOOPWAIT = 250;
    private static final long BTPAIR_TIMEOUT = 60 * 1000;
    private static final int BT_READ_WAIT_LOOP_COUNT = 2;
    private static final UUID uuidPimento = UUID.fromString(PIMENTO_BT_UUID);

    private static boolean mContinueDiscovery = true;
    private static BluetoothSocket mBTSocket;
    private static BluetoothDevice mBTDevice = null;
    private static BluetoothAdapter mBluetoothAdapter = null;
    private static byte[] mSmallHeader = new byte[]{(byte) 0xff, 0x08, 0x00, 0x01, 0x01, 0x02, 0x01, 0x00};
    private static byte[] mLargeHeader = new byte[]{(byte) 0xff, 0x08, 0x00, 0x01, 0x01, 0x02, 0x01, 0x00, 0x00};
    private static Object mLock = new Object();
    private static boolean isDiscoveryRegistered;

    private static boolean isStateRegistered;
    private static Handler mHandler;
    private static BluetoothDevice deviceToPair;
    private static long mPairStartTime = -1;
    private static int mReqID = 0;
    private static boolean mCancelRequest = false;
    private static boolean isPairingInProgress = false;
    private static String deviceMacAddress;

    public enum RFController {
        None, Juniper, Sprite, Glenlivet
    }

    /**
     * The 'request' method will send a raw string request (assumed to be in JSON format), over the
     * HarmonyHub Bluetooth channel and then wait on the response and return it if the response is complete 
     * and in valid JSON format.
     *
     * @param blueToothRequest -- The raw string must be a valid BT request (assumed to be in JSON format)
     * @return A JSONObject containing the response (if successful), else null (if not successful).
     */
    public static JsonObject request(String blueToothRequest) {
        synchronized (mLock) {
            String request;
            try {
                JsonObject jo = new JsonObject(blueToothRequest);
                jo.put(++mReqID, "id");
                request = jo.toString();
            } catch (JsonException e) {
                throw new IllegalArgumentException("BT Request is not a valid JSON object", e);
            }

            return sendRequest(request) ? getResponse(mReqID, BTREQ_SHORT_TIMEOUT) : null;
        }
    }
    
    public static JsonObject request(String blueToothRequest, long timeout) {
        synchronized (mLock) {
            String request;
            try {
                JsonObject jo = new JsonObject(blueToothRequest);
                jo.put(++mReqID, "id");
                request = jo.toString();
            } catch (JsonException e) {
                throw new IllegalArgumentException("BT Request is not a valid JSON object", e);
            }

            return sendRequest(request) ? getResponse(mReqID, timeout) : null;
        }
    }

    /**
     * Cancels an ongoing discovery
     */
    public static void cancelDiscoveryAdapter() {
        Logger.debug("BluetoothManager","cancelDiscoveryAdapter","in",null);
        if (mBluetoothAdapter != null) {
            mContinueDiscovery = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (PermissionChecker.checkSelfPermission(SDKManager.getContext(), Manifest.permission.BLUETOOTH_SCAN) != 0) {
                    return;
                }
            }
            if (mBluetoothAdapter.isDiscovering()) {
                mBluetoothAdapter.cancelDiscovery();
            }
        }
    }

    public static void cleanBluetoothAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Logger.debug("BluetoothManager","cleanBluetoothAsync","cleaning bluetooth in separate thread",null);
                deviceToPair = null;
                unPair();
                close();
            }
        }).start();
    }

    /**
     * use to remove connection from device and de-initialize bluetooth
     */
    public static void close() {
        Logger.debug("BluetoothManager","close","in",null);
        if (mBluetoothAdapter != null) {
            mContinueDiscovery = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (PermissionChecker.checkSelfPermission(SDKManager.getContext(), Manifest.permission.BLUETOOTH_SCAN) != 0) {
                    return;
                }
            }
            if (mBluetoothAdapter.isDiscovering()) {
                mBluetoothAdapter.cancelDiscovery();
                Logger.debug("BluetoothManager","close","unregisterflag=" + isDiscoveryRegistered, null);
            }
        }

        if (isDiscoveryRegistered) {
            try {
                SDKManager.getContext().unregisterReceiver(mBTDeviceDiscoveryReceiver);
            } catch (Exception sex) {
            }
            isDiscoveryRegistered = false;
        }

        mBluetoothAdapter = null;

        if (isStateRegistered) {
            SDKManager.getContext().unregisterReceiver(mBTStateChangeReceiver);
            isStateRegistered = false;
        }

    }

    /**
     * to get bluetooth socket
     * @return the current Bluetooth socket, or null
     */
    public static BluetoothSocket getBluetoothSocket() {
        return mBTSocket;
    }

    /**
     * returns the paired device
     * @return - Null if the BluetoothManager is not paired
     */
    public static BluetoothDevice getPairedDevice(){
        return mBTDevice;
    }

    public static void enableBluetooth( Activity context) {
        Intent enableBluetoothIntent = new Intent( "android.bluetooth.adapter.action.REQUEST_ENABLE" );
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (PermissionChecker.checkSelfPermission(SDKManager.getContext(), Manifest.permission.BLUETOOTH_CONNECT) != 0) {
                return;
            }
        }
        context.startActivity( enableBluetoothIntent );
    }


    /**
     * Initializes local Bluetooth adapter to support pairing with discovered devices.
     */
    public static void initialize() {
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        SDKManager.getContext().registerReceiver(mBTStateChangeReceiver, filter);

        // check android manifest to ensure all permissions are there
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        isStateRegistered = true;
        deviceToPair = null;
    }

    /**
     * tells whether BluetoothManager is initialized or not
     * @return whether the Bluetooth adapter is set
     */
    public static boolean isInitialized() {
        return mBluetoothAdapter != null;
    }

    /**
     * Checks if the Bluetooth Adapter is enabled.
     *
     * @return Whether Bluetooth is enabled.
     */
    public static boolean isBluetoothEnabled() {
        if (mBluetoothAdapter != null) {
            return mBluetoothAdapter.isEnabled();
        }
        return false;
    }

    /**
     * Checks that the mobile device is Bluetooth capable.
     * @return boolean isBTCapable
     */
    public static boolean isMobileDeviceBluetoothCapable() {
        return SDKManager.getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);
    }

    /**
     * Checks if the Bluetooth is Paired.
     *
     * @return Whether Bluetooth is paired.
     */
    public static boolean isPaired() {
        return (mBTDevice != null);
    }

    /**
     * Checks if the Bluetooth is trying to pair.
     *
     * @return Whether Bluetooth is pairing.
     */
    public static boolean isPairing() {
        return isPairingInProgress;
    }

    @SuppressLint("MissingPermission")
    public static void pair(String macAddress){

        BluetoothManager.deviceMacAddress = macAddress;
        mCancelRequest = false;
        if (mBluetoothAdapter != null && !mBluetoothAdapter.isDiscovering()) {
            if (isPaired()) {
                HashMap<String, Object> pi = new HashMap<String, Object>();
                pi.put("key" + ":" + "BTPairStep", "btpair" + ":" + "Disconnect");
                EventManager.publishEvent(SDKManager.EventType.BTPairState, EventManager.EventOperation.Error,
                        new AsyncEventMessage(pi, "E1005", "Forcefully Unpaired with connected device"));
                unPair();
            }
            mCancelRequest = false;

            // Register the broadcast receiver once
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            SDKManager.getContext().registerReceiver(mBTDeviceDiscoveryReceiver, filter);
            isDiscoveryRegistered = true;
            mContinueDiscovery = true;
            mPairStartTime = SystemClock.uptimeMillis();

            // Begin the Bluetooth device discovery
            mBluetoothAdapter.startDiscovery();

            Thread monitoringForPaiting = new Thread() {
                @Override
                public void run() {
                    waitForPairing();
                }
            };
            monitoringForPaiting.setName("Monitoring to BT pairing for timeout");
            monitoringForPaiting.start();
        }

    }

    private static void waitForPairing() {

        while (mContinueDiscovery) {
            long timeSinceStart = SystemClock.uptimeMillis() - mPairStartTime;
            if (timeSinceStart < 0 || timeSinceStart > BTPAIR_TIMEOUT) {
                Logger.debug("BluetoothManager","waitForPairing","Bluetooth Pairing timedout",null);
                Loggly.post(SDKManager.getContext(), "E1007","BT Pairing Request timedout", "Bluetooth pairing with Hub timedout", "warning");
                EventManager .publishEvent(SDKManager.EventType.BTPairState,
                        EventManager.EventOperation.Error,
                        new AsyncEventMessage(null,"E1007","Bluetooth pairing with Hub timedout"));
                mContinueDiscovery = false;

                if (isDiscoveryRegistered) {
                    try {
                        SDKManager.getContext().unregisterReceiver(mBTDeviceDiscoveryReceiver);
                    } catch (Exception sex) {
                    }
                    isDiscoveryRegistered = false;
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (PermissionChecker.checkSelfPermission(SDKManager.getContext(), Manifest.permission.BLUETOOTH_SCAN) != 0) {
                        return;
                    }
                }
                if (mBluetoothAdapter != null && mBluetoothAdapter.isDiscovering()) {
                    mBluetoothAdapter.cancelDiscovery();
                }
                break;
            }

            // Sleep for 250 ms before we check the state of discovery again.
            waitForTime(BTPAIR_LOOPWAIT);
        }

    }

    /**
     * Unpairs from the Harmony device; this is also called internally
     */
    public static synchronized void unPair() {

        if(mBTDevice == null || mBTSocket == null)
            return;

        Logger.debug("BluetoothManager","unPair","in",null);

        // first ensure discovery is cancelled
        cancelDiscoveryAdapter();

        if (mBTDevice != null) {
            mCancelRequest = true;
            if (mBTSocket != null) {
                try {
                    mBTSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mBTSocket = null;
            }
            mBTDevice = null;
            deviceToPair = null;
        }
    }

    /**
     * Reads a response from the Pimento Bluetooth connection.
     *
     * @param bufferSize BT Buffer size
     * @param msToWait   Time to wait for bytes to start arriving
     * @return A byte array read from the connection.
     */
    private static byte[] read(int bufferSize, long msToWait) {
        if (mBTSocket != null && mBTSocket.isConnected()) {
            BufferedInputStream bis;
            ByteArrayOutputStream baos = null;
            try {
                // Use buffered input stream for best read performance
                bis = new BufferedInputStream(mBTSocket.getInputStream(), bufferSize);
                byte[] data = new byte[bufferSize];

                // Wait on data to start arriving.
                long timeStarted = SystemClock.uptimeMillis();
                while (bis.available() == 0) {
                    if ((SystemClock.uptimeMillis() - timeStarted) >= msToWait || mCancelRequest) {
                        return null;
                    }

                    // Sleep for 250 ms before we check the availability of data again.
                    waitForTime(BTPAIR_LOOPWAIT);
                }
                baos = new ByteArrayOutputStream();
                baos.reset();
                // So far we've either got data or errored out on a timeout
                int emptyLoops = 0;

                // Data has started arriving so read it all
                while (emptyLoops < BT_READ_WAIT_LOOP_COUNT) {
                    if (mCancelRequest) {
                        return null;
                    }
                    // There's data so let's read it where's it's available
                    while (bis.available() > 0) {
                        if (mCancelRequest) {
                            return null;
                        }

                        int nbytes = bis.read(data);

                        if (nbytes == -1) {
                            // End of stream reached
                            emptyLoops = 0;
                            break;
                        }

                        // We got data so write it out to our stream
                        baos.write(data, 0, nbytes);

                        // Reset the emptyLoops counter
                        emptyLoops = 0;
                    }
                    // Increment the loopcounter if available is 0
                    emptyLoops++;

                    // Sleep for 100 ms before we retry to see if there is anything left
                    // waiting, since the data may arrive in parts.
                    waitForTime(BTREQ_LOOPWAIT);
                }
            } catch (Exception e) {
                Logger.error("BluetoothManager","read","e="+e.getLocalizedMessage(),e);
            }

            if (baos != null) {
                return baos.toByteArray();
            }
        }
        return null;
    }

    private static void waitForTime(long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException ie) {
        }
    }


    /**
     * Send a Bluetooth request over a built socket in Pimento Bluetooth.
     *
     * @param payload The payload (typically in JSON.toString() format) to send.
     * @return A boolean representing the status of the send success.
     */
    private static boolean sendRequest(String payload) {
        // Request header
        // byte 0 -> interface id : always 0xff
        // byte 1 -> payload format : always 0x08
        // byte 2 -> 0x00
        // byte 3, 4, 5, 6 -> 0x01, 0x01, 0x02, 0x01
        // byte 7  -> short format: 0b10NNNNNN with the payload length,
        //            long format: 0b11NNNNNN with the upper 6 bits of the payload length
        // byte 8  -> long format only: lower 8 bits of the payload length
        // The header is followed by the actual payload as raw string.

        Logger.debug("BluetoothManager","sendRequest","request="+payload);
        boolean isSuccess = false;
        byte[] header;
        byte[] payloadBytes = payload.getBytes(StandardCharsets.UTF_8);
        int payloadBytesLength = payloadBytes.length;
        if (payloadBytesLength <= 62) {
            // Short format
            header = mSmallHeader;
            header[7] = (byte) (payloadBytesLength & 0x3F);
            header[7] |= 0x80;
        } else {
            header = mLargeHeader;
            header[7] = (byte) ((payloadBytesLength >> 8) & 0x3F);
            header[7] |= 0xC0;
            header[8] = (byte) (payloadBytesLength & 0xFF);
        }

        if (mBTSocket != null) {
            try {
                if (mCancelRequest) {
                    return false;
                }

                // Send the header followed by the payload bytes
                mBTSocket.getOutputStream().write(header);
                mBTSocket.getOutputStream().flush();
                mBTSocket.getOutputStream().write(payloadBytes);
                mBTSocket.getOutputStream().flush();

                // No interruptions thus far? Looks good!
                isSuccess = true;
            } catch (IOException e) {
                Logger.error("BluetoothManager","sendRequest","BT Request failed with error "+e.getLocalizedMessage(),e);
            } catch (NullPointerException e) {
                Logger.error("BluetoothManager","sendRequest","NullPointer Exception "+e.getLocalizedMessage(),e);
            }

        }

        return isSuccess;
    }

    /**
     * Initializes the socket connection for the given BT device.
     *
     * @param btDevice The bluetoothDevice associated with the Harmony device.
     */
    private static boolean initializeSocket(BluetoothDevice btDevice) throws IOException{
        if (mBTSocket != null) {
            if (mBTSocket.isConnected()) {
                try {
                    mBTSocket.close();
                } catch (Exception ex) {
                } finally {
                    mBTSocket = null;
                }
            }
        }

        try {
            mBTSocket = InsecureBluetooth
                    .createRfcommSocketToServiceRecord(btDevice, uuidPimento, false);
            if(mBTSocket==null){
                if (isDiscoveryRegistered) {
                    try {
                        SDKManager.getContext().unregisterReceiver(mBTDeviceDiscoveryReceiver);
                    } catch (Exception sex) {
                    }
                    isDiscoveryRegistered = false;
                }
                EventManager .publishEvent(SDKManager.EventType.BTPairState,
                        EventManager.EventOperation.Error,
                        new AsyncEventMessage(null,"E1006","Bluetooth pairing failed with Hub"));
                return false;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (PermissionChecker.checkSelfPermission(SDKManager.getContext(), Manifest.permission.BLUETOOTH_CONNECT) != 0) {
                    return false;
                }
            }
            mBTSocket.connect();
        } catch (Exception e) {
            Logger.error("BluetoothManager","initializeSocket","Create Insecure socket (reflection) failed with Bluetooth Device with exception="+e.getMessage(),e);
            try{
                mBTSocket = btDevice.createInsecureRfcommSocketToServiceRecord(uuidPimento);
                if(mBTSocket==null){
                    if (isDiscoveryRegistered) {
                        try {
                            SDKManager.getContext().unregisterReceiver(mBTDeviceDiscoveryReceiver);
                        } catch (Exception sex) {
                        }
                        isDiscoveryRegistered = false;
                    }
                    EventManager .publishEvent(SDKManager.EventType.BTPairState,
                            EventManager.EventOperation.Error,
                            new AsyncEventMessage(null,"E1006","Bluetooth pairing failed with Hub"));
                    return false;
                }

                mBTSocket.connect();
            }catch(Exception sx){
                Logger.error("BluetoothManager","initializeSocket","Create Insecure socket (direct method) failed with Bluetooth Device  ;Bluetooth uuidPimento  with exception="+sx.getMessage(),sx);
                if(mBTSocket==null && isDiscoveryRegistered){
                    try {
                        SDKManager.getContext().unregisterReceiver(mBTDeviceDiscoveryReceiver);
                    } catch (Exception sex) {
                    }
                    isDiscoveryRegistered = false;
                }
                EventManager .publishEvent(SDKManager.EventType.BTPairState,
                        EventManager.EventOperation.Error,
                        new AsyncEventMessage(null,"E1006","Bluetooth pairing failed with Hub"));
                mBTSocket = null;
                throw sx;
            }
        }

        return true;
    }

    /**
     * Gets the response from Bluetooth with a given timeout.
     *
     * @param timeout Time to wait for the response, in msec.
     * @return A JSONObject with the response data, if there is a response, else it returns null.
     */
    private static JsonObject getResponse(int requestId,long timeout) {
        Logger.info("BluetoothManager", "getResponse", "in");
        JsonObject jsonResult = null;
        String result = "";
        boolean isResponseComplete = false;
        long timeStarted = SystemClock.uptimeMillis();
        while (!isResponseComplete) {
            /* Use our BT_BUFFER_SIZE being the read buffer size still and read timeout is passed on from the request call or 
             * defaults to one minute
             */
            long curTimeout = timeStarted + timeout - SystemClock.uptimeMillis();
            if(curTimeout <= 0)  // Timed out return null
                return null;

            byte[] data = read(BT_BUFFER_SIZE, curTimeout);

            if (data == null) {
                return null;
            }
            try {
                String str;
                try {
                    str = new String(data, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    Logger.debug("BluetoothManager","getResponse","failed to convert response to UTF-8 format.",null);
                    Logger.error("BluetoothManager","getResponse","Error converting BT response to UTF-8 string"+e.getLocalizedMessage(),e);
                    break;
                }

                result += str.replaceAll(UNICODE_REPLACEMENT_CHAR, "");
                result = fixResponseStart(result,requestId);
                jsonResult = new JsonObject(result);
                isResponseComplete = true;
            } catch (JsonException ex) {
                // The json received has not formed in a recognizable format yet
                // not logging because this repeatedly happens till we receive our entire
                // JSON response
            }
        }

        return jsonResult;
    }

    private static String fixResponseStart(String result, int requestId) {
        StringBuilder regExpBuilder = new StringBuilder();
        regExpBuilder.append("\\{\\s*\\");
        regExpBuilder.append("\"id\\\"\\s*");
        regExpBuilder.append(":\\s*");
        regExpBuilder.append(requestId);
        regExpBuilder.append("\\s*[,|;]");
        String regExp = regExpBuilder.toString();
        Pattern pattern = Pattern.compile(regExp);
        Matcher matcher = pattern.matcher(result);
        while (matcher.find()) {
            result = result.substring(matcher.start());
            break;
        }
        return result;
    }

    /**
     * Broadcast Receiver that detects found devices, bond state changes and the end of discovery.
     */
    private static BroadcastReceiver mBTDeviceDiscoveryReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            handleBTDeviceDiscoveryReceiver(intent);
        }
    };

    /**
     * This Broadcast Receiver that detects Bluetooth state changes, mainly the BT enabled and disabled events
     */
    private static BroadcastReceiver mBTStateChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            handleBTStateReceiver(intent);
        }
    };

    private static void handleBTDeviceDiscoveryReceiver(Intent intent){

        // Notify the listener that the device has been found.
        // When a remote device is found, get the DeviceInfo object.
        try {
            String action = intent.getAction();
            BluetoothDevice device;
            if (action.equalsIgnoreCase(BluetoothDevice.ACTION_FOUND)) {
                // Discovery has found a device. Get the BluetoothDevice
                // object and its info from the Intent.
                device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.S){
                    if(PermissionChecker.checkSelfPermission(SDKManager.getContext(), Manifest.permission.BLUETOOTH_CONNECT)!=0){
                        return;
                    }
                }
                Logger.info("BluetoothManager","handleBTDeviceDiscoveryReceiver","device.getName()="+device.getName());
                if(device.getName() == null)
                    return;
                else if (device.getName().equalsIgnoreCase(HARMONY_EXPRESS)){
                    EventManager .publishEvent(SDKManager.EventType.BTPairState,
                            EventManager.EventOperation.Complete,
                            new AsyncEventMessage(null,"discoveryharmonyexpress","Harmony Express found"));
                } else if ((device.getName().equalsIgnoreCase(PIMENTO_HUB_NAME)
                        || device.getName().equalsIgnoreCase(GLEN_KB_HUB_NAME))
                        && (TextUtils.isEmpty(deviceMacAddress) || deviceMacAddress.equalsIgnoreCase(device.getAddress()))) {


                    Logger.debug("BluetoothManager", "handleBTDeviceDiscoveryReceiver", "MacAddresss");

                    EventManager.publishEvent(SDKManager.EventType.BTPairingState,
                            EventManager.EventOperation.Complete, new AsyncEventMessage());


                    Logger.debug("BluetoothManager", "handleBTReceiver", "Hub Found", null);
                    if (deviceToPair != null && deviceToPair.getAddress().equalsIgnoreCase(device.getAddress())) {
                        return;
                    }
                    deviceToPair = device;
                    Thread pairingThread = new Thread() {
                        public void run() {
                            Logger.debug("BluetoothManager.handleBTDeviceDiscoveryReceiver(...).new Thread() {...}",
                                    "run", "in", null);
                            BluetoothManager.isPairingInProgress = true;
                            boolean connected = connect(deviceToPair);
                            if (!connected)
                                deviceToPair = null;
                            if (!connected && mHandler != null) {
                                mHandler.sendEmptyMessage(0);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                    if (PermissionChecker.checkSelfPermission(SDKManager.getContext(), Manifest.permission.BLUETOOTH_SCAN) != 0) {
                                        return;
                                    }
                                }
                                if (mBluetoothAdapter != null && mBluetoothAdapter.isDiscovering()) {
                                    mBluetoothAdapter.cancelDiscovery();
                                }

                                // Now unregister the discovery receiver
                                if (isDiscoveryRegistered) {
                                    try {
                                        SDKManager.getContext().unregisterReceiver(mBTDeviceDiscoveryReceiver);
                                    } catch (Exception sex) {
                                    }
                                    isDiscoveryRegistered = false;
                                }
                            }

                        }

                    };
                    pairingThread.setName("Connecting to BT device " + deviceToPair.getName());
                    pairingThread.start();
                }



            } else if (action
                    .equalsIgnoreCase(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                Logger.info("BluetoothManager","handleBTDeviceDiscoveryReceiver","Discovery finished");
                if(mContinueDiscovery){
                    Logger.info("BluetoothManager","handleBTDeviceDiscoveryReceiver","restarting discovery");
                    mBluetoothAdapter.startDiscovery();
                }
            }
            if (action.equalsIgnoreCase(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                Logger.debug("BluetoothManager","handleBTDeviceDiscoveryReceiver","bonded state="+device.getBondState(),null);
                isPairingInProgress = (device.getBondState() == BluetoothDevice.BOND_BONDING);
                switch (device.getBondState()) {
                    case BluetoothDevice.BOND_NONE:
                        // UNBONDED CASE
                    case BluetoothDevice.BOND_BONDING:
                        // BONDING CASE
                    case BluetoothDevice.BOND_BONDED:
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private static void handleBTStateReceiver(Intent intent) {
        String action = intent.getAction();
        HashMap<String,Object> pi=new HashMap<String,Object>();
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            int state = intent.getIntExtra(
                    BluetoothAdapter.EXTRA_STATE,
                    BluetoothAdapter.ERROR);
            switch (state) {
                case BluetoothAdapter.STATE_ON:
                    pi.put("key" + ":" + "IsBTON", true);
                    EventManager.publishEvent(SDKManager.EventType.BTDeviceState,
                            EventManager.EventOperation.Complete,
                            new AsyncEventMessage(pi));
                    break;
                case BluetoothAdapter.STATE_OFF:
                    pi.put("key" + ":" + "IsBTON", false);
                    if(isPaired()){
                        HashMap<String,Object> disconnectInfo = new HashMap<String,Object>();
                        disconnectInfo.put("key" + ":" + "BTPairStep", "btpair" + ":" + "Disconnect");
                        EventManager.publishEvent(SDKManager.EventType.BTPairState,
                                EventManager.EventOperation.Error,
                                new AsyncEventMessage(disconnectInfo,"E1004","Bluetooth switched off in the device"));
                        unPair();
                    }
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.S){
                        if(PermissionChecker.checkSelfPermission(SDKManager.getContext(), Manifest.permission.BLUETOOTH_SCAN)!=0)
                            return;
                    }
                    if(mBluetoothAdapter!=null && mBluetoothAdapter.isDiscovering()){
                        unPair();
                    }
                    EventManager.publishEvent(SDKManager.EventType.BTDeviceState,
                            EventManager.EventOperation.Error,
                            new AsyncEventMessage(pi));
                    break;
            }
        }
    }

    /**
     * Attempts to connect the application (with an existing adapter) to the remote device.
     *
     * @param device - A remote device to which the connection is being made.
     * @return 'true' if 'connect' was successful, else 'false'.
     */
    private static boolean connect(BluetoothDevice device)
    {
        Logger.debug("BluetoothManager","connect","connecting to Pimento...",null);
        mContinueDiscovery = false;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.S){
            if(PermissionChecker.checkSelfPermission(SDKManager.getContext(), Manifest.permission.BLUETOOTH_SCAN)!=0){
                return false;
            }
        }
        if (mBluetoothAdapter != null && mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }
        try
        {
            if(!initializeSocket(device))
                return false;

            mBTDevice = device;
            HashMap<String,Object> pi =new HashMap<String,Object>();
            pi.put("key" + ":" + "BTPairStep", "btpair" + ":" + "Connect");
            EventManager.publishEvent(SDKManager.EventType.BTPairState,
                    EventManager.EventOperation.Progress,
                    new AsyncEventMessage(pi));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Restart the discovery if connect has failed
            mContinueDiscovery = true;
            if(mBluetoothAdapter!=null && !mBluetoothAdapter.isDiscovering()){
                mBluetoothAdapter.startDiscovery();
            }
            Logger.error("BluetoothManager","connect","Connection failed with Bluetooth Device",e);
            try{
                SDKManager.getContext().unregisterReceiver(mBTDeviceDiscoveryReceiver);
            }catch(Exception ee){}
            EventManager .publishEvent(SDKManager.EventType.BTPairState,
                    EventManager.EventOperation.Error,
                    new AsyncEventMessage(null,"E1006","Bluetooth pairing failed with Hub"));
            return false;
        }
        Logger.debug("BluetoothManager","connect","successfully connected to Pimento",null);
        if (isDiscoveryRegistered) {
            try {
                SDKManager.getContext().unregisterReceiver(mBTDeviceDiscoveryReceiver);
            } catch (Exception sex) {
            }
            isDiscoveryRegistered = false;
        }
        HashMap<String,Object> pi =new HashMap<String,Object>();
        pi.put("key" + ":" + "BTPairDevice", device.getAddress());
        EventManager .publishEvent(SDKManager.EventType.BTPairState,
                EventManager.EventOperation.Complete,
                new AsyncEventMessage(pi));
        return true;
    }

    /**
     * set handler in GUI for pairing device (use to display native dialog or cancelling bluetooth discovery
     * @param aHandler
     *            - The handler
     */
    public static void setPairHandler(Handler aHandler) {
        mHandler = aHandler;
    }

}
