package no.norlania.mobileremote.services;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.adobe.fre.FREContext;

import no.norlania.mobileremote.extensionfunctions.BluetoothExtensionHandler;

/**
 * Stores the connected Bluetooth devices when the extension's activity is paused, which is when
 * the AIR app goes to the background.
 */
public class ActivityLifeCycleHandler implements Application.ActivityLifecycleCallbacks
{
    private final FREContext context;
    private final BluetoothExtensionHandler btHandler;

    public ActivityLifeCycleHandler(FREContext context, BluetoothExtensionHandler btHandler)
    {
        this.context = context;
        this.btHandler = btHandler;
    }

    @Override
    public void onActivityPaused(Activity activity)
    {
        if (activity != context.getActivity())
            return;

        // Fails while Bluetooth was never called, since the handler's BluetoothHandler is made there.
        try {
            btHandler.deactivate();
        } catch (Exception e) {
            Log.d("Jensen.MobileRemoteExtension-ActivityLifeCycleHandler onActivityPaused", e.getMessage());
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {}

    @Override
    public void onActivityResumed(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}
}
