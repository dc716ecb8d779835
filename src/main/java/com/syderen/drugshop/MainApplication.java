/*
 * Holds app-wide session state for the shop: the logged-in user, that user's addresses, an admin
 * bean, the registered activities and the bound websocket service. onCreate stores the singleton
 * and a static application context, installs the crash handler and sets up the HTTP client, and
 * the other members rely on it having run. userLogin drives a chain of requests: the login
 * request, then the address list request, then fetching the socket host, then starting
 * JWebSocketClientService with the built URL and binding to it. The binding callback fills the
 * service and client fields, which stay null until it fires.
 */
package com.syderen.drugshop;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.app.baseframe.http.HttpRequestManage;
import com.app.baseframe.http.LoadingDialogUtil;
import com.app.baseframe.widget.CrashHandler;
import com.app.baseframe.widget.SharedPreferencesData;
import com.syderen.drugshop.callback.LoginCallback;
import com.syderen.drugshop.callback.SimpleCallback;
import com.syderen.drugshop.data.AddressBean;
import com.syderen.drugshop.data.HttpDataRequest;
import com.syderen.drugshop.data.JsonResultData;
import com.syderen.drugshop.data.TbAdminBean;
import com.syderen.drugshop.data.UserBean;
import com.syderen.drugshop.splash.SplashActivity;
import com.syderen.drugshop.websocket.JWebSocketClient;
import com.syderen.drugshop.websocket.JWebSocketClientService;
import com.syderen.ylyt.drugshop.BuildConfig;
import com.syderen.ylyt.drugshop.R;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class MainApplication extends Application {

    /**
     * Set in onCreate, so getInstance returns null until the Application has been created.
     */
    static MainApplication instance;
    HttpRequestManage requestManage;
    private UserBean userInfo;
    private TbAdminBean adminBean;
    private List<AddressBean> userAddress;//用户收货地址
    /**
     * The application context is kept statically so the static reInitApp can start an activity
     * without an instance.
     */
    private static Context context;
    /**
     * Filled by addActivity and emptied only by exit, so every registered activity stays
     * referenced until then.
     */
    private List<Activity> activityList = new ArrayList<>();
    private JWebSocketClientService.JWebSocketClientBinder binder;
    protected JWebSocketClientService jWebSClientService;
    protected JWebSocketClient socketClient;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = getApplicationContext();

        CrashHandler.getInstance().init(this);
        requestManage = new HttpRequestManage();
        requestManage.initClient(MainApplication.context);
    }

    public static MainApplication getInstance() {
        return instance;
    }

    /**
     * 用户登录
     */
    public void userLogin(Context nowContext, String phonenum, String password, LoginCallback callback) {
        LoadingDialogUtil.getInstance().showLoadingDialog(nowContext, "登录中……", R.drawable.loading);
        // The company id is the build-time constant, so only the phone number and password come
        // from the caller.
        HttpDataRequest.userLoginCompany(BuildConfig.COMPANY_ID, phonenum, password, new HttpRequestManage.httpCallback() {
            @Override
            public void success(final String response, int id) {
                JsonResultData resultData = JSON.parseObject(response, JsonResultData.class);
                // Only state 1 counts as success; any other state passes the server's errmsg to
                // callback.failed, and no user data is stored.
                if (resultData.getState() == 1) {
                    final UserBean usrinfo = JSON.parseObject(resultData.getData(), UserBean.class);
                    setUserInfo(usrinfo);
                    // The raw data string, not the parsed bean, is what gets saved to shared
                    // preferences.
                    SharedPreferencesData.getInstance(nowContext).saveUserInfo(resultData.getData());
                    // setUserInfo must run before this call, because getUserAddressListInfo reads
                    // userInfo.getId().
                    getUserAddressListInfo(new SimpleCallback() {
                        @Override
                        public void succcess(String data) {
                            // The login callback reports success only after the address list
                            // request also returns state 1. When that request fails, the login
                            // reports an error instead.
                            callback.success(usrinfo, null);
                            if (usrinfo != null) {
                                initNotifycationServer();
                            }
                        }

                        @Override
                        public void failed(String msg) {
                            callback.error(msg);
                        }
                    });
                } else {
                    callback.failed(resultData.getErrmsg());
                }
                // The dialog closes as soon as the login response is handled, without waiting for
                // the address request started above.
                LoadingDialogUtil.getInstance().closeLoadingDialog();
            }

            @Override
            public void error(Call call, Exception ex, int id) {
                callback.error(ex.getMessage());
                LoadingDialogUtil.getInstance().closeLoadingDialog();
            }
        });
    }

    public void getUserAddressListInfo(SimpleCallback simpleCallback) {
        // Precondition: userInfo must already be set, since it is dereferenced here before any
        // request is sent.
        HttpDataRequest.getAddressList(userInfo.getId(), new HttpRequestManage.httpCallback() {
            @Override
            public void success(String response, int id) {
                JsonResultData resultData = JSON.parseObject(response, JsonResultData.class);
                if (resultData.getState() == 1) {
                    List<AddressBean> addressBeans = JSON.parseArray(resultData.getData(), AddressBean.class);
                    // When parsing yields null, the address list stored earlier is kept, yet
                    // success is still reported.
                    if (addressBeans != null) {
                        setUserAddress(addressBeans);
                    }
                    // The whole response string, not only its data field, is handed to the
                    // callback.
                    simpleCallback.succcess(response);
                } else {
                    simpleCallback.failed(resultData.getErrmsg());
                }
            }

            @Override
            public void error(Call call, Exception ex, int id) {
                simpleCallback.failed(ex.getMessage());
            }
        });
    }

    public UserBean getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserBean userInfo) {
        this.userInfo = userInfo;
    }

    public TbAdminBean getAdminBean() {
        return adminBean;
    }

    public void setAdminBean(TbAdminBean adminBean) {
        this.adminBean = adminBean;
    }

    public List<AddressBean> getUserAddress() {
        return userAddress;
    }

    public void setUserAddress(List<AddressBean> userAddress) {
        this.userAddress = userAddress;
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public void exit(Context mContext) {
        // Null entries are skipped, and clearing afterwards means a second exit call does not
        // finish the same activities again.
        for (Activity activity : activityList) {
            if (activity != null) {
                activity.finish();
            }
        }
        activityList.clear();
    }

    /**
     * 重开
     */
    public static void reInitApp() {
        Intent intent = new Intent(context, SplashActivity.class);
        // NEW_TASK is required when an activity is started from a non-activity context; CLEAR_TASK
        // finishes the activities already in that task, so SplashActivity is left on its own. It
        // depends on onCreate having set context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Both this getter and the next return null until onServiceConnected has run.
     */
    public JWebSocketClient getSocketClient() {
        return socketClient;
    }

    public JWebSocketClientService getjWebSClientService() {
        return jWebSClientService;
    }

    /**
     * 初始化通知通信
     */
    private void initNotifycationServer() {
        HttpDataRequest.getChatSocketUrl(new HttpRequestManage.httpCallback() {
            @Override
            public void success(String response, int id) {
                JsonResultData resultData = JSON.parseObject(response, JsonResultData.class);
                if (resultData.getState() == 1) {
                    String socketUrl = "ws://" + JSON.toJSONString(resultData.getData()).replace("\"", "") + "/yunlianplus/websocket/null/0/";
                    // The service is started with the URL extra and then bound. Starting it keeps
                    // it running apart from the binding, while binding delivers the binder to
                    // serviceConnection.
                    startJWebSClientService(socketUrl);
                    bindService();
                }
            }

            @Override
            public void error(Call call, Exception ex, int id) {

            }
        });
    }

    /**
     * 使用ServiceConnection来监听Service状态的变化
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.e("MainActivity", "服务与活动成功断开");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.e("MainActivity", "服务与活动成功绑定");
            // The cast holds because this connection is only ever bound to
            // JWebSocketClientService.
            binder = (JWebSocketClientService.JWebSocketClientBinder) service;
            jWebSClientService = binder.getService();
            // The client reference is copied once at bind time, so if the service later replaces
            // its client field, this field still points to the old one.
            socketClient = jWebSClientService.client;
        }
    };

    /**
     * 绑定服务
     */
    private void bindService() {
        Intent bindIntent = new Intent(this, JWebSocketClientService.class);
        bindService(bindIntent, serviceConnection, BIND_AUTO_CREATE);
    }

    private void startJWebSClientService(String url) {
        Intent intent = new Intent(this, JWebSocketClientService.class);
        intent.putExtra("socketUrl", url);
        startService(intent);
    }
}
