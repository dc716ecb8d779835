/*
 * Launch screen that may show a saved splash image, checks the server for a newer APK, asks for
 * privacy consent once, and then routes to login, the shop home or the registration-state screen.
 * init starts a one-second background counter and requests version info. The reply either opens
 * the update dialog or, after padding the wait to about two seconds, leads to the privacy dialog
 * or goLogin. goLogin loads company data, may download a splash image for the next launch, then
 * calls autLogin or opens LoginActivity. The update path runs showNoticeDialog, showNewVersion,
 * downloadApk and installApkO in turn.
 */
package com.syderen.drugshop.splash;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.app.baseframe.http.HttpRequestManage;
import com.app.baseframe.http.LoadingDialogUtil;
import com.app.baseframe.tool.AsyncImageLoader;
import com.app.baseframe.tool.BitmapUtil;
import com.app.baseframe.tool.CommonUtil;
import com.app.baseframe.tool.DownloadUtils;
import com.app.baseframe.tool.Logger;
import com.app.baseframe.tool.SdUtils;
import com.app.baseframe.widget.CakeResolveDialog;
import com.app.baseframe.widget.DownloadCircleDialog;
import com.app.baseframe.widget.FormatUtils;
import com.app.baseframe.widget.SharedPreferencesData;
import com.blankj.utilcode.util.AppUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.syderen.drugshop.MainApplication;
import com.syderen.drugshop.agreement.AgreementActivity;
import com.syderen.drugshop.callback.LoginCallback;
import com.syderen.drugshop.data.AppVersion;
import com.syderen.drugshop.data.HttpDataRequest;
import com.syderen.drugshop.data.JsonResultData;
import com.syderen.drugshop.data.TbAdminBean;
import com.syderen.drugshop.data.UserBean;
import com.syderen.drugshop.home.ShopMainActivity;
import com.syderen.drugshop.login.LoginActivity;
import com.syderen.drugshop.register.RegisterState_Activity;
import com.syderen.drugshop.view.PrivateDialog;
import com.syderen.ylyt.drugshop.BuildConfig;
import com.syderen.ylyt.drugshop.R;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.RequestCallback;

import java.io.File;
import java.io.IOException;
import java.util.List;

import me.jessyan.progressmanager.body.ProgressInfo;

import okhttp3.Call;

public class SplashActivity extends AppCompatActivity {
    /**
     * Set to this activity in onCreate and used as the Context for preferences, resources, Glide
     * and dialogs.
     */
    SplashActivity mContext;
    /**
     * Parsed from the version reply in init; its forcetype decides what happens when an update is
     * declined or fails: 0 continues to goLogin, any other value ends the process.
     */
    private AppVersion appVersion;

    /**
     * Saved login read from preferences in init; when non-null, goLogin logs in automatically with
     * it instead of opening LoginActivity.
     */
    private UserBean userBean;
    /**
     * APK file name from the version reply; it is the last segment of the download URL, the file
     * name written under the download path, and the name checked by isInDownloadPath.
     */
    private String packageName;
    int companyID;//企业ID，用于标识版本检测及APK下载
    /**
     * Created only in showNoticeDialog, so downloadApk and dialoghandler depend on the update
     * dialog having been shown first.
     */
    DownloadCircleDialog dialogProgress;
    AsyncImageLoader asyncImageLoader;
    int timer = 0;
    /**
     * Keeps the counter thread looping until clossTimer clears it; volatile so the write made on
     * the main thread is seen by the background thread.
     */
    private volatile boolean timerFlag = true;
    /**
     * Milliseconds counted by the background thread in steps of 1000 and read on the main thread
     * to size the remaining splash delay.
     */
    private volatile long threadTime = 0;
    /**
     * Preferences key whose stored value "true" means the privacy dialog was accepted.
     */
    String privacyAgreementName = "privacyAgreement";

    ImageView firstBgImg;

    protected MainApplication app;
    /**
     * Local version code; stays 0 if CommonUtil.getVersionCode throws, so any positive server
     * version code then triggers the update dialog.
     */
    private int versionCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!isTaskRoot()) {
            //当前SplashActivity不是根任务，并且是由启动器入口（CATEGORY_LAUNCHER + ACTION_MAIN）打开时，直接finish()，避免重复打开启动页
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }

        app = (MainApplication) this.getApplication();
        setContentView(R.layout.splashactivity);
        mContext = SplashActivity.this;

        // Path saved by goLogin after a splash image download in an earlier launch; empty on first
        // launch or when no image has been saved yet.
        String imgFilePath = SharedPreferencesData.getInstance(SplashActivity.this).getData("imgFilePath");

        firstBgImg = findViewById(R.id.firstBgImg);
        /*
        *
        * 1、要考虑不允许屏保和允许屏保两种情况
        * 2、不允许屏保直接展示默认图片
        * 3、允许屏保时，如果没有保存的图片，则展示默认图片，并进行网络请求获取服务器图片
        * 4、允许屏保时，如果上次已保存的图片，则直接进行展示
        * 5、允许屏保时，网络请求如果请求到新的图片，则需要替换以前的但不影响本次展示
        *
        * */


        if (mContext.getResources().getBoolean(R.bool.userAdminScreen)) {//允许屏保时
            if (!TextUtils.isEmpty(imgFilePath)) {//已保存图片路径时，直接展示本地图片
                Logger.e("展示已保存的图片，路径为：" + imgFilePath);
                // Replaces the layout's default image with the saved file; an image downloaded
                // during this launch only shows on the next start, because goLogin runs later.
                Glide.with(mContext).load(Uri.fromFile(new File(imgFilePath))).into(firstBgImg);
            }
        }

        setStatusBar();


        init();
    }

    protected void setStatusBar() {
        Window window = this.getWindow();
        View decorView = window.getDecorView();
        // Starts from the current flags so none are lost; the two layout flags let content draw
        // behind the status bar.
        int option = decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (Build.VERSION.SDK_INT >= 23) {
            // From API 23 the light-status-bar flag makes the status bar icons dark, suited to a
            // light background.
            option = option | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        // The translucent flags must be cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS added, or
        // the bar colors set below are not applied.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        decorView.setSystemUiVisibility(option);

        if (Build.VERSION.SDK_INT >= 23) {
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        window.setNavigationBarColor(Color.TRANSPARENT);
        // 0xFFFFFF has an alpha of 0, so the navigation bar also ends up fully transparent.
        window.setNavigationBarColor(0xFFFFFF);

    }

    /**
     * Reads the company ID and saved user, starts the counter, then asks for version info; every
     * outcome except an available update ends in the same delayed privacy-or-login step.
     */
    private void init() {
        companyID = BuildConfig.COMPANY_ID;
        userBean = SharedPreferencesData.getInstance(SplashActivity.this).getUserInfo();
        startTimer();
        try {
            versionCode = CommonUtil.getVersionCode(mContext);
        } catch (Exception e) {

        }
        HttpDataRequest.getAppVersionInfo(companyID, new HttpRequestManage.httpCallback() {
            @Override
            public void success(String json, int id) {
                JsonResultData sData = JSON.parseObject(json, JsonResultData.class);
                // State 1 marks a usable reply; any other state falls through to the plain delayed
                // continuation below.
                if (sData.getState() == 1) {
                    appVersion = JSON.parseObject(sData.getData(), AppVersion.class);
                    packageName = appVersion.getPackagename();//存储packageName，用于下载
                    // Example: server 5 and local 4 opens the update dialog; server 4 and local 4
                    // continues normally. In the update path the counter keeps running until a
                    // later branch calls clossTimer.
                    if (appVersion.getVersioncode() > versionCode) {//需要更新
                        showNoticeDialog();
                    } else {
                        // The delay pads the splash to two seconds from when counting began: with
                        // threadTime 1000 it waits 1000 ms, and with 3000 it waits 0 because
                        // negative values are clamped. The counter moves in whole seconds, so real
                        // elapsed time can exceed threadTime by almost a second.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                String privacyAgreed = SharedPreferencesData.getInstance(mContext).getData(privacyAgreementName);
                                // Only the exact string "true" counts as agreed; an empty or any
                                // other stored value shows the privacy dialog.
                                if (!TextUtils.isEmpty(privacyAgreed) && privacyAgreed.equals("true")) {
                                    goLogin();//跳转到登录界面 or 首页
                                } else {
                                    showPrivateDialog();
                                }
                                clossTimer();
                            }
                        }, 2000 - threadTime >= 0 ? 2000 - threadTime : 0);
                    }
                } else {
                    // A reply with a state other than 1 is treated like "no update" and continues
                    // the same way.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            String privacyAgreed = SharedPreferencesData.getInstance(mContext).getData(privacyAgreementName);
                            if (!TextUtils.isEmpty(privacyAgreed) && privacyAgreed.equals("true")) {
                                goLogin();//跳转到登录界面 or 首页
                            } else {
                                showPrivateDialog();
                            }
                            clossTimer();
                        }
                    }, 2000 - threadTime >= 0 ? 2000 - threadTime : 0);
                }
            }

            @Override
            public void error(Call call, Exception e, int id) {
                // A failed version request also lets startup continue, without any update check.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        String privacyAgreed = SharedPreferencesData.getInstance(mContext).getData(privacyAgreementName);
                        if (!TextUtils.isEmpty(privacyAgreed) && privacyAgreed.equals("true")) {
                            goLogin();//跳转到登录界面 or 首页
                        } else {
                            showPrivateDialog();
                        }
                        clossTimer();
                    }
                }, 2000 - threadTime >= 0 ? 2000 - threadTime : 0);
            }
        });
    }

    /**
     * The background thread adds 1000 to threadTime after each one-second sleep until timerFlag is
     * cleared. Only this thread writes threadTime, so the non-atomic += has no second writer. An
     * interrupt is printed and the loop carries on.
     */
    private void startTimer() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (timerFlag) {
                    try {
                        Thread.sleep(1000);
                        threadTime += 1000;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * Clearing the flag does not interrupt the sleep, so the thread exits after its current sleep,
     * up to a second later.
     */
    public void clossTimer() {
        timerFlag = false;
    }

    /**
     * The user and terms links open AgreementActivity with viewIndex 1 and 0 and do not dismiss
     * the dialog; only the sure button dismisses it and continues.
     */
    final void showPrivateDialog() {
        PrivateDialog dialog = PrivateDialog.getInstace();
        dialog.message("").sure("")
                .cancle("")
                .setOnTipItemClickListener(new PrivateDialog.OnTipItemClickListener() {
                    @Override
                    public void userClick() {
                        Intent mintent = new Intent(SplashActivity.this, AgreementActivity.class);
                        mintent.putExtra("viewIndex", 1);
                        startActivity(mintent);
                    }

                    @Override
                    public void termsClick() {
                        Intent mintent = new Intent(SplashActivity.this, AgreementActivity.class);
                        mintent.putExtra("viewIndex", 0);
                        startActivity(mintent);
                    }

                    @Override
                    public void cancleClick() {
                        // Declining finishes this activity and the ones below it in the task that
                        // share its affinity, so startup stops here.
                        finishAffinity();
                    }

                    @Override
                    public void sureClick() {
                        dialog.dismiss();
                        // Saving "true" makes init's check skip this dialog on later launches.
                        SharedPreferencesData.getInstance(mContext).saveData(privacyAgreementName, "true");
                        goLogin();
                    }
                }).create(this);
    }


    /*
    *
    * 跳转逻辑要考虑是否允许屏保
    *
    * 允许屏保时，在跳转之前先请求图片资源，有新图片则将其保存本地，并在下次启动时展示，
    * 没有新图片则直接跳转
    *
    * */
    final void goLogin() {
        // The loading dialog stays up until this request's callback closes it, in either success
        // or error.
        LoadingDialogUtil.getInstance().showLoadingDialog(mContext, R.drawable.loading);
        HttpDataRequest.getCompanyInfo(companyID, new HttpRequestManage.httpCallback() {
            @Override
            public void success(String json, int id) {
                JsonResultData sData = JSON.parseObject(json, JsonResultData.class);
                if (sData.getState() == 1) {
                    TbAdminBean adminBean = JSON.parseObject(sData.getData(), TbAdminBean.class);
                    app.setAdminBean(adminBean);//保存商户信息

                    if (mContext.getResources().getBoolean(R.bool.userAdminScreen)) {//允许屏保时
                        String serverUrl = mContext.getResources().getString(R.string.serverurl);

                        // Type 1 picks openscreenpic2; any other value picks openscreenpic1.
                        int screenType = adminBean.getOpenscreentype();//获取开屏类型,普通，还是活动
                        String imgName = "";
                        if (screenType == 1) {//活动
                            imgName = adminBean.getOpenscreenpic2();
                        } else {//默认
                            imgName = adminBean.getOpenscreenpic1();
                        }

                        if (screenType == 1) {
                            Logger.e("需要用活动开屏图");
                        } else {
                            Logger.e("需要用默认开屏图");
                        }
                        // Example: image name s.png gives the configured server URL followed by
                        // avatar/admin/s.png.
                        String imgUrl = serverUrl + "avatar/admin/" + imgName;


                        // Name saved with the last successful splash download; it is compared with
                        // the server's name to avoid downloading again.
                        String upImg = SharedPreferencesData.getInstance(mContext).getData("openScreen");
                        Logger.e("上次保存的图片名称：" + upImg + "  数据库中的图片名称：" + imgName);
                        // && binds tighter than ||, so the download is skipped when the server
                        // gives no name, or when the saved name equals it. Saved a.png and server
                        // a.png skips; server b.png downloads; nothing saved and server a.png
                        // downloads.
                        if (TextUtils.isEmpty(imgName) || !TextUtils.isEmpty(upImg) && upImg.equals(imgName)) {//无新图片时,上次保存的图片不为空
                            Logger.e("图片已保存，无需下载=====");
                            //不需要资源下载
                            if (userBean != null) {
                                autLogin();
                            } else {
                                Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                                startActivity(intent);
                                finish();
                                overridePendingTransition(0, 0);
                            }
                        } else {
                            Logger.e("下载图片：" + imgUrl);
                            // Needed because the anonymous target can only capture an effectively
                            // final local, and imgName is reassigned above.
                            String finalImgName = imgName;
                            Glide.with(mContext)
                                    .asBitmap().load(imgUrl).into(new CustomTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    // The name and file path are saved before moving on, so the
                                    // next onCreate shows this image while the current screen
                                    // keeps its old one.
                                    SharedPreferencesData.getInstance(mContext).saveData("openScreen", finalImgName);
                                    String filePath = BitmapUtil.savePicture(mContext, finalImgName, resource, 400);
                                    SharedPreferencesData.getInstance(mContext).saveData("imgFilePath", filePath);
                                    if (userBean != null) {
                                        autLogin();
                                    } else {
                                        Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                                        startActivity(intent);
                                        finish();
                                        overridePendingTransition(0, 0);
                                    }
                                }

                                @Override
                                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                    super.onLoadFailed(errorDrawable);
                                    if (userBean != null) {
                                        autLogin();
                                    } else {
                                        Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                                        startActivity(intent);
                                        finish();
                                        overridePendingTransition(0, 0);
                                    }
                                }

                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {

                                }
                            });
                        }
                    } else {//不允许屏保时

                        if (userBean != null) {
                            autLogin();
                        } else {//未保存用户信息时，跳转至登录页面
                            Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                            overridePendingTransition(0, 0);
                        }
                    }
                } else {
                    // Without usable company data the user is sent to LoginActivity, even when a
                    // saved user exists.
                    Toast.makeText(mContext, "服务器数据升级中，请稍后再试", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                }
                // Runs as soon as the branches above return; in the download branch Glide is still
                // loading, so the loading dialog closes before its callback fires.
                LoadingDialogUtil.getInstance().closeLoadingDialog();
            }

            @Override
            public void error(Call call, Exception e, int id) {
                // On a failed company request the user goes straight to LoginActivity, skipping
                // auto-login and the splash update.
                LoadingDialogUtil.getInstance().closeLoadingDialog();
                Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);
            }
        });
    }


    /**
     * 自动登录
     */
    private void autLogin() {
        // The stored password goes through CommonUtil.convertMD5 before app.userLogin. Inside the
        // callback, the userBean parameter hides the field and holds the user returned by the
        // login.
        String pwdmd5 = CommonUtil.convertMD5(userBean.getPassword());
        app.userLogin(mContext, userBean.getUsername(), pwdmd5, new LoginCallback() {
            @Override
            public void success(UserBean userBean, String message) {
                // Audittype 1 opens ShopMainActivity; any other value opens
                // RegisterState_Activity.
                if (userBean.getAudittype() == 1) {
                    Intent intent = new Intent(SplashActivity.this, ShopMainActivity.class);
                    startActivity(intent);
                    // Overriding the transition with 0 and 0 removes the switch animation,
                    // matching the other navigation calls in this class.
                    overridePendingTransition(0, 0);
                    finish();
                } else {//未审核
                    Intent intent = new Intent(SplashActivity.this, RegisterState_Activity.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                }
            }

            @Override
            public void failed(String message) {
                Toast.makeText(SplashActivity.this, "error", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }

            @Override
            public void error(String message) {
                Toast.makeText(SplashActivity.this, "网络连接出错，请检查网络设置", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * Builds dialogProgress before offering the update, so it exists for downloadApk and
     * dialoghandler. Update asks for permissions; cancel continues or exits according to
     * forcetype.
     */
    private void showNoticeDialog() {
        dialogProgress = new DownloadCircleDialog(SplashActivity.this);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("软件更新");
        builder.setMessage("检测到新版本，是否更新？");
        builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 隐藏对话框
                dialog.dismiss();
                showNewVersion();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                if (appVersion != null) {
                    // An optional update (forcetype 0) resumes startup and stops the counter; a
                    // declined forced update ends the process.
                    if (appVersion.getForcetype() == 0) {
                        goLogin();
                        clossTimer();
                    } else {
                        exit();
                    }
                }
            }
        });
        builder.create().show();
    }

    private void showNewVersion() {
        // Requests read and write storage; explainReasonBeforeRequest lets PermissionX show a
        // rationale before the system prompt.
        PermissionX.init(this)
                .permissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .explainReasonBeforeRequest()
                .request(new RequestCallback() {
                    @Override
                    public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                        if (allGranted) {
                            // Example: companyID 12 and packageName shop.apk give the server URL
                            // followed by certificate/apk/12/shop.apk.
                            String downUrl = mContext.getResources().getString(R.string.serverurl) + "certificate/apk/" + companyID + "/" + packageName;
                            downloadApk(SplashActivity.this, downUrl);
                        } else {
                            // The denied list is shown through List.toString, for example
                            // [android.permission.WRITE_EXTERNAL_STORAGE].
                            Toast.makeText(mContext, "您拒绝了如下权限：" + deniedList, Toast.LENGTH_SHORT).show();
                            if (appVersion != null) {
                                if (appVersion.getForcetype() == 0) {
                                    goLogin();
                                    clossTimer();
                                } else {
                                    exit();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Shows the progress dialog first; every failure is posted as message what 2, so dialoghandler
     * closes the dialog and applies the forcetype rule.
     */
    public void downloadApk(Activity context, String url) {
        dialogProgress.show();
        // Rejects an empty name, or one that resolves outside the download directory, before any
        // request or write.
        if (!isInDownloadPath(packageName)) {
            Message failMsg = dialoghandler.obtainMessage();
            failMsg.what = 2;
            failMsg.obj = "下载失败!";
            dialoghandler.sendMessage(failMsg);
            return;
        }
        // The file is saved under SdUtils.getDownloadPath() with packageName as its name.
        DownloadUtils.getInstance().download(url, SdUtils.getDownloadPath(), packageName, new DownloadUtils.OnDownloadListener() {
            @Override
            public void onDownloadSuccess() {
                dialogProgress.dismiss();
                Logger.i("恭喜你下载成功，开始安装！==" + SdUtils.getDownloadPath() + packageName);
                // Built by plain string joining; onActivityResult builds the same path the same
                // way.
                String apkPath = SdUtils.getDownloadPath() + packageName;
                installApkO(SplashActivity.this, apkPath);
            }

            @Override
            public void onDownloading(ProgressInfo progress) {
                dialogProgress.setProgress(progress.getPercent());
                if (!progress.isFinish()) {
                    long itemprogress = progress.getSpeed();
                    // Speed is formatted only when positive; otherwise the raw number is shown,
                    // for example a speed of 0 appears as (0/s).
                    String tip = "(" + (itemprogress > 0 ? FormatUtils.formatSize(context, itemprogress) : itemprogress) + "/s)正在下载...";
                    // Text changes go through dialoghandler, so setMsg runs on that handler's
                    // thread.
                    Message msg = dialoghandler.obtainMessage();//获得一个现成的消息！
                    msg.what = 1;
                    msg.obj = tip;
                    dialoghandler.sendMessage(msg);//发送消息！
                } else {
                    Message msg = dialoghandler.obtainMessage();//获得一个现成的消息！
                    msg.what = 1;
                    msg.obj = "下载完成";
                    dialoghandler.sendMessage(msg);//发送消息！
                }
            }

            @Override
            public void onDownloadingValue(int progress, int maximum) {
                dialogProgress.setProgress(progress);
                // Progress is treated as a percent: below 100 shows the in-progress text, and 100
                // or more shows the completion text.
                if (progress < 100) {
                    Message msg = dialoghandler.obtainMessage();//获得一个现成的消息！
                    msg.what = 1;
                    msg.obj = "下载中，请稍后……";
                    dialoghandler.sendMessage(msg);//发送消息！
                } else {
                    Message msg = dialoghandler.obtainMessage();//获得一个现成的消息！
                    msg.what = 1;
                    msg.obj = "下载完成";
                    dialoghandler.sendMessage(msg);//发送消息！
                }
            }

            @Override
            public void onDownloadFailed() {
                // The dialog stays open here; dialoghandler dismisses it when it handles what 2.
                Message msg = dialoghandler.obtainMessage();//获得一个现成的消息！
                msg.what = 2;
                msg.obj = "下载失败!";
                dialoghandler.sendMessage(msg);//发送消息！
            }
        });


    }

    /**
     * Canonical paths resolve ".", ".." and symlinks. With base /d, name app.apk becomes
     * /d/app.apk and passes; ../app.apk becomes /app.apk and fails. The added separator stops a
     * sibling such as /dx from matching the prefix /d. An IOException also returns false.
     */
    private boolean isInDownloadPath(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }
        try {
            File base = new File(SdUtils.getDownloadPath()).getCanonicalFile();
            File target = new File(base, fileName).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * From Android 8.0 each app needs the unknown-sources permission to install. If granted, it
     * installs and exits. If not, the dialog opens this package's settings page with request
     * 10086, and onActivityResult calls this method again, which checks again.
     */
    private void installApkO(android.content.Context context, String apkpath) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean isHave = getPackageManager().canRequestPackageInstalls();
            if (isHave) {
                Logger.i("8.0手机已经拥有安装未知来源应用的权限，直接安装！");
                AppUtils.installApp(apkpath);
                // The installer is started first, then this process ends.
                exit();
            } else {//去打开
                CakeResolveDialog dialog = new CakeResolveDialog(mContext, "安装应用需要打开安装未知来源应用权限，请去设置中开启权限", new CakeResolveDialog.OnOkListener() {
                    @Override
                    public void onOkClick() {
                        Uri packageURI = Uri.parse("package:" + AppUtils.getAppPackageName());
                        //注意这个是8.0新API
                        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                        startActivityForResult(intent, 10086);
                    }
                });
                dialog.show();
            }
        } else {
            // Below Android 8.0 no per-app permission check is made, and the install starts
            // directly.
            AppUtils.installApp(apkpath);
            exit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The code matches the request in installApkO; resultCode is not checked, because
        // installApkO calls canRequestPackageInstalls again and reopens the settings dialog if
        // permission is still missing.
        if (requestCode == 10086) {
            Logger.i("设置了安装未知应用后的回调。。。");
            installApkO(SplashActivity.this, SdUtils.getDownloadPath() + packageName);
        }
    }

    /**
     * Created with no explicit Looper while the activity is being built, so it handles messages on
     * that thread. What 1 only updates the text; what 2 updates it, dismisses the dialog, then
     * continues or exits; other what values are ignored.
     */
    private Handler dialoghandler = new Handler() {
        public void handleMessage(Message msg) {   //参数为想要接收的消息
            //更新下载对话框的提示文字，下载失败时关闭对话框
            String tip = (String) msg.obj;
            if (msg.what == 1) {
                dialogProgress.setMsg(tip);
            } else if (msg.what == 2) {
                dialogProgress.setMsg(tip);
                dialogProgress.dismiss();
                // A failed optional update continues to goLogin and stops the counter; a failed
                // forced update ends the process.
                if (appVersion.getForcetype() == 0) {
                    goLogin();
                    clossTimer();
                } else {
                    exit();
                }
            }
        }
    };

    /**
     * Finishes the activity, then kills this process, with System.exit(1) as a further termination
     * call. It is used after an install starts and when a forced update is declined or fails.
     */
    private void exit() {
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }


}
