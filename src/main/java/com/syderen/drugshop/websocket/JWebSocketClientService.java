/*
 * `onStartCommand` creates the client once and reconnects it when it is closed or was bound to
 * another user. Each call re-arms a 10-second heartbeat on the main looper that reconnects a
 * closed client. Reconnects run on a worker thread and are guarded by `reconnecting`. `boundUid`
 * is written in `bindUser` and read in `handleMessage`, both on the socket library's threads, and
 * compared with the current user so that messages are only shown while the bound user is still
 * logged in. `onDestroy` stops the heartbeat and closes the socket.
 */
package com.syderen.drugshop.websocket;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.syderen.drugshop.MainApplication;
import com.syderen.drugshop.customer.CustomerActivity;
import com.syderen.drugshop.data.TbAdminBean;
import com.syderen.drugshop.data.UserBean;
import com.syderen.drugshop.event.EventOfChatMessage;

import org.greenrobot.eventbus.EventBus;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;

/**
 * 保持与服务器的聊天/通知连接（地址由 "socketUrl" 给出），断开后重连。
 * 连接打开后用 {"type":"bind","from":uid} 告诉服务器这是哪个用户；收到的每条消息交给
 * EventOfChatMessage，通知（notice）和客服消息（text/picture）同时显示为系统通知。
 */
public class JWebSocketClientService extends Service {

    private static final String CHANNEL_ID = "drugshop_message";
    /**
     * 10 × 1000 = 10000 ms between heartbeat checks.
     */
    private static final long HEART_BEAT_RATE = 10 * 1000;

    /**
     * Public so that components bound through the binder can reach the client.
     */
    public JWebSocketClient client;
    private final JWebSocketClientBinder binder = new JWebSocketClientBinder();
    private final Handler heartHandler = new Handler(Looper.getMainLooper());
    /**
     * 0 means no user is bound; it is rewritten on every open of the connection.
     */
    private volatile int boundUid;
    private volatile boolean reconnecting;
    /**
     * Pre-incremented per notification, so ids start at 1 and each notification gets its own id
     * instead of replacing the previous one.
     */
    private int notifyId;

    public class JWebSocketClientBinder extends Binder {
        public JWebSocketClientService getService() {
            return JWebSocketClientService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or one without `socketUrl` leaves the connection alone, but the heartbeat
        // below is still re-armed.
        String url = intent == null ? null : intent.getStringExtra("socketUrl");
        if (url != null) {
            if (client == null) {
                initSocketClient(url);
            } else if (client.isClosed() || boundUid != currentUid()) {
                // 换了登录用户时也重连，新连接再绑定当前用户
                reconnect();
            }
        }
        // Removing first keeps repeated start commands from stacking several heartbeat loops.
        heartHandler.removeCallbacks(heartBeatRunnable);
        heartHandler.postDelayed(heartBeatRunnable, HEART_BEAT_RATE);
        // The system will not recreate the service on its own after killing it.
        return START_NOT_STICKY;
    }

    private void initSocketClient(String url) {
        client = new JWebSocketClient(URI.create(url)) {
            @Override
            public void onOpen(ServerHandshake handshakedata) {
                super.onOpen(handshakedata);
                bindUser();
            }

            @Override
            public void onMessage(String message) {
                super.onMessage(message);
                handleMessage(message);
            }
        };
        // `connect()` returns at once; `onOpen`, and with it `bindUser`, runs later on the
        // library's thread.
        client.connect();
    }

    /**
     * Returns 0 when no user is logged in.
     */
    private int currentUid() {
        UserBean user = MainApplication.getInstance().getUserInfo();
        return user == null ? 0 : user.getId();
    }

    private void bindUser() {
        boundUid = currentUid();
        // With no user no bind message is sent, and `boundUid` 0 makes `handleMessage` drop every
        // message.
        if (boundUid != 0) {
            JSONObject bind = new JSONObject();
            bind.put("type", "bind");
            // The uid goes out as a string; for example, uid 57 gives {"type":"bind","from":"57"}.
            bind.put("from", String.valueOf(boundUid));
            client.send(bind.toJSONString());
        }
    }

    private void reconnect() {
        // `onStartCommand` and the heartbeat both call this on the main thread, so the check and
        // set cannot interleave. The flag keeps a second reconnect thread from starting while one
        // is still running.
        if (reconnecting) {
            return;
        }
        reconnecting = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Blocks until the handshake ends, so it runs off the main thread. A
                    // successful reconnect fires `onOpen` again, which rebinds the current user.
                    // Failures are only logged, and the next heartbeat tries again.
                    client.reconnectBlocking();
                } catch (InterruptedException | IllegalStateException e) {
                    Log.e("JWebSocketClientService", "reconnect " + e);
                } finally {
                    reconnecting = false;
                }
            }
        }).start();
    }

    private final Runnable heartBeatRunnable = new Runnable() {
        @Override
        public void run() {
            // The heartbeat sends nothing to the server; it only checks whether the socket is
            // closed.
            if (client != null && client.isClosed()) {
                reconnect();
            }
            // Reposts itself, so it keeps running until `onDestroy` removes it.
            heartHandler.postDelayed(this, HEART_BEAT_RATE);
        }
    };

    private void handleMessage(String message) {
        JSONObject messageJson;
        try {
            messageJson = JSON.parseObject(message);
        } catch (RuntimeException e) {
            return;
        }
        // Drops messages once the logged-in user differs from the bound one. For example, if 57 is
        // bound and the user switches to 60, messages are dropped until a reconnect binds 60.
        if (messageJson == null || boundUid == 0 || boundUid != currentUid()) {
            return;
        }
        EventOfChatMessage event = new EventOfChatMessage();
        event.message = message;
        // Every accepted message is posted whatever its type; only the types below also raise a
        // system notification.
        EventBus.getDefault().post(event);

        String type = messageJson.getString("type");
        if ("notice".equals(type)) {
            showNotification("消息通知", messageJson.getString("content"), null);
        } else if ("text".equals(type) || "picture".equals(type)) {
            TbAdminBean adminBean = MainApplication.getInstance().getAdminBean();
            // Falls back to a fixed title when there is no admin bean or it has no full name.
            String title = adminBean != null && adminBean.getFullname() != null ? adminBean.getFullname() : "客服消息";
            Intent intent = new Intent(this, CustomerActivity.class);
            intent.putExtra("adminBean", adminBean);
            // Needed because the activity is started from a service context, which has no task of
            // its own.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            showNotification(title, "picture".equals(type) ? "[图片]" : messageJson.getString("content"), intent);
        }
    }

    private void showNotification(String title, String text, Intent intent) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // On API 26 and later the channel is created on first use and reused after that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息通知", NotificationManager.IMPORTANCE_HIGH));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(text)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);
        if (intent != null) {
            // Request code 0 with `FLAG_UPDATE_CURRENT` means all chat notifications share one
            // PendingIntent whose extras come from the latest message.
            builder.setContentIntent(PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        // Can be reached from the socket library's threads, so the increment and notify are done
        // under the lock.
        synchronized (this) {
            manager.notify(++notifyId, builder.build());
        }
    }

    @Override
    public void onDestroy() {
        // The heartbeat is stopped before closing so it cannot reconnect the client being shut
        // down.
        heartHandler.removeCallbacks(heartBeatRunnable);
        if (client != null) {
            client.close();
        }
        super.onDestroy();
    }
}
