/*
 * Checks base-library behavior that the app relies on, using the stub server and host set up by
 * `AppTestBase`. One test sends a valid request and a request to an unknown endpoint and checks
 * which callback each reaches, and on which thread. The other drives a `CountDownTimerView` with
 * Robolectric's main looper clock and checks its text and its end callback.
 */
package com.syderen.drugshop;

import android.os.Looper;
import android.widget.TextView;

import com.app.baseframe.http.HttpRequestManage;
import com.app.baseframe.widget.CountDownTimerView;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.HashMap;

import okhttp3.Call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rules of the base library that the jobs rest on. */
public class BaseFrameTest extends AppTestBase {

    @Test
    public void requestAnswersOnTheMainThreadAndHttpFailureIsAnError() {
        // Slot 0 records the valid request's outcome and slot 1 records the unknown endpoint's.
        final String[] seen = new String[2];
        HashMap<String, Object> params = new HashMap<>();
        params.put("companyID", 14);
        HttpRequestManage.getRequest("getCompanyName", params, new HttpRequestManage.httpCallback() {
            @Override
            public void success(String response, int id) {
                // Prefixes "true" or "false" for whether the callback ran on the main looper, so
                // one string checks both thread and body.
                seen[0] = (Looper.myLooper() == Looper.getMainLooper()) + response;
            }

            @Override
            public void error(Call call, Exception e, int id) {
                seen[0] = "error";
            }
        });
        HttpRequestManage.getRequest("noSuchEndpoint", params, new HttpRequestManage.httpCallback() {
            @Override
            public void success(String response, int id) {
                seen[1] = "success";
            }

            @Override
            public void error(Call call, Exception e, int id) {
                seen[1] = "error";
            }
        });
        // Pumps the host up to 100 times with `host.run(30)` until both slots are filled.
        for (int i = 0; i < 100 && (seen[0] == null || seen[1] == null); i++) {
            host.run(30);
        }
        // Passes only if the callback ran on the main thread with a state-1 body that contains the
        // company name.
        assertTrue(seen[0], seen[0].startsWith("true{\"state\":1") && seen[0].contains("云联医药"));
        // An HTTP failure must reach `error`, not `success` with an error body.
        assertEquals("error", seen[1]);
    }

    @Test
    public void countdownShowsTimeLeftAndReportsItsEnd() {
        TextView view = new TextView(host.app);
        final boolean[] finished = new boolean[1];
        // 65000 ms in total with 1000 ms ticks, shown in "mm:ss".
        CountDownTimerView timer = new CountDownTimerView(65000, 1000, new SimpleDateFormat("mm:ss"), view);
        timer.setCountDownTimerListener(() -> finished[0] = true);
        timer.start();
        // The text is set as soon as the timer starts: 65000 ms is 01:05.
        assertEquals("01:05", view.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // After 6 seconds, 65 − 6 = 59 seconds remain, shown as 00:59.
        assertEquals("00:59", view.getText().toString());
        assertTrue(!finished[0]);
        // Another 60 seconds passes the 59 that remained, so the end callback must have fired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(finished[0]);
    }
}
