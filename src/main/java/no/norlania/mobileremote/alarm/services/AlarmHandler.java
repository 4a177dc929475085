/*
 * Schedules a repeating wake-up alarm that relaunches the app's AppEntry activity, and tells the
 * AIR side when the activity was started by that alarm. setAlarm and removeAlarm both build the
 * same PendingIntent through createIntent, so the cancel in removeAlarm matches the alarm set
 * earlier. checkAlarmFired reads the hasAlarm extra that this intent carries.
 */
package no.norlania.mobileremote.alarm.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import no.norlania.mobileremote.services.AServiceHandler;

public class AlarmHandler extends AServiceHandler {

    public AlarmHandler(FREContext context) {
        super(context);
    }

    public void setAlarm(FREObject[] args) {

        // Cancels any earlier alarm first, so at most one is pending.
        removeAlarm();

        long    timeInMS  = getMSFromTimeString(args, 2);
        // Argument 4 is the repeat interval in seconds: it is multiplied by 1000 below, so 60
        // becomes 60000 ms.
        int     interval  = getInt(args, 4);
        PendingIntent pendingIntent = createIntent();

        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,  timeInMS , interval * 1000, pendingIntent);

    }

    public void removeAlarm() {

        PendingIntent pendingIntent = createIntent();
        AlarmManager alarmManager   = (AlarmManager)appContext.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    public void checkAlarmFired() {

        Boolean hasAlarm = context.getActivity().getIntent().getBooleanExtra("hasAlarm", false);
        if (hasAlarm)
            context.dispatchStatusEventAsync("alarmFired", "alarmFired");
    }

    private PendingIntent createIntent() {

        String packageName = appContext.getPackageName();
        // The leading dot makes the class name relative: for package a.b the component resolves to
        // class a.b.AppEntry.
        String componentName = packageName + "/." + "AppEntry";

        Intent myIntent =  new Intent();
        myIntent.setComponent(ComponentName.unflattenFromString(componentName));
        myIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        myIntent.putExtra("hasAlarm", true);

        return PendingIntent.getActivity(appContext, 0, myIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

}
