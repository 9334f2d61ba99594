/*
 * Turns a cumulative jump counter into total jumps, a smoothed jumps-per-minute speed and
 * calories, timed against the last reference sample. Set weight before feeding jumps, since
 * calories scale with it and reset() sets it to 0.
 */
package hk.com.drasalin.helper;

import java.util.Date;

public class JumpDataHelper {
    public static final String TAG = "JumpDataHelper";

    public float weight; // kg
    public int totalJumps;
    public float totalCalories;
    public float speed;// jumps/min

    private int          lastJump;
    private int          pendingJumps;
    private Date         dataLastReceived;

    public JumpDataHelper() {
    }

    /**
     * 110 jumps/min, 60 kg and 30 s give 11.8 × 60 × 3.5 / 200 × 0.5 ≈ 6.2; zero or negative jumps
     * give 0.
     */
    public static float calcCalories(int jumps, float seconds, float speed, float weight) {
        float met = metBySpeed(speed);
        return (jumps > 0 ?
                (float) (met * weight * 3.5 / 200 * (seconds/60)) :
                0);
    }

    /**
     * Below 60 jumps per minute the MET is 0, so slow jumping adds no calories.
     */
    private static float metBySpeed(float speed) {
        return
                (speed < 60) ?  0.0f :
                (speed < 100) ? 8.8f :
                (speed < 120) ? 11.8f : 12.3f;
    }

    public void addJump(int jump) {
        Date now = new Date();
        boolean shouldUpdateReference = false;

        int addedJumps = 0;
        // A lower counter value adds nothing but still becomes the new baseline.
        if (jump > lastJump) {
            addedJumps = jump - lastJump;
            totalJumps += addedJumps;
            pendingJumps += addedJumps;
        }
        if (dataLastReceived != null) {
            float seconds = (now.getTime() - dataLastReceived.getTime()) / 1000f;
            float minutes = seconds / 60f;
            // Speed and calories update only once more than one second has passed; until then
            // jumps build up in pendingJumps.
            if (seconds > 1) {
                shouldUpdateReference = true;
                float currentSpeed = pendingJumps / minutes;
                // calculate new speed
                speed = (float) (speed * 0.5 + currentSpeed * 0.5);
                // get calories
                totalCalories += calcCalories(pendingJumps, seconds, speed, weight);
            }
        } else {
            // The first sample only sets the time reference; its pending jumps are cleared without
            // feeding speed or calories.
            shouldUpdateReference = true;
        }
        lastJump = jump;
        if (shouldUpdateReference) {
            dataLastReceived = now;
            pendingJumps = 0;
        }
    }

    public void clearReference() {
        dataLastReceived = null;
        lastJump = 0;
        pendingJumps = 0;
    }

    public void reset() {
        weight = 0;
        totalJumps = 0;
        totalCalories = 0;
        speed = 0;
        clearReference();
    }
}
