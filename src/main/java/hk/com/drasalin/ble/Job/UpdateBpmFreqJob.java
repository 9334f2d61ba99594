/*
 * Base for jobs whose start takes an int frequency; subclasses do the sending.
 */
package hk.com.drasalin.ble.Job;

public abstract class UpdateBpmFreqJob extends ArchonBLEJob {
    public abstract int start(int frequency);
}
