package com.syderen.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The chat and notice websocket that appGetRealmName names. Path /yunlianplus/websocket/<user>/<side>/:
 * side 0 is a customer's app (user = its uid, or "null": then each message's "from" names the
 * user), side 1 plays the store (user = the company id). A message is JSON
 * {"from", "to", "content", "type": "text"|"picture", "time"}; the server fills "from" (store side)
 * and "time", keeps it for appTalkNotes and passes it to the other side's connections of "to".
 * {"type": "bind", "from": uid} only names a customer connection. Notices the server sends a
 * customer have type "notice".
 */
final class ChatSocket extends WebSocketServer {
    private static final Pattern PATH = Pattern.compile("/yunlianplus/websocket/([^/]+)/([01])/?");
    private final Store store;
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile Exception failure;

    ChatSocket(int port, Store store) {
        super(new InetSocketAddress(port));
        this.store = store;
        setReuseAddr(true);
    }

    void awaitStart() throws IOException {
        try {
            if (!started.await(10, TimeUnit.SECONDS)) {
                throw new IOException("websocket did not start");
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        if (failure != null) {
            throw new IOException("websocket: " + failure.getMessage(), failure);
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        Matcher m = PATH.matcher(handshake.getResourceDescriptor());
        if (!m.matches()) {
            conn.close(CloseFrame.POLICY_VALIDATION, "unknown path");
            return;
        }
        conn.setAttachment(new String[]{m.group(1), m.group(2), m.group(1)});
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        String[] who = conn.getAttachment();
        JSONObject m;
        try {
            m = JSON.parseObject(text);
        } catch (RuntimeException e) {
            m = null;
        }
        if (who == null || m == null) {
            error(conn, "消息格式错误");
            return;
        }
        boolean fromStore = "1".equals(who[1]);
        if (!fromStore && "null".equals(who[2]) && m.getString("from") != null) {
            who[0] = m.getString("from");
        }
        if ("bind".equals(m.getString("type"))) {
            return;
        }
        try {
            int uid = Integer.parseInt(fromStore ? m.getString("to") : who[0]);
            int companyId = Integer.parseInt(fromStore ? who[0] : m.getString("to"));
            JSONObject note = store.note(uid, companyId, fromStore ? "store" : "user", m.getString("type"), m.getString("content"));
            deliver(note, !fromStore);
        } catch (NumberFormatException e) {
            error(conn, "收信人错误");
        } catch (Store.Refused e) {
            error(conn, e.getMessage());
        }
    }

    private void error(WebSocket conn, String message) {
        JSONObject e = new JSONObject();
        e.put("type", "error");
        e.put("content", message);
        e.put("time", Store.now());
        conn.send(e.toJSONString());
    }

    /** Sends a message to the open connections of its "to": stores when toStore, else customers. */
    void deliver(JSONObject message, boolean toStore) {
        String side = toStore ? "1" : "0";
        String to = message.getString("to");
        String text = message.toJSONString();
        for (WebSocket c : getConnections()) {
            String[] who = c.getAttachment();
            if (who != null && side.equals(who[1]) && to.equals(who[0]) && c.isOpen()) {
                c.send(text);
            }
        }
    }

    void notice(int companyId, int uid, String content) {
        JSONObject n = new JSONObject(new java.util.LinkedHashMap<>());
        n.put("from", String.valueOf(companyId));
        n.put("to", String.valueOf(uid));
        n.put("content", content);
        n.put("type", "notice");
        n.put("time", Store.now());
        deliver(n, false);
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            failure = ex;
            started.countDown();
        }
    }
}
