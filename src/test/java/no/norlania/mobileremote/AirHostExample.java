package no.norlania.mobileremote;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.DeviceStandIn;

/**
 * Does the AIR runtime's part by hand, and is no test (surefire's default run leaves it out):
 * mvn -q test -Dtest=AirHostExample -Dcalls="function,arg0,arg1;..." [-Ddevice=Name,Address,ServiceID,CharacteristicID]
 * Prints each status event as "code level" as it comes.
 */
@RunWith(RobolectricTestRunner.class)
public class AirHostExample {

    @Test
    public void run() {
        DeviceStandIn device = null;
        if (System.getProperty("device") != null) {
            String[] d = System.getProperty("device").split(",");
            device = new DeviceStandIn(d[0], d[1], d[2], d[3]);
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        }
        AirHost host = new AirHost(null, System.out::println);
        for (String call : System.getProperty("calls", "").split(";")) {
            String[] parts = call.split(",", -1);
            host.call(parts[0].trim(), Arrays.copyOfRange(parts, 1, parts.length));
            if (device != null) {
                device.answer();
            }
        }
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
    }
}
