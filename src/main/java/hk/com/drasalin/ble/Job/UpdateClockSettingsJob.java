package hk.com.drasalin.ble.Job;

/**
 * A BLE Job that should update the clock settings on the BLE device
 */
public abstract class UpdateClockSettingsJob extends ArchonBLEJob {

    /**
     * A start variant that takes an id. Subclasses must still implement the no-argument start().
     */
    public abstract int start(int id);
}
