/*
 * Extends the L38T manager for the AM03 device: it swaps in AM03 versions of the parser, task list
 * and several jobs, and adds heart-rate measurement, heart-rate alarm, camera and music-control
 * jobs. Raw buffers enter through processBuffer, which posts camera and music events on the event
 * bus before the base handling runs. Parsed results come back through didParseData, which
 * completes the pending task for AM03-specific identifiers. The job fields are only set in
 * initializeJobs, so the getters and hasProcessingJob depend on that call having run first.
 * Heart-rate measurement requests are delayed through a Handler and then passed to the measurement
 * job.
 */
package hk.com.drasalin.ble.AM03;

import android.os.Handler;

import androidx.annotation.NonNull;

import hk.com.drasalin.ble.L38T.L38TBLEManager;
import hk.com.drasalin.utils.Util;

import java.util.Date;
import java.util.Map;

public class AM03BLEManager extends L38TBLEManager {
    private static final String TAG = "AM03BLEManager";
    private static AM03BLEManager instance;
    /**
     * Created lazily by getParser with new, not through AM03BLEParser.getInstance, so it is a
     * separate object from that singleton; taskList below relates to AM03BLETaskList.getInstance
     * the same way.
     */
    private static AM03BLEParser parser;
    private static AM03BLETaskList taskList;

    private AM03HeartRateMeasureActionJob heartRateMeasureActionJob;
    private AM03UpdateHeartRateAlarmJob updateHeartRateAlarmJob;
    private AM03CameraJob cameraJob;
    private AM03MusicControlJob musicControlJob;

    public static AM03BLEManager getInstance() {
        if (instance == null) {
            synchronized (AM03BLEManager.class) {
                if (instance == null) {
                    instance = new AM03BLEManager();
                }
            }
        }
        return instance;
    }

    public AM03CameraJob getCameraJob() {
        return cameraJob;
    }

    public AM03MusicControlJob getMusicControlJob() {
        return musicControlJob;
    }

    public AM03UpdateHeartRateAlarmJob getUpdateHeartRateAlarmJob() {
        return updateHeartRateAlarmJob;
    }

    public AM03CameraJob createCameraJob() {
        return new AM03CameraJob(this);
    }

    public AM03HeartRateMeasureActionJob createHeartRateMeasureActionJob() {
        return new AM03HeartRateMeasureActionJob(this);
    }

    public AM03UpdateHeartRateAlarmJob createUpdateHeartRateAlarmJob() {
        return new AM03UpdateHeartRateAlarmJob(this);
    }

    public AM03MusicControlJob createMusicControlJob() {
        return new AM03MusicControlJob(this);
    }

    public AM03PairDeviceJob createPairDeviceJob_2() {
        return new AM03PairDeviceJob(this);
    }

    public AM03SyncBraceletJob createSyncBraceletJob_2() {
        return new AM03SyncBraceletJob(this);
    }

    @Override
    public AM03UpdateCareRemindAlertJob createUpdateCareRemindAlertJob() {
        return new AM03UpdateCareRemindAlertJob(this);
    }

    @Override
    public int getDeviceType() {
        return 0x07;
    }

    @Override
    public boolean hasProcessingJob() {
        // True if the base reports a busy job or any of the four AM03-only jobs is mid-run; those
        // job fields must already have been set by initializeJobs.
        return super.hasProcessingJob() || heartRateMeasureActionJob.isProcessing || updateHeartRateAlarmJob.isProcessing || cameraJob.isProcessing || musicControlJob.isProcessing;
    }

    @Override
    public void initializeJobs() {
        // Runs first so that the AM03 pair, care-remind and sync jobs assigned below overwrite
        // whatever the base call left in those inherited fields.
        super.initializeJobs();

        heartRateMeasureActionJob = createHeartRateMeasureActionJob();
        updateHeartRateAlarmJob = createUpdateHeartRateAlarmJob();
        cameraJob = createCameraJob();
        musicControlJob = createMusicControlJob();
        pairDeviceJob = createPairDeviceJob_2();
        updateCareRemindAlertJob = createUpdateCareRemindAlertJob();
        syncBraceletJob = createSyncBraceletJob_2();
    }

    @Override
    public AM03BLEParser getParser() {
        if (parser == null) {
            parser = new AM03BLEParser();
        }
        return parser;
    }

    @Override
    public AM03BLETaskList getTaskList() {
        if (taskList == null) {
            taskList = new AM03BLETaskList();
        }
        return taskList;
    }

    @Override
    public void didParseData(int dataIdentifier, @NonNull Map<String, Object> data, boolean dataValid) {
        // Camera and music notifications carry nothing the pending task needs, so it is completed
        // with no result. A date-time reply completes it with the parsed Date, but only when the
        // map is non-empty; any other case goes to the base handler.
        if (dataIdentifier == AM03BLEProfile.DataIdentifierCameraNotif) {
            didTaskCompleted(null, null);
        } else if (dataIdentifier == AM03BLEProfile.DataIdentifierMusicControlNotif) {
            didTaskCompleted(null, null);
        } else if (dataIdentifier == AM03BLEProfile.DataIdentifierDateTime && data.size() > 0) {
            didTaskCompleted((Date) data.get(AM03BLEParser.BLE_PARSER_DATE_TIME_KEY), null);
        } else {
            super.didParseData(dataIdentifier, data, dataValid);
        }
    }

    @Override
    public void processBuffer(byte[] data) {
        // Camera Notif
        if (data.length > 3 && data[1] == AM03BLEProfile.DataIdentifierCameraNotif && data[2] == (byte) 0x80) {
            Util.getEventBus().post(new CameraEvent());
        }

        // Music Control Notif
        if (data.length > 5 && data[1] == AM03BLEProfile.DataIdentifierMusicControlNotif && data[2] == (byte) 0x80) {
            Util.getEventBus().post(new MusicControlEvent(data[5]));
        }

        // Runs after the events are posted, so listeners get camera and music events whatever the
        // base does with the same buffer.
        super.processBuffer(data);
    }

    public static class CameraEvent {}

    public static class MusicControlEvent {
        public int param;

        public MusicControlEvent(int param) {
            this.param = param;
        }
    }

    /**
     * Created when the manager is constructed, so its delayed callbacks run on that thread's
     * Looper.
     */
    private Handler hrMeasureActionHandler = new Handler();
    /**
     * targetHrMeasureAction is the latest requested state; currentHrMeasureAction is the last
     * state handed to the job.
     */
    private boolean targetHrMeasureAction = false;
    private boolean currentHrMeasureAction = false;

    /**
     * Each call records the wanted state and schedules a check one second later; the check starts
     * the job only when the wanted state differs from the last one sent. Example: starting from
     * off, calls on, off, on within a second leave target on, so the first check starts the job
     * with on, and the two later checks find current equal to target and do nothing.
     */
    public void requestHeartRateMeasurementAction(boolean on) {
        targetHrMeasureAction = on;

        hrMeasureActionHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startHeartRateMeasurementAction();
            }
        }, 1000);
    }

    private void startHeartRateMeasurementAction(){
        if(currentHrMeasureAction != targetHrMeasureAction){
            currentHrMeasureAction = targetHrMeasureAction;
            heartRateMeasureActionJob.start(targetHrMeasureAction);
        }
    }
}
