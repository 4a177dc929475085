/*
 * Builds a Robolectric activity, then creates the extension's context by calling initialize before
 * createContext. It attaches that activity and a status listener before reading the registered
 * functions. call wraps each text argument in an FREObject and invokes the function by name. Each
 * dispatched event goes into events and also to the caller's consumer.
 */
package no.norlania.mobileremote;

import android.app.Activity;
import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Does the AIR runtime's part, as on a phone: starts the extension for an activity, calls its
 * functions with every argument as text, and keeps each status event as "code level".
 */
public class AirHost {

    /**
     * Holds the events in dispatch order; tests clear it to capture one step at a time.
     */
    public final List<String> events = new ArrayList<>();
    public final ActivityController<Activity> activity;
    public final FREContext context;
    public final Map<String, FREFunction> functions;

    public AirHost() {
        // Sets no launch intent and a consumer that drops events, while events still records them.
        this(null, event -> {});
    }

    public AirHost(Intent launch, Consumer<String> onEvent) {
        activity = Robolectric.buildActivity(Activity.class, launch).setup();
        FREExtension extension = new MobileRemoteExtension();
        extension.initialize();
        context = extension.createContext("");
        // ActivityLifeCycleHandler compares each paused activity with getActivity(), so the
        // context must hold this exact activity.
        context.setActivity(activity.get());
        context.setStatusListener((code, level) -> {
            events.add(code + " " + level);
            onEvent.accept(code + " " + level);
        });
        functions = context.getFunctions();
    }

    public void call(String function, String... args) {
        FREObject[] objects = new FREObject[args.length];
        for (int i = 0; i < args.length; i++) {
            objects[i] = FREObject.newObject(args[i]);
        }
        // Throws NullPointerException if no function is registered under that name.
        functions.get(function).call(context, objects);
    }
}
