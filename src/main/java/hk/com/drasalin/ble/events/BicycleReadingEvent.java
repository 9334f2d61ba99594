package hk.com.drasalin.ble.events;

import java.util.Date;

/**
 * Holds one bicycle sensor reading. The fields are public and set once by the constructor, with no
 * checks on their values.
 */
public class BicycleReadingEvent {

    public long crankVal; // the crank rev reading
    public long lastCrankTime; // last crank activated time

    public long wheelVal; // the wheel rev reading
    public long lastWheelTime; // last wheel activated time

    public Date receivedTime; // local phone received time

    public BicycleReadingEvent(long crankVal, long lastCrankTime, long wheelVal, long lastWheelTime, Date receivedTime) {
        this.crankVal = crankVal;
        this.lastCrankTime = lastCrankTime;
        this.wheelVal = wheelVal;
        this.lastWheelTime = lastWheelTime;
        this.receivedTime = receivedTime;
    }
}
