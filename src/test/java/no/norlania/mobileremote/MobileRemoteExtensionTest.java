/*
 * Checks the extension's non-Bluetooth functions through AirHost: the registered function names,
 * vibration, reporting of launch-intent extras, and alarm scheduling, firing and removal. The
 * results are read from Robolectric's shadows of the system services. Every argument is passed as
 * text, the first naming the event to handle.
 */
package no.norlania.mobileremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class MobileRemoteExtensionTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void startRegistersTheFourFunctions() {
        AirHost host = new AirHost();
        // Compares the names as sets, so registration order does not matter but a missing or extra
        // name fails.
        assertEquals(new TreeSet<>(Arrays.asList("handleLaunchNotifications", "handleAlarm", "handleBluetooth",
                "handleVibration")), host.functions.keySet());
    }

    @Test
    public void vibrationVibratesFor500Ms() {
        new AirHost().call("handleVibration", "vibrationVibrate");
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        // The call passes no duration, so the 500 ms comes from the extension itself.
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void anEventNameNoEnumHoldsThrows() {
        AirHost host = new AirHost();
        // The event name is turned into an enum constant; "vibrate" matches none, so
        // IllegalArgumentException escapes the call.
        assertThrows(IllegalArgumentException.class, () -> host.call("handleVibration", "vibrate"));
    }

    @Test
    public void launchNotificationsReportEachExtraOfTheLaunchingIntent() {
        // Each extra becomes one launchNotification event with key_value as its level, the int 2
        // shown as 2; sets are compared because extras have no fixed order.
        Intent launch = new Intent().putExtra("device", "bed").putExtra("count", 2);
        AirHost host = new AirHost(launch, event -> {});
        host.call("handleLaunchNotifications", "checkLaunchNotifications");
        assertEquals(new TreeSet<>(Arrays.asList("launchNotification device_bed", "launchNotification count_2")),
                new TreeSet<>(host.events));

        AirHost plain = new AirHost();
        plain.call("handleLaunchNotifications", "checkLaunchNotifications");
        // An activity launched without extras reports nothing.
        assertEquals(List.of(), plain.events);
    }

    @Test
    public void alarmSetSchedulesOneRepeatingAlarmAtThatLocalTime() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        AirHost host = new AirHost();
        // Takes a local time in yyyy-MM-dd HH:mm form and an interval in seconds (60 becomes 60000
        // ms); the blank arguments are left empty.
        host.call("handleAlarm", "alarmSet", "", "2026-12-20 08:00", "", "30");
        host.call("handleAlarm", "alarmSet", "", "2026-12-24 12:30", "", "60");

        // The second alarmSet replaces the first, so exactly one alarm remains, with the second
        // call's time and interval.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The trigger is that wall-clock time in the default zone, converted to epoch
        // milliseconds.
        assertEquals(LocalDateTime.of(2026, 12, 24, 12, 30).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(),
                alarm.getTriggerAtMs());
        assertEquals(60000, alarm.getIntervalMs());
        Intent opens = shadowOf(alarm.operation).getSavedIntent();
        // The alarm's intent opens the app's AppEntry activity with hasAlarm true; launching a
        // host with that intent is how a fired alarm is simulated.
        assertEquals(app.getPackageName() + ".AppEntry", opens.getComponent().getClassName());
        assertTrue(opens.getBooleanExtra("hasAlarm", false));

        AirHost startedByAlarm = new AirHost(opens, event -> {});
        startedByAlarm.call("handleAlarm", "alarmCheckAlarmFired");
        // Only a host launched with hasAlarm reports alarmFired; the host that set the alarm
        // reports nothing.
        assertEquals(List.of("alarmFired alarmFired"), startedByAlarm.events);
        host.call("handleAlarm", "alarmCheckAlarmFired");
        assertEquals(List.of(), host.events);

        // alarmRemove cancels the scheduled alarm, leaving none.
        host.call("handleAlarm", "alarmRemove");
        assertEquals(0, alarms.getScheduledAlarms().size());
    }
}
