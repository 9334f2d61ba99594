/*
 * Forwards status-bar notifications and locally broadcast call and SMS events to the active
 * bracelet as BLE jobs. Each posted notification is filtered, then queued in sbnQueue. Only the
 * head of the queue is processed; the next one starts when onEventMainThread sees prevJob
 * complete, or at once when processing yields no job. processNotificationPosted maps the package
 * to a numeric type and builds a title and message, then hands off to a per-type notify method,
 * which fills a job taken from BraceletBLEManager and starts it on the main thread. Per-type
 * counters give each job its message count and are reset when a notification of that type is
 * removed.
 */
package hk.com.drasalin.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import hk.com.drasalin.ArchonApplication;
import hk.com.drasalin.R;
import hk.com.drasalin.activity.ArchonActivity;
import hk.com.drasalin.ble.BraceletBLEManager;
import hk.com.drasalin.ble.Job.ArchonBLEJob;
import hk.com.drasalin.ble.Job.UpdateNotificationSMSJob;
import hk.com.drasalin.ble.Job.UpdateNotificationSocialDetailJob;
import hk.com.drasalin.ble.Job.UpdateNotificationsJob;
import hk.com.drasalin.ble.Job.UpdateNotificationsWithDetailsJob;
import hk.com.drasalin.ble.Job.UpdateNotificationsWithMessageJob;
import hk.com.drasalin.database.ArchonDevice;
import hk.com.drasalin.database.PersonalInfo;
import hk.com.drasalin.events.BLERequestResultEvents;
import hk.com.drasalin.model.DataManager;
import hk.com.drasalin.network.NetworkLogger;
import hk.com.drasalin.utils.Util;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Only access to sbnQueue is guarded by a lock; the counters, job fields and prevJob are read and
 * written from listener callbacks and main-thread runnables without one.
 */
public class ArchonNotificationsService extends NotificationListenerService {
    private static final String TAG = "NotificationsService";
    /**
     * Set true in onBind and false in onUnbind; volatile so a read from another thread sees the
     * latest write.
     */
    public static volatile boolean isNotificationAccessEnabled;
    /**
     * Serves two windows: how long the queue may go without an accepted post before it is dropped,
     * and how soon after a type-7 post a type-7 group summary is discarded.
     */
    private static final long CLEAR_QUEUE_INTERVAL = 3000L;
    /**
     * These job fields hold the job most recently taken from the manager for each kind; the
     * runnables overwrite them on every send.
     */
    private UpdateNotificationsWithDetailsJob updateNotificationsEmailJob;
    private UpdateNotificationsWithDetailsJob updateNotificationsScheduleJob;
    private UpdateNotificationsWithDetailsJob updateNotificationsSocialJob;
    private UpdateNotificationSMSJob updateNotificationsSMSJob;
    private UpdateNotificationSocialDetailJob updateNotificationSocialDetailJob;
    private UpdateNotificationsWithMessageJob updateNotificationsIncomingCallJob;
    private UpdateNotificationsWithMessageJob updateNotificationsMissedCallJob;
    private UpdateNotificationsJob updateNotificationsPickedUpCallJob;
    /**
     * The job most recently started; completion events for any other job are ignored, so only this
     * one can advance the queue.
     */
    private ArchonBLEJob prevJob;
    /**
     * The head is the notification being sent now and stays in the queue until its job completes;
     * the rest wait behind it.
     */
    private Queue<StatusBarNotification> sbnQueue = new LinkedList<>();

    /**
     * Despite its name, this is refreshed on every post that passes filtering, not when a job
     * actually starts.
     */
    private long lastStartJobTime = 0L;
    /**
     * The when of the last accepted non-calendar notification; a later post with an earlier when
     * is dropped.
     */
    private long lastNotifWhen = 0L;
    private long lastWhatsappNotifPostTime = 0L;

    /**
     * Each counter is incremented per forwarded item, sent as msgCount, and reset to zero by
     * processNotificationRemoved for its type.
     */
    private int incomingCallCount = 0;
    private int missedCallCount = 0;
    private int smsCount = 0;
    private int emailCount = 0;
    private int calendarCount = 0;
    private int facebookCount = 0;
    private int whatsappCount = 0;
    private int wechatCount = 0;
    private int lineCount = 0;
    private int twitterCount = 0;

    /**
     * Handles the four local broadcast actions registered in onBind; each one is gated by a bit of
     * the user's notificationSettings.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The caller name falls back to the number when the contact name is missing or empty;
            // both stay null when the intent has no extras.
            if (intent.getAction().equals("IncomingCallBroadcast")) {
                BaseBundle bundle = intent.getExtras();
                String incomingString = null;
                if (bundle != null) {
                    incomingString = bundle.getString("IncomingContactName");
                    if (incomingString == null || (incomingString.length() == 0))
                        incomingString = bundle.getString("IncomingNumber");
                }

                // Bit 0 is the same bit userAllowNotifyType checks for type 0, so one setting
                // controls both.
                if (shouldSendIncomingCall())
                    notifyIncomingCallToDevice(incomingString);

            } else if (intent.getAction().equals("PickedUpCallBroadcast")) {
                // Uses the incoming-call bit as well, so pick-up events are sent only when
                // incoming calls are.
                if (shouldSendIncomingCall())
                    notifyPickedUpCallToDevice();

            } else if (intent.getAction().equals("MissedCallBroadcast")) {
                BaseBundle bundle = intent.getExtras();
                String incomingString = null;
                if (bundle != null) {
                    incomingString = bundle.getString("IncomingContactName");
                    if (incomingString == null || (incomingString.length() == 0))
                        incomingString = bundle.getString("IncomingNumber");
                }
                // Bit 1 matches type 1 in userAllowNotifyType.
                if (shouldSendMissedCall())
                    notifyMissedCallToDevice(incomingString);

            } else if (intent.getAction().equals("SmsBroadcast")) {
                // The SMS title is the contact name, or the phone number when the name is missing
                // or empty; the message body comes from SMSContent.
                BaseBundle bundle = intent.getExtras();
                String incomingString = null;
                String msgString = null;
                if (bundle != null) {
                    incomingString = bundle.getString("SMSContactName");
                    if (incomingString == null || (incomingString.length() == 0))
                        incomingString = bundle.getString("SMSPhoneNumber");
                    msgString = bundle.getString("SMSContent");
                }
                // Bit 2 matches type 2 in userAllowNotifyType.
                if (shouldSendSMS())
                    notifySMSToDevice(incomingString, msgString);
            }
        }
    };

    /**
     * Null when no device is active; every notify method checks for this, logs, and sends nothing.
     */
    public BraceletBLEManager getBleManager() {
        ArchonDevice archonDevice = DataManager.getDataManager().getActiveArchonDevice();
        if (archonDevice != null)
            return archonDevice.bleManager();
        return null;
    }

    /**
     * Registering here means call and SMS broadcasts reach the service only while the system holds
     * it bound as a listener.
     */
    @Override
    public IBinder onBind(Intent intent) {
        IBinder binder = super.onBind(intent);
        isNotificationAccessEnabled = true;
        IntentFilter intentFilter = new IntentFilter("IncomingCallBroadcast");
        intentFilter.addAction("PickedUpCallBroadcast");
        intentFilter.addAction("MissedCallBroadcast");
        intentFilter.addAction("SmsBroadcast");
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
        return binder;
    }

    /**
     * Mirrors onBind: the flag is cleared and the receiver removed, so the receiver is never left
     * registered after unbinding.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        boolean retValue = super.onUnbind(intent);
        isNotificationAccessEnabled = false;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        return retValue;
    }

    /**
     * Event-bus registration is what delivers BLEJobCompletedEvent to onEventMainThread; without
     * it the queue would advance only when processing returns no job.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Util.getEventBus().register(this);
    }

    @Override
    public void onDestroy() {
        Util.getEventBus().unregister(this);
        super.onDestroy();
    }

    /**
     * A failed send is logged but still advances the queue, so one bad send does not hold back the
     * notifications waiting behind it.
     */
    public void onEventMainThread(BLERequestResultEvents.BLEJobCompletedEvent event) {
        if (!event.archonBLEJob.equals(prevJob))
            return;

        boolean success = (event.exception == null);
        if (!success) {
            Log.e(TAG, "Notification Callback Fail", event.exception);
        }

        // Silently ignore success
        notifProcessed();
    }

    /**
     * Example trace: A is accepted at t=0, the queue size becomes 1, and A is processed. B arrives
     * at t=1000, the size becomes 2, and B waits for A's job. C arrives at t=5000 while A is still
     * pending: 5000−1000 = 4000 > 3000, so the queue is cleared, C becomes the only entry, and C
     * is processed at once.
     */
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        if (shouldIgnoreNotification(sbn))
            return;

        boolean queueWasEmpty;
        synchronized (sbnQueue) {
            // Drop a stale queue when no job was started within CLEAR_QUEUE_INTERVAL
            long now = new Date().getTime();
            long millisDiff = now - lastStartJobTime;
            if (millisDiff > CLEAR_QUEUE_INTERVAL)
                sbnQueue.clear();

            lastStartJobTime = now;
            sbnQueue.add(sbn);
            queueWasEmpty = (sbnQueue.size() == 1);
        }

        // Processing runs outside the lock, so starting a job never holds sbnQueue locked.
        if (queueWasEmpty) {
            processNotificationPosted(sbn);
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        processNotificationRemoved(sbn);
    }

    /**
     * Filtering runs in three stages. Unknown packages and types the user has switched off are
     * dropped. Then calendar posts pass and all others must not be older than lastNotifWhen.
     * Finally, ongoing notifications and most group summaries are dropped. Example:
     * notificationSettings 8 (binary 1000) allows type 3 and nothing else.
     */
    private boolean shouldIgnoreNotification(StatusBarNotification sbn) {
        boolean ret = false;

        String packageName = sbn.getPackageName();
        int type = getTypeByPackageName(packageName);
        if (type == -1 || !userAllowNotifyType(type)) {
            ret = true;
        }

        if (!ret) {
            // Calendar posts skip every later check and do not update lastNotifWhen.
            if (type == 9) {
                // Calendar notifications are not filtered by timestamp
            } else if (lastNotifWhen > sbn.getNotification().when) {
                logNotification(sbn);
                ret = true;
            } else {
                // Ongoing notifications are dropped before lastNotifWhen is updated, so they never
                // move the timestamp forward.
                if (((sbn.getNotification().flags & Notification.FLAG_ONGOING_EVENT) > 0)) {
                    // Ignore ongoing notifications
                    ret = true;
                } else {
                    // lastNotifWhen advances before the group-summary checks; only type 7 puts it
                    // back when its summary is dropped.
                    long newLastNotifWhen = sbn.getNotification().when;
                    long prevLastNotifWhen = lastNotifWhen;
                    lastNotifWhen = newLastNotifWhen;

                    switch (type) {
                        case 7:
                            // A type-7 summary is dropped only if it arrives within 3000 ms of the
                            // previous type-7 post. Example: a message posted at 10000 and a
                            // summary at 10200 gives 10200 < 13000, so the summary is dropped; a
                            // summary at 14000 would pass. The post time is recorded either way.
                            if (((sbn.getNotification().flags & Notification.FLAG_GROUP_SUMMARY) > 0)) {
                                // Also ignore group summary notification
                                long sbntm = sbn.getPostTime();
                                long whatsappTm = lastWhatsappNotifPostTime + CLEAR_QUEUE_INTERVAL;
                                if (sbntm < whatsappTm) {
                                    ret = true;
                                    lastNotifWhen = prevLastNotifWhen;  // Restore the previous value
                                }
                                lastWhatsappNotifPostTime = sbn.getPostTime();
                                if (ret) {
                                    logNotification(sbn);
                                }
                            } else {
                                // Do not filter single whatsapp message
                                lastWhatsappNotifPostTime = sbn.getPostTime();
                            }
                            break;
                        // Type 11 and every other type drop all group summaries, whatever their
                        // timing.
                        case 11:
                            if (((sbn.getNotification().flags & Notification.FLAG_GROUP_SUMMARY) > 0)) {
                                ret = true;
                            }
                            break;
                        default:
                            if (((sbn.getNotification().flags & Notification.FLAG_GROUP_SUMMARY) > 0)) {
                                ret = true;
                            }

                            break;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Four device types qualify regardless of software version. Any other active device qualifies
     * only when Util.versionCompare("2.6", softwareVersion) returns zero or less. No active device
     * means no detailed text.
     */
    private boolean firmwareSupportsDetailedNotification() {
        ArchonDevice device = DataManager.getDataManager().getActiveArchonDevice();
        if (device != null) {
            if (device.deviceType == 6
                || device.deviceType == 9
                || device.deviceType == 7
                || device.deviceType == 8) return true;
            return Util.versionCompare("2.6", device.softwareVersion) <= 0;
        }
        return false;
    }

    /**
     * Removes the finished head and starts the next entry without removing it; that entry is
     * removed in turn when its own job completes. The emptiness check covers a queue that was
     * cleared while a job was in flight.
     */
    private void notifProcessed() {
        StatusBarNotification nextSbn = null;
        synchronized (sbnQueue) {
            if (!sbnQueue.isEmpty())
                sbnQueue.remove();
            if (!sbnQueue.isEmpty()) {
                nextSbn = sbnQueue.peek();
            }
        }

        if (nextSbn != null) {
            processNotificationPosted(nextSbn);
        }
    }

    private void logNotification(StatusBarNotification sbn) {
    }

    /**
     * The job is fetched and filled on the main thread. The caller, notifyBracelet, has already
     * incremented the per-app counter. msgCount is the sum of all five social counters. Example:
     * facebookCount 2 and whatsappCount 1 give msgCount 3.
     */
    private ArchonBLEJob notifySocialToDevice(final String title, final String message) {
        Handler mainHandler = new Handler(this.getMainLooper());

        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                BraceletBLEManager manager = getBleManager();
                if (manager == null) {
                    Log.e(TAG, "BraceletBLEManager is null");
                    return;
                }
                updateNotificationsSocialJob = manager.getUpdateNotificationSocialJob();
                if (updateNotificationsSocialJob != null) {
                    updateNotificationsSocialJob.title = title;
                    updateNotificationsSocialJob.message = message;
                    updateNotificationsSocialJob.msgCount = facebookCount + wechatCount + whatsappCount + twitterCount + lineCount;
                    updateNotificationsToDevice(updateNotificationsSocialJob, "updateNotificationsSocialJob");
                }
            }
        };
        mainHandler.post(myRunnable);
        // The posted runnable has not run yet, so the job it will start is taken from the manager
        // here. Null only when there is no manager or job, which makes processNotificationPosted
        // advance the queue at once.
        BraceletBLEManager manager = getBleManager();
        return manager == null ? null : manager.getUpdateNotificationSocialJob();
    }

    /**
     * Unlike notifySocialToDevice, this fetches and fills the job on the calling thread and
     * increments its own counter; only the start is posted to the main thread. Example:
     * wechatCount 2 and facebookCount 1, then a type-8 post: wechatCount becomes 3 and msgCount 4.
     */
    private ArchonBLEJob notifySocialDetailedContent(int notifType, String title, String message) {

        NetworkLogger.printMessageIfDebug("NotificationsService notifySocialDetailedContent Title: " + title + " Msg: " + message);
        Handler mainHandler;
        mainHandler = new Handler(this.getMainLooper());

        BraceletBLEManager manager = getBleManager();
        if (manager == null) {
            Log.e(TAG, "BraceletBLEManager is null");
            return null;
        } else {
            updateNotificationSocialDetailJob = manager.getUpdateNotificationSocialDetailJob();
        }

        if (updateNotificationSocialDetailJob != null) {
            switch (notifType) {
                case 5:
                    facebookCount++;
                    break;
                case 8:
                    wechatCount++;
                    break;
                case 7:
                    whatsappCount++;
                    break;
                case 6:
                    twitterCount++;
                    break;
                case 11:
                    lineCount++;
                    break;
            }
            updateNotificationSocialDetailJob.appName = title;
            updateNotificationSocialDetailJob.message = message;
            updateNotificationSocialDetailJob.msgCount = facebookCount + wechatCount + whatsappCount + twitterCount + lineCount;
            updateNotificationSocialDetailJob.notifyType = notifType;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateNotificationsToDevice(updateNotificationSocialDetailJob, "updateNotificationSocialDetailJob");
                }
            });
        }
        return updateNotificationSocialDetailJob;
    }

    /**
     * The returned number doubles as the bit index in notificationSettings. Packages not listed
     * give -1. Types 4 and 10 are never returned here, although nameForNotifType has labels for
     * them.
     */
    private int getTypeByPackageName(String packageName) {
        int type;
        switch (packageName) {
            case "com.whatsapp":
                type = 7;
                break;
            case "com.google.android.apps.messaging":
            case "com.htc.sense.mms":
            case "com.android.mms":
                type = 2;
                break;
            case "com.facebook.katana":
            case "com.facebook.orca":
                type = 5;
                break;
            case "com.android.incallui":
            case "com.google.android.dialer":
            case "com.android.phone":
                type = 0;
                break;
            case "com.android.server.telecom":
                type = 1;
                break;
            case "com.tencent.mm":
                type = 8;
                break;
            case "jp.naver.line.android":
                type = 11;
                break;
            case "com.twitter.android":
                type = 6;
                break;
            case "com.google.android.calendar":
            case "com.samsung.android.calendar":
            case "com.android.calendar":
                type = 9;
                break;
            case "com.android.email":
            case "com.google.android.gm":
            case "com.google.android.apps.inbox":
                type = 3;
                break;
            default:
                type = -1;
        }
        return type;
    }

    /**
     * The three bit checks for calls and SMS match userAllowNotifyType(0), (1) and (2).
     */
    private boolean shouldSendIncomingCall() {
        return (PersonalInfo.getPersonInfo().notificationSettings
                & (1 << 0)) > 0;
    }

    private boolean shouldSendMissedCall() {
        return (PersonalInfo.getPersonInfo().notificationSettings
                & (1 << 1)) > 0;
    }

    private boolean shouldSendSMS() {
        return (PersonalInfo.getPersonInfo().notificationSettings
                & (1 << 2)) > 0;
    }

    /**
     * With detailed firmware, the title comes from EXTRA_TITLE (or "Notification") and the message
     * from EXTRA_TEXT. When the text is missing, the message becomes "Message from: " plus the
     * title. Otherwise the message is the type's label and the title stays empty. Social types
     * with detailed firmware take notifySocialDetailedContent; everything else goes through
     * notifyBracelet.
     */
    private void processNotificationPosted(StatusBarNotification sbn) {
        ArchonBLEJob job = null;
        String title = "";
        String msg;

        int type = getTypeByPackageName(sbn.getPackageName());

        if (firmwareSupportsDetailedNotification()) {
            Notification notification = sbn.getNotification();
            msg = getText(notification);
            title = getTitle(notification);
            if (msg == null)
                msg = getText(notification);

            if (msg == null)
                msg = "Message from: " + title;
        } else {
            msg = nameForNotifType(type);
        }

        if (firmwareSupportsDetailedNotification() && isSocialNetworkType(type))
            job = notifySocialDetailedContent(type, title, msg);
        else
            job = notifyBracelet(type, title, msg);

        // A null job means no completion event will come for this head, so the queue moves on
        // here. This covers types 0, 1 and 2, which notifyBracelet does not handle.
        if (job == null) {
            notifProcessed();
        }
    }

    /**
     * These five types are the ones notifyBracelet routes to notifySocialToDevice.
     */
    private boolean isSocialNetworkType(int type) {
        return Arrays.asList(5, 8, 7, 6, 11).contains(type);
    }

    /**
     * Resets only that type's counter, so the next item of that type is sent with msgCount 1. The
     * queue and the timestamp filters are left as they are.
     */
    private void processNotificationRemoved(StatusBarNotification sbn) {
        int type = getTypeByPackageName(sbn.getPackageName());
        switch (type) {
            case 0:
                incomingCallCount = 0;
                break;
            case 1:
                missedCallCount = 0;
                break;
            case 2:
                smsCount = 0;
                break;
            case 3:
                emailCount = 0;
                break;
            case 7:
                whatsappCount = 0;
                break;
            case 5:
                facebookCount = 0;
                break;
            case 8:
                wechatCount = 0;
                break;
            case 11:
                lineCount = 0;
                break;
            case 6:
                twitterCount = 0;
                break;
            case 9:
                calendarCount = 0;
                break;
            default:
        }
    }

    /**
     * A missing EXTRA_TITLE makes the call fail; the exception is swallowed and the title falls
     * back to "Notification".
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private String getTitle(Notification notification) {
        String retString = null;
        try {
            // A missing EXTRA_TITLE makes toString throw on null, so such titles fall back to
            // "Notification".
            retString = notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
        } catch (Exception e) {
        }
        if (retString == null)
            retString = "Notification";
        return retString;
    }

    /**
     * Returns null when EXTRA_TEXT is missing, because calling toString on the null value throws
     * and the exception is swallowed.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private String getText(Notification notification) {
        String retString = null;
        try {
            retString = notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        } catch (Exception e) {
        }
        return retString;
    }

    /**
     * Reads the private action list of the big or normal content view through reflection. Each
     * action is written to a parcel and read back; the text of every setText reflection action is
     * collected, trimmed, in action order. If reflection or parsing throws, the error is logged
     * and the strings gathered so far are returned.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private List<String> getText2(Notification notification) {
        if (notification == null)
            return null;
        RemoteViews views;
        if (notification.bigContentView != null) {
            views = notification.bigContentView;
        } else {
            views = notification.contentView;
        }
        if (views == null)
            return null;

        List<String> retStrings = new ArrayList<>();
        try {
            Field field = views.getClass().getDeclaredField("mActions");
            field.setAccessible(true);

            @SuppressWarnings("unchecked")
            ArrayList<Parcelable> actions = (ArrayList<Parcelable>) field.get(views);

            for (Parcelable p : actions) {
                Parcel parcel = Parcel.obtain();
                if (parcel == null) continue;
                if (p == null) continue;

                p.writeToParcel(parcel, 0);
                parcel.setDataPosition(0);
                // The tag tells which type of action it is (2 is ReflectionAction)
                int tag = parcel.readInt();

                if (tag == 2) {
                    // View ID
                    parcel.readInt();

                    // The read order follows the parcel layout of a reflection action: tag, view
                    // id, method name, parameter type, value.
                    String methodName = parcel.readString();
                    if (methodName != null && methodName.equals("setText")) {
                        // Parameter type
                        parcel.readInt();
                        // Store the actual string
                        CharSequence chars = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);

                        if (chars != null)
                            retStrings.add(chars.toString().trim());
                    }
                }
                // Returns the parcel to the platform pool once this action has been read.
                parcel.recycle();
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return retStrings;
    }

    /**
     * Gives a fixed English label per type, used as the message when the firmware takes no
     * detailed text; -1 and any number without a case map to "Notification".
     */
    private String nameForNotifType(int type) {
        String notifName;
        switch (type) {
            case 9:
                notifName = "Calendar";
                break;
            case 3:
                notifName = "EMail";
                break;
            case 5:
                notifName = "Facebook";
                break;
            case 0:
                notifName = "Incoming call";
                break;
            case 1:
                notifName = "Missed call";
                break;
            case 2:
                notifName = "SMS";
                break;
            case 4:
                notifName = "Social network";
                break;
            case 6:
                notifName = "Twitter";
                break;
            case 8:
                notifName = "WeChat";
                break;
            case 7:
                notifName = "Whatsapp";
                break;
            case 10:
                notifName = "Link lost";
                break;
            case 11:
                notifName = "LINE";
                break;
            default:
                notifName = "Notification";
        }
        return notifName;
    }

    /**
     * Posts a reminder that tapping brings ArchonActivity to the front, reusing an existing
     * instance. Using this.hashCode() as the id means a repeat post replaces the earlier one
     * instead of stacking.
     */
    private void showRestartReminderNotification() {
        Context context = getApplicationContext();
        Notification.Builder builder;
        // From Android O the channel controls sound and vibration, so the builder sets them only
        // on older versions. The pattern waits 500 ms, then vibrates for 1000 ms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
           builder = new Notification.Builder(context,"1250013");
        }else{
            Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            builder = new Notification.Builder(context).setVibrate(new long[]{500, 1000}).setSound(notificationSound);
        }

        builder.setSmallIcon(R.mipmap.ic_silhouette)
                .setContentTitle(context.getString(R.string.app_name))
                .setAutoCancel(true)
                .setShowWhen(true)
                .setGroup("localnotif");

        Notification.BigTextStyle style = new Notification.BigTextStyle();
        style.setBigContentTitle(context.getString(R.string.app_name));
        style.bigText("Lost connection to bracelet. Please restart the app to reconnect to show notification on bracelet.");
        builder.setStyle(style);

        NotificationManager mNotificationMgr = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);

        Intent intent3 = new Intent(ArchonApplication.getInstance(), ArchonActivity.class);
        intent3.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        builder.setContentIntent(PendingIntent.getActivity(
                context,
                0,
                intent3,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        Notification notification = builder.build();
        mNotificationMgr.notify(this.hashCode(), notification);
    }

    /**
     * Social counters are incremented here, before notifySocialToDevice sums them; calendar and
     * email counters are incremented inside their runnables. Types 0, 1, 2 and -1 have no case and
     * return null.
     */
    private ArchonBLEJob notifyBracelet(final int type, final String title, final String message) {
        ArchonBLEJob archonBLEJob = null;
        switch (type) {
            case 9:
                archonBLEJob = notifyScheduleToDevice(title, message);
                break;
            case 3:
                archonBLEJob = notifyEmailToDevice(title, message);
                break;
            case 5:
                facebookCount++;
                archonBLEJob = notifySocialToDevice(title, message);
                break;
            case 11:
                lineCount++;
                archonBLEJob = notifySocialToDevice(title, message);
                break;
            case 6:
                twitterCount++;
                archonBLEJob = notifySocialToDevice(title, message);
                break;
            case 8:
                wechatCount++;
                archonBLEJob = notifySocialToDevice(title, message);
                break;
            case 7:
                whatsappCount++;
                archonBLEJob = notifySocialToDevice(title, message);
                break;
        }
        return archonBLEJob;
    }

    /**
     * The job field is assigned inside the posted runnable, which runs later. The value returned
     * is therefore whatever an earlier run stored, or null if none has run yet. The count starts
     * at 1 after a reset.
     */
    private ArchonBLEJob notifyScheduleToDevice(final String title, final String message) {
        Handler mainHandler;
        mainHandler = new Handler(this.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                BraceletBLEManager manager = getBleManager();
                if (manager == null) {
                    Log.e(TAG, "BraceletBLEManager is null");
                    return;
                }
                updateNotificationsScheduleJob = manager.getUpdateNotificationScheduleJob();
                if (updateNotificationsScheduleJob != null) {
                    updateNotificationsScheduleJob.title = title;
                    updateNotificationsScheduleJob.message = message;
                    updateNotificationsScheduleJob.msgCount = ++calendarCount;
                    updateNotificationsToDevice(updateNotificationsScheduleJob, "updateNotificationsScheduleJob");
                }
            }
        };
        mainHandler.post(myRunnable);
        return updateNotificationsScheduleJob;
    }

    /**
     * Same deferred pattern as notifyScheduleToDevice: emailCount is pre-incremented inside the
     * runnable, and the returned field is the one an earlier run stored.
     */
    private ArchonBLEJob notifyEmailToDevice(final String title, final String message) {
        Handler mainHandler;
        mainHandler = new Handler(this.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                BraceletBLEManager manager = getBleManager();
                if (manager == null) {
                    Log.e(TAG, "BraceletBLEManager is null");
                    return;
                }
                updateNotificationsEmailJob = manager.getUpdateNotificationEmailJob();
                if (updateNotificationsEmailJob != null) {
                    updateNotificationsEmailJob.title = title;
                    updateNotificationsEmailJob.message = message;
                    updateNotificationsEmailJob.msgCount = ++emailCount;
                    updateNotificationsToDevice(updateNotificationsEmailJob, "updateNotificationsEmailJob");
                }
            }
        };
        mainHandler.post(myRunnable);
        return updateNotificationsEmailJob;
    }

    /**
     * Not part of the notification queue, and nothing is returned. Because
     * updateNotificationsToDevice sets prevJob, the completion of this job is the one that
     * advances the queue while a queued notification is pending.
     */
    private void notifyIncomingCallToDevice(final String message) {
        Handler mainHandler;
        mainHandler = new Handler(this.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                BraceletBLEManager manager = getBleManager();
                if (manager == null) {
                    Log.e(TAG, "BraceletBLEManager is null");
                    return;
                }
                updateNotificationsIncomingCallJob
                        = manager.getUpdateNotificationIncomingCallJob();
                if (updateNotificationsIncomingCallJob != null) {
                    updateNotificationsIncomingCallJob.message = message;
                    updateNotificationsIncomingCallJob.msgCount = ++incomingCallCount;
                    updateNotificationsToDevice(updateNotificationsIncomingCallJob, "updateNotificationsIncomingCallJob");
                }
            }
        };
        mainHandler.post(myRunnable);
    }

    /**
     * Sends only the signal, with no message and no count.
     */
    private void notifyPickedUpCallToDevice() {
        Handler mainHandler;
        mainHandler = new Handler(this.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                BraceletBLEManager manager = getBleManager();
                if (manager == null) {
                    Log.e(TAG, "BraceletBLEManager is null");
                    return;
                }
                updateNotificationsPickedUpCallJob
                        = manager.getUpdateNotificationPickedUpCallJob();
                if (updateNotificationsPickedUpCallJob != null)
                    updateNotificationsToDevice(updateNotificationsPickedUpCallJob, "updateNotificationsPickedUpCallJob");
            }
        };
        mainHandler.post(myRunnable);
    }

    /**
     * The missed-call count starts at 1 after the counter is reset by removal of a type-1
     * notification.
     */
    private void notifyMissedCallToDevice(final String message) {
        Handler mainHandler;
        mainHandler = new Handler(this.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                BraceletBLEManager manager = getBleManager();
                if (manager == null) {
                    Log.e(TAG, "BraceletBLEManager is null");
                    return;
                }
                updateNotificationsMissedCallJob
                        = manager.getUpdateNotificationMissedCallJob();
                if (updateNotificationsMissedCallJob != null) {
                    updateNotificationsMissedCallJob.message = message;
                    updateNotificationsMissedCallJob.msgCount = ++missedCallCount;
                    updateNotificationsToDevice(updateNotificationsMissedCallJob,
                            "updateNotificationsMissedCallJob");
                }
            }
        };
        mainHandler.post(myRunnable);
    }

    /**
     * The contact name or number goes in contactName, not in a title field; the count rises on
     * each SMS until reset.
     */
    private void notifySMSToDevice(final String title, final String message) {
        Handler mainHandler;
        mainHandler = new Handler(this.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                BraceletBLEManager manager = getBleManager();
                if (manager == null) {
                    Log.e(TAG, "BraceletBLEManager is null");
                    return;
                }
                updateNotificationsSMSJob = manager.getUpdateNotificationSMSJob();
                if (updateNotificationsSMSJob != null) {
                    updateNotificationsSMSJob.contactName = title;
                    updateNotificationsSMSJob.message = message;
                    updateNotificationsSMSJob.msgCount = ++smsCount;
                    updateNotificationsToDevice(updateNotificationsSMSJob, "updateNotificationsSMSJob");
                }
            }
        };
        mainHandler.post(myRunnable);
    }

    /**
     * A job already in progress is not restarted, but it still becomes prevJob, so its completion
     * advances the queue.
     */
    private void updateNotificationsToDevice(@NonNull ArchonBLEJob job, String jobName) {
        if (!job.isProcessing) {
            job.start();
        }
        prevJob = job;
    }

    /**
     * Bit typeToCheck of notificationSettings. Example: 132 (binary 10000100) allows types 2 and
     * 7. Its only caller rules out -1 first.
     */
    private boolean userAllowNotifyType(int typeToCheck) {
        int notifSettings = PersonalInfo.getPersonInfo().notificationSettings;
        boolean allow = (notifSettings & (1 << typeToCheck)) > 0;
        return allow;
    }
}
