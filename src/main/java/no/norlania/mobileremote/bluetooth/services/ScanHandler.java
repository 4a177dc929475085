/*
 * Runs a time-limited Bluetooth LE scan and reports matching peripherals to the AIR side as
 * "bluetoothConnectionProcess" status events. scan clears the per-scan results, restarts the scan
 * callback and arms a five-second timeout, then also reports devices the system already holds on
 * the GATT profile. The callback keeps only advertisements whose complete local name equals
 * deviceName and reports each address once per scan, marked TRUE or FALSE by whether
 * connectedGatts holds it. When the timeout fires it stops the scan and asks bluetoothHandler to
 * retry connections.
 */
package no.norlania.mobileremote.bluetooth.services;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;

import com.adobe.fre.FREContext;

import java.util.HashMap;
import java.util.List;

public class ScanHandler extends ABluetoothHandler {

	/**
	 * Scan length in milliseconds, so a scan runs for five seconds unless stopScan ends it first.
	 */
	private static final long SCAN_PERIOD = 5000;
	/**
	 * Keyed by device address so each device is reported once per scan; scan empties it before
	 * each new scan.
	 */
	private HashMap<String, BluetoothDevice> foundDevices = new HashMap<String, BluetoothDevice>();
	private final Handler mHandler = new Handler();
	/**
	 * Assigned in scan before startLeScan, so the callback sees the map passed to the current
	 * scan.
	 */
	public HashMap<String, BluetoothGatt> connectedGatts;
	private final BluetoothHandler bluetoothHandler;
	private final String deviceName;

	public ScanHandler(final FREContext ctx,
			final BluetoothManager bluetoothManager,
			final BluetoothAdapter mBluetoothAdapter,
			final BluetoothHandler bluetoothHandler,
			final String deviceName) {
		super(ctx, bluetoothManager, mBluetoothAdapter);
		this.bluetoothHandler = bluetoothHandler;
		this.deviceName = deviceName;
	}

	public void scan(final HashMap<String, BluetoothGatt> connectedGatts) {
		if (this.mBluetoothAdapter.isEnabled()) {
			foundDevices.clear();
			// Stops any scan still running with the same callback before a new one starts.
			this.mBluetoothAdapter.stopLeScan(scanCallback);
			this.connectedGatts = connectedGatts;
			// Drops a pending timeout so a repeated scan gets a full fresh period instead of being
			// cut short by the earlier one.
			mHandler.removeCallbacks(timeout);
			mHandler.postDelayed(timeout, SCAN_PERIOD);
			mBluetoothAdapter.startLeScan(scanCallback);
			ctx.dispatchStatusEventAsync("bluetoothConnectionProcess",
					"startScanningForPeripherals");
			this.listConnectedGattDevices(connectedGatts);
		} else {
			// With the adapter off, no scan starts; any running one is stopped and the AIR side is
			// told scanning stopped.
			this.mBluetoothAdapter.stopLeScan(scanCallback);
			ctx.dispatchStatusEventAsync("bluetoothConnectionProcess",
					"stopScanning");
		}
	}

	public void stopScan() {
		// Cancels the timeout so it does not later stop the scan again or trigger
		// retryConnections.
		mHandler.removeCallbacks(timeout);
		this.mBluetoothAdapter.stopLeScan(scanCallback);
		ctx.dispatchStatusEventAsync("bluetoothConnectionProcess",
				"stopScanning");
	}

	private Runnable timeout = new Runnable() {

		@Override
		public void run() {
			mBluetoothAdapter.stopLeScan(scanCallback);
			bluetoothHandler.retryConnections();
			ctx.dispatchStatusEventAsync("bluetoothConnectionProcess",
					"stopScanning");
		}
	};

	// Device scan callback.
	private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(final BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			final String event = "didRetrievePeripheral";
			final List<AdRecord> records = AdRecord.parseScanRecord(scanRecord);
			for (AdRecord packet : records) {
				if (packet.getType() == 0x09) { // Complete local name
					final String currentDeviceName = AdRecord.getName(packet);
					if (deviceName.equals(currentDeviceName)) {
						// Advertisements repeat during a scan; without this check the same device
						// would be reported many times.
						if (!foundDevices.containsKey(device.getAddress())) {
							foundDevices.put(device.getAddress(), device);
							String isConnected = "FALSE";
							if (connectedGatts
									.containsKey(device.getAddress())) {
								isConnected = "TRUE";
							}
							// For example, deviceName "Remote", address 00:11:22:33:44:55, found
							// in connectedGatts, rssi -60 gives
							// "didRetrievePeripheral_Remote_00:11:22:33:44:55_TRUE_-60".
							final String level = event + "_"
									+ currentDeviceName + "_"
									+ device.getAddress() + "_" + isConnected
									+ "_" + rssi;
							ctx.dispatchStatusEventAsync(
									"bluetoothConnectionProcess", level);
						}
					}
				}
			}
		}
	};

	/**
	 * Reports every device the system lists as connected on the GATT profile, with no name filter,
	 * in the same underscore format; the signal field is the literal "(null)" because no RSSI is
	 * read here.
	 */
	private void listConnectedGattDevices(
			final HashMap<String, BluetoothGatt> connectedGatts) {
		final String event = "didRetrievePeripheral";
		final List<BluetoothDevice> connectedDevices = bluetoothHandler.bluetoothManager
				.getConnectedDevices(BluetoothProfile.GATT);
		for (BluetoothDevice device : connectedDevices) {
			String isConnected = null;
			if (connectedGatts.containsKey(device.getAddress())) {
				isConnected = "TRUE";
			} else {
				BluetoothGatt gatt = connectedGatts.get(device.getAddress());
				if (gatt != null) {
					gatt.disconnect();
				}
				isConnected = "FALSE";
			}

			final String level = event + "_" + device.getName() + "_"
					+ device.getAddress() + "_" + isConnected + "_(null)";
			ctx.dispatchStatusEventAsync("bluetoothConnectionProcess", level);
		}
	}
}
