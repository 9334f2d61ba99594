/*
 * Holds a characteristic value together with the device address, service UUID and characteristic
 * UUID that identify it, all set once in the constructor.
 */
package hk.teldato.ble;

import java.io.Serializable;

/**
 * Represent a Ble characteristic
 */
public class ILBLECharacteristic implements Serializable {
    public final String deviceAddress;
    public final String serviceUuid;
    public final String uuid;
    public final byte[] value;

    public ILBLECharacteristic(String deviceAddress, String serviceUuid, String uuid, byte[] value){
        this.uuid = uuid;
        this.value = value;
        this.deviceAddress = deviceAddress;
        this.serviceUuid = serviceUuid;
    }
}
