/*
 * Exercises the shop's main shell: the home tab, promotions, banners, category tabs and grid, the
 * minimal wholesale list, search, licence reminders and guest limits. Each test may first edit the
 * server's JSON tables, then logs in or enters as a guest. It drives views by id or by shown text
 * and checks screen text, toasts, adapter counts and the carts table. The helpers either change
 * tables (row, cart, addProducts) or search the view tree. The text search matches by prefix among
 * shown views, the class search ignores visibility, and the id search returns the first shown
 * match, so the visible tab page wins over hidden ones sharing that id.
 */
package com.syderen.drugshop;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.app.baseframe.widget.BadgeView;
import com.app.baseframe.widget.SharedPreferencesData;
import com.github.barteksc.pdfviewer.PDFView;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.syderen.drugshop.activity.ActionActivity;
import com.syderen.drugshop.admin.AdminManageActivity;
import com.syderen.drugshop.home.ShopMainActivity;
import com.syderen.drugshop.login.LoginActivity;
import com.syderen.drugshop.product.ProductManageActivity;
import com.syderen.drugshop.search.SearchTitleActivity;
import com.syderen.drugshop.search.SearchViewManageActivity;
import com.syderen.ylyt.drugshop.R;
import com.youth.banner.Banner;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTestBase {

    @Test
    public void mainShellShowsServerCategoriesAndCartBadgeAndExitsOnSecondBack() {
        // A cart row for customer 101 is seeded before login, so the first badge read already
        // counts it. The badge reads 1 for one row holding 2 units.
        cart(101, 1, 2);
        ShopMainActivity main = loginAs("13800000001");
        host.run(2000);
        // Two overlapping runs of category names confirm the server's category order on the home
        // strip.
        assertTrue(screen(), screen().contains("推荐 | 中西成药 | 医疗器械 |"));
        assertTrue(screen(), screen().contains("中西成药 | 医疗器械 | 保健滋补 |"));
        assertEquals("1", find(main, BadgeView.class).getText().toString());
        click(main, R.id.cartBtn);
        host.run(1500);
        assertTrue(screen(), screen().contains("感冒灵颗粒"));
        click(main, R.id.mainBtn);
        // On the home tab the first back only warns with a toast. The second, wrapped in
        // assertExits, must finish the activity.
        main.onBackPressed();
        assertEquals("再按一次退出应用", toast());
        assertExits(main::onBackPressed);
        assertTrue(main.isFinishing());
    }

    @Test
    public void emptyCartOfAnotherScreenLeadsBackToTheShopHome() {
        ShopMainActivity main = loginAs("13800000002");
        host.run(2000);
        // The path runs from the category grid to a product, then the detail's cart button, then
        // the empty-cart link.
        tap("保健滋补");
        tap("复合维生素B片");
        click(waitFor(ProductManageActivity.class), R.id.detail_cardBtn);
        host.run(1500);
        Activity cart = host.current;
        click(cart, R.id.card_empty_go);
        ShopMainActivity home = waitFor(ShopMainActivity.class);
        // The link must open a fresh ShopMainActivity rather than return to the first one, and
        // that new home must load the promotion.
        assertTrue(home != main);
        host.run(2000);
        assertTrue(screen(), screen().contains("春季健康节"));
    }

    @Test
    public void licenceDueSoonAndExpiredAreRemindedAndExpiredStopsTheAccount() {
        JSONObject user = row("users", 101);
        // day(10) gives a date ten days ahead and day(-1) yesterday's date, so one licence is due
        // soon and the other has already expired. The test expects both reminders and audit type 3
        // after login.
        user.put("cardduedate", day(10));
        user.put("manageduedate", day(-1));
        loginAs("13800000001");
        host.run(2000);
        String text = screen();
        assertTrue(text, text.contains("效期到期提醒"));
        assertTrue(text, text.contains("您的营业执照快要过期了"));
        assertTrue(text, text.contains("您的药品经营许可证已到期"));
        assertEquals(3, MainApplication.getInstance().getUserInfo().getAudittype());
    }

    @Test
    public void bannerShowsServerPicturesAndOpensProductAndActivity() {
        ShopMainActivity main = loginAs("13800000001");
        host.run(2000);
        Banner<?, ?> banner = main.findViewById(R.id.home_lunbobanner);
        // Two server banners; the adapter data holds the server url joined with the picture path.
        assertEquals(2, banner.getRealCount());
        assertEquals(main.getString(R.string.serverurl) + "lunbotu/banner2.png", banner.getAdapter().getData(1));
        // Banner position 1 is expected to open a product detail and position 2 the promotion
        // page. The detail is finished and main is set current again before the second tap.
        tapBanner(banner, 1);
        assertTrue(screen(), waitFor(ProductManageActivity.class) != null && screen().contains("感冒灵颗粒"));
        host.current.finish();
        host.current = main;
        tapBanner(banner, 2);
        waitFor(ActionActivity.class);
        host.run(1500);
        assertTrue(screen(), screen().contains("春季健康节"));
    }

    @Test
    public void bannerFallsBackToBundledPicturesWhenServerHasNone() {
        // With the banners table emptied, the banner falls back to three bundled drawables,
        // bannerbg1 first.
        server.store().data().getJSONArray("banners").clear();
        ShopMainActivity main = loginAs("13800000001");
        host.run(2000);
        Banner<?, ?> banner = main.findViewById(R.id.home_lunbobanner);
        assertEquals(3, banner.getRealCount());
        assertEquals(R.drawable.bannerbg1, banner.getAdapter().getData(0));
    }

    @Test
    public void pullToRefreshReloadsPromotionsAndCartBadge() {
        ShopMainActivity main = loginAs("13800000001");
        host.run(2000);
        // The badge is hidden while the cart is empty. The promotion is then renamed and a cart
        // row added on the server, and a pull-to-refresh must bring both into view.
        assertFalse(find(main, BadgeView.class).isShown());
        row("activities", 1).put("activityname", "夏季清凉节");
        cart(101, 4, 1);
        ((SmartRefreshLayout) main.findViewById(R.id.home_smartRefresh)).autoRefresh();
        host.run(3000);
        assertTrue(screen(), screen().contains("夏季清凉节"));
        assertEquals("1", find(main, BadgeView.class).getText().toString());
    }

    @Test
    public void companyHeaderOpensAboutPageWithPdfAndVideo() throws Exception {
        ShopMainActivity main = loginAs("13800000001");
        host.run(2000);
        assertTrue(screen(), screen().contains("云联医药"));
        click(main, R.id.adminInfoLy);
        AdminManageActivity about = waitFor(AdminManageActivity.class);
        host.run(1000);
        assertTrue(find(about, PDFView.class).isShown());
        // The PDF asset is checked by its first four bytes, the %PDF header every PDF file begins
        // with; try-with-resources closes the stream.
        try (InputStream pdf = about.getAssets().open("aboutadmin.pdf")) {
            assertEquals("%PDF", new String(new byte[]{(byte) pdf.read(), (byte) pdf.read(), (byte) pdf.read(), (byte) pdf.read()}));
        }
        // The player must be loaded with the company video path under the server url.
        StyledPlayerView player = find(about, StyledPlayerView.class);
        assertEquals(main.getString(R.string.serverurl) + "certificate/admin/video_14.mp4",
                player.getPlayer().getCurrentMediaItem().localConfiguration.uri.toString());
    }

    @Test
    public void shopHomeListsPromotionsAndOpensTheirProducts() {
        loginAs("13800000001");
        host.run(2000);
        String text = screen();
        assertTrue(text, text.contains("春季健康节"));
        // The home promotion lists both prices and both discount rules, and tapping a product name
        // there must open its detail.
        assertTrue(text, text.contains("¥12.80") && text.contains("¥19.90"));
        assertTrue(text, text.contains("满100元减10元") && text.contains("满3件打9折"));
        tap("天津 蒙脱石散");
        waitFor(ProductManageActivity.class);
        host.run(1500);
        assertTrue(screen(), screen().contains("蒙脱石散"));
    }

    /**
     * The tall 400 x 2400 dp screen lets more rows be laid out at once, so the plain and the
     * arrowed product rows can both be found among the list's children.
     */
    @Test
    @Config(qualifiers = "w400dp-h2400dp")
    public void reusedRowsKeepOneSpacingAndShowTheirOwnPriceArrow() {
        JSONArray discounts = server.store().data().getJSONArray("activities").getJSONObject(0).getJSONArray("discounts");
        // A copy of the first discount, given id 104, makes the promotion list two entries long so
        // position 1 can be rebound.
        JSONObject second = (JSONObject) discounts.getJSONObject(0).clone();
        second.put("id", 104);
        discounts.add(second);
        ShopMainActivity main = loginAs("13800000001");
        host.run(2000);
        tap("查看更多 >");
        ActionActivity action = waitFor(ActionActivity.class);
        host.run(2000);
        RecyclerView promotions = action.findViewById(R.id.mainActionTejiaRv);
        assertEquals(2, promotions.getAdapter().getItemCount());
        // Rebinding position 1 onto its own row must not stack decorations on the inner product
        // list; exactly one may remain.
        View later = rebind(promotions, 1, 1);
        assertEquals(1, ((RecyclerView) later.findViewById(R.id.productRv1)).getItemDecorationCount());
        action.finish();
        host.current = main;
        click(main, R.id.modelChangeLy);
        host.run(2000);
        RecyclerView products = main.findViewById(R.id.jijianProductRv);
        // plain is the position of the row named 蒙脱石散, and arrowed the position of any other row
        // with a visible price arrow. Both stay -1 unless such rows are laid out.
        int plain = -1;
        int arrowed = -1;
        for (int i = 0; i < products.getChildCount(); i++) {
            View row = products.getChildAt(i);
            if (((TextView) row.findViewById(R.id.pList_name)).getText().toString().equals("蒙脱石散")) {
                plain = products.getChildAdapterPosition(row);
            } else if (row.findViewById(R.id.pList_priceIcon).getVisibility() == View.VISIBLE) {
                arrowed = products.getChildAdapterPosition(row);
            }
        }
        // The plain row's view is rebound with the arrowed item, and must then show the arrow and
        // the cost price instead of keeping its earlier hidden state.
        View reused = rebind(products, plain, arrowed);
        assertEquals(View.VISIBLE, reused.findViewById(R.id.pList_priceIcon).getVisibility());
        assertEquals(View.VISIBLE, reused.findViewById(R.id.pList_costPrice).getVisibility());
    }

    @Test
    public void categoryTabsListTheirProductsPageByPage() {
        // Ten extra products in category 21 get ids 620 to 629 (200 + 21 x 20 + i). The first page
        // must hold 10 items, and loading more must bring the list to 13.
        addProducts(21, 10);
        ShopMainActivity main = loginAs("13800000001");
        host.run(2000);
        tap("中西成药");
        assertTrue(screen(), screen().contains("感冒灵颗粒") && screen().contains("感冒用药 | 消化系统"));
        assertFalse(screen(), screen().contains("电子体温计"));
        tap("医疗器械");
        assertTrue(screen(), screen().contains("电子体温计") && screen().contains("家用器械 | 护理用品"));
        RecyclerView list = shownList(main, R.id.categoryProductRv);
        assertEquals(10, list.getAdapter().getItemCount());
        HomeTest.<SmartRefreshLayout>shown(main, R.id.homeThree_smart).autoLoadMore();
        host.run(3000);
        assertEquals(13, list.getAdapter().getItemCount());
    }

    @Test
    public void refusedCategoryPageIsAskedForAgain() {
        addProducts(21, 10);
        ShopMainActivity main = loginAs("13800000001");
        host.run(2000);
        tap("医疗器械");
        RecyclerView list = shownList(main, R.id.categoryProductRv);
        SmartRefreshLayout smart = shown(main, R.id.homeThree_smart);
        // The companies table is copied and emptied for the first load-more, then restored for the
        // second. The list must still end at 13 items, so the page that was refused is requested
        // again rather than skipped.
        JSONArray companies = server.store().data().getJSONArray("companies");
        JSONArray all = (JSONArray) companies.clone();
        companies.clear();
        smart.autoLoadMore();
        host.run(3000);
        companies.addAll(all);
        smart.autoLoadMore();
        host.run(3000);
        assertEquals(13, list.getAdapter().getItemCount());
    }

    @Test
    public void categoryGridOpensPagedListThatAddsToCart() {
        // Ten extra products in category 31 (ids 820 to 829) fill a first page of 10, and the next
        // page must add one more, for 11.
        addProducts(31, 10);
        loginAs("13800000001");
        host.run(2000);
        tap("保健滋补");
        ProductManageActivity list = waitFor(ProductManageActivity.class);
        host.run(1500);
        assertTrue(screen(), screen().contains("复合维生素B片"));
        assertFalse(screen(), screen().contains("维生素C片"));
        RecyclerView rv = list.findViewById(R.id.productsList);
        assertEquals(10, rv.getAdapter().getItemCount());
        ((SmartRefreshLayout) list.findViewById(R.id.catrgory_smartRefresh)).autoLoadMore();
        host.run(3000);
        assertEquals(11, rv.getAdapter().getItemCount());
        // Adding from the first row must give exactly one cart row for customer 101.
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.category_addCart).performClick();
        host.run(1500);
        assertEquals("加入购物车成功", toast());
        assertEquals(1, carts(101).size());
    }

    @Test
    public void minimalModeFiltersNarrowTheListAndAddThroughThePopup() {
        ShopMainActivity main = loginAs("13800000001");
        host.run(2000);
        click(main, R.id.modelChangeLy);
        host.run(2000);
        RecyclerView products = main.findViewById(R.id.jijianProductRv);
        assertEquals(10, products.getAdapter().getItemCount());
        // Option 1 of filter rows 0 and 2 narrows ten products to two, and the keyword then
        // narrows them to one. That item's add button opens a popup, which is confirmed through
        // the latest popup window.
        choose(main, 0, 1);
        choose(main, 2, 1);
        click(main, R.id.productListSearch);
        host.run(2000);
        assertTrue(screen(), screen().contains("感冒灵颗粒") && screen().contains("板蓝根颗粒"));
        assertEquals(2, products.getAdapter().getItemCount());
        type(main, R.id.pKeywordEd, "板蓝根");
        click(main, R.id.productListSearch);
        host.run(2000);
        assertEquals(1, products.getAdapter().getItemCount());
        products.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.pList_addCart).performClick();
        host.run(500);
        shadowOf(host.app).getLatestPopupWindow().getContentView().findViewById(R.id.productConfirm).performClick();
        host.run(1500);
        assertEquals("加入购物车成功", toast());
        // The added row must be product 3, the one the keyword left.
        assertEquals(3, carts(101).getJSONObject(0).getIntValue("pid"));
    }

    @Test
    public void failedPromotionReloadLeavesNoStaleRows() {
        loginAs("13800000001");
        host.run(2000);
        tap("查看更多 >");
        ActionActivity action = waitFor(ActionActivity.class);
        host.run(2000);
        // With activities emptied before the refresh, the list must lay out exactly as many child
        // rows as its adapter reports, so no rows from the earlier load remain.
        server.store().data().getJSONArray("activities").clear();
        ((SmartRefreshLayout) action.findViewById(R.id.action_refresh)).autoRefresh();
        host.run(2000);
        RecyclerView manjian = action.findViewById(R.id.mainActionManjianRv);
        assertEquals(manjian.getAdapter().getItemCount(), manjian.getChildCount());
    }

    @Test
    public void failedMinimalModeReloadLeavesNoStaleRows() {
        ShopMainActivity main = loginAs("13800000001");
        host.run(2000);
        click(main, R.id.modelChangeLy);
        host.run(2000);
        RecyclerView products = main.findViewById(R.id.jijianProductRv);
        // Same check for the minimal list, here with the companies table emptied before the home
        // refresh.
        server.store().data().getJSONArray("companies").clear();
        ((SmartRefreshLayout) main.findViewById(R.id.home_smartRefresh)).autoRefresh();
        host.run(3000);
        assertEquals(products.getAdapter().getItemCount(), products.getChildCount());
    }

    @Test
    public void promotionPageShowsRulesAndAddsFullReductionProduct() {
        loginAs("13800000001");
        host.run(2000);
        tap("查看更多 >");
        ActionActivity action = waitFor(ActionActivity.class);
        host.run(2000);
        String text = screen();
        assertTrue(text, text.contains("春季健康节") && text.contains("感冒灵颗粒") && text.contains("满100元减10元"));
        // The add button is found by climbing from the product name until an ancestor contains it,
        // so the button belongs to the same promotion item as the name.
        View item = findText(action.findViewById(R.id.mainActionManjianRv), "广东 板蓝根颗粒");
        while (item.findViewById(R.id.itemmanjian_addcart) == null) {
            item = (View) item.getParent();
        }
        item.findViewById(R.id.itemmanjian_addcart).performClick();
        host.run(1500);
        assertEquals("加入购物车成功", toast());
        assertEquals(3, carts(101).getJSONObject(0).getIntValue("pid"));
    }

    @Test
    public void productSearchListsMatchesAndShowsEmptyState() {
        ShopMainActivity main = loginAs("13800000001");
        host.run(2000);
        click(main, R.id.home_searchview);
        SearchTitleActivity search = waitFor(SearchTitleActivity.class);
        // An empty keyword is refused with a toast. 颗粒 matches two products, and a keyword with no
        // match must show the empty view and drop the earlier results.
        click(search, R.id.searchTitle_btn);
        assertEquals("请输入搜索内容", toast());
        type(search, R.id.searchTitle_keyword, "颗粒");
        click(search, R.id.searchTitle_btn);
        host.run(1500);
        assertEquals(2, ((RecyclerView) search.findViewById(R.id.searchTitle_rv)).getAdapter().getItemCount());
        assertTrue(screen(), screen().contains("感冒灵颗粒") && screen().contains("板蓝根颗粒"));
        type(search, R.id.searchTitle_keyword, "青霉素");
        click(search, R.id.searchTitle_btn);
        host.run(1500);
        assertTrue(visible(search, R.id.searchTitle_empty));
        assertFalse(screen(), screen().contains("感冒灵颗粒"));
    }

    @Test
    public void orderSearchShowsTheOrdersHoldingTheProduct() {
        ShopMainActivity main = loginAs("13800000001");
        host.run(2000);
        click(main, R.id.orderBtn);
        host.run(1500);
        click(main, R.id.search_order);
        SearchTitleActivity search = waitFor(SearchTitleActivity.class);
        // Searching from the order tab opens the order results, which must list only orders
        // holding the searched product.
        type(search, R.id.searchTitle_keyword, "健胃消食片");
        click(search, R.id.searchTitle_btn);
        waitFor(SearchViewManageActivity.class);
        host.run(2000);
        assertTrue(screen(), screen().contains("健胃消食片"));
        assertFalse(screen(), screen().contains("板蓝根颗粒"));
    }

    @Test
    public void guestSeesNoPricesAndCannotSwitchToMinimalMode() {
        // Guest entry: no ¥ sign may appear anywhere, the minimal-mode switch and the cart tab are
        // refused with toasts, and the home tab radio stays checked.
        SharedPreferencesData.getInstance(host.app).saveData("privacyAgreement", "true");
        host.launch();
        click(waitFor(LoginActivity.class), R.id.login_tourist);
        ShopMainActivity main = waitFor(ShopMainActivity.class);
        host.run(2000);
        assertFalse(screen(), screen().contains("¥"));
        click(main, R.id.modelChangeLy);
        assertEquals("登录后可切换极简批发模式", toast());
        click(main, R.id.cartBtn);
        assertEquals("您现在是游客登录模式，注册账号后查看", toast());
        assertTrue(((android.widget.RadioButton) main.findViewById(R.id.mainBtn)).isChecked());
        tap("医疗器械");
        // Guests see category products with a sign-up hint in place of a price, and search results
        // carry no price either.
        assertTrue(screen(), screen().contains("电子体温计") && screen().contains("注册登录后可见价格"));
        assertFalse(screen(), screen().contains("¥"));
        click(main, R.id.home_searchview);
        SearchTitleActivity search = waitFor(SearchTitleActivity.class);
        type(search, R.id.searchTitle_keyword, "体温计");
        click(search, R.id.searchTitle_btn);
        host.run(1500);
        assertTrue(screen(), screen().contains("电子体温计"));
        assertFalse(screen(), screen().contains("¥"));
    }

    private JSONObject row(String table, int id) {
        // Returns the live row object, so a test can edit it in place before the app loads it; a
        // missing id fails the test.
        for (Object o : server.store().data().getJSONArray(table)) {
            if (((JSONObject) o).getIntValue("id") == id) {
                return (JSONObject) o;
            }
        }
        throw new AssertionError(table + " " + id);
    }

    private void cart(int uid, int pid, int number) {
        JSONObject c = new JSONObject();
        // The row id is 9000 plus the product id, so product 4 gives 9004.
        c.put("id", 9000 + pid);
        c.put("uid", uid);
        c.put("pid", pid);
        c.put("number", number);
        c.put("exchanges", new JSONArray());
        server.store().data().getJSONArray("carts").add(c);
    }

    private JSONArray carts(int uid) {
        // Collects the user's rows into a new array in table order, while the row objects
        // themselves stay shared with the table.
        JSONArray out = new JSONArray();
        for (Object o : server.store().data().getJSONArray("carts")) {
            if (((JSONObject) o).getIntValue("uid") == uid) {
                out.add(o);
            }
        }
        return out;
    }

    private void addProducts(int cid, int n) {
        JSONArray products = server.store().data().getJSONArray("products");
        for (int i = 0; i < n; i++) {
            // Each new product copies product 11 and overrides only id, category and name, so it
            // keeps the rest of that product's fields. Ids are 200 + cid x 20 + i.
            JSONObject p = (JSONObject) row("products", 11).clone();
            p.put("id", 200 + cid * 20 + i);
            p.put("cid", cid);
            p.put("name", "加样品" + i);
            products.add(p);
        }
    }

    private static String day(int fromToday) {
        // fromToday is multiplied by a long constant, so the millisecond offset is computed in
        // long and can't overflow int. The date is formatted as yyyy-MM-dd in the default time
        // zone.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + fromToday * 86400000L));
    }

    private void tapBanner(Banner<?, ?> banner, int position) {
        // Auto loop is turned off so the banner stays on the chosen page while it is tapped. Child
        // 0 of ViewPager2 is its internal RecyclerView, which holds the page holders.
        banner.isAutoLoop(false);
        banner.setCurrentItem(position, false);
        host.run(300);
        RecyclerView pages = (RecyclerView) banner.getViewPager2().getChildAt(0);
        pages.findViewHolderForAdapterPosition(position).itemView.performClick();
        host.run(300);
    }

    /** Chooses an option of the minimal mode's filter row, as a person picks it from the drop-down. */
    private void choose(Activity activity, int row, int option) {
        RecyclerView rows = activity.findViewById(R.id.jijianSearchRv);
        // Opens the drop-down of the given filter row and clicks the option in the latest
        // ListPopupWindow Robolectric recorded.
        rows.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.itemSpinner_content).performClick();
        shadowOf(host.app).getLatestListPopupWindow().performItemClick(option);
        host.run(300);
    }

    /** Taps the shown text, as a person would: its clickable view, or its row of a grid. */
    private void tap(String text) {
        View v = findText(host.current.getWindow().getDecorView(), text);
        assertNotNull(text + " is not on " + screen(), v);
        // Climbs toward the nearest clickable ancestor. If an AdapterView such as a grid is met
        // first, the item click goes through it instead, using the child's position and item id.
        while (!v.hasOnClickListeners()) {
            View parent = (View) v.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> grid = (AdapterView<?>) parent;
                int position = grid.getPositionForView(v);
                grid.performItemClick(v, position, grid.getItemIdAtPosition(position));
                host.run(2000);
                return;
            }
            v = parent;
        }
        v.performClick();
        host.run(2000);
    }

    private static View findText(View view, String text) {
        // Matches by prefix, so a shown label only has to start with the text. isShown also skips
        // views under hidden ancestors, and the first depth-first match wins.
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static <T extends View> T find(Activity activity, Class<T> cls) {
        // Searches the whole window by type regardless of visibility, and fails the test if
        // nothing matches.
        T found = find(activity.getWindow().getDecorView(), cls);
        assertNotNull(cls.getSimpleName(), found);
        return found;
    }

    private static <T extends View> T find(View view, Class<T> cls) {
        // Depth-first; the first match in child order is returned.
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown one of the views with this id (each home tab page has its own). */
    private static <T extends View> T shown(Activity activity, int id) {
        return shownIn(activity.getWindow().getDecorView(), id);
    }

    private static RecyclerView shownList(Activity activity, int id) {
        // Only pins the type to RecyclerView for callers that need a list.
        return shown(activity, id);
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T shownIn(View view, int id) {
        // A view that is not shown ends the search of its subtree, so hidden tab pages with the
        // same id are passed over and the first shown match in tree order is returned.
        if (!view.isShown()) {
            return null;
        }
        if (view.getId() == id) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = shownIn(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
