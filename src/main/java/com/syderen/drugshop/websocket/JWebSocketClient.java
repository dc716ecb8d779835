/*
 * A WebSocket client whose callbacks only write to the log. `JWebSocketClientService` subclasses
 * it anonymously to add behavior, and calling `super` there keeps these log lines.
 */
package com.syderen.drugshop.websocket;

import android.util.Log;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;

/**
 * 聊天和通知的 websocket 连接；JWebSocketClientService 重写各回调来处理消息
 */
public class JWebSocketClient extends WebSocketClient {

    /**
     * The constructor does not open the connection; `connect()` or `reconnectBlocking()` does.
     */
    public JWebSocketClient(URI serverUri) {
        super(serverUri);
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        Log.i("JWebSocketClient", "onOpen");
    }

    @Override
    public void onMessage(String message) {
        Log.i("JWebSocketClient", "onMessage " + message);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        Log.i("JWebSocketClient", "onClose " + code + " " + reason);
    }

    @Override
    public void onError(Exception ex) {
        Log.e("JWebSocketClient", "onError " + ex);
    }
}
