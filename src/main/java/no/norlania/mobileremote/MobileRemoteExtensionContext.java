/*
 * Builds the table of named functions that the AIR side calls, routing four names to the alarm,
 * Bluetooth, launch-notification and vibration handlers. The Bluetooth handler instance in the
 * table is also given to an activity lifecycle callback, so lifecycle events reach the object that
 * holds the Bluetooth state. getFunctions registers that callback on the application, and dispose
 * unregisters the one last registered.
 */
package no.norlania.mobileremote;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

import no.norlania.mobileremote.extensionfunctions.AlarmExtensionHandler;
import no.norlania.mobileremote.extensionfunctions.BluetoothExtensionHandler;
import no.norlania.mobileremote.extensionfunctions.LaunchNotificationsExtensionHandler;
import no.norlania.mobileremote.extensionfunctions.VibriationExtensionHandler;
import no.norlania.mobileremote.services.ActivityLifeCycleHandler;

public class MobileRemoteExtensionContext extends FREContext {

    private ActivityLifeCycleHandler lifeCycleHandler;

    @Override
    public void dispatchStatusEventAsync(String code, String level)
            throws IllegalArgumentException, IllegalStateException {
        super.dispatchStatusEventAsync(code, level);

    }

    @Override
    public void dispose() {
        // Removes the lifecycle callback that the latest getFunctions call registered.
        this.getActivity().getApplication().unregisterActivityLifecycleCallbacks(lifeCycleHandler);

    }

    @Override
    public Map<String, FREFunction> getFunctions() {

        Map<String, FREFunction> functions = new HashMap<String, FREFunction>();

        // This one instance goes both into the table and into the lifecycle handler; two separate
        // instances would leave them with different Bluetooth state.
        BluetoothExtensionHandler btHandler = new BluetoothExtensionHandler();

        functions.put("handleLaunchNotifications", new LaunchNotificationsExtensionHandler());
        functions.put("handleAlarm", new AlarmExtensionHandler());
        functions.put("handleBluetooth", btHandler);
        functions.put("handleVibration", new VibriationExtensionHandler());
        // Each call replaces the lifecycle callback of the call before, and dispose removes it.
        this.getActivity().getApplication().unregisterActivityLifecycleCallbacks(lifeCycleHandler);
        lifeCycleHandler = new ActivityLifeCycleHandler(this,btHandler);
        this.getActivity().getApplication().registerActivityLifecycleCallbacks(lifeCycleHandler);

        return functions;
    }

}
