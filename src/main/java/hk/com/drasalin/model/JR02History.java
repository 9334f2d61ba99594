/*
 * Holds one finished rope session (its end time, its length in seconds, its jump count and its
 * target type). hasOverlappingRecord asks SportsSession whether a stored session, queried with the
 * code 101, overlaps that time span.
 */
package hk.com.drasalin.model;

import hk.com.drasalin.ble.rope.RopeBLEManager;
import hk.com.drasalin.database.SportsSession;

import java.util.Date;

public class JR02History {
    public Date endDate;
    public int duration;
    public int jumps;
    public RopeBLEManager.TargetType targetType;

    public JR02History(Date endDate, int duration, int jumps, RopeBLEManager.TargetType targetType) {
        this.endDate = endDate;
        this.duration = duration;
        this.jumps = jumps;
        this.targetType = targetType;
    }

    /**
     * The span starts duration seconds before endDate. For example, a duration of 90 starts the
     * span 90,000 ms before endDate.
     */
    public boolean hasOverlappingRecord() {
        return SportsSession.hasOverlappedSportSession(101,
                new Date(this.endDate.getTime() - this.duration * 1000), this.endDate);
    }
}
