package com.syderen.host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The Android host's part, played under Robolectric (no device or emulator exists here): starts the
 * manifest's launcher activity as Android does, runs the main looper so the app's requests complete,
 * and starts each activity and service the app asks for.
 */
public class AppHost {

    public final Application app = RuntimeEnvironment.getApplication();
    public Activity current;
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    /** Creates the manifest's services, so that binding to one hands the app its binder as Android does. */
    @SuppressWarnings("unchecked")
    public AppHost() {
        try {
            ServiceInfo[] infos = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
            for (ServiceInfo info : infos == null ? new ServiceInfo[0] : infos) {
                ServiceController<? extends Service> service = Robolectric.buildService((Class<? extends Service>) Class.forName(info.name)).create();
                services.put(info.name, service);
                shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app.getPackageName(), info.name), service.get().onBind(new Intent()));
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the activity that the manifest names as MAIN/LAUNCHER. */
    public Activity launch() {
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            current = Robolectric.buildActivity(cls, intent).setup().get();
            return current;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the app run for the given time (the clock of the main looper moves with it), following started activities. */
    public void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
                services.get(service.getComponent().getClassName()).withIntent(service).startCommand(0, 1);
            }
            Intent next = nextStarted();
            if (next != null && next.getComponent() == null) {
                // another app's screen (dialer, camera, permission request...): none is installed here
                System.out.println("[host] no activity here for " + next);
            } else if (next != null) {
                onScreen(start(next));
            } else {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /** Runs until the app shows an activity of the given class, or the time is up. */
    public <T extends Activity> T runUntil(Class<T> cls, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!cls.isInstance(current) && System.currentTimeMillis() < end) {
            run(50);
        }
        return cls.isInstance(current) ? cls.cast(current) : null;
    }

    protected void onScreen(Activity activity) {
    }

    private Intent nextStarted() {
        Intent next = current == null ? null : shadowOf(current).getNextStartedActivity();
        return next != null ? next : shadowOf(app).getNextStartedActivity();
    }

    /** The texts a person sees: the activity's window and a dialog showing over it. */
    public static String screenText(Activity activity) {
        StringBuilder sb = new StringBuilder();
        collect(activity.getWindow().getDecorView(), sb);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            sb.append("[dialog]");
            collect(dialog.getWindow().getDecorView(), sb);
        }
        return sb.toString().trim();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            CharSequence text = tv.getText().length() == 0 && tv instanceof EditText ? tv.getHint() : tv.getText();
            if (text != null && text.length() > 0) {
                sb.append(' ').append(text.toString().replace('\n', ' ')).append(" |");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }
}
