/*
 * GATT service type whose methods each return a fixed value: false for the two add methods, null
 * for the UUID and all lookups, and zero for type and instance id.
 */
package hk.teldato.bluetooth;

import java.util.List;
import java.util.UUID;

public class BluetoothGattService {
    public boolean addService(BluetoothGattService service){
        return false;
    }

    public boolean addCharacteristic(BluetoothGattCharacteristic characteristic){
        return false;
    }

    public List<BluetoothGattCharacteristic> getCharacteristics(){
        return null;
    }

    public BluetoothGattCharacteristic getCharacteristic(UUID uuid){
        return null;
    }

    public UUID getUuid() {
        return null;
    }

    public int getType() {
        return 0;
    }

    public int getInstanceId() {
        return 0;
    }

    public List<BluetoothGattService> getIncludedServices() {
        return null;
    }

    /**
     * getType returns 0, so every instance reports SERVICE_TYPE_PRIMARY.
     */
    public static final int SERVICE_TYPE_PRIMARY = 0;
    public static final int SERVICE_TYPE_SECONDARY = 1;
}
