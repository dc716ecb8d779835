/*
 * Records uncaught exceptions as text files and uploads them on a later start. init installs this
 * singleton as the default handler, remembers the previous one, and posts sendCrashFiles to the
 * main looper. On a crash, uncaughtException writes a file through saveCrashFile. It then passes
 * the exception to the remembered handler, or kills the process when there was none. Files stay in
 * crash/ until an upload response reports state 1.
 */
package com.app.baseframe.widget;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.app.baseframe.http.HttpRequestManage;
import com.syderen.drugshop.data.HttpDataRequest;
import com.syderen.drugshop.data.JsonResultData;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.Call;

/**
 * 未捕获异常处理：把异常信息写进应用 files 目录下的 crash/ 文件，再交给原来的处理器；
 * init 时把上次运行留下的崩溃文件发给服务器，服务器确认收到（state 1）后删除该文件。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Sent with each crash file upload.
     */
    private static final int COMPANYID = 14;
    private static final String CRASH_DIR = "crash";
    private static final String CRASH_SUFFIX = ".log";

    private static CrashHandler instance;

    /**
     * Holds the application context when one exists, so the handler keeps no activity alive.
     */
    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Repeated init calls leave the chain alone. Otherwise this handler would become its own
        // defaultHandler and call itself forever on a crash.
        if (current != this) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
        // 网络请求在 Application.onCreate 初始化完之后再发
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                sendCrashFiles();
            }
        });
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // A failure to write the file must not stop the exception from reaching the next handler.
        try {
            saveCrashFile(thread, ex);
        } catch (IOException ignored) {
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            // With no previous handler, the process is ended directly so it does not keep running
            // after the crash.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    private File getCrashDir() {
        return new File(context.getFilesDir(), CRASH_DIR);
    }

    private void saveCrashFile(Thread thread, Throwable ex) throws IOException {
        File dir = getCrashDir();
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        long now = System.currentTimeMillis();
        // One file per crash, named by the crash time in milliseconds.
        File file = new File(dir, "crash_" + now + CRASH_SUFFIX);
        PrintWriter writer = new PrintWriter(new FileWriter(file));
        try {
            writer.println("time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(now)));
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                writer.println("versionName: " + info.versionName);
                writer.println("versionCode: " + info.versionCode);
            } catch (PackageManager.NameNotFoundException ignored) {
            }
            writer.println("device: " + Build.MANUFACTURER + " " + Build.MODEL);
            writer.println("android: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")");
            writer.println("thread: " + thread.getName());
            writer.println();
            ex.printStackTrace(writer);
        } finally {
            writer.close();
        }
    }

    private void sendCrashFiles() {
        // listFiles returns null when crash/ does not exist, as happens before any crash has been
        // saved.
        File[] files = getCrashDir().listFiles();
        if (files == null) {
            return;
        }
        for (final File file : files) {
            // Only ".log" files, the kind saveCrashFile writes, are uploaded.
            if (!file.isFile() || !file.getName().endsWith(CRASH_SUFFIX)) {
                continue;
            }
            HttpDataRequest.sendCrashFile(COMPANYID, file, new HttpRequestManage.httpCallback() {
                @Override
                public void success(String response, int id) {
                    try {
                        JsonResultData resultData = JSON.parseObject(response, JsonResultData.class);
                        // Any other state, an unparsable response or a network error keeps the
                        // file, so it is sent again on the next init.
                        if (resultData != null && resultData.getState() == 1) {
                            file.delete();
                        }
                    } catch (JSONException ignored) {
                    }
                }

                @Override
                public void error(Call call, Exception e, int id) {
                }
            });
        }
    }
}
