package no.norlania.mobileremote.notifications.services;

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

    public void checkNotifications(FREObject[] args)
    {

    }

}
