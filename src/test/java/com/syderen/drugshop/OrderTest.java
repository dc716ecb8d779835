/*
 * Robolectric tests drive the shop app's order screens against a fake server and check both what
 * is shown and the JSON rows held in server.store(). A test logs in, taps visible text to move
 * between screens, lets queued work run with host.run, then reads order, cart, bargain and refund
 * rows back. The helpers share two pieces of state: the field main, and host.current, which tap,
 * row and listed read. A test must therefore wait for the expected activity before using them. The
 * tests rely on edits to server rows showing up in later responses, and on held row references
 * seeing the app's updates.
 */
package com.syderen.drugshop;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.syderen.drugshop.bargain.OrderBargainActivity;
import com.syderen.drugshop.home.ShopMainActivity;
import com.syderen.drugshop.order.OrderManageActivity;
import com.syderen.drugshop.pay.OrderPayManageActivity;
import com.syderen.drugshop.product.ProductManageActivity;
import com.syderen.drugshop.refund.OrderRefundManageActivity;
import com.syderen.drugshop.search.SearchTitleActivity;
import com.syderen.drugshop.search.SearchViewManageActivity;
import com.syderen.ylyt.drugshop.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A very tall screen lets each RecyclerView attach many rows at once, so row() can find an order
 * by its text without scrolling.
 */
@Config(qualifiers = "w400dp-h2400dp")
public class OrderTest extends AppTestBase {

    /**
     * Null at the start of each test, because JUnit makes a new instance per test method. It is
     * set by openOrderTab on first use, or by a test that logs in as another user. backToMain
     * returns to it.
     */
    private ShopMainActivity main;

    @Test
    public void orderTabsShowTheOrdersTheServerHolds() {
        openOrderTab();
        // Each pair is a tab label and the status that orders() filters on. The empty status
        // stands for every order of user 101, so each tab's adapter count must match the server
        // rows of that status.
        for (String[] tab : new String[][]{{"全部", ""}, {"待付款", "waitPay"}, {"待发货", "waitDelivery"}, {"待收货", "waitConfirm"}}) {
            tap(host.current.getWindow().getDecorView(), tab[0]);
            // Gives the list request time to answer and the adapter time to rebind before
            // counting.
            host.run(1500);
            assertEquals(tab[0] + ": " + screen(), orders(tab[1]).size(), listed(R.id.orderListRV));
        }
        // The loop ends on the 待收货 tab, so these action buttons must be on that tab's rows.
        assertTrue(screen(), screen().contains("确认收货") && screen().contains("再来一单"));
        assertFalse(visible(host.current, R.id.order_empty));
        // Second route into the same list, from the user screen's shortcut, which opens
        // OrderManageActivity already filtered.
        click(main, R.id.userBtn);
        tap(host.current.getWindow().getDecorView(), "待收货");
        waitFor(OrderManageActivity.class);
        host.run(1500);
        assertEquals(screen(), 1, listed(R.id.orderListRV));
        assertTrue(screen(), screen().contains("板蓝根颗粒"));
    }

    @Test
    public void orderListLoadsTheNextPageWhenPulledUp() {
        // Clones order 503 ten times through a JSON round trip, so each copy's items array is a
        // separate object. Editing a copy's item ids therefore leaves 503 untouched. Copies get
        // ids 9001..9010, item ids 9101..9110 with oid pointing back, and order codes with 1..10
        // appended. The asserts then expect 10 rows on the first page and 13 after the next page
        // loads.
        JSONObject old = byId("orders", 503);
        for (int i = 1; i <= 10; i++) {
            JSONObject copy = com.alibaba.fastjson.JSON.parseObject(old.toJSONString());
            copy.put("id", 9000 + i);
            copy.put("ordercode", old.getString("ordercode") + i);
            copy.getJSONArray("items").getJSONObject(0).put("id", 9100 + i);
            copy.getJSONArray("items").getJSONObject(0).put("oid", 9000 + i);
            server.store().data().getJSONArray("orders").add(copy);
        }
        openOrderTab();
        assertEquals(10, listed(R.id.orderListRV));
        ((com.scwang.smart.refresh.layout.SmartRefreshLayout) host.current.findViewById(R.id.orderListRefreshLayout)).autoLoadMore();
        host.run(2500);
        assertEquals(13, listed(R.id.orderListRV));
    }

    @Test
    public void listTheServerRefusesLeavesNoStaleRows() {
        // Logs in directly because the list is opened from the user screen rather than through
        // openOrderTab.
        main = loginAs("13800000001");
        click(main, R.id.userBtn);
        tap(host.current.getWindow().getDecorView(), "待收货");
        waitFor(OrderManageActivity.class);
        host.run(1500);
        // The same view is checked after the next load, so rows left from the previous tab would
        // still count as children.
        RecyclerView list = host.current.findViewById(R.id.orderListRV);
        assertTrue(list.getChildCount() > 0);
        // Removing user 101 from the server makes the following list request fail. The list must
        // then empty instead of keeping the 待收货 rows.
        server.store().data().getJSONArray("users").remove(byId("users", 101));
        tap(host.current.getWindow().getDecorView(), "全部");
        host.run(1500);
        assertEquals(screen(), 0, list.getChildCount());
    }

    @Test
    public void buyAgainPutsTheOrderItemsIntoTheCartChosen() {
        openOrderTab();
        // Tapping inside the matched row keeps the button of a different order from being hit.
        tap(row(R.id.orderListRV, "健胃消食片"), "再来一单");
        waitFor(ProductManageActivity.class);
        host.run(2000);
        // The cart row for product 4 must carry the order's quantity of 5.
        JSONObject cart = first(server.store().data().getJSONArray("carts"), "pid", 4);
        assertNotNull(cart);
        assertEquals(5, cart.getIntValue("number"));
        assertTrue(screen(), screen().contains("健胃消食片"));
        assertTrue(screen(), ((TextView) host.current.findViewById(R.id.pro_show_price)).getText().toString().contains("49.00"));
    }

    @Test
    public void cancelInTheListCancelsTheOrderOnTheServer() {
        JSONObject order = newUnpaidOrder();
        // Stock is read after the order was placed. Cancelling must give the 5 units back, so it
        // rises by exactly 5.
        int stock = product(4).getIntValue("stock");
        backToMain();
        openOrderTab();
        tap(host.current.getWindow().getDecorView(), "待付款");
        host.run(1500);
        tap(row(R.id.orderListRV, "健胃消食片"), "取消");
        host.run(1500);
        assertEquals("payCancel", order.getString("status"));
        assertEquals(stock + 5, product(4).getIntValue("stock"));
        assertTrue(screen(), screen().contains("订单已取消"));
    }

    @Test
    public void unpaidOrderIsCancelledWhenItsTimeRunsOutInTheList() {
        // With 8000 ms left, running 10500 ms takes the countdown past zero with 2.5 s to spare
        // for the cancel request.
        JSONObject order = unpaidOrderListedWithTimeLeft(8000);
        host.run(10500);
        assertEquals("payCancel", order.getString("status"));
        assertTrue(screen(), screen().contains("订单已取消"));
    }

    @Test
    public void payRefusedByTheBargainCheckOpensNoPayment() {
        JSONObject order = byId("orders", 501);
        // A current createdate puts order 501 inside its pay window, so it is listed under 待付款.
        order.put("status", "waitPay");
        order.put("createdate", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
        openOrderTab();
        tap(host.current.getWindow().getDecorView(), "待付款");
        host.run(1500);
        // Deleted only after the row is shown, so the check before paying finds no order. The test
        // expects the toast and no new screen: host.current must still be main.
        server.store().data().getJSONArray("orders").remove(order);
        tap(row(R.id.orderListRV, "板蓝根颗粒"), "付款");
        host.run(1500);
        assertEquals("订单不存在", toast());
        assertTrue(String.valueOf(host.current), host.current == main);
    }

    @Test
    public void countdownOfARowEndsWhenTheRowIsBoundAgain() {
        // With 15 s left, the row shows a countdown.
        JSONObject order = unpaidOrderListedWithTimeLeft(15000);
        assertTrue(screen(), screen().contains("待付款："));
        // After the status change and the tab switch, the same row views are bound to a paid
        // order.
        order.put("status", "waitDelivery");
        tap(host.current.getWindow().getDecorView(), "待发货");
        host.run(1500);
        assertTrue(screen(), screen().contains("买家已付款"));
        // Advances the main looper's clock by 20 seconds, running every delayed task due in that
        // time, including any countdown still tied to the reused row. The asserts check that the
        // status is unchanged and that no toast containing 不能取消 appeared.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(20));
        host.run(1500);
        assertEquals("waitDelivery", order.getString("status"));
        assertFalse(toast(), toast().contains("不能取消"));
    }

    @Test
    public void payingAnUnpaidOrderByBillMovesItToWaitDelivery() {
        JSONObject order = newUnpaidOrder();
        backToMain();
        click(main, R.id.userBtn);
        tap(host.current.getWindow().getDecorView(), "待付款");
        waitFor(OrderManageActivity.class);
        host.run(1500);
        tap(row(R.id.orderListRV, "健胃消食片"), "付款");
        OrderPayManageActivity pay = waitFor(OrderPayManageActivity.class);
        host.run(1500);
        // Picks the bill payment option. The order must then be waitDelivery with paytype bill.
        click(pay, R.id.select_bill);
        click(pay, R.id.confirmPay);
        host.run(4000);
        assertEquals("waitDelivery", order.getString("status"));
        assertTrue(screen(), screen().contains("支付成功"));
        assertEquals("bill", order.getString("paytype"));
    }

    @Test
    public void payPageWhoseOrderFailsToLoadStillTakesTaps() {
        newUnpaidOrder();
        backToMain();
        click(main, R.id.userBtn);
        tap(host.current.getWindow().getDecorView(), "待付款");
        waitFor(OrderManageActivity.class);
        host.run(1500);
        // Makes the fake server refuse the getOrderData request, so the pay page opens without
        // order data. Its confirm button and back button must still respond, and back must show
        // the leave-payment question.
        server.refused.add("getOrderData");
        tap(row(R.id.orderListRV, "健胃消食片"), "付款");
        OrderPayManageActivity pay = waitFor(OrderPayManageActivity.class);
        host.run(1500);
        click(pay, R.id.confirmPay);
        click(pay, R.id.bf_toolbar_leftButton);
        assertTrue(screen(), screen().contains("确认要离开支付吗？"));
    }

    @Test
    public void bargainIsSubmittedAndAskedAboutOnTheNextPay() {
        JSONObject order = newUnpaidOrder();
        backToMain();
        openOrderTab();
        tap(host.current.getWindow().getDecorView(), "待付款");
        host.run(1500);
        tap(row(R.id.orderListRV, "健胃消食片"), "去议价");
        OrderBargainActivity bargain = waitFor(OrderBargainActivity.class);
        host.run(1500);
        ((EditText) ((View) host.current.findViewById(R.id.bargainOrderItemRv)).findViewById(R.id.bargain_price)).setText("9.5");
        type(bargain, R.id.bargain_message, "量大求优惠");
        click(bargain, R.id.submitBargainBtn);
        waitFor(OrderManageActivity.class);
        host.run(2000);
        // The bargain row is found by the order's id in its oid field.
        JSONObject b = first(server.store().data().getJSONArray("bargains"), "oid", order.getIntValue("id"));
        assertNotNull(b);
        assertEquals(9.5, b.getDoubleValue("negotiatedprice"), 0.001);
        assertEquals("量大求优惠", b.getString("remarks"));
        assertTrue(screen(), screen().contains("查看议价单"));
        // A later pay attempt on the same order must warn that a bargain was already submitted.
        tap(host.current.getWindow().getDecorView(), "付款");
        host.run(1500);
        assertTrue(screen(), screen().contains("您的订单已提交了议价"));
    }

    @Test
    public void bargainPriceTypedInAReusedRowGoesToItsOwnItem() {
        JSONObject order = byId("orders", 501);
        order.put("status", "waitPay");
        order.put("createdate", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
        openOrderTab();
        tap(host.current.getWindow().getDecorView(), "待付款");
        host.run(1500);
        tap(row(R.id.orderListRV, "板蓝根颗粒"), "去议价");
        OrderBargainActivity bargain = waitFor(OrderBargainActivity.class);
        host.run(1500);
        RecyclerView items = bargain.findViewById(R.id.bargainOrderItemRv);
        // Order 501 has at least two items, so positions 0 and 1 both exist.
        EditText price = items.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.bargain_price);
        price.setText("9.5");
        // rebind is used here to bind the view holder at position 0 to item 1's data. The price
        // typed for item 0 must not appear there.
        rebind(items, 0, 1);
        assertEquals("", price.getText().toString());
        // Typed while the view shows item 1. Rebinding to item 0 must bring back 9.5 and not 20,
        // so each price is kept per item rather than per view.
        price.setText("20");
        rebind(items, 0, 0);
        assertEquals("9.5", price.getText().toString());
    }

    @Test
    public void orderDetailShowsTheOrderAndConfirmsReceipt() {
        JSONObject order = byId("orders", 501);
        openOrderTab();
        tap(host.current.getWindow().getDecorView(), "待收货");
        host.run(1500);
        // Tapping the product name, not a button, opens the order detail screen.
        tap(row(R.id.orderListRV, "板蓝根颗粒"), "板蓝根颗粒");
        waitFor(OrderManageActivity.class);
        host.run(2000);
        String s = screen();
        // The detail must show the receiver, phone, courier, tracking number, payment method,
        // order code and the order's second item.
        for (String t : new String[]{"张康宁", "13800000001", "顺丰速运", "SF1000000501", "线下支付", order.getString("ordercode"), "电子体温计"}) {
            assertTrue(t + " in " + s, s.contains(t));
        }
        tap(host.current.getWindow().getDecorView(), "确认收货");
        // Confirming receipt asks first, so the dialog's positive button has to be pressed before
        // the request is sent.
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        host.run(2000);
        assertEquals("finish", order.getString("status"));
    }

    @Test
    public void confirmReceiptInTheListFinishesTheOrder() {
        openOrderTab();
        tap(host.current.getWindow().getDecorView(), "待收货");
        host.run(1500);
        tap(row(R.id.orderListRV, "板蓝根颗粒"), "确认收货");
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        host.run(1500);
        assertEquals("finish", byId("orders", 501).getString("status"));
        // Once finished, 501 leaves the 待收货 tab. A count of 0 means it was the only order of that
        // status.
        assertEquals(0, listed(R.id.orderListRV));
    }

    @Test
    public void orderSearchShowsTheMatchingOrders() {
        openOrderTab();
        // The search box is empty, so find matches it by its hint text.
        tap(host.current.getWindow().getDecorView(), "搜索订单号/商品名称");
        SearchTitleActivity search = waitFor(SearchTitleActivity.class);
        type(search, R.id.searchTitle_keyword, "健胃");
        click(search, R.id.searchTitle_btn);
        waitFor(SearchViewManageActivity.class);
        host.run(2000);
        assertEquals(screen(), 1, listed(R.id.search_orderListRV));
        // Only the order holding 健胃消食片 matches the keyword. 板蓝根颗粒 must not appear.
        assertTrue(screen(), screen().contains("健胃消食片") && !screen().contains("板蓝根颗粒"));
    }

    @Test
    public void refundIsAskedSeenInTheRefundListAndCancelled() {
        askRefundFor("健胃消食片");
        JSONObject refund = first(server.store().data().getJSONArray("refunds"), "oid", 502);
        assertNotNull(toast(), refund);
        // A refund on shipped order 502 starts by waiting for the goods to be returned.
        assertEquals("waitReturnGoods", refund.getString("status"));
        assertEquals("售后申请已提交", toast());
        backToMain();
        click(main, R.id.userBtn);
        tap(host.current.getWindow().getDecorView(), "退款/售后");
        waitFor(OrderManageActivity.class);
        host.run(1500);
        assertEquals(screen(), 1, listed(R.id.refundList_Rv));
        tap(row(R.id.refundList_Rv, "健胃消食片"), "健胃消食片");
        OrderRefundManageActivity progress = waitFor(OrderRefundManageActivity.class);
        host.run(1500);
        click(progress, R.id.refund_cancel);
        // Withdrawing the refund also asks first, and only the positive button sends it.
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        host.run(1500);
        assertEquals("cancel", refund.getString("status"));
        assertEquals("已撤销退款申请", toast());
    }

    @Test
    public void returnedGoodsCourierIsSentOnTheRefund() {
        askRefundFor("健胃消食片");
        // askRefundFor leaves the refund progress page on top, so waitFor hands it back here.
        OrderRefundManageActivity progress = waitFor(OrderRefundManageActivity.class);
        type(progress, R.id.refund_expressCompany, "顺丰速运");
        type(progress, R.id.refund_expressCode, "SF2000000777");
        click(progress, R.id.refund_expressSubmit);
        host.run(1500);
        JSONObject refund = first(server.store().data().getJSONArray("refunds"), "oid", 502);
        // Submitting the return courier moves the refund on to waitRefund.
        assertEquals("waitRefund", refund.getString("status"));
        assertEquals("SF2000000777", refund.getString("expressordercode"));
        assertTrue(screen(), screen().contains("待退款") && screen().contains("顺丰速运 SF2000000777"));
    }

    @Test
    public void unshippedOrderGetsARefundOnly() {
        main = loginAs("13800000002");
        host.run(1500);
        // The unshipped order 504 of the second user gets a refund of type 1 with status
        // waitHandle.
        OrderManageActivity detail = askRefundFor("感冒灵颗粒");
        JSONObject refund = first(server.store().data().getJSONArray("refunds"), "oid", 504);
        assertNotNull(toast(), refund);
        assertEquals(1, refund.getIntValue("type"));
        assertEquals("waitHandle", refund.getString("status"));
        assertTrue(screen(), screen().contains("仅退款") && screen().contains("等待商家处理"));
        // The helpers read host.current, so after finishing the refund page it is pointed back at
        // the detail page, as backToMain does.
        host.current.finish();
        host.current = detail;
        // With a refund already open, 申请售后 must now show its details instead of a new form.
        tap(detail.getWindow().getDecorView(), "申请售后");
        waitFor(OrderRefundManageActivity.class);
        host.run(1500);
        assertTrue(screen(), screen().contains("退款详情") && screen().contains("等待商家处理"));
    }

    @Test
    public void orderShippedByTheMerchantShowsAfterPullToRefresh() {
        main = loginAs("13800000002");
        host.run(1500);
        openOrderTab();
        // Order 504 starts as paid but not shipped, so it offers no 确认收货.
        assertTrue(screen(), screen().contains("买家已付款") && !screen().contains("确认收货"));
        JSONObject order = byId("orders", 504);
        order.put("status", "waitConfirm");
        order.put("expresscompany", "顺丰速运");
        order.put("expressordercode", "SF1000000504");
        ((com.scwang.smart.refresh.layout.SmartRefreshLayout) host.current.findViewById(R.id.orderListRefreshLayout)).autoRefresh();
        host.run(2500);
        assertTrue(screen(), screen().contains("待收货") && screen().contains("确认收货"));
    }

    @Test
    public void refundPastTheTimeLimitIsRefused() {
        openOrderTab();
        tap(row(R.id.orderListRV, "奥美拉唑肠溶胶囊"), "奥美拉唑肠溶胶囊");
        waitFor(OrderManageActivity.class);
        host.run(2000);
        tap(host.current.getWindow().getDecorView(), "申请售后");
        host.run(1500);
        assertEquals("该订单已超过可退款的时限，如有需要请联系商家", toast());
        assertTrue(host.current instanceof OrderManageActivity);
        // Either no refunds array exists yet or it is empty, so the refused request stored
        // nothing.
        assertTrue(server.store().data().getJSONArray("refunds") == null || server.store().data().getJSONArray("refunds").isEmpty());
    }

    private OrderManageActivity askRefundFor(String product) {
        // Shared by the refund tests: opens the order detail by tapping the product name, opens
        // the after-sale form, picks a reason, types a remark and submits. The detail activity is
        // returned so a caller can go back to it.
        openOrderTab();
        tap(row(R.id.orderListRV, product), product);
        OrderManageActivity detail = waitFor(OrderManageActivity.class);
        host.run(2000);
        tap(host.current.getWindow().getDecorView(), "申请售后");
        OrderRefundManageActivity refund = waitFor(OrderRefundManageActivity.class);
        host.run(1500);
        click(refund, R.id.refund_reason);
        // The reason picker is an AlertDialog list, and clickOnItem(0) chooses its first entry.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        host.run(300);
        type(refund, R.id.refund_remarks, "包装破损");
        click(refund, R.id.refund_submit);
        host.run(1500);
        return detail;
    }

    /** Buys order 502's item again and submits the order from the cart, up to the pay page. */
    private JSONObject newUnpaidOrder() {
        openOrderTab();
        tap(row(R.id.orderListRV, "健胃消食片"), "再来一单");
        waitFor(ProductManageActivity.class);
        host.run(2000);
        click(host.current, R.id.pro_settle);
        OrderPayManageActivity confirm = waitFor(OrderPayManageActivity.class);
        host.run(2000);
        click(confirm, R.id.submitOrderBtn);
        host.run(3000);
        // Exactly one waitPay order of user 101 must exist afterwards, so the returned row is the
        // one just submitted.
        List<JSONObject> unpaid = orders("waitPay");
        assertEquals(screen(), 1, unpaid.size());
        return unpaid.get(0);
    }

    /** A new unpaid order whose 60 minutes to pay have millisLeft to go, shown in the 待付款 list. */
    private JSONObject unpaidOrderListedWithTimeLeft(long millisLeft) {
        JSONObject order = newUnpaidOrder();
        // Backdates creation so the 60-minute window ends millisLeft from now: now − 3,600,000 +
        // millisLeft. With 8000 the order was made 59 min 52 s ago. The seconds-only format drops
        // up to a second, which leaves slightly less time.
        order.put("createdate", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new java.util.Date(System.currentTimeMillis() - 60 * 60 * 1000L + millisLeft)));
        backToMain();
        openOrderTab();
        tap(host.current.getWindow().getDecorView(), "待付款");
        host.run(1500);
        return order;
    }

    private void openOrderTab() {
        // Logs in as the default user once per test. Later calls only tap the order button again.
        if (main == null) {
            main = loginAs("13800000001");
            host.run(1500);
        }
        click(main, R.id.orderBtn);
        host.run(1500);
    }

    /** Leaves the screens above the shop's main screen, as the back key does. */
    private void backToMain() {
        host.current.finish();
        host.current = main;
        host.run(500);
    }

    private List<JSONObject> orders(String status) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray all = server.store().data().getJSONArray("orders");
        for (int i = 0; i < all.size(); i++) {
            JSONObject o = all.getJSONObject(i);
            // Always filters on uid 101, whoever is logged in. An empty status matches every
            // status.
            if (o.getIntValue("uid") == 101 && (status.isEmpty() || status.equals(o.getString("status")))) {
                out.add(o);
            }
        }
        return out;
    }

    private JSONObject product(int id) {
        return byId("products", id);
    }

    private JSONObject byId(String table, int id) {
        return first(server.store().data().getJSONArray(table), "id", id);
    }

    private static JSONObject first(JSONArray rows, String key, int value) {
        // Linear scan that returns the first row whose int value under key equals value. It gives
        // null for a missing array or no match. getIntValue yields 0 when the key is absent, so
        // asking for 0 would match such rows.
        for (int i = 0; rows != null && i < rows.size(); i++) {
            if (rows.getJSONObject(i).getIntValue(key) == value) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    private int listed(int listId) {
        RecyclerView rv = host.current.findViewById(listId);
        // Uses the adapter's count, not the attached children, so rows off screen count too. A
        // hidden list, such as one replaced by an empty view, counts as 0.
        return rv.isShown() ? rv.getAdapter().getItemCount() : 0;
    }

    private View row(int listId, String text) {
        RecyclerView rv = host.current.findViewById(listId);
        // Only attached rows are searched, with a substring match. The first row containing the
        // text wins.
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (find(rv.getChildAt(i), text, false) != null) {
                return rv.getChildAt(i);
            }
        }
        throw new AssertionError("no row with " + text + " in " + screen());
    }

    /** Taps the shown text as a person does: the nearest view that takes the click gets it. */
    private void tap(View root, String text) {
        // An exact match is tried before a substring one, so tapping 付款 hits the button and not a
        // 待付款： label.
        View v = find(root, text, true);
        v = v != null ? v : find(root, text, false);
        assertNotNull(text + " not in " + screen(), v);
        // Climbs to the nearest ancestor with a click listener. If none is found, the top of the
        // walk gets performClick.
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        host.run(500);
    }

    private static View find(View view, String text, boolean exact) {
        // A hidden view hides its whole subtree, so text on a tab that is not shown is never
        // matched.
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // An empty TextView is matched by its hint, which lets EditText fields be found before
            // anything is typed.
            String shown = (tv.length() == 0 && tv.getHint() != null ? tv.getHint() : tv.getText()).toString().trim();
            if (exact ? shown.equals(text) : shown.contains(text)) {
                return view;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View v = find(((ViewGroup) view).getChildAt(i), text, exact);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    private void dialogButton(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The newest dialog must be a showing AlertDialog, otherwise the screen is dumped in the
        // failure message.
        assertTrue(screen(), dialog instanceof AlertDialog && dialog.isShowing());
        ((AlertDialog) dialog).getButton(which).performClick();
        host.run(300);
    }
}
