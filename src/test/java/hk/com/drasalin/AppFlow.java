package hk.com.drasalin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

/** Runs the app as a user meets it: starts a screen and follows the screens it opens. */
public final class AppFlow {
    private AppFlow() {
    }

    /**
     * Lets the app run, its clock stepping stepMillis every 20 ms of real time so that its background
     * threads run too, until done; false when not done after realMillis.
     */
    public static boolean runUntil(BooleanSupplier done, long realMillis, long stepMillis) {
        long end = System.currentTimeMillis() + realMillis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            idle(stepMillis);
        }
        return true;
    }

    /** As runUntil, failing the test when not done within 30 s. */
    public static void waitFor(BooleanSupplier done, long stepMillis) {
        if (!runUntil(done, 30000, stepMillis)) {
            throw new AssertionError("condition not reached");
        }
    }

    public static void waitFor(BooleanSupplier done) {
        waitFor(done, 50);
    }

    /** Lets the main looper run for the given time, as the app would while the user waits. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        clicksEnabled();
        mainThreadEventsFlow();
        checkActivities();
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        CONTROLLERS.put(controller.get(), controller);
        idle(100);
        return controller.get();
    }

    private static final Map<Activity, ActivityController<?>> CONTROLLERS = new WeakHashMap<>();

    /**
     * A screen the app starts that nothing on the phone answers fails, as on a phone: the manifest
     * answers for the app's and its libraries' screens; the phone's own apps (permission dialog, share
     * chooser, camera, browser) answer the system's requests.
     */
    public static void checkActivities() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).checkActivities(true);
        if (phoneAppsOf == app) {
            return;
        }
        phoneAppsOf = app;
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addDataScheme("https");
        phoneApp(app.getPackageManager().getPermissionControllerPackageName(),
                new IntentFilter(android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS));
        phoneApp("android", new IntentFilter(Intent.ACTION_CHOOSER));
        phoneApp("camera.example", new IntentFilter(android.provider.MediaStore.ACTION_IMAGE_CAPTURE));
        phoneApp("browser.example", web);
    }

    private static android.app.Application phoneAppsOf;

    private static void phoneApp(String pkg, IntentFilter filter) {
        ComponentName app = new ComponentName(pkg, pkg + ".Main");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    /** The system ends a screen started here (pause, stop, destroy), as when the app's process is killed. */
    public static void destroy(Activity activity) {
        CONTROLLERS.remove(activity).pause().stop().destroy();
        idle(100);
    }

    /** The user leaves the app for the given real time and comes back to this screen. */
    public static void leaveAndReturn(Activity activity, long awayMillis) throws InterruptedException {
        CONTROLLERS.get(activity).pause().stop();
        Thread.sleep(awayMillis);
        CONTROLLERS.get(activity).restart().resume();
        idle(100);
    }

    /** The screen turns: the system builds it again from its saved state, and the new one is returned. */
    public static Activity recreate(Activity activity) {
        ActivityController<?> controller = CONTROLLERS.remove(activity);
        controller.recreate();
        CONTROLLERS.put(controller.get(), controller);
        idle(100);
        return controller.get();
    }

    /** Opens the screen that the given one started last, or returns null when it started none. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return start(type, intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Waits, as the user would, up to the given real time for the screen the app opens next (the app
     * may open it from a background task), and opens it; null when none opens by then.
     */
    public static Activity awaitNext(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            idle(100);
            if (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null) {
                return next(null);
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    /** Follows each screen the last one opens until one opens no other within the given time. */
    public static Activity follow(Activity from, long waitMillis) throws InterruptedException {
        Activity current = from;
        for (int i = 0; i < 10; i++) {
            Activity next = awaitNext(waitMillis);
            if (next == null) {
                return current;
            }
            current = next;
        }
        return current;
    }

    /** The texts a screen shows, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /**
     * ButterKnife drops a click while its static flag waits for a post to re-enable clicks; a test that ended
     * before that post ran would leave the next test's first click ignored.
     */
    private static void clicksEnabled() {
        try {
            java.lang.reflect.Field enabled = Class.forName("butterknife.internal.DebouncingOnClickListener")
                    .getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The app's event bus is process-wide: a test that ended while it waited for the main looper to deliver
     * events (whose message the next test's looper no longer holds) would leave every later main-thread event
     * undelivered. Drops those stale events and lets the bus post to the looper again.
     */
    private static void mainThreadEventsFlow() {
        try {
            Object bus = hk.com.drasalin.utils.Util.getEventBus();
            java.lang.reflect.Field posterField = bus.getClass().getDeclaredField("mainThreadPoster");
            posterField.setAccessible(true);
            Object poster = posterField.get(bus);
            synchronized (poster) {
                java.lang.reflect.Field active = poster.getClass().getDeclaredField("handlerActive");
                active.setAccessible(true);
                if (active.getBoolean(poster) && !((android.os.Handler) poster).hasMessages(0)) {
                    java.lang.reflect.Field queue = poster.getClass().getDeclaredField("queue");
                    queue.setAccessible(true);
                    java.lang.reflect.Method poll = queue.getType().getDeclaredMethod("poll");
                    poll.setAccessible(true);
                    while (poll.invoke(queue.get(poster)) != null) {
                        // events of the ended test's screens
                    }
                    active.setBoolean(poster, false);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Screens, fragments, applications and services left by earlier tests in this JVM are gone in a
     * new process; the app's bus is static, so take them off it (a destroyed screen would unregister).
     * Its main-thread poster may also still wait for a looper message that the reset looper dropped,
     * which would hold back every later onEventMainThread: a new process starts with none pending.
     */
    public static void freshProcess() {
        try {
            Object poster = field(de.greenrobot.event.EventBus.class, "mainThreadPoster").get(hk.com.drasalin.utils.Util.getEventBus());
            synchronized (poster) {
                Object queue = field(poster.getClass(), "queue").get(poster);
                java.lang.reflect.Method poll = queue.getClass().getDeclaredMethod("poll");
                poll.setAccessible(true);
                while (poll.invoke(queue) != null) {
                    // drops what the last test left undelivered
                }
                field(poster.getClass(), "handlerActive").setBoolean(poster, false);
            }
            java.lang.reflect.Field field = field(de.greenrobot.event.EventBus.class, "typesBySubscriber");
            android.app.Application app = RuntimeEnvironment.getApplication();
            for (Object o : new ArrayList<>(((java.util.Map<?, ?>) field.get(hk.com.drasalin.utils.Util.getEventBus())).keySet())) {
                if (o instanceof Activity || o instanceof androidx.fragment.app.Fragment || o instanceof android.app.Fragment
                        || (o instanceof android.app.Application && o != app)
                        || (o instanceof android.app.Service && ((android.app.Service) o).getApplication() != app)) {
                    hk.com.drasalin.utils.Util.getEventBus().unregister(o);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static java.lang.reflect.Field field(Class<?> type, String name) throws NoSuchFieldException {
        java.lang.reflect.Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
