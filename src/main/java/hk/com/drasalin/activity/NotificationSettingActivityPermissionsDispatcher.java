/*
 * Gates the activity's calendar, call and SMS toggles behind Android runtime permissions. Each
 * WithPermissionCheck method first checks whether every permission in its array is held. If so, it
 * runs the activity action at once. If not, it stores a pending request object in a static slot
 * and asks the system under a distinct request code. The activity must forward its permission
 * callback to onRequestPermissionsResult. That method matches the code, replays the pending
 * request on success or shows the activity's denial message otherwise, and then clears the slot.
 */
package hk.com.drasalin.activity;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

// Handles runtime permission checks for NotificationSettingActivity.
// Checks whether the permissions are granted and asks for the permissions if necessary.
final class NotificationSettingActivityPermissionsDispatcher {
    /**
     * Static slots hold the arguments of a request that is waiting for the system dialog. They are
     * shared by all instances of the activity, so a second request of the same kind made before
     * the answer replaces the first.
     */
    private static GrantableRequest PENDING_TURNONCALENDAR;
    private static GrantableRequest PENDING_TURNONCALLS;
    private static GrantableRequest PENDING_TURNONSMS;

    /**
     * These codes are how onRequestPermissionsResult tells the three flows apart, so they must
     * stay distinct from each other and from any other code the activity passes to
     * requestPermissions.
     */
    private static final int REQUEST_TURNONCALENDAR = 20;
    private static final int REQUEST_TURNONCALLS = 21;
    private static final int REQUEST_TURNONSMS = 22;

    private static final String[] PERMISSION_TURNONCALENDAR = new String[]{"android.permission.READ_CALENDAR"};
    /**
     * The calls feature needs all three permissions, and verifyPermissions accepts the result only
     * when every entry is granted. Denying any one of them shows the calls denial.
     */
    private static final String[] PERMISSION_TURNONCALLS = new String[]{"android.permission.READ_CONTACTS", "android.permission.READ_PHONE_STATE", "android.permission.READ_CALL_LOG"};
    private static final String[] PERMISSION_TURNONSMS = new String[]{"android.permission.RECEIVE_SMS"};

    private NotificationSettingActivityPermissionsDispatcher() {
    }

    /**
     * Unknown request codes fall to the default branch and are ignored. The pending slot is
     * cleared whatever the outcome, so a later success callback for the same code finds null and
     * replays nothing.
     */
    public static void onRequestPermissionsResult(@NonNull NotificationSettingActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_TURNONCALENDAR:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    // The null check covers a result that arrives when nothing is pending, for
                    // example after an earlier result already cleared the slot.
                    if (PENDING_TURNONCALENDAR != null) {
                        PENDING_TURNONCALENDAR.grant();
                    }
                } else {
                    target.showDeniedForCalendar();
                }
                // Cleared after either branch, so the answered request object is dropped and
                // cannot be replayed twice.
                PENDING_TURNONCALENDAR = null;
                return;
            case REQUEST_TURNONCALLS:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (PENDING_TURNONCALLS != null) {
                        PENDING_TURNONCALLS.grant();
                    }
                } else {
                    target.showDeniedForCalls();
                }
                PENDING_TURNONCALLS = null;
                return;
            case REQUEST_TURNONSMS:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (PENDING_TURNONSMS != null) {
                        PENDING_TURNONSMS.grant();
                    }
                } else {
                    target.showDeniedForSMS();
                }
                PENDING_TURNONSMS = null;
                return;
            default:
                return;
        }
    }

    /**
     * With READ_CALENDAR held, turnOnCalendar runs now. Otherwise isChecked is captured and
     * replayed by grant() once the user allows. For example, turning the switch on without the
     * permission opens the dialog, and choosing allow leads to turnOnCalendar(true).
     */
    public static void turnOnCalendarWithPermissionCheck(@NonNull NotificationSettingActivity target, boolean isChecked) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_TURNONCALENDAR)) {
            target.turnOnCalendar(isChecked);
        } else {
            // Stored before the request is made, because the result callback reads this slot.
            PENDING_TURNONCALENDAR = new NotificationSettingActivityTurnOnCalendarPermissionRequest(target, isChecked);
            ActivityCompat.requestPermissions(target, PERMISSION_TURNONCALENDAR, REQUEST_TURNONCALENDAR);
        }
    }

    /**
     * Same flow as the calendar check, but both type and isChecked are captured so the replay
     * calls turnOnCalls with the original arguments.
     */
    public static void turnOnCallsWithPermissionCheck(@NonNull NotificationSettingActivity target,final int type,final boolean isChecked) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_TURNONCALLS)) {
            target.turnOnCalls(type,isChecked);
        } else {
            PENDING_TURNONCALLS = new NotificationSettingActivityTurnOnCallsPermissionRequest(target, type,isChecked);
            ActivityCompat.requestPermissions(target, PERMISSION_TURNONCALLS, REQUEST_TURNONCALLS);
        }
    }

    public static void turnOnSMSWithPermissionCheck(@NonNull NotificationSettingActivity target, boolean isChecked) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_TURNONSMS)) {
            target.turnOnSMS(isChecked);
        } else {
            // Stored before asking so that onRequestPermissionsResult can replay turnOnSMS with
            // the original isChecked.
            PENDING_TURNONSMS = new NotificationSettingActivityTurnOnSMSPermissionRequest(target, isChecked);
            ActivityCompat.requestPermissions(target, PERMISSION_TURNONSMS, REQUEST_TURNONSMS);
        }
    }

    /**
     * Remembers the arguments of one calls toggle. grant replays it, cancel shows the calls
     * denial, and proceed asks the system again under the same code. Each of them does nothing if
     * the activity has already been collected.
     */
    public static final class NotificationSettingActivityTurnOnCallsPermissionRequest implements GrantableRequest {
        private final int type;
        private final boolean isChecked;
        /**
         * Held weakly so the static pending slot does not keep a destroyed activity in memory.
         */
        private final WeakReference<NotificationSettingActivity> weakTarget;

        private NotificationSettingActivityTurnOnCallsPermissionRequest(@NonNull NotificationSettingActivity target, int type,boolean isChecked) {
            this.weakTarget = new WeakReference<>(target);
            this.type = type;
            this.isChecked = isChecked;
        }

        @Override
        public void grant() {
            NotificationSettingActivity target = weakTarget.get();
            if (target == null) return;
            target.turnOnCalls(type, isChecked);
        }

        @Override
        public void cancel() {
            NotificationSettingActivity target = weakTarget.get();
            if (target == null) return;
            target.showDeniedForCalls();
        }

        @Override
        public void proceed() {
            NotificationSettingActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_TURNONCALLS, REQUEST_TURNONCALLS);
        }
    }

    /**
     * Same role as the calls request, for the SMS toggle, keeping only isChecked.
     */
    public static final class NotificationSettingActivityTurnOnSMSPermissionRequest implements GrantableRequest {
        private final boolean isChecked;
        private final WeakReference<NotificationSettingActivity> weakTarget;

        private NotificationSettingActivityTurnOnSMSPermissionRequest(@NonNull NotificationSettingActivity target, boolean isChecked) {
            this.weakTarget = new WeakReference<>(target);
            this.isChecked = isChecked;
        }

        @Override
        public void grant() {
            NotificationSettingActivity target = weakTarget.get();
            if (target == null) return;
            target.turnOnSMS(isChecked);
        }

        @Override
        public void cancel() {
            NotificationSettingActivity target = weakTarget.get();
            if (target == null) return;
            target.showDeniedForSMS();
        }

        @Override
        public void proceed() {
            NotificationSettingActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_TURNONSMS, REQUEST_TURNONSMS);
        }
    }

    /**
     * Same role as the calls request, for the calendar toggle, keeping only isChecked.
     */
    public static final class NotificationSettingActivityTurnOnCalendarPermissionRequest implements GrantableRequest {
        private final boolean isChecked;
        private final WeakReference<NotificationSettingActivity> weakTarget;

        private NotificationSettingActivityTurnOnCalendarPermissionRequest(@NonNull NotificationSettingActivity target, boolean isChecked) {
            this.weakTarget = new WeakReference<>(target);
            this.isChecked = isChecked;
        }

        @Override
        public void grant() {
            NotificationSettingActivity target = weakTarget.get();
            if (target == null) return;
            target.turnOnCalendar(isChecked);
        }

        @Override
        public void cancel() {
            NotificationSettingActivity target = weakTarget.get();
            if (target == null) return;
            target.showDeniedForCalendar();
        }

        @Override
        public void proceed() {
            NotificationSettingActivity target = weakTarget.get();
            if (target == null) return;
            ActivityCompat.requestPermissions(target, PERMISSION_TURNONCALENDAR, REQUEST_TURNONCALENDAR);
        }
    }
}
