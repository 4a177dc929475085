/*
 * Handles vibration calls from the AIR side by forwarding them to one VibrationHandler, built on
 * the first call and reused afterwards; the first argument must be "vibrationVibrate".
 */
package no.norlania.mobileremote.extensionfunctions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import no.norlania.mobileremote.vibration.serrvies.VibrationHandler;

public class VibriationExtensionHandler extends AExtensionHandler {

	private VibrationHandler vibrationHandler;

	@Override
	public FREObject call(final FREContext ctx, final FREObject[] args) {
		if (vibrationHandler == null) {
			vibrationHandler = new VibrationHandler(ctx);
		}
		String eventTypeString = "";
		try {
			eventTypeString = args[0].getAsString();
		} catch (Exception error) {
			// A failed read leaves the empty string, so the valueOf below throws
			// IllegalArgumentException.
			Log.d("Jensen.MobileRemoteExtension-VibriationExtensionHandler",
					error.getMessage());
		}
		final VibrationEventType eventType = VibrationEventType
				.valueOf(eventTypeString);
		switch (eventType) {
		case vibrationVibrate:
			// The whole args array is passed on, index 0 included.
			this.vibrationHandler.vibrate(args);
			break;
		}
		return null;
	}

	private enum VibrationEventType {
		vibrationVibrate
	}
}
