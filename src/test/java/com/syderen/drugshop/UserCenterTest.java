/*
 * Robolectric tests for the "me" tab and the screens reached from it: order counts and the
 * unpaid-order banner, settings, profile and avatar, addresses, password change, favourites and
 * browse history. Tests edit rows in server.store() before opening a screen and read the same
 * JSONObject instances after acting, so they rely on the server changing those rows in place.
 * openMe logs in 13800000001 and switches to the me tab, and openProduct reaches a detail page
 * through search. row and address look up store rows, itemIn finds a list row by its text, and
 * confirmDialog presses the positive button of the latest AlertDialog.
 */
package com.syderen.drugshop;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.syderen.drugshop.address.AddressManager_Activity;
import com.syderen.drugshop.agreement.AgreementActivity;
import com.syderen.drugshop.dsyl.DsylManageActivity;
import com.syderen.drugshop.home.ShopMainActivity;
import com.syderen.drugshop.login.LoginActivity;
import com.syderen.drugshop.pay.OrderPayManageActivity;
import com.syderen.drugshop.product.ProductManageActivity;
import com.syderen.drugshop.search.SearchTitleActivity;
import com.syderen.drugshop.userset.UserManageActivity;
import com.syderen.ylyt.drugshop.R;

import org.junit.Test;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserCenterTest extends AppTestBase {

    @Test
    public void mePageShowsOrderCountsAndCancelsAnUnpaidOrderFromTheBanner() {
        JSONObject order = row("orders", 501);
        order.put("status", "waitPay");
        // createdate is set to the current time in the yyyy-MM-dd HH:mm:ss form, together with the
        // waitPay status.
        order.put("createdate", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
        ShopMainActivity main = openMe();
        assertTrue(screen(), screen().contains("康宁大药房") && screen().contains("账号：13800000001"));
        // In the counts row, the first number after the refund label goes from 1 to 0 once the
        // banner's cancel makes the order payCancel. The banner also hides.
        assertTrue(screen(), screen().contains("退款/售后 | 1 | 0 | 0 | 0 |"));
        assertTrue(visible(main, R.id.waitPayBanner));
        assertTrue(screen(), screen().contains("板蓝根颗粒 x2 等2件商品"));
        main.findViewById(R.id.waitPay_cancelBtn).performClick();
        host.run(1500);
        assertEquals("payCancel", order.getString("status"));
        assertFalse(visible(main, R.id.waitPayBanner));
        assertTrue(screen(), screen().contains("退款/售后 | 0 | 0 | 0 | 0 |"));
    }

    @Test
    public void payFromTheBannerRefusedByTheBargainCheckOpensNoPayment() {
        JSONObject order = row("orders", 501);
        order.put("status", "waitPay");
        order.put("createdate", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
        ShopMainActivity main = openMe();
        // The order is removed from the store only after the banner is on screen. The pay tap's
        // check then finds no order, shows the server's toast and leaves host.current on main, so
        // no payment screen opened.
        server.store().data().getJSONArray("orders").remove(order);
        main.findViewById(R.id.waitPay_payBtn).performClick();
        host.run(1500);
        assertEquals("订单不存在", toast());
        assertTrue(String.valueOf(host.current), host.current == main);
    }

    @Test
    public void settingsOpenAgreementsAndAboutWithTheVersion() {
        ShopMainActivity main = openMe();
        toolbarButton(main, R.id.userCenter_toolBar, R.id.bf_toolbar_rightButton).performClick();
        UserManageActivity set = waitFor(UserManageActivity.class);
        host.run(500);
        click(set, R.id.agreementUserLy);
        assertTrue(screen(), waitFor(AgreementActivity.class) != null && screen().contains("用户协议"));
        // The agreement page does not return host.current to settings, so it is set back before
        // the next click.
        host.current = set;
        click(set, R.id.aboutLy);
        waitFor(DsylManageActivity.class);
        assertTrue(screen(), screen().contains("关于我们") && screen().contains("版本 v"));
    }

    @Test
    public void userInfoShowsTheUserAndANewAvatarReachesServerAndMePage() throws Exception {
        // The camera, storage and media permissions are granted before the album is opened, so the
        // pick is not held up by a prompt.
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_MEDIA_LOCATION);
        ShopMainActivity main = openMe();
        // No avatar is drawn before the upload, which makes the non-null check at the end
        // meaningful.
        assertNull(((ImageView) main.findViewById(R.id.userHead)).getDrawable());
        click(main, R.id.userheadInfoLy);
        UserManageActivity info = waitFor(UserManageActivity.class);
        host.run(500);
        assertTrue(screen(), screen().contains("连锁药店") && screen().contains("河南省 郑州市 金水区经三路15号"));

        info.findViewById(R.id.userHeadLy).performClick();
        shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(R.id.selectPhoto_album).performClick();
        // The album option starts an activity for result, and the test answers that request itself
        // with a file URI.
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        File picture = new File(host.app.getCacheDir(), "gallery.png");
        // An 80×60 bitmap filled with one colour is saved as PNG in the cache directory and serves
        // as the picked picture.
        Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        host.run(2000);
        // The server row and the in-memory user must hold the same non-empty avatarname after the
        // upload.
        String avatar = row("users", 101).getString("avatarname");
        assertFalse(avatar.isEmpty());
        assertEquals(avatar, MainApplication.getInstance().getUserInfo().getAvatarname());

        host.current = main;
        // Switching to the main tab and back rebuilds the me page, which then loads the new avatar
        // into userHead.
        click(main, R.id.mainBtn);
        click(main, R.id.userBtn);
        host.run(3000);
        assertNotNull(((ImageView) main.findViewById(R.id.userHead)).getDrawable());
    }

    @Test
    public void avatarPhotoAsksForTheCameraBeforeOpeningIt() {
        ShopMainActivity main = openMe();
        click(main, R.id.userheadInfoLy);
        UserManageActivity info = waitFor(UserManageActivity.class);
        host.run(500);
        info.findViewById(R.id.userHeadLy).performClick();
        shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(R.id.selectPhoto_take).performClick();
        // Without the CAMERA grant, "take photo" starts the platform's permission request rather
        // than the camera, and CAMERA is among the permissions requested.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(info).getNextStartedActivityForResult().intent.getAction());
        assertTrue(Arrays.asList(shadowOf(info).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.CAMERA));
    }

    @Test
    public void addressIsAddedFromAContactModifiedMadeDefaultAndDeleted() {
        ShopMainActivity main = openMe();
        click(main, R.id.center_address);
        AddressManager_Activity addresses = waitFor(AddressManager_Activity.class);
        host.run(1000);
        assertTrue(screen(), screen().contains("赵店长"));

        click(addresses, R.id.addressList_addBtn);
        addresses.findViewById(R.id.addAddress_contactBtn).performClick();
        Intent pick = shadowOf(addresses).getNextStartedActivityForResult().intent;
        Uri contact = Uri.parse("content://com.android.contacts/data/88");
        // The fake cursor holds one row: row goes from -1 to 0 on the first moveToNext, which
        // returns true, and the second call returns false. Column 0 gives the phone number and any
        // other column the name.
        shadowOf(addresses.getContentResolver()).setCursor(contact, new BaseCursor() {
            int row = -1;

            @Override
            public boolean moveToNext() {
                return ++row < 1;
            }

            @Override
            public String getString(int column) {
                return column == 0 ? "+86 139-0000-0099" : "王收货";
            }

            @Override
            public void close() {
            }
        });
        shadowOf(addresses).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(contact));
        host.run(300);
        // The phone field shows digits only, with the +86 prefix and dashes removed: "+86
        // 139-0000-0099" becomes "13900000099".
        assertEquals("13900000099", text(addresses, R.id.addAddress_phone));
        type(addresses, R.id.addAddress_region, "河南省 郑州市 中原区");
        type(addresses, R.id.addAddress_detail, "建设路1号");
        click(addresses, R.id.addAddress_saveBtn);
        host.run(1500);
        JSONObject added = address("王收货");
        assertNotNull(added);
        // A newly added address is stored with defaul 0, so it does not replace the existing
        // default.
        assertEquals(0, added.getIntValue("defaul"));
        assertTrue(screen(), screen().contains("建设路1号"));

        itemIn(addresses, R.id.addressList_Rv, "王收货").findViewById(R.id.itemaddress_modify).performClick();
        host.run(300);
        assertEquals("王收货", text(addresses, R.id.addAddress_receiver));
        type(addresses, R.id.addAddress_detail, "建设路2号");
        click(addresses, R.id.addAddress_saveBtn);
        host.run(1500);
        assertEquals("建设路2号", address("王收货").getString("detailedAddress"));
        assertTrue(screen(), screen().contains("建设路2号"));

        itemIn(addresses, R.id.addressList_Rv, "王收货").findViewById(R.id.itemaddress_setDefault).performClick();
        host.run(1500);
        assertEquals(1, address("王收货").getIntValue("defaul"));
        // Making the new address the default sets it to 1 and sets the previous default to 0,
        // leaving one default for uid 101.
        assertEquals(0, address("张康宁").getIntValue("defaul"));

        itemIn(addresses, R.id.addressList_Rv, "王收货").findViewById(R.id.itemaddress_delete).performClick();
        // Deleting needs the confirmation dialog; without it the row stays in the store.
        confirmDialog();
        host.run(1500);
        assertNull(address("王收货"));
        assertFalse(screen(), screen().contains("王收货"));
    }

    @Test
    public void confirmPageTakesTheAddressChosenFromTheList() {
        ShopMainActivity main = loginAs("13800000001");
        ProductManageActivity detail = openProduct(main, "感冒灵");
        click(detail, R.id.detail_buyBtn);
        shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(R.id.productConfirm).performClick();
        OrderPayManageActivity confirm = waitFor(OrderPayManageActivity.class);
        host.run(1500);
        // The confirm page starts with the user's default address as the receiver.
        assertEquals("张康宁", text(confirm, R.id.receiverName));
        click(confirm, R.id.receiverAddressLy);
        AddressManager_Activity addresses = waitFor(AddressManager_Activity.class);
        host.run(1000);
        itemIn(addresses, R.id.addressList_Rv, "赵店长").performClick();
        host.run(300);
        // Choosing a row in the address list finishes that list and sends the choice back.
        // host.current is then set to confirm so the fields can be read.
        assertTrue(addresses.isFinishing());
        host.current = confirm;
        assertEquals("赵店长", text(confirm, R.id.receiverName));
        assertEquals("河南省 郑州市 金水区纬五路7号分店", text(confirm, R.id.receiverAddress));
    }

    @Test
    public void passwordChangeRefusesAWrongOldPasswordAndTheNewOneLogsIn() {
        ShopMainActivity main = openMe();
        toolbarButton(main, R.id.userCenter_toolBar, R.id.bf_toolbar_rightButton).performClick();
        UserManageActivity set = waitFor(UserManageActivity.class);
        host.run(500);
        click(set, R.id.userset_acountLy);
        click(set, R.id.acount_fixPasswordLy);
        type(set, R.id.fixpw_oldPw, "654321");
        type(set, R.id.fixpw_newPw, "abc12345");
        type(set, R.id.fixpw_repeatPw, "abc12345");
        click(set, R.id.fixpw_sureBtn);
        host.run(1000);
        assertEquals("原密码错误", toast());
        // After the wrong old password the server still holds 123456, so nothing was changed.
        assertEquals("123456", row("users", 101).getString("password"));

        // Only the old-password field is retyped; the new and repeat fields keep what was typed
        // earlier.
        type(set, R.id.fixpw_oldPw, "123456");
        click(set, R.id.fixpw_sureBtn);
        host.run(1000);
        assertEquals("密码修改成功", toast());
        assertEquals("abc12345", row("users", 101).getString("password"));

        // The account toolbar's left button goes back to the settings page, where exit logs the
        // user out so the new password can be tried.
        toolbarButton(set, R.id.acount_toolBar, R.id.bf_toolbar_leftButton).performClick();
        host.run(300);
        click(set, R.id.set_exit);
        LoginActivity login = waitFor(LoginActivity.class);
        type(login, R.id.login_phone, "13800000001");
        type(login, R.id.login_password, "abc12345");
        click(login, R.id.loginBtn);
        waitFor(ShopMainActivity.class);
        assertEquals("13800000001", MainApplication.getInstance().getUserInfo().getUsername());
    }

    @Test
    public void favouritedAndVisitedProductShowInTheirListsAndAreRemoved() {
        ShopMainActivity main = loginAs("13800000001");
        ProductManageActivity detail = openProduct(main, "感冒灵");
        click(detail, R.id.detail_collectBtn);
        host.run(1000);
        assertEquals(1, server.store().data().getJSONArray("favorites").size());
        // Opening the detail page already made one browse entry, and the collect tap made one
        // favourite.
        assertEquals(1, server.store().data().getJSONArray("browselogs").size());

        host.current = main;
        click(main, R.id.userBtn);
        click(main, R.id.collectcenter);
        UserManageActivity favorites = waitFor(UserManageActivity.class);
        host.run(1000);
        itemIn(favorites, R.id.favorite_Rv, "感冒灵").findViewById(R.id.itemfavorite_del).performClick();
        confirmDialog();
        host.run(1000);
        assertTrue(server.store().data().getJSONArray("favorites").isEmpty());
        assertFalse(screen(), screen().contains("感冒灵"));

        host.current = main;
        click(main, R.id.footprint);
        UserManageActivity browse = waitFor(UserManageActivity.class);
        host.run(1000);
        // The browse toolbar's right text turns on selection. Each row then has a chooser, and the
        // delete button removes the chosen rows after confirmation.
        toolbarButton(browse, R.id.browse_toolBar, R.id.bf_toolbar_rightText).performClick();
        host.run(300);
        itemIn(browse, R.id.browse_Rv, "感冒灵").findViewById(R.id.itembrowse_chose).performClick();
        click(browse, R.id.browse_delBtn);
        confirmDialog();
        host.run(1000);
        assertTrue(server.store().data().getJSONArray("browselogs").isEmpty());
        assertFalse(screen(), screen().contains("感冒灵"));
    }

    private ShopMainActivity openMe() {
        ShopMainActivity main = loginAs("13800000001");
        // The first 1000 ms lets the home tab finish loading before the tab switch, and the second
        // wait covers the me page's own requests.
        host.run(1000);
        click(main, R.id.userBtn);
        host.run(1500);
        return main;
    }

    private ProductManageActivity openProduct(ShopMainActivity main, String name) {
        host.run(1500);
        // The home screen gets 1500 ms to settle first. The search results are then matched by
        // name, and the first row containing it is opened.
        click(main, R.id.home_searchview);
        SearchTitleActivity search = waitFor(SearchTitleActivity.class);
        type(search, R.id.searchTitle_keyword, name);
        click(search, R.id.searchTitle_btn);
        host.run(1500);
        itemIn(search, R.id.searchTitle_rv, name).performClick();
        ProductManageActivity detail = waitFor(ProductManageActivity.class);
        host.run(1500);
        return detail;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * This is a linear scan by the "id" field and returns null when no row matches.
     */
    private JSONObject row(String table, int id) {
        for (Object o : server.store().data().getJSONArray(table)) {
            if (((JSONObject) o).getIntValue("id") == id) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private JSONObject address(String addressee) {
        for (Object o : server.store().data().getJSONArray("addresses")) {
            JSONObject a = (JSONObject) o;
            // Only addresses with uid 101, the logged-in test user, are searched, so rows of other
            // users with the same addressee are ignored.
            if (a.getIntValue("uid") == 101 && addressee.equals(a.getString("addressee"))) {
                return a;
            }
        }
        return null;
    }

    private static View toolbarButton(Activity activity, int toolbarId, int buttonId) {
        return activity.findViewById(toolbarId).findViewById(buttonId);
    }

    private void confirmDialog() {
        // The dialog is cast to android.app.AlertDialog, which suits dialogs built with the
        // platform class.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(300);
    }

    /** The list row that shows the given text. */
    private static View itemIn(Activity activity, int listId, String text) {
        // Only children the RecyclerView has laid out are searched, so a row scrolled out of view
        // is not found.
        RecyclerView list = activity.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            texts(list.getChildAt(i), texts);
            // A row's texts are joined with List.toString, so the match is a substring check and
            // may span parts of the row. A row is returned for any text that contains the given
            // one.
            if (texts.toString().contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row with " + text);
    }

    private static void texts(View view, List<String> out) {
        // Texts are collected depth-first in child order, taking every TextView and descending
        // into every ViewGroup.
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
