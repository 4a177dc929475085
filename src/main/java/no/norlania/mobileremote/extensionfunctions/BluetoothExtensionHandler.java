/*
 * Routes Bluetooth calls from the AIR side to one BluetoothHandler, choosing init, scan, connect,
 * send, disconnect or value reading by the string in the first argument. The handler is built on
 * the first call and keeps its state across later calls and across deactivate.
 */
package no.norlania.mobileremote.extensionfunctions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import no.norlania.mobileremote.bluetooth.services.BluetoothHandler;

public class BluetoothExtensionHandler extends AExtensionHandler {

	private BluetoothHandler bluetoothHandler;

	@Override
	public FREObject call(final FREContext ctx, final FREObject[] args) {
		// Built once with the first call's context; later calls reuse it even if ctx differs.
		if (bluetoothHandler == null) {
			bluetoothHandler = new BluetoothHandler(ctx);
		}
		String eventTypeString = "";
		try {
			eventTypeString = args[0].getAsString();
		} catch (Exception error) {
			Log.d("Jensen.MobileRemoteExtension-BluetoothExtensionHandler", error.getMessage());
		}
		// An empty string, left when reading args[0] failed, or any unknown name makes valueOf
		// throw IllegalArgumentException.
		final BTEventType eventType = BTEventType.valueOf(eventTypeString);
		switch (eventType) {
		case bluetoothInit:
			this.bluetoothHandler.init(args);
			break;
		case bluetoothStartScan:
			// Scanning is the only action that receives no arguments.
			this.bluetoothHandler.scan();
			break;
		case bluetoothConnect:
			this.bluetoothHandler.connect(args);
			break;
		case bluetoothSend:
			this.bluetoothHandler.send(args);
			break;
		case bluetoothDisconnect:
			this.bluetoothHandler.disconnect(args);
			break;
		case bluetoothReadCurrentValue:
			this.bluetoothHandler.readCurrentValue(args);
			break;
		}
		return null;
	}

	/**
	 * The handler is only created inside call, so this must follow at least one call or it throws
	 * NullPointerException.
	 */
	public void deactivate() {
		this.bluetoothHandler.deactivate();
	}

	private enum BTEventType {
		bluetoothInit,
		bluetoothStartScan,
		bluetoothConnect,
		bluetoothSend,
		bluetoothDisconnect,
		bluetoothReadCurrentValue
	}
}
