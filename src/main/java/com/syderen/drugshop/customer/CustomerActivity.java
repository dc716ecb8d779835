/*
 * Runs the chat between the signed-in user and a store. init checks the login and works out the
 * user id and store id, the store id being the passed store's id or else the user's company id. It
 * then wires both lists, registers with EventBus and loads the history and the emoji set. Text,
 * the product or order card and emojis go as JSON over the app's websocket client and are appended
 * locally only when that client is open. Picked photos are uploaded over HTTP and appended using
 * the filename the server returns. Incoming messages reach onChatMessage on the main thread, and
 * messageList is shared by sending, receiving and the message adapter.
 */
package com.syderen.drugshop.customer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.app.baseframe.base.BaseActivity;
import com.app.baseframe.base.BaseRecyclerViewAdapter;
import com.app.baseframe.base.BaseRecyclerViewHolder;
import com.app.baseframe.http.HttpRequestManage;
import com.app.baseframe.http.LoadingDialogUtil;
import com.app.baseframe.tool.SelectImageUtils;
import com.app.baseframe.widget.EnjoyshopToolBar;
import com.app.baseframe.widget.PriceTextView;
import com.bumptech.glide.Glide;
import com.syderen.drugshop.data.DataUtil;
import com.syderen.drugshop.data.HttpDataRequest;
import com.syderen.drugshop.data.JsonResultData;
import com.syderen.drugshop.data.OrderItemBean;
import com.syderen.drugshop.data.ProductInfoBean;
import com.syderen.drugshop.data.TbAdminBean;
import com.syderen.drugshop.data.UserBean;
import com.syderen.drugshop.data.UserOrderInfoBean;
import com.syderen.drugshop.event.EventOfChatMessage;
import com.syderen.drugshop.popup.ImageViewShowPopup;
import com.syderen.drugshop.websocket.JWebSocketClient;
import com.syderen.ylyt.drugshop.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;

/**
 * 与店铺客服聊天。历史消息来自 appTalkNotes，文字和表情经聊天 websocket 发出，图片经 sendChatPicture
 * 上传；收到的客服消息由 EventOfChatMessage 送来。消息为 {"from","to","content","type":"text"|"picture","time"}，
 * 图片的 content 是 sendPicture/ 下的文件名（表情为 "emoji/" + 表情名）。
 */
public class CustomerActivity extends BaseActivity {

    private EnjoyshopToolBar chat_toolBar;
    private LinearLayout chat_cardLy;
    private ImageView chat_cardImg;
    private TextView chat_cardName;
    private PriceTextView chat_cardPrice;
    private TextView chat_cardSend;
    private RecyclerView chat_messageRv;
    private TextView chat_emojiBtn;
    private TextView chat_pictureBtn;
    private EditText chat_inputEd;
    private TextView chat_sendBtn;
    private RecyclerView chat_emojiRv;

    /**
     * Either may be null; when both are set, only the product is shown on the card.
     */
    private ProductInfoBean productInfo;
    private UserOrderInfoBean orderInfo;
    /**
     * Both ids are written as strings into "from" and "to", and they are compared as strings when
     * deciding a message's side.
     */
    private int uid;
    private int companyId;
    /**
     * Stays null when there is neither product nor order; the card is hidden then, so its send
     * button cannot be pressed.
     */
    private String cardText;
    /**
     * The same list object is given to ChatMessageAdapter, so it must be changed in place and the
     * adapter notified.
     */
    private List<JSONObject> messageList = new ArrayList<>();
    private List<String> emojiList = new ArrayList<>();
    /**
     * Needs onActivityResult forwarded to it so that the album pick reaches pictureResult or
     * failed.
     */
    private SelectImageUtils selectImageUtils;

    /**
     * 传入店铺，以及咨询的商品或订单（都可以为空）
     */
    public static void actionStart(Activity activity, TbAdminBean adminBean, ProductInfoBean productInfo, UserOrderInfoBean orderInfo) {
        // Any of the three may be null; the extras travel as Serializable and are read back the
        // same way in init.
        Intent intent = new Intent(activity, CustomerActivity.class);
        intent.putExtra("adminBean", adminBean);
        intent.putExtra("productInfo", productInfo);
        intent.putExtra("orderInfo", orderInfo);
        activity.startActivity(intent);
    }

    @Override
    protected int getContentViewResourseId() {
        return R.layout.customer_layout;
    }

    @Override
    protected void init() {
        app.addActivity(this);
        UserBean user = app.getUserInfo();
        // Without a user, the activity closes before any view or listener is set up.
        if (user == null) {
            Toast.makeText(mContext, "您还没有登录，请先登录", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        Intent intent = getIntent();
        TbAdminBean adminBean = (TbAdminBean) intent.getSerializableExtra("adminBean");
        productInfo = (ProductInfoBean) intent.getSerializableExtra("productInfo");
        orderInfo = (UserOrderInfoBean) intent.getSerializableExtra("orderInfo");
        uid = user.getId();
        // For example, with no store passed and a user whose company id is 5, messages go "to"
        // "5".
        companyId = adminBean != null && adminBean.getId() != null ? adminBean.getId() : user.getCompanyid();

        chat_toolBar = (EnjoyshopToolBar) findViewById(R.id.chat_toolBar);
        chat_toolBar.setTitle(adminBean != null && adminBean.getFullname() != null ? adminBean.getFullname() : "在线客服");
        chat_cardLy = (LinearLayout) findViewById(R.id.chat_cardLy);
        chat_cardImg = (ImageView) findViewById(R.id.chat_cardImg);
        chat_cardName = (TextView) findViewById(R.id.chat_cardName);
        chat_cardPrice = (PriceTextView) findViewById(R.id.chat_cardPrice);
        chat_cardSend = (TextView) findViewById(R.id.chat_cardSend);
        chat_messageRv = (RecyclerView) findViewById(R.id.chat_messageRv);
        chat_emojiBtn = (TextView) findViewById(R.id.chat_emojiBtn);
        chat_pictureBtn = (TextView) findViewById(R.id.chat_pictureBtn);
        chat_inputEd = (EditText) findViewById(R.id.chat_inputEd);
        chat_sendBtn = (TextView) findViewById(R.id.chat_sendBtn);
        chat_emojiRv = (RecyclerView) findViewById(R.id.chat_emojiRv);
        // The emoji grid starts hidden; the emoji button toggles it.
        chat_emojiRv.setVisibility(View.GONE);

        chat_messageRv.setLayoutManager(new LinearLayoutManager(mContext));
        chat_messageRv.setAdapter(new ChatMessageAdapter(messageList));
        // Emojis are laid out seven per row.
        chat_emojiRv.setLayoutManager(new GridLayoutManager(mContext, 7));
        chat_emojiRv.setAdapter(new EmojiAdapter(emojiList));

        initCard();
        initClickListener();
        selectImageUtils = new SelectImageUtils(this, new SelectImageUtils.takePictureListener() {
            @Override
            public void pictureResult(Bitmap bitmap, File file) {
                // Only the file is used; the bitmap is ignored, and the file is uploaded by
                // sendPicture.
                sendPicture(file);
            }

            @Override
            public void failed() {
                Toast.makeText(mContext, "图片读取失败，请重新选择", Toast.LENGTH_SHORT).show();
            }
        });

        // The check avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // History and emojis are requested independently, and neither waits for the other.
        loadChatLog();
        loadEmoji();
    }

    /**
     * 咨询的商品或订单显示在消息上方，点击发送把它发给客服
     */
    private void initCard() {
        if (productInfo != null) {
            ProductInfoBean.glideProductImage(mContext, productInfo.getFirstProductImageName(), chat_cardImg);
            chat_cardName.setText(productInfo.getSyntheticalName(mContext));
            chat_cardPrice.setPriceText(productInfo.getDiscountPrice());
            // The norms are added after a space only when non-empty, e.g. name plus " 10mg", or
            // just the name.
            cardText = "咨询商品：" + productInfo.getSyntheticalName(mContext)
                    + (TextUtils.isEmpty(productInfo.getNorms()) ? "" : " " + productInfo.getNorms());
        } else if (orderInfo != null) {
            List<OrderItemBean> items = orderInfo.getOrderItems();
            // The image is taken only from the first item's product, and only when that exists;
            // otherwise the card image is left as laid out.
            if (items != null && !items.isEmpty() && items.get(0).getProduct() != null) {
                ProductInfoBean.glideProductImage(mContext, items.get(0).getProduct().getFirstProductImageName(), chat_cardImg);
            }
            chat_cardName.setText("订单编号：" + orderInfo.getOrdercode());
            chat_cardPrice.setPriceText(orderInfo.getTotal());
            cardText = "咨询订单：" + orderInfo.getOrdercode();
        } else {
            chat_cardLy.setVisibility(View.GONE);
        }
    }

    private void initClickListener() {
        chat_toolBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        chat_cardSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card text is sent as an ordinary text message, and the card stays visible,
                // so it can be sent again.
                sendToSocket(newMessage(cardText, "text"));
            }
        });
        chat_sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed first, so input made only of spaces counts as empty and is refused.
                String content = chat_inputEd.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(mContext, "请输入消息内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The input is cleared only when the send went out, so the typed text is kept
                // after a failure.
                if (sendToSocket(newMessage(content, "text"))) {
                    chat_inputEd.setText("");
                }
            }
        });
        chat_emojiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chat_emojiRv.setVisibility(chat_emojiRv.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        chat_pictureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the album; the result comes back through onActivityResult to
                // selectImageUtils.
                selectImageUtils.toAlbum(false);
            }
        });
    }

    /**
     * Replaces the whole list with the server's history; a refusal shows its errmsg and keeps the
     * current list.
     */
    private void loadChatLog() {
        HttpDataRequest.getStoreChatLog(uid, companyId, new HttpRequestManage.httpCallback() {
            @Override
            public void success(String response, int id) {
                JsonResultData jrd = JSON.parseObject(response, JsonResultData.class);
                if (jrd.getState() == 1) {
                    // Null data gives a null array; the loop guard then skips it, and the list is
                    // left empty.
                    JSONArray notes = JSON.parseArray(jrd.getData());
                    messageList.clear();
                    for (int i = 0; notes != null && i < notes.size(); i++) {
                        messageList.add(notes.getJSONObject(i));
                    }
                    chat_messageRv.getAdapter().notifyDataSetChanged();
                    scrollToLast();
                } else {
                    Toast.makeText(mContext, jrd.getErrmsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void error(Call call, Exception e, int id) {
                Toast.makeText(mContext, "网络连接出错，请检查网络配置", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Network errors and refusals are ignored without notice; empty data keeps the emojis already
     * loaded.
     */
    private void loadEmoji() {
        HttpDataRequest.getAllEmoji(new HttpRequestManage.httpCallback() {
            @Override
            public void success(String response, int id) {
                JsonResultData jrd = JSON.parseObject(response, JsonResultData.class);
                if (jrd.getState() == 1 && !TextUtils.isEmpty(jrd.getData())) {
                    emojiList.clear();
                    emojiList.addAll(JSON.parseArray(jrd.getData(), String.class));
                    chat_emojiRv.getAdapter().notifyDataSetChanged();
                }
            }

            @Override
            public void error(Call call, Exception e, int id) {

            }
        });
    }

    private JSONObject newMessage(String content, String type) {
        JSONObject message = new JSONObject();
        message.put("from", String.valueOf(uid));
        message.put("to", String.valueOf(companyId));
        message.put("content", content);
        message.put("type", type);
        // Formatted in 24-hour yyyy-MM-dd HH:mm:ss on the device clock; it is only shown, never
        // parsed here.
        message.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        return message;
    }

    /**
     * 服务器不把消息回发给发送者，所以发出后直接加到列表
     */
    private boolean sendToSocket(JSONObject message) {
        // Uses the websocket service's client when the service exists, without falling back to the
        // app's client if that one is null; the null check below covers that case.
        JWebSocketClient client = app.getjWebSClientService() != null ? app.getjWebSClientService().client : app.getSocketClient();
        // A missing or closed client shows a toast and returns false, and nothing is added to the
        // list.
        if (client == null || !client.isOpen()) {
            Toast.makeText(mContext, "连接客服失败，请稍后再试", Toast.LENGTH_SHORT).show();
            return false;
        }
        client.send(message.toJSONString());
        // The message is added only after send, because the server does not echo it back.
        addMessage(message);
        return true;
    }

    private void sendPicture(File file) {
        // The loading dialog is closed in both callbacks, so it cannot stay open after the request
        // ends.
        LoadingDialogUtil.getInstance().showLoadingDialog(mContext, R.drawable.loading);
        HttpDataRequest.sendPicture(uid, String.valueOf(companyId), file, new HttpRequestManage.httpCallback() {
            @Override
            public void success(String response, int id) {
                LoadingDialogUtil.getInstance().closeLoadingDialog();
                JsonResultData jrd = JSON.parseObject(response, JsonResultData.class);
                if (jrd.getState() == 1) {
                    // The returned data is the stored filename; pictureUrl turns it into a URL
                    // when the row is drawn. The picture is not sent over the socket here.
                    addMessage(newMessage(jrd.getData(), "picture"));
                } else {
                    Toast.makeText(mContext, jrd.getErrmsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void error(Call call, Exception e, int id) {
                LoadingDialogUtil.getInstance().closeLoadingDialog();
                Toast.makeText(mContext, "图片发送失败，请检查网络配置", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void addMessage(JSONObject message) {
        messageList.add(message);
        // For example, with 10 messages, row 9 is announced as inserted, rather than the whole
        // list being redrawn.
        chat_messageRv.getAdapter().notifyItemInserted(messageList.size() - 1);
        scrollToLast();
    }

    private void scrollToLast() {
        // The guard avoids scrolling to position -1 when the list is empty.
        if (!messageList.isEmpty()) {
            chat_messageRv.scrollToPosition(messageList.size() - 1);
        }
    }

    private boolean isMine(JSONObject message) {
        // Both fields must match, so a history message from the store to the user is drawn on the
        // left.
        return String.valueOf(uid).equals(message.getString("from")) && String.valueOf(companyId).equals(message.getString("to"));
    }

    private String pictureUrl(String content) {
        // The URL is built as the server URL, then the chat picture path, then the message
        // content.
        return getResources().getString(R.string.serverurl) + DataUtil.CHATPICTUREPATH + content;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatMessage(EventOfChatMessage event) {
        JSONObject message = JSON.parseObject(event.message);
        String type = message.getString("type");
        // Error messages are shown whatever their from and to fields say; other types are dropped
        // unless they go from this store to this user.
        if ("error".equals(type)) {
            Toast.makeText(mContext, message.getString("content"), Toast.LENGTH_SHORT).show();
        } else if (("text".equals(type) || "picture".equals(type))
                && String.valueOf(companyId).equals(message.getString("from"))
                && String.valueOf(uid).equals(message.getString("to"))) {
            addMessage(message);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the pick result on; selectImageUtils ends in pictureResult or failed.
        selectImageUtils.dealImageData(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded because init returns before registering when no one is logged in.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private class ChatMessageAdapter extends BaseRecyclerViewAdapter<JSONObject> {

        ChatMessageAdapter(List<JSONObject> messages) {
            super(CustomerActivity.this, messages);
        }

        @Override
        protected int getLayoutResourseId() {
            return R.layout.item_chatmessage;
        }

        @Override
        public void convert(BaseRecyclerViewHolder holder, JSONObject message, int position) {
            // The side decides both which half of the row is visible and which text and picture
            // views are filled.
            boolean mine = isMine(message);
            TextView timeTv = holder.getView(R.id.item_chat_time);
            LinearLayout leftLy = holder.getView(R.id.item_chat_leftLy);
            LinearLayout rightLy = holder.getView(R.id.item_chat_rightLy);
            TextView textTv = holder.getView(mine ? R.id.item_chat_rightText : R.id.item_chat_leftText);
            ImageView picIv = holder.getView(mine ? R.id.item_chat_rightPic : R.id.item_chat_leftPic);
            timeTv.setText(message.getString("time"));
            leftLy.setVisibility(mine ? View.GONE : View.VISIBLE);
            rightLy.setVisibility(mine ? View.VISIBLE : View.GONE);
            // Any type other than "picture" is shown as text in the chosen side's text view.
            if ("picture".equals(message.getString("type"))) {
                final String url = pictureUrl(message.getString("content"));
                textTv.setVisibility(View.GONE);
                picIv.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(url).placeholder(R.drawable.productdefaults).into(picIv);
                // Tapping a picture opens its full URL in a popup anchored to the bottom of the
                // message list.
                picIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImageViewShowPopup showPopup = new ImageViewShowPopup(mContext);
                        showPopup.setImageView(url);
                        showPopup.showAtLocation(chat_messageRv, Gravity.BOTTOM, 0, 0);
                    }
                });
            } else {
                picIv.setVisibility(View.GONE);
                textTv.setVisibility(View.VISIBLE);
                textTv.setText(message.getString("content"));
            }
        }

        @Override
        public void itemViewClickListener(JSONObject message, int position) {

        }
    }

    private class EmojiAdapter extends BaseRecyclerViewAdapter<String> {

        EmojiAdapter(List<String> emojis) {
            super(CustomerActivity.this, emojis);
        }

        @Override
        protected int getLayoutResourseId() {
            return R.layout.item_chatemoji;
        }

        @Override
        public void convert(BaseRecyclerViewHolder holder, String emoji, int position) {
            ImageView emojiIv = holder.getView(R.id.item_chat_emoji);
            // The grid image is loaded from the server URL, the emoji path and the emoji name.
            Glide.with(mContext).load(getResources().getString(R.string.serverurl) + DataUtil.EMOJIPICPATH + emoji).into(emojiIv);
        }

        @Override
        public void itemViewClickListener(String emoji, int position) {
            // An emoji goes out as a picture message whose content is "emoji/" plus its name, and
            // it is added locally only if the socket is open.
            sendToSocket(newMessage("emoji/" + emoji, "picture"));
        }
    }
}
