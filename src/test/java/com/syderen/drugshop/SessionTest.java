/*
 * Robolectric tests that drive the app from the launcher through privacy consent, the update
 * offer, login, auto-login, guest browsing, logout and crash reporting. Each test changes the stub
 * server's JSON store or its refused and broken sets before it acts. The helpers build on each
 * other: startToLogin presets consent so the splash goes straight to login, loginWith types the
 * credentials and waits, and restart drops the in-memory user so that only saved preferences carry
 * over. After each click the tests call host.run, so that what the action triggers has time to
 * land before the assertions.
 */
package com.syderen.drugshop;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.app.baseframe.tool.SdUtils;
import com.app.baseframe.widget.CrashHandler;
import com.app.baseframe.widget.SharedPreferencesData;
import com.syderen.drugshop.agreement.AgreementActivity;
import com.syderen.drugshop.home.ShopMainActivity;
import com.syderen.drugshop.login.LoginActivity;
import com.syderen.drugshop.register.RegisterState_Activity;
import com.syderen.drugshop.splash.SplashActivity;
import com.syderen.drugshop.userset.UserManageActivity;
import com.syderen.ylyt.drugshop.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SessionTest extends AppTestBase {

    /**
     * Saving privacyAgreement as "true" before launch skips the consent dialog; this is the same
     * value that accepting the dialog writes in firstStartAsksPrivacyConsentWithAgreementLinks.
     * The splash therefore routes directly to LoginActivity.
     */
    private LoginActivity startToLogin() {
        SharedPreferencesData.getInstance(host.app).saveData("privacyAgreement", "true");
        host.launch();
        return waitFor(LoginActivity.class);
    }

    /**
     * The fixed 1500 ms wait lets the login reply arrive. Callers check where the app ended up,
     * because a refused login leaves host.current on LoginActivity.
     */
    private void loginWith(LoginActivity login, String phone, String password) {
        type(login, R.id.login_phone, phone);
        type(login, R.id.login_password, password);
        click(login, R.id.loginBtn);
        host.run(1500);
    }

    /** Starts the app again from the launcher, as after the process ended: only what was saved remains. */
    private void restart() {
        // Pending work gets 2000 ms to finish before the current activity is closed, so it cannot
        // land after the relaunch.
        host.run(2000);
        host.current.finish();
        host.run(100);
        // Nulling both singletons matches a process that has ended. Whatever user or company data
        // shows up after the relaunch must come from SharedPreferences or from a new server call.
        MainApplication.getInstance().setUserInfo(null);
        MainApplication.getInstance().setAdminBean(null);
        host.launch();
    }

    @Test
    public void splashLoadsCompanyAndOpenScreenPictureThenRoutesToLogin() {
        startToLogin();
        // The company id 14 is the same number that appears in the open-screen picture name below
        // and in the crash upload folder in crashIsRecordedAndSentOnNextStart.
        assertEquals(14, (int) MainApplication.getInstance().getAdminBean().getId());
        SharedPreferencesData prefs = SharedPreferencesData.getInstance(host.app);
        assertEquals("open14_1.png", prefs.getData("openScreen"));
        // The imgFilePath entry must name an existing file, which shows that the picture was
        // downloaded and not just its name stored.
        assertTrue(new File(prefs.getData("imgFilePath")).isFile());
    }

    @Test
    public void firstStartAsksPrivacyConsentWithAgreementLinks() {
        // With no privacyAgreement saved, the splash shows the consent dialog within the 3000 ms
        // that follow.
        SplashActivity splash = (SplashActivity) host.launch();
        host.run(3000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(screen(), screen().contains("《隐私政策》"));
        // The dialog stays open while the agreement page is shown. After that page is finished,
        // host.current is set back to the splash by hand, so that later screen() and waitFor calls
        // read the right activity.
        dialog.findViewById(R.id.private_user).performClick();
        AgreementActivity agreement = waitFor(AgreementActivity.class);
        assertTrue(screen(), screen().contains("用户协议"));
        agreement.finish();
        host.current = splash;
        dialog.findViewById(R.id.private_sure).performClick();
        waitFor(LoginActivity.class);
        // Accepting writes the literal string "true", the value that startToLogin presets.
        assertEquals("true", SharedPreferencesData.getInstance(host.app).getData("privacyAgreement"));
    }

    @Test
    public void refusingPrivacyConsentClosesTheApp() {
        SplashActivity splash = (SplashActivity) host.launch();
        host.run(3000);
        // After a refusal the consent key is null rather than stored as a negative value, so the
        // next launch will ask again.
        ShadowDialog.getLatestDialog().findViewById(R.id.private_cancle).performClick();
        host.run(300);
        assertTrue(splash.isFinishing());
        assertNull(SharedPreferencesData.getInstance(host.app).getData("privacyAgreement"));
    }

    @Test
    public void newerVersionOnServerShowsUpdateDownloadsApkAndHandsItToTheInstaller() throws Exception {
        // Raising the first appVersions row to versioncode 3002 is what makes the splash offer an
        // update. The packagename sets the file name that is checked on disk and in the install
        // URI.
        JSONObject version = server.store().data().getJSONArray("appVersions").getJSONObject(0);
        version.put("versioncode", 3002);
        version.put("packagename", "drugshop-3.0.2.apk");
        SharedPreferencesData.getInstance(host.app).saveData("privacyAgreement", "true");
        // Both storage permissions are granted up front, so the download goes ahead without a
        // permission prompt.
        shadowOf(host.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity splash = host.launch();
        host.run(1500);
        assertTrue(screen(), screen().contains("检测到新版本，是否更新？"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File apk = new File(SdUtils.getDownloadPath() + "drugshop-3.0.2.apk");
        // This polls for at most 50 × 100 ms, about 5 s, and stops as soon as the unknown-sources
        // prompt is on screen.
        for (int i = 0; i < 50 && !screen().contains("安装未知来源应用权限"); i++) {
            host.run(100);
        }
        assertTrue(screen(), screen().contains("安装未知来源应用权限"));
        // The content must match, byte for byte, what the stub server returns for this name and
        // version.
        assertEquals("stub apk drugshop-3.0.2.apk version 3002\n", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
        // the user opens the settings, allows installing unknown apps and comes back
        ShadowDialog.getLatestDialog().findViewById(R.id.bf_resolve_ok).performClick();
        host.run(300);
        // The permission is granted before the settings result is delivered, and that result is
        // RESULT_CANCELED. The install that follows therefore depends on the permission state, not
        // on the result code.
        shadowOf(host.app.getPackageManager()).setCanRequestPackageInstalls(true);
        Intent settings = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + host.app.getPackageName()));
        assertExits(() -> shadowOf(splash).receiveResult(settings, Activity.RESULT_CANCELED, null));
        // The installer intent must use ACTION_VIEW, the APK MIME type and a content URI from the
        // app's FileProvider authority whose path ends in the downloaded file's name.
        Intent install = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.syderen.ylyt.drugshop.utilcode.fileprovider", install.getData().getAuthority());
        assertTrue(install.getData().toString(), install.getData().getPath().endsWith("/drugshop-3.0.2.apk"));
    }

    @Test
    public void optionalUpdateDeclinedGoesOnToLogin() {
        server.store().data().getJSONArray("appVersions").getJSONObject(0).put("versioncode", 3002);
        SharedPreferencesData.getInstance(host.app).saveData("privacyAgreement", "true");
        host.launch();
        host.run(1500);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(LoginActivity.class);
    }

    @Test
    public void optionalUpdateWhoseDownloadFailsGoesOnToLogin() {
        JSONObject version = server.store().data().getJSONArray("appVersions").getJSONObject(0);
        version.put("versioncode", 3002);
        SharedPreferencesData.getInstance(host.app).saveData("privacyAgreement", "true");
        shadowOf(host.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        host.launch();
        host.run(1500);
        // The packagename changes only after the offer is on screen, so the download that follows
        // asks for a file the server has no copy of. The test expects the app to reach login
        // anyway.
        version.put("packagename", "withdrawn.apk");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(LoginActivity.class);
    }

    @Test
    public void loginWhoseAddressListFailsIsReportedAndCanBeRetried() {
        LoginActivity login = startToLogin();
        // The address-list call fails in two ways: first refused, then broken. Both must give the
        // same network toast.
        server.refused.add("appAddressShow");
        loginWith(login, "13800000001", "123456");
        assertEquals("网络连接出错，请检查网络设置", toast());
        server.refused.clear();
        server.broken.add("appAddressShow");
        // The toast shadow is reset between the two tries, so toast() reads the second message and
        // not the one left from the first failure.
        ShadowToast.reset();
        loginWith(login, "13800000001", "123456");
        assertEquals("网络连接出错，请检查网络设置", toast());
        assertTrue(host.current instanceof LoginActivity);
        server.broken.clear();
        // Once the failures are cleared, the same LoginActivity instance must succeed, which shows
        // that a failed try leaves no state that blocks a retry.
        loginWith(login, "13800000001", "123456");
        waitFor(ShopMainActivity.class);
    }

    @Test
    public void wrongPasswordIsRefusedWithServerMessageThenRightOneEntersShop() {
        LoginActivity login = startToLogin();
        loginWith(login, "13800000001", "654321");
        assertEquals("密码错误", toast());
        assertTrue(host.current instanceof LoginActivity);
        loginWith(login, "13800000001", "123456");
        waitFor(ShopMainActivity.class);
        // Id 101 is the users row for 13800000001. UserCenterTest looks up the same id when it
        // reads the server rows for this account.
        assertEquals(101, (int) MainApplication.getInstance().getUserInfo().getId());
    }

    @Test
    public void emptyPasswordIsRefusedBeforeAnyRequest() {
        LoginActivity login = startToLogin();
        loginWith(login, "13800000001", "");
        // The empty password is reported as an error on the field itself. A user info that is
        // still null shows that no login result was stored.
        assertEquals("请输入密码", ((EditText) login.findViewById(R.id.login_password)).getError().toString());
        assertTrue(host.current instanceof LoginActivity);
        assertNull(MainApplication.getInstance().getUserInfo());
    }

    @Test
    public void restartWithSavedUserLogsInStraightToShop() {
        loginAs("13800000001");
        restart();
        // The loop fails as soon as LoginActivity appears, so falling back to manual login is
        // caught at once and does not end up as a timeout.
        while (!(host.current instanceof ShopMainActivity)) {
            assertFalse("auto-login went to the login screen", host.current instanceof LoginActivity);
            host.run(50);
        }
        assertEquals("13800000001", MainApplication.getInstance().getUserInfo().getUsername());
        host.run(500);
        // The extra 500 ms lets the app create the object that getjWebSClientService returns after
        // auto-login.
        assertNotNull(MainApplication.getInstance().getjWebSClientService());
    }

    @Test
    public void autoLoginRefusedByServerFallsBackToLogin() {
        loginAs("13800000001");
        // Changing the password in the second users row makes the saved credentials fail, so the
        // auto-login started by restart is refused.
        server.store().data().getJSONArray("users").getJSONObject(1).put("password", "654321");
        restart();
        waitFor(LoginActivity.class);
    }

    @Test
    public void pendingAccountLandsOnAuditState() {
        // Account ...003 is expected to land on the audit screen in its "under review" state.
        loginWith(startToLogin(), "13800000003", "123456");
        waitFor(RegisterState_Activity.class);
        assertTrue(screen(), screen().contains("资质审核中"));
    }

    @Test
    public void expiredAccountAutoLoginLandsOnAuditState() {
        loginWith(startToLogin(), "13800000004", "123456");
        waitFor(RegisterState_Activity.class);
        // The expired account lands on the audit screen both after a manual login and after
        // auto-login, and after the restart its reason is the expired licence.
        restart();
        waitFor(RegisterState_Activity.class);
        assertTrue(screen(), screen().contains("证照已过期"));
    }

    @Test
    public void guestBrowsesShopWithPricesHidden() {
        click(startToLogin(), R.id.login_tourist);
        ShopMainActivity main = waitFor(ShopMainActivity.class);
        host.run(2000);
        // An audittype of -5 is what the guest login leaves on the in-memory user, and the
        // go-to-login button is then visible.
        assertEquals(-5, MainApplication.getInstance().getUserInfo().getAudittype());
        assertTrue(visible(main, R.id.goLoginBtn));
        ((ViewGroup) main.findViewById(R.id.homeTitleRadioGroup)).getChildAt(1).performClick();
        // Tapping the second title tab lists products. For a guest the names appear with no
        // currency sign, and tapping orderBtn gives the guest toast instead of opening orders.
        host.run(1500);
        assertTrue(screen(), screen().contains("板蓝根颗粒"));
        assertFalse(screen(), screen().contains("¥"));
        click(main, R.id.orderBtn);
        assertEquals("您现在是游客登录模式，注册账号后查看", toast());
    }

    @Test
    public void logoutFromSettingsClearsSavedUser() {
        ShopMainActivity main = loginAs("13800000001");
        host.run(1000);
        click(main, R.id.userBtn);
        // In the user center, the toolbar's right button opens the settings screen.
        main.findViewById(R.id.userCenter_toolBar).findViewById(R.id.bf_toolbar_rightButton).performClick();
        click(waitFor(UserManageActivity.class), R.id.set_exit);
        waitFor(LoginActivity.class);
        // After exit the saved user in preferences is null, so the restart has nothing to log in
        // with and shows the login screen.
        assertNull(SharedPreferencesData.getInstance(host.app).getUserInfo());
        restart();
        waitFor(LoginActivity.class);
    }

    @Test
    public void crashIsRecordedAndSentOnNextStart() throws Exception {
        // The system handler is kept so the finally block can restore it, and later tests see the
        // default behaviour again.
        Thread.UncaughtExceptionHandler system = Thread.getDefaultUncaughtExceptionHandler();
        File crashDir = new File(host.app.getFilesDir(), "crash");
        // This is where the stub server writes the crash logs it receives, under the port's folder
        // and company id 14.
        File received = new File(System.getProperty("java.io.tmpdir"), "stubserver/" + server.port() + "/crash/14");
        try {
            // A silent default handler is installed before CrashHandler.init, so the exception
            // thrown on the worker thread is recorded but does not reach JUnit.
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> { });
            CrashHandler.getInstance().init(host.app);
            host.run(100);
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("boom in session test");
            });
            crashing.start();
            crashing.join();
            // The crash must leave exactly one file in the app's files/crash folder before the
            // next start.
            assertEquals(1, crashDir.listFiles().length);
            // Calling onCreate again runs the start-up work of a new launch, and that work uploads
            // the waiting crash file.
            host.app.onCreate();
            host.run(2000);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(system);
        }
        // After the upload the local file is gone and exactly one log has arrived on the server,
        // holding the exception message.
        assertEquals(0, crashDir.listFiles().length);
        File[] logs = received.listFiles();
        assertEquals(1, logs.length);
        assertTrue(new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8).contains("boom in session test"));
    }
}
