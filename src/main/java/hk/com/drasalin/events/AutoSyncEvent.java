/*
 * Event holding an int type code, set once by its constructor.
 */
package hk.com.drasalin.events;

public class AutoSyncEvent {
    public int type;

    public AutoSyncEvent(int type) {
        this.type = type;
    }
}
