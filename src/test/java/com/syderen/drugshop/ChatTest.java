/*
 * Checks the customer chat over a real WebSocket. A java_websocket client plays the store side,
 * the app sends a typed message, and the store's reply must appear both on the chat screen and as
 * a notification. A second test enters as a guest and expects the chat entry to be refused.
 */
package com.syderen.drugshop;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.app.baseframe.widget.SharedPreferencesData;
import com.syderen.drugshop.customer.CustomerActivity;
import com.syderen.drugshop.home.ShopMainActivity;
import com.syderen.drugshop.login.LoginActivity;
import com.syderen.ylyt.drugshop.R;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.Test;

import java.net.URI;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChatTest extends AppTestBase {

    @Test
    public void customerChatsWithTheStoreAndGetsItsReplyAsANotice() throws Exception {
        // onMessage runs on the client's own thread, so received frames reach the test thread
        // through this queue.
        BlockingQueue<String> atStore = new LinkedBlockingQueue<>();
        WebSocketClient store = new WebSocketClient(URI.create("ws://localhost:8099/yunlianplus/websocket/14/1/")) {
            @Override
            public void onOpen(ServerHandshake handshake) {
            }

            @Override
            public void onMessage(String message) {
                atStore.add(message);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
            }

            @Override
            public void onError(Exception ex) {
            }
        };
        // The store socket connects before the customer logs in. connectBlocking returns false if
        // the handshake does not finish within 5 seconds.
        assertTrue(store.connectBlocking(5, TimeUnit.SECONDS));

        ShopMainActivity main = loginAs("13800000001");
        host.run(2000);
        click(main, R.id.home_serviceLy);
        CustomerActivity chat = waitFor(CustomerActivity.class);
        host.run(500);
        type(chat, R.id.chat_inputEd, "请问阿莫西林有货吗");
        click(chat, R.id.chat_sendBtn);

        // poll waits up to 5 seconds and returns null on timeout, which the next assertion turns
        // into a readable failure.
        String received = atStore.poll(5, TimeUnit.SECONDS);
        assertNotNull("no message reached the store", received);
        JSONObject sent = JSON.parseObject(received);
        assertEquals("请问阿莫西林有货吗", sent.getString("content"));
        // The outgoing frame is JSON, and its from field carries the customer's id as a string.
        assertEquals("101", sent.getString("from"));

        // The reply is addressed back to customer 101 through its to field, and 1500 ms later it
        // must be on the chat screen.
        store.send("{\"to\":\"101\",\"type\":\"text\",\"content\":\"有货，今天下午发出\"}");
        host.run(1500);
        assertTrue(screen(), screen().contains("有货，今天下午发出"));
        NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        boolean noticed = false;
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            // String.valueOf turns a missing text into the string null instead of throwing, so
            // notices without text simply don't count.
            noticed |= "有货，今天下午发出".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        assertTrue("the reply shows as a notice", noticed);

        click(chat, R.id.bf_toolbar_leftButton);
        click(main, R.id.home_serviceLy);
        host.run(1000);
        // Leaving and reopening the chat must build a new CustomerActivity that still shows both
        // earlier messages.
        assertTrue(host.current != chat && host.current instanceof CustomerActivity);
        String reopened = screen();
        assertTrue(reopened, reopened.contains("请问阿莫西林有货吗") && reopened.contains("有货，今天下午发出"));
        store.closeBlocking();
    }

    @Test
    public void guestIsRefusedTheChat() {
        // The privacy flag is stored before launch; the test then expects the login screen and
        // uses its guest button.
        SharedPreferencesData.getInstance(host.app).saveData("privacyAgreement", "true");
        host.launch();
        click(waitFor(LoginActivity.class), R.id.login_tourist);
        ShopMainActivity main = waitFor(ShopMainActivity.class);
        host.run(2000);
        click(main, R.id.home_serviceLy);
        host.run(500);
        assertEquals("您现在是游客身份，请先登录", toast());
        assertFalse(host.current instanceof CustomerActivity);
    }
}
