/*
 * Handles launch-notification calls from the AIR side by forwarding them to one
 * NotificationHandler, which is built on the first call and reused afterwards. The first argument
 * must name a NotificationEventType constant.
 */
package no.norlania.mobileremote.extensionfunctions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import no.norlania.mobileremote.notifications.services.NotificationHandler;

public class LaunchNotificationsExtensionHandler extends AExtensionHandler {

	private NotificationHandler notificationHandler;

	@Override
	public FREObject call(final FREContext ctx, final FREObject[] args) {
		if (notificationHandler == null) {
			notificationHandler = new NotificationHandler(ctx);
		}
		String eventTypeString = "";
		try {
			eventTypeString = args[0].getAsString();
		} catch (Exception error) {
			// A failed read leaves the empty string, which the valueOf below rejects with
			// IllegalArgumentException.
			Log.d("Jensen.MobileRemoteExtension-LaunchNotificationsExtensionHandler",
					error.getMessage());
		}
		final NotificationEventType eventType = NotificationEventType
				.valueOf(eventTypeString);
		switch (eventType) {
		case checkLaunchNotifications:
			// The full args array is forwarded, including the action name at index 0.
			this.notificationHandler.checkNotifications(args);
			break;
		}
		return null;
	}

	private enum NotificationEventType {
		checkLaunchNotifications
	}
}
