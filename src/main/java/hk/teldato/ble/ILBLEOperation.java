/*
 * Describes one pending BLE action: its type and target device address and, depending on the type,
 * a service UUID and characteristic UUID plus either a notification state or a value to write.
 * Instances come only from the static factories, each of which builds on the simpler overload.
 * Each instance records its creation time in startTime.
 */
package hk.teldato.ble;

import java.util.Date;

/**
 * Represent a operation to ble device, Read write or other
 */
class ILBLEOperation {
    /**
     * Set when the object is built, not when the action runs.
     */
    public final Date startTime = new Date();
    private String serviceUuid;
    private NotificationState state;
    private String targetAddress;
    private OperationType type;
    private String uuid;
    private byte[] value;

    /**
     * Private, so every instance is made through createOperation.
     */
    private ILBLEOperation() {
    }

    /**
     * Leaves the UUIDs, state and value null, as suits connect and disconnect.
     */
    public static ILBLEOperation createOperation(OperationType type, String address) {
        ILBLEOperation operation = new ILBLEOperation();

        operation.type = type;
        operation.targetAddress = address;
        return operation;
    }

    public static ILBLEOperation createOperation(OperationType type, String address, String serviceUuid, String uuid) {
        ILBLEOperation operation = ILBLEOperation.createOperation(type, address);

        operation.serviceUuid = serviceUuid;
        operation.uuid = uuid;
        return operation;
    }

    /**
     * Used when a notification state must be carried; the value stays null.
     */
    public static ILBLEOperation createOperation(OperationType type, String address, String serviceUuid, String uuid, NotificationState state) {
        ILBLEOperation operation = ILBLEOperation.createOperation(type, address, serviceUuid, uuid);

        operation.state = state;
        return operation;
    }

    /**
     * Carries a value to write, stored as the array passed in; the state stays null.
     */
    public static ILBLEOperation createOperation(OperationType type, String address, String serviceUuid, String uuid, byte[] value) {
        ILBLEOperation operation = ILBLEOperation.createOperation(type, address, serviceUuid, uuid);

        operation.value = value;
        return operation;
    }

    public String getServiceUuid() {
        return this.serviceUuid;
    }

    public NotificationState getState() {
        return this.state;
    }

    public String getTargetAddress() {
        return this.targetAddress;
    }

    public OperationType getType() {
        return this.type;
    }

    public String getUuid() {
        return this.uuid;
    }

    public byte[] getValue() {
        return this.value;
    }

    public enum OperationType {
        READ_CHARACTERISTIC,
        WRITE_CHARACTERISTIC,
        CONNECT,
        DISCONNECT,
        ENABLE_NOTIFICATION
    }
}
