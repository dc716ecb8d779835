/*
 * Wraps each server endpoint the app calls in a static method that packs its arguments into a
 * fresh HashMap of named parameters. It then passes that map, an endpoint name string and the
 * caller's callback to HttpRequestManage. Most methods use getRequest, file uploads use
 * multipartRequest, and five methods near the end use requestNoThread. Lists are flattened into
 * indexed keys such as ois[0].pid, so one map can carry many items. No state is shared between
 * calls, and every method returns void, so results reach the caller only through the callback.
 */
package com.syderen.drugshop.data;

import com.app.baseframe.http.HttpRequestManage;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 在这里获取Network获取的参数,再调用封装好的请求方式
 */

public class HttpDataRequest {

    /**
     * 闪屏页，启动接口 appConnect
     *
     * @param callback
     */
    public static void SplashConnect(HttpRequestManage.httpCallback callback) {

        // The map stays empty, so this method sends appConnect no parameters of its own.
        HashMap<String, Object> map = new HashMap<>();
        HttpRequestManage.getRequest("appConnect", map, callback);
    }


    /**
     * 用户注册 appRegister
     *
     * @param name
     * @param password
     * @param companyName
     * @param callback
     */
    public static void userRegister(String name, String password, String companyName, HttpRequestManage.httpCallback callback) {

        // Registration sends the company as the text companyName, whereas the login methods below
        // send a numeric companyID. The user name goes under the capitalised key Name in both.
        HashMap<String, Object> map = new HashMap<>();
        map.put("Name", name);
        map.put("password", password);
        map.put("companyName", companyName);
        HttpRequestManage.getRequest("appRegister", map, callback);
    }


    /**
     * 用户登陆 appUserLogin
     *
     * @param name
     * @param password
     * @param companyID
     * @param callback
     */
    public static void userLogin(String name, String password, int companyID, HttpRequestManage.httpCallback callback) {
        // companyID is boxed to an Integer when stored, as is every int value in these maps,
        // because the map holds Object values.
        HashMap<String, Object> map = new HashMap<>();
        map.put("Name", name);
        map.put("password", password);
        map.put("companyID", companyID);
        HttpRequestManage.getRequest("appUserLogin", map, callback);
    }

    /**
     * Unlike userLogin, no name or password is put in the map; companyID is the only parameter
     * sent to touristLogin.
     */
    public static void touristLogin(int companyID, HttpRequestManage.httpCallback callback) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("companyID", companyID);
        HttpRequestManage.getRequest("touristLogin", map, callback);
    }


    /**
     * 按特定公司登录 appUserLoginInCompany
     * @param companyID
     * @param userName
     * @param password
     * @param callback
     */
    public static void userLoginCompany(int companyID, String userName, String password, HttpRequestManage.httpCallback callback) {
        // Sends the same three values as userLogin to a different endpoint. HashMap keeps no
        // insertion order, so the order of these put calls does not fix any order of the
        // parameters.
        HashMap<String, Object> map = new HashMap<>();
        map.put("companyID", companyID);
        map.put("Name", userName);
        map.put("password", password);
        HttpRequestManage.getRequest("appUserLoginInCompany", map, callback);
    }


    /**
     * 判断用户名与药店名是否匹配
     * @param uid
     * @param companyName
     * @param callback
     */
    public static void checkUserCompanyName(int uid, String companyName, HttpRequestManage.httpCallback callback) {
        // Sends the int user ID together with the typed company name, so checkUserCompanyName gets
        // one numeric and one text value.
        HashMap<String, Object> map = new HashMap<>();
        map.put("uid", uid);
        map.put("companyName", companyName);
        HttpRequestManage.getRequest("checkUserCompanyName", map, callback);
    }


    /**
     * 获取公司信息 getCompanyName
     * @param companyID
     * @param callback
     */
    public static void getCompanyInfo(int companyID, HttpRequestManage.httpCallback callback) {
        // The method and endpoint names differ: this calls getCompanyName. getTbCompanyInfo
        // further down sends the same companyID key to a separate endpoint.
        HashMap<String, Object> map = new HashMap<>();
        map.put("companyID", companyID);
        HttpRequestManage.getRequest("getCompanyName", map, callback);
    }

    /**
     * 完善注册信息 UpdRegisterMessageInfo
     */
    public static void updateRegisterMessageInfo(UserBean registerBean, HttpRequestManage.httpCallback callback) {

        // Copies eleven bean fields into the map. A null registerBean throws NullPointerException
        // at the first getter, before any request is made. Null field values are stored as null
        // entries, since HashMap accepts null values.
        HashMap<String, Object> map = new HashMap<>();

        // The bean's getId() is sent under key id here, while updateRegisterInfo sends the same
        // getId() under key uid.
        map.put("id", registerBean.getId());
        map.put("mailbox", registerBean.getMailbox());
        map.put("phone", registerBean.getPhone());
        map.put("fullname", registerBean.getFullname());
        map.put("ourcompanytype", registerBean.getOurcompanytype());
        map.put("usertype", registerBean.getUsertype());
        map.put("businesslicensecode", registerBean.getBusinesslicensecode());
        map.put("region", registerBean.getRegion());
        map.put("address", registerBean.getAddress());
        map.put("legalperson", registerBean.getLegalperson());
        map.put("legalpersonid", registerBean.getLegalpersonid());

        HttpRequestManage.getRequest("UpdRegisterMessageInfo", map, callback);
    }


    /**
     * 修改帐号注册信息 UpdRregister
     *
     * @param licencePic
     * @param medLicencePic
     * @param gspPic
     * @param idcard1
     * @param idcard2
     * @param registerBean
     * @param callback
     */
    public static void updateRegisterInfo(final File licencePic, final File medLicencePic, final File gspPic, final File idcard1
            , final File idcard2, final UserBean registerBean, final HttpRequestManage.httpCallback callback) {

        // Building the map and calling multipartRequest both happen on a newly created thread, so
        // this method returns as soon as the thread starts. An exception while reading
        // registerBean ends that thread without reaching the callback.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> map = new HashMap<>();

                // These five values are read from the bean at the moment the thread runs, not when
                // updateRegisterInfo was called.
                map.put("uid", registerBean.getId());
                map.put("cardduedate", registerBean.getCardduedate());
                map.put("manageduedate", registerBean.getManageduedate());
                map.put("buyduedate", registerBean.getBuyduedate());
                map.put("businessmen", registerBean.getBusinessmen());
                map.put("businessmenid", registerBean.getBusinessmenid());

                // The five File arguments map in order to files1 through files5 (licencePic,
                // medLicencePic, gspPic, idcard1, idcard2). Swapping arguments at a call site
                // therefore swaps which file is sent under each key.
                map.put("files1", licencePic);
                map.put("files2", medLicencePic);
                map.put("files3", gspPic);
                map.put("files4", idcard1);
                map.put("files5", idcard2);

                // The anonymous callback forwards success and error unchanged, with the same
                // response, call, exception and index, so the caller sees exactly what
                // multipartRequest reports.
                HttpRequestManage.multipartRequest("UpdRregister", map, new HttpRequestManage.httpCallback() {
                    @Override
                    public void success(String response, int index) {
                        callback.success(response, index);
                    }

                    @Override
                    public void error(Call call, Exception e, int index) {
                        callback.error(call, e, index);
                    }
                });
            }
        }).start();
    }


    /**
     * 获取分类列表
     *
     * @param companyID
     * @param callback
     */
    public static void getCategory(int companyID, HttpRequestManage.httpCallback callback) {
        // getCategory and getAllCategory build identical maps holding only companyID. They differ
        // only in endpoint: appAllCategory here, getAllCategory there.
        HashMap<String, Object> map = new HashMap<>();

        map.put("companyID", companyID);
        HttpRequestManage.getRequest("appAllCategory", map, callback);
    }


    /**
     * 首页tab请求 首页 全部分类上tab选项
     *
     * @param companyID
     * @param callback
     */
    public static void getAllCategory(int companyID, HttpRequestManage.httpCallback callback) {
        HashMap<String, Object> map = new HashMap<>();

        map.put("companyID", companyID);
        HttpRequestManage.getRequest("getAllCategory", map, callback);
    }


    /**
     * 获取全部分类(或没有匹配的分类)的商品列表
     *
     * @param page
     * @param companyID
     * @param callback
     */
    public static void getAllProducts(int page, int uid, int companyID, HttpRequestManage.httpCallback callback) {

        // page is sent exactly as passed; the method neither validates it nor decides which number
        // the first page has.
        HashMap<String, Object> map = new HashMap<>();

        map.put("page", page);
        map.put("uid", uid);
        map.put("companyID", companyID);
        HttpRequestManage.getRequest("appAllProduct", map, callback);
    }


    /**
     * 首页请求一级分类下的商品列表
     *
     * @param page
     * @param companyID
     * @param firstCid
     * @param callback
     */
    public static void getCategoryAllProduct(int page, int uid, int companyID, int firstCid, HttpRequestManage.httpCallback callback) {

        // Adds firstCid to the same page, uid and companyID set that getAllProducts sends,
        // narrowing the listing to one first-level category.
        HashMap<String, Object> map = new HashMap<>();

        map.put("page", page);
        map.put("uid", uid);
        map.put("companyID", companyID);
        map.put("firstCid", firstCid);
        HttpRequestManage.getRequest("appFirstCategoryProduct", map, callback);
    }

    /**
     * 获取首页商品分类条件列表 getConditionProductList
     * @param page
     * @param uid
     * @param companyID
     * @param firstCid
     * @param secondCid
     * @param area
     * @param keyword
     * @param callback
     */
    public static void getConditionProductList(int page, int uid, int companyID, int firstCid, int secondCid
            , String area, String keyword, HttpRequestManage.httpCallback callback) {

        // Sends seven parameters. area and keyword are Strings and may be null, which HashMap
        // accepts; firstCid and secondCid are ints and always carry a number, even 0.
        HashMap<String, Object> map = new HashMap<>();

        map.put("page", page);
        map.put("uid", uid);
        map.put("companyID", companyID);
        map.put("firstCid", firstCid);
        map.put("secondCid", secondCid);
        map.put("area", area);
        map.put("keyword", keyword);
        HttpRequestManage.getRequest("getConditionProductList", map, callback);
    }


    /**
     * 获取该分类下的所有商品
     *
     * @param page
     * @param uid
     * @param cid
     * @param callback
     */
    public static void getCategoryProductList(int page, int uid, int cid, HttpRequestManage.httpCallback callback) {

        // Unlike the listing methods above, no companyID is sent; the category is selected by cid
        // alone.
        HashMap<String, Object> map = new HashMap<>();

        map.put("page", page);
        map.put("uid", uid);
        map.put("cid", cid);
        HttpRequestManage.getRequest("appCategoryProList", map, callback);
    }


    /**
     * cidLevel为1或者2 - > 取第一分类的所有商品
     * cidLevel为3-> 取第三级分类的商品列表
     *
     * @param page
     * @param uid
     * @param cid
     * @param cidLevel
     * @param callback
     */
    public static void getCategoryProductListByLevel(int page, int uid, int cid, int cidLevel, HttpRequestManage.httpCallback callback) {

        // cidLevel is not validated here. Whatever int the caller passes reaches
        // appCategoryLevelList, so the level rules in the Javadoc are not enforced by this method.
        HashMap<String, Object> map = new HashMap<>();

        map.put("page", page);
        map.put("uid", uid);
        map.put("cid", cid);
        map.put("cidLevel", cidLevel);
        HttpRequestManage.getRequest("appCategoryLevelList", map, callback);
    }

    /**
     * 添加商品到购物车
     *
     * @param pid
     * @param uid
     * @param num
     * @param callback
     */
    public static void addProductToCart(int pid, int uid, int num, HttpRequestManage.httpCallback callback) {

        // num is the quantity to add. No bound is checked, so zero or negative values are sent as
        // is.
        HashMap<String, Object> map = new HashMap<>();

        map.put("pid", pid);
        map.put("uid", uid);
        map.put("num", num);
        HttpRequestManage.getRequest("appAddCart", map, callback);
    }


    /**
     * 获取购物车里的商品
     *
     * @param uid
     * @param callback
     */
    public static void getShopcartProducts(int uid, HttpRequestManage.httpCallback callback) {

        // The cart is requested by uid alone.
        HashMap<String, Object> map = new HashMap<>();
        map.put("uid", uid);
        HttpRequestManage.getRequest("appCartShow", map, callback);
    }


    /**
     * 计算选中商品的总价
     *
     * @param orderItems
     * @param uid
     * @param callback
     */
    public static void countShopcartData(List<OrderItemBean> orderItems, int uid, HttpRequestManage.httpCallback callback) {

        // Flattens the list into indexed keys next to uid. For two items the map holds uid plus
        // ois[0].id, ois[0].pid, ois[0].number, ois[1].id, ois[1].pid and ois[1].number: seven
        // entries. An empty list sends only uid, and a null list throws NullPointerException at
        // size().
        HashMap<String, Object> map = new HashMap<>();

        map.put("uid", uid);
        for (int i = 0; i < orderItems.size(); i++) {

            // id is the cart line's own ID, while pid is read through getProduct(). Every item
            // therefore needs a non-null product, or the loop throws before any request.
            map.put("ois[" + i + "].id", orderItems.get(i).getId());
            map.put("ois[" + i + "].pid", orderItems.get(i).getProduct().getId());
            map.put("ois[" + i + "].number", orderItems.get(i).getNumber());
        }

        HttpRequestManage.getRequest("countShopcart", map, callback);
    }


    /**
     * 删除购物车里商品数据
     *
     * @param uid
     * @param orderItems
     * @param callback
     */
    public static void deleteShopcartProduct(int uid, List<OrderItemBean> orderItems, HttpRequestManage.httpCallback callback) {

        // Only the cart line IDs go out as ois[i].id, with no product IDs or quantities. An empty
        // list sends just uid.
        HashMap<String, Object> map = new HashMap<>();

        map.put("uid", uid);
        for (int i = 0; i < orderItems.size(); i++) {

            map.put("ois[" + i + "].id", orderItems.get(i).getId());
        }

        HttpRequestManage.getRequest("appDelCart", map, callback);
    }

    /**
     * Selects the cart entry by product ID (pid) on appUpCartNum, whereas updateCartNumOiid below
     * selects a single cart line by oiid on appUpdateCartNum.
     */
    public static void updateCartNum(int uid, int pid, int num, HttpRequestManage.httpCallback callback) {

        HashMap<String, Object> map = new HashMap<>();

        map.put("pid", pid);
        map.put("uid", uid);
        map.put("num", num);
        HttpRequestManage.getRequest("appUpCartNum", map, callback);
    }


    /**
     * 更新单条 购物车ID 购物车数量
     *
     * @param uid
     * @param oiid
     * @param num
     * @param callback
     */
    public static void updateCartNumOiid(int uid, int oiid, int num, HttpRequestManage.httpCallback callback) {

        HashMap<String, Object> map = new HashMap<>();

        // oiid takes the place of pid as the selector; uid and num are sent the same way as in
        // updateCartNum.
        map.put("oiid", oiid);
        map.put("uid", uid);
        map.put("num", num);
        HttpRequestManage.getRequest("appUpdateCartNum", map, callback);
    }


    /**
     * 获取详情页数据
     *
     * @param pid
     * @param uid
     * @param callback
     */
    public static void getProductDetailInfo(int pid, int uid, HttpRequestManage.httpCallback callback) {

        // Sends both product and user IDs, so the detail request is tied to a user as well as a
        // product.
        HashMap<String, Object> map = new HashMap<>();
        map.put("pid", pid);
        map.put("uid", uid);
        HttpRequestManage.getRequest("getProductDetailData", map, callback);
    }


    /**
     * 订单确认服务
     *
     * @param orders   :商品列表
     * @param uid      :用户id
     * @param settype  :1(购物车的购物车列表立即购买进入)2(商品详情页进入)
     * @param callback
     */
    public static void orderConfirm(List<OrderItemBean> orders, int uid, int settype, HttpRequestManage.httpCallback callback) {

        // uid is repeated inside every item as ois[i].uid rather than sent once at top level. The
        // line ID ois[i].id is added only when settype is 1. For example, settype 2 with one item
        // gives just ois[0].uid, ois[0].pid and ois[0].number.
        HashMap<String, Object> map = new HashMap<>();

        for (int i = 0; i < orders.size(); i++) {

            if (settype == 1) {
                map.put("ois[" + i + "].id", orders.get(i).getId());
            }
            map.put("ois[" + i + "].uid", uid);
            map.put("ois[" + i + "].pid", orders.get(i).getProduct().getId());
            map.put("ois[" + i + "].number", orders.get(i).getNumber());
        }

        HttpRequestManage.getRequest("appOrderConfirm", map, callback);
    }


    /**
     * 添加数据到订单list整
     *
     * @param uid
     * @param infoBean
     * @param type
     * @param callback
     */
    public static void submitOrder(int uid, UserOrderInfoBean infoBean, int type, HttpRequestManage.httpCallback callback) {

        // post is always the fixed string 000000, not a value from infoBean. type chooses between
        // two endpoints: 1 sends each item's line ID and message as orderItems[i].* to
        // appSubmitOrderByCart, and any other value sends a single item's fields to
        // appSubmitOrderByProduct.
        HashMap<String, Object> map = new HashMap<>();

        map.put("uid", uid);
        map.put("address", infoBean.getAddress());
        map.put("post", "000000");
        map.put("receiver", infoBean.getReceiver());
        map.put("mobile", infoBean.getMobile());
        map.put("total", infoBean.getTotal());
        List<OrderItemBean> list = infoBean.getOrderItems();

        if (type == 1) {
            //添加数据到订单list整理数据
            for (int i = 0; i < list.size(); i++) {

                map.put("orderItems[" + i + "].id", list.get(i).getId());
                map.put("orderItems[" + i + "].userMessage", list.get(i).getUserMessage());
            }
            HttpRequestManage.getRequest("appSubmitOrderByCart", map, callback);
        } else {
            // Only list.get(0) is read, so any further items are ignored, and an empty list throws
            // IndexOutOfBoundsException before any request. This branch reads getPid() and
            // getPromoteprice() straight from the item, not through getProduct().
            OrderItemBean orderItemBean = list.get(0);
            map.put("pid", orderItemBean.getPid());
            map.put("number", orderItemBean.getNumber());
            map.put("itemPrice", orderItemBean.getPromoteprice());
            map.put("userMessage", orderItemBean.getUserMessage());
            HttpRequestManage.getRequest("appSubmitOrderByProduct", map, callback);
        }

    }


    /**
     * 获取订单的数据
     *
     * @param data
     * @param callback
     */
    public static void getOrderData(List<UserOrderInfoBean> data, HttpRequestManage.httpCallback callback) {

        // Sends only the order IDs as orders[i].id, with no uid. An empty list produces an empty
        // map.
        HashMap<String, Object> map = new HashMap<>();

        for (int i = 0; i < data.size(); i++) {
            map.put("orders[" + i + "].id", data.get(i).getId());
        }

        HttpRequestManage.getRequest("getOrderData", map, callback);
    }


    /**
     * @param uid      :用户id
     * @param callback
     */
    public static void getAddressList(int uid, HttpRequestManage.httpCallback callback) {

        // Only uid is sent, and appAddressShow returns the list through the callback.
        HashMap<String, Object> map = new HashMap<>();
        map.put("uid", uid);
        HttpRequestManage.getRequest("appAddressShow", map, callback);
    }


    /**
     * 添加用户收货地址
     *
     * @param uid
     * @param companyId
     * @param addressBean
     * @param callback
     */
    //添加用户地址
    public static void addAddressInfo(int uid, int companyId, AddressBean addressBean, HttpRequestManage.httpCallback callback) {

        // The company goes under lowercase key companyid, unlike the companyID used by most
        // methods. code is the fixed string 000000 rather than a bean field, and defaul passes the
        // bean's value through unchanged.
        HashMap<String, Object> map = new HashMap<>();

        map.put("uid", uid);//用户uid
        map.put("fuzzyAddress", addressBean.getFuzzyAddress());//所在地区
        map.put("detailedAddress", addressBean.getDetailedAddress());//详细地址
        map.put("addressee", addressBean.getAddressee());//收货人
        map.put("telephone", addressBean.getTelephone());//电话
        map.put("defaul", addressBean.getDefaul());//默认地址 1
        map.put("code", "000000");//code
        map.put("companyid", companyId);//公司id

        HttpRequestManage.getRequest("appAddAddress", map, callback);
    }


    /**
     * 更新用户地址
     *
     * @param uid
     * @param addressBean
     * @param callback
     */
    //更新用户地址
    public static void updateUserAddress(int uid, AddressBean addressBean, HttpRequestManage.httpCallback callback) {

        // Sends the same fields as addAddressInfo plus the address's own id, and no company key.
        // That id picks which stored address appUpdAddress changes.
        HashMap<String, Object> map = new HashMap<>();

        map.put("uid", uid);//用户uid
        map.put("id", addressBean.getId());//用户收货地址ID
        map.put("fuzzyAddress", addressBean.getFuzzyAddress());//所在地区
        map.put("detailedAddress", addressBean.getDetailedAddress());//详细地址
        map.put("addressee", addressBean.getAddressee());//收货人
        map.put("telephone", addressBean.getTelephone());//电话
        map.put("defaul", addressBean.getDefaul());//默认地址 1
        map.put("code", "000000");//code
        HttpRequestManage.getRequest("appUpdAddress", map, callback);
    }


    /**
     * 删除（或设为默认地址）用户收货地址
     *
     * @param uid
     * @param addressId
     * @param callback
     */
    public static void deleteAddress(int uid, int addressId, HttpRequestManage.httpCallback callback) {

        // No parameter here tells deleting apart from setting a default; the map holds only uid
        // and addressId.
        HashMap<String, Object> map = new HashMap<>();

        map.put("uid", uid);//用户uid
        map.put("addressId", addressId);//收货地址ID
        HttpRequestManage.getRequest("appDelAddress", map, callback);
    }


    /**
     * 支付结果返回
     *
     * @param orderId
     * @param callback
     */
    public static void paySuccessResult(int orderId, HttpRequestManage.httpCallback callback) {

        // The payment result is keyed by order ID alone, with no uid.
        HashMap<String, Object> map = new HashMap<>();

        map.put("orderId", orderId);//订单ID
        HttpRequestManage.getRequest("appPayResult", map, callback);
    }


    /**
     * 获取订单状态个数
     *
     * @param uid
     * @param callback
     */
    public static void getOrderStatusNumber(int uid, HttpRequestManage.httpCallback callback) {

        // Sends uid only. The per-status counts come back through the callback.
        HashMap<String, Object> map = new HashMap<>();

        map.put("uid", uid);//uid
        HttpRequestManage.getRequest("appOrderSize", map, callback);
    }


    /**
     * 获取不同订单状态的订单列表
     *
     * @param page
     * @param uid
     * @param status
     * @param callback
     */
    public static void getOrderListByStatus(int page, int uid, String status, HttpRequestManage.httpCallback callback) {

        // status is a String, unlike the int parameters elsewhere, and is passed through unchecked
        // alongside page and uid.
        HashMap<String, Object> map = new HashMap<>();

        map.put("page", page);//页数
        map.put("uid", uid);//uid
        map.put("status", status);//状态
        HttpRequestManage.getRequest("appOrderShow", map, callback);
    }


    /**
     * @param uid
     * @param callback
     */
    public static void getRefundOrderList(int uid, HttpRequestManage.httpCallback callback) {

        // Sends uid only, with no paging parameter, unlike getOrderListByStatus.
        HashMap<String, Object> map = new HashMap<>();

        map.put("uid", uid);//uid
        HttpRequestManage.getRequest("appMyRefund", map, callback);
    }


    /**
     * 请求订单详情页数据
     *
     * @param oid
     * @param callback
     */
    public static void getOrderInfo(int oid, HttpRequestManage.httpCallback callback) {

        // Sends the order ID only.
        HashMap<String, Object> map = new HashMap<>();

        map.put("oid", oid);//Oid
        HttpRequestManage.getRequest("getOrderResult", map, callback);
    }


    /**
     * 购物车个数
     *
     * @param uid
     * @param callback
     */
    public static void getShopcartNum(int uid, HttpRequestManage.httpCallback callback) {

        // Sends uid only. The cart item count arrives through the callback.
        HashMap<String, Object> map = new HashMap<>();

        map.put("uid", uid);//uid
        HttpRequestManage.getRequest("appCartsNumber", map, callback);
    }


    /**
     * 确认收货
     *
     * @param oid
     * @param callback
     */
    public static void orderConfirmReceipt(int oid, HttpRequestManage.httpCallback callback) {

        // Builds the same one-key oid map as orderCancel below; only the endpoint name differs.
        HashMap<String, Object> map = new HashMap<>();
        map.put("oid", oid);//Oid
        HttpRequestManage.getRequest("appConfirmReceipt", map, callback);

    }


    /**
     * 取消订单
     *
     * @param oid
     * @param callback
     */
    public static void orderCancel(int oid, HttpRequestManage.httpCallback callback) {

        // Sends oid alone, with no uid, to appCancelOrder.
        HashMap<String, Object> map = new HashMap<>();
        map.put("oid", oid);//Oid
        HttpRequestManage.getRequest("appCancelOrder", map, callback);
    }


    /**
     * 搜索商品
     *
     * @param page
     * @param key
     * @param uid
     * @param companyId
     * @param cid
     * @param callback
     */
    public static void searchProduct(int page, String key
            , int uid, int companyId, int cid, int secondCid, HttpRequestManage.httpCallback callback) {

        // Search uses key companyId with a lowercase d and sends the category as cid, whereas
        // getConditionProductList uses companyID and firstCid. The search text key is stored as
        // keyword.
        HashMap<String, Object> map = new HashMap<>();
        map.put("page", page);
        map.put("keyword", key);
        map.put("uid", uid);
        map.put("companyId", companyId);
        map.put("cid", cid);
        map.put("secondCid", secondCid);

        HttpRequestManage.getRequest("appProductSearch", map, callback);
    }


    /**
     * 申请退款 orderRefundSubmit
     *
     * @param orderItemId
     * @param uid
     * @param type
     * @param cause
     * @param remarks
     * @param callback
     */
    public static void orderRefundSubmit(int orderItemId, int uid, int type, String cause
            , String remarks, HttpRequestManage.httpCallback callback) {
        // orderItemId is stored under key orderitemId with a lowercase i. type, cause and remarks
        // go through unchecked.
        HashMap<String, Object> map = new HashMap<>();
        map.put("orderitemId", orderItemId);
        map.put("uid", uid);
        map.put("type", type);
        map.put("cause", cause);
        map.put("remarks", remarks);
        HttpRequestManage.getRequest("appSubmitRefund", map, callback);
    }


    /**
     * 获取orderitem申请退款数据 getOrderitemRefundInfo
     *
     * @param oiid
     * @param callback
     */
    public static void getOrderitemRefundInfo(int oiid, HttpRequestManage.httpCallback callback) {
        // getOrderitemRefundInfo and getOrderitemData both send a one-key map with oiid and differ
        // only in endpoint.
        HashMap<String, Object> map = new HashMap<>();
        map.put("oiid", oiid);
        HttpRequestManage.getRequest("appOrderitemRefund", map, callback);
    }


    /**
     * 获取orderitem退款数据
     *
     * @param oiid
     * @param callback
     */
    public static void getOrderitemData(int oiid, HttpRequestManage.httpCallback callback) {
        // Sends oiid to getOrderItemState, the endpoint that differs from appOrderitemRefund
        // above.
        HashMap<String, Object> map = new HashMap<>();
        map.put("oiid", oiid);
        HttpRequestManage.getRequest("getOrderItemState", map, callback);
    }

    /**
     * 取消退款 orderRefundCancel
     *
     * @param uid
     * @param rt
     * @param callback
     */
    public static void orderRefundCancel(int uid, List<RefundBean> rt, HttpRequestManage.httpCallback callback) {
        // The uid argument goes under key id, and each refund's getId() under exRefundIds[i]. Two
        // refunds give id, exRefundIds[0] and exRefundIds[1]; an empty list sends only id.
        HashMap<String, Object> map = new HashMap<>();
        map.put("id", uid);
        for (int i = 0; i < rt.size(); i++) {

            map.put("exRefundIds[" + i + "]", rt.get(i).getId());
        }
        HttpRequestManage.getRequest("appRefundCancel", map, callback);
    }


    /**
     * 填写物流信息
     *
     * @param rid
     * @param expresscompany
     * @param expressordercode
     * @param callback
     */
    public static void orderRefundLogisticsInfo(int rid, String expresscompany, String expressordercode, HttpRequestManage.httpCallback callback) {

        // The refund ID rid goes with the courier company and tracking code, both sent as Strings.
        HashMap<String, Object> map = new HashMap<>();
        map.put("rid", rid);
        map.put("expresscompany", expresscompany);
        map.put("expressordercode", expressordercode);
        HttpRequestManage.getRequest("appRefundExpress", map, callback);
    }


    /**
     * 更新头像
     *
     * @param uid
     * @param files
     * @param callback
     */
    public static void updateUserHead(int uid, File files, HttpRequestManage.httpCallback callback) {

        // The File is stored directly as the value for key files. Unlike updateRegisterInfo,
        // multipartRequest is called on the caller's own thread, and the wrapping callback
        // forwards each result unchanged.
        Map<String, Object> map = new HashMap<>();
        map.put("uid", uid);
        map.put("files", files);

        HttpRequestManage.multipartRequest("appUpdateUserAvatar", map, new HttpRequestManage.httpCallback() {
            @Override
            public void success(String response, int index) {
                callback.success(response, index);
            }

            @Override
            public void error(Call call, Exception e, int index) {
                callback.error(call, e, index);
            }
        });

    }

    /**
     * 发送图片
     * @param uid
     * @param serviceId
     * @param files
     * @param callback
     */
    public static void sendPicture(int uid, String serviceId, File files, HttpRequestManage.httpCallback callback) {

        // serviceId is a String, and the image goes under key picture rather than files.
        Map<String, Object> map = new HashMap<>();
        map.put("uid", uid);
        map.put("serviceId", serviceId);
        map.put("picture", files);

        HttpRequestManage.multipartRequest("sendChatPicture", map, new HttpRequestManage.httpCallback() {
            @Override
            public void success(String response, int index) {
                callback.success(response, index);
            }

            @Override
            public void error(Call call, Exception e, int index) {
                callback.error(call, e, index);
            }
        });

    }


    /**
     * @param companyId     我们公司id
     * @param file : 查看附件
     * @param callback
     */
    public static void sendCrashFile(int companyId, File file, HttpRequestManage.httpCallback callback) {

        // Uploads a log file under key logfile with companyID; sendCrash below sends a text
        // message through requestNoThread instead.
        Map<String, Object> map = new HashMap<>();

        map.put("companyID", companyId);
        map.put("logfile", file);

        HttpRequestManage.multipartRequest("sendCrashLogFile", map, new HttpRequestManage.httpCallback() {
            @Override
            public void success(String response, int index) {
                callback.success(response, index);
            }

            @Override
            public void error(Call call, Exception e, int index) {
                callback.error(call, e, index);
            }
        });
    }


    /**
     * 获取业务员信息
     *
     * @param companyId
     * @param callback
     */
    public static void getAdminInfo(int companyId, HttpRequestManage.httpCallback callback) {

        // The key CompanyId starts with a capital C, a spelling no other method here uses.
        HashMap<String, Object> map = new HashMap<>();
        map.put("CompanyId", companyId);
        HttpRequestManage.getRequest("appGetAdminInfo", map, callback);

    }


    /**
     * 订单查询
     *
     * @param search
     * @param uid
     * @param companyID
     * @param callback
     */
    public static void searchOrder(String search, int uid, int companyID, HttpRequestManage.httpCallback callback) {

        // Sends the search text with the user and company IDs to searchOrder.
        HashMap<String, Object> map = new HashMap<>();
        map.put("search", search);
        map.put("uid", uid);
        map.put("companyID", companyID);
        HttpRequestManage.getRequest("searchOrder", map, callback);
    }


    /**
     * 获取当前公司信息 getTbCompanyInfo
     *
     * @param companyID
     * @param callback
     */
    public static void getTbCompanyInfo(int companyID, HttpRequestManage.httpCallback callback) {
        // Sends the same one-key companyID map as getCompanyInfo, but to the getTbCompanyInfo
        // endpoint.
        HashMap<String, Object> map = new HashMap<>();
        map.put("companyID", companyID);
        HttpRequestManage.getRequest("getTbCompanyInfo", map, callback);
    }


    /**
     * 获取支付宝支付参数
     *
     * @param appId
     * @param outTradeNo
     * @param totalAmount
     * @param subject
     * @param body
     * @param callback
     */
    public static void getAlipaySignInfo(String appId, String outTradeNo
            , String totalAmount, String subject, String body, HttpRequestManage.httpCallback callback) {

        // IDs and amounts are passed as Strings without conversion. productCode is a fixed string
        // constant rather than a parameter, and the signed data arrives through the callback.
        HashMap<String, Object> map = new HashMap<>();
        map.put("appId", appId);
        map.put("productCode", "QUICK_MSECURITY_PAY");
        map.put("outTradeNo", outTradeNo);
        map.put("totalAmount", totalAmount);
        map.put("body", body);
        map.put("subject", subject);
        HttpRequestManage.getRequest("appGetAlipayKey", map, callback);
    }

    /**
     * 修改密码 fixPassword
     * @param uid
     * @param oldpw
     * @param newpw
     * @param callback
     */
    public static void fixPassword(int uid, String oldpw, String newpw, HttpRequestManage.httpCallback callback) {

        // The old and new passwords go in one request; no comparison or length check happens here.
        HashMap<String, Object> map = new HashMap<>();
        map.put("uid", uid);
        map.put("oldpw", oldpw);
        map.put("newpw", newpw);

        HttpRequestManage.getRequest("fixUserPassword", map, callback);
    }


    /**
     * 微信支付
     * @param appId
     * @param out_trade_no
     * @param total_fee
     * @param body
     * @param callback
     */
    public static void wechatPaySubmit(String appId, String out_trade_no,
                                       String total_fee, String body, HttpRequestManage.httpCallback callback) {

        // The key appID has a capital D, unlike appId in getAlipaySignInfo. total_fee stays a
        // String.
        HashMap<String, Object> map = new HashMap<>();
        map.put("appID", appId);
        map.put("out_trade_no", out_trade_no);
        map.put("total_fee", total_fee);
        map.put("body", body);
        HttpRequestManage.getRequest("appWXUnifiedOrder", map, callback);
    }

    /**
     * 账单支付
     * @param orderCode
     * @param totalFee
     */
    public static void billPay(String orderCode, String totalFee, HttpRequestManage.httpCallback callback) {
        // Reuses the key total_fee spelled as in wechatPaySubmit, here paired with orderCode.
        HashMap<String, Object> map = new HashMap<>();
        map.put("orderCode", orderCode);
        map.put("total_fee", totalFee);
        HttpRequestManage.getRequest("requestBillPay", map, callback);
    }


    /**
     * 获取版本信息
     *
     * @param companyId
     * @param callback
     */
    public static void getAppVersionInfo(int companyId, HttpRequestManage.httpCallback callback) {

        HashMap<String, Object> map = new HashMap<>();
        // The company goes under companyId with a lowercase d.
        map.put("companyId", companyId);
        HttpRequestManage.getRequest("getAppVersionInfo", map, callback);
    }


    /**
     * 查询当前用户邮箱与输入邮箱是否相同
     *
     * @param userName: 用户名
     * @param emailBox: 用户邮箱
     * @param callback
     */
    public static void verificationAccountAndEmail(String userName, String emailBox, int companyID, HttpRequestManage.httpCallback callback) {
        // This and the three recovery methods after it all send userName and companyID. This one
        // adds emailBox.
        HashMap<String, Object> map = new HashMap<>();
        map.put("userName", userName);
        map.put("emailBox", emailBox);
        map.put("companyID", companyID);
        HttpRequestManage.getRequest("verificationAccountAndEmail", map, callback);
    }


    /**
     * 向邮箱发送验证码
     *
     * @param userName: 用户名
     * @param emailBox: 用户邮箱
     * @param callback
     */
    public static void sendCodeToEmailBox(String userName, String emailBox, int companyID, HttpRequestManage.httpCallback callback) {
        // Builds the same map as verificationAccountAndEmail; only the endpoint differs.
        HashMap<String, Object> map = new HashMap<>();
        map.put("userName", userName);
        map.put("emailBox", emailBox);
        map.put("companyID", companyID);
        HttpRequestManage.getRequest("sendCodeToEmailBox", map, callback);
    }


    /**
     * 验证验证码是否正确
     *
     * @param userName: 用户名
     * @param code:     输入的验证码
     * @param callback
     */
    public static void verificationCode(String userName, String code, int companyID, HttpRequestManage.httpCallback callback) {
        // code is the verification text the user entered, sent next to userName and companyID.
        HashMap<String, Object> map = new HashMap<>();
        map.put("userName", userName);
        map.put("code", code);
        map.put("companyID", companyID);
        HttpRequestManage.getRequest("verificationEmailCode", map, callback);
    }


    /**
     * 重置密码
     *
     * @param userName : 用户名
     * @param newPw:     新密码
     * @param callback
     */
    public static void resetPassword(String userName, String newPw, int companyID, HttpRequestManage.httpCallback callback) {
        // newPw is stored under key newpw, the same key fixPassword uses, but the user is
        // identified by name instead of uid.
        HashMap<String, Object> map = new HashMap<>();
        map.put("userName", userName);
        map.put("newpw", newPw);
        map.put("companyID", companyID);
        HttpRequestManage.getRequest("resetPassword", map, callback);
    }

    /**
     * 获业务员列表
     * @param companyID
     * @param callback
     */
    public static void getSalesmanList(int companyID, HttpRequestManage.httpCallback callback) {
        // Sends companyID only.
        HashMap<String, Object> map = new HashMap<>();
        map.put("companyID", companyID);
        HttpRequestManage.getRequest("getSalesmanList", map, callback);
    }


    /**
     * 商品收藏 collectProduct
     * @param pid
     * @param uid
     * @param callback
     */
    public static void collectProduct(int pid, int uid, HttpRequestManage.httpCallback callback) {
        // Sends the product and user IDs to appCollect.
        HashMap<String, Object> map = new HashMap<>();
        map.put("pid", pid);
        map.put("uid", uid);
        HttpRequestManage.getRequest("appCollect", map, callback);
    }

    /**
     * 获取全部商品收藏
     * @param uid
     * @param callback
     */
    public static void getAllFavoriteData(int uid, HttpRequestManage.httpCallback callback) {
        // Sends uid only.
        HashMap<String, Object> map = new HashMap<>();
        map.put("uid", uid);
        HttpRequestManage.getRequest("getAllFavoriteData", map, callback);
    }


    /**
     * 删除商品收藏
     * @param favoriteList
     * @param callback
     */
    public static void delFavoriteData(List<Favorite> favoriteList, int uid, HttpRequestManage.httpCallback callback) {

        // Favorite IDs go in as fids[i], and uid is added after the loop. Three favorites give
        // fids[0] to fids[2] plus uid; an empty list sends only uid.
        HashMap<String, Object> map = new HashMap<>();

        for (int i = 0; i < favoriteList.size(); i++) {
            map.put("fids[" + i + "]", favoriteList.get(i).getId());
        }

        map.put("uid", uid);

        HttpRequestManage.getRequest("delFavoriteProduct", map, callback);
    }

    /**
     * 获取商品浏览记录
     * @param uid
     * @param callback
     */
    public static void getBrowsLogData(int uid, HttpRequestManage.httpCallback callback) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("uid", uid);
        HttpRequestManage.getRequest("getBrowseLogData", map, callback);
    }


    /**
     * 删除商品浏览记录 appDelBrowselog
     * @param browseLogList
     * @param callback
     */
    public static void deleteBrowseData(List<BrowseLog> browseLogList, HttpRequestManage.httpCallback callback) {

        // No uid is sent, only browse-log IDs as bids[i], so an empty list produces an empty map.
        HashMap<String, Object> map = new HashMap<>();

        for (int i = 0; i < browseLogList.size(); i++) {
            map.put("bids[" + i + "]", browseLogList.get(i).getId());
        }
        HttpRequestManage.getRequest("appDelBrowselog", map, callback);
    }


    /**
     * 清空全部商品浏览记录
     * @param uid
     * @param callback
     */
    public static void deleteAllBrowseData(int uid, HttpRequestManage.httpCallback callback) {

        // Clears by uid alone with no IDs, unlike deleteBrowseData, which names each entry.
        HashMap<String, Object> map = new HashMap<>();
        map.put("uid", uid);
        HttpRequestManage.getRequest("appAllDelBrowselog", map, callback);
    }


    /**
     * 获取相同商品推荐列表（即药品关联的商品列表）
     * @param cid
     * @param uid
     * @param callback
     */
    public static void getProductRecommData(int cid, int uid, HttpRequestManage.httpCallback callback) {
        // Sends cid and uid to getProductSameRecom.
        HashMap<String, Object> map = new HashMap<>();
        map.put("uid", uid);
        map.put("cid", cid);
        HttpRequestManage.getRequest("getProductSameRecom", map, callback);
    }


    /**
     * 获取活动商品列表
     *
     * @param uid
     * @param companyID
     * @param callback
     */
    public static void getActivityInfoData(int uid, int companyID, HttpRequestManage.httpCallback callback) {
        // Sends user and company IDs only; no activity is named.
        HashMap<String, Object> map = new HashMap<>();
        map.put("uid", uid);
        map.put("companyID", companyID);
        HttpRequestManage.getRequest("getAllActionData", map, callback);
    }


    /**
     * 获取某个活动信息
     * @param uid
     * @param companyID
     * @param aid
     * @param callback
     */
    public static void getSingleActivity(int uid, int companyID, int aid, HttpRequestManage.httpCallback callback) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("uid", uid);
        map.put("companyID", companyID);
        // The aid argument is stored under key activityId.
        map.put("activityId", aid);
        HttpRequestManage.getRequest("getActionDataById", map, callback);
    }


    /**
     * 将列表商品加入购物车
     *
     * @param orderItems
     * @param uid
     * @param callback
     */
    public static void addOitemListToCart(List<OrderItemBean> orderItems, int uid, HttpRequestManage.httpCallback callback) {

        // Like countShopcartData, but it omits ois[i].id and sends only product ID and quantity
        // per item. This means the items need not be existing cart lines.
        HashMap<String, Object> map = new HashMap<>();
        map.put("uid", uid);
        for (int i = 0; i < orderItems.size(); i++) {

            map.put("ois[" + i + "].pid", orderItems.get(i).getProduct().getId());
            map.put("ois[" + i + "].number", orderItems.get(i).getNumber());
        }
        HttpRequestManage.getRequest("appAddCartList", map, callback);
    }


    /**
     * 获取替换商品列表
     * @param pid
     * @param uid
     * @param companyID
     * @param callback
     */
    public static void getExchangeProductListData(int pid, int uid, int companyID, HttpRequestManage.httpCallback callback) {
        // Sends product, user and company IDs to getExchangeProductsData.
        HashMap<String, Object> map = new HashMap<>();
        map.put("pid", pid);
        map.put("uid", uid);
        map.put("companyID", companyID);
        HttpRequestManage.getRequest("getExchangeProductsData", map, callback);
    }


    /**
     * 请求购物车替换数据
     * @param shopcartOiid
     * @param callback
     */
    public static void getShopcartProductExchangelistData(int shopcartOiid, HttpRequestManage.httpCallback callback) {
        HashMap<String, Object> map = new HashMap<>();
        // Sends a single key, shopcartOiid.
        map.put("shopcartOiid",shopcartOiid);
        HttpRequestManage.getRequest("getShopcartProductExchangeList", map, callback);
    }


    /**
     * 添加替代商品到购物车 addExchangeProductToShopcart
     * @param mainOiid
     * @param exchangeList
     * @param callback
     */
    public static void addExchangeProductToShopcart(int mainOiid, List<OrderItemBean> exchangeList, HttpRequestManage.httpCallback callback) {

        // Each item's id is sent only when nonzero. With ids 0 and 42, item 0 gets five keys (pid,
        // number, promoteprice, exchangestate, chosed) and item 1 gets those plus ois[1].id.
        // Together with mainOiid that makes twelve entries. Indexes stay contiguous because i
        // advances whether or not id is written.
        HashMap<String, Object> map = new HashMap<>();
        map.put("mainOiid", mainOiid);
        for (int i = 0; i < exchangeList.size(); i++) {

            int id = exchangeList.get(i).getId();
            if(id != 0){
                map.put("ois[" + i + "].id", id);
            }
            map.put("ois[" + i + "].pid", exchangeList.get(i).getProduct().getId());
            map.put("ois[" + i + "].number", exchangeList.get(i).getNumber());
            // promoteprice is read through getProduct(), unlike submitOrder, which reads
            // getPromoteprice() on the item itself.
            map.put("ois[" + i + "].promoteprice", exchangeList.get(i).getProduct().getPromoteprice());
            map.put("ois[" + i + "].exchangestate", exchangeList.get(i).getExchangestate());
            map.put("ois[" + i + "].chosed", exchangeList.get(i).getChosed());
        }

        HttpRequestManage.getRequest("addExchangeProductToShopcart", map, callback);
    }


    /**
     * 获取与客服聊天连接
     * @param callback
     */
    public static void getChatSocketUrl(HttpRequestManage.httpCallback callback){
        HashMap<String, Object> map = new HashMap<>();
        // The map stays empty; the chat address arrives through the callback.
        HttpRequestManage.getRequest("appGetRealmName", map, callback);
    }


    /**
     * 获取聊天的历史记录
     * @param uid
     * @param companyID
     * @param callback
     */
    public static void getStoreChatLog(int uid, int companyID, HttpRequestManage.httpCallback callback){
        HashMap<String, Object> map = new HashMap<>();
        // Sends uid and companyID to appTalkNotes.
        map.put("uid", uid);
        map.put("companyID", companyID);
        HttpRequestManage.getRequest("appTalkNotes", map, callback);
    }





    /**
     * 获取所有表情
     * @param callback
     */
    public static void getAllEmoji(HttpRequestManage.httpCallback callback){
        HashMap<String, Object> map = new HashMap<>();
        // The map stays empty, so getAllEmoji gets no parameters from this method.
        HttpRequestManage.getRequest("getAllEmoji", map, callback);
    }


    /**
     * 获取商品地区标签
     * @param companyID
     * @param callback
     */
    public static void getProductAreaList(int companyID, HttpRequestManage.httpCallback callback){
        HashMap<String, Object> map = new HashMap<>();
        // Sends companyID only.
        map.put("companyID", companyID);
        HttpRequestManage.getRequest("getAllProductArea", map, callback);
    }


    /**
     * 提交订单议价数据
     * @param orderItemList
     * @param message
     * @param callback
     */
    public static void submitBargainData(List<OrderItemBean> orderItemList, String message, HttpRequestManage.httpCallback callback){

        HashMap<String, Object> map = new HashMap<>();

        // Each item sends its line ID and bargainPrice as orderItems[i].*, then message is put
        // once after the loop. Two items make five entries; an empty list sends only message.
        for (int i = 0; i < orderItemList.size(); i++) {
            map.put("orderItems[" + i + "].id", orderItemList.get(i).getId());//ID
            map.put("orderItems[" + i + "].bargainPrice", orderItemList.get(i).getBargainPrice());//单个价格
        }
        map.put("message",message);

        HttpRequestManage.getRequest("submitBargain", map, callback);
    }


    /**
     * 获取轮播图数据
     * @param companyId
     * @param callback
     */
    public static void getLunbotuData(int companyId, int uid, HttpRequestManage.httpCallback callback){

        HashMap<String, Object> map = new HashMap<>();
        // Sends companyID and uid together to getLunbotuData.
        map.put("companyID",companyId);
        map.put("uid",uid);
        HttpRequestManage.getRequest("getLunbotuData", map, callback);

    }


    /**
     * 判断当前orderItem 是否有申请退换货
     * @param oid
     * @param companyId
     * @param callback
     */
    public static void checkRefundEffective(int oid, int companyId, HttpRequestManage.httpCallback callback){

        HashMap<String, Object> map = new HashMap<>();
        // Sends the order ID with companyID to checkRefundEffective.
        map.put("oid",oid);
        map.put("companyID",companyId);
        HttpRequestManage.getRequest("checkRefundEffective", map, callback);

    }


    /**
     * 发送崩溃先到网络上
     * @param companyId
     * @param msg
     * @param callback
     */
    public static void sendCrash(int companyId, String msg, HttpRequestManage.httpCallback callback){

        HashMap<String, Object> map = new HashMap<>();
        map.put("companyID",companyId);
        map.put("msg",msg);
        // Uses requestNoThread rather than getRequest, as do the next four methods.
        HttpRequestManage.requestNoThread("sendCrashLog", map, callback);
    }


    /**
     * 找回密码 - > 点击发送验证码
     * @param companyId
     * @param phoneNumber
     * @param callback
     */
    public static void sendSmsCodeFindPw(Integer companyId, String phoneNumber, HttpRequestManage.httpCallback callback){

        HashMap<String, Object> map = new HashMap<>();
        // companyId is a boxed Integer, so a null is stored in the map as is rather than failing
        // here.
        map.put("companyID",companyId);
        // phoneNumber is stored as passed, with no format check.
        map.put("phoneNumber",phoneNumber);
        HttpRequestManage.requestNoThread("sendSmsCodeFindPw", map, callback);
    }


    /**
     * 判断当前订单是否能议价 checkOrderBargain
     * @param oid
     * @param callback
     */
    public static void checkOrderBargain(Integer oid, HttpRequestManage.httpCallback callback){

        HashMap<String, Object> map = new HashMap<>();
        // oid is a boxed Integer. checkOrderBargain and getOrderBargain build identical one-key
        // maps and differ only in endpoint.
        map.put("oid",oid);
        HttpRequestManage.requestNoThread("checkOrderBargain", map, callback);
    }


    /**
     * 判断当前订单是否可以议价 getOrderBargain
     * @param oid
     * @param callback
     */
    public static void getOrderBargain(Integer oid, HttpRequestManage.httpCallback callback){

        HashMap<String, Object> map = new HashMap<>();
        map.put("oid",oid);
        HttpRequestManage.requestNoThread("getOrderBargain", map, callback);
    }


    /**
     * 获取客户信息列表
     * @param companyID
     * @param userName
     * @param callback
     */
    public static void getCustomerDataList(int companyID, String userName, HttpRequestManage.httpCallback callback){

        HashMap<String, Object> map = new HashMap<>();
        // Sends companyID and userName through requestNoThread.
        map.put("companyID", companyID);
        map.put("userName", userName);
        HttpRequestManage.requestNoThread("getCustomerData", map, callback);
    }


    /**
     * 跳单管理-替客户加入购购物车
     * @param pid
     * @param uid
     * @param num
     * @param callback
     */
    public static void addCustomerProductCart(int pid, int uid, int num, HttpRequestManage.httpCallback callback){

        // Builds the same three-key map as addProductToCart but sends it to addCustomerCart.
        HashMap<String, Object> map = new HashMap<>();
        map.put("pid", pid);
        map.put("uid", uid);
        map.put("num", num);
        HttpRequestManage.getRequest("addCustomerCart", map, callback);
    }


    /**
     * 跳单管理-为客户购物车初始化
     * @param uid
     * @param callback
     */
    public static void customerCartShow(int uid, HttpRequestManage.httpCallback callback){

        HashMap<String, Object> map = new HashMap<>();
        // Sends uid only to customerCartShow.
        map.put("uid", uid);
        HttpRequestManage.getRequest("customerCartShow", map, callback);
    }

    /**
     * Sends uid only, like getShopcartNum, but to the appReplaceCartsNumber endpoint.
     */
    public static void replaceCartProductNum(int uid, HttpRequestManage.httpCallback callback){

        HashMap<String, Object> map = new HashMap<>();
        map.put("uid", uid);
        HttpRequestManage.getRequest("appReplaceCartsNumber", map, callback);
    }

}
