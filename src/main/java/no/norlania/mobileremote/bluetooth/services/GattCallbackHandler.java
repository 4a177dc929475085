/*
 * Receives the stack's GATT callbacks for each gatt that BluetoothHandler opens and turns them
 * into status events for the AIR side. A connect starts an RSSI read and service discovery. A
 * successful discovery enables notifications through BluetoothHandler, and disconnects go to
 * handleConnection for closing or reconnecting. Characteristic values, notified or read, are sent
 * as the device address followed by comma-separated hex bytes.
 */
package no.norlania.mobileremote.bluetooth.services;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;

import com.adobe.fre.FREContext;

public class GattCallbackHandler extends BluetoothGattCallback {

    public int connectionState;
    private final FREContext ctx;
    private BluetoothHandler bluetoothHandler;
    /**
     * Last RSSI read, shared across all gatts; it is 0 until the first successful read.
     */
    private int currentRSSI;

    public GattCallbackHandler(FREContext ctx, BluetoothHandler bluetoothHandler) {
        this.ctx = ctx;
        this.bluetoothHandler = bluetoothHandler;

    }


    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

        if (newState == BluetoothGatt.STATE_CONNECTED) {
            // Reports the RSSI from the previous read, because the read requested below completes
            // later, in onReadRemoteRssi.
            bluetoothHandler.dispatchConnectionStatusEvent(gatt, "connectingPeripheral", String.valueOf(currentRSSI));
            gatt.readRemoteRssi();
            gatt.discoverServices();
        }
        else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
            bluetoothHandler.handleConnection(gatt.getDevice());
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {


        if (status == BluetoothGatt.GATT_SUCCESS) {
            bluetoothHandler.dispatchConnectionStatusEvent(gatt, "didConnectPeripheral", String.valueOf(currentRSSI));

            bluetoothHandler.setReadCharacteristics(gatt);
        }
    }


    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

            byte[] dataBytes = characteristic.getValue();

            String dataString = "";

            // Bytes 0x01 and 0xff give "01,ff", with no comma after the last byte; an empty value
            // gives an empty string.
            for (int i = 0; i < dataBytes.length; i++) {

                if (i < dataBytes.length - 1)
                    dataString += String.format("%02x,", dataBytes[i]);
                else
                    dataString += String.format("%02x", dataBytes[i]);

            }

            BluetoothDevice device = gatt.getDevice();

            this.ctx.dispatchStatusEventAsync("didUpdateValueForCharacteristic", device.getAddress() + "_" + dataString);
    }


    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

        // A value read on request is reported like one the device notified.
        if (status == BluetoothGatt.GATT_SUCCESS)
            onCharacteristicChanged(gatt, characteristic);
    }


    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {

        if (status == BluetoothGatt.GATT_SUCCESS) {
            this.currentRSSI = rssi;
            bluetoothHandler.dispatchConnectionStatusEvent(gatt, "didReadPeripheralRSSI", String.valueOf(currentRSSI));
        }
    }

}
