/*
 * Drives handleBluetooth through AirHost against the device bed, which uses service ffe0 and
 * characteristic ffe1, and compares the status events step by step. Each test starts with the
 * adapter switched on and a fresh host. eventsOf clears the recorded events, runs one step and
 * returns only that step's events. Tests cover scan filtering by complete local name, connect,
 * notify, write, read and disconnect, and the enable request when Bluetooth is off.
 */
package no.norlania.mobileremote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.os.Looper;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.DeviceStandIn;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {

    private static final String ADDRESS = "00:11:22:33:44:55";

    private final DeviceStandIn bed = new DeviceStandIn("Bed", ADDRESS, "ffe0", "ffe1");
    private AirHost host;

    @Before
    public void switchBluetoothOn() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        host = new AirHost();
    }

    /**
     * Returns a copy, so a later clear of host.events cannot change a list that was already
     * captured.
     */
    private List<String> eventsOf(Runnable step) {
        host.events.clear();
        step.run();
        return List.copyOf(host.events);
    }

    @Test
    public void scanReportsTheDeviceWithThatCompleteLocalNameOncePerScan() {
        DeviceStandIn bedroom = new DeviceStandIn("Bedroom", "00:11:22:33:44:66", "ffe0", "ffe1");
        // A found device is reported as the code plus name, address, a flag and the RSSI joined by
        // underscores, here FALSE and -60.
        String found = "bluetoothConnectionProcess didRetrievePeripheral_Bed_" + ADDRESS + "_FALSE_" + DeviceStandIn.RSSI;
        assertEquals(List.of("bluetoothConnectionProcess startScanningForPeripherals", found), eventsOf(() -> {
            host.call("handleBluetooth", "bluetoothInit", "Bed", "ffe0", "ffe1");
            bed.answer();
            // bed advertises twice in one scan, yet only one found event is expected, so repeats
            // within a scan are dropped.
            bed.answer();
            // "Bedroom" begins with "Bed" but its complete local name differs, so it must not be
            // reported.
            bedroom.answer();
            // This record holds only a flags structure: length 2, type 0x01, value 0x06. Parsing
            // meets a zero length next and stops, so there is no name and this third address is
            // ignored.
            byte[] flagsOnly = new byte[62];
            System.arraycopy(new byte[] {2, 0x01, 0x06}, 0, flagsOnly, 0, 3);
            shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback()
                    .onLeScan(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:77"), -50, flagsOnly);
        }));

        assertEquals(List.of("bluetoothConnectionProcess startScanningForPeripherals", found,
                "bluetoothConnectionProcess stopScanning"), eventsOf(() -> {
            // A new scan starts afresh, so bed, already reported in the earlier scan, is reported
            // again.
            host.call("handleBluetooth", "bluetoothStartScan");
            bed.answer();
            // Idling five seconds lets the scan end on its own, which dispatches stopScanning.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        }));
    }

    @Test
    public void connectSendReadAndDisconnect() {
        host.call("handleBluetooth", "bluetoothInit", "Bed", "ffe0", "ffe1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        String device = "bluetoothConnectionProcess %s_Bed_" + ADDRESS + "_%s";
        // Connecting reports, in order, a FALSE connect, connecting with RSSI 0, the RSSI read of
        // -60, the TRUE connect and service discovery; bed.answer() accepts the connection and
        // supplies -60.
        assertEquals(List.of(String.format(device, "didConnectPeripheral", "FALSE_(null)"),
                String.format(device, "connectingPeripheral", "TRUE_0"),
                String.format(device, "didReadPeripheralRSSI", "TRUE_-60"),
                String.format(device, "didConnectPeripheral", "TRUE_-60"),
                String.format(device, "didDiscoverCharacteristicsForService", "TRUE_(null)")), eventsOf(() -> {
            host.call("handleBluetooth", "bluetoothConnect", ADDRESS);
            bed.answer();
        }));
        // The 0x2902 descriptor must hold the enable-notification value, or bed sends no
        // changed-value callbacks.
        assertTrue(bed.notificationsEnabled());

        assertEquals(List.of("didUpdateValueForCharacteristic " + ADDRESS + "_01,02,03,04,05,06"), eventsOf(() -> {
            // Each byte arrives as "0x" hex text; the gatt writes bytes 1 to 6, and bed echoes
            // them back as a notification reported as two-digit hex joined by commas.
            host.call("handleBluetooth", "bluetoothSend", ADDRESS, "0x01", "0x02", "0x03", "0x04", "0x05", "0x06");
            BluetoothGatt gatt = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS))
                    .getBluetoothGatts().get(0);
            assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6}, shadowOf(gatt).getLatestWrittenBytes());
            bed.answer();
        }));

        // A change pushed by the device alone is reported the same way, with 0xff shown as
        // lowercase ff.
        assertEquals(List.of("didUpdateValueForCharacteristic " + ADDRESS + "_01,ff"), eventsOf(() -> bed.changeValue(
                (byte) 0x01, (byte) 0xff)));
        // Reading reports the characteristic's last value, 01,ff, without the device having to
        // answer.
        assertEquals(List.of("didUpdateValueForCharacteristic " + ADDRESS + "_01,ff"), eventsOf(() -> host.call(
                "handleBluetooth", "bluetoothReadCurrentValue", ADDRESS)));

        // The device's disconnect callback closes the gatt and reports it a second time.
        assertEquals(List.of(String.format(device, "didDisconnectPeripheral", "FALSE_(null)"),
                String.format(device, "didDisconnectPeripheral", "FALSE_(null)"),
                "bluetoothConnectionProcess didDisconnectPeripheral__AA:BB:CC:DD:EE:FF_FALSE_(null)"), eventsOf(() -> {
            host.call("handleBluetooth", "bluetoothDisconnect", ADDRESS, "true");
            // This address was never connected, yet it is still reported as disconnected, with an
            // empty name.
            host.call("handleBluetooth", "bluetoothDisconnect", "AA:BB:CC:DD:EE:FF", "false");
        }));
    }

    @Test
    public void initWithBluetoothOffAsksToEnableIt() {
        // Switching the adapter off after the host exists makes init request enabling instead of
        // scanning, so stopScanning is the only event.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        host.call("handleBluetooth", "bluetoothInit", "Bed", "ffe0", "ffe1");
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE,
                shadowOf(host.activity.get()).getNextStartedActivityForResult().intent.getAction());
        assertEquals(List.of("bluetoothConnectionProcess stopScanning"), host.events);
    }
}
