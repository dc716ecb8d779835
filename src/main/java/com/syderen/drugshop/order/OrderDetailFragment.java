/*
 * Shows one order's details and lets the user act on it. initView binds the views and sets up two
 * lists: one for the order items and one for the action buttons. initData takes the serialized
 * order from the arguments. Each onResume fetches the order again, then its bargain state, and
 * then calls updateView, which redraws the status, buttons, payment, address and prices. Button
 * taps are matched by their text and lead to payment, bargaining, cancelling, reordering or
 * confirming receipt. Cancel and confirm change the status on the local bean, redraw the screen
 * and post EventOfUpdateOrderList.
 */
package com.syderen.drugshop.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.app.baseframe.base.BaseFragment;
import com.app.baseframe.base.BaseRecyclerViewAdapter;
import com.app.baseframe.http.HttpRequestManage;
import com.app.baseframe.http.LoadingDialogUtil;
import com.app.baseframe.tool.TimeUtil;
import com.app.baseframe.widget.CountDownTimerView;
import com.app.baseframe.widget.EnjoyshopToolBar;
import com.app.baseframe.widget.PriceTextView;
import com.syderen.drugshop.adapter.ItemFrameButtonAdapter;
import com.syderen.drugshop.adapter.ItemOrderItemAdapter;
import com.syderen.drugshop.bargain.OrderBargainActivity;
import com.syderen.drugshop.customer.CustomerActivity;
import com.syderen.drugshop.data.HttpDataRequest;
import com.syderen.drugshop.data.JsonResultData;
import com.syderen.drugshop.data.OrderItemBean;
import com.syderen.drugshop.data.ProductInfoBean;
import com.syderen.drugshop.data.UserOrderInfoBean;
import com.syderen.drugshop.event.EventOfUpdateOrderList;
import com.syderen.drugshop.pay.OrderPayManageActivity;
import com.syderen.drugshop.product.ProductManageActivity;
import com.syderen.drugshop.refund.OrderRefundManageActivity;
import com.syderen.ylyt.drugshop.R;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class OrderDetailFragment extends BaseFragment
{

	private EnjoyshopToolBar orderDetail_toolBar;
	private TextView orderdetail_state;
	private ImageView state_pic;
	private TextView waitPayFinishTime;// 未付款订单显示剩余付款时间
	private TextView orderdeatil_recivername;
	private TextView orderdeatil_phone;
	private TextView orderdetail_address;
	LinearLayout orderDetail_serviceLy;
	private TextView orderdetail_officeName;
	private RecyclerView orderItemsRv;
	private LinearLayout orderDetail_activityLy;
	private PriceTextView orderdetail_activityprice;
	private PriceTextView orderdetail_totalprice;
	private PriceTextView orderdetail_money;
	private TextView orderdetail_transName;
	private TextView orderdetail_transNum;
	private TextView orderdetail_ordercode;
	private TextView orderdetail_ordercreat;
	private TextView orderdetail_payType;
	private RecyclerView orderDetail_buttonRv;
	private LinearLayout transLy;
    private LinearLayout payTypeLy;
	
	/**
	 * Backs orderItemAdapter. updateView clears and refills this same list, so it must never be
	 * replaced with a new list object.
	 */
	private List<OrderItemBean> orderItemList = new ArrayList<>();
	private ItemOrderItemAdapter orderItemAdapter;
	/**
	 * Holds button labels, not ids, and backs the button adapter. updateView rebuilds it in place
	 * for each status, and the click handler turns a label back into an action.
	 */
	private List<String> orderDetailButtons = new ArrayList<>();
	/**
	 * The order being shown. initData sets it from the arguments, and onResume replaces it with
	 * the server copy. The bargain, cancel and confirm callbacks change it in place, so every
	 * handler reads the latest one through this field.
	 */
	private UserOrderInfoBean orderDetailInfoBean;
	private OrderManageActivity orderManageActivity;

	// 存储可操作按钮的id和text
	public enum button
	{
		/**
		 * The click handler compares these texts with the tapped label, so each text must stay
		 * unique. A changed text only works if updateView adds the same constant's text.
		 */
		WAITPAY(1, "付款"), BARGAINORDER(2, "去议价"),CANCELORDER(3, "取消订单"), BUYAGAIN(4, "再来一单"),
		CONFIRMORDER(5, "确认收货"),LOOKBARGAINORDER(6,"查看议价单");
		private int id;
		private String btnText;
		button(int id, String btnText)
		{
			this.id = id;
			this.btnText = btnText;
		}
		public int getId()
		{
			return id;
		}
		public void setId(int id)
		{
			this.id = id;
		}
		public String getBtnText()
		{
			return btnText;
		}
		/**
		 * The enum constants are shared across the whole app, so a new text here changes both the
		 * rendered labels and the click matching everywhere.
		 */
		public void setBtnText(String btnText)
		{
			this.btnText = btnText;
		}
	}

	/**
	 * Created again by updateView each time an unpaid order still has time left. onHiddenChanged
	 * pauses and starts it.
	 */
	CountDownTimerView countDownTimer;

	@Override
	protected int getLayoutViewResourseId()
	{
		return R.layout.orderdetail_layout;
	}

	@Override
	public void initView(View view)
	{
		// The cast throws ClassCastException unless the host is an OrderManageActivity. Navigation
		// calls and dialogs use this host.
		orderManageActivity = (OrderManageActivity) getActivity();
		orderDetail_toolBar = (EnjoyshopToolBar) view.findViewById(R.id.orderDetail_toolBar);
		orderDetail_toolBar.setTitle("订单详情");
		orderdetail_state = (TextView) view.findViewById(R.id.orderdetail_state);
		state_pic = view.findViewById(R.id.state_pic);
		waitPayFinishTime = (TextView) view.findViewById(R.id.waitPayFinishTime);
		// Stays hidden until updateView finds an unpaid order that still has time before its
		// deadline.
		waitPayFinishTime.setVisibility(View.GONE);
		orderdeatil_recivername = (TextView) view.findViewById(R.id.orderdeatil_recivername);
		orderdeatil_phone = (TextView) view.findViewById(R.id.orderdeatil_phone);
		orderdetail_address = (TextView) view.findViewById(R.id.orderdetail_address);
		orderDetail_serviceLy = (LinearLayout) view.findViewById(R.id.orderDetail_serviceLy);
		orderdetail_officeName = (TextView) view.findViewById(R.id.orderdetail_officeName);
		orderItemsRv = (RecyclerView) view.findViewById(R.id.orderItemsRv);
		orderDetail_activityLy = (LinearLayout) view.findViewById(R.id.orderDetail_activityLy);
		// Shown only when the order's activity total is positive.
		orderDetail_activityLy.setVisibility(View.GONE);
		orderdetail_activityprice = (PriceTextView) view.findViewById(R.id.orderdetail_activityprice);
		orderdetail_totalprice = (PriceTextView) view.findViewById(R.id.orderdetail_totalprice);
		orderdetail_money = (PriceTextView) view.findViewById(R.id.orderdetail_money);
		orderdetail_transName = (TextView) view.findViewById(R.id.orderdetail_transName);
		orderdetail_transNum = (TextView) view.findViewById(R.id.orderdetail_transNum);
		orderdetail_ordercode = (TextView) view.findViewById(R.id.orderdetail_ordercode);
		orderdetail_ordercreat = (TextView) view.findViewById(R.id.orderdetail_ordercreat);
		orderdetail_payType = (TextView) view.findViewById(R.id.orderdetail_payType);
		orderDetail_buttonRv = (RecyclerView) view.findViewById(R.id.orderDetail_buttonRv);
		// The pay-type and express rows start hidden, and updateView shows each one only when the
		// order has that data.
		payTypeLy = (LinearLayout) view.findViewById(R.id.payTypeLy);
		payTypeLy.setVisibility(View.GONE);
		transLy = (LinearLayout) view.findViewById(R.id.transLy);
		transLy.setVisibility(View.GONE);

		// Both adapters must exist before onResume's network callbacks reach updateView, which
		// fills their lists and notifies them.
		initItemsRv();
		initOrderButtonRv();
		initBtnListener();
	}

	private void initItemsRv()
	{
		orderItemAdapter = new ItemOrderItemAdapter(mContext, orderItemList);
		// 根据布局判断 订单项的展示方式  减少布局数量
		orderItemAdapter.setShowType(mContext.getResources().getInteger(R.integer.orderListShowType));
		orderItemAdapter.setOrderItemClickListener(new ItemOrderItemAdapter.IOrderItemClickListener() 
		{

			@Override
			public void onOrderItemClick(OrderItemBean orderItem, int position) 
			{
				ProductInfoBean pib = orderItem.getProduct();
				// 点击订单项中的某项跳转到商品详情，如果该商品库存为空或者商品下架了，就需要到商品列表去选
				if (pib != null)
				{
					// A product row is only opened directly when visible stock is positive and the
					// state is not 0. Otherwise the delisted or out-of-stock notice opens with no product.
					// Items with no product ignore the click.
					if(pib.getVisStock(mContext) > 0  && pib.getState() != 0)
						ProductManageActivity.actionStart(orderManageActivity, ProductManageActivity.FRAGMENT_PRODUCTDETAIL, orderItem.getProduct(), null);
					else
						ProductManageActivity.actionStart(orderManageActivity, ProductManageActivity.FRAGMENT_NONEPRODUCT, null);
				}
			}
			
			@Override
			public void onReturnProductClick(String orderStatus, OrderItemBean orderItem) 
			{
				// 先去请求服务器，判断当前商品的状态，然后根据商品的状态来做出不同的动作
				// 查询当前订单状态是否处于可退货
				HttpDataRequest.checkRefundEffective(orderItem.getOid(),
						app.getAdminBean().getId(), new HttpRequestManage.httpCallback() 
				{

					@Override
					public void success(String response, int id) 
					{
						JsonResultData jrd = JSON.parseObject(response, JsonResultData.class);
						// Any data other than the exact string "true" counts as past the time
						// limit.
						if (jrd.getData().equals("true"))
						{
							// 查询当前订单项的状态
							HttpDataRequest.getOrderitemData(orderItem.getId(), new HttpRequestManage.httpCallback()
							{
								@Override
								public void success(String response, int id)
								{
									JsonResultData jrd = JSON.parseObject(response, JsonResultData.class);
									if (jrd.getState() == 1)
									{
										OrderItemBean requestItemBean = JSON
												.parseObject(jrd.getData(), OrderItemBean.class);
										// 订单项状态为Buying或者RefundRefuse的时候 需要根据订单状态来判断跳转状态
										// 1 当订单状态为waitDelivery时候 跳转退款
										// 2 其他订单状态 跳转退货退款
										String itemStatus = requestItemBean.getStatus();

										// When the order is waitDelivery the refund screen opens
										// as refund-only; any other order status opens refund with
										// return of goods. For example, a Buying item in a
										// waitConfirm order goes to REFUND_RETURNGOODS.
										if (itemStatus.equals("Buying")|| itemStatus.equals("RefundRefuse"))
										{
											if (orderDetailInfoBean.getStatus().equals("waitDelivery"))
											{
												OrderRefundManageActivity.actionStart(orderManageActivity,
														OrderRefundManageActivity.REFUND_ONLY, orderDetailInfoBean,
														orderItem);
											} else
											{
												OrderRefundManageActivity.actionStart(orderManageActivity,
														OrderRefundManageActivity.REFUND_RETURNGOODS,
														orderDetailInfoBean, orderItem);
											}
										} else if (itemStatus.equals("waitRefund")|| itemStatus.equals("RefundFinish"))
										{
											OrderRefundManageActivity.actionStart(orderManageActivity, OrderRefundManageActivity.REFUND_PROGRESS,orderDetailInfoBean, orderItem);
										}
									}
								}

								@Override
								public void error(Call call, Exception e, int id) {

								}
							});
						} else
						{
							Toast.makeText(mContext, "该订单已超过可退款的时限，如有需要请联系商家", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void error(Call call, Exception e, int id) 
					{
						
					}
				});
			}
		});
		LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
		{
			 @Override  
              public boolean canScrollVertically() 
			 {  
				 // 禁止列表自身纵向滑动
                 return false;  
              } 
		 };
		orderItemsRv.setLayoutManager(mLinearLayoutManager);
		orderItemsRv.setAdapter(orderItemAdapter);
	}
	
	// 订单按钮RecycleView
	private void initOrderButtonRv()
	{
		LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		orderDetail_buttonRv.setLayoutManager(layoutManager);
		// The adapter keeps orderDetailButtons itself, so updateView only needs to change that
		// list and call notifyDataSetChanged through getAdapter.
		ItemFrameButtonAdapter adapter = new ItemFrameButtonAdapter(mContext, orderDetailButtons);
		orderDetail_buttonRv.setAdapter(adapter);
		adapter.setRecycleViewCliclListener(new BaseRecyclerViewAdapter.onRecycleViewCliclListener()
		{
			
			@Override
			public void onItemViewClick(Object object, int position) 
			{
				String text = (String) object;
				// Dispatch is by label text, matched against the enum texts. A label with no match
				// is ignored.
				if(text.equals(button.WAITPAY.btnText))
				{
					if(orderDetailInfoBean == null)
						return;
					HttpDataRequest.checkOrderBargain(orderDetailInfoBean.getId(), new HttpRequestManage.httpCallback()
					{
						@Override
						public void success(String response, int id)
						{
							// 返回议价单状态去判断，为"0"时说明议价单还在等待商家审核
							JsonResultData jrd = JSON.parseObject(response, JsonResultData.class);
							// A refused check reports the server's message and does not pay.
							if(jrd.getState() != 1)
							{
								Toast.makeText(mContext, jrd.getErrmsg(), Toast.LENGTH_SHORT).show();
								return;
							}
							String result = jrd.getData();
							if(result.equals("0"))
							{// 说明是初始值
								AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
								builder.setTitle("议价订单提醒");
								builder.setMessage("您的订单已提交了议价，需等待商家审核，确定要现在按原价支付吗？");
								builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialogInterface, int i)
									{
										// Payment takes a list of orders, so this single order is
										// wrapped in a one-item list along with its stored total.
										List<UserOrderInfoBean> uobList = new ArrayList<>();
										uobList.add(orderDetailInfoBean);
										OrderPayManageActivity.actionStart_Pay(orderManageActivity, uobList, orderDetailInfoBean.getTotal(), false);
									}
								});
								builder.setNegativeButton("关闭", new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialogInterface, int i)
									{
									}
								});
								builder.show();
							}else
							{
								// Any result other than "0" skips the reminder dialog and goes
								// straight to paying the full stored total.
								List<UserOrderInfoBean> uobList = new ArrayList<>();
								uobList.add(orderDetailInfoBean);
								OrderPayManageActivity.actionStart_Pay(orderManageActivity, uobList, orderDetailInfoBean.getTotal(), false );
							}
						}

						@Override
						public void error(Call call, Exception e, int id)
						{
							Toast.makeText(mContext, "服务器维护中，请稍后", Toast.LENGTH_SHORT).show();
						}
					});

				}else if(text.equals(button.BARGAINORDER.btnText) || text.equals(button.LOOKBARGAINORDER.btnText))
				{
					if(orderDetailInfoBean == null)
						return;
					// Both bargain labels open the same screen with the order and a detail-display
					// flag. Passing 0, 0 to overridePendingTransition turns off the transition
					// animation.
					Intent intent = new Intent(orderManageActivity,OrderBargainActivity.class);
					intent.putExtra("userOrderInfo", orderDetailInfoBean);
					intent.putExtra("orderDetailShow", true);
					startActivity(intent);
					orderManageActivity.overridePendingTransition(0, 0);
				}else if(text.equals(button.CANCELORDER.btnText))
				{
					// cancelOrder has its own null check on the order, so no guard is needed here.
					cancelOrder();
				}else if(text.equals(button.BUYAGAIN.btnText))
				{
					buyAgain();
				}else if(text.equals(button.CONFIRMORDER.btnText))
				{
					if(orderDetailInfoBean == null)
						return;
					confirmReciverGoods(orderDetailInfoBean);
				}
			}
		});
	}

	private void initBtnListener()
	{
		orderDetail_toolBar.setLeftButtonOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view) 
			{
				onBackPressed();
			}
		});
		
		orderdetail_officeName.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
			}
		});
		
		// 客服跳转
		orderDetail_serviceLy.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// 传入商品和订单信息，可以快捷的发送聊天信息
				CustomerActivity.actionStart(orderManageActivity, 
						orderDetailInfoBean.getTbAdmin(),null, orderDetailInfoBean);
			}
		});
	}

	@Override
	public void initData() 
	{
		super.initData();
		Bundle arguments = getArguments();
		if(arguments != null)
		{
			// Without arguments the bean stays null. onResume then skips its refresh, and the
			// null-checked actions do nothing.
			orderDetailInfoBean = (UserOrderInfoBean) arguments.getSerializable("orderInfoBean");
			//更新获取议价状态
			updateOrderBargain();
		}
	}

	/**
	 * Stores the bargain state on the current bean but does not redraw the screen; onResume's own
	 * refresh does the redraw.
	 */
	private void updateOrderBargain(){
		HttpDataRequest.checkOrderBargain(orderDetailInfoBean.getId(), new HttpRequestManage.httpCallback()
		{
			@Override
			public void success(String response, int id)
			{
				// 返回议价单状态，保存到订单中
				JsonResultData jrd = JSON.parseObject(response, JsonResultData.class);
				String result = jrd.getData();
				// An empty result leaves bargainType as it was; otherwise the data is read as an
				// integer code.
				if(!TextUtils.isEmpty(result)){
					int bargainType = Integer.parseInt(result);
					orderDetailInfoBean.setBargainType(bargainType);
				}
			}

			@Override
			public void error(Call call, Exception e, int id)
			{
				Toast.makeText(mContext, "服务器维护中，请稍后", Toast.LENGTH_SHORT).show();
			}
		});
	}


	@Override
	public void onResume() 
	{
		super.onResume();
		//刷新订单
		if (orderDetailInfoBean != null)
		{
			HttpDataRequest.getOrderInfo(orderDetailInfoBean.getId(), new HttpRequestManage.httpCallback()
			{
				@Override
				public void success(String response, int id)
				{
					JsonResultData jrd = JSON.parseObject(response, JsonResultData.class);
					if (jrd.getState() == 1)
					{
						// The server copy replaces the bean, so earlier changes made to the local
						// bean are dropped.
						orderDetailInfoBean = JSON.parseObject(jrd.getData(), UserOrderInfoBean.class);
						//更新获取议价状态
						HttpDataRequest.checkOrderBargain(orderDetailInfoBean.getId(), new HttpRequestManage.httpCallback()
						{
							@Override
							public void success(String response, int id)
							{
								// 返回议价单状态，保存到订单中后刷新界面
								JsonResultData jrd = JSON.parseObject(response, JsonResultData.class);
								String result = jrd.getData();
								// When the bargain result is empty, this callback neither redraws
								// the view nor closes the loading dialog.
								if(!TextUtils.isEmpty(result)){
									int bargainType = Integer.parseInt(result);
									orderDetailInfoBean.setBargainType(bargainType);
									updateView(orderDetailInfoBean );
									LoadingDialogUtil.getInstance().closeLoadingDialog();
								}
							}

							@Override
							public void error(Call call, Exception e, int id)
							{
								Toast.makeText(mContext, "服务器维护中，请稍后", Toast.LENGTH_SHORT).show();
								LoadingDialogUtil.getInstance().closeLoadingDialog();
							}
						});
					} else
					{
						Toast.makeText(mContext, "网络访问错误", Toast.LENGTH_SHORT).show();
						LoadingDialogUtil.getInstance().closeLoadingDialog();
					}
				}

				@Override
				public void error(Call call, Exception e, int id) 
				{
					Toast.makeText(mContext, "网络访问错误", Toast.LENGTH_SHORT).show();
					LoadingDialogUtil.getInstance().closeLoadingDialog();
				}
			});
		}
	}

	//再来一单
	private void buyAgain() 
	{
		if(orderDetailInfoBean == null)
			return;
		List<OrderItemBean> list = new ArrayList<>();
		// Copies every item of the order into a new list for the cart request, which uses the user
		// id and not the admin id.
		for (OrderItemBean orderItemBean : orderDetailInfoBean.getOrderItems())
		{
			list.add(orderItemBean);
		}
		HttpDataRequest.addOitemListToCart(list, app.getUserInfo().getId(), new HttpRequestManage.httpCallback()
		{
			@Override
			public void success(String response, int id)
			{
				JsonResultData jrd = JSON.parseObject(response, JsonResultData.class);
				if(jrd.getState() == 1)
				{
					// The returned items are passed to the cart screen so that those entries open
					// already selected. Null data leads nowhere and shows no message.
					if(jrd.getData() != null)
					{
						List<OrderItemBean> selectOrderitemList = JSON.parseArray(jrd.getData(),OrderItemBean.class);
						//跳转并选中订单项
						Bundle bundle  = new Bundle();
						bundle.putSerializable("selectOrderitemList", (Serializable) selectOrderitemList);
						ProductManageActivity.actionStart(orderManageActivity, ProductManageActivity.FRAGMENT_SHOPCART, bundle);
					}
				}else
					Toast.makeText(mContext, "订单操作失败",Toast.LENGTH_SHORT ).show();
			}

			@Override
			public void error(Call call, Exception e, int id)
			{

			}
		});
	}


	/**
	 * Redraws the screen for the given order. Its status picks the text, picture, item-button
	 * visibility and action buttons, then the payment, address, items and prices are filled in.
	 * Network callbacks call it after fetching, cancelling and confirming.
	 */
	private void updateView(UserOrderInfoBean orderInfoBean) 
	{
		// Callbacks can arrive after the fragment has been detached; getResources would then
		// throw, so the redraw is skipped.
		if(!isAdded())
			return ;
		// 根据订单状态 ,来设定订单的界面显示
		boolean showBargain = getResources().getBoolean(R.bool.yijia);
		// Reset on every call, because one fragment redraws many times and these rows are only
		// turned back on by matching statuses.
		transLy.setVisibility(View.GONE);
		waitPayFinishTime.setVisibility(View.GONE);
		orderItemAdapter.setShowItemButton(true);
		orderdetail_officeName.setText(orderInfoBean.getTbAdmin().getFullname());
		// The statuses are compared as exact strings. For any other status, the state text,
		// picture and button list keep what the last render set.
		if(orderInfoBean.getStatus().equals("waitPay"))
		{
			// 等待付款
			orderItemAdapter.setShowItemButton(false);
			orderdetail_state.setText(R.string.orderdetail_state1);
			state_pic.setImageResource(R.drawable.order_waitpay);
			// 计算剩余的时间 如果剩余时间大于0显示剩余时间 如果没有剩余时间直接取消订单
			String startTime = orderInfoBean.getCreatedate();// 开始时间
			if(!TextUtils.isEmpty(startTime))
			{
				int orderCancelTime = mContext.getResources().getInteger(R.integer.ordercanceltime);
				// Worked example: a resource value of 30 gives 30 × 60 × 1000 = 1,800,000 ms. An
				// order created at 10:00:00 and viewed at 10:20:00 then has a remainder of 600,000
				// ms, which shows as "10分钟00秒".
				long orderCancelMillis =  orderCancelTime * 60 * 1000;
				long startMillis = TimeUtil.getStringToDate(startTime,"yyyy-MM-dd HH:mm:ss");// 开始时间的毫秒
				long currentMillis = new Date().getTime(); // 当前时间的毫秒
				SimpleDateFormat format = new SimpleDateFormat("mm分钟ss秒");
				long deadlineMillis = startMillis + orderCancelMillis;
				long remainder = deadlineMillis - currentMillis;
				if(remainder > 0)
				{
					countDownTimer = new CountDownTimerView(remainder,1000,format,waitPayFinishTime);
					countDownTimer.setCountDownTimerListener(new CountDownTimerView.countDownTimerListener()
					{
						@Override
						public void timeFinish()
						{
							// When the countdown reaches zero the order is cancelled. Its success
							// callback sets payCancel and redraws, which removes the countdown
							// row.
							cancelOrder();
						}
					});
					countDownTimer.start();
					// Prefixes whatever text the timer view has written by the time start returns.
					String presetText = waitPayFinishTime.getText().toString();
					waitPayFinishTime.setText("剩余：" + presetText);
					waitPayFinishTime.setVisibility(View.VISIBLE);
				}else
				{
					// The deadline has already passed, so cancellation is requested at once. The
					// redraw after success sees payCancel and does not come back to this branch.
					cancelOrder();
					waitPayFinishTime.setVisibility(View.GONE);
				}
			}
			// The buttons appear in insertion order: the optional bargain button, then cancel,
			// then pay.
			orderDetailButtons.clear();
			if(showBargain)
			{
				// Bargain types 0 and 1 mean a bargain already exists, so the view button is
				// shown. Any other type, including a bean that was never updated, offers to start
				// one. Both depend on the bargain flag resource.
				if(orderInfoBean.getBargainType() == 0 || orderInfoBean.getBargainType() == 1)
				{
					orderDetailButtons.add(button.LOOKBARGAINORDER.btnText);
				}else
				{
					orderDetailButtons.add(button.BARGAINORDER.btnText);
				}
			}
			orderDetailButtons.add(button.CANCELORDER.btnText);
			orderDetailButtons.add(button.WAITPAY.btnText);
		}else if(orderInfoBean.getStatus().equals("waitDelivery"))
		{
			orderdetail_state.setText(R.string.orderdetail_state2);
			state_pic.setImageResource(R.drawable.order_pack);
			// 设置按钮
			orderDetailButtons.clear();
			orderDetailButtons.add(button.BUYAGAIN.btnText);
		}else if(orderInfoBean.getStatus().equals("waitConfirm"))
		{
			orderdetail_state.setText(R.string.orderdetail_state3);
			state_pic.setImageResource(R.drawable.order_waitconfirm);
			String expressCompany = orderInfoBean.getExpresscompany();
			// The express row is only shown when a company name is present. The tracking number is
			// shown as the server gives it.
			if(expressCompany != null && !TextUtils.isEmpty(expressCompany))
			{
				orderdetail_transName.setText(expressCompany);
				orderdetail_transNum.setText(orderInfoBean.getExpressordercode());
				transLy.setVisibility(View.VISIBLE);
			}
			// 设置按钮
			orderDetailButtons.clear();
			orderDetailButtons.add(button.BUYAGAIN.btnText);
			orderDetailButtons.add(button.CONFIRMORDER.btnText);
		}else if(orderInfoBean.getStatus().equals("finish"))
		{
			orderdetail_state.setText(R.string.orderdetail_state4);
			state_pic.setImageResource(R.drawable.order_finish);
			String expressCompany = orderInfoBean.getExpresscompany();
			if(expressCompany != null && !TextUtils.isEmpty(expressCompany))
			{
				orderdetail_transName.setText(expressCompany);
				orderdetail_transNum.setText(orderInfoBean.getExpressordercode());
				transLy.setVisibility(View.VISIBLE);
			}

			orderDetailButtons.clear();
			orderDetailButtons.add(button.BUYAGAIN.btnText);
		}else if(orderInfoBean.getStatus().equals("payCancel"))
		{
			orderItemAdapter.setShowItemButton(false);
			orderdetail_state.setText(R.string.orderdetail_state5);
			state_pic.setImageResource(R.drawable.order_cancel);

			orderDetailButtons.clear();
			orderDetailButtons.add(button.BUYAGAIN.btnText);
		}else if(orderInfoBean.getStatus().equals("refunding"))
		{
			orderItemAdapter.setShowItemButton(false);
			orderdetail_state.setText("退款中");
			state_pic.setImageResource(R.drawable.order_cancel);

			orderDetailButtons.clear();
			orderDetailButtons.add(button.BUYAGAIN.btnText);
		}else if(orderInfoBean.getStatus().equals("refunded"))
		{
			orderItemAdapter.setShowItemButton(false);
			orderdetail_state.setText("已退款");
			state_pic.setImageResource(R.drawable.order_cancel);

			orderDetailButtons.clear();
			orderDetailButtons.add(button.BUYAGAIN.btnText);
		}

		// Known codes get a readable name. An unknown non-empty code still shows the row, with
		// whatever text it held before.
		if(!TextUtils.isEmpty(orderInfoBean.getPaytype())){
			if(orderInfoBean.getPaytype().equals("alipay")){
				orderdetail_payType.setText("支付宝");
			}else if(orderInfoBean.getPaytype().equals("wx"))
			{
				orderdetail_payType.setText("微信");
			}else if(orderInfoBean.getPaytype().equals("bill"))
			{
				orderdetail_payType.setText("线下支付");
			}
			payTypeLy.setVisibility(View.VISIBLE);
		}else
		{
			payTypeLy.setVisibility(View.GONE);
		}
		orderdeatil_recivername.setText(orderInfoBean.getReceiver());
		orderdeatil_phone.setText(orderInfoBean.getMobile());
		orderdetail_address.setText(orderInfoBean.getAddress());

		// Refills the shared item list and then notifies both adapters, so the buttons built above
		// appear at the same time.
		orderItemList.clear();
		orderItemList.addAll(orderInfoBean.getOrderItems());
		orderItemAdapter.notifyDataSetChanged();
		orderDetail_buttonRv.getAdapter().notifyDataSetChanged();
		float totalPrice = 0;
		for (OrderItemBean oitemInfo : orderItemList) 
		{
			int num = 0;
			float oriPrice = 0;
			// Items with a positive exchange state are counted at the promote price, and all
			// others at the original price, each times its number.
			if (oitemInfo.getExchangestate() > 0) 
			{
				oriPrice = oitemInfo.getPromoteprice();
				num = oitemInfo.getNumber();
			} else 
			{
				oriPrice = oitemInfo.getOriginalprice();
				num = oitemInfo.getNumber();
			}
			totalPrice += oriPrice * num;
		}

		// 计算出优惠金额
		float oriTotalPrice = orderInfoBean.getTotal();
		float activityTotal = orderInfoBean.getActivitytotal();
		// Worked example: items of 10.0 × 2 and 5.0 × 1 add up to 25.0. Against an order total of
		// 20.0 the discount is 5.0, shown as "-5" with 25.0 as the goods total, but only when the
		// activity total is positive.
		float activityPrice = totalPrice - oriTotalPrice;
		if (activityTotal > 0) 
		{
			orderdetail_activityprice.setPriceTextWithDes("-", activityPrice);
			orderDetail_activityLy.setVisibility(View.VISIBLE);
			orderdetail_totalprice.setPriceText(totalPrice);
		} else 
		{
			orderdetail_totalprice.setPriceText(oriTotalPrice);
			orderDetail_activityLy.setVisibility(View.GONE);
		}
		// The amount due always shows the order's stored total, whatever the computed sum of the
		// items.
		orderdetail_money.setPriceText(oriTotalPrice);
		orderdetail_ordercode.setText(orderInfoBean.getOrdercode());
		orderdetail_ordercreat.setText(orderInfoBean.getCreatedate());
	}

	/**
	 * 取消订单
	 */
	private void cancelOrder() 
	{
		// Called by the cancel button, by the countdown finishing, and by an unpaid order whose
		// deadline has passed. With no order loaded it does nothing.
		if(orderDetailInfoBean == null)
			return;
		// 请求取消订单
		HttpDataRequest.orderCancel(orderDetailInfoBean.getId(), new HttpRequestManage.httpCallback() 
		{
			
			@Override
			public void success(String response, int id) 
			{
				JsonResultData jrd = JSON.parseObject(response, JsonResultData.class);
				if (jrd.getState() == 1)
				{
					// The status is set on the local bean instead of fetched again. The event lets
					// order list screens reload.
					orderDetailInfoBean.setStatus("payCancel");
					updateView(orderDetailInfoBean); // 更新订单的状态
					EventBus.getDefault().post(new EventOfUpdateOrderList());
				}else
				{
					Toast.makeText(mContext, jrd.getErrmsg(),Toast.LENGTH_LONG).show();
				}
			}
			
			@Override
			public void error(Call call, Exception e, int id) 
			{
				
			}
		});
	}
	
	/**
	 * 确认收货
	 */
	private void confirmReciverGoods(UserOrderInfoBean orderBean) 
	{
		// The request is sent only after the positive button; the negative button just closes the
		// dialog.
		AlertDialog dialog = new AlertDialog.Builder(mContext).create();
		dialog.setMessage("您确定收到商品了吗？");
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
				new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
			}
		});
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定",
				new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog,int which) 
			{
				// The request uses the bean passed in, but the success handler updates the field.
				// The only caller passes that same field.
				HttpDataRequest.orderConfirmReceipt(orderBean.getId(), new HttpRequestManage.httpCallback() 
				{
					@Override
					public void success(String response, int id)
					{
						JsonResultData jrd = JSON.parseObject(response, JsonResultData.class);
						if (jrd.getState() == 1) 
						{
							// As with cancelling, the local status changes to finish, the view
							// redraws, and order lists are told to refresh.
							orderDetailInfoBean.setStatus("finish");
							updateView(orderDetailInfoBean);
							EventBus.getDefault().post(new EventOfUpdateOrderList());
						} else
						{
							Toast.makeText(mContext, "确认收货失败", Toast.LENGTH_SHORT).show();
						} 
					}
					
					@Override
					public void error(Call call, Exception e, int id) 
					{
						
					}
				});
			}
		});
		dialog.show();
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) 
	{
		super.onHiddenChanged(hidden);
		// Stops the countdown while the fragment is hidden and calls start again when it is shown,
		// if an unpaid order created a timer.
		if(!hidden)
		{
			if(countDownTimer != null)
				countDownTimer.start();
		}else
		{
			if(countDownTimer != null)
				countDownTimer.cancel();
		}
	}
}
