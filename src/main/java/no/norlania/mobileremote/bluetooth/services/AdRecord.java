package no.norlania.mobileremote.bluetooth.services;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One AD structure of a BLE advertisement: a type byte and its data.
 */
public class AdRecord {

    private final int type;
    private final byte[] data;

    private AdRecord(int type, byte[] data) {
        this.type = type;
        this.data = data;
    }

    /**
     * Each structure is one length byte L, then L bytes: the type and L - 1 bytes of data. A length
     * of 0, as in the zero padding, or the end of the record ends the list.
     */
    public static List<AdRecord> parseScanRecord(byte[] scanRecord) {
        List<AdRecord> records = new ArrayList<AdRecord>();
        int index = 0;
        while (index < scanRecord.length) {
            int length = scanRecord[index++] & 0xFF;
            if (length == 0 || index + length > scanRecord.length)
                break;
            int type = scanRecord[index] & 0xFF;
            records.add(new AdRecord(type, Arrays.copyOfRange(scanRecord, index + 1, index + length)));
            index += length;
        }
        return records;
    }

    public int getType() {
        return type;
    }

    public static String getName(AdRecord record) {
        return new String(record.data, StandardCharsets.UTF_8);
    }
}
