/*
 * Robolectric tests that drive the checkout and payment screens against a stub shop server,
 * seeding and reading the server's JSON store directly. The helpers build on each other:
 * loginWithCart seeds a cart row and opens the cart, checkout selects everything and settles into
 * the confirm page, toPayPage submits that page to reach the pay step on the same activity, and
 * lastOrder reads back a user's newest stored order. Each test then takes one payment path, server
 * fault or timer. It checks both the screen or toasts and the stored order status.
 */
package com.syderen.drugshop;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.syderen.drugshop.address.AddressManager_Activity;
import com.syderen.drugshop.bargain.OrderBargainActivity;
import com.syderen.drugshop.event.EventOfWechatPay;
import com.syderen.drugshop.home.ShopMainActivity;
import com.syderen.drugshop.order.OrderManageActivity;
import com.syderen.drugshop.pay.OrderPayManageActivity;
import com.syderen.drugshop.product.ProductManageActivity;
import com.syderen.drugshop.wxapi.WXPayEntryActivity;
import com.syderen.stubserver.ShopServer;
import com.syderen.ylyt.drugshop.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PayTest extends AppTestBase {

    /** Puts two of product 1 in the user's cart, logs in and opens the cart. */
    private ShopMainActivity loginWithCart(String phone, int uid) {
        // The row goes into the server's carts table before loginAs, so the cart loaded after
        // login already contains it; exchanges is an empty array, not absent.
        JSONObject row = new JSONObject();
        row.put("id", 90001);
        row.put("uid", uid);
        row.put("pid", 1);
        row.put("number", 2);
        row.put("exchanges", new JSONArray());
        server.store().data().getJSONArray("carts").add(row);
        ShopMainActivity main = loginAs(phone);
        click(main, R.id.cartBtn);
        RecyclerView stores = main.findViewById(R.id.shopCartProductsRV);
        // Polls in 200 ms steps, at most 50 times, until the store list has a child; if it never
        // fills, the loop just ends and the caller fails later on a missing view.
        for (int i = 0; i < 50 && stores.getChildCount() == 0; i++) {
            host.run(200);
        }
        return main;
    }

    /** Ticks the whole cart and settles: the confirm page. */
    private OrderPayManageActivity checkout(String phone, int uid) {
        ShopMainActivity main = loginWithCart(phone, uid);
        click(main, R.id.ck_all);
        host.run(1000);
        click(main, R.id.pro_settle);
        // Settling opens the confirm page; toPayPage keeps using this same activity instance as
        // the pay page after submitting.
        OrderPayManageActivity pay = waitFor(OrderPayManageActivity.class);
        host.run(2000);
        return pay;
    }

    /** Confirms the order on the confirm page: the pay page. */
    private OrderPayManageActivity toPayPage(String phone, int uid) {
        OrderPayManageActivity pay = checkout(phone, uid);
        click(pay, R.id.submitOrderBtn);
        host.run(2000);
        return pay;
    }

    /**
     * Walks the whole table and keeps the last matching row, so it returns the most recently
     * stored order for that uid, or null when there is none; callers rely on it returning the
     * stored object itself when they compare by identity.
     */
    private JSONObject lastOrder(int uid) {
        JSONArray orders = server.store().data().getJSONArray("orders");
        JSONObject last = null;
        for (int i = 0; i < orders.size(); i++) {
            if (orders.getJSONObject(i).getIntValue("uid") == uid) {
                last = orders.getJSONObject(i);
            }
        }
        return last;
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void cartOrderPaidByBillWaitsForDelivery() {
        OrderPayManageActivity pay = toPayPage("13800000001", 101);
        assertTrue(screen(), screen().contains("¥25.60"));
        JSONObject order = lastOrder(101);
        assertEquals("waitPay", order.getString("status"));
        assertEquals("河南省 郑州市 金水区经三路15号", order.getString("address"));
        // After the cart order is confirmed, the test expects the whole carts table to be empty,
        // not just the seeded row gone.
        assertTrue(server.store().data().getJSONArray("carts").isEmpty());

        click(pay, R.id.bill_Ly);
        click(pay, R.id.confirmPay);
        host.run(5000);
        assertTrue(screen(), screen().contains("商家将尽快为您发货"));
        // order was read before paying, so this check only passes if the server updates that
        // stored row object in place.
        assertEquals("waitDelivery", order.getString("status"));
        assertEquals("bill", order.getString("paytype"));

        // the pay page, hidden behind the result, no longer counts down to a cancel
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(61));
        host.run(1500);
        assertFalse(ShadowToast.showedToast("订单已支付，不能取消"));
    }

    @Test
    public void billPaymentTheServerRefusesIsReported() {
        OrderPayManageActivity pay = toPayPage("13800000001", 101);
        // Naming the endpoint in server.refused makes the stub refuse that call; the test expects
        // the refusal message in a toast, the pay page finishing and the order still unpaid.
        server.refused.add("requestBillPay");
        click(pay, R.id.bill_Ly);
        click(pay, R.id.confirmPay);
        host.run(3000);
        assertTrue(ShadowToast.showedToast("refused"));
        assertTrue(pay.isFinishing());
        assertEquals("waitPay", lastOrder(101).getString("status"));
    }

    @Test
    public void chosenAddressIsTheOneOrdered() {
        OrderPayManageActivity pay = checkout("13800000001", 101);
        click(pay, R.id.receiverAddressLy);
        AddressManager_Activity addresses = waitFor(AddressManager_Activity.class);
        host.run(1500);
        RecyclerView list = addresses.findViewById(R.id.addressList_Rv);
        // Taps the second listed address; choosing it finishes the address page and hands the
        // choice back to the confirm page.
        list.getChildAt(1).performClick();
        host.run(500);
        assertTrue(addresses.isFinishing());
        // host.current is set back to the pay page by hand before screen() is read, because the
        // address page that was current is finishing.
        host.current = pay;
        assertTrue(screen(), screen().contains("纬五路7号分店"));

        click(pay, R.id.submitOrderBtn);
        host.run(2000);
        assertEquals("赵店长", lastOrder(101).getString("receiver"));
    }

    @Test
    public void confirmingWithoutAddressIsRefusedUntilOneIsAdded() {
        // Removes every address of uid 102, so the confirm page shows the add-receiver row instead
        // of a receiver.
        server.store().data().getJSONArray("addresses").removeIf(a -> ((JSONObject) a).getIntValue("uid") == 102);
        // Kept by reference: assertSame below proves that the refused submit stored no new order
        // for this user.
        JSONObject before = lastOrder(102);
        OrderPayManageActivity pay = checkout("13800000002", 102);
        assertTrue(visible(pay, R.id.addReceiverLy));
        click(pay, R.id.submitOrderBtn);
        host.run(1000);
        assertEquals("请完善收货人信息", toast());
        assertSame(before, lastOrder(102));

        click(pay, R.id.addReceiverLy);
        AddressManager_Activity add = waitFor(AddressManager_Activity.class);
        host.run(500);
        type(add, R.id.addAddress_receiver, "李店长");
        type(add, R.id.addAddress_phone, "13900000022");
        type(add, R.id.addAddress_region, "河南省 郑州市 二七区");
        type(add, R.id.addAddress_detail, "大学路22号");
        click(add, R.id.addAddress_saveBtn);
        host.run(1500);
        assertTrue(add.isFinishing());
        host.current = pay;
        assertTrue(screen(), screen().contains("河南省 郑州市 二七区大学路22号"));
        click(pay, R.id.submitOrderBtn);
        host.run(2000);
        assertEquals("李店长", lastOrder(102).getString("receiver"));
    }

    @Test
    public void buyNowOrderIsConfirmedWithoutTouchingTheCart() {
        ShopMainActivity main = loginWithCart("13800000001", 101);
        RecyclerView stores = main.findViewById(R.id.shopCartProductsRV);
        RecyclerView items = stores.getChildAt(0).findViewById(R.id.store_productsRV);
        // Taps the first product row of the first store in the cart, which opens its detail page.
        items.getChildAt(0).performClick();
        host.run(300);
        Activity detail = waitFor(ProductManageActivity.class);
        host.run(2000);
        click(detail, R.id.detail_buyBtn);
        // The buy button opens a popup window; its confirm button is reached through Robolectric's
        // latest popup window for the application.
        shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(R.id.productConfirm).performClick();
        OrderPayManageActivity pay = waitFor(OrderPayManageActivity.class);
        host.run(2000);
        click(pay, R.id.submitOrderBtn);
        host.run(2000);
        assertTrue(screen(), screen().contains("选择支付方式"));
        JSONObject item = lastOrder(101).getJSONArray("items").getJSONObject(0);
        assertEquals(1, item.getIntValue("pid"));
        assertEquals(1, item.getIntValue("number"));
        // The cart still holds exactly its one seeded row, so buy-now left it alone, unlike
        // cartOrderPaidByBillWaitsForDelivery, where confirming empties it.
        assertEquals(1, server.store().data().getJSONArray("carts").size());
    }

    @Test
    public void cashAccountIsOfferedNoBillPayment() {
        // Uid 102 is the cash account that ServerRulesTest refuses bill payment for, so the bill
        // option must be hidden here.
        OrderPayManageActivity pay = toPayPage("13800000002", 102);
        assertTrue(screen(), screen().contains("支付宝支付"));
        assertFalse(visible(pay, R.id.bill_Ly));
    }

    @Test
    public void alipayAttemptLeavesOrderUnpaid() {
        OrderPayManageActivity pay = toPayPage("13800000002", 102);
        // No method is tapped, so confirming uses the page's preselected method; the failure
        // routes to order management and finishes the pay page.
        click(pay, R.id.confirmPay);
        waitFor(OrderManageActivity.class);
        host.run(1500);
        assertEquals("支付失败", toast());
        assertTrue(pay.isFinishing());
        assertTrue(screen(), screen().contains("等待买家付款") && screen().contains(" 付款 |"));
        assertEquals("waitPay", lastOrder(102).getString("status"));
    }

    @Test
    public void alipayWithServerUnreachableReportsTheFailure() {
        OrderPayManageActivity pay = toPayPage("13800000002", 102);
        // Stopping the stub server makes the pay request fail on the network instead of getting an
        // error answer from the server.
        ShopServer.stop();
        click(pay, R.id.confirmPay);
        host.run(1500);
        assertTrue(ShadowToast.showedToast("支付失败"));
        assertTrue(pay.isFinishing());
    }

    @Test
    public void wechatSuccessTheServerNeverConfirmsIsReported() {
        toPayPage("13800000002", 102);
        // Posts a WeChat result straight onto the default EventBus with resultCode 0, the success
        // case, without going through any payment screen.
        EventOfWechatPay result = new EventOfWechatPay();
        result.resultCode = 0;
        EventBus.getDefault().post(result);
        // Runs 38 s so the app's wait for server confirmation ends; the stub never marks the order
        // paid, so the failure toast appears and the status stays waitPay.
        host.run(38000);
        assertEquals("订单支付失败,如已扣款请联系商户核实", toast());
        assertEquals("waitPay", lastOrder(102).getString("status"));
    }

    @Test
    public void wechatWithoutAppLeavesOrderUnpaid() {
        OrderPayManageActivity pay = toPayPage("13800000002", 102);
        click(pay, R.id.wechat_Ly);
        click(pay, R.id.confirmPay);
        host.run(1000);
        assertEquals("您还未安装微信客户端", toast());
        // Resolves the entry under the application-id package name and checks that it is an alias
        // whose targetActivity is the WXPayEntryActivity class in the code package.
        ActivityInfo entry = pay.getPackageManager().resolveActivity(new Intent().setClassName(pay, "com.syderen.ylyt.drugshop.wxapi.WXPayEntryActivity"), 0).activityInfo;
        assertEquals(WXPayEntryActivity.class.getName(), entry.targetActivity);
        assertEquals("确认支付", text(pay, R.id.confirmPay));
        assertFalse(pay.isFinishing());
        assertEquals("waitPay", lastOrder(102).getString("status"));
    }

    @Test
    public void leavingPayPageKeepsOrderWaitingForPayment() {
        OrderPayManageActivity pay = toPayPage("13800000001", 101);
        // Back asks for confirmation in a dialog; dialog_sure accepts leaving, which opens order
        // management.
        pay.onBackPressed();
        host.run(300);
        assertTrue(screen(), screen().contains("确认要离开支付吗？"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
        waitFor(OrderManageActivity.class);
        assertTrue(pay.isFinishing());
        host.run(1500);
        assertTrue(screen(), screen().contains("等待买家付款"));
        assertEquals("waitPay", lastOrder(101).getString("status"));

        // once the left page is destroyed, its countdown stops
        TextView remaining = pay.findViewById(R.id.waitPayFinishTime);
        // onDestroy is called directly through the instrumentation, and the text is captured only
        // afterwards, so that any update made during destroy is not counted as a tick.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(pay);
        String left = remaining.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(left, remaining.getText().toString());
    }

    @Test
    public void payTimeRunningOutCancelsTheOrder() {
        OrderPayManageActivity pay = toPayPage("13800000001", 101);
        // The pay page stays open while the main looper idles past its deadline, so its own
        // countdown cancels the order on the server and moves to order management.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(61));
        waitFor(OrderManageActivity.class);
        assertEquals("payCancel", lastOrder(101).getString("status"));
        assertTrue(pay.isFinishing());
    }

    @Test
    public void bargainEntryOpensOrderBargain() {
        OrderPayManageActivity pay = toPayPage("13800000001", 101);
        click(pay, R.id.goBargainBtn);
        waitFor(OrderBargainActivity.class);
        host.run(1500);
        // The bargain page must show the code of the order just created, read back from the server
        // store.
        assertTrue(screen(), screen().contains("订单议价") && screen().contains(lastOrder(101).getString("ordercode")));
    }
}
