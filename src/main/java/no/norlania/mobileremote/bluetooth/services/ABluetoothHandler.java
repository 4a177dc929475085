/*
 * Holds the FREContext, application context, Bluetooth manager and adapter for subclasses to read;
 * the application context is taken from the context's activity at construction, so that activity
 * must exist then.
 */
package no.norlania.mobileremote.bluetooth.services;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.adobe.fre.FREContext;

public class ABluetoothHandler {

    protected final FREContext ctx;
    protected final Context appContext;
    protected final BluetoothManager bluetoothManager;
    protected final BluetoothAdapter mBluetoothAdapter;

    public ABluetoothHandler(FREContext ctx, BluetoothManager bluetoothManager, BluetoothAdapter mBluetoothAdapter) {
        this.ctx = ctx;
        this.appContext = ctx.getActivity().getApplicationContext();
        this.bluetoothManager = bluetoothManager;
        this.mBluetoothAdapter = mBluetoothAdapter;

    }


}
