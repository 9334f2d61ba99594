package hk.com.drasalin;

import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays the system's part when the app binds one of its own services: Robolectric creates no
 * service on bind, so this creates it once, binds it and hands its binder to the connection on the
 * main looper, as Android does. Other services bind as Robolectric does by default.
 */
@Implements(className = "android.app.ContextImpl")
public class ServiceBindingShadow extends ShadowContextImpl {
    private static final Map<String, Service> services = new HashMap<>();

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        if (intent.getComponent() == null || !intent.getComponent().getClassName().startsWith("hk.")) {
            return super.bindService(intent, connection, flags);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            Service service = services.get(intent.getComponent().getClassName());
            // a custom shadow's @Resetter is not run between tests: a service of an earlier test's app is stale
            if (service == null || service.getApplication() != RuntimeEnvironment.getApplication()) {
                try {
                    @SuppressWarnings("unchecked")
                    Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                    service = Robolectric.buildService(type, intent).get();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                service.onCreate();
                services.put(intent.getComponent().getClassName(), service);
            }
            IBinder binder = service.onBind(intent);
            connection.onServiceConnected(intent.getComponent(), binder);
        });
        return true;
    }

    /** Each test starts a new app, so its services start anew too. */
    @Resetter
    public static void reset() {
        services.clear();
    }
}
