/*
 * Empty marker event type that carries no data.
 */
package hk.com.drasalin.ble.events;

public class BleTaskStartSuccessEvent {
}
