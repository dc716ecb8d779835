/*
 * Shows the orders that match a search text and handles the actions on each order row. initData
 * takes searchContent from the arguments, puts it in the search bar and queries orders for the
 * logged-in operator and company. Results fill userOrderInfoBeanList, which the adapter reads;
 * when nothing matches, the empty layout is shown instead. Adapter callbacks open the detail or
 * bargain screens, buy again, cancel, pay after a bargain check, or confirm receipt. Cancel and
 * confirm change the status in place and refresh the adapter instead of querying again.
 */
package com.syderen.drugshop.search;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.app.baseframe.base.BaseFragment;
import com.app.baseframe.http.HttpRequestManage;
import com.app.baseframe.http.LoadingDialogUtil;
import com.syderen.drugshop.adapter.ItemOrderAdapter;
import com.syderen.drugshop.bargain.OrderBargainActivity;
import com.syderen.drugshop.data.HttpDataRequest;
import com.syderen.drugshop.data.JsonResultData;
import com.syderen.drugshop.data.OrderItemBean;
import com.syderen.drugshop.data.ProductInfoBean;
import com.syderen.drugshop.data.TbAdminBean;
import com.syderen.drugshop.data.UserOrderInfoBean;
import com.syderen.drugshop.order.OrderManageActivity;
import com.syderen.drugshop.pay.ConfirmOrderFragment;
import com.syderen.drugshop.pay.OrderPayManageActivity;
import com.syderen.ylyt.drugshop.R;

import java.util.ArrayList;
import java.util.List;

public class SearchOrderListFragment extends BaseFragment {

	private ImageView searchorder_back;
	private ImageView delsearchorder;
	private TextView searchOrder_searchcontent;
	private LinearLayout searchorder_Ly;
	private RecyclerView orderListRv;
	private LinearLayout order_emptyLy;
	/**
	 * Host activity, cast in initView; it also supplies resources and is the context for the
	 * launched screens.
	 */
	private SearchViewManageActivity mainActivity;
	/**
	 * Shared with orderAdapter and changed only in place (clear, addAll, status setters), so
	 * notifyDataSetChanged is enough to refresh the rows.
	 */
	List<UserOrderInfoBean> userOrderInfoBeanList=new ArrayList<>();
	private ItemOrderAdapter orderAdapter;
	@Override
	public void initView(View view) {
		mainActivity= (SearchViewManageActivity) getActivity();
		searchorder_back=view.findViewById(R.id.searchorder_back);
		delsearchorder=view.findViewById(R.id.delsearchorder);
		searchOrder_searchcontent=view.findViewById(R.id.searchOrder_searchcontent);
		searchorder_Ly=view.findViewById(R.id.searchorder_Ly);
		orderListRv=view.findViewById(R.id.search_orderListRV);
		order_emptyLy=view.findViewById(R.id.order_emptyLy);
		// Hidden until a search succeeds with no orders.
		order_emptyLy.setVisibility(View.GONE);

		orderAdapter=new ItemOrderAdapter(mContext,userOrderInfoBeanList);
		orderAdapter.setShowType(mainActivity.getResources().getInteger(R.integer.orderListShowType));
		orderAdapter.setOrderClickListener(new ItemOrderAdapter.IOrderClickListener() {
			@Override
			public void itemOrderItemClick(UserOrderInfoBean userOrderInfoBean) {
				OrderManageActivity.actionStartOrderDetail(mainActivity,userOrderInfoBean,"搜索订单页面点击订单到详情界面");
			}

			@Override
			public void orderBargain(UserOrderInfoBean userOrderInfoBean) {
				Intent intent = new Intent(mainActivity, OrderBargainActivity.class);
				intent.putExtra("userOrderInfo", userOrderInfoBean);
				intent.putExtra("orderDetailShow",false);
				startActivity(intent);
				// Passing 0 for both animations turns off the transition into the bargain screen.
				mainActivity.overridePendingTransition(0,0);
			}

			@Override
			public void buyAgain(UserOrderInfoBean userOrderInfoBean) {
				goBuyAgain(userOrderInfoBean);
			}

			@Override
			public void orderCancel(final UserOrderInfoBean orderInfo) {
				//取消订单
				HttpDataRequest.orderCancel(orderInfo.getId(), new HttpRequestManage.httpCallback() {
					@Override
					public void success(String resultData, int id) {
						JsonResultData jsonResultData=JSON.parseObject(resultData, JsonResultData.class);
						if (jsonResultData.getState()==1){
							// Marks the row as cancelled locally instead of fetching the list
							// again; the same object is in the adapter's list, so the row updates.
							orderInfo.setStatus("payCancel");
							orderAdapter.notifyDataSetChanged();
						}else{
							Toast.makeText(mContext,jsonResultData.getErrmsg(),Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void error(okhttp3.Call call, Exception e, int id) {
						Toast.makeText(mContext,"链接服务器出错",Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void orderPay(final UserOrderInfoBean orderInfo) {
				//先检查订单是否在议价中
				HttpDataRequest.checkOrderBargain(orderInfo.getId(), new HttpRequestManage.httpCallback() {
					@Override
					public void success(String resultData, int id) {
						JsonResultData jsonResultData = JSON.parseObject(resultData,JsonResultData.class);
						// A refused check reports the server's message and does not pay.
						if(jsonResultData.getState() != 1){
							Toast.makeText(mContext,jsonResultData.getErrmsg(),Toast.LENGTH_SHORT).show();
							return;
						}
						// Data equal to "0" asks for confirmation in the dialog below before
						// paying the original price; any other value goes straight to payment.
						if(jsonResultData.getData().equals("0")){
							AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
							builder.setTitle("议价订单提醒");
							builder.setMessage("您的订单已提交了议价，需等待商家审核，确定要现在按原价支付吗？");
							builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									List<UserOrderInfoBean> payList=new ArrayList<>();
									payList.add(orderInfo);
									// Pays this one order alone, using the order's stored total as
									// the amount.
									OrderPayManageActivity.actionStart_Pay(mainActivity,payList,orderInfo.getTotal(),false);
								}
							});
							builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							});
							builder.show();
						}else{
							//把订单加入支付列表，并把订单总价传进去
							List<UserOrderInfoBean> payList=new ArrayList<>();
							payList.add(orderInfo);
							OrderPayManageActivity.actionStart_Pay(mainActivity,payList,orderInfo.getTotal(),false);
						}
					}

					@Override
					public void error(okhttp3.Call call, Exception e, int id) {
						Toast.makeText(mContext,"服务器维护中，请稍后",Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void orderItemRefundClick(OrderItemBean orderItemBean) {

			}

			@Override
			public void orderConfirm(UserOrderInfoBean userOrderInfoBean) {
				confirmReciverGoods(userOrderInfoBean);
			}

			@Override
			public void orderCompanyNameClick(TbAdminBean tbAdminBean) {

			}
		});
		orderAdapter.setShowOrderBtn(true);

		LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
		layoutManager.setOrientation(RecyclerView.VERTICAL);
		orderListRv.setLayoutManager(layoutManager);
		orderListRv.setAdapter(orderAdapter);
		initListener();
	}
	/**
	 * Rebuilds a checkout from an earlier order, pricing each item at its product's current
	 * discount price rather than the order's stored total. For example, 2 items at 12.5 and 1 at
	 * 30 give 55.0. A null order does nothing.
	 */
	private void goBuyAgain(UserOrderInfoBean userOrderInfoBean) {
		if(userOrderInfoBean==null)
			return;
		List<OrderItemBean> boughtProductList = new ArrayList<>();
		float totalPrice =0f;
		for (OrderItemBean orderItemBean: userOrderInfoBean.getOrderItems()) {
			ProductInfoBean productInfoBean = orderItemBean.getProduct();
			totalPrice += orderItemBean.getNumber()*productInfoBean.getDiscountPrice();
			boughtProductList.add(orderItemBean);
		}
		OrderPayManageActivity.actionStart(mainActivity,OrderPayManageActivity.FRAGMENT_CONFIRMORDER,boughtProductList,totalPrice,ConfirmOrderFragment.BUYTYPE_PRODUCTDETAIL);
	}
	private void initListener() {
		searchorder_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		searchorder_Ly.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reopens the title search screen with the current text as the order search, with
				// no transition animation.
				SearchTitleActivity.actionStart(mainActivity,searchOrder_searchcontent.getText().toString(),SearchTitleActivity.SEARCH_ORDER);
				mainActivity.overridePendingTransition(0, 0);
			}
		});
	}

	@Override
	public void initData() {
		// Without arguments no search runs; the list stays empty and both the list and the empty
		// layout stay as set in initView.
		Bundle bundle = getArguments();
		if(bundle != null) {
			String searchContent = bundle.getString("searchContent");
			searchOrder_searchcontent.setText(searchContent);
			searchOrder(searchContent);
		}
	}

	/**
	 * Queries orders matching the text for the logged-in operator and company. A state of 1
	 * replaces the list and switches between the list and the empty layout; any other state only
	 * closes the loading dialog, so earlier results remain.
	 */
	private void searchOrder(String searchContent) {
		int operatorId = app.getUserInfo().getId();
		int companyid = app.getUserInfo().getCompanyid();
		LoadingDialogUtil.getInstance().showLoadingDialog(mainActivity, R.drawable.loading);
		HttpDataRequest.searchOrder(searchContent, operatorId, companyid, new HttpRequestManage.httpCallback() {
			@Override
			public void success(String resultData, int id) {
				JsonResultData jsonResultData = JSON.parseObject(resultData, JsonResultData.class);
				if(jsonResultData.getState() == 1) {
					userOrderInfoBeanList.clear();
					List<UserOrderInfoBean> temUserOrderInfoBeanList = JSON.parseArray(jsonResultData.getData(), UserOrderInfoBean.class);
					LoadingDialogUtil.getInstance().closeLoadingDialog();;
					// A null or empty result hides the list and shows the empty layout, after the
					// old entries were already cleared above.
					if (temUserOrderInfoBeanList!=null&&temUserOrderInfoBeanList.size()>0) {
						orderListRv.setVisibility(View.VISIBLE);
						order_emptyLy.setVisibility(View.GONE);
						userOrderInfoBeanList.addAll(temUserOrderInfoBeanList);
						orderAdapter.notifyDataSetChanged();
					}else{
						orderListRv.setVisibility(View.GONE);
						order_emptyLy.setVisibility(View.VISIBLE);
					}
				}else{
					LoadingDialogUtil.getInstance().closeLoadingDialog();
				}
			}

			@Override
			public void error(okhttp3.Call call, Exception e, int id) {
				LoadingDialogUtil.getInstance().closeLoadingDialog();;
				Toast.makeText(mainActivity,"链接服务器出错",Toast.LENGTH_SHORT).show();
			}
		});

	}
	/**
	 * 订单确认收货的弹窗
	 */
	private void confirmReciverGoods(final UserOrderInfoBean userOrderInfoBean) {
		// The negative button only closes the dialog; the positive one sends the receipt
		// confirmation and, on success, marks the matching orders as "finish" in place.
		AlertDialog confirmDia = new AlertDialog.Builder(mContext).create();
		confirmDia.setMessage("您确定收到商品了吗？");
		confirmDia.setButton(AlertDialog.BUTTON_NEGATIVE,"取消",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		confirmDia.setButton(AlertDialog.BUTTON_POSITIVE,"确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//确定之后发请求后台
				LoadingDialogUtil.getInstance().showLoadingDialog(mContext,R.drawable.loading);
				HttpDataRequest.orderConfirmReceipt(userOrderInfoBean.getId(), new HttpRequestManage.httpCallback() {
					@Override
					public void success(String resultData, int id) {
						JsonResultData jsonResultData= JSON.parseObject(resultData,JsonResultData.class);
						if (jsonResultData.getState()==1){
							if (userOrderInfoBeanList.size()>0){
								for (UserOrderInfoBean item:userOrderInfoBeanList
								) {
									// Matches by id, so every entry in the list with this order's
									// id is updated, not only the object the adapter passed in.
									if (item.getId()==userOrderInfoBean.getId()){
										item.setStatus("finish");
									}
								}
								orderAdapter.notifyDataSetChanged();
							}
						}else{
							// The loading dialog is closed after this branch too, so it closes for
							// both server states.
							Toast.makeText(mContext,"确认收货失败",Toast.LENGTH_SHORT).show();
						}
						LoadingDialogUtil.getInstance().closeLoadingDialog();
					}

					@Override
					public void error(okhttp3.Call call, Exception e, int id) {
						LoadingDialogUtil.getInstance().closeLoadingDialog();
						Toast.makeText(mContext,"确认收货失败",Toast.LENGTH_SHORT).show();
					}
				});
			}
		});

		confirmDia.show();
	}
	@Override
	protected int getLayoutViewResourseId() {
		return R.layout.searchorderlist_layout;
	}
}
