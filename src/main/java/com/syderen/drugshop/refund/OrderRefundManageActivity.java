/*
 * After-sale screen for one order item, opened through actionStart with a mode: apply for return
 * and refund, apply for a refund only, or view progress. init fills the product header from the
 * passed OrderItemBean and calls loadRefundInfo. showRefund then uses the result in one of two
 * ways: in the apply modes it shows the refundable amount with the form, and in progress mode it
 * shows the status, amount, reason, time and logistics of the latest refund. A successful
 * application switches mode to progress and redraws from the reply; a cancel finishes the
 * activity; submitted logistics are redrawn from the reply. mode and refundBean are shared by
 * these steps.
 */
package com.syderen.drugshop.refund;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.app.baseframe.base.BaseActivity;
import com.app.baseframe.http.HttpRequestManage;
import com.app.baseframe.http.LoadingDialogUtil;
import com.app.baseframe.widget.EnjoyshopToolBar;
import com.app.baseframe.widget.PriceTextView;
import com.syderen.drugshop.data.DataUtil;
import com.syderen.drugshop.data.HttpDataRequest;
import com.syderen.drugshop.data.JsonResultData;
import com.syderen.drugshop.data.OrderItemBean;
import com.syderen.drugshop.data.ProductInfoBean;
import com.syderen.drugshop.data.RefundBean;
import com.syderen.drugshop.data.UserOrderInfoBean;
import com.syderen.ylyt.drugshop.R;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 订单子项售后：0 申请退货退款，1 申请仅退款，2 查看退款进度（可撤销申请、填写退货物流）
 */
public class OrderRefundManageActivity extends BaseActivity {

    /**
     * These values travel as the "fragmentId" extra. In submitRefund the mode is also sent to the
     * server, and showRefund reads type 0 back as return and refund.
     */
    public static final int REFUND_RETURNGOODS = 0;
    public static final int REFUND_ONLY = 1;
    public static final int REFUND_PROGRESS = 2;

    private EnjoyshopToolBar refund_toolBar;
    private ImageView refund_productImg;
    private TextView refund_productName;
    private TextView refund_productNum;
    private PriceTextView refund_productPrice;
    /**
     * The apply form and submit button are shown only in the two apply modes.
     */
    private LinearLayout refund_applyLy;
    private TextView refund_reason;
    private PriceTextView refund_amount;
    private EditText refund_remarks;
    private TextView refund_submit;
    /**
     * The progress section, with the cancel button and the logistics entry inside it, is shown
     * only in REFUND_PROGRESS.
     */
    private LinearLayout refund_progressLy;
    private TextView refund_state;
    private TextView refund_type;
    private PriceTextView refund_progressAmount;
    private TextView refund_cause;
    private TextView refund_time;
    private TextView refund_expressInfo;
    private LinearLayout refund_expressLy;
    private EditText refund_expressCompany;
    private EditText refund_expressCode;
    private TextView refund_expressSubmit;
    private TextView refund_cancel;

    /**
     * Holds one of the three REFUND_ constants. It starts from the extra and becomes
     * REFUND_PROGRESS after a successful submit.
     */
    private int mode;
    private OrderItemBean orderItem;
    /**
     * Set only by showRefund. cancelRefund and submitExpress read its id and contents, so both
     * depend on a load having succeeded first.
     */
    private RefundBean refundBean;
    /**
     * Null until a reason is picked in the dialog, and submitRefund refuses to send without one.
     */
    private String selectReason;

    /**
     * fragmentId chooses the mode. orderItem is needed for everything beyond the title, because
     * init stops early without it.
     */
    public static void actionStart(Activity activity, int fragmentId, UserOrderInfoBean orderInfo, OrderItemBean orderItem) {
        Intent intent = new Intent(activity, OrderRefundManageActivity.class);
        intent.putExtra("fragmentId", fragmentId);
        intent.putExtra("orderInfo", orderInfo);
        intent.putExtra("orderItem", orderItem);
        activity.startActivity(intent);
    }

    @Override
    protected int getContentViewResourseId() {
        return R.layout.orderrefundmanage_layout;
    }

    @Override
    protected void init() {
        app.addActivity(this);
        // A missing extra falls back to the progress view.
        mode = getIntent().getIntExtra("fragmentId", REFUND_PROGRESS);
        orderItem = (OrderItemBean) getIntent().getSerializableExtra("orderItem");

        refund_toolBar = (EnjoyshopToolBar) findViewById(R.id.refund_toolBar);
        refund_productImg = (ImageView) findViewById(R.id.refund_productImg);
        refund_productName = (TextView) findViewById(R.id.refund_productName);
        refund_productNum = (TextView) findViewById(R.id.refund_productNum);
        refund_productPrice = (PriceTextView) findViewById(R.id.refund_productPrice);
        refund_applyLy = (LinearLayout) findViewById(R.id.refund_applyLy);
        refund_reason = (TextView) findViewById(R.id.refund_reason);
        refund_amount = (PriceTextView) findViewById(R.id.refund_amount);
        refund_remarks = (EditText) findViewById(R.id.refund_remarks);
        refund_submit = (TextView) findViewById(R.id.refund_submit);
        refund_progressLy = (LinearLayout) findViewById(R.id.refund_progressLy);
        refund_state = (TextView) findViewById(R.id.refund_state);
        refund_type = (TextView) findViewById(R.id.refund_type);
        refund_progressAmount = (PriceTextView) findViewById(R.id.refund_progressAmount);
        refund_cause = (TextView) findViewById(R.id.refund_cause);
        refund_time = (TextView) findViewById(R.id.refund_time);
        refund_expressInfo = (TextView) findViewById(R.id.refund_expressInfo);
        refund_expressLy = (LinearLayout) findViewById(R.id.refund_expressLy);
        refund_expressCompany = (EditText) findViewById(R.id.refund_expressCompany);
        refund_expressCode = (EditText) findViewById(R.id.refund_expressCode);
        refund_expressSubmit = (TextView) findViewById(R.id.refund_expressSubmit);
        refund_cancel = (TextView) findViewById(R.id.refund_cancel);
        // Every mode-dependent section starts hidden, and showRefund reveals the right ones only
        // after the server answers. A failed load leaves just the product header.
        refund_applyLy.setVisibility(View.GONE);
        refund_submit.setVisibility(View.GONE);
        refund_progressLy.setVisibility(View.GONE);
        refund_cancel.setVisibility(View.GONE);

        if (mode == REFUND_RETURNGOODS) {
            refund_toolBar.setTitle("申请退货退款");
        } else if (mode == REFUND_ONLY) {
            refund_toolBar.setTitle("申请退款");
        } else {
            refund_toolBar.setTitle("退款详情");
        }
        // Listeners are attached before the null check, so the back button works even when no
        // order item was passed.
        initClickListener();
        // Without an order item no request is made and the header stays empty.
        if (orderItem == null) {
            return;
        }
        ProductInfoBean product = orderItem.getProduct();
        if (product != null) {
            ProductInfoBean.glideProductImage(mContext, product.getFirstProductImageName(), refund_productImg);
            refund_productName.setText(product.getSyntheticalName(mContext));
        } else {
            // Falls back to the stored product name when the order item has no product object.
            refund_productName.setText(orderItem.getProductname());
        }
        // Shows the quantity with an x prefix: a number of 2 shows as "x2".
        refund_productNum.setText("x" + orderItem.getNumber());
        refund_productPrice.setPriceText(orderItem.getPromoteprice());
        loadRefundInfo();
    }

    private void initClickListener() {
        refund_toolBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        refund_reason.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(mContext).setTitle("退款原因")
                        .setItems(DataUtil.refundReasons, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The chosen text is kept in the field for submitRefund and also
                                // shown on the row the user tapped.
                                selectReason = DataUtil.refundReasons[which];
                                refund_reason.setText(selectReason);
                            }
                        }).show();
            }
        });
        refund_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRefund();
            }
        });
        refund_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling asks for confirmation first; only the positive button calls
                // cancelRefund.
                new AlertDialog.Builder(mContext).setMessage("确定要撤销退款申请吗？")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cancelRefund();
                            }
                        }).show();
            }
        });
        refund_expressSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitExpress();
            }
        });
    }

    /**
     * 售后信息：已申请时是最近一次的退款单（含换购商品的退款），未申请时是可退的金额
     */
    private void loadRefundInfo() {
        // The loading dialog is closed in both callbacks, whether the request succeeds or fails.
        LoadingDialogUtil.getInstance().showLoadingDialog(mContext, R.drawable.loading);
        HttpDataRequest.getOrderitemRefundInfo(orderItem.getId(), new HttpRequestManage.httpCallback() {
            @Override
            public void success(String response, int id) {
                LoadingDialogUtil.getInstance().closeLoadingDialog();
                JsonResultData jrd = JSON.parseObject(response, JsonResultData.class);
                if (jrd.getState() == 1) {
                    showRefund(jrd.getData());
                } else {
                    Toast.makeText(mContext, jrd.getErrmsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void error(Call call, Exception e, int id) {
                LoadingDialogUtil.getInstance().closeLoadingDialog();
                Toast.makeText(mContext, "网络连接出错，请检查网络配置", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showRefund(String data) {
        // The same data is parsed twice: into RefundBean for the typed fields, and into a
        // JSONObject for cause, createdate and the express fields, which are read by key.
        refundBean = JSON.parseObject(data, RefundBean.class);
        JSONObject refundInfo = JSON.parseObject(data);
        // The total is this refund's amount plus each exchange refund in exRefundList. For
        // example, 30.0 plus exchange refunds of 5.0 and 2.5 shows 37.5.
        float totalAmount = refundBean.getRefundamount();
        if (refundBean.getExRefundList() != null) {
            for (RefundBean exRefund : refundBean.getExRefundList()) {
                totalAmount += exRefund.getRefundamount();
            }
        }
        // In the apply modes only the total and the form are shown, and the method returns before
        // any progress field is touched.
        if (mode != REFUND_PROGRESS) {
            refund_amount.setPriceText(totalAmount);
            refund_applyLy.setVisibility(View.VISIBLE);
            refund_submit.setVisibility(View.VISIBLE);
            return;
        }
        refund_applyLy.setVisibility(View.GONE);
        refund_submit.setVisibility(View.GONE);
        refund_progressLy.setVisibility(View.VISIBLE);
        // A null status becomes "", so the equals checks below can't throw, and statusText maps ""
        // to the not-applied text.
        String status = refundBean.getStatus() == null ? "" : refundBean.getStatus();
        refund_state.setText(statusText(status));
        // Type 0 is return and refund; any other value shows as refund only.
        refund_type.setText(refundBean.getType() == 0 ? "退货退款" : "仅退款");
        refund_progressAmount.setPriceText(totalAmount);
        refund_cause.setText(refundInfo.getString("cause"));
        refund_time.setText(refundInfo.getString("createdate"));
        String expressCompany = refundInfo.getString("expresscompany");
        // The express line appears only when a company is present, with the tracking code added
        // after a space.
        if (!TextUtils.isEmpty(expressCompany)) {
            refund_expressInfo.setText(expressCompany + " " + refundInfo.getString("expressordercode"));
            refund_expressInfo.setVisibility(View.VISIBLE);
        } else {
            refund_expressInfo.setVisibility(View.GONE);
        }
        // Logistics entry is offered only for a return and refund whose status is waitReturnGoods.
        refund_expressLy.setVisibility(refundBean.getType() == 0 && status.equals("waitReturnGoods") ? View.VISIBLE : View.GONE);
        // Cancelling is offered only while the status is waitHandle or waitReturnGoods; later
        // states hide the button.
        refund_cancel.setVisibility(status.equals("waitHandle") || status.equals("waitReturnGoods") ? View.VISIBLE : View.GONE);
    }

    /**
     * Any unlisted status string, including the "" produced by showRefund, falls through to the
     * not-applied text.
     */
    private String statusText(String status) {
        switch (status) {
            case "waitHandle":
                return "等待商家处理";
            case "waitReturnGoods":
                return "商家已同意，请退货并填写物流信息";
            case "waitRefund":
                return "待退款";
            case "refuse":
                return "退款被拒绝";
            case "finish":
                return "退款已完成";
            case "cancel":
                return "已取消退款";
            default:
                return "未申请售后";
        }
    }

    private void submitRefund() {
        if (TextUtils.isEmpty(selectReason)) {
            Toast.makeText(mContext, "请选择退款原因", Toast.LENGTH_SHORT).show();
            return;
        }
        LoadingDialogUtil.getInstance().showLoadingDialog(mContext, R.drawable.loading);
        // Needs a signed-in user. The current mode, 0 or 1, is sent as the refund type, and the
        // remarks are trimmed first.
        HttpDataRequest.orderRefundSubmit(orderItem.getId(), app.getUserInfo().getId(), mode, selectReason,
                refund_remarks.getText().toString().trim(), new HttpRequestManage.httpCallback() {
                    @Override
                    public void success(String response, int id) {
                        LoadingDialogUtil.getInstance().closeLoadingDialog();
                        JsonResultData jrd = JSON.parseObject(response, JsonResultData.class);
                        if (jrd.getState() == 1) {
                            Toast.makeText(mContext, "售后申请已提交", Toast.LENGTH_SHORT).show();
                            // The screen turns into the progress view in place, drawn from the
                            // refund in the response rather than from a fresh load.
                            mode = REFUND_PROGRESS;
                            refund_toolBar.setTitle("退款详情");
                            showRefund(jrd.getData());
                        } else {
                            Toast.makeText(mContext, jrd.getErrmsg(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void error(Call call, Exception e, int id) {
                        LoadingDialogUtil.getInstance().closeLoadingDialog();
                        Toast.makeText(mContext, "网络连接出错，请检查网络配置", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void cancelRefund() {
        // The server call takes a list, so the single loaded refund is wrapped in one.
        List<RefundBean> refunds = new ArrayList<>();
        refunds.add(refundBean);
        HttpDataRequest.orderRefundCancel(app.getUserInfo().getId(), refunds, new HttpRequestManage.httpCallback() {
            @Override
            public void success(String response, int id) {
                JsonResultData jrd = JSON.parseObject(response, JsonResultData.class);
                if (jrd.getState() == 1) {
                    Toast.makeText(mContext, "已撤销退款申请", Toast.LENGTH_SHORT).show();
                    // The activity closes after a successful cancel, and the refund list reloads
                    // when it resumes.
                    finish();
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

    private void submitExpress() {
        String company = refund_expressCompany.getText().toString().trim();
        String code = refund_expressCode.getText().toString().trim();
        // Both fields are trimmed before the check, so input made only of spaces counts as empty.
        if (TextUtils.isEmpty(company) || TextUtils.isEmpty(code)) {
            Toast.makeText(mContext, "请填写物流公司和单号", Toast.LENGTH_SHORT).show();
            return;
        }
        // Uses the id of the refund loaded by showRefund.
        HttpDataRequest.orderRefundLogisticsInfo(refundBean.getId(), company, code, new HttpRequestManage.httpCallback() {
            @Override
            public void success(String response, int id) {
                JsonResultData jrd = JSON.parseObject(response, JsonResultData.class);
                if (jrd.getState() == 1) {
                    Toast.makeText(mContext, "物流信息已提交", Toast.LENGTH_SHORT).show();
                    // The response data is read as the updated refund. Redrawing it shows the new
                    // express line, and whether the entry form stays depends on the status
                    // returned.
                    showRefund(jrd.getData());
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
}
