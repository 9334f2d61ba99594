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
        AppFlow.waitFor(cond, 100);
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            closeAll();
        }
        closeFinished();
        AppFlow.checkActivities();
        if (!OPEN.isEmpty()) {
            // The screen below leaves the foreground, as on a phone.
            OPEN.get(OPEN.size() - 1).pause().stop();
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        OPEN.add(controller);
        AppFlow.idle(100);
        return controller.get();
    }

    /** The screen turns: the system builds it again from its saved state, and the new one is returned. */
    static Activity recreate(Activity screen) {
        for (ActivityController<? extends Activity> controller : OPEN) {
            if (controller.get() == screen) {
                controller.recreate();
                AppFlow.idle(100);
                return controller.get();
            }
        }
        throw new IllegalArgumentException("not open: " + screen);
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
        AppFlow.runUntil(() -> NetworkManager.getInstance().isNetworkTaskInIdle(), 20000, 100);
        AppFlow.freshProcess();
    }
}
