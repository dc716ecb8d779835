/*
 * Drives the shop app through the product detail, cart and checkout screens, and checks both what
 * is shown and what ends up in the server's data tables. Each test seeds or edits rows in
 * server.store().data() (carts, products, users, favorites), logs in, and moves around by clicking
 * views by id or by their shown text. Between steps it calls host.run before reading screen(),
 * toast() or the cart table again. The private helpers fall into two groups: readers and writers
 * of the same JSON arrays the server serves, and view finders that locate a popup view, a list row
 * or a clickable ancestor from shown text.
 */
package com.syderen.drugshop;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.syderen.drugshop.home.ShopMainActivity;
import com.syderen.drugshop.pay.OrderPayManageActivity;
import com.syderen.drugshop.product.ProductDetailFragment;
import com.syderen.drugshop.product.ProductManageActivity;
import com.syderen.ylyt.drugshop.R;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Product detail, cart and checkout as the approved customer 13800000001 (uid 101). */
public class CartTest extends AppTestBase {

    /**
     * Owner id used when seeding and reading cart and favourite rows for the default account.
     */
    private static final int UID = 101;
    /**
     * Next cart row id handed out by addRow. It starts at 9000 and goes up by one per call, which
     * keeps seeded ids distinct within a test, since JUnit builds a fresh instance for each test
     * method.
     */
    private int nextRow = 9000;

    @Test
    public void detailShowsServerProductWithPromotionAddOnsAndRecommendations() {
        loginAs("13800000001");
        // Opens the detail of the home item whose shown text is exactly ¥12.80.
        openDetailFromHome("¥12.80");
        String s = screen();
        // Each expected string is checked on its own, so a failure names the missing one along
        // with the whole screen text.
        for (String text : new String[]{"广东 感冒灵颗粒", "¥12.80", "库存200", "距活动结束还有", "华润三九医药股份有限公司",
                "云联医药", "物流规则：全场满500.0包邮", "换购商品", "湖北 医用外科口罩", "同类推荐", "连花清瘟胶囊"}) {
            assertTrue(text + " missing: " + s, s.contains(text));
        }
        // The detail picture list must hold exactly two images for this product.
        assertEquals(2, ((RecyclerView) host.current.findViewById(R.id.productsDetailImgs)).getAdapter().getItemCount());
    }

    @Test
    public void reloadWithoutStoreOrPicturesKeepsTheDetailPage() {
        loginAs("13800000001");
        ProductManageActivity detail = openDetailFromHome("¥12.80");
        // Product 1 is pointed at company 99 and loses its picture names before the
        // pull-to-refresh reload, so the page must still render with neither store details nor
        // images.
        byId("products", 1).put("companyid", 99);
        byId("products", 1).remove("productSingleImageNames");
        refresh(detail);
        assertTrue(screen(), screen().contains("广东 感冒灵颗粒") && !screen().contains("物流规则"));
        // With no picture names, the image pager must end with no child pages rather than pages
        // left over from the first load.
        assertEquals(0, ((ViewPager) detail.findViewById(R.id.productDetailImgs)).getChildCount());
    }

    @Test
    public void failedAddOnAndRecommendationReloadLeavesNoStaleRows() {
        loginAs("13800000001");
        ProductManageActivity detail = openDetailFromHome("¥12.80");
        assertTrue(screen(), screen().contains("湖北 医用外科口罩") && screen().contains("连花清瘟胶囊"));
        // The add-on request is put in the broken set and the recommendation request in the
        // refused set before the reload. Both lists, filled on the first load, must then be free
        // of their old rows.
        server.broken.add("getExchangeProductsData");
        server.refused.add("getProductSameRecom");
        refresh(detail);
        assertFalse(screen(), screen().contains("湖北 医用外科口罩") || screen().contains("连花清瘟胶囊"));
    }

    @Test
    public void leavingTheDetailStopsTheCountdown() throws Exception {
        loginAs("13800000001");
        ProductManageActivity detail = openDetailFromHome("¥12.80");
        assertTrue(screen(), screen().contains("距活动结束还有"));
        // The fragment's private handler field is read by reflection, on the fragment found by the
        // tag equal to its class name.
        Field field = ProductDetailFragment.class.getDeclaredField("handler");
        field.setAccessible(true);
        Handler countdown = (Handler) field.get(detail.getSupportFragmentManager().findFragmentByTag(ProductDetailFragment.class.getName()));
        // A pending message with what 0 shows the countdown is ticking before the page is left.
        assertTrue(countdown.hasMessages(0));
        click(detail, R.id.detail_back);
        // The back click alone is not relied on. The activity is walked through pause, stop and
        // destroy explicitly, then 1500 ms pass, so any tick that would reschedule itself has had
        // its chance before the check.
        Instrumentation android = InstrumentationRegistry.getInstrumentation();
        android.callActivityOnPause(detail);
        android.callActivityOnStop(detail);
        android.callActivityOnDestroy(detail);
        host.run(1500);
        assertFalse(countdown.hasMessages(0));
    }

    @Test
    public void addToCartTwiceMergesIntoOneRowAndShowsInCart() {
        loginAs("13800000001");
        ProductManageActivity detail = openDetailFromHome("¥12.80");
        // The first add presses plus once before confirming, and the second add confirms straight
        // away. Together they must yield one cart row of quantity 3 (2 + 1), not two rows.
        click(detail, R.id.deatil_addCart);
        popup(R.id.productbuy_add).performClick();
        popup(R.id.productConfirm).performClick();
        host.run(1500);
        assertEquals("加入购物车成功", toast());
        click(detail, R.id.deatil_addCart);
        popup(R.id.productConfirm).performClick();
        host.run(1500);
        List<JSONObject> rows = cart(UID);
        assertEquals(1, rows.size());
        assertEquals(3, rows.get(0).getIntValue("number"));
        // The badge is the second child of the badge view's parent. It counts cart rows, so one
        // merged row reads 1 even though it holds 3 units.
        TextView badge = (TextView) ((ViewGroup) detail.findViewById(R.id.detail_cartBadge).getParent()).getChildAt(1);
        assertTrue(badge.isShown());
        assertEquals("1", badge.getText().toString());

        // The cart button opens the cart as another ProductManageActivity, whose row must show the
        // merged quantity 3.
        click(detail, R.id.detail_cardBtn);
        assertTrue(next(detail) instanceof ProductManageActivity);
        host.run(1500);
        assertTrue(screen(), screen().contains("广东 感冒灵颗粒"));
        assertEquals("3", ((TextView) row("广东 感冒灵颗粒").findViewById(R.id.pro_num)).getText().toString());
    }

    @Test
    public void quantityChooserStopsAtTheActivityBuyLimit() {
        loginAs("13800000001");
        ProductManageActivity detail = openDetailFromHome("¥19.90");
        click(detail, R.id.deatil_addCart);
        // Five presses of plus: the test expects the last one to be refused with the limit toast,
        // and the confirmed quantity of product 2 to stay at the limit of 5.
        for (int i = 0; i < 5; i++) {
            popup(R.id.productbuy_add).performClick();
        }
        assertEquals("活动商品，限购5件", toast());
        popup(R.id.productConfirm).performClick();
        host.run(1500);
        assertEquals(5, number(UID, 2));
    }

    @Test
    public void outOfStockAddOnCannotBeAddedToCart() {
        loginAs("13800000001");
        ProductManageActivity detail = openDetailFromHome("¥12.80");
        // The add-on listed on the detail page opens its own detail screen, where stock 0 must
        // block adding to the cart.
        clickText("河南 医用棉签");
        Activity addOn = next(detail);
        host.run(1500);
        assertTrue(screen(), screen().contains("库存0"));
        click(addOn, R.id.deatil_addCart);
        assertEquals("商品库存不足啦，去看看其他商品吧！", toast());
        assertTrue(cart(UID).isEmpty());
    }

    @Test
    public void buyNowOpensConfirmOrderWithChosenQuantity() {
        loginAs("13800000001");
        ProductManageActivity detail = openDetailFromHome("¥19.90");
        // Buy now with one plus press: confirm order must show 2 x 19.90 = 39.80, and no cart row
        // may be created along the way.
        click(detail, R.id.detail_buyBtn);
        popup(R.id.productbuy_add).performClick();
        popup(R.id.productConfirm).performClick();
        waitFor(OrderPayManageActivity.class);
        host.run(2000);
        assertTrue(screen(), screen().contains("连花清瘟胶囊"));
        assertTrue(screen(), screen().contains("¥39.80"));
        assertTrue(cart(UID).isEmpty());
    }

    @Test
    public void favouriteTogglesOnTheServer() {
        loginAs("13800000001");
        ProductManageActivity detail = openDetailFromHome("¥12.80");
        // Each click of the favourite checkbox toggles a row in the favorites table. The first
        // click leaves exactly one row, and the next removes it and unchecks the box.
        click(detail, R.id.detail_collectBtn);
        host.run(1000);
        assertEquals(1, favourites(UID, 1));
        click(detail, R.id.detail_collectBtn);
        host.run(1000);
        assertEquals(0, favourites(UID, 1));
        assertFalse(((CheckBox) detail.findViewById(R.id.detail_collectBtn)).isChecked());
    }

    @Test
    public void cartTabListsItemsByStoreAndShowsTheServerTotal() {
        // Three rows of one store, for products 1, 3 and 5, bring in the special-price,
        // full-reduction and percentage-off promotions the cart must show.
        addRow(UID, 1, 3);
        addRow(UID, 3, 9);
        addRow(UID, 5, 3);
        ShopMainActivity main = openCart();
        String s = screen();
        for (String text : new String[]{"云联医药", "广东 感冒灵颗粒", "广东 板蓝根颗粒", "天津 蒙脱石散", "限时特价", "满100元减10元"}) {
            assertTrue(text + " missing: " + s, s.contains(text));
        }
        // Select-all chooses every row, so the shown total covers all three.
        click(main, R.id.ck_all);
        host.run(1500);
        // 3 x 12.80 + (9 x 12.00 - 10) + 3 x 19.00 x 0.9 = 187.70; before promotions 211.50
        assertEquals("¥187.70", text(main, R.id.pro_show_price));
        // The saving is the difference of the two totals in the comment above: 211.50 - 187.70 =
        // 23.80.
        assertEquals("共减 ¥23.80", text(main, R.id.pro_discount_price));
    }

    @Test
    public void quantityChangesStayWithinStock() {
        addRow(UID, 6, 4);
        addRow(UID, 1, 2);
        openCart();
        // Product 6 starts at 4: one plus gives 5, and a second plus is refused with the stock
        // toast while the server count stays 5. Product 1 starts at 2: one minus gives 1, and a
        // second minus is refused at the floor of 1.
        row("江苏 奥美拉唑肠溶胶囊").findViewById(R.id.pro_add).performClick();
        host.run(1000);
        assertEquals(5, number(UID, 6));
        row("江苏 奥美拉唑肠溶胶囊").findViewById(R.id.pro_add).performClick();
        host.run(1000);
        assertEquals("库存不足，不能再添加啦", toast());
        assertEquals(5, number(UID, 6));
        row("广东 感冒灵颗粒").findViewById(R.id.pro_sub).performClick();
        host.run(1000);
        assertEquals(1, number(UID, 1));
        row("广东 感冒灵颗粒").findViewById(R.id.pro_sub).performClick();
        host.run(500);
        assertEquals("商品数量不能小于1", toast());
        assertEquals(1, number(UID, 1));
    }

    @Test
    public void deleteAfterConfirmationRemovesTheChosenItem() {
        addRow(UID, 1, 1);
        addRow(UID, 3, 2);
        ShopMainActivity main = openCart();
        // Edit mode turns the bottom action into delete, and only the checked row may be removed
        // once the dialog is confirmed.
        clickText("编辑");
        ((CheckBox) row("广东 板蓝根颗粒").findViewById(R.id.prochose)).performClick();
        host.run(500);
        click(main, R.id.pro_del);
        // The latest alert dialog is captured first so its positive button can be pressed after
        // the screen text check.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(screen(), screen().contains("您确定要将这些商品从购物车中移除吗？"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.run(1500);
        assertEquals(1, cart(UID).size());
        assertEquals(1, cart(UID).get(0).getIntValue("pid"));
        assertFalse(screen(), screen().contains("板蓝根颗粒"));
    }

    @Test
    public void exchangeAddOnIsAttachedAndPricedInTheTotal() {
        // Two units of product 1; the exchange page opened from its go-exchange link must attach
        // add-on 8 to this row.
        addRow(UID, 1, 2);
        ShopMainActivity main = openCart();
        clickText("去换购 >");
        Activity exchange = waitFor(ProductManageActivity.class);
        host.run(1500);
        // Checking the add-on and then pressing plus once gives quantity 2. The cart row's
        // exchanges array must record this after the sure button closes the exchange screen.
        row("湖北 医用外科口罩").findViewById(R.id.itemex_checkBox).performClick();
        host.run(300);
        row("湖北 医用外科口罩").findViewById(R.id.itemex_add).performClick();
        host.run(300);
        click(exchange, R.id.exProduct_sure);
        host.run(1500);
        assertTrue(exchange.isFinishing());
        JSONArray addOns = cart(UID).get(0).getJSONArray("exchanges");
        assertEquals(1, addOns.size());
        assertEquals(8, addOns.getJSONObject(0).getIntValue("pid"));
        assertEquals(2, addOns.getJSONObject(0).getIntValue("number"));

        // The exchange screen has finished, so main is set current again, and the cart tab is left
        // and re-entered to reload it.
        host.current = main;
        click(main, R.id.mainBtn);
        click(main, R.id.cartBtn);
        host.run(1500);
        assertTrue(screen(), screen().contains("湖北 医用外科口罩"));
        click(main, R.id.ck_all);
        host.run(1500);
        // 2 x 12.80 + 2 x 1.00 add-on price
        assertEquals("¥27.60", text(main, R.id.pro_show_price));
    }

    @Test
    public void reusedRowsShowTheStockStateOfTheirNewItem() {
        // Product 9 is out of stock and product 1 is not; their two rows take positions 0 and 1 of
        // the cart list.
        addRow(UID, 9, 1);
        addRow(UID, 1, 2);
        openCart();
        View out = row("河南 医用棉签");
        RecyclerView list = (RecyclerView) out.getParent();
        // 1 - position gives the other of the two positions (0 becomes 1, 1 becomes 0). The
        // out-of-stock row's view is rebound with the in-stock item, and must show the quantity
        // editor again and hide the stock-state picture.
        View reused = rebind(list, list.getChildAdapterPosition(out), 1 - list.getChildAdapterPosition(out));
        assertEquals(View.VISIBLE, reused.findViewById(R.id.cartNumEdit).getVisibility());
        assertEquals(View.GONE, reused.findViewById(R.id.productState_pic).getVisibility());
        clickText("去换购 >");
        waitFor(ProductManageActivity.class);
        host.run(1500);
        out = row("河南 医用棉签");
        // On the exchange page the out-of-stock add-on's checkbox is disabled, and rebinding that
        // row to the other item must enable it.
        assertFalse(out.findViewById(R.id.itemex_checkBox).isEnabled());
        list = (RecyclerView) out.getParent();
        reused = rebind(list, list.getChildAdapterPosition(out), 1 - list.getChildAdapterPosition(out));
        assertTrue(reused.findViewById(R.id.itemex_checkBox).isEnabled());
    }

    @Test
    public void checkoutSendsTheChosenItemsToConfirmOrder() {
        // Two units of product 1 are chosen with select-all, so confirm order must show 2 x 12.80
        // = 25.60.
        addRow(UID, 1, 2);
        ShopMainActivity main = openCart();
        click(main, R.id.ck_all);
        host.run(1500);
        click(main, R.id.pro_settle);
        waitFor(OrderPayManageActivity.class);
        host.run(2000);
        assertTrue(screen(), screen().contains("感冒灵颗粒"));
        assertTrue(screen(), screen().contains("¥25.60"));
    }

    @Test
    public void checkoutWithNothingChosenIsRefused() {
        addRow(UID, 1, 2);
        ShopMainActivity main = openCart();
        // Settling without select-all leaves nothing chosen, and the main activity must stay
        // current.
        click(main, R.id.pro_settle);
        host.run(500);
        assertEquals("您还没有选择商品哦！", toast());
        assertSame(main, host.current);
    }

    @Test
    public void expiredLicenceIsRefusedAtCheckout() {
        // approved once, both licences now past their due dates (2020-06-30, 2021-01-31)
        JSONObject user = byId("users", 104);
        user.put("audittype", 1);
        // The cart row is seeded before login, so the cart tab already lists it when opened.
        addRow(104, 1, 1);
        ShopMainActivity main = loginAs("13800000004");
        host.run(2000);
        click(main, R.id.cartBtn);
        host.run(1500);
        click(main, R.id.ck_all);
        host.run(1500);
        click(main, R.id.pro_settle);
        host.run(500);
        assertEquals("您的证照已过期，请联系商户更新后再购买！", toast());
        assertSame(main, host.current);
    }

    private ShopMainActivity openCart() {
        // Logs in, waits, switches to the cart tab and returns main. Callers seed cart rows before
        // calling it so the first cart load includes them.
        ShopMainActivity main = loginAs("13800000001");
        host.run(1000);
        click(main, R.id.cartBtn);
        host.run(1500);
        return main;
    }

    private ProductManageActivity openDetailFromHome(String price) {
        // Clicks the home item showing exactly the given price text and waits for the detail
        // screen to open.
        host.run(2000);
        clickText(price);
        ProductManageActivity detail = waitFor(ProductManageActivity.class);
        host.run(2000);
        return detail;
    }

    private void refresh(ProductManageActivity detail) {
        ((SmartRefreshLayout) detail.findViewById(R.id.detail_smartRefresh)).autoRefresh();
        host.run(3000);
    }

    private Activity next(Activity from) {
        // Polls in 50 ms steps, up to 100 times (5000 ms), until another activity becomes current,
        // and fails the test if none does.
        for (int i = 0; i < 100 && host.current == from; i++) {
            host.run(50);
        }
        assertTrue("no new screen after " + from, host.current != from);
        return host.current;
    }

    private void addRow(int uid, int pid, int number) {
        // Builds a row in the shape the carts table holds, with an empty exchanges array, and
        // appends it straight to the table.
        JSONObject row = new JSONObject();
        row.put("id", nextRow++);
        row.put("uid", uid);
        row.put("pid", pid);
        row.put("number", number);
        row.put("exchanges", new JSONArray());
        server.store().data().getJSONArray("carts").add(row);
    }

    private List<JSONObject> cart(int uid) {
        // Returns the live row objects in table order, so callers read the server's current
        // numbers. An empty list means the user has no cart rows.
        List<JSONObject> rows = new ArrayList<>();
        JSONArray carts = server.store().data().getJSONArray("carts");
        for (int i = 0; i < carts.size(); i++) {
            if (carts.getJSONObject(i).getIntValue("uid") == uid) {
                rows.add(carts.getJSONObject(i));
            }
        }
        return rows;
    }

    private int number(int uid, int pid) {
        // Quantity of the first row for the product, or 0 when the product is not in the cart.
        for (JSONObject row : cart(uid)) {
            if (row.getIntValue("pid") == pid) {
                return row.getIntValue("number");
            }
        }
        return 0;
    }

    private int favourites(int uid, int pid) {
        // Counts every matching row rather than testing presence, so a second matching row gives 2
        // and fails a test expecting 1.
        int n = 0;
        JSONArray all = server.store().data().getJSONArray("favorites");
        for (int i = 0; i < all.size(); i++) {
            if (all.getJSONObject(i).getIntValue("uid") == uid && all.getJSONObject(i).getIntValue("pid") == pid) {
                n++;
            }
        }
        return n;
    }

    private JSONObject byId(String table, int id) {
        // Linear search by id. A missing row fails the test with the table name and id instead of
        // returning null.
        JSONArray rows = server.store().data().getJSONArray(table);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.getJSONObject(i).getIntValue("id") == id) {
                return rows.getJSONObject(i);
            }
        }
        throw new AssertionError("no " + table + " " + id);
    }

    private static String text(Activity activity, int id) {
        View v = activity.findViewById(id);
        // The view must be shown, so text of a hidden view can't satisfy the check.
        assertTrue(v.isShown());
        return ((TextView) v).getText().toString();
    }

    /** The view with the given id in the popup window showing over the current screen. */
    private View popup(int id) {
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(host.current.getWindowManager())).getViews();
        // Scans windows from the last added backward, so the topmost window wins when several hold
        // a shown view with this id.
        for (int i = windows.size() - 1; i >= 0; i--) {
            View v = windows.get(i).findViewById(id);
            if (v != null && v.isShown()) {
                return v;
            }
        }
        throw new AssertionError("no popup shows view " + id);
    }

    /** The list row (the child of a RecyclerView) that shows the given text. */
    private View row(String text) {
        View v = find(host.current.getWindow().getDecorView(), text);
        assertNotNull(text + " not on screen: " + screen(), v);
        // Climbs from the matched text view to the direct child of a RecyclerView, so the text
        // must sit inside a list row.
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    private void clickText(String text) {
        View v = find(host.current.getWindow().getDecorView(), text);
        assertNotNull(text + " not on screen: " + screen(), v);
        // Climbs to the nearest ancestor with a click listener, because the matched text view need
        // not be clickable itself.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        host.run(300);
    }

    private static View find(View view, String text) {
        // A view that is not VISIBLE is skipped together with its subtree. Matching is exact
        // (contentEquals) and depth-first, and the first hit in child order wins.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
