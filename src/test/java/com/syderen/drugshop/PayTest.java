package com.syderen.drugshop;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.syderen.drugshop.home.ShopMainActivity;
import com.syderen.drugshop.pay.OrderPayManageActivity;
import com.syderen.ylyt.drugshop.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PayTest extends AppTestBase {

    /** Puts a product in the user's cart, logs in, ticks the cart and settles: the confirm page. */
    private OrderPayManageActivity checkout(String phone, int uid, int pid, int number) {
        JSONObject row = new JSONObject();
        row.put("id", 90001);
        row.put("uid", uid);
        row.put("pid", pid);
        row.put("number", number);
        row.put("exchanges", new JSONArray());
        server.store().data().getJSONArray("carts").add(row);
        ShopMainActivity main = loginAs(phone);
        click(main, R.id.cartBtn);
        host.run(1500);
        click(main, R.id.ck_all);
        host.run(1000);
        click(main, R.id.pro_settle);
        OrderPayManageActivity pay = waitFor(OrderPayManageActivity.class);
        host.run(2000);
        return pay;
    }

    private JSONObject lastOrder(int uid) {
        JSONArray orders = server.store().data().getJSONArray("orders");
        for (int i = orders.size() - 1; i >= 0; i--) {
            if (orders.getJSONObject(i).getIntValue("uid") == uid) {
                return orders.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void cartOrderPaidByBillWaitsForDelivery() {
        OrderPayManageActivity pay = checkout("13800000001", 101, 1, 2);
        System.out.println("CONFIRM: " + screen());
        click(pay, R.id.submitOrderBtn);
        host.run(2000);
        System.out.println("PAYSEL: " + screen() + " toast=" + toast());
        click(pay, R.id.bill_Ly);
        click(pay, R.id.confirmPay);
        host.run(5000);
        System.out.println("RESULT: " + screen() + " toast=" + toast());
        assertEquals("waitDelivery", lastOrder(101).getString("status"));
    }
}
