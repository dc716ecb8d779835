/*
 * Checks the stub server's business rules by calling the app's HttpDataRequest methods directly,
 * with no screens involved. call turns each asynchronous callback into a JsonResultData by running
 * the host until an answer arrives. login and buyNow build on call, and stored reads rows back
 * from the server store to check side effects such as stock, status and bill payment. Quantities,
 * prices and accounts come from the seeded store, so the expected states follow from that data.
 */
package com.syderen.drugshop;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.app.baseframe.http.HttpRequestManage;
import com.app.baseframe.tool.CommonUtil;
import com.syderen.drugshop.data.HttpDataRequest;
import com.syderen.drugshop.data.JsonResultData;
import com.syderen.drugshop.data.OrderItemBean;
import com.syderen.drugshop.data.UserBean;
import com.syderen.drugshop.data.UserOrderInfoBean;

import org.junit.Test;

import java.util.Collections;
import java.util.function.Consumer;

import okhttp3.Call;

import static org.junit.Assert.assertEquals;

/** The replacement server's rules, driven through the app's own HttpDataRequest calls. */
public class ServerRulesTest extends AppTestBase {

    private JsonResultData call(Consumer<HttpRequestManage.httpCallback> request) {
        // A one-element array lets the anonymous callback hand its answer out of the lambda.
        final String[] answer = new String[1];
        request.accept(new HttpRequestManage.httpCallback() {
            @Override
            public void success(String response, int id) {
                answer[0] = response;
            }

            @Override
            public void error(Call call, Exception e, int id) {
                // A transport failure becomes a JSON body with state -1, keeping it apart from a
                // server refusal with state 0 and letting callers always parse one shape.
                answer[0] = "{\"state\":-1,\"errmsg\":\"" + e.getMessage() + "\"}";
            }
        });
        // Polls in 25 ms steps, at most 200 times, about 5 s of run time, until either callback
        // has filled the answer.
        for (int i = 0; i < 200 && answer[0] == null; i++) {
            host.run(25);
        }
        return JSON.parseObject(answer[0], JsonResultData.class);
    }

    private UserBean login(String phone, String password) {
        // The password is sent after CommonUtil.convertMD5, with company id 14; login returns null
        // for any state other than 1.
        JsonResultData r = call(cb -> HttpDataRequest.userLoginCompany(14, phone, CommonUtil.convertMD5(password), cb));
        return r.getState() == 1 ? JSON.parseObject(r.getData(), UserBean.class) : null;
    }

    private UserOrderInfoBean buyNow(UserBean user, int pid, int number, float price) {
        OrderItemBean item = new OrderItemBean();
        item.setPid(pid);
        item.setNumber(number);
        item.setPromoteprice(price);
        UserOrderInfoBean order = new UserOrderInfoBean();
        order.setReceiver("张三");
        order.setMobile("13900000000");
        order.setAddress("郑州市金水区花园路1号");
        // The total is price times number in float, e.g. 2 of a product at its promoteprice gives
        // twice that price.
        order.setTotal(price * number);
        order.setOrderItems(Collections.singletonList(item));
        JsonResultData r = call(cb -> HttpDataRequest.submitOrder(user.getId(), order, 0, cb));
        // The server's errmsg is the assertion message; a successful submit returns an array whose
        // first element is the created order.
        assertEquals(r.getErrmsg(), 1, r.getState());
        return JSON.parseArray(r.getData(), UserOrderInfoBean.class).get(0);
    }

    private JSONObject stored(String table, int id) {
        // Throws NoSuchElementException from get() if no row has the id.
        return server.store().data().getJSONArray(table).stream().map(o -> (JSONObject) o)
                .filter(o -> o.getIntValue("id") == id).findFirst().get();
    }

    @Test
    public void loginRefusesWrongPasswordUnknownUserAndOtherCompany() {
        assertEquals(null, login("13800000001", "654321"));
        assertEquals("密码错误", call(cb -> HttpDataRequest.userLoginCompany(14, "13800000001", CommonUtil.convertMD5("x"), cb)).getErrmsg());
        assertEquals(0, call(cb -> HttpDataRequest.userLoginCompany(14, "13899999999", CommonUtil.convertMD5("123456"), cb)).getState());
        // This phone exists in the seed but is refused under company 14.
        assertEquals(0, call(cb -> HttpDataRequest.userLoginCompany(14, "13800000006", CommonUtil.convertMD5("123456"), cb)).getState());
        // The seeded credit user has audittype 1, unlike a fresh registration, which starts at 0.
        assertEquals(1, login("13800000001", "123456").getAudittype());
    }

    @Test
    public void cartRefusesMoreThanStockOrTheBuyLimit() {
        UserBean user = login("13800000001", "123456");
        // Arguments are product id, user id and quantity: product 6 refuses 6 but accepts 5,
        // product 1 refuses 11, and product 9 refuses even 1.
        assertEquals(0, call(cb -> HttpDataRequest.addProductToCart(6, user.getId(), 6, cb)).getState());
        assertEquals(1, call(cb -> HttpDataRequest.addProductToCart(6, user.getId(), 5, cb)).getState());
        assertEquals(0, call(cb -> HttpDataRequest.addProductToCart(1, user.getId(), 11, cb)).getState());
        assertEquals(0, call(cb -> HttpDataRequest.addProductToCart(9, user.getId(), 1, cb)).getState());
    }

    @Test
    public void orderTakesStockAndCancelGivesItBack() {
        UserBean user = login("13800000002", "123456");
        // Stock is read first so the checks are relative: ordering 2 lowers it by 2 and cancelling
        // restores it exactly.
        int stock = stored("products", 3).getIntValue("stock");
        UserOrderInfoBean order = buyNow(user, 3, 2, stored("products", 3).getFloatValue("promoteprice"));
        assertEquals("waitPay", order.getStatus());
        assertEquals(stock - 2, stored("products", 3).getIntValue("stock"));
        assertEquals(1, call(cb -> HttpDataRequest.orderCancel(order.getId(), cb)).getState());
        assertEquals("payCancel", stored("orders", order.getId()).getString("status"));
        assertEquals(stock, stored("products", 3).getIntValue("stock"));
        // A cancelled order cannot be bill-paid any more; the total is sent as its String.valueOf
        // form.
        assertEquals(0, call(cb -> HttpDataRequest.billPay(order.getOrdercode(), String.valueOf(order.getTotal()), cb)).getState());
    }

    @Test
    public void billPaymentOnlyForCreditAccounts() {
        float price = stored("products", 4).getFloatValue("promoteprice");
        // The same product is bought once by the cash account and once by the credit account, so
        // only the account type differs.
        UserOrderInfoBean cash = buyNow(login("13800000002", "123456"), 4, 1, price);
        assertEquals(0, call(cb -> HttpDataRequest.billPay(cash.getOrdercode(), String.valueOf(cash.getTotal()), cb)).getState());
        UserOrderInfoBean credit = buyNow(login("13800000001", "123456"), 4, 1, price);
        assertEquals(1, call(cb -> HttpDataRequest.billPay(credit.getOrdercode(), String.valueOf(credit.getTotal()), cb)).getState());
        assertEquals("waitDelivery", stored("orders", credit.getId()).getString("status"));
        assertEquals("waitPay", stored("orders", cash.getId()).getString("status"));
    }
}
