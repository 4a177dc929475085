package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Stands in for the Bluetooth LE device that the AIR app remote-controls, on Robolectric's
 * Bluetooth shadows: one service with one characteristic, named by 4-digit IDs. It advertises its
 * complete local name to running LE scans, accepts GATT connections and notifies each value written
 * to the characteristic back (an echo). Call answer() to let it answer what the phone did.
 */
public class DeviceStandIn {

    public static final int RSSI = -60;
    private static final UUID CLIENT_CONFIG = uuid("2902");

    private final String name;
    private final BluetoothAdapter adapter;
    private final BluetoothManager manager;
    private final BluetoothDevice device;
    private final BluetoothGattService service;
    private final BluetoothGattCharacteristic characteristic;
    private final BluetoothGattDescriptor clientConfig;
    /** Accepted connections, with the last written bytes seen on each. */
    private final Map<BluetoothGatt, byte[]> connections = new IdentityHashMap<>();

    public DeviceStandIn(String name, String address, String serviceId, String characteristicId) {
        this.name = name;
        manager = (BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager.getAdapter();
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        service = new BluetoothGattService(uuid(serviceId), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        characteristic = new BluetoothGattCharacteristic(uuid(characteristicId),
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        clientConfig = new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
        characteristic.addDescriptor(clientConfig);
        service.addCharacteristic(characteristic);
    }

    public String getAddress() {
        return device.getAddress();
    }

    /** Whether a connected phone has switched notifications on (0x2902 descriptor). */
    public boolean notificationsEnabled() {
        return Arrays.equals(clientConfig.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
    }

    /** Advertises once to each running LE scan, accepts new connections and echoes new writes. */
    public void answer() {
        byte[] record = advertisement();
        for (BluetoothAdapter.LeScanCallback scan : shadowOf(adapter).getLeScanCallbacks()) {
            scan.onLeScan(device, RSSI, record);
        }
        for (BluetoothGatt gatt : shadowOf(device).getBluetoothGatts()) {
            ShadowBluetoothGatt phone = shadowOf(gatt);
            if (phone.isClosed()) {
                continue;
            }
            if (!connections.containsKey(gatt)) {
                connections.put(gatt, null);
                phone.addDiscoverableService(service);
                phone.setRssi(RSSI);
                shadowOf(manager).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device);
                phone.notifyConnection(device.getAddress());
            }
            byte[] written = phone.getLatestWrittenBytes();
            if (written != null && written != connections.get(gatt) && written != clientConfig.getValue()) {
                changeValue(written);
            }
            connections.put(gatt, written);
        }
    }

    /** The device changes its value, and notifies each connection that has notifications on. */
    public void changeValue(byte... value) {
        characteristic.setValue(value);
        if (!notificationsEnabled()) {
            return;
        }
        for (BluetoothGatt gatt : connections.keySet()) {
            if (!shadowOf(gatt).isClosed()) {
                shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic, value.clone());
            }
        }
    }

    /** Flags, the 16-bit service UUID and the complete local name, zero-padded to 62 bytes. */
    private byte[] advertisement() {
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        int serviceId = (int) (service.getUuid().getMostSignificantBits() >>> 32);
        byte[] record = new byte[62];
        byte[] head = {2, 0x01, 0x06, 3, 0x03, (byte) serviceId, (byte) (serviceId >> 8),
                (byte) (nameBytes.length + 1), 0x09};
        System.arraycopy(head, 0, record, 0, head.length);
        System.arraycopy(nameBytes, 0, record, head.length, nameBytes.length);
        return record;
    }

    private static UUID uuid(String id) {
        return UUID.fromString("0000" + id + "-0000-1000-8000-00805f9b34fb");
    }
}
