/*
 * Parses raw BLE advertisement bytes into AD structures keyed by AD type, then pulls out the local
 * name, the manufacturer-specific payload and any 16-bit or 128-bit service UUIDs. The constructor
 * does all the work: a three-state loop reads each structure's length byte, type byte and payload
 * and stores the payloads in a map. Later lookups in that map feed the private service decoders,
 * which append to one shared list.
 */
package hk.teldato.ble;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Essential BLE Broadcast
 */
public class ILBLEBroadcast {
    private static final String TAG = "ILBLEBroadcast";
    /**
     * Whole payload of the manufacturer-specific structure (AD type 0xFF), or null when there is
     * none.
     */
    public final byte[] manufacturerData;
    /**
     * Set only when a Complete Local Name structure (AD type 0x09) is present; it is
     * package-visible so ILBLEDevice can fall back to it.
     */
    String localName;
    /**
     * Stays null unless at least one service-list structure is present.
     */
    List<UUID> services;

    public ILBLEBroadcast(byte[] advertisementData) {
        Map<Integer, ByteBuffer> filteredData = new HashMap<>();
        int structCount = 0;
        int dataCount = 0;
        int length = 0;
        int adType = 0;
        // structCount 0 reads the length byte, 1 reads the type byte and 2 reads a payload of
        // length minus one bytes, because the length byte counts the type byte plus the payload.
        while (dataCount < advertisementData.length) {
            switch (structCount) {
                case 0: {
                    length = advertisementData[dataCount++] & 0xff;
                    structCount = 0;
                    // A zero length ends parsing, which also skips any zero padding after the last
                    // structure.
                    if (length == 0) {
                        dataCount = advertisementData.length; // some AD Data with first value as 0x00
                        break;
                    }
                    structCount = 1;
                    break;
                }

                case 1: {
                    adType = advertisementData[dataCount++] & 0xff;
                    structCount = 2;
                    break;
                }

                case 2: {
                    int payloadSize = length - 1;
                    // A structure that claims more bytes than remain ends parsing without being
                    // stored, so a truncated tail is dropped.
                    if (payloadSize > advertisementData.length - dataCount) {
                        dataCount = advertisementData.length;
                        break;
                    }
                    ByteBuffer payload = ByteBuffer.allocate(payloadSize).put(advertisementData, dataCount, payloadSize);
                    // A repeated AD type overwrites the earlier payload.
                    filteredData.put(adType, payload);
                    dataCount += payloadSize;
                    structCount = 0;
                }
            }
        }

        ByteBuffer localNameBuffer = filteredData.get(9);
        if (localNameBuffer != null) {
            // Decoded with the platform default charset.
            localName = new String(localNameBuffer.array());
        }

        //extract manufacturer data
        ByteBuffer manufacturerByteBuffer = filteredData.get(255);
        if (manufacturerByteBuffer != null) {
            manufacturerData = manufacturerByteBuffer.array();
        } else {
            manufacturerData = null;
        }

        // The incomplete and complete lists of each width are both read into the same list, 16-bit
        // entries before 128-bit ones.
        ByteBuffer service16BitUnCompleteBuffer = filteredData.get(2);
        retreive16bitService(service16BitUnCompleteBuffer);

        ByteBuffer service16BitCompleteBuffer = filteredData.get(3);
        retreive16bitService(service16BitCompleteBuffer);

        ByteBuffer service128BitUnCompleteBuffer = filteredData.get(6);
        retreive128bitService(service128BitUnCompleteBuffer);

        ByteBuffer service128BitCompleteBuffer = filteredData.get(7);
        retreive128bitService(service128BitCompleteBuffer);
    }

    private void retreive128bitService(ByteBuffer serviceBuffer) {
        if (serviceBuffer != null) {
            if (services == null) {
                services = new ArrayList<>();
            }

            byte[] data = serviceBuffer.array();
            // Only the first 16 bytes are read, so a structure listing several 128-bit UUIDs
            // contributes just one, and a shorter payload adds nothing.
            if (data.length >= 16) {
                // Bytes are printed from data[15] down to data[0] because UUIDs in advertisement
                // data are little-endian.
                String uuid = String.format("%02x%02x%02x%02x-%02x%02x-%02x%02x-%02x%02x-%02x%02x%02x%02x%02x%02x", Byte.valueOf(data[15]), Byte.valueOf(data[14]), Byte.valueOf(data[13]), Byte.valueOf(data[12]), Byte.valueOf(data[11]), Byte.valueOf(data[10]), Byte.valueOf(data[9]), Byte.valueOf(data[8]), Byte.valueOf(data[7]), Byte.valueOf(data[6]), Byte.valueOf(data[5]), Byte.valueOf(data[4]), Byte.valueOf(data[3]), Byte.valueOf(data[2]), Byte.valueOf(data[1]), Byte.valueOf(data[0]));
                UUID seviceUuid = UUID.fromString(uuid);
                services.add(seviceUuid);
            }
        }
    }

    private void retreive16bitService(ByteBuffer serviceBuffer) {
        if (serviceBuffer != null) {
            if (services == null) {
                services = new ArrayList<>();
            }

            byte[] data = serviceBuffer.array();
            // A trailing odd byte is skipped by the i + 1 bound; for example the bytes 0x0d, 0x18
            // give 0000180d-0000-1000-8000-00805f9b34fb.
            for (int i = 0; i + 1 < data.length; i += 2) {
                // Each 16-bit value is placed in the Bluetooth base UUID with data[i + 1] as the high
                // byte. %02x prints a negative Byte as its unsigned two-digit form.
                String uuid = String.format("0000%02x%02x-0000-1000-8000-00805f9b34fb", Byte.valueOf(data[i + 1]), Byte.valueOf(data[i]));
                UUID seviceUuid = UUID.fromString(uuid);
                services.add(seviceUuid);
            }
        }
    }

    /**
     * Returns null when no service structure was seen; otherwise returns the list itself.
     */
    public List<UUID> getServices() {
        return this.services;
    }
}
