/*
 * Keeps a shop backend's whole state in one fastjson object built from seed data, and adds empty
 * run-time tables such as carts, favorites and refunds. Each named endpoint is answered through
 * the synchronized call switch. That switch first cancels unpaid orders older than an hour, which
 * gives their stock back, and answers null for unknown names. Refusals are thrown as Refused,
 * carrying the message the user sees. Orders are split per company and priced by price: a discount
 * item's price first, then full reductions. Orders take stock when created, while payment strings
 * are built and signed locally with a random key made for each Store.
 */
package com.syderen.stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The shop server's data and rules, in memory: the tables of seed.json (companies, users,
 * categories, products, activities, banners, addresses, seeded orders) plus the tables filled at
 * run time (carts, orders, confirm lines, favorites, browse logs, bargains, refunds, chat notes).
 * Every endpoint is one branch of {@link #call}; a refusal throws {@link Refused} with the message
 * the app shows.
 */
public final class Store {
    static final String SALESMAN = "业务员";
    static final String DISCOUNT = "discount";
    static final String FULLREDUCTION = "fullreduction";
    static final String BYAMOUNT = "byAmount";
    static final String BYNUMBER = "byNumber";
    static final long CANCEL_MILLIS = 60 * 60 * 1000L;
    static final int PAGE_SIZE = 10;
    private static final String[] ACTIVE_REFUND = {"waitHandle", "waitReturnGoods", "waitRefund"};

    private final JSONObject db;
    final File dir;
    ChatSocket chat;
    private int nextId = 10000;
    private final byte[] payKey = new byte[32];

    Store(JSONObject seed, File dir) {
        this.db = seed;
        this.dir = dir;
        new SecureRandom().nextBytes(payKey);
        for (String t : new String[]{"carts", "favorites", "browselogs", "bargains", "refunds", "notes"}) {
            t(t);
        }
        JSONArray seeded = t("orders");
        db.put("orders", new JSONArray());
        for (int i = 0; i < seeded.size(); i++) {
            seedOrder(seeded.getJSONObject(i));
        }
    }

    /** The live tables, for tests that need a state the app cannot reach (e.g. a shipped order). */
    public JSONObject data() {
        return db;
    }

    static final class Refused extends RuntimeException {
        Refused(String message) {
            super(message);
        }
    }

    static Refused no(String message) {
        return new Refused(message);
    }

    record Upload(String name, byte[] bytes) {
    }

    /** The parameters of one request: query string, form fields and multipart parts together. */
    static final class Req {
        final Map<String, String> p;
        final Map<String, Upload> files;
        final String host;

        Req(Map<String, String> p, Map<String, Upload> files, String host) {
            this.p = p;
            this.files = files;
            this.host = host;
        }

        String s(String k) {
            String v = p.get(k);
            return v == null || v.equals("null") ? "" : v.trim();
        }

        int i(String k) {
            return (int) d(k);
        }

        double d(String k) {
            String v = s(k);
            if (v.isEmpty()) {
                return 0;
            }
            try {
                return Double.parseDouble(v);
            } catch (NumberFormatException e) {
                throw no("参数" + k + "格式错误");
            }
        }

        /** Spring-style indexed rows: prefix[0].field=..., in index order. */
        List<Map<String, String>> rows(String prefix) {
            Pattern pat = Pattern.compile(Pattern.quote(prefix) + "\\[(\\d+)]\\.(\\w+)");
            TreeMap<Integer, Map<String, String>> rows = new TreeMap<>();
            for (Map.Entry<String, String> e : p.entrySet()) {
                Matcher m = pat.matcher(e.getKey());
                if (m.matches()) {
                    rows.computeIfAbsent(Integer.parseInt(m.group(1)), x -> new LinkedHashMap<>()).put(m.group(2), e.getValue());
                }
            }
            return new ArrayList<>(rows.values());
        }

        /** Indexed values: prefix[0]=..., in index order, as ints. */
        List<Integer> ints(String prefix) {
            Pattern pat = Pattern.compile(Pattern.quote(prefix) + "\\[(\\d+)]");
            TreeMap<Integer, Integer> values = new TreeMap<>();
            for (Map.Entry<String, String> e : p.entrySet()) {
                Matcher m = pat.matcher(e.getKey());
                if (m.matches()) {
                    values.put(Integer.parseInt(m.group(1)), num(e.getValue()));
                }
            }
            return new ArrayList<>(values.values());
        }
    }

    static int num(String v) {
        try {
            return v == null || v.isBlank() ? 0 : (int) Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            throw no("参数格式错误");
        }
    }

    // ---------------------------------------------------------------- dispatch

    synchronized Object call(String ep, Req r) {
        expireUnpaid();
        switch (ep) {
            case "appUserLoginInCompany": return login(r.s("Name"), r.s("password"), r.i("companyID"));
            case "touristLogin": return tourist(r.i("companyID"));
            case "appRegister": return register(r);
            case "getCompanyName": return companyView(company(r.i("companyID")));
            case "appGetAdminInfo": return companyView(company(r.i("CompanyId")));
            case "UpdRegisterMessageInfo": return updateRegisterMessage(r);
            case "UpdRregister": return updateLicences(r);
            case "getSalesmanList": return salesmen(r.i("companyID"));
            case "fixUserPassword": return fixPassword(r);
            case "getAppVersionInfo": return appVersion(r.i("companyId"));
            case "appGetRealmName": return r.host + ":" + chat.getPort();
            case "sendCrashLog": return crashLog(r);
            case "sendCrashLogFile": return crashLogFile(r);

            case "getAllCategory": return categories(r.i("companyID"));
            case "appFirstCategoryProduct": return productPage(products(r.i("companyID"), p -> first(p) == r.i("firstCid")), r);
            case "getConditionProductList": return conditionProducts(r);
            case "appCategoryLevelList": return categoryLevelProducts(r);
            case "appProductSearch": return search(r);
            case "getProductDetailData": return productDetail(r.i("pid"), r.i("uid"));
            case "getExchangeProductsData": return exchangeProducts(r.i("pid"));
            case "getProductSameRecom": return sameRecommend(r.i("cid"), r.i("uid"));
            case "getAllProductArea": return areas(products(r.i("companyID"), p -> true));
            case "getLunbotuData": return banners(r.i("companyID"), r.i("uid"));
            case "getAllActionData": return activities(r.i("companyID"), r.i("uid"));
            case "getActionDataById": return activity(r.i("activityId"), r.i("uid"));
            case "appCollect": return collect(r.i("pid"), r.i("uid"));
            case "getAllFavoriteData": return userRows("favorites", user(r.i("uid")));
            case "delFavoriteProduct": return deleteRows("favorites", r.ints("fids"), r.i("uid"));
            case "getBrowseLogData": return userRows("browselogs", user(r.i("uid")));
            case "appDelBrowselog": return deleteRows("browselogs", r.ints("bids"), 0);
            case "appAllDelBrowselog": return deleteRows("browselogs", null, user(r.i("uid")).getIntValue("id"));

            case "appAddCart":
            case "addCustomerCart": return addCart(user(r.i("uid")), r.i("pid"), r.i("num"));
            case "appCartShow":
            case "customerCartShow": return cartView(user(r.i("uid")));
            case "countShopcart": return countCart(r);
            case "appDelCart": return deleteCartRows(r);
            case "appUpCartNum": return setCartNumber(cartRow(user(r.i("uid")), r.i("pid")), r.i("num"));
            case "appUpdateCartNum": return setCartNumber(ownRow(r.i("oiid"), r.i("uid")), r.i("num"));
            case "appCartsNumber":
            case "appReplaceCartsNumber": return cartCount(user(r.i("uid")).getIntValue("id"));
            case "appAddCartList": return addCartList(r);
            case "getShopcartProductExchangeList": return exchangeChoices(r.i("shopcartOiid"));
            case "addExchangeProductToShopcart": return setExchanges(r);

            case "appOrderConfirm": return orderConfirm(r);
            case "appSubmitOrderByCart": return submitByCart(r);
            case "appSubmitOrderByProduct": return submitByProduct(r);
            case "getOrderData": return ordersView(r.rows("orders"));
            case "appGetAlipayKey": return alipayOrderString(r);
            case "appWXUnifiedOrder": return wechatOrder(r);
            case "requestBillPay": return billPay(r.s("orderCode"), r.d("total_fee"));
            case "appPayResult": return orderView(order(r.i("orderId")));
            case "appOrderSize": return orderSizes(user(r.i("uid")));
            case "appOrderShow": return orderList(r);
            case "getOrderResult": return orderView(order(r.i("oid")));
            case "appCancelOrder": return cancelOrder(order(r.i("oid")), false);
            case "appConfirmReceipt": return confirmReceipt(order(r.i("oid")));
            case "searchOrder": return searchOrder(r);
            case "submitBargain": return submitBargain(r);
            case "getOrderBargain": return bargains(order(r.i("oid")));
            case "checkOrderBargain": return String.valueOf(bargainType(order(r.i("oid"))));
            case "checkRefundEffective": return String.valueOf(order(r.i("oid")).getIntValue("companyid") == r.i("companyID") && refundOpen(order(r.i("oid"))));
            case "getOrderItemState": return itemView(item(r.i("oiid")));
            case "appOrderitemRefund": return refundInfo(item(r.i("oiid")));
            case "appSubmitRefund": return submitRefund(r);
            case "appRefundCancel": return cancelRefunds(r.i("id"), r.ints("exRefundIds"));
            case "appRefundExpress": return refundExpress(r);
            case "appMyRefund": return myRefunds(user(r.i("uid")));

            case "appAddressShow": return addresses(user(r.i("uid")).getIntValue("id"));
            case "appAddAddress": return saveAddress(r, null);
            case "appUpdAddress": return saveAddress(r, ownAddress(r.i("id"), r.i("uid")));
            case "appDelAddress": return deleteAddress(ownAddress(r.i("addressId"), r.i("uid")));
            case "appUpdateUserAvatar": return avatar(r);
            case "getCustomerData": return customers(r.i("companyID"), r.s("userName"));
            case "sendChatPicture": return chatPicture(r);
            case "appTalkNotes": return talkNotes(r.i("uid"), r.i("companyID"));
            case "getAllEmoji": return t("emojis");
            default: return null;
        }
    }

    // ---------------------------------------------------------------- tables and helpers

    JSONArray t(String name) {
        JSONArray a = db.getJSONArray(name);
        if (a == null) {
            a = new JSONArray();
            db.put(name, a);
        }
        return a;
    }

    List<JSONObject> rows(String table, Predicate<JSONObject> test) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = t(table);
        for (int i = 0; i < a.size(); i++) {
            JSONObject o = a.getJSONObject(i);
            if (test.test(o)) {
                out.add(o);
            }
        }
        return out;
    }

    JSONObject find(String table, Predicate<JSONObject> test) {
        List<JSONObject> found = rows(table, test);
        return found.isEmpty() ? null : found.get(0);
    }

    JSONObject byId(String table, int id) {
        return find(table, o -> o.getIntValue("id") == id);
    }

    int newId() {
        return nextId++;
    }

    JSONObject user(int uid) {
        JSONObject u = byId("users", uid);
        if (u == null) {
            throw no("用户不存在");
        }
        return u;
    }

    JSONObject company(int id) {
        JSONObject c = byId("companies", id);
        if (c == null) {
            throw no("公司不存在");
        }
        return c;
    }

    JSONObject product(int pid) {
        JSONObject p = byId("products", pid);
        if (p == null) {
            throw no("商品不存在");
        }
        return p;
    }

    JSONObject order(int oid) {
        JSONObject o = byId("orders", oid);
        if (o == null) {
            throw no("订单不存在");
        }
        return o;
    }

    static String fmt(long millis, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    static String now() {
        return fmt(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
    }

    static long time(String text) {
        if (text == null || text.isEmpty()) {
            return 0;
        }
        try {
            return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** A licence counts as expired from the start of its due day, as the app counts it. */
    static boolean expired(String dueDate) {
        return time(dueDate) <= System.currentTimeMillis();
    }

    static double r2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    String save(String folder, String baseName, Upload up) {
        String ext = ".png";
        int dot = up.name() == null ? -1 : up.name().lastIndexOf('.');
        if (dot >= 0 && up.name().length() - dot <= 6) {
            ext = up.name().substring(dot).toLowerCase();
        }
        String name = baseName + "_" + System.currentTimeMillis() + ext;
        File f = new File(new File(dir, folder), name);
        try {
            Files.createDirectories(f.getParentFile().toPath());
            Files.write(f.toPath(), up.bytes());
        } catch (IOException e) {
            throw no("文件保存失败");
        }
        return name;
    }

    // ---------------------------------------------------------------- accounts

    JSONObject userView(JSONObject u, boolean withPassword) {
        JSONObject v = new JSONObject();
        for (String k : new String[]{"id", "username", "fullname", "companyid", "audittype", "usertype", "ourcompanytype",
                "cardduedate", "manageduedate", "buyduedate", "avatarname", "region", "address", "phone", "mailbox",
                "legalperson", "legalpersonid", "businesslicensecode", "businessmen", "businessmenid"}) {
            v.put(k, u.get(k));
        }
        if (withPassword) {
            v.put("password", u.getString("password"));
        }
        v.put("shopcartnumber", Integer.parseInt(cartCount(u.getIntValue("id"))));
        return v;
    }

    JSONObject login(String name, String password, int companyId) {
        if (name.isEmpty()) {
            throw no("请输入用户名");
        }
        List<JSONObject> named = rows("users", u -> name.equals(u.getString("username")));
        if (named.isEmpty()) {
            throw no("用户不存在");
        }
        JSONObject u = named.stream().filter(x -> x.getIntValue("companyid") == companyId).findFirst()
                .orElseThrow(() -> no("该账号不属于本公司"));
        if (!md5(u.getString("password")).equalsIgnoreCase(password)) {
            throw no("密码错误");
        }
        return userView(u, true);
    }

    JSONObject tourist(int companyId) {
        company(companyId);
        JSONObject guest = find("users", u -> u.getIntValue("companyid") == companyId && u.getIntValue("audittype") == -5);
        if (guest == null) {
            throw no("暂不支持游客访问");
        }
        return userView(guest, true);
    }

    JSONObject register(Req r) {
        String name = r.s("Name");
        String password = r.s("password");
        String companyName = r.s("companyName");
        if (!name.matches("1\\d{10}")) {
            throw no("请输入正确的手机号");
        }
        if (password.length() < 6 || password.length() > 20) {
            throw no("密码长度为6-20位");
        }
        JSONObject c = find("companies", x -> companyName.equals(x.getString("fullname")));
        if (c == null) {
            throw no("供应商公司不存在");
        }
        int cid = c.getIntValue("id");
        if (find("users", u -> name.equals(u.getString("username")) && u.getIntValue("companyid") == cid) != null) {
            throw no("该手机号已注册");
        }
        JSONObject u = new JSONObject();
        u.put("id", newId());
        u.put("username", name);
        u.put("password", password);
        u.put("phone", name);
        u.put("fullname", "");
        u.put("companyid", cid);
        u.put("audittype", 0);
        u.put("usertype", 0);
        u.put("ourcompanytype", "");
        u.put("region", "");
        u.put("address", "");
        u.put("avatarname", "");
        t("users").add(u);
        return userView(u, true);
    }

    JSONObject updateRegisterMessage(Req r) {
        JSONObject u = user(r.i("id"));
        if (u.getIntValue("audittype") == -5) {
            throw no("游客不能提交资料");
        }
        if (r.s("fullname").isEmpty()) {
            throw no("请输入公司名称");
        }
        for (String k : new String[]{"mailbox", "phone", "fullname", "ourcompanytype", "businesslicensecode", "region",
                "address", "legalperson", "legalpersonid"}) {
            if (r.p.containsKey(k)) {
                u.put(k, r.s(k));
            }
        }
        if (r.p.containsKey("usertype")) {
            u.put("usertype", r.i("usertype") == 1 ? 1 : 0);
        }
        u.put("audittype", 0);
        return userView(u, true);
    }

    JSONObject updateLicences(Req r) {
        JSONObject u = user(r.i("uid"));
        if (u.getIntValue("audittype") == -5) {
            throw no("游客不能提交资料");
        }
        Upload licence = r.files.get("files1");
        Upload drug = r.files.get("files2");
        if (licence == null || drug == null) {
            throw no("请上传营业执照和药品经营许可证");
        }
        for (String k : new String[]{"cardduedate", "manageduedate"}) {
            long due = time(r.s(k));
            if (due == 0) {
                throw no("请填写证照有效期");
            }
            if (expired(r.s(k))) {
                throw no("证照有效期已过");
            }
        }
        String salesmanId = r.s("businessmenid");
        if (!salesmanId.isEmpty()) {
            JSONObject s = byId("users", num(salesmanId));
            if (s == null || !SALESMAN.equals(s.getString("ourcompanytype")) || s.getIntValue("companyid") != u.getIntValue("companyid")) {
                throw no("业务员不存在");
            }
            u.put("businessmenid", salesmanId);
            u.put("businessmen", s.getString("fullname"));
        }
        String folder = "certificate/user/" + u.getIntValue("id");
        JSONObject files = new JSONObject();
        for (int i = 1; i <= 5; i++) {
            Upload up = r.files.get("files" + i);
            if (up != null) {
                files.put("files" + i, folder + "/" + save(folder, "files" + i, up));
            }
        }
        u.put("licencefiles", files);
        u.put("cardduedate", r.s("cardduedate"));
        u.put("manageduedate", r.s("manageduedate"));
        u.put("buyduedate", r.s("buyduedate"));
        u.put("audittype", 0);
        return userView(u, true);
    }

    JSONArray salesmen(int companyId) {
        company(companyId);
        JSONArray out = new JSONArray();
        for (JSONObject s : rows("users", u -> u.getIntValue("companyid") == companyId && SALESMAN.equals(u.getString("ourcompanytype")))) {
            JSONObject v = new JSONObject();
            v.put("uid", s.getIntValue("id"));
            v.put("nickname", s.getString("fullname"));
            v.put("eCode", s.getString("ecode"));
            out.add(v);
        }
        return out;
    }

    JSONObject fixPassword(Req r) {
        JSONObject u = user(r.i("uid"));
        String old = r.s("oldpw");
        String stored = u.getString("password");
        if (!old.equals(stored) && !old.equalsIgnoreCase(md5(stored))) {
            throw no("原密码错误");
        }
        String pw = r.s("newpw");
        if (pw.length() < 6) {
            throw no("新密码至少6位");
        }
        u.put("password", pw);
        return userView(u, true);
    }

    JSONObject appVersion(int companyId) {
        JSONObject v = find("appVersions", x -> x.getIntValue("companyid") == companyId);
        if (v == null) {
            throw no("暂无版本信息");
        }
        return v;
    }

    String crashLog(Req r) {
        File f = new File(dir, "crash/" + r.i("companyID") + ".log");
        try {
            Files.createDirectories(f.getParentFile().toPath());
            Files.writeString(f.toPath(), now() + "\n" + r.s("msg") + "\n\n", StandardCharsets.UTF_8,
                    java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
        } catch (IOException e) {
            throw no("日志保存失败");
        }
        return "";
    }

    String crashLogFile(Req r) {
        Upload up = r.files.get("logfile");
        if (up == null) {
            throw no("没有日志文件");
        }
        return save("crash/" + r.i("companyID"), "log", up);
    }

    // ---------------------------------------------------------------- company, categories, products

    JSONObject companyView(JSONObject c) {
        JSONObject v = new JSONObject();
        for (String k : new String[]{"id", "username", "fullname", "phone", "address", "region", "avatarName", "slogan",
                "openscreentype", "openscreenpic1", "openscreenpic2"}) {
            v.put(k, c.get(k));
        }
        JSONObject l = c.getJSONObject("logisticsData");
        if (l != null) {
            JSONObject lv = new JSONObject();
            lv.put("defaultamount", l.getDoubleValue("defaultamount"));
            lv.put("intervalamount", l.getDoubleValue("intervalamount"));
            long t = System.currentTimeMillis();
            long start = time(l.getString("intervalstart"));
            long end = time(l.getString("intervalend"));
            lv.put("actionDate", start > 0 && t >= start && t < end + 24 * 3600 * 1000L);
            lv.put("remarks", l.getString("remarks"));
            v.put("logisticsData", lv);
        }
        return v;
    }

    int first(JSONObject p) {
        JSONObject c = byId("categories", p.getIntValue("cid"));
        if (c == null) {
            return 0;
        }
        return c.getIntValue("parent") == 0 ? c.getIntValue("id") : c.getIntValue("parent");
    }

    /** On-shelf products of a company that pass the test. */
    List<JSONObject> products(int companyId, Predicate<JSONObject> test) {
        return rows("products", p -> p.getIntValue("companyid") == companyId && p.getIntValue("state") == 1 && test.test(p));
    }

    JSONArray areas(List<JSONObject> products) {
        Set<String> areas = new java.util.LinkedHashSet<>();
        for (JSONObject p : products) {
            areas.add(p.getString("productionarea"));
        }
        return new JSONArray(new ArrayList<>(areas));
    }

    JSONObject categoryView(JSONObject c, int level) {
        int id = c.getIntValue("id");
        JSONObject v = new JSONObject();
        v.put("id", id);
        v.put("name", c.getString("name"));
        v.put("picture", c.getString("picture"));
        v.put("categotyLevel", level);
        v.put("productArea", areas(products(c.getIntValue("companyid"), p -> p.getIntValue("cid") == id || first(p) == id)));
        JSONArray second = new JSONArray();
        if (level == 1) {
            for (JSONObject s : rows("categories", x -> x.getIntValue("parent") == id)) {
                second.add(categoryView(s, 2));
            }
        }
        v.put("secondCategorys", second);
        return v;
    }

    JSONArray categories(int companyId) {
        company(companyId);
        JSONArray out = new JSONArray();
        for (JSONObject c : rows("categories", x -> x.getIntValue("companyid") == companyId && x.getIntValue("parent") == 0)) {
            out.add(categoryView(c, 1));
        }
        return out;
    }

    /** The promotion a product is in now: {activity, discount, item} or {activity, full reduction, null}. */
    JSONObject[] promo(JSONObject p) {
        int pid = p.getIntValue("id");
        for (JSONObject a : rows("activities", x -> x.getIntValue("companyid") == p.getIntValue("companyid"))) {
            JSONArray ds = a.getJSONArray("discounts");
            for (int i = 0; ds != null && i < ds.size(); i++) {
                JSONObject d = ds.getJSONObject(i);
                if (time(d.getString("enddate")) <= System.currentTimeMillis()) {
                    continue;
                }
                JSONArray items = d.getJSONArray("items");
                for (int j = 0; j < items.size(); j++) {
                    if (items.getJSONObject(j).getIntValue("pid") == pid) {
                        return new JSONObject[]{a, d, items.getJSONObject(j)};
                    }
                }
            }
            JSONArray fs = a.getJSONArray("fullreductions");
            for (int i = 0; fs != null && i < fs.size(); i++) {
                if (fs.getJSONObject(i).getJSONArray("pids").contains(pid)) {
                    return new JSONObject[]{a, fs.getJSONObject(i), null};
                }
            }
        }
        return null;
    }

    double unitPrice(JSONObject p) {
        JSONObject[] pr = promo(p);
        return pr != null && pr[2] != null ? pr[2].getDoubleValue("price") : p.getDoubleValue("promoteprice");
    }

    int maxBuy(JSONObject p) {
        JSONObject[] pr = promo(p);
        return pr != null && pr[2] != null ? pr[2].getIntValue("maxbuy") : 0;
    }

    /** A full-reduction rule: byAmount "满fullvalue元减reducevalue元", byNumber "满fullvalue件打reducevalue折". */
    static JSONObject fullView(JSONObject a, JSONObject f) {
        JSONObject v = new JSONObject();
        for (String k : new String[]{"id", "aftype", "fullvalue", "reducevalue"}) {
            v.put(k, f.get(k));
        }
        v.put("activityname", a.getString("activityname"));
        v.put("fullDesContent", fullText(f));
        return v;
    }

    static String fullText(JSONObject f) {
        java.text.DecimalFormat n = new java.text.DecimalFormat("0.##");
        String full = n.format(f.getDoubleValue("fullvalue"));
        String reduce = n.format(f.getDoubleValue("reducevalue"));
        return BYAMOUNT.equals(f.getString("aftype")) ? "满" + full + "元减" + reduce + "元" : "满" + full + "件打" + reduce + "折";
    }

    JSONObject productView(JSONObject p, int uid) {
        JSONObject v = new JSONObject();
        for (String k : new String[]{"id", "cid", "name", "state", "sale", "norms", "packnorms", "productionarea",
                "productioncompany", "standard", "remarks", "company", "costprice", "promoteprice", "originalprice", "stock"}) {
            v.put(k, p.get(k));
        }
        int pid = p.getIntValue("id");
        v.put("productSingleImageNames", p.getJSONArray("productSingleImageNames"));
        v.put("productDetailImageNames", p.getJSONArray("productDetailImageNames") == null ? new JSONArray() : p.getJSONArray("productDetailImageNames"));
        JSONObject cat = byId("categories", p.getIntValue("cid"));
        v.put("category", cat == null ? "" : cat.getString("name"));
        JSONArray ex = p.getJSONArray("exchanges");
        v.put("hasExchange", ex != null && !ex.isEmpty());
        JSONObject admin = byId("companies", p.getIntValue("companyid"));
        v.put("tbAdmin", admin == null ? null : companyView(admin));
        v.put("favoriteState", uid > 0 && find("favorites", f -> f.getIntValue("uid") == uid && f.getIntValue("pid") == pid) != null ? 1 : 0);
        v.put("activityid", 0);
        v.put("activitytype", "");
        v.put("discountMaxBuyNumber", 0);
        JSONObject[] pr = promo(p);
        if (pr != null) {
            v.put("activityid", pr[0].getIntValue("id"));
            if (pr[2] != null) {
                JSONObject d = new JSONObject();
                d.put("id", pr[1].getIntValue("id"));
                d.put("enddate", pr[1].getString("enddate"));
                v.put("activitytype", DISCOUNT);
                v.put("activityDiscount", d);
                v.put("activityTitleDes", "限时特价");
                v.put("activityprice", pr[2].getDoubleValue("price"));
                v.put("discountMaxBuyNumber", pr[2].getIntValue("maxbuy"));
            } else {
                v.put("activitytype", FULLREDUCTION);
                v.put("activityFullreduction", fullView(pr[0], pr[1]));
                v.put("activityTitleDes", fullText(pr[1]));
            }
        }
        return v;
    }

    /** An exchange add-on as the app shows it: sold at the exchange price, outside promotions. */
    JSONObject exchangeProductView(int pid, double price) {
        JSONObject v = productView(product(pid), 0);
        v.put("promoteprice", price);
        v.put("activityid", 0);
        v.put("activitytype", "");
        v.put("discountMaxBuyNumber", 0);
        for (String k : new String[]{"activityprice", "activityDiscount", "activityFullreduction", "activityTitleDes"}) {
            v.remove(k);
        }
        return v;
    }

    JSONObject exchangeDef(JSONObject main, int pid) {
        JSONArray ex = main.getJSONArray("exchanges");
        for (int i = 0; ex != null && i < ex.size(); i++) {
            if (ex.getJSONObject(i).getIntValue("pid") == pid) {
                return ex.getJSONObject(i);
            }
        }
        return null;
    }

    /** Page n (1-based, PAGE_SIZE rows) of a list; page 0 or less is the whole list. */
    static <T> List<T> slice(List<T> list, int page) {
        if (page <= 0) {
            return list;
        }
        int from = Math.min(list.size(), (page - 1) * PAGE_SIZE);
        return list.subList(from, Math.min(list.size(), from + PAGE_SIZE));
    }

    JSONArray productPage(List<JSONObject> products, Req r) {
        JSONArray out = new JSONArray();
        for (JSONObject p : slice(products, r.i("page"))) {
            out.add(productView(p, r.i("uid")));
        }
        return out;
    }

    static boolean matches(JSONObject p, String keyword) {
        if (keyword.isEmpty()) {
            return true;
        }
        for (String k : new String[]{"name", "productionarea", "productioncompany", "norms", "standard"}) {
            String v = p.getString(k);
            if (v != null && v.contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    JSONArray conditionProducts(Req r) {
        int firstCid = r.i("firstCid");
        int secondCid = r.i("secondCid");
        String area = r.s("area");
        String keyword = r.s("keyword");
        return productPage(products(r.i("companyID"), p -> (firstCid == 0 || first(p) == firstCid)
                && (secondCid == 0 || p.getIntValue("cid") == secondCid)
                && (area.isEmpty() || area.equals(p.getString("productionarea")))
                && matches(p, keyword)), r);
    }

    JSONArray categoryLevelProducts(Req r) {
        JSONObject c = byId("categories", r.i("cid"));
        if (c == null) {
            throw no("分类不存在");
        }
        int cid = c.getIntValue("id");
        boolean top = c.getIntValue("parent") == 0;
        return productPage(products(c.getIntValue("companyid"), p -> top ? first(p) == cid : p.getIntValue("cid") == cid), r);
    }

    JSONArray search(Req r) {
        int cid = r.i("cid");
        int secondCid = r.i("secondCid");
        String keyword = r.s("keyword");
        return productPage(products(r.i("companyId"), p -> (cid == 0 || first(p) == cid)
                && (secondCid == 0 || p.getIntValue("cid") == secondCid) && matches(p, keyword)), r);
    }

    JSONObject productDetail(int pid, int uid) {
        JSONObject p = product(pid);
        JSONObject u = uid > 0 ? byId("users", uid) : null;
        if (u != null && u.getIntValue("audittype") != -5) {
            t("browselogs").removeIf(o -> ((JSONObject) o).getIntValue("uid") == uid && ((JSONObject) o).getIntValue("pid") == pid);
            JSONObject log = new JSONObject();
            log.put("id", newId());
            log.put("uid", uid);
            log.put("pid", pid);
            log.put("time", now());
            t("browselogs").add(log);
        }
        return productView(p, uid);
    }

    JSONArray exchangeProducts(int pid) {
        JSONArray out = new JSONArray();
        JSONArray ex = product(pid).getJSONArray("exchanges");
        for (int i = 0; ex != null && i < ex.size(); i++) {
            if (product(ex.getJSONObject(i).getIntValue("pid")).getIntValue("state") == 1) {
                out.add(exchangeProductView(ex.getJSONObject(i).getIntValue("pid"), ex.getJSONObject(i).getDoubleValue("price")));
            }
        }
        return out;
    }

    JSONArray sameRecommend(int cid, int uid) {
        JSONObject c = byId("categories", cid);
        if (c == null) {
            return new JSONArray();
        }
        int top = c.getIntValue("parent") == 0 ? cid : c.getIntValue("parent");
        List<JSONObject> same = products(c.getIntValue("companyid"), p -> p.getIntValue("cid") == cid);
        same.addAll(products(c.getIntValue("companyid"), p -> p.getIntValue("cid") != cid && first(p) == top));
        JSONArray out = new JSONArray();
        for (JSONObject p : same) {
            out.add(productView(p, uid));
        }
        return out;
    }

    JSONArray banners(int companyId, int uid) {
        JSONArray out = new JSONArray();
        for (JSONObject b : rows("banners", x -> x.getIntValue("companyid") == companyId)) {
            JSONObject v = new JSONObject();
            v.put("imgpath", b.getString("imgpath"));
            v.put("imgtype", b.getString("imgtype"));
            v.put("imgid", b.getIntValue("imgid"));
            if ("product".equals(b.getString("imgtype"))) {
                v.put("product", productView(product(b.getIntValue("imgid")), uid));
            }
            out.add(v);
        }
        return out;
    }

    JSONObject activityView(JSONObject a, int uid) {
        JSONObject v = new JSONObject();
        v.put("id", a.getIntValue("id"));
        v.put("activityname", a.getString("activityname"));
        JSONArray discounts = new JSONArray();
        JSONArray ds = a.getJSONArray("discounts");
        for (int i = 0; ds != null && i < ds.size(); i++) {
            JSONObject d = ds.getJSONObject(i);
            if (time(d.getString("enddate")) <= System.currentTimeMillis()) {
                continue;
            }
            JSONObject dv = new JSONObject();
            dv.put("id", d.getIntValue("id"));
            dv.put("enddate", d.getString("enddate"));
            JSONArray list = new JSONArray();
            JSONArray items = d.getJSONArray("items");
            for (int j = 0; j < items.size(); j++) {
                JSONObject p = product(items.getJSONObject(j).getIntValue("pid"));
                if (p.getIntValue("state") == 1) {
                    list.add(productView(p, uid));
                }
            }
            dv.put("productList", list);
            discounts.add(dv);
        }
        JSONArray fulls = new JSONArray();
        JSONArray fs = a.getJSONArray("fullreductions");
        for (int i = 0; fs != null && i < fs.size(); i++) {
            JSONObject fv = fullView(a, fs.getJSONObject(i));
            JSONArray list = new JSONArray();
            JSONArray pids = fs.getJSONObject(i).getJSONArray("pids");
            for (int j = 0; j < pids.size(); j++) {
                JSONObject p = product(pids.getIntValue(j));
                if (p.getIntValue("state") == 1) {
                    list.add(productView(p, uid));
                }
            }
            fv.put("productList", list);
            fulls.add(fv);
        }
        v.put("activityDiscountList", discounts);
        v.put("activityFullList", fulls);
        return v;
    }

    JSONArray activities(int companyId, int uid) {
        JSONArray out = new JSONArray();
        for (JSONObject a : rows("activities", x -> x.getIntValue("companyid") == companyId)) {
            out.add(activityView(a, uid));
        }
        return out;
    }

    JSONObject activity(int id, int uid) {
        JSONObject a = byId("activities", id);
        if (a == null) {
            throw no("活动不存在");
        }
        return activityView(a, uid);
    }

    String collect(int pid, int uid) {
        JSONObject u = user(uid);
        product(pid);
        if (u.getIntValue("audittype") == -5) {
            throw no("请先登录");
        }
        JSONObject f = find("favorites", x -> x.getIntValue("uid") == uid && x.getIntValue("pid") == pid);
        if (f != null) {
            t("favorites").remove(f);
            return "0";
        }
        f = new JSONObject();
        f.put("id", newId());
        f.put("uid", uid);
        f.put("pid", pid);
        f.put("time", now());
        t("favorites").add(f);
        return "1";
    }

    /** Favorites or browse logs of a user, newest first, as {id, product}. */
    JSONArray userRows(String table, JSONObject u) {
        int uid = u.getIntValue("id");
        List<JSONObject> list = rows(table, x -> x.getIntValue("uid") == uid);
        JSONArray out = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            JSONObject o = list.get(list.size() - 1 - i);
            JSONObject v = new JSONObject();
            v.put("id", o.getIntValue("id"));
            v.put("time", o.getString("time"));
            v.put("product", productView(product(o.getIntValue("pid")), uid));
            out.add(v);
        }
        return out;
    }

    /** Removes rows by id (of uid when uid > 0), or every row of uid when ids is null. */
    String deleteRows(String table, List<Integer> ids, int uid) {
        if (ids != null && ids.isEmpty()) {
            throw no("请选择要删除的记录");
        }
        int before = t(table).size();
        t(table).removeIf(o -> {
            JSONObject x = (JSONObject) o;
            return (ids == null || ids.contains(x.getIntValue("id"))) && (uid == 0 || x.getIntValue("uid") == uid);
        });
        return String.valueOf(before - t(table).size());
    }

    // ---------------------------------------------------------------- cart

    String cartCount(int uid) {
        return String.valueOf(rows("carts", c -> c.getIntValue("uid") == uid).size());
    }

    JSONObject cartRow(JSONObject u, int pid) {
        int uid = u.getIntValue("id");
        JSONObject row = find("carts", c -> c.getIntValue("uid") == uid && c.getIntValue("pid") == pid);
        if (row == null) {
            throw no("购物车中没有该商品");
        }
        return row;
    }

    JSONObject ownRow(int id, int uid) {
        JSONObject row = byId("carts", id);
        if (row == null || row.getIntValue("uid") != uid) {
            throw no("购物车中没有该商品");
        }
        return row;
    }

    void checkBuy(JSONObject u, JSONObject p, int total) {
        if (u.getIntValue("audittype") == -5) {
            throw no("游客不能购买，请先登录");
        }
        if (p.getIntValue("companyid") != u.getIntValue("companyid")) {
            throw no("商品不属于本公司");
        }
        String name = p.getString("name");
        if (p.getIntValue("state") != 1) {
            throw no(name + "已下架");
        }
        if (total < 1) {
            throw no("商品数量不能小于1");
        }
        int stock = p.getIntValue("stock");
        if (stock <= 0) {
            throw no(name + "库存不足");
        }
        if (total > stock) {
            throw no(name + "库存不足，库存剩余" + stock);
        }
        int max = maxBuy(p);
        if (max > 0 && total > max) {
            throw no(name + "为活动商品，限购" + max + "件");
        }
    }

    /** Adds num of a product to the cart (merging with its row) and answers the cart count. */
    String addCart(JSONObject u, int pid, int num) {
        JSONObject p = product(pid);
        int uid = u.getIntValue("id");
        if (num < 1) {
            throw no("商品数量不能小于1");
        }
        JSONObject row = find("carts", c -> c.getIntValue("uid") == uid && c.getIntValue("pid") == pid);
        checkBuy(u, p, num + (row == null ? 0 : row.getIntValue("number")));
        if (row == null) {
            row = new JSONObject();
            row.put("id", newId());
            row.put("uid", uid);
            row.put("pid", pid);
            row.put("number", 0);
            row.put("exchanges", new JSONArray());
            t("carts").add(row);
        }
        row.put("number", row.getIntValue("number") + num);
        return cartCount(uid);
    }

    String setCartNumber(JSONObject row, int num) {
        checkBuy(user(row.getIntValue("uid")), product(row.getIntValue("pid")), num);
        row.put("number", num);
        return String.valueOf(num);
    }

    JSONObject exItemView(JSONObject main, JSONObject ex) {
        JSONObject def = exchangeDef(main, ex.getIntValue("pid"));
        JSONObject addon = product(ex.getIntValue("pid"));
        JSONObject v = new JSONObject();
        v.put("id", ex.getIntValue("id"));
        v.put("pid", addon.getIntValue("id"));
        v.put("number", ex.getIntValue("number"));
        v.put("exchangestate", 1);
        v.put("chosed", true);
        v.put("promoteprice", def.getDoubleValue("price"));
        v.put("originalprice", addon.getDoubleValue("promoteprice"));
        v.put("exchangeMaxNum", def.getIntValue("maxnum"));
        v.put("productname", addon.getString("name"));
        v.put("productionarea", addon.getString("productionarea"));
        v.put("packnorms", addon.getString("packnorms"));
        v.put("product", exchangeProductView(addon.getIntValue("id"), def.getDoubleValue("price")));
        return v;
    }

    JSONObject lineView(int id, JSONObject p, int number, JSONArray exchanges, int uid) {
        JSONObject v = new JSONObject();
        v.put("id", id);
        v.put("pid", p.getIntValue("id"));
        v.put("number", number);
        v.put("chosed", false);
        v.put("exchangestate", 0);
        v.put("promoteprice", unitPrice(p));
        v.put("originalprice", p.getDoubleValue("promoteprice"));
        v.put("productname", p.getString("name"));
        v.put("productionarea", p.getString("productionarea"));
        v.put("packnorms", p.getString("packnorms"));
        v.put("userMessage", "");
        v.put("product", productView(p, uid));
        JSONArray ex = new JSONArray();
        for (int i = 0; exchanges != null && i < exchanges.size(); i++) {
            ex.add(exItemView(p, exchanges.getJSONObject(i)));
        }
        v.put("exchangeItemList", ex);
        return v;
    }

    /** Lines grouped per store, as the TbAdminBean list the cart and confirm pages read. */
    JSONArray stores(List<Line> lines, int uid, boolean withTotals) {
        Map<Integer, List<Line>> byCompany = new LinkedHashMap<>();
        for (Line l : lines) {
            byCompany.computeIfAbsent(l.p().getIntValue("companyid"), x -> new ArrayList<>()).add(l);
        }
        JSONArray out = new JSONArray();
        for (Map.Entry<Integer, List<Line>> e : byCompany.entrySet()) {
            JSONObject s = companyView(company(e.getKey()));
            s.put("chosed", false);
            JSONArray items = new JSONArray();
            for (Line l : e.getValue()) {
                items.add(lineView(l.id(), l.p(), l.n(), l.ex(), uid));
            }
            s.put("orderItemList", items);
            if (withTotals) {
                s.put("totalAmount", price(e.getValue()).getDoubleValue("total"));
            }
            out.add(s);
        }
        return out;
    }

    record Line(int id, JSONObject p, int n, JSONArray ex, String message) {
    }

    Line line(JSONObject row, int number, int id) {
        return new Line(id, product(row.getIntValue("pid")), number, row.getJSONArray("exchanges"), "");
    }

    JSONArray cartView(JSONObject u) {
        int uid = u.getIntValue("id");
        List<Line> lines = new ArrayList<>();
        for (JSONObject row : rows("carts", c -> c.getIntValue("uid") == uid)) {
            lines.add(line(row, row.getIntValue("number"), row.getIntValue("id")));
        }
        return stores(lines, uid, false);
    }

    /** Prices lines: oriTotal before promotions, total after them, and the full reductions applied. */
    JSONObject price(List<Line> lines) {
        double ori = 0;
        double pay = 0;
        Map<Integer, double[]> sums = new LinkedHashMap<>();
        Map<Integer, JSONObject[]> rules = new LinkedHashMap<>();
        for (Line l : lines) {
            double unit = unitPrice(l.p());
            ori += l.p().getDoubleValue("promoteprice") * l.n();
            pay += unit * l.n();
            JSONObject[] pr = promo(l.p());
            if (pr != null && pr[2] == null) {
                int rid = pr[1].getIntValue("id");
                rules.put(rid, pr);
                double[] s = sums.computeIfAbsent(rid, x -> new double[2]);
                s[0] += unit * l.n();
                s[1] += l.n();
            }
            for (int i = 0; l.ex() != null && i < l.ex().size(); i++) {
                JSONObject ex = l.ex().getJSONObject(i);
                double exPrice = exchangeDef(l.p(), ex.getIntValue("pid")).getDoubleValue("price") * ex.getIntValue("number");
                ori += exPrice;
                pay += exPrice;
            }
        }
        JSONArray applied = new JSONArray();
        for (Map.Entry<Integer, double[]> e : sums.entrySet()) {
            JSONObject rule = rules.get(e.getKey())[1];
            double[] s = e.getValue();
            double off = 0;
            if (BYAMOUNT.equals(rule.getString("aftype")) && s[0] >= rule.getDoubleValue("fullvalue")) {
                off = rule.getDoubleValue("reducevalue");
            } else if (BYNUMBER.equals(rule.getString("aftype")) && s[1] >= rule.getDoubleValue("fullvalue")) {
                off = s[0] * (1 - rule.getDoubleValue("reducevalue") / 10);
            }
            if (off > 0) {
                pay -= off;
                JSONObject a = new JSONObject();
                a.put("activityid", rules.get(e.getKey())[0].getIntValue("id"));
                a.put("fullDesContent", fullText(rule));
                a.put("reduceamount", r2(off));
                applied.add(a);
            }
        }
        JSONObject out = new JSONObject();
        out.put("oriTotal", r2(ori));
        out.put("total", r2(Math.max(0, pay)));
        out.put("applied", applied);
        return out;
    }

    JSONObject countCart(Req r) {
        JSONObject u = user(r.i("uid"));
        List<Line> lines = new ArrayList<>();
        for (Map<String, String> row : r.rows("ois")) {
            JSONObject cart = byId("carts", num(row.get("id")));
            int number = num(row.get("number"));
            if (cart != null && cart.getIntValue("uid") == u.getIntValue("id")) {
                lines.add(line(cart, number, cart.getIntValue("id")));
            } else {
                lines.add(new Line(0, product(num(row.get("pid"))), number, null, ""));
            }
        }
        JSONObject pr = price(lines);
        JSONObject out = new JSONObject();
        out.put("totalMoney", pr.getDoubleValue("total"));
        out.put("totalOrderitemPrice", pr.getDoubleValue("oriTotal"));
        out.put("activityOiList", pr.getJSONArray("applied"));
        return out;
    }

    String deleteCartRows(Req r) {
        JSONObject u = user(r.i("uid"));
        List<Map<String, String>> rows = r.rows("ois");
        if (rows.isEmpty()) {
            throw no("请选择要删除的商品");
        }
        Set<Integer> ids = new HashSet<>();
        for (Map<String, String> row : rows) {
            ids.add(num(row.get("id")));
        }
        t("carts").removeIf(o -> ((JSONObject) o).getIntValue("uid") == u.getIntValue("id") && ids.contains(((JSONObject) o).getIntValue("id")));
        return cartCount(u.getIntValue("id"));
    }

    /** Buy again: adds what can still be bought, capped by stock and limits; answers the cart rows. */
    JSONArray addCartList(Req r) {
        JSONObject u = user(r.i("uid"));
        int uid = u.getIntValue("id");
        JSONArray out = new JSONArray();
        for (Map<String, String> row : r.rows("ois")) {
            JSONObject p = byId("products", num(row.get("pid")));
            if (p == null || p.getIntValue("state") != 1 || p.getIntValue("stock") <= 0) {
                continue;
            }
            JSONObject cart = find("carts", c -> c.getIntValue("uid") == uid && c.getIntValue("pid") == p.getIntValue("id"));
            int have = cart == null ? 0 : cart.getIntValue("number");
            int cap = p.getIntValue("stock");
            if (maxBuy(p) > 0) {
                cap = Math.min(cap, maxBuy(p));
            }
            int add = Math.min(Math.max(1, num(row.get("number"))), cap - have);
            if (add > 0) {
                addCart(u, p.getIntValue("id"), add);
            } else {
                checkBuy(u, p, have);
            }
            JSONObject now = cartRow(u, p.getIntValue("id"));
            out.add(lineView(now.getIntValue("id"), p, now.getIntValue("number"), now.getJSONArray("exchanges"), uid));
        }
        if (out.isEmpty()) {
            throw no("商品已下架或库存不足");
        }
        return out;
    }

    JSONArray exchangeChoices(int rowId) {
        JSONObject row = byId("carts", rowId);
        if (row == null) {
            throw no("购物车中没有该商品");
        }
        JSONObject main = product(row.getIntValue("pid"));
        JSONArray defs = main.getJSONArray("exchanges");
        JSONArray have = row.getJSONArray("exchanges");
        JSONArray out = new JSONArray();
        for (int i = 0; defs != null && i < defs.size(); i++) {
            JSONObject def = defs.getJSONObject(i);
            JSONObject addon = product(def.getIntValue("pid"));
            if (addon.getIntValue("state") != 1) {
                continue;
            }
            JSONObject cur = null;
            for (int j = 0; j < have.size(); j++) {
                if (have.getJSONObject(j).getIntValue("pid") == def.getIntValue("pid")) {
                    cur = have.getJSONObject(j);
                }
            }
            if (cur == null) {
                cur = new JSONObject();
                cur.put("id", 0);
                cur.put("pid", def.getIntValue("pid"));
                cur.put("number", 1);
            }
            JSONObject v = exItemView(main, cur);
            v.put("chosed", cur.getIntValue("id") != 0);
            out.add(v);
        }
        return out;
    }

    String setExchanges(Req r) {
        JSONObject row = byId("carts", r.i("mainOiid"));
        if (row == null) {
            throw no("购物车中没有该商品");
        }
        JSONObject main = product(row.getIntValue("pid"));
        JSONArray next = new JSONArray();
        next.addAll(row.getJSONArray("exchanges"));
        for (Map<String, String> o : r.rows("ois")) {
            int pid = num(o.get("pid"));
            JSONObject def = exchangeDef(main, pid);
            if (def == null) {
                throw no("该商品不能换购");
            }
            next.removeIf(x -> ((JSONObject) x).getIntValue("pid") == pid);
            if (!"true".equals(o.get("chosed"))) {
                continue;
            }
            JSONObject addon = product(pid);
            int n = num(o.get("number"));
            if (n < 1) {
                throw no("商品数量不能小于1");
            }
            if (addon.getIntValue("state") != 1 || n > addon.getIntValue("stock")) {
                throw no("换购商品" + addon.getString("name") + "库存不足");
            }
            if (def.getIntValue("maxnum") > 0 && n > def.getIntValue("maxnum")) {
                throw no("换购商品，限购" + def.getIntValue("maxnum") + "件");
            }
            JSONObject ex = new JSONObject();
            ex.put("id", o.containsKey("id") ? num(o.get("id")) : newId());
            ex.put("pid", pid);
            ex.put("number", n);
            next.add(ex);
        }
        row.put("exchanges", next);
        return String.valueOf(next.size());
    }

    // ---------------------------------------------------------------- orders

    void checkCanOrder(JSONObject u) {
        int audit = u.getIntValue("audittype");
        if (audit == -5) {
            throw no("游客不能下单，请先登录");
        }
        if (audit == 3) {
            throw no("证照已过期，请更新资质");
        }
        if (audit != 1) {
            throw no("资质还未审核通过");
        }
        if (expired(u.getString("cardduedate")) || expired(u.getString("manageduedate"))) {
            throw no("证照已过期，请更新资质");
        }
    }

    JSONObject orderConfirm(Req r) {
        List<Map<String, String>> rows = r.rows("ois");
        if (rows.isEmpty()) {
            throw no("请选择商品");
        }
        List<Line> lines = new ArrayList<>();
        int uid = 0;
        for (Map<String, String> o : rows) {
            JSONObject cart = o.containsKey("id") ? byId("carts", num(o.get("id"))) : null;
            JSONObject p = product(cart != null ? cart.getIntValue("pid") : num(o.get("pid")));
            int n = num(o.get("number"));
            if (p.getIntValue("state") != 1) {
                throw no(p.getString("name") + "已下架");
            }
            if (n < 1) {
                throw no("商品数量不能小于1");
            }
            if (cart != null) {
                uid = cart.getIntValue("uid");
                lines.add(line(cart, n, cart.getIntValue("id")));
            } else {
                uid = num(o.get("uid"));
                lines.add(new Line(newId(), p, n, null, ""));
            }
        }
        JSONObject pr = price(lines);
        JSONObject out = new JSONObject();
        out.put("total", pr.getDoubleValue("total"));
        out.put("oriTotal", pr.getDoubleValue("oriTotal"));
        out.put("admins", stores(lines, uid, true));
        return out;
    }

    String[] receiver(Req r) {
        String receiver = r.s("receiver");
        String address = r.s("address");
        if (receiver.isEmpty() || address.isEmpty()) {
            throw no("请完善收货人信息");
        }
        return new String[]{receiver, r.s("mobile"), address, r.s("post")};
    }

    void checkLines(JSONObject u, List<Line> lines) {
        Map<Integer, Integer> want = new LinkedHashMap<>();
        for (Line l : lines) {
            checkBuy(u, l.p(), l.n());
            for (int i = 0; l.ex() != null && i < l.ex().size(); i++) {
                JSONObject ex = l.ex().getJSONObject(i);
                want.merge(ex.getIntValue("pid"), ex.getIntValue("number"), Integer::sum);
            }
            want.merge(l.p().getIntValue("id"), l.n(), Integer::sum);
        }
        for (Map.Entry<Integer, Integer> e : want.entrySet()) {
            JSONObject p = product(e.getKey());
            if (p.getIntValue("state") != 1 || p.getIntValue("stock") < e.getValue()) {
                throw no("商品" + p.getString("name") + "库存不足");
            }
        }
    }

    /** A salesman checking out his customer's cart orders for that customer. */
    JSONObject cartOwner(JSONObject u, List<Map<String, String>> items) {
        JSONObject cart = items.isEmpty() ? null : byId("carts", num(items.get(0).get("id")));
        if (cart == null || !SALESMAN.equals(u.getString("ourcompanytype"))) {
            return u;
        }
        JSONObject owner = user(cart.getIntValue("uid"));
        return u.getString("id").equals(owner.getString("businessmenid")) ? owner : u;
    }

    JSONArray submitByCart(Req r) {
        List<Map<String, String>> items = r.rows("orderItems");
        JSONObject u = cartOwner(user(r.i("uid")), items);
        int uid = u.getIntValue("id");
        checkCanOrder(u);
        String[] to = receiver(r);
        if (items.isEmpty()) {
            throw no("请选择商品");
        }
        List<Line> lines = new ArrayList<>();
        List<JSONObject> used = new ArrayList<>();
        for (Map<String, String> o : items) {
            int id = num(o.get("id"));
            String message = o.getOrDefault("userMessage", "");
            JSONObject cart = byId("carts", id);
            if (cart != null && cart.getIntValue("uid") == uid) {
                used.add(cart);
                lines.add(new Line(id, product(cart.getIntValue("pid")), cart.getIntValue("number"), cart.getJSONArray("exchanges"), message));
            } else {
                throw no("订单商品不存在，请重新下单");
            }
        }
        checkLines(u, lines);
        JSONArray out = createOrders(u, lines, to);
        t("carts").removeAll(used);
        return out;
    }

    JSONArray submitByProduct(Req r) {
        JSONObject u = user(r.i("uid"));
        checkCanOrder(u);
        String[] to = receiver(r);
        JSONObject p = product(r.i("pid"));
        if (r.p.containsKey("itemPrice") && Math.abs(r.d("itemPrice") - unitPrice(p)) > 0.005) {
            throw no("商品价格已变动，请重新下单");
        }
        List<Line> lines = List.of(new Line(0, p, r.i("number"), null, r.s("userMessage")));
        checkLines(u, lines);
        return createOrders(u, lines, to);
    }

    JSONArray createOrders(JSONObject u, List<Line> lines, String[] to) {
        Map<Integer, List<Line>> byCompany = new LinkedHashMap<>();
        for (Line l : lines) {
            byCompany.computeIfAbsent(l.p().getIntValue("companyid"), x -> new ArrayList<>()).add(l);
        }
        JSONArray out = new JSONArray();
        for (List<Line> group : byCompany.values()) {
            JSONObject o = newOrder(newId(), u.getIntValue("id"), group, to, System.currentTimeMillis());
            stock(o, -1);
            out.add(orderView(o));
        }
        return out;
    }

    JSONObject orderItem(int oid, JSONObject p, int n, double unit, double original, int parent, String message) {
        JSONObject i = new JSONObject();
        i.put("id", newId());
        i.put("oid", oid);
        i.put("pid", p.getIntValue("id"));
        i.put("productname", p.getString("name"));
        i.put("productionarea", p.getString("productionarea"));
        i.put("packnorms", p.getString("packnorms"));
        i.put("number", n);
        i.put("promoteprice", unit);
        i.put("originalprice", original);
        i.put("status", "Buying");
        i.put("exchangestate", parent == 0 ? 0 : 1);
        i.put("parent", parent);
        i.put("userMessage", message);
        i.put("bargainPrice", 0);
        return i;
    }

    JSONObject newOrder(int oid, int uid, List<Line> lines, String[] to, long created) {
        JSONObject pr = price(lines);
        JSONObject o = new JSONObject();
        o.put("id", oid);
        o.put("uid", uid);
        o.put("companyid", lines.get(0).p().getIntValue("companyid"));
        o.put("ordercode", "YL" + fmt(created, "yyyyMMddHHmmss") + oid);
        o.put("status", "waitPay");
        o.put("createdate", fmt(created, "yyyy-MM-dd HH:mm:ss"));
        o.put("total", pr.getDoubleValue("total"));
        o.put("activitytotal", r2(pr.getDoubleValue("oriTotal") - pr.getDoubleValue("total")));
        o.put("receiver", to[0]);
        o.put("mobile", to[1]);
        o.put("address", to[2]);
        o.put("post", to[3]);
        o.put("paytype", "");
        o.put("expresscompany", "");
        o.put("expressordercode", "");
        JSONArray items = new JSONArray();
        for (Line l : lines) {
            JSONObject main = orderItem(oid, l.p(), l.n(), unitPrice(l.p()), l.p().getDoubleValue("promoteprice"), 0, l.message());
            items.add(main);
            for (int i = 0; l.ex() != null && i < l.ex().size(); i++) {
                JSONObject ex = l.ex().getJSONObject(i);
                JSONObject addon = product(ex.getIntValue("pid"));
                items.add(orderItem(oid, addon, ex.getIntValue("number"), exchangeDef(l.p(), ex.getIntValue("pid")).getDoubleValue("price"),
                        addon.getDoubleValue("promoteprice"), main.getIntValue("id"), l.message()));
            }
        }
        o.put("items", items);
        t("orders").add(o);
        return o;
    }

    void seedOrder(JSONObject s) {
        List<Line> lines = new ArrayList<>();
        JSONArray items = s.getJSONArray("items");
        for (int i = 0; i < items.size(); i++) {
            JSONObject it = items.getJSONObject(i);
            JSONArray ex = new JSONArray();
            JSONArray sx = it.getJSONArray("exchanges");
            for (int j = 0; sx != null && j < sx.size(); j++) {
                ex.add(sx.getJSONObject(j));
            }
            lines.add(new Line(0, product(it.getIntValue("pid")), it.getIntValue("number"), ex, ""));
        }
        long day = 24 * 3600 * 1000L;
        long created = System.currentTimeMillis() - s.getIntValue("daysago") * day;
        JSONObject o = newOrder(s.containsKey("id") ? s.getIntValue("id") : newId(), s.getIntValue("uid"), lines, new String[]{s.getString("receiver"), s.getString("mobile"),
                s.getString("address"), "000000"}, created);
        for (String k : new String[]{"status", "paytype", "expresscompany", "expressordercode"}) {
            if (s.containsKey(k)) {
                o.put(k, s.getString(k));
            }
        }
        if (s.containsKey("finishdaysago")) {
            o.put("finishdate", fmt(System.currentTimeMillis() - s.getIntValue("finishdaysago") * day, "yyyy-MM-dd HH:mm:ss"));
        }
    }

    void stock(JSONObject o, int sign) {
        JSONArray items = o.getJSONArray("items");
        for (int i = 0; i < items.size(); i++) {
            JSONObject it = items.getJSONObject(i);
            JSONObject p = product(it.getIntValue("pid"));
            p.put("stock", p.getIntValue("stock") + sign * it.getIntValue("number"));
            p.put("sale", Math.max(0, p.getIntValue("sale") - sign * it.getIntValue("number")));
        }
    }

    JSONObject itemView(JSONObject it) {
        JSONObject v = new JSONObject();
        for (String k : new String[]{"id", "oid", "pid", "productname", "productionarea", "packnorms", "number", "promoteprice",
                "originalprice", "status", "exchangestate", "userMessage", "bargainPrice"}) {
            v.put(k, it.get(k));
        }
        if (it.getIntValue("parent") != 0) {
            JSONObject def = exchangeDef(product(item(it.getIntValue("parent")).getIntValue("pid")), it.getIntValue("pid"));
            v.put("product", exchangeProductView(it.getIntValue("pid"), it.getDoubleValue("promoteprice")));
            v.put("exchangeMaxNum", def == null ? 0 : def.getIntValue("maxnum"));
        } else {
            v.put("product", productView(product(it.getIntValue("pid")), 0));
        }
        return v;
    }

    JSONObject item(int oiid) {
        for (JSONObject o : rows("orders", x -> true)) {
            JSONArray items = o.getJSONArray("items");
            for (int i = 0; i < items.size(); i++) {
                if (items.getJSONObject(i).getIntValue("id") == oiid) {
                    return items.getJSONObject(i);
                }
            }
        }
        throw no("订单商品不存在");
    }

    JSONObject orderView(JSONObject o) {
        JSONObject v = new JSONObject();
        for (String k : new String[]{"id", "uid", "ordercode", "status", "createdate", "total", "activitytotal", "post", "receiver",
                "mobile", "address", "paytype", "expresscompany", "expressordercode"}) {
            v.put(k, o.get(k));
        }
        v.put("bargainType", bargainType(o));
        v.put("tbAdmin", companyView(company(o.getIntValue("companyid"))));
        JSONArray items = o.getJSONArray("items");
        JSONArray out = new JSONArray();
        for (int i = 0; i < items.size(); i++) {
            JSONObject it = items.getJSONObject(i);
            if (it.getIntValue("parent") != 0) {
                continue;
            }
            JSONObject iv = itemView(it);
            JSONArray ex = new JSONArray();
            for (int j = 0; j < items.size(); j++) {
                if (items.getJSONObject(j).getIntValue("parent") == it.getIntValue("id")) {
                    ex.add(itemView(items.getJSONObject(j)));
                }
            }
            iv.put("exchangeItemList", ex);
            out.add(iv);
        }
        v.put("orderItems", out);
        return v;
    }

    JSONArray ordersView(List<Map<String, String>> ids) {
        if (ids.isEmpty()) {
            throw no("订单不存在");
        }
        JSONArray out = new JSONArray();
        for (Map<String, String> id : ids) {
            out.add(orderView(order(num(id.get("id")))));
        }
        return out;
    }

    void expireUnpaid() {
        long limit = System.currentTimeMillis() - CANCEL_MILLIS;
        for (JSONObject o : rows("orders", x -> "waitPay".equals(x.getString("status")) && time(x.getString("createdate")) < limit)) {
            cancelOrder(o, true);
        }
    }

    String cancelOrder(JSONObject o, boolean automatic) {
        String status = o.getString("status");
        if ("payCancel".equals(status)) {
            return "payCancel";
        }
        if (!"waitPay".equals(status)) {
            throw no("订单已支付，不能取消");
        }
        o.put("status", "payCancel");
        stock(o, 1);
        if (automatic && chat != null) {
            chat.notice(o.getIntValue("companyid"), o.getIntValue("uid"), "订单" + o.getString("ordercode") + "超时未支付，已自动取消");
        }
        return "payCancel";
    }

    String confirmReceipt(JSONObject o) {
        String status = o.getString("status");
        if ("finish".equals(status)) {
            return status;
        }
        if (!"waitConfirm".equals(status)) {
            throw no("订单尚未发货，不能确认收货");
        }
        o.put("status", "finish");
        o.put("finishdate", now());
        return "finish";
    }

    JSONObject orderSizes(JSONObject u) {
        int uid = u.getIntValue("id");
        JSONObject out = new JSONObject();
        for (String s : new String[]{"waitPay", "waitDelivery", "waitConfirm"}) {
            out.put(s, rows("orders", o -> o.getIntValue("uid") == uid && s.equals(o.getString("status"))).size());
        }
        out.put("refunding", rows("refunds", x -> x.getIntValue("uid") == uid && x.getIntValue("parent") == 0
                && List.of(ACTIVE_REFUND).contains(x.getString("status"))).size());
        return out;
    }

    static List<JSONObject> newestFirst(List<JSONObject> orders) {
        orders.sort(java.util.Comparator.comparing((JSONObject o) -> o.getString("createdate"))
                .thenComparingInt(o -> o.getIntValue("id")).reversed());
        return orders;
    }

    JSONArray orderList(Req r) {
        int uid = user(r.i("uid")).getIntValue("id");
        String status = r.s("status");
        List<JSONObject> list = newestFirst(rows("orders", o -> o.getIntValue("uid") == uid && (status.isEmpty() || status.equals(o.getString("status")))));
        JSONArray out = new JSONArray();
        for (JSONObject o : slice(list, r.i("page"))) {
            out.add(orderView(o));
        }
        return out;
    }

    JSONArray searchOrder(Req r) {
        int uid = user(r.i("uid")).getIntValue("id");
        String q = r.s("search");
        List<JSONObject> list = rows("orders", o -> o.getIntValue("uid") == uid && (q.isEmpty() || o.getString("ordercode").contains(q)
                || o.getJSONArray("items").stream().anyMatch(i -> ((JSONObject) i).getString("productname").contains(q))));
        newestFirst(list);
        JSONArray out = new JSONArray();
        for (JSONObject o : list) {
            out.add(orderView(o));
        }
        return out;
    }

    // ---------------------------------------------------------------- payment

    JSONObject payable(String code, double amount) {
        JSONObject o = find("orders", x -> code.equals(x.getString("ordercode")));
        if (o == null) {
            throw no("订单不存在");
        }
        if ("payCancel".equals(o.getString("status"))) {
            throw no("订单已取消");
        }
        if (!"waitPay".equals(o.getString("status"))) {
            throw no("订单已支付");
        }
        if (amount + 0.011 < o.getDoubleValue("total")) {
            throw no("支付金额与订单金额不符");
        }
        return o;
    }

    String sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(payKey, "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static String enc(String s) {
        return java.net.URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    String alipayOrderString(Req r) {
        JSONObject o = payable(r.s("outTradeNo"), r.d("totalAmount"));
        JSONObject biz = new JSONObject(new LinkedHashMap<>());
        biz.put("out_trade_no", o.getString("ordercode"));
        biz.put("total_amount", String.format("%.2f", o.getDoubleValue("total")));
        biz.put("subject", r.s("subject"));
        biz.put("body", r.s("body"));
        biz.put("product_code", r.s("productCode"));
        biz.put("timeout_express", "60m");
        Map<String, String> p = new TreeMap<>();
        p.put("app_id", r.s("appId"));
        p.put("biz_content", biz.toJSONString());
        p.put("charset", "utf-8");
        p.put("format", "json");
        p.put("method", "alipay.trade.app.pay");
        // The string declares sign_type RSA2, which at Alipay means a SHA256withRSA signature made
        // with the merchant's private key, whereas this stub signs with HMAC-SHA256 under a key
        // drawn at random for each Store instance, so Alipay itself could not verify the sign
        // appended below.
        p.put("sign_type", "RSA2");
        p.put("timestamp", now());
        p.put("version", "1.0");
        StringBuilder plain = new StringBuilder();
        StringBuilder encoded = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) {
            plain.append(plain.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
            encoded.append(encoded.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(enc(e.getValue()));
        }
        return encoded + "&sign=" + enc(sign(plain.toString()));
    }

    /**
     * WeChat Pay's unified order is a request to WeChat's servers, which answer with the
     * prepay_id, whereas this stub makes the merchant number, prepay_id and nonce itself and puts
     * a value derived from payKey, not a merchant API key, into the key of the MD5 second sign.
     */
    JSONObject wechatOrder(Req r) {
        JSONObject o = payable(r.s("out_trade_no"), r.d("total_fee") / 100.0);
        String nonce = md5(o.getString("ordercode") + System.nanoTime());
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String mch = String.format("19%08d", o.getIntValue("companyid"));
        String prepay = "wx" + fmt(System.currentTimeMillis(), "ddHHmmss") + md5(nonce).substring(0, 24);
        JSONObject v = new JSONObject();
        v.put("appid", r.s("appID"));
        v.put("mch_id", mch);
        v.put("prepay_id", prepay);
        v.put("nonce_str", nonce);
        v.put("timestamp", timestamp);
        v.put("secondsign", md5("appid=" + r.s("appID") + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + mch
                + "&prepayid=" + prepay + "&timestamp=" + timestamp + "&key=" + sign(mch)).toUpperCase());
        return v;
    }

    String billPay(String code, double amount) {
        JSONObject o = find("orders", x -> code.equals(x.getString("ordercode")));
        if (o == null) {
            throw no("订单不存在");
        }
        JSONObject u = user(o.getIntValue("uid"));
        if (u.getIntValue("usertype") != 1) {
            throw no("非账期客户，不能使用账期支付");
        }
        checkCanOrder(u);
        payable(code, amount);
        o.put("status", "waitDelivery");
        o.put("paytype", "bill");
        o.put("paydate", now());
        if (chat != null) {
            chat.notice(o.getIntValue("companyid"), u.getIntValue("id"), "订单" + code + "已通过账期支付，等待发货");
        }
        return "waitDelivery";
    }

    // ---------------------------------------------------------------- bargains

    int bargainType(JSONObject o) {
        int oid = o.getIntValue("id");
        List<JSONObject> list = rows("bargains", b -> b.getIntValue("oid") == oid);
        return list.isEmpty() ? -1 : list.get(list.size() - 1).getIntValue("audittype");
    }

    String submitBargain(Req r) {
        List<Map<String, String>> rows = r.rows("orderItems");
        if (rows.isEmpty()) {
            throw no("请选择议价商品");
        }
        JSONObject o = order(item(num(rows.get(0).get("id"))).getIntValue("oid"));
        if (!"waitPay".equals(o.getString("status"))) {
            throw no("订单当前状态不能议价");
        }
        Map<JSONObject, Double> changed = new LinkedHashMap<>();
        for (Map<String, String> row : rows) {
            JSONObject it = item(num(row.get("id")));
            if (it.getIntValue("oid") != o.getIntValue("id")) {
                throw no("议价商品不属于同一订单");
            }
            double price = row.get("bargainPrice") == null ? 0 : Double.parseDouble(row.get("bargainPrice"));
            if (price > 0 && it.getIntValue("parent") == 0) {
                changed.put(it, price);
            }
        }
        if (changed.isEmpty()) {
            throw no("没有修改任何商品的价格");
        }
        int oid = o.getIntValue("id");
        t("bargains").removeIf(b -> ((JSONObject) b).getIntValue("oid") == oid);
        for (Map.Entry<JSONObject, Double> c : changed.entrySet()) {
            c.getKey().put("bargainPrice", c.getValue());
            JSONObject b = new JSONObject();
            b.put("id", newId());
            b.put("oid", oid);
            b.put("oiid", c.getKey().getIntValue("id"));
            b.put("negotiatedprice", c.getValue());
            b.put("remarks", r.s("message"));
            b.put("audittype", 0);
            b.put("createdate", now());
            t("bargains").add(b);
        }
        return "0";
    }

    JSONArray bargains(JSONObject o) {
        JSONArray out = new JSONArray();
        for (JSONObject b : rows("bargains", x -> x.getIntValue("oid") == o.getIntValue("id"))) {
            JSONObject it = item(b.getIntValue("oiid"));
            JSONObject p = product(it.getIntValue("pid"));
            JSONObject v = new JSONObject();
            v.put("id", b.getIntValue("id"));
            v.put("oid", o.getIntValue("id"));
            v.put("ordercode", o.getString("ordercode"));
            v.put("oiid", it.getIntValue("id"));
            v.put("companyid", o.getIntValue("companyid"));
            v.put("pid", p.getIntValue("id"));
            v.put("productname", p.getString("name"));
            v.put("norms", p.getString("norms"));
            v.put("packnorms", p.getString("packnorms"));
            v.put("nubmer", it.getIntValue("number"));
            v.put("productionarea", p.getString("productionarea"));
            v.put("promoteprice", it.getDoubleValue("promoteprice"));
            v.put("negotiatedprice", b.getDoubleValue("negotiatedprice"));
            v.put("remarks", b.getString("remarks"));
            v.put("audittype", b.getIntValue("audittype"));
            v.put("auditString", b.getIntValue("audittype") == 0 ? "待审核" : "已审核");
            v.put("createTimeStart", b.getString("createdate"));
            v.put("oitem", itemView(it));
            out.add(v);
        }
        return out;
    }

    // ---------------------------------------------------------------- refunds

    boolean refundOpen(JSONObject o) {
        String status = o.getString("status");
        if ("waitDelivery".equals(status) || "waitConfirm".equals(status)) {
            return true;
        }
        if (!"finish".equals(status)) {
            return false;
        }
        int days = company(o.getIntValue("companyid")).getIntValue("refunddays");
        return System.currentTimeMillis() <= time(o.getString("finishdate")) + days * 24 * 3600 * 1000L;
    }

    JSONObject refundView(JSONObject rf) {
        JSONObject v = new JSONObject();
        for (String k : new String[]{"id", "type", "status", "refundamount", "cause", "remarks", "createdate", "expresscompany", "expressordercode"}) {
            v.put(k, rf.get(k));
        }
        v.put("orderitem", itemView(item(rf.getIntValue("oiid"))));
        JSONArray ex = new JSONArray();
        for (JSONObject sub : rows("refunds", x -> x.getIntValue("parent") == rf.getIntValue("id"))) {
            ex.add(refundView(sub));
        }
        v.put("exRefundList", ex);
        return v;
    }

    JSONObject refundInfo(JSONObject it) {
        List<JSONObject> list = rows("refunds", x -> x.getIntValue("oiid") == it.getIntValue("id") && !"cancel".equals(x.getString("status")));
        if (!list.isEmpty()) {
            return refundView(list.get(list.size() - 1));
        }
        JSONObject v = new JSONObject();
        v.put("id", 0);
        v.put("status", "");
        v.put("refundamount", r2(it.getDoubleValue("promoteprice") * it.getIntValue("number")));
        v.put("orderitem", itemView(it));
        JSONArray ex = new JSONArray();
        JSONArray items = order(it.getIntValue("oid")).getJSONArray("items");
        for (int i = 0; i < items.size(); i++) {
            JSONObject sub = items.getJSONObject(i);
            if (sub.getIntValue("parent") == it.getIntValue("id")) {
                JSONObject sv = new JSONObject();
                sv.put("id", 0);
                sv.put("status", "");
                sv.put("refundamount", r2(sub.getDoubleValue("promoteprice") * sub.getIntValue("number")));
                sv.put("orderitem", itemView(sub));
                sv.put("exRefundList", new JSONArray());
                ex.add(sv);
            }
        }
        v.put("exRefundList", ex);
        return v;
    }

    JSONObject newRefund(JSONObject it, JSONObject o, int type, String cause, String remarks, int parent) {
        JSONObject rf = new JSONObject();
        rf.put("id", newId());
        rf.put("uid", o.getIntValue("uid"));
        rf.put("oid", o.getIntValue("id"));
        rf.put("oiid", it.getIntValue("id"));
        rf.put("parent", parent);
        rf.put("type", type);
        rf.put("status", type == 0 ? "waitReturnGoods" : "waitHandle");
        rf.put("cause", cause);
        rf.put("remarks", remarks);
        rf.put("refundamount", r2(it.getDoubleValue("promoteprice") * it.getIntValue("number")));
        rf.put("createdate", now());
        rf.put("expresscompany", "");
        rf.put("expressordercode", "");
        it.put("status", "waitRefund");
        t("refunds").add(rf);
        return rf;
    }

    JSONObject submitRefund(Req r) {
        JSONObject it = item(r.i("orderitemId"));
        JSONObject o = order(it.getIntValue("oid"));
        if (o.getIntValue("uid") != r.i("uid")) {
            throw no("订单不属于该用户");
        }
        if (it.getIntValue("parent") != 0) {
            throw no("换购商品随主商品一起退款");
        }
        if (!refundOpen(o)) {
            throw no("该订单已超过可退款的时限，如有需要请联系商家");
        }
        String status = it.getString("status");
        if (!"Buying".equals(status) && !"RefundRefuse".equals(status)) {
            throw no("该商品已申请售后");
        }
        int type = r.i("type") == 0 ? 0 : 1;
        if (type == 0 && "waitDelivery".equals(o.getString("status"))) {
            throw no("订单未发货，请申请仅退款");
        }
        if (r.s("cause").isEmpty()) {
            throw no("请选择退款原因");
        }
        JSONObject rf = newRefund(it, o, type, r.s("cause"), r.s("remarks"), 0);
        JSONArray items = o.getJSONArray("items");
        for (int i = 0; i < items.size(); i++) {
            JSONObject sub = items.getJSONObject(i);
            if (sub.getIntValue("parent") == it.getIntValue("id") && !"RefundFinish".equals(sub.getString("status"))) {
                newRefund(sub, o, type, r.s("cause"), r.s("remarks"), rf.getIntValue("id"));
            }
        }
        return refundView(rf);
    }

    String cancelRefunds(int uid, List<Integer> ids) {
        int done = 0;
        for (int id : ids) {
            JSONObject rf = byId("refunds", id);
            if (rf == null || rf.getIntValue("uid") != uid) {
                throw no("退款单不存在");
            }
            List<JSONObject> all = rows("refunds", x -> x.getIntValue("id") == id || x.getIntValue("parent") == id);
            for (JSONObject x : all) {
                String s = x.getString("status");
                if ("waitHandle".equals(s) || "waitReturnGoods".equals(s)) {
                    x.put("status", "cancel");
                    item(x.getIntValue("oiid")).put("status", "Buying");
                    done++;
                }
            }
        }
        if (done == 0) {
            throw no("退款已处理，不能取消");
        }
        return String.valueOf(done);
    }

    JSONObject refundExpress(Req r) {
        JSONObject rf = byId("refunds", r.i("rid"));
        if (rf == null) {
            throw no("退款单不存在");
        }
        if (rf.getIntValue("type") != 0) {
            throw no("仅退款不需要退货");
        }
        if (!"waitReturnGoods".equals(rf.getString("status"))) {
            throw no("退款单当前状态不能填写物流");
        }
        if (r.s("expresscompany").isEmpty() || r.s("expressordercode").isEmpty()) {
            throw no("请填写物流公司和单号");
        }
        for (JSONObject x : rows("refunds", y -> y.getIntValue("id") == rf.getIntValue("id") || y.getIntValue("parent") == rf.getIntValue("id"))) {
            x.put("expresscompany", r.s("expresscompany"));
            x.put("expressordercode", r.s("expressordercode"));
            x.put("status", "waitRefund");
        }
        return refundView(rf);
    }

    JSONArray myRefunds(JSONObject u) {
        List<JSONObject> list = rows("refunds", x -> x.getIntValue("uid") == u.getIntValue("id") && x.getIntValue("parent") == 0);
        java.util.Collections.reverse(list);
        JSONArray out = new JSONArray();
        for (JSONObject rf : list) {
            out.add(refundView(rf));
        }
        return out;
    }

    // ---------------------------------------------------------------- addresses, avatar, salesman, chat

    JSONArray addresses(int uid) {
        JSONArray out = new JSONArray();
        for (JSONObject a : rows("addresses", x -> x.getIntValue("uid") == uid)) {
            JSONObject v = new JSONObject();
            for (String k : new String[]{"id", "addressee", "telephone", "fuzzyAddress", "detailedAddress", "defaul"}) {
                v.put(k, a.get(k));
            }
            out.add(v);
        }
        return out;
    }

    JSONObject ownAddress(int id, int uid) {
        JSONObject a = byId("addresses", id);
        if (a == null || a.getIntValue("uid") != uid) {
            throw no("地址不存在");
        }
        return a;
    }

    JSONArray saveAddress(Req r, JSONObject a) {
        JSONObject u = user(r.i("uid"));
        int uid = u.getIntValue("id");
        if (u.getIntValue("audittype") == -5) {
            throw no("请先登录");
        }
        for (String k : new String[]{"addressee", "telephone", "fuzzyAddress", "detailedAddress"}) {
            if (r.s(k).isEmpty()) {
                throw no("请完善地址信息");
            }
        }
        if (a == null) {
            a = new JSONObject();
            a.put("id", newId());
            a.put("uid", uid);
            t("addresses").add(a);
        }
        for (String k : new String[]{"addressee", "telephone", "fuzzyAddress", "detailedAddress"}) {
            a.put(k, r.s(k));
        }
        boolean only = rows("addresses", x -> x.getIntValue("uid") == uid).size() == 1;
        a.put("defaul", r.i("defaul") == 1 || only ? 1 : 0);
        if (a.getIntValue("defaul") == 1) {
            int id = a.getIntValue("id");
            rows("addresses", x -> x.getIntValue("uid") == uid && x.getIntValue("id") != id).forEach(x -> x.put("defaul", 0));
        }
        return addresses(uid);
    }

    JSONArray deleteAddress(JSONObject a) {
        int uid = a.getIntValue("uid");
        t("addresses").remove(a);
        List<JSONObject> rest = rows("addresses", x -> x.getIntValue("uid") == uid);
        if (a.getIntValue("defaul") == 1 && !rest.isEmpty()) {
            rest.get(0).put("defaul", 1);
        }
        return addresses(uid);
    }

    JSONObject avatar(Req r) {
        JSONObject u = user(r.i("uid"));
        Upload up = r.files.get("files");
        if (up == null || up.bytes().length == 0) {
            throw no("请选择头像图片");
        }
        u.put("avatarname", save("avatar/user", "u" + u.getIntValue("id"), up));
        return userView(u, true);
    }

    JSONArray customers(int companyId, String salesmanName) {
        JSONObject s = find("users", x -> x.getIntValue("companyid") == companyId && SALESMAN.equals(x.getString("ourcompanytype"))
                && salesmanName.equals(x.getString("fullname")));
        if (s == null) {
            throw no("业务员不存在");
        }
        String sid = s.getString("id");
        JSONArray out = new JSONArray();
        for (JSONObject c : rows("users", x -> x.getIntValue("companyid") == companyId && !SALESMAN.equals(x.getString("ourcompanytype"))
                && (sid.equals(x.getString("businessmenid")) || salesmanName.equals(x.getString("businessmen"))))) {
            out.add(userView(c, false));
        }
        return out;
    }

    /** Records a chat message; sender "user" or "store". Answers the stored note. */
    synchronized JSONObject note(int uid, int companyId, String sender, String type, String content) {
        JSONObject u = user(uid);
        if (u.getIntValue("companyid") != companyId) {
            throw no("用户不属于该店铺");
        }
        if (!"text".equals(type) && !"picture".equals(type)) {
            throw no("消息类型错误");
        }
        if (content == null || content.isEmpty()) {
            throw no("消息内容为空");
        }
        JSONObject n = new JSONObject(new LinkedHashMap<>());
        boolean fromUser = "user".equals(sender);
        n.put("from", String.valueOf(fromUser ? uid : companyId));
        n.put("to", String.valueOf(fromUser ? companyId : uid));
        n.put("content", content);
        n.put("type", type);
        n.put("time", now());
        JSONObject stored = new JSONObject(new LinkedHashMap<>(n));
        stored.put("uid", uid);
        stored.put("companyid", companyId);
        t("notes").add(stored);
        return n;
    }

    String chatPicture(Req r) {
        JSONObject u = user(r.i("uid"));
        Upload up = r.files.get("picture");
        if (up == null || up.bytes().length == 0) {
            throw no("请选择图片");
        }
        int companyId = r.s("serviceId").isEmpty() ? u.getIntValue("companyid") : r.i("serviceId");
        String name = save("sendPicture", "c" + u.getIntValue("id"), up);
        JSONObject n = note(u.getIntValue("id"), companyId, "user", "picture", name);
        if (chat != null) {
            chat.deliver(n, true);
        }
        return name;
    }

    JSONArray talkNotes(int uid, int companyId) {
        user(uid);
        JSONArray out = new JSONArray();
        for (JSONObject n : rows("notes", x -> x.getIntValue("uid") == uid && x.getIntValue("companyid") == companyId)) {
            JSONObject v = new JSONObject(new LinkedHashMap<>());
            for (String k : new String[]{"from", "to", "content", "type", "time"}) {
                v.put(k, n.get(k));
            }
            out.add(v);
        }
        return out;
    }

    /** The APK file the update dialog downloads, or null when no such package is offered. */
    byte[] apk(int companyId, String name) {
        JSONObject v = find("appVersions", x -> x.getIntValue("companyid") == companyId && name.equals(x.getString("packagename")));
        // An APK is a ZIP archive, whereas this stub answers a short UTF-8 text naming the package
        // and its version code, so the bytes are not an installable package.
        return v == null ? null : ("stub apk " + name + " version " + v.getIntValue("versioncode") + "\n").getBytes(StandardCharsets.UTF_8);
    }
}
