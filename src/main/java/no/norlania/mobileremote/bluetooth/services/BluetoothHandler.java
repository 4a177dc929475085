/*
 * Manages BLE connections to devices that expose one configured service and characteristic, driven
 * by calls from the AIR side and by GattCallbackHandler. init stores the device name and short
 * UUIDs, gets the adapter and starts a scan. connect, send, readCurrentValue and disconnect act on
 * gatt clients kept in connectedGatts under each device's address. The callback handler calls back
 * into handleConnection, setReadCharacteristics and dispatchConnectionStatusEvent, which sends
 * underscore-joined status strings to the AIR side. Connected addresses are saved to shared
 * preferences on deactivate and after a requested disconnect completes, and are reloaded for
 * reconnect attempts.
 */
package no.norlania.mobileremote.bluetooth.services;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import no.norlania.mobileremote.services.AServiceHandler;

public class BluetoothHandler extends AServiceHandler {

    /**
     * Gatt clients keyed by device address, for devices that are connecting or connected;
     * ScanHandler holds a reference to this same map.
     */
    private HashMap<String, BluetoothGatt> connectedGatts = new HashMap<String, BluetoothGatt>();
    /**
     * Gatts whose disconnect was requested; handleConnection closes them when the disconnected
     * state arrives, instead of reconnecting.
     */
    private HashMap<String, BluetoothGatt> gattsToDisconnect = new HashMap<String, BluetoothGatt>();
    /**
     * Addresses saved in or loaded from preferences; null until loadDevices or storeDevices runs.
     */
    private Set<String> connectedDevices;

    private static final int REQUEST_ENABLE_BT = 1;
    public BluetoothAdapter mBluetoothAdapter;
    public BluetoothManager bluetoothManager;
    /**
     * Counts reconnect attempts after unexpected disconnects; only connect resets it.
     */
    private int numRetries;

    private String deviceName;
    private UUID serviceUUID;
    private UUID characteristicsUUID;

    private GattCallbackHandler callbackHandler;
    private ScanHandler scanHandler;

    public BluetoothHandler(FREContext ctx) {
        super(ctx);
        callbackHandler = new GattCallbackHandler(context, this);

    }

    public void init(FREObject[] args) {

        // Argument 1 is the name passed to ScanHandler, and arguments 2 and 3 are short UUIDs that
        // getUUID expands.
        deviceName = getString(args, 1);
        serviceUUID = getUUID(getString(args, 2));
        characteristicsUUID = getUUID(getString(args, 3));

        bluetoothManager = (BluetoothManager)appContext.getSystemService(Context.BLUETOOTH_SERVICE);

        mBluetoothAdapter = bluetoothManager.getAdapter();

        // If the adapter is missing or off, this asks the user to enable Bluetooth, but the scan
        // below starts without waiting for the answer.
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            context.getActivity().startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }



        this.scanHandler = new ScanHandler(context, bluetoothManager, mBluetoothAdapter, this, deviceName);
        scan();
    }

    public void scan() {
        // Loads the saved addresses before scanning, so connectedDevices is set for
        // handleConnection and retryConnections.
        loadDevices();
        scanHandler.scan(connectedGatts);

    }

    public void connect(final FREObject[] args) {

        // A connect request from the AIR side restarts the retry count that handleConnection caps.
        numRetries = 0;
        String uuid = getString(args, 1);
        connectWithUUIDString(uuid);

    }

    private void connectWithUUIDString(String uuid) {

        // The string is a hardware address, as produced by getAddress, not a UUID.
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(uuid);
        connectDevice(device);
    }

    private void connectDevice(BluetoothDevice device) {

        // A gatt the device already has is closed first, so each device holds one gatt client.
        if (connectedGatts.containsKey(device.getAddress()))
            connectedGatts.get(device.getAddress()).close();

        // With autoConnect true, the stack keeps trying in the background, and results arrive on
        // callbackHandler.
        BluetoothGatt gatt = device.connectGatt(appContext, true, this.callbackHandler);

        // Stored as connecting at once, so send, disconnect and the scanner see the gatt before
        // the link is up.
        setConnectedGatts(gatt, BluetoothProfile.STATE_CONNECTING);
        dispatchConnectionStatusEvent(gatt, "didConnectPeripheral", "(null)");

    }

    public void disconnect(FREObject[] args) {

        // Argument 2 decides whether the entry is also dropped from connectedGatts; the gatt
        // itself is closed later, in handleConnection.
        String uuid = getString(args, 1);
        Boolean remove = getBool(args, 2);

        if (connectedGatts.containsKey(uuid)) {
            BluetoothGatt gatt = connectedGatts.get(uuid);
            gattsToDisconnect.put(uuid, gatt);
            gatt.disconnect();
            dispatchConnectionStatusEvent(gatt, "didDisconnectPeripheral", "(null)");

        } else {
            // An unknown address still gets a disconnect event, with an empty name field.
            dispatchWithoutGatt(uuid, "didDisconnectPeripheral", "(null)");
        }

        // STATE_DISCONNECTING is neither connected nor connecting, so setConnectedGatts removes
        // the entry.
        if (remove && connectedGatts.containsKey(uuid)) {
            BluetoothGatt gatt = connectedGatts.get(uuid);
            setConnectedGatts(gatt, BluetoothProfile.STATE_DISCONNECTING);
        }

    }

    /**
     * Builds a six-byte payload from arguments 2 to 7 and writes it to the configured
     * characteristic of the device at argument 1.
     */
    public void send(FREObject[] args) {

        String uuid = getString(args, 1);

        byte[] write = new  byte[]{
                getByte(args, 2),
                getByte(args, 3),
                getByte(args, 4),
                getByte(args, 5),
                getByte(args, 6),
                getByte(args, 7),
        };

        // The device must be in connectedGatts with its services discovered, or the lookups below
        // return null.
        BluetoothGatt gatt = connectedGatts.get(uuid);

        BluetoothGattService service = gatt.getService(serviceUUID);

        BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicsUUID);

        characteristic.setValue(write);
        gatt.writeCharacteristic(characteristic);

    }

    /**
     * Reads the characteristic of the device at argument 1; GattCallbackHandler reports the value.
     */
    public void readCurrentValue(FREObject[] args) {

        String uuid = getString(args, 1);

        BluetoothGatt gatt = connectedGatts.get(uuid);

        BluetoothGattService service = gatt.getService(serviceUUID);

        BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicsUUID);

        gatt.readCharacteristic(characteristic);

    }


    /**
     * Connected or connecting states add the gatt under its address, any other state removes it,
     * and the scanner is pointed at the same map.
     */
    public void setConnectedGatts(BluetoothGatt gatt, int state) {

        BluetoothDevice device = gatt.getDevice();
        String uuid = device.getAddress();

        if (state != BluetoothProfile.STATE_CONNECTED && state != BluetoothProfile.STATE_CONNECTING)
            connectedGatts.remove(uuid);
        else
            connectedGatts.put(uuid, gatt);

        scanHandler.connectedGatts = connectedGatts;
    }


    private void storeDevices() {

        Log.d("Jensen.MobileRemote storeDevices", "num devices " + connectedGatts.size());

        SharedPreferences preferences = appContext.getSharedPreferences("devices", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        // This is the live key set of connectedGatts, so later map changes show through it until
        // it is replaced.
        connectedDevices = connectedGatts.keySet();

        editor.putStringSet("connectedDevices", connectedDevices);

        editor.commit();

    }


    /**
     * Preferences are read only while the set is null; after that the in-memory set is kept.
     */
    public void loadDevices() {

        if (connectedDevices == null) {
            SharedPreferences preferences = appContext.getSharedPreferences("devices", Context.MODE_PRIVATE);
            connectedDevices = preferences.getStringSet("connectedDevices", new HashSet<String>());
        }

    }


    /**
     * Starts a new connection attempt for each saved address; numRetries is not reset here.
     */
    public void retryConnections() {

        for (String uuid : connectedDevices) {
            Log.d("Jensen.MobileRemote retryConnections ", "uuid: " + uuid);

            connectWithUUIDString(uuid);

        }

    }


    /**
     * Runs on each disconnected state. A requested disconnect closes its gatt, saves the remaining
     * addresses and reports it. An unrequested drop of a saved device reconnects, at most 10 times
     * since the last connect call: counts 1 to 10 pass the check, 11 does not.
     */
    public void handleConnection(BluetoothDevice device) {

        String uuid = device.getAddress();

        if (gattsToDisconnect.containsKey(uuid)) {
            BluetoothGatt gatt = gattsToDisconnect.get(uuid);
            gatt.close();
            gattsToDisconnect.remove(uuid);
            this.storeDevices();
            this.dispatchConnectionStatusEvent(gatt, "didDisconnectPeripheral", "(null)");

        }
        else if (connectedDevices.contains(uuid)) {
            numRetries++;
            if (numRetries < 11)
                connectWithUUIDString(uuid);
        }

    }


    /**
     * Turns on notifications, both locally and by writing the enable value to descriptor 2902 (the
     * client characteristic configuration), so the device pushes changes to
     * onCharacteristicChanged.
     */
    public void setReadCharacteristics(BluetoothGatt gatt) {
        BluetoothGattService service = gatt.getService(serviceUUID);

        BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicsUUID);

        gatt.setCharacteristicNotification(characteristic, true);

        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(this.getUUID("2902"));

        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);

        gatt.writeDescriptor(descriptor);

        dispatchConnectionStatusEvent(gatt, "didDiscoverCharacteristicsForService", "(null)");
    }


    public void dispatchConnectionStatusEvent(BluetoothGatt gatt, String event, String rssi) {

        BluetoothDevice device = gatt.getDevice();

        // Read from the manager at call time, so an event sent while still connecting reports the
        // state at that moment.
        String connected = bluetoothManager.getConnectionState(gatt.getDevice(),BluetoothProfile.GATT) == BluetoothGatt.STATE_CONNECTED ? "TRUE" : "FALSE";

        // Disconnect events always report FALSE, whatever state the manager returns.
        connected = event == "didDisconnectPeripheral" ? "FALSE" : connected;

        // Five fields: event, device name, address, TRUE or FALSE, and RSSI or "(null)".
        String status = event + "_" + device.getName() + "_" + device.getAddress() + "_" + connected  + "_" + rssi;
        context.dispatchStatusEventAsync("bluetoothConnectionProcess", status);
    }

    private void dispatchWithoutGatt(String uuid, String event, String rssi) {

        String connected = "FALSE";

        // The double underscore leaves the name field empty, keeping the same five fields.
        String status = event + "__" + uuid + "_" + connected  + "_" + rssi;
        context.dispatchStatusEventAsync("bluetoothConnectionProcess", status);
    }


    /**
     * Expands a 16-bit short UUID into the Bluetooth base UUID: "2902" gives
     * 00002902-0000-1000-8000-00805f9b34fb.
     */
    private UUID getUUID(String uuidString) {
        return UUID.fromString("0000" + uuidString + "-0000-1000-8000-00805f9b34fb");
    }

    /**
     * Persists the addresses in connectedGatts, so a later loadDevices can reconnect to them.
     */
    public void deactivate() {
        storeDevices();
    }

}
