/*
 * Tests ordering on a customer's behalf through RepalceOrderActivity, plus the entry to it that a
 * customer account does not get. The main test seeds an address and notes the last stored order
 * id, then logs in as a salesman, picks a customer, adds two products through popups, raises one
 * quantity in the cart and submits. It checks that the new order belongs to uid 101 with the
 * expected quantities and that this customer's cart is emptied. views and collect gather shown
 * views by id from a window tree, and popupView searches every window root, newest first.
 */
package com.syderen.drugshop;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.syderen.drugshop.data.UserBean;
import com.syderen.drugshop.home.ShopMainActivity;
import com.syderen.drugshop.pay.OrderPayManageActivity;
import com.syderen.drugshop.repalceorder.RepalceOrderActivity;
import com.syderen.ylyt.drugshop.R;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SalesmanTest extends AppTestBase {

    @Test
    public void salesmanOrdersFromHisCustomersCart() {
        // Seeds an address row for uid 105 with defaul set to 1 before any page is loaded.
        JSONObject address = new JSONObject();
        address.put("id", 299);
        address.put("uid", 105);
        address.put("addressee", "张康宁");
        address.put("telephone", "13800000001");
        address.put("fuzzyAddress", "河南省 郑州市 金水区");
        address.put("detailedAddress", "经三路15号");
        address.put("defaul", 1);
        server.store().data().getJSONArray("addresses").add(address);

        JSONArray seeded = server.store().data().getJSONArray("orders");
        // The new order is detected by an id greater than the last seeded one, not by a change in
        // count.
        int lastOrderId = seeded.getJSONObject(seeded.size() - 1).getIntValue("id");
        ShopMainActivity main = loginAs("13800000005");
        click(main, R.id.userBtn);
        host.run(1000);
        click(main, R.id.center_replacePayLy);
        RepalceOrderActivity replace = waitFor(RepalceOrderActivity.class);
        host.run(1000);
        assertTrue(screen(), screen().contains("百姓大药房"));
        ((ViewGroup) replace.findViewById(R.id.customerRecycleView)).getChildAt(0).performClick();
        host.run(1000);

        type(replace, R.id.selectProductwordEd, "颗粒");
        click(replace, R.id.productListSearch);
        host.run(1000);
        // Each pass taps the i-th shown add-to-cart button and confirms its popup, so two
        // different products go into the customer's cart.
        for (int i = 0; i < 2; i++) {
            views(replace, R.id.itembrowse_Addcart).get(i).performClick();
            host.run(300);
            popupView(R.id.productConfirm).performClick();
            host.run(1000);
        }
        click(replace, R.id.userCartBadge);
        host.run(1000);
        // The cart opens as another RepalceOrderActivity instance; it is taken from host.current
        // and checked to be a new instance, not the search page.
        RepalceOrderActivity cart = (RepalceOrderActivity) host.current;
        assertTrue(cart != replace);
        // Pressing the second shown plus button raises one line to 2; the item loop below expects
        // that line to be product 3 and every other line to stay at 1.
        views(cart, R.id.pro_add).get(1).performClick();
        host.run(1000);
        click(cart, R.id.ck_all);
        click(cart, R.id.pro_settle);
        OrderPayManageActivity pay = waitFor(OrderPayManageActivity.class);
        host.run(1500);
        click(pay, R.id.submitOrderBtn);
        host.run(1500);

        JSONArray orders = server.store().data().getJSONArray("orders");
        JSONObject order = orders.getJSONObject(orders.size() - 1);
        // The message carries the last toast, so a refused submit shows why no order appeared.
        assertTrue("no new order: " + toast(), order.getIntValue("id") > lastOrderId);
        assertEquals(101, order.getIntValue("uid"));
        JSONArray items = order.getJSONArray("items");
        assertEquals(2, items.size());
        for (Object o : items) {
            JSONObject it = (JSONObject) o;
            assertEquals(it.getIntValue("pid") == 3 ? 2 : 1, it.getIntValue("number"));
        }
        for (Object c : server.store().data().getJSONArray("carts")) {
            assertFalse(((JSONObject) c).getIntValue("uid") == 101);
        }
    }

    @Test
    public void productPickerOpensForTheCustomerGiven() {
        ShopMainActivity main = loginAs("13800000005");
        Bundle bundle = new Bundle();
        // Finds user 101 in the users table and round-trips its JSON into a UserBean, which is
        // then passed as the Serializable "customerUser".
        JSONObject customer = server.store().data().getJSONArray("users").stream().map(u -> (JSONObject) u).filter(u -> u.getIntValue("id") == 101).findFirst().get();
        bundle.putSerializable("customerUser", JSON.parseObject(customer.toJSONString(), UserBean.class));
        // Starts straight on FRAGMENT_SELECTPRODUCT with the customer in the bundle, without going
        // through the customer list.
        RepalceOrderActivity.actionStart(main, RepalceOrderActivity.FRAGMENT_SELECTPRODUCT, bundle);
        waitFor(RepalceOrderActivity.class);
        host.run(1500);
        assertTrue(screen(), screen().contains("康宁大药房，13800000001"));
    }

    @Test
    public void customerSeesNoReplaceOrderEntry() {
        ShopMainActivity main = loginAs("13800000001");
        click(main, R.id.userBtn);
        host.run(1000);
        assertFalse(visible(main, R.id.center_replacePayLy));
    }

    private static List<View> views(android.app.Activity activity, int id) {
        List<View> out = new ArrayList<>();
        // Starts at the decor view, so it searches the whole activity window and no popups.
        collect(activity.getWindow().getDecorView(), id, out);
        return out;
    }

    private static void collect(View view, int id, List<View> out) {
        // Only views with the id that are also shown are kept; the list is in depth-first
        // pre-order, which gives callers' indexes like get(1) their meaning.
        if (view.getId() == id && view.isShown()) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, out);
            }
        }
    }

    /** The view with the given id in the newest popup window. */
    private static View popupView(int id) {
        // Reads WindowManagerGlobal's mViews, the root views of every added window, by reflection.
        // It scans from the end so that the newest window holding the id wins; unlike
        // RegisterTest's popup lookup, this is not limited to the latest popup window.
        Object global = ReflectionHelpers.callStaticMethod(ReflectionHelpers.loadClass(SalesmanTest.class.getClassLoader(), "android.view.WindowManagerGlobal"), "getInstance");
        List<View> roots = ReflectionHelpers.getField(global, "mViews");
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = roots.get(i).findViewById(id);
            if (v != null) {
                return v;
            }
        }
        throw new AssertionError("no popup with " + id);
    }
}
