/*
 * Routes alarm calls from the AIR side to one AlarmHandler, choosing the action by the string in
 * the first argument.
 */
package no.norlania.mobileremote.extensionfunctions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import no.norlania.mobileremote.alarm.services.AlarmHandler;

public class AlarmExtensionHandler extends AExtensionHandler {

	private AlarmHandler alarmHandler;
	
	@Override
	public FREObject call(final FREContext ctx, final FREObject[] args) {
		// Created on the first call with that call's context and reused for every later call.
		if (alarmHandler == null) {
			alarmHandler = new AlarmHandler(ctx);
		}
		String eventTypeString = "";
		try {
			eventTypeString = args[0].getAsString();
		} catch (Exception error) {
			Log.d("Jensen.MobileRemoteExtension-AlarmExtensionHandler", error.getMessage());
		}
		// If reading args[0] failed, the string stays empty and valueOf throws
		// IllegalArgumentException, as it does for any name not in AlarmEventType.
		final AlarmEventType eventType = AlarmEventType.valueOf(eventTypeString);
		switch(eventType){
		case alarmSet:
			// The whole args array is passed on, so index 0 still holds the action name.
			this.alarmHandler.setAlarm(args);
			break;
		case alarmRemove:
			this.alarmHandler.removeAlarm();
			break;
		case alarmCheckAlarmFired:
			this.alarmHandler.checkAlarmFired();
			break;
		}
		return null;
	}

	private enum AlarmEventType {
		alarmSet,
		alarmRemove,
		alarmCheckAlarmFired
	}
}
