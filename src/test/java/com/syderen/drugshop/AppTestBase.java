package com.syderen.drugshop;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.app.baseframe.http.HttpRequestManage;
import com.app.baseframe.widget.SharedPreferencesData;
import com.syderen.drugshop.home.ShopMainActivity;
import com.syderen.drugshop.login.LoginActivity;
import com.syderen.host.AppHost;
import com.syderen.ylyt.drugshop.R;
import com.syderen.stubserver.ShopServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

import okhttp3.OkHttpClient;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Each test starts the replacement shop server from its seed and the app from its launcher. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected ShopServer server;
    protected AppHost host;

    @Before
    public void startServer() throws Exception {
        server = ShopServer.start(8098);
        host = new AppHost();
    }

    /** Requests still on their way end with the server; their answers must not reach the next test's looper. */
    @After
    public void stopServer() throws Exception {
        ShopServer.stop();
        java.lang.reflect.Field field = HttpRequestManage.class.getDeclaredField("client");
        field.setAccessible(true);
        OkHttpClient client = (OkHttpClient) field.get(null);
        for (int i = 0; i < 100 && client != null && client.dispatcher().runningCallsCount() > 0; i++) {
            Thread.sleep(50);
        }
    }

    /** Starts the app from the launcher with the privacy consent already given, and logs in through LoginActivity. */
    protected ShopMainActivity loginAs(String phone) {
        SharedPreferencesData.getInstance(host.app).saveData("privacyAgreement", "true");
        host.launch();
        LoginActivity login = waitFor(LoginActivity.class);
        type(login, R.id.login_phone, phone);
        type(login, R.id.login_password, "123456");
        click(login, R.id.loginBtn);
        return waitFor(ShopMainActivity.class);
    }

    protected <T extends Activity> T waitFor(Class<T> cls) {
        T activity = host.runUntil(cls, 15000);
        assertNotNull("expected " + cls.getSimpleName() + " but screen is " + host.current, activity);
        return activity;
    }

    protected void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        host.run(300);
    }

    protected void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected String screen() {
        return AppHost.screenText(host.current);
    }

    protected String toast() {
        CharSequence text = ShadowToast.getTextOfLatestToast();
        return text == null ? "" : text.toString();
    }

    protected static boolean visible(Activity activity, int id) {
        View v = activity.findViewById(id);
        return v != null && v.isShown();
    }

    /** Binds the row shown for one position to another, as a list does when it reuses a row while scrolling. */
    @SuppressWarnings("unchecked")
    protected static View rebind(RecyclerView list, int shown, int position) {
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(shown);
        assertNotNull("no row shown for " + shown, row);
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter()).bindViewHolder(row, position);
        return row.itemView;
    }

    /** Runs a step that must end the app (kill its process, System.exit); the exit is stopped so that the test run goes on. */
    protected static void assertExits(Runnable step) {
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            step.run();
            fail("the app did not exit");
        } catch (SecurityException exit) {
            assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        } finally {
            System.setSecurityManager(before);
        }
    }
}
