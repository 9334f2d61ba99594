/*
 * Holds one achievement condition: a type code, a target value, an isTotal flag and a
 * finished-period count. The three-argument constructor delegates to the four-argument one with a
 * period count of 0. The getters only read the fields, and nothing changes them after
 * construction.
 */
package hk.com.drasalin.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class Condition {
    /**
     * Type codes are STEP 0, DISTANCE 1, CALORIES 2, PERCENTAGE 3 and DAY 4; the constructors
     * store any int given as type without checking it against these codes.
     */
    public static final int CALORIES = 2;
    public static final int DAY = 4;
    public static final int DISTANCE = 1;
    public static final int PERCENTAGE = 3;
    /**
     * PRIMARY_ and SECONDARY_ values come in pairs per level name; no code in this class reads
     * them.
     */
    public static final int PRIMARY_EIGHTH_LEVEL_VALUE = 6000;
    public static final int PRIMARY_FIFTH_LEVEL_VALUE = 5000;
    public static final int PRIMARY_FIRST_LEVEL_VALUE = 8000;
    public static final int PRIMARY_FOURTH_LEVEL_VALUE = 9000;
    public static final int PRIMARY_NINTH_LEVEL_VALUE = 220;
    public static final int PRIMARY_SECOND_LEVEL_VALUE = 4500;
    public static final int PRIMARY_SEVENTH_LEVEL_VALUE = 10000;
    public static final int PRIMARY_SIXTH_LEVEL_VALUE = 180;
    public static final int PRIMARY_TENTH_LEVEL_VALUE = 11000;
    public static final int PRIMARY_THIRD_LEVEL_VALUE = 130;
    public static final int SECONDARY_EIGHTH_LEVEL_VALUE = 6500;
    public static final int SECONDARY_FIFTH_LEVEL_VALUE = 5500;
    public static final int SECONDARY_FIRST_LEVEL_VALUE = 8000;
    public static final int SECONDARY_FOURTH_LEVEL_VALUE = 9000;
    public static final int SECONDARY_NINTH_LEVEL_VALUE = 320;
    public static final int SECONDARY_SECOND_LEVEL_VALUE = 4500;
    public static final int SECONDARY_SEVENTH_LEVEL_VALUE = 10000;
    public static final int SECONDARY_SIXTH_LEVEL_VALUE = 270;
    public static final int SECONDARY_TENTH_LEVEL_VALUE = 11000;
    public static final int SECONDARY_THIRD_LEVEL_VALUE = 220;
    public static final int STEP = 0;
    private int finishedPeriod;
    private boolean isTotal;
    private int type;
    private int value;

    /**
     * SOURCE retention means the compiler drops this annotation, so it cannot be read at run time
     * and marks parameters for readers only.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }

    public Condition(@Type int type, int value, boolean isTotal) {
        // A condition built this way reports getFinishedPeriod() as 0.
        this(type, value, isTotal, 0);
    }

    public int getFinishedPeriod() {
        return this.finishedPeriod;
    }

    public int getType() {
        return this.type;
    }

    public int getValue() {
        return this.value;
    }

    public boolean isTotal() {
        return this.isTotal;
    }

    /**
     * periodCount is stored as finishedPeriod and returned by getFinishedPeriod.
     */
    public Condition(@Type int type, int value, boolean isTotal, int periodCount) {
        this.type = type;
        this.value = value;
        this.isTotal = isTotal;
        this.finishedPeriod = periodCount;
    }
}
