package com.syderen.host;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app from its launcher under Robolectric and prints each screen it reaches with its
 * visible texts. The shop server (stubs/server) must be running. Run it with the README's start command;
 * -Dapp.seconds sets how long the app runs (default 20).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() {
        AppHost host = new AppHost() {
            @Override
            protected void onScreen(Activity activity) {
                print(activity);
            }
        };
        print(host.launch());
        long seconds = Long.parseLong(System.getProperty("app.seconds", "20"));
        for (long i = 0; i < seconds; i++) {
            String before = AppHost.screenText(host.current);
            host.run(1000);
            if (!before.equals(AppHost.screenText(host.current))) {
                print(host.current);
            }
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + ":" + AppHost.screenText(activity));
    }
}
