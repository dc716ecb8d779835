/*
 * Gathers the app's fixed strings and numbers in one holder whose members are all static, so other
 * classes read them by class name without an instance. Three kinds of value appear. Endpoint names
 * ending in _PATH are bare words with no slashes. Image folder prefixes end in a slash. A few
 * one-off settings cover a preferences file name, an order cancel time, the refund reason list and
 * the runtime permission list. Endpoint names and folder prefixes are shaped to be appended to a
 * base. Because PROJECTURL ends in a slash, PROJECTURL + LOGON_PATH gives
 * "yunlianplus/app/appUserLogin" with no doubled or missing separator.
 */
package com.syderen.drugshop.data;

import android.Manifest;

/**
 * No constructor is declared, so Java supplies a public no-argument one, though an instance adds
 * nothing since every member is static. PERMISSIONS_STORAGE is the only field not marked final.
 * Its first two entries are written as literal permission names and the other nine as
 * Manifest.permission constants, which are strings of the same "android.permission.X" form. The
 * array therefore holds eleven uniform permission-name strings that can be passed together
 * wherever a String[] of permissions is taken.
 */
public class DataUtil {
    //保存到SharedPreferences的数据(用户信息)
    public static final String SHAREDPREFERENCESNAME_USER = "Preference_admin";

    /**
     * Thirteen reason strings, addressed by index 0 to 12, with the catch-all "其他" last at index
     * 12. The field is final but the array's elements are not, so code holding the reference can
     * still overwrite an entry. Inserting a reason anywhere but the end shifts the index of every
     * later reason.
     */
    public static final String[] refundReasons = {"不喜欢、效果不好","多拍、拍错、不想要","地址信息填写错误",
            "商品降价","物流无跟踪记录","货物与描述不符","已拒收","质量问题",
            "收到商品少件、破损或污渍","商家发错货","假冒品牌","空包裹","其他"};
    /**
     * A bare endpoint name like the other _PATH values, appended after PROJECTURL to form a
     * request path. It reads browse-log data, while DELETEBROWSEDATA_PATH and DELETEALLBROWSE_PATH
     * further down name the endpoints that remove one entry or all entries.
     */
    public static final String GETBROWSELOGDATA_PATH = "getBrowseLogData";
    /*订单取消时间（60分钟）*/
    public static final int CANNELORDERTIME = 60;
    // 顶层的url地址
    public static final String PROJECTURL="yunlianplus/app/";
    //主页轮播图图片路径
    public static final String LUNBOTUPATH = "lunbotu/";
    //商家聊天头像路径
    public static final String STOREHEADPATH = "avatar/admin/";
    //用户头像路径
    public static final String USERHEADPATH = "avatar/user/";
    //发送图片存储路径
    public static final String CHATPICTUREPATH = "sendPicture/";
    /**
     * A folder prefix with a trailing slash, so a file name can be appended directly: PRODUCTPATH
     * + "a.jpg" gives "product/a.jpg". The CANNELORDERTIME value above counts minutes, so a caller
     * needing milliseconds gets 60 × 60 × 1000 = 3,600,000.
     */
    public static final String PRODUCTPATH = "product/";
    /**
     * Same slash-ended form as PRODUCTPATH: CATEGORYPATH + "a.jpg" gives "category/a.jpg".
     */
    public static final String CATEGORYPATH = "category/";
    //聊天表情图片路径
    public static final String EMOJIPICPATH = "sendPicture/emoji/";
    /*登录接口*/
    public static final String LOGON_PATH = "appUserLogin";
    /*错误日志发送*/
    public static final String SENDCRASHLOGFILE_PATH = "sendCrashLogFile";
    /*错误日志生成*/
    public static final String SENDCRASH_PATH = "sendCrashLog";
    /*访问主营的所有一级分类*/
    public static final String GETCATEGORYALLPRODUCT_PATH = "appFirstCategoryProduct";
    /*主营一级分类获取二级分类下所有商品*/
    public static final String GETCONDITIONPRODUCTLIST_PATH = "getConditionProductList";
    /*聊天图片发送*/
    public static final String SENDPICTURE_PATH = "sendChatPicture";
    /*首页轮播图获取*/
    public static final String GETLUNBOT_PATH = "getLunbotuData";
    /*提交商品信息生成订单(app)*/
    public static final String SUBMITORDERBYPRODUCT_PATH = "appSubmitOrderByProduct";
    /*提交订单(拼接所有购物车数据)*/
    public static final String SUBMITORDERBYCART_PATH = "appSubmitOrderByCart";
    /*获取各订单状态的数量*/
    public static final String GETORDERSTATUSSIZE_PATH = "appOrderSize";
    /*订单列表显示(根据当前订单的状态(已支付、已发货等于))*/
    public static final String GETORDERLIST_PATH = "appOrderShow";
    /*获取店铺联系人信息(聊天)*/
    public static final String GETADMININFO_PATH = "appGetAdminInfo";
    /*获取聊天房间url*/
    public static final String GETCHATURL_PATH = "appGetRealmName";
    /*注册接口*/
    public static final String REGISTER_PATH = "appRegister";
    /*(app)访问店铺的所有分类*/
    public static final String APPCATEGORYLEVELLIST_PATH = "appCategoryLevelList";
    /*app取消订单*/
    public static final String ORDERCANCEL_PATH = "appCancelOrder";
    //app客户确认收货
    public static final String ORDERCONFIRM_PATH = "appConfirmReceipt";
    /*店铺分类商品详情列表*/
    public static final String CATEGOREPRODUCTlIST_PATH = "appCategoryProList";
    /*app获取未登录购物车数量*/
    public static final String GETSHOPCARTNUM_PATH = "appCartsNumber";
    /*app替换购物车商品数量*/
    public static final String APPREPLACECARTSNUMBER_PATH = "appReplaceCartsNumber";
    /*app获取所有分类*/
    public static final String CATEGORY_PATH = "appAllCategory";
    /*获取所有分类*/
    public static final String GETALLCATEGORY_PATH = "getAllCategory";
    /*app查询指定店铺或所有店铺的商品*/
    public static final String PRODUCTS_PATH = "appAllProduct";
    /*(app)访问主营的所有分类*/
    public static final String APPCONNECT_PATH = "appConnect";
    /*app商品搜索(全称为：关键字模糊搜索分页)*/
    public static final String PRODUCTSEARCH_PATH = "appProductSearch";
    /*app加入购物车*/
    public static final String ADDCART_PATH = "appAddCart";
    /*app查询购物车详情*/
    public static final String CARTSHOW_PATH = "appCartShow";
    /*app删除购物车商品*/
    public static final String DELETECARTPRODUCT_PATH = "appDelCart";
    /*app修改购物车商品数量*/
    public static final String APPUPDATECARTNUM_PATH = "appUpdateCartNum";
    /*(app)未登录修改购物车商品数量*/
    public static final String UPDATECARTNUM_PATH = "appUpCartNum";
    /*(app)未登录批量增加购物车*/
    public static final String APPADDCARTLIST_PATH = "appAddCartList";
    /*app向数据添加一个地址*/
    public static final String ADDADDRESS_PATH = "appAddAddress";
    /*appApp查看用户的地址*/
    public static final String ADDRSSSLISTSHOW_PATH = "appAddressShow";
    /*app删除一个地址*/
    public static final String DELETEADDRESS_PATH = "appDelAddress";
    /*登录指定店铺*/
    public static final String LOGONINCOMPANY_PATH = "appUserLoginInCompany";
    /*app商品收藏*/
    public static final String ADDCOLLECT_PATH = "appCollect";
    /*app修改地址*/
    public static final String UPDATEADDRESS_PATH = "appUpdAddress";
    /*app用户修改头像*/
    public static final String UPDATEUSERHEAD_PATH = "appUpdateUserAvatar";
    /*app微信支付统一下单接口*/
    public static final String WECHATSUBMIT_PATH = "appWXUnifiedOrder";
    /*app支付之后返回订单号*/
    public static final String PAYSUCCESSRESULT_PATH = "appPayResult";
    /*app获取支付宝签名信息*/
    public static final String GETALIPAYSIGNINFO_PATH = "appGetAlipayKey";
    /*获取订单结果*/
    public static final String GETORDERINO_PATH = "getOrderResult";
    /*获取公司名称*/
    public static final String GETCOMPANYINFO_PATH = "getCompanyName";
    /*查询自己店铺登陆联系人姓名*/
    public static final String GETTBCOMPANYINFO_PATH = "getTbCompanyInfo";
    /*更新register注册信息*/
    public static final String UPDATEREGISTER_PATH = "UpdRegisterMessageInfo";
    /*(修改服务执照，经营范围，授权执行文件)*/
    public static final String UPDRREGISTERFILE_PATH = "UpdRregister";
    /*sendCodeToEmailBox--发送邮箱验证*/
    public static final String SENDCODETOEMAILBOX_PATH = "sendCodeToEmailBox";
    /*检查验证码*/
    public static final String VERIFICATIONEMAILCODE_PATH = "verificationEmailCode";
    /*验证邮箱是否已经注册*/
    public static final String VERIFICATIONACCOUNT_PATH = "verificationAccountAndEmail";
    /*游客登录*/
    public static final String TOURISTLOGIN_PATH = "touristLogin";
    /*账单支付*/
    public static final String BILLPAY_PATH = "requestBillPay";
    /*根据订单编码号查询数据*/
    public static final String SEARCHORDER_PATH = "searchOrder";
    /*查找购物车商品数量*/
    public static final String COUNTSHOPCART_PATH = "countShopcart";
    /*添加积分兑换商品到购物车*/
    public static final String ADDEXCHANGEPRODUCTTOSHOPCART_PATH = "addExchangeProductToShopcart";
    /*切换店铺获取店铺购物车商品*/
    public static final String CUSTOMERCARTSHOW_PATH = "customerCartShow";
    /*添加店铺客户购物车*/
    public static final String ADDCUSTOMERCART_PATH = "addCustomerCart";
    /*获取商品收藏列表*/
    public static final String GETALLFAVORITEDATA_PATH = "getAllFavoriteData";
    /*删除收藏商品*/
    public static final String DELFAVORITEDATA_PATH = "delFavoriteProduct";
    //修改密码
    public static final String FIXPASSWORD_PATH = "fixUserPassword";

    //发送验证码
    public static final String SENDSMSCODEFINDPW_PATH = "sendSmsCodeFindPw";
    //找回密码
    public static final String RESETPASSWORD_PATH = "resetPassword";
    //获取app新版本信息
    public static final String GETAPPVERSIONINFO_PATH = "getAppVersionInfo";
    //获取聊天表情图片
    public static final String GETALLEMOJI_PATH = "getAllEmoji";
    //删除浏览数据
    public static final String DELETEBROWSEDATA_PATH = "appDelBrowselog";
    //删除所有浏览数据
    public static final String DELETEALLBROWSE_PATH = "appAllDelBrowselog";
    //获取所有商品产地
    public static final String GETALLPRODUCTAREA_PATH = "getAllProductArea";
    //获取订单状态
    public static final String GETORDERITEMSTATE_PATH = "getOrderItemState";
    //发起退款
    public static final String SUBMITREFUND_PATH = "appSubmitRefund";
    //获取当前订单退单需要的信息
    public static final String GETORDERITEMREFUND_PATH = "appOrderitemRefund";
    //查询退单列表
    public static final String SHOWREFUNDORDERLIST_PATH = "appMyRefund";
    //客户取消退款
    public static final String ORDERREFUNDCANCEL_PATH = "appRefundCancel";
    //客户退货物流信息
    public static final String ORDERREFUNDLOGISTICS_PATH = "appRefundExpress";
    //获取客户活动信息
    public static final String GETACTIVITYINFODATA_PATH = "getAllActionData";
    //单个活动信息(通过活动id)
    public static final String GETSIGLEACTIVITY_PATH = "getActionDataById";
    //获取单比订单的退货信息
    public static final String CHECKREFUNDEFFECTIVE_PATH = "checkRefundEffective";
    //获取单个客户所有待签收订单
    public static final String GETORDERDATA_PATH = "getOrderData";
    //检测用户公司名称
    public static final String CHECKUSERCOMPANYNAME_PATH = "checkUserCompanyName";
    //存储与客户聊天记录
    public static final String STORECHATLOG_PATH = "appTalkNotes";
    //获取商品的关联换购商品数据
    public static final String GETEXCHANGEPRODUCTSDATA_PATH = "getExchangeProductsData";
    //提交议价信息
    public static final String SUBMITBARGAIN_PATH = "submitBargain";
    //根据订单id获取当前订单所有商品的议价信息
    public static final String GETORDERBARGAIN_PATH = "getOrderBargain";
    //根据商品id获取与当前商品相关的推荐商品
    public static final String GETPRODUCTSAMEREMOMM_PATH = "getProductSameRecom";
    //检测订单商品是否已经提交过议价
    public static final String CHECKORDERBARGAIN_PATH = "checkOrderBargain";
    //获取公司业务员数据
    public static final String GETSALESMAN_PATH = "getSalesmanList";
    //获取公司产品信息
    public static final String GETPRODUCTDETAIL_PATH = "getProductDetailData";
    //获取单个活动积分兑换商品列表
    public static final String GETSHOPCARTPRODUCTEXCHANGELIST_PATH = "getShopcartProductExchangeList";
    /**
     * Unlike the endpoint names around it, this contains slashes and ends in one, so it is a
     * two-level folder prefix like the avatar paths near the top. It shares the "admin/" leaf with
     * STOREHEADPATH but sits under "certificate/" instead of "avatar/".
     */
    public static final String ADMINPATH = "certificate/admin/";
    //订单购买确认
    public static final String ORDERBUYCONFIRM_PATH = "appOrderConfirm";
    //获取客户数据
    public static final String GETCUSTOMER_PATH = "getCustomerData";
    // 应用所需权限
    public static String[] PERMISSIONS_STORAGE = {
            "android.permission.INTERNET",
            "android.permission.READ_PHONE_STATE",
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_MEDIA_LOCATION,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.GET_ACCOUNTS
    };
}
