package hk.com.drasalin.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import hk.com.drasalin.AppFlow;
import hk.com.drasalin.network.NetworkManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The screens as a user goes through them, with the task kept as Android keeps it: a screen that
 * finishes, or a start that clears the task, destroys the screens it leaves (so they stop hearing events).
 */
final class Screens {
    private static final List<ActivityController<? extends Activity>> OPEN = new ArrayList<>();

    private Screens() {
    }

    /** Waits while the app works until cond holds (a second or two; bounded for a loaded machine). */
    static void until(BooleanSupplier cond) {
        for (long end = System.currentTimeMillis() + 20000; !cond.getAsBoolean(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            AppFlow.idle(100);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            closeAll();
        }
        closeFinished();
        if (!OPEN.isEmpty()) {
            // The screen below leaves the foreground, as on a phone.
            OPEN.get(OPEN.size() - 1).pause().stop();
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        OPEN.add(controller);
        AppFlow.idle(100);
        return controller.get();
    }

    /** The intent of the screen the app opens next, without opening it. */
    static Intent nextIntent() {
        until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens the screen the app opens next. */
    @SuppressWarnings("unchecked")
    static Activity next() {
        Intent intent = nextIntent();
        try {
            return open((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Destroys the screens that finished; the one below the last comes back to the foreground. */
    static void closeFinished() {
        boolean topGone = false;
        for (ActivityController<? extends Activity> c : new ArrayList<>(OPEN)) {
            if (c.get().isFinishing()) {
                topGone = c == OPEN.get(OPEN.size() - 1);
                end(c, topGone);
                OPEN.remove(c);
            }
        }
        if (topGone && !OPEN.isEmpty()) {
            OPEN.get(OPEN.size() - 1).restart().resume();
        }
    }

    /** Only the top screen is still in the foreground; the ones below were stopped when it opened. */
    private static void end(ActivityController<? extends Activity> c, boolean top) {
        if (c.get().isDestroyed()) {
            return;
        }
        (top ? c.pause().stop() : c).destroy();
    }

    /** Ends the screens and lets the network work in flight finish, so nothing carries over. */
    static void closeAll() {
        for (ActivityController<? extends Activity> c : OPEN) {
            end(c, c == OPEN.get(OPEN.size() - 1));
        }
        OPEN.clear();
        // FileProvider keeps its roots per process; each test is a new process with new folders.
        try {
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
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
    static void freshProcess() {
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

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        AppFlow.idle(100);
    }

    static String error(Activity a, int id) {
        CharSequence e = ((EditText) a.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    /** The alert (not progress) dialog on top, once the app shows one. */
    static AlertDialog alert() {
        until(() -> top() != null);
        return top();
    }

    private static AlertDialog top() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing() ? (AlertDialog) d : null;
    }

    static String message(AlertDialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    static void press(AlertDialog d, int which) {
        d.getButton(which).performClick();
        AppFlow.idle(100);
    }

    /** Lets a login/sync chain still running end before the next test. */
    static void settle() {
        closeAll();
        for (long end = System.currentTimeMillis() + 20000; !NetworkManager.getInstance().isNetworkTaskInIdle()
                && System.currentTimeMillis() < end; ) {
            AppFlow.idle(100);
        }
        freshProcess();
    }
}
