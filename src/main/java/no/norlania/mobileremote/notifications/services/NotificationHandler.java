package no.norlania.mobileremote.notifications.services;

import android.os.Bundle;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import no.norlania.mobileremote.services.AServiceHandler;

public class NotificationHandler extends AServiceHandler
{
    /**
     * The superclass reads context.getActivity(), so the context must already have an activity.
     */
    public NotificationHandler(FREContext context) {
        super(context);
    }

    /**
     * Reports each extra of the intent that launched the activity as "key_value"; a plain launch
     * reports nothing.
     */
    public void checkNotifications(FREObject[] args)
    {
        Bundle extras = context.getActivity().getIntent().getExtras();
        if (extras == null)
            return;

        for (String key : extras.keySet())
            context.dispatchStatusEventAsync("launchNotification", key + "_" + extras.get(key));
    }

}
