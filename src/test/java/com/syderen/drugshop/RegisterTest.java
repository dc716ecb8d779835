/*
 * Tests registration and enterprise certification through the real screens against the stub
 * server, checking the stored users table by username. openRegister opens the register page from
 * the login link; register fills the account form with the captcha read by reflection and waits
 * for the certification page; fillEnterprise fills the enterprise form through popup lists and
 * presses next. Camera and album results are delivered by writing real image files and then
 * invoking onActivityResult reflectively. Server faults are switched on through server.broken
 * before the step that needs them.
 */
package com.syderen.drugshop;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.app.baseframe.tool.CodeUtils;
import com.app.baseframe.widget.SharedPreferencesData;
import com.syderen.drugshop.login.LoginActivity;
import com.syderen.drugshop.register.RegisterCertification_Activity;
import com.syderen.drugshop.register.RegisterState_Activity;
import com.syderen.drugshop.register.Register_Activity;
import com.syderen.ylyt.drugshop.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterTest extends AppTestBase {

    /**
     * The same phone is used by every test; the checks that no user was created rely on it being
     * absent from the seeded users.
     */
    private static final String PHONE = "13900000011";

    @Test
    public void newAccountRegistersFromLoginLink() {
        RegisterCertification_Activity cert = register(PHONE, "abc123");
        assertTrue(visible(cert, R.id.registermessage_nextBtn));
        JSONObject u = user(PHONE);
        assertEquals(0, u.getIntValue("audittype"));
        // Company 14 is the same company id that ServerRulesTest logs in under; a new account
        // starts with audittype 0.
        assertEquals(14, u.getIntValue("companyid"));
        assertEquals(PHONE, MainApplication.getInstance().getUserInfo().getUsername());
    }

    @Test
    public void enterpriseDetailsAreSavedBeforeLicences() {
        RegisterCertification_Activity cert = register(PHONE, "abc123");
        fillEnterprise(cert);
        assertTrue(visible(cert, R.id.registerLicence_commitBtn));
        JSONObject u = user(PHONE);
        assertEquals("金水医药", u.getString("fullname"));
        assertEquals("单体药店", u.getString("ourcompanytype"));
        assertEquals(1, u.getIntValue("usertype"));
        assertEquals("河南省 郑州市 金水区", u.getString("region"));
        assertEquals("410105199001011234", u.getString("legalpersonid"));
    }

    @Test
    public void enterpriseDetailsWithoutAUserAskForLogin() {
        RegisterCertification_Activity cert = register(PHONE, "abc123");
        // Clearing the app's user after registering sends the next press into the not-logged-in
        // branch, so the licence step never appears.
        MainApplication.getInstance().setUserInfo(null);
        fillEnterprise(cert);
        assertEquals("您还没有登录，请先登录", toast());
        assertFalse(visible(cert, R.id.registerLicence_commitBtn));
    }

    @Test
    public void salesmenThatFailedToLoadAreAskedForAgain() {
        RegisterCertification_Activity cert = register(PHONE, "abc123");
        // Listing getSalesmanList in server.broken makes that call fail as a network error, which
        // the app reports with its network toast.
        server.broken.add("getSalesmanList");
        fillEnterprise(cert);
        assertEquals("网络连接出错，请检查网络设置", toast());
        server.broken.clear();
        // With the fault cleared, the test taps the field twice with a run in between: the first
        // tap lets the list load again, and the second opens the popup holding it.
        click(cert, R.id.salesmanNameET);
        host.run(1000);
        click(cert, R.id.salesmanNameET);
        // The salesman list is looked up as the first ListView under the popup's root view, not by
        // id.
        ListView salesmen = find((ViewGroup) shadowOf(host.app).getLatestPopupWindow().getContentView().getRootView(), ListView.class);
        assertEquals("YW001 王明", salesmen.getAdapter().getItem(0));
    }

    @Test
    public void licencesAndSalesmanCommitPendingAndNextStartShowsAudit() throws Exception {
        RegisterCertification_Activity cert = register(PHONE, "abc123");
        fillEnterprise(cert);
        // Granting camera and storage permissions up front lets the photo choices go straight to
        // the camera and album intents.
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_MEDIA_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        click(cert, R.id.licenceFrame);
        popupView(R.id.selectPhoto_take).performClick();
        // The capture intent carries EXTRA_OUTPUT; a JPEG is written at that path under the cache
        // dir, so the app finds a real image when the result comes back.
        Intent camera = shadowOf(cert).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = new FileOutputStream(new File(cert.getCacheDir(), output.getPath()))) {
            picture(Color.BLUE).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Request code 0 is delivered with no data for the camera path, and code 1 below with a
        // data Uri for the album path.
        activityResult(cert, 0, null);

        click(cert, R.id.medicinelicenceFrame);
        popupView(R.id.selectPhoto_album).performClick();
        // The album intent is only taken off the started-activities queue; the picked file is made
        // by hand below.
        shadowOf(cert).getNextStartedActivityForResult();
        File picked = new File(cert.getCacheDir(), "album.png");
        try (OutputStream out = new FileOutputStream(picked)) {
            picture(Color.GREEN).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activityResult(cert, 1, new Intent().setData(Uri.fromFile(picked)));

        click(cert, R.id.licencelook);
        assertEquals("营业执照示例图", ((TextView) popupView(R.id.imageExample_title)).getText().toString());
        popupView(R.id.imageExample_close).performClick();

        click(cert, R.id.licenceDate);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        click(cert, R.id.medicineLicenceDate);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so month 5 is June and the stored manageduedate
        // is 2031-06-30.
        date.updateDate(2031, 5, 30);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        click(cert, R.id.salesmanNameET);
        ListView salesmen = find((ViewGroup) shadowOf(host.app).getLatestPopupWindow().getContentView().getRootView(), ListView.class);
        // Picking row 0 fills the field with code and name together, while the server is expected
        // to store the id 105 and the name in separate fields.
        salesmen.performItemClick(salesmen.getAdapter().getView(0, null, salesmen), 0, 0);
        assertEquals("YW001 王明", ((EditText) cert.findViewById(R.id.salesmanNameET)).getText().toString());

        click(cert, R.id.registerLicence_commitBtn);
        host.run(2000);
        assertTrue(screen(), visible(cert, R.id.commitSuccessLy));

        JSONObject u = user(PHONE);
        assertEquals(0, u.getIntValue("audittype"));
        assertEquals("5000-12-31", u.getString("cardduedate"));
        assertEquals("2031-06-30", u.getString("manageduedate"));
        assertEquals("105", u.getString("businessmenid"));
        assertEquals("王明", u.getString("businessmen"));
        JSONObject files = u.getJSONObject("licencefiles");
        // Two uploads, the licence and the medicine licence, are stored under keys files1 and
        // files2.
        assertEquals(2, files.size());
        for (String key : new String[]{"files1", "files2"}) {
            // The stub keeps uploaded files under java.io.tmpdir/stubserver/<port>/<stored name>;
            // each must exist and be non-empty.
            assertTrue(key, new File(System.getProperty("java.io.tmpdir"), "stubserver/" + server.port() + "/" + files.getString(key)).length() > 0);
        }

        // Relaunching with the new account still at audittype 0 must lead to the audit-state page
        // instead of the shop.
        host.launch();
        waitFor(RegisterState_Activity.class);
        host.run(500);
        assertTrue(screen(), screen().contains("资质审核中"));
        assertTrue(screen(), screen().contains("账号：" + PHONE));
    }

    @Test
    public void wrongCaptchaIsRefused() throws Exception {
        Register_Activity reg = openRegister();
        String code = captcha(reg);
        fillAccount(reg, PHONE, code + "x", "abc123");
        click(reg, R.id.registerBtn);
        host.run(1000);
        // The error is set on the captcha field, and the captcha must be regenerated after a wrong
        // entry.
        assertEquals("验证码输入不正确", ((EditText) reg.findViewById(R.id.register_verCodeText)).getError().toString());
        assertNotEquals(code, captcha(reg));
        assertNull(find(PHONE));
    }

    @Test
    public void shortPasswordIsRefused() throws Exception {
        Register_Activity reg = openRegister();
        fillAccount(reg, PHONE, captcha(reg), "abc12");
        click(reg, R.id.registerBtn);
        host.run(1000);
        // Five characters is one below the six-character minimum; the error lands on the first
        // password field.
        assertEquals("请输入6至20位的密码", ((EditText) reg.findViewById(R.id.register_passcode1)).getError().toString());
        assertNull(find(PHONE));
    }

    @Test
    public void commitWithoutLicenceIsRefused() {
        RegisterCertification_Activity cert = register(PHONE, "abc123");
        fillEnterprise(cert);
        click(cert, R.id.registerLicence_commitBtn);
        host.run(1000);
        assertEquals("请上传营业执照", toast());
        assertFalse(visible(cert, R.id.commitSuccessLy));
        // A refused commit stores no licencefiles at all on the user.
        assertNull(user(PHONE).get("licencefiles"));
    }

    private Register_Activity openRegister() {
        // Marks the privacy agreement as accepted in shared preferences before the app is
        // launched.
        SharedPreferencesData.getInstance(host.app).saveData("privacyAgreement", "true");
        host.launch();
        LoginActivity login = waitFor(LoginActivity.class);
        click(login, R.id.login_register);
        return waitFor(Register_Activity.class);
    }

    private RegisterCertification_Activity register(String phone, String password) {
        Register_Activity reg = openRegister();
        // captcha declares reflection exceptions, so they are wrapped in AssertionError and
        // callers of this helper need no throws clause.
        try {
            fillAccount(reg, phone, captcha(reg), password);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        click(reg, R.id.registerBtn);
        RegisterCertification_Activity cert = waitFor(RegisterCertification_Activity.class);
        host.run(500);
        return cert;
    }

    private void fillAccount(Activity reg, String phone, String code, String password) {
        type(reg, R.id.register_phonetext, phone);
        type(reg, R.id.register_verCodeText, code);
        type(reg, R.id.register_passcode1, password);
        type(reg, R.id.register_passcode2, password);
    }

    private String captcha(Register_Activity reg) throws Exception {
        // Reads the private verifiCode field, a CodeUtils, and returns its current code; tests use
        // it both to type the right captcha and to check that it changed.
        Field f = Register_Activity.class.getDeclaredField("verifiCode");
        f.setAccessible(true);
        return ((CodeUtils) f.get(reg)).getCode();
    }

    private void fillEnterprise(RegisterCertification_Activity cert) {
        type(cert, R.id.eqc_officeName, "金水医药");
        type(cert, R.id.eqc_societyCode, "91410100MA44XXXX1K");
        click(cert, R.id.eqc_officeType);
        pick(R.id.selectType_list, "单体药店");
        click(cert, R.id.eqc_SettleType);
        pick(R.id.selectType_list, "账期结算");
        click(cert, R.id.eqc_officeAddressMain);
        pick(R.id.cityPicker_province, "河南省");
        pick(R.id.cityPicker_city, "郑州市");
        pick(R.id.cityPicker_district, "金水区");
        type(cert, R.id.eqc_officeAddressDetail, "经三路1号");
        type(cert, R.id.eqc_legalpersonName, "张三");
        type(cert, R.id.eqc_legalpersonNumber, "410105199001011234");
        type(cert, R.id.eqc_phoneNum, "13900000012");
        type(cert, R.id.eqc_Email, "shop@example.com");
        click(cert, R.id.registermessage_nextBtn);
        host.run(1500);
    }

    private View popupView(int id) {
        return shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(id);
    }

    private void pick(int listId, String text) {
        // Scans the popup list's adapter for an item equal to text, clicks the first match with
        // performItemClick, runs 100 ms and returns; if no item matches, it fails with the missing
        // text named. Items must equal text exactly, as Strings.
        ListView list = (ListView) popupView(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                host.run(100);
                return;
            }
        }
        throw new AssertionError(text + " not in list");
    }

    private JSONObject user(String phone) {
        JSONObject u = find(phone);
        // user asserts the account exists, while find returns null so that tests can assert it is
        // absent.
        assertTrue(phone + " not on server", u != null);
        return u;
    }

    private JSONObject find(String phone) {
        for (Object x : server.store().data().getJSONArray("users")) {
            if (phone.equals(((JSONObject) x).getString("username"))) {
                return (JSONObject) x;
            }
        }
        return null;
    }

    /**
     * A 60x40 bitmap filled with one color; the two licence images differ only in color and
     * format.
     */
    private static Bitmap picture(int color) {
        Bitmap b = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    private void activityResult(Activity activity, int requestCode, Intent data) throws Exception {
        // onActivityResult is protected, so it is called reflectively with RESULT_OK, followed by
        // a 300 ms run to let the app handle the image.
        Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        m.setAccessible(true);
        m.invoke(activity, requestCode, Activity.RESULT_OK, data);
        host.run(300);
    }

    /**
     * Depth-first in child order: returns the first matching descendant, not the group itself, or
     * null when there is none; a subgroup that holds a match is searched again to return it.
     */
    private static <T extends View> T find(ViewGroup group, Class<T> cls) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (cls.isInstance(v)) {
                return cls.cast(v);
            }
            if (v instanceof ViewGroup && find((ViewGroup) v, cls) != null) {
                return find((ViewGroup) v, cls);
            }
        }
        return null;
    }
}
