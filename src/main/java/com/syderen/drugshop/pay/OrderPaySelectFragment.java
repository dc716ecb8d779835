/*
 * Lets the user choose Alipay, WeChat or bill payment for the orders passed in the fragment
 * arguments, then confirms the payment by polling the server. initData loads the orders, sums
 * their totals into payMoney and starts a cancel countdown from the first order's creation date.
 * pay() passes the first order's code and items to the chosen channel object. Alipay and bill
 * results come back through the IPayChangeListener methods, and WeChat results arrive as an
 * EventBus event. paySuccess and a WeChat result of 0 start queryOrderByOps, which polls on a
 * Timer until the server reports the order as waitDelivery and then shows the host activity's
 * result screen. The button handler, the callbacks and the polling task all share isPaying and
 * retryCount.
 */
package com.syderen.drugshop.pay;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.baseframe.base.BaseFragment;
import com.app.baseframe.http.HttpRequestManage;
import com.app.baseframe.http.LoadingDialogUtil;
import com.app.baseframe.tool.Logger;
import com.app.baseframe.tool.TimeUtil;
import com.app.baseframe.widget.CountDownTimerView;
import com.app.baseframe.widget.EnjoyshopToolBar;
import com.app.baseframe.widget.PriceTextView;
import com.syderen.drugshop.bargain.OrderBargainActivity;
import com.syderen.drugshop.callback.DesPayCallback;
import com.syderen.drugshop.data.HttpDataRequest;
import com.syderen.drugshop.data.JsonResultData;
import com.syderen.drugshop.data.UserBean;
import com.syderen.drugshop.data.UserOrderInfoBean;
import com.syderen.drugshop.event.EventOfClosePayFragment;
import com.syderen.drugshop.event.EventOfUpdateOrderList;
import com.syderen.drugshop.event.EventOfWechatPay;
import com.syderen.drugshop.order.OrderManageActivity;
import com.syderen.ylyt.drugshop.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrderPaySelectFragment extends BaseFragment implements IPayChangeListener {
    /**
     * Values stored in payChannel; pay() compares against them to pick which channel object
     * handles the order.
     */
    public static final int PAY_ALIPAY = 0;
    public static final int PAY_WECHAT = 1;
    public static final int PAY_BILL = 2;

    /**
     * Polling timing: the first server query runs 2 s after queryOrderByOps starts, then a tick
     * fires every 2.5 s, and the loop gives up once more than 60 s have passed.
     */
    private static final long DELAY = 2 * 1000L;
    private static final long PERIOD = 2500L;
    private static final long TIMEOUT = 60 * 1000L;
    /**
     * 60000 / 3 = 20000 ms. Before this point every tick queries, roughly at 2, 4.5, 7 … 19.5 s,
     * which is 8 queries. After it every other tick is skipped: 22 s is skipped, 24.5 s queries,
     * 27 s is skipped, and so on.
     */
    private static final long REMAINDER = TIMEOUT / 3;

    /**
     * Filled by initData in the same order as orderList; pay() only ever reads index 0.
     */
    private ArrayList<String> orderCodeList = new ArrayList<>();
    private ArrayList<Integer> userOrderIdList = new ArrayList<>();

    /**
     * Sum of getTotal() over every loaded order. initData resets it to 0 before each load so the
     * sum never accumulates across loads.
     */
    private float payMoney;
    /**
     * Stays null until the first successful load. pay(), the bargain button and the back button
     * all check it before use.
     */
    private List<UserOrderInfoBean> orderList;

    /**
     * Starts as Alipay to match the checkbox that initView checks by default.
     */
    private int payChannel = PAY_ALIPAY;
    private BillPay billPay;
    private AlipayPay alipayPay;
    private WechatPay wechatPay;

    private UserBean userinfo;
    private CheckBox alipay_radioBtn, wechat_radioBtn, bill_radioBtn;
    private LinearLayout alipay_Ly, wechat_Ly, bill_Ly;
    private TextView confirmPay, goBargainBtn;
    private PriceTextView pay_needmoney;
    private TextView waitPayFinishTime;
    EnjoyshopToolBar appPay_ToolBar;

    OrderPayManageActivity payManageActivity;

    @Override
    public void initView(View view) {
        // EventBus throws if the same subscriber registers twice, so the guard keeps a repeated
        // initView from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        userinfo = app.getUserInfo();
        // The cast requires the host to be an OrderPayManageActivity. Alipay and bill also get
        // this fragment as their result listener; WeChat does not, and its result reaches
        // wechatPayResult as an event.
        payManageActivity = (OrderPayManageActivity) getActivity();
        alipayPay = new AlipayPay(payManageActivity, this);
        wechatPay = new WechatPay(payManageActivity);
        billPay = new BillPay(payManageActivity, this);
        appPay_ToolBar = view.findViewById(R.id.appPay_toolBar);
        appPay_ToolBar.setTitleTextColor(Color.BLACK);
        pay_needmoney = view.findViewById(R.id.pay_needmoney);
        waitPayFinishTime = view.findViewById(R.id.waitPayFinishTime);
        waitPayFinishTime.setVisibility(View.GONE);
        alipay_radioBtn = view.findViewById(R.id.select_alipay);
        wechat_radioBtn = view.findViewById(R.id.select_wechat);
        bill_radioBtn = view.findViewById(R.id.select_bill);
        confirmPay = view.findViewById(R.id.confirmPay);
        goBargainBtn = view.findViewById(R.id.goBargainBtn);

        alipay_radioBtn.setChecked(true);   //默认支付宝
        wechat_radioBtn.setChecked(false);
        bill_radioBtn.setChecked(false);
        alipay_Ly = view.findViewById(R.id.alipay_Ly);
        wechat_Ly = view.findViewById(R.id.wechat_Ly);
        bill_Ly = view.findViewById(R.id.bill_Ly);

        // 账期支付仅对类型为1的用户且配置开启时显示
        Boolean supportZhangqi = getResources().getBoolean(R.bool.supportzhangqi);
        // A user type other than 1, or the resource set to false, hides the bill row, so PAY_BILL
        // can only be picked when the row is shown.
        if (userinfo.getUsertype() == 1 && supportZhangqi) {
            bill_Ly.setVisibility(View.VISIBLE);
        } else {
            bill_Ly.setVisibility(View.GONE);
        }

        initBtnListener();
    }

    private void initBtnListener() {
        appPay_ToolBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the first loaded order; before it has loaded, or when loading failed, none.
                payManageActivity.showPayBackDialog(orderList == null || orderList.isEmpty() ? null : orderList.get(0));
            }
        });

        /*
         * 去砍价 */
        goBargainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (orderList == null || orderList.isEmpty()) {
                    return;
                }
                // Sends the first order as an extra. The zero transition arguments switch off the
                // activity change animation.
                Intent intent = new Intent(payManageActivity, OrderBargainActivity.class);
                intent.putExtra("userOrderInfo", orderList.get(0));
                intent.putExtra("orderDetailShow", false);
                startActivity(intent);
                payManageActivity.overridePendingTransition(0, 0);
            }
        });

        // Each row and each checkbox sets all three boxes by hand. This keeps exactly one box
        // checked and payChannel in step with it. Adding a channel means updating all six
        // handlers.
        alipay_Ly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alipay_radioBtn.setChecked(true);
                wechat_radioBtn.setChecked(false);
                bill_radioBtn.setChecked(false);
                payChannel = PAY_ALIPAY;
            }
        });

        wechat_Ly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alipay_radioBtn.setChecked(false);
                wechat_radioBtn.setChecked(true);
                bill_radioBtn.setChecked(false);
                payChannel = PAY_WECHAT;
            }
        });

        bill_Ly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alipay_radioBtn.setChecked(false);
                wechat_radioBtn.setChecked(false);
                bill_radioBtn.setChecked(true);
                payChannel = PAY_BILL;
            }
        });

        alipay_radioBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alipay_radioBtn.setChecked(true);
                wechat_radioBtn.setChecked(false);
                bill_radioBtn.setChecked(false);
                payChannel = PAY_ALIPAY;
            }
        });

        wechat_radioBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alipay_radioBtn.setChecked(false);
                wechat_radioBtn.setChecked(true);
                bill_radioBtn.setChecked(false);
                payChannel = PAY_WECHAT;
            }
        });

        bill_radioBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alipay_radioBtn.setChecked(false);
                wechat_radioBtn.setChecked(false);
                bill_radioBtn.setChecked(true);
                payChannel = PAY_BILL;
            }
        });

        confirmPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All payment starts go through pay(), which decides whether a click does
                // anything.
                pay();
            }
        });
    }

    private boolean isPaying;
    private int retryCount;

    /**
     * isPaying blocks a second submission while one is in flight. The result, cancel, failure and
     * order-cancel paths clear it. Nothing is paid before the order data has loaded.
     */
    private void pay() {
        if (isPaying || orderList == null || orderList.isEmpty()) {
            return;
        }

        // The amount covers every loaded order, while the code and items passed are those of the
        // first order only.
        if (payChannel == PAY_ALIPAY) {
            alipayPay.alipayPay(payMoney, orderCodeList.get(0), orderList.get(0).getOrderItems());
            // Reset on every attempt so unpaid replies from an earlier attempt do not count toward
            // the retry limit in queryOrderByOps.
            retryCount = 0;
            isPaying = true;
            confirmPay.setText("正在支付");
        } else if (payChannel == PAY_WECHAT) {
            // When WeChat is missing, the method returns before isPaying is set, so the button
            // stays usable for another channel.
            isReturnPaying = false;    //默认没有返回到这个界面
            if (!wechatPay.isWXAppInstalled()) {
                Toast.makeText(mContext, "您还未安装微信客户端", Toast.LENGTH_LONG).show();
                return;
            }

            wechatPay.wechatsubmitOrder(payMoney, orderCodeList.get(0), orderList.get(0).getOrderItems());

            retryCount = 0;
            isPaying = true;
            confirmPay.setText("正在支付");
        } else if (payChannel == PAY_BILL) {
            billPay.requestPay(payMoney, orderCodeList.get(0), orderList.get(0).getOrderItems());

            retryCount = 0;
            isPaying = true;
            confirmPay.setText("正在支付");
        }

    }

    private boolean isReturnPaying;            //支付流程已返回到这个界面时为true

    //收到关闭事件时关闭当前界面
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void activityClose(EventOfClosePayFragment eventOfClosePayFragment) {
        // Finishing the host also destroys this fragment, and onDestroy then cancels both timers.
        isReturnPaying = true;
        payManageActivity.finish();
    }

    //微信支付回调主页面处理
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void wechatPayResult(EventOfWechatPay payResult) {
        isReturnPaying = true;              //在微信支付完成时就将 参数置位true

        switch (payResult.resultCode) {         //判断返回结果
            case 0:    //支付成功

                // The client's success result only starts the server check. The callback is empty,
                // so all UI changes on success or failure happen inside queryOrderByOps.
                queryOrderByOps(orderList.get(0), new DesPayCallback() {
                    @Override
                    public void onResult(int state, String orderCode, String errMessage) {

                    }
                });
                break;
            case -1:   //支付失败
                // isPaying is cleared before the order detail screen opens and this screen closes.
                isPaying = false;
                Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT).show();
                OrderManageActivity.actionStartOrderDetail(payManageActivity, orderList.get(0), "微信支付失败到详情界面-1");
                payManageActivity.finish();
                LoadingDialogUtil.getInstance().closeLoadingDialog();
                break;

            case -2:   //用户取消
                // A cancel keeps the pay screen open and restores the button so the user can
                // choose again.
                confirmPay.setText("确认支付");
                isPaying = false;
                LoadingDialogUtil.getInstance().closeLoadingDialog();
                break;

            default:
                Toast.makeText(mContext, "支付失败了", Toast.LENGTH_SHORT).show();
                isPaying = false;
                confirmPay.setText("确认支付");
                LoadingDialogUtil.getInstance().closeLoadingDialog();
                break;
        }
    }

    @Override
    public void paySuccess(String orderCode) {
        isReturnPaying = true;    //在支付完成时就将 参数置位true
        // Same server check as the WeChat success path. It polls for the first loaded order,
        // whichever code the channel passed in.
        queryOrderByOps(orderList.get(0), new DesPayCallback() {
            @Override
            public void onResult(int state, String orderCode, String errMessage) {

            }
        });
    }

    @Override
    public void payFailed(String orderCode) {
        isReturnPaying = true;    //在支付完成时就将 参数置位true
        isPaying = false;
        Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT).show();
        // Opens the first order's detail screen and closes the pay screen; the button text is not
        // reset because the screen goes away.
        OrderManageActivity.actionStartOrderDetail(payManageActivity, orderList.get(0), "支付宝支付失败去详情界面");
        payManageActivity.finish();
    }

    @Override
    public void payCancel() {
        // Unlike payFailed, cancel leaves the screen open and only frees the button and closes the
        // loading dialog.
        isReturnPaying = true;    //在支付完成时就将 参数置位true
        isPaying = false;
        confirmPay.setText("确认支付");
        LoadingDialogUtil.getInstance().closeLoadingDialog();
    }

    /**
     * Polls the server until the order reads "waitDelivery", so a payment counts as done only when
     * the server says so, not when the client reports it. The callback gets state 1 on success, 0
     * once more than 10 unpaid replies have come back, and 3 on timeout; on either of these the pay
     * button is freed again and the user is told.
     */
    private void queryOrderByOps(final UserOrderInfoBean order, final DesPayCallback callback) {
        Logger.i("OrderPaySelect, queryOrderByOps call ...");
        Logger.d("OrderPaySelect, queryOrderByOps, orderCode = " + order.getOrdercode());
        LoadingDialogUtil.getInstance().showLoadingDialog(mContext, R.drawable.loading);
        // Taken once, so the 60 s timeout counts from this call, not from the first query or from
        // the last reply.
        final long timeStart = System.currentTimeMillis();
        final Timer timer = new Timer();
        // Only the newest Timer is kept here, so onDestroy can stop the loop that is running.
        queryTimer = timer;
        TimerTask timerTask = new TimerTask() {
            // Belongs to this task instance, so each polling loop starts with its own skip state.
            private boolean flag = false;

            @Override
            public void run() {
                long elapseTime = System.currentTimeMillis() - timeStart;
                // The timeout is checked before any query, so no request is sent on the tick that
                // ends the loop.
                if (elapseTime > TIMEOUT) {
                    Logger.i("opsQueryOrder loop time out, stop loop ...");
                    timer.cancel();
                    callback.onResult(3, order.getOrdercode(), "");
                    LoadingDialogUtil.getInstance().closeLoadingDialog();
                    // TimerTask.run executes on the Timer's own background thread, so the button
                    // and the toast are posted to the main thread through the view.
                    confirmPay.post(new Runnable() {
                        @Override
                        public void run() {
                            isPaying = false;
                            confirmPay.setText("确认支付");
                            Toast.makeText(mContext, "订单支付失败,如已扣款请联系商户核实", Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    // 超过REMAINDER后每隔一次才查询
                    if (elapseTime >= REMAINDER) {
                        // Trace after 20 s: on the first tick flag is false, so it becomes true
                        // and the tick returns without querying; on the next tick it is true, so
                        // it is reset and the query runs.
                        if (!flag) {
                            flag = true;
                            return;
                        } else {
                            flag = false;
                        }
                    }

                    // Each query is asynchronous and the Timer keeps firing on schedule, so a slow
                    // reply can still be pending when the next request goes out.
                    HttpDataRequest.paySuccessResult(order.getId(), new HttpRequestManage.httpCallback() {
                        @Override
                        public void success(String response, int id) {
                            JsonResultData data = JSON.parseObject(response, JsonResultData.class);
                            // A reply whose state is not 1 changes nothing: retryCount stays put
                            // and the loop runs on until success, the limit or the timeout.
                            if (data.getState() == 1) {
                                UserOrderInfoBean receivedUserOrder = JSON.parseObject(data.getData(), UserOrderInfoBean.class);
                                // Only the status waitDelivery counts as paid. Any other status
                                // counts as one unpaid reply.
                                if (receivedUserOrder.getStatus().equals("waitDelivery")) {
                                    timer.cancel();
                                    isPaying = false;
                                    confirmPay.setText("支付完成");
                                    callback.onResult(1, receivedUserOrder.getOrdercode(), "");
                                    // The result screen gets the first loaded order rather than
                                    // the freshly received one.
                                    payManageActivity.showPayResultFragment(orderList.get(0));          //跳转到支付成功界面
                                    EventBus.getDefault().post(new EventOfUpdateOrderList());    //更新数据事件
                                    LoadingDialogUtil.getInstance().closeLoadingDialog();  //关闭加载UI
                                } else {    //查询订单状态没有完成支付
                                    ++retryCount;
                                    // Worked example with every reply unpaid: 8 replies come
                                    // before 20 s, then one every 5 s at about 24.5, 29.5 and 34.5
                                    // s. The 11th reply makes retryCount 11 > 10 and stops the
                                    // loop, which is well before the 60 s timeout.
                                    if (retryCount <= 10) {
                                        Logger.d("query order unknown, retry : " + retryCount);
                                    } else {        //查询次数超过上限，停止查询
                                        timer.cancel();
                                        callback.onResult(0, receivedUserOrder.getOrdercode(), "订单支付失败,如已扣款请联系商户核实");
                                        LoadingDialogUtil.getInstance().closeLoadingDialog();
                                        isPaying = false;
                                        confirmPay.setText("确认支付");
                                        Toast.makeText(mContext, "订单支付失败,如已扣款请联系商户核实", Toast.LENGTH_LONG).show();
                                        Logger.d("query order unknown, stop retry ");
                                    }
                                }
                            }
                        }

                        @Override
                        public void error(Call call, Exception e, int id) {
                            // A network error only closes the loading dialog. The Timer keeps its
                            // schedule, so the next tick queries again.
                            LoadingDialogUtil.getInstance().closeLoadingDialog();
                        }
                    });
                }
            }
        };
        Logger.i("queryOrderByOps, start query order loop, orderCode = " + order.getOrdercode());
        // A fresh Timer is created on each call and is cancelled by the success, retry-limit or
        // timeout branches, or when the fragment is destroyed.
        timer.schedule(timerTask, DELAY, PERIOD);
    }

    @Override
    public void initData() {
        Bundle bundle = getArguments();     //获取传输过来的订单
        // Cleared together with payMoney so that reloading does not duplicate codes or double the
        // total.
        orderCodeList.clear();
        userOrderIdList.clear();
        payMoney = 0;
        if (bundle != null) {
            // Shown before the request; both the success and the error branch close it.
            LoadingDialogUtil.getInstance().showLoadingDialog(mContext, R.drawable.loading);
            // The arguments carry the orders chosen earlier. They are sent to getOrderData so the
            // screen shows the server's current copy.
            List<UserOrderInfoBean> orderInfoBeans = (List<UserOrderInfoBean>) bundle.getSerializable("orderInfoBeans");
            boolean showBargain = bundle.getBoolean("showBargain");

            //根据订单跟云端交互，获取订单的信息
            HttpDataRequest.getOrderData(orderInfoBeans, new HttpRequestManage.httpCallback() {
                @Override
                public void success(String response, int id) {
                    JsonResultData data = JSON.parseObject(response, JsonResultData.class);
                    // On any other state orderList keeps its old value, and no total or countdown
                    // is set, but the bargain button is still updated and the dialog closed.
                    if (data.getState() == 1) {
                        orderList = JSON.parseArray(data.getData(), UserOrderInfoBean.class);
                        for (UserOrderInfoBean orderInfo : orderList) {           //将订单的code加入到集合
                            orderCodeList.add(orderInfo.getOrdercode());
                            userOrderIdList.add(orderInfo.getId());
                            payMoney = payMoney + orderInfo.getTotal();
                        }

                        pay_needmoney.setPriceText(payMoney);

                        // The countdown and the automatic cancel are based on the first order
                        // alone; an empty date means no countdown.
                        String createDate = orderList.get(0).getCreatedate();
                        if (!TextUtils.isEmpty(createDate)) {
                            int canceltime = mContext.getResources().getInteger(R.integer.ordercanceltime);
                            // Worked example: with a resource value of 15, preTime is 15 × 60 ×
                            // 1000 = 900000 ms. For an order created 10 minutes ago, time = 300000
                            // ms, so a 5-minute countdown ticks every 1000 ms.
                            long preTime = canceltime * 60 * 1000;
                            long deadline = TimeUtil.getStringToDate(createDate, "yyyy-MM-dd HH:mm:ss") + preTime;
                            long now = new Date().getTime();
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("mm分钟ss秒");

                            long time = deadline - now;
                            if (time > 0) {
                                // Kept in a field so onHiddenChanged can pause it and onDestroy
                                // can cancel it.
                                countDownTimer = new CountDownTimerView(time, 1000, simpleDateFormat, waitPayFinishTime);
                                countDownTimer.setCountDownTimerListener(new CountDownTimerView.countDownTimerListener() {
                                    @Override
                                    public void timeFinish() {
                                        cancelOrder();
                                    }
                                });
                                countDownTimer.start();
                                // Adds the "剩余：" prefix to whatever text the view holds right
                                // after start().
                                String presetText = waitPayFinishTime.getText().toString();
                                waitPayFinishTime.setText("剩余：" + presetText);
                                waitPayFinishTime.setVisibility(View.VISIBLE);
                            } else {
                                // The deadline has already passed, so the order is cancelled at
                                // once with no countdown shown.
                                cancelOrder();
                                waitPayFinishTime.setVisibility(View.GONE);
                            }
                        }
                    }

                    // 易家且传入显示砍价时才显示去砍价按钮
                    if (getResources().getBoolean(R.bool.yijia) && showBargain) {
                        goBargainBtn.setVisibility(View.VISIBLE);
                    } else {
                        goBargainBtn.setVisibility(View.GONE);
                    }

                    LoadingDialogUtil.getInstance().closeLoadingDialog();
                }

                @Override
                public void error(Call call, Exception e, int id) {
                    Toast.makeText(mContext, "订单获取异常", Toast.LENGTH_SHORT).show();
                    LoadingDialogUtil.getInstance().closeLoadingDialog();
                }
            });

        }
    }

    /**
     * Asks the server to cancel the first order. Runs when the countdown ends or the deadline has
     * already passed. If the server accepts, the order detail screen opens and this screen closes;
     * if it rejects, the server's message is shown and the screen stays.
     */
    private void cancelOrder() {
        isReturnPaying = true;
        // Returns when no order has loaded yet, since there is nothing to cancel.
        if (orderList == null || orderList.get(0) == null) {
            return;
        }
        HttpDataRequest.orderCancel(orderList.get(0).getId(), new HttpRequestManage.httpCallback() {
            @Override
            public void success(String response, int id) {
                JsonResultData jsonData = JSON.parseObject(response, JsonResultData.class);
                // On both accept and reject, isPaying is cleared so the button can be used again
                // if the screen stays open.
                if (jsonData.getState() == 1) {
                    OrderManageActivity.actionStartOrderDetail(payManageActivity, orderList.get(0), "取消订单到详情界面");
                    isPaying = false;
                    payManageActivity.finish();
                } else {
                    isPaying = false;
                    Toast.makeText(mContext, jsonData.getErrmsg(), Toast.LENGTH_LONG).show();
                }

            }

            // A network failure only shows a toast; isPaying and the screen stay as they were.
            @Override
            public void error(Call call, Exception e, int id) {
                Toast.makeText(mContext, "网络连接失败，请检查网络配置", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // The countdown is cancelled while the fragment is hidden, and start() is called on it
        // again when it is shown.
        if (!hidden) {         //显示fragment
            if (countDownTimer != null) {
                countDownTimer.start();
            }
        } else {           //隐藏fragment
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops close and WeChat events from reaching this fragment after it is destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Stops the most recent polling loop, so its task cannot touch views after destruction.
        if (queryTimer != null) {
            queryTimer.cancel();
        }
    }

    /**
     * Null until initData creates a countdown for an unexpired order; every use checks for null
     * first.
     */
    CountDownTimerView countDownTimer;
    private Timer queryTimer;

    @Override
    protected int getLayoutViewResourseId() {
        return R.layout.orderpayselect;
    }
}
