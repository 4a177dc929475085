package com.adobe.fre;

import android.app.Activity;

import java.util.Map;
import java.util.function.BiConsumer;

/**
 * Stands in for the Adobe AIR runtime's API (com.adobe.fre). On a phone the runtime hands the
 * context the AIR app's activity and turns each dispatched status event into a StatusEvent in
 * ActionScript; here the host does both, through setActivity and setStatusListener.
 */
public abstract class FREContext {

    private Activity activity;
    private BiConsumer<String, String> statusListener;

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * The listener gets each (code, level) in the order the extension dispatches them.
     */
    public void setStatusListener(BiConsumer<String, String> statusListener) {
        this.statusListener = statusListener;
    }

    public void dispatchStatusEventAsync(String code, String level) {
        if (statusListener != null) {
            statusListener.accept(code, level);
        }
    }

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();
}
