/*
 * Plain data holder for one jogging reading: calories burned, step count and the phone's local
 * received time.
 */
package hk.com.drasalin.ble.events;

import java.util.Date;

public class JoggingReadingEvent {

    public float calories;
    public int stepVal;
    public Date receivedTime;

    public Date lastStepTime;
    public Date lastCalTime;

    /**
     * Leaves lastStepTime and lastCalTime null.
     */
    public JoggingReadingEvent(float calories, int stepVal, Date receivedTime) {
        this.calories = calories;
        this.stepVal = stepVal;
        this.receivedTime = receivedTime;
    }
}
