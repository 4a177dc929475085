/*
 * Checks two things against Robolectric's Bluetooth shadows. First, pausing the AIR app's activity
 * records the connected device addresses in the "devices" shared preferences, and a later
 * extension start reconnects them. Second, pausing before any Bluetooth call lets no exception
 * out. The first test connects through AirHost, pauses, reads the stored set, forces a
 * disconnection, then starts a second host.
 */
package no.norlania.mobileremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Looper;

import java.time.Duration;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.DeviceStandIn;

@RunWith(RobolectricTestRunner.class)
public class ActivityLifeCycleTest {

    @Test
    public void pauseStoresTheConnectedDevicesAndTheNextStartReconnectsThem() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        DeviceStandIn bed = new DeviceStandIn("Bed", "00:11:22:33:44:55", "ffe0", "ffe1");
        AirHost host = new AirHost();
        host.call("handleBluetooth", "bluetoothInit", "Bed", "ffe0", "ffe1");
        host.call("handleBluetooth", "bluetoothConnect", bed.getAddress());
        // bed.answer() lets the device accept the pending gatt connection, so the address counts
        // as connected when the pause stores it.
        bed.answer();
        host.activity.pause();

        assertEquals(Set.of(bed.getAddress()), RuntimeEnvironment.getApplication()
                .getSharedPreferences("devices", Context.MODE_PRIVATE).getStringSet("connectedDevices", Set.of()));

        // A stored device that drops is reconnected through a new gatt, and the old one is closed.
        List<BluetoothGatt> gatts = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(bed.getAddress()))
                .getBluetoothGatts();
        shadowOf(gatts.get(0)).notifyDisconnection(bed.getAddress());
        assertEquals(2, gatts.size());
        assertTrue(shadowOf(gatts.get(0)).isClosed());

        AirHost next = new AirHost();
        next.call("handleBluetooth", "bluetoothInit", "Bed", "ffe0", "ffe1");
        // Advancing the main looper five seconds runs the delayed main-thread work that init
        // queues before the events are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The recorded events serve as the failure message, so a mismatch shows what was actually
        // dispatched.
        assertTrue(next.events.toString(), next.events.contains(
                "bluetoothConnectionProcess didConnectPeripheral_Bed_" + bed.getAddress() + "_TRUE_(null)"));
    }

    @Test
    public void pauseWithoutBluetoothDoesNotThrow() {
        // Passes as long as pausing an activity that never called handleBluetooth lets no
        // exception escape.
        new AirHost().activity.pause();
    }
}
