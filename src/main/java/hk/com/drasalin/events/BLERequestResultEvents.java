/*
 * Event holders for BLE job results. The progress and completion events wrap the ArchonBLEJob
 * concerned, while the cancel and scan-result events carry no data.
 */
package hk.com.drasalin.events;

import hk.com.drasalin.ble.Job.ArchonBLEJob;

/**
 * BLE 相关的事件定义。
 */
public class BLERequestResultEvents {
    public static class DeviceSyncCancelEvent {

    }

    public static class DeviceScanResultEvent {

    }

    public static class BLEJobProgressEvent {
        public ArchonBLEJob archonBLEJob;

        public BLEJobProgressEvent(ArchonBLEJob archonBLEJob) {
            this.archonBLEJob = archonBLEJob;
        }
    }

    public static class BLEJobCompletedEvent {
        public ArchonBLEJob archonBLEJob;
        public Exception exception;

        /**
         * This constructor leaves exception null, so a receiver can tell a plain completion from
         * one with an error by checking it.
         */
        public BLEJobCompletedEvent(ArchonBLEJob archonBLEJob) {
            this.archonBLEJob = archonBLEJob;
        }

        public BLEJobCompletedEvent(ArchonBLEJob archonBLEJob, Exception exception) {
            this.archonBLEJob = archonBLEJob;
            this.exception = exception;
        }
    }
}
