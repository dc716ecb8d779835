/*
 * Shows one customer's shopping cart, loaded from the server for a user passed in the fragment
 * arguments, as a list of TbAdminBean entries that each hold order items. Selection lives as flags
 * on the beans themselves. The select-all, per-entry and per-item callbacks keep the item, entry
 * and global flags in step, and updateRecyclerView then recomputes totals and redraws. statistics
 * sums the chosen items locally and, outside edit mode, asks the server for the payable total and
 * discount. Quantity edits go through modifyCartNum, guarded by isModifyNum; deletions and failed
 * requests reload the whole cart through updateShopCart, and settling validates the customer and
 * stock before opening order confirmation.
 */
package com.syderen.drugshop.repalceorder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.app.baseframe.base.BaseFragment;
import com.app.baseframe.http.HttpRequestManage;
import com.app.baseframe.http.LoadingDialogUtil;
import com.app.baseframe.tool.CommonUtil;
import com.app.baseframe.tool.Logger;
import com.app.baseframe.widget.EnjoyshopToolBar;
import com.app.baseframe.widget.PriceTextView;
import com.syderen.drugshop.adapter.ItemShopCartStoreAdapter;
import com.syderen.drugshop.data.HttpDataRequest;
import com.syderen.drugshop.data.JsonResultData;
import com.syderen.drugshop.data.OrderItemBean;
import com.syderen.drugshop.data.ProductInfoBean;
import com.syderen.drugshop.data.ShopcartCount;
import com.syderen.drugshop.data.TbAdminBean;
import com.syderen.drugshop.data.UserBean;
import com.syderen.drugshop.event.EventOfBackHome;
import com.syderen.drugshop.event.EventOfUpdateCartNum;
import com.syderen.drugshop.pay.ConfirmOrderFragment;
import com.syderen.drugshop.pay.OrderPayManageActivity;
import com.syderen.drugshop.product.ProductManageActivity;
import com.syderen.ylyt.drugshop.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class ReplaceShopcartFragment extends BaseFragment {
	private EnjoyshopToolBar shopcartToolBar;
	private CheckBox ck_all;
	private PriceTextView pro_show_price;
	private LinearLayout settle_ly;
	private TextView pro_settle;
	private TextView pro_del;
	private RecyclerView cardProductsRV;
	private TextView seeCountDetail;
	private PriceTextView pro_discount_price;
	/**
	 * True while in edit mode. It swaps the footer from settle to delete, lets items with too
	 * little stock be checked so they can be deleted, and stops statistics from querying the
	 * server.
	 */
	private boolean editPro = false;
	/**
	 * Reset and summed locally in statistics, then overwritten by the server total when that
	 * request succeeds; this value is handed to order confirmation on settle.
	 */
	private float totalPrice = 0;
	private int totalCount = 0;
	/**
	 * Server item total minus totalPrice, rounded through CommonUtil.formatPrice2; zero hides the
	 * discount label.
	 */
	private float discountPrice = 0;

	/**
	 * The same list instance is given to the adapter, so reloads clear and refill it in place; the
	 * store positions in adapter callbacks index into it.
	 */
	private List<TbAdminBean> productStoreBeanList = new ArrayList<>();
	ItemShopCartStoreAdapter shopcartStoreViewAdapter;
	/**
	 * When non-null, cart items whose ids match an entry here are marked chosen again after every
	 * reload.
	 */
	private List<OrderItemBean> selectOrderitemList;

	RelativeLayout card_empty_ly;
	TextView card_empty_go;
	/**
	 * Set before a quantity request and cleared by its callback or by the branches that send
	 * nothing, so plus or minus taps made while a request is pending are ignored.
	 */
	private boolean isModifyNum;

	/**
	 * Read from the arguments in initData; its id is sent with the cart, delete, quantity and
	 * totals requests.
	 */
	UserBean customerUser;
	/**
	 * Message 0 means the cart came back empty and message 1 means it has entries; both post
	 * EventOfUpdateCartNum so listeners refresh their cart count.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:// 购物车为空
				shopcartToolBar.hideRightButtonText();
				card_empty_ly.setVisibility(View.VISIBLE);
				EventBus.getDefault().post(new EventOfUpdateCartNum());

				break;
			// Restores the toolbar label and footer for the current editPro value, matching what
			// showEdit sets, because message 0 hid the right button text.
			case 1:
				card_empty_ly.setVisibility(View.GONE);
				if (editPro) {
					shopcartToolBar.setRightButtonText("完成");
					settle_ly.setVisibility(View.GONE);
					pro_settle.setVisibility(View.GONE);
					pro_del.setVisibility(View.VISIBLE);
				} else {

					shopcartToolBar.setRightButtonText("编辑");
					settle_ly.setVisibility(View.VISIBLE);
					pro_settle.setVisibility(View.VISIBLE);
					pro_del.setVisibility(View.GONE);
				}
				EventBus.getDefault().post(new EventOfUpdateCartNum());
				break;
			}
		}

	};

	@Override
	public void initView(View view) {
		shopcartToolBar = (EnjoyshopToolBar) view.findViewById(R.id.shopcart_toolBar);
		shopcartToolBar.setTitle("购物车");
		shopcartToolBar.setTitleTextColor(Color.BLACK);

		shopcartToolBar.setLeftIcon();
		settle_ly = (LinearLayout) view.findViewById(R.id.settleLy);
		cardProductsRV = (RecyclerView) view.findViewById(R.id.shopCartProductsRV);
		cardProductsRV.setVisibility(View.VISIBLE);
		pro_del = (TextView) view.findViewById(R.id.pro_del);
		pro_settle = (TextView) view.findViewById(R.id.pro_settle);
		pro_settle.setText("结算");
		pro_show_price = (PriceTextView) view.findViewById(R.id.pro_show_price);

		pro_discount_price = (PriceTextView) view.findViewById(R.id.pro_discount_price);
		pro_discount_price.setVisibility(View.GONE);
		seeCountDetail = (TextView) view.findViewById(R.id.seeCountDetail);
		seeCountDetail.setVisibility(View.GONE);

		ck_all = (CheckBox) view.findViewById(R.id.ck_all);
		ck_all.setChecked(false);
		settle_ly.setVisibility(View.VISIBLE);
		pro_del.setVisibility(View.GONE);
		pro_show_price.setPriceText(0f);
		card_empty_ly = (RelativeLayout) view.findViewById(R.id.card_empty_ly);
		card_empty_go = (TextView) view.findViewById(R.id.card_empty_go);
		initProductListView();
		initClickListener();
	}

	@Override
	public void initData() {
		super.initData();
		Bundle bundle = getArguments();
		if (bundle != null) {
			customerUser = (UserBean) bundle.getSerializable("customerUser");
			// 查询购物车界面
			if (customerUser != null) {
				updateShopCart(customerUser);
			}

		}
		
	}

	private void initClickListener() {
		ck_all.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checking selects every entry and every item that has enough stock. Unchecking
				// clears selections only when every entry was chosen; with 3 entries and
				// allSelect() at 2, the box unchecks but the existing picks stay.
				boolean checked = ((CheckBox) v).isChecked();
				if (checked) {
					changeAllSelectState(true);
				} else {
					Logger.i("allSelect===" + allSelect());
					if (allSelect() == productStoreBeanList.size()) {
						changeAllSelectState(false);
					}
				}
				updateRecyclerView();
			}
		});
		// 结算
		pro_settle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Audit type 3 is tested first so it gets its own message; any other type that is
				// not 1 also blocks settlement.
				if (customerUser.getAudittype() == 3) {
					Toast.makeText(mContext, "客户证照已过期，请联系客户更新后再购买！", Toast.LENGTH_LONG).show();
					return;
				}
				if (customerUser.getAudittype() != 1) {
					Toast.makeText(mContext, "客户资质未审核通过，还不能购买哦！", Toast.LENGTH_LONG).show();
					return;
				}
				String content = "";
				if (null != customerUser) {
					try {
						// A due date parsed as yyyy-MM-dd is midnight at the start of that day, so
						// a date equal to today is already behind now and blocks purchase. A parse
						// failure lands in the empty catch and skips both date checks.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						Date now = new Date();
						Date licensedueDate = sdf.parse(customerUser.getCardduedate());
						Date managedueDate = sdf.parse(customerUser.getManageduedate());
						long licensedueLong = licensedueDate.getTime() - now.getTime();
						if (licensedueLong <= 0) {
							content += "营业执照已到期，请联系客户更新，现已无法采购！";
							Toast.makeText(mContext, "" + content, Toast.LENGTH_LONG).show();
							return;
						}

						long managedueLong = managedueDate.getTime() - now.getTime();
						if (managedueLong <= 0) {
							content += "药品经营许可证已到期，请联系客户更新，现已无法采购";
							Toast.makeText(mContext, "" + content, Toast.LENGTH_LONG).show();
							return;
						}

					} catch (Exception e) {
					}
				}

				Bundle bundle = new Bundle();
				List<OrderItemBean> orderItemList = new ArrayList<>();
				// Gathers the chosen items across all entries, in list order; only this list goes
				// to confirmation.
				for (TbAdminBean storeBean : productStoreBeanList) {
					for (OrderItemBean orderItem : storeBean.getOrderItemList()) {
						if (orderItem.getChosed()) {
							orderItemList.add(orderItem);
						}
					}
				}
				if (orderItemList.size() < 1) {
					Toast toast = Toast.makeText(mContext, "您还没有选择商品哦！", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();

					return;
				} else {
					// 换购商品大于库存的
					List<ProductInfoBean> exChangeProductInfoListOutRange = new ArrayList<>();
					// An item whose number exceeds visible stock, or exceeds a positive discount
					// limit, aborts at the first offender (for example number 5 with stock 4).
					// Exchange items short on stock are only collected, so all of them can be
					// named in one message.
					for (OrderItemBean orderItemBean : orderItemList) {
						int curStock = orderItemBean.getProduct().getVisStock(mContext);
						if (orderItemBean.getNumber() > curStock) {
							Toast.makeText(mContext, orderItemBean.getProduct().getName() + "库存不足啦！", Toast.LENGTH_SHORT).show();
							return;
						}
						int discountMaxBuyNumber = orderItemBean.getProduct().getDiscountMaxBuyNumber();
						if (discountMaxBuyNumber > 0) {
							if (orderItemBean.getNumber() > discountMaxBuyNumber) {
								Toast
										.makeText(mContext,
												orderItemBean.getProduct().getName() + "限购" + discountMaxBuyNumber + "件",
												Toast.LENGTH_SHORT)
										.show();
								return;
							}
						}
						List<OrderItemBean> exchangeItemList = orderItemBean.getExchangeItemList();
						if (exchangeItemList != null) {
							for (OrderItemBean exchangeItem : exchangeItemList) {
								ProductInfoBean product = exchangeItem.getProduct();
								int stock = product.getVisStock(mContext);
								// An exchange item is flagged when its stock is below the requested
								// number, a stock of 0 included.
								if (stock < exchangeItem.getNumber()) {
									exChangeProductInfoListOutRange.add(product);
								}
							}
						}
					}

					if (exChangeProductInfoListOutRange.size() > 0) {
						String productNames = "";
						// Product names are joined with no separator.
						for (ProductInfoBean productInfo : exChangeProductInfoListOutRange) {
							productNames += productInfo.getName();
						}
						Toast.makeText(mContext,
								"换购商品" + productNames + "库存不足，请重新到换购界面修改后再提交", Toast.LENGTH_LONG).show();
						return;
					}
				}
				// totalPrice holds the server total if the last statistics request succeeded,
				// otherwise the local sum. Only the select-all box is reset afterwards; the item
				// flags keep their values.
				OrderPayManageActivity.actionStart(getActivity(), OrderPayManageActivity.FRAGMENT_CONFIRMORDER, orderItemList, totalPrice, ConfirmOrderFragment.BUYTYPE_SHOPCART);
				ck_all.setChecked(false);
			}
		});
		// 批量删除
		pro_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Collects the chosen items in every entry; with none chosen, a toast appears
				// instead of the confirmation dialog.
				List<OrderItemBean> delOrderItemList = new ArrayList<>();
				if (productStoreBeanList.size() > 0) {
					for (TbAdminBean store : productStoreBeanList) {
						for (OrderItemBean orderItem : store.getOrderItemList()) {
							if (orderItem.getChosed()) {
								delOrderItemList.add(orderItem);
							}
						}
					}
				}

				if (delOrderItemList.size() > 0) {
					deleteProducts(delOrderItemList, customerUser);
				} else {
					Toast.makeText(mContext, "您还没有选择商品哦！", Toast.LENGTH_SHORT).show();

				}
			}
		});

		shopcartToolBar.setLeftButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		/**
		 * 去逛逛按钮，去到首页
		 */
		card_empty_go.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Posts the hosting activity along with the event for its subscriber.
				EventOfBackHome event = new EventOfBackHome();
				event.currentActivity = ReplaceShopcartFragment.this.getActivity();
				EventBus.getDefault().post(event);

			}
		});

		shopcartToolBar.setLeftButtonOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// The right toolbar text toggles edit mode.
		shopcartToolBar.setRightButtonTextOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showEdit();
			}
		});

	}

	/**
	 * The adapter shares productStoreBeanList; each selection callback mutates the beans and then
	 * calls updateRecyclerView to recompute totals and redraw.
	 */
	private void initProductListView() {
		LinearLayoutManager manager = new LinearLayoutManager(mContext);
		manager.setOrientation(RecyclerView.VERTICAL);
		cardProductsRV.setLayoutManager(manager);
		shopcartStoreViewAdapter = new ItemShopCartStoreAdapter(mContext, productStoreBeanList);
		shopcartStoreViewAdapter.setItemShopcartStoreClickListener(new ItemShopCartStoreAdapter.ItemShopcartStoreClickListener() {

			@Override
			public void OnCheckListener(boolean checked, int storePosition) {
				productStoreBeanList.get(storePosition).setChosed(checked);
				List<OrderItemBean> orderItemList = productStoreBeanList.get(storePosition).getOrderItemList();
				if (checked) {
					for (OrderItemBean bean : orderItemList) {

						int curStock = bean.getProduct().getVisStock(mContext);
						if (!bean.getChosed() && bean.getNumber() <= curStock) {
							bean.setChosed(true);
						}

					}

				} else {
					// 店铺内商品全部选中时才全部取消选择
					if (allProductSelect(storePosition) == orderItemList.size()) {
						for (OrderItemBean bean : orderItemList) {
							if (bean.getChosed()) {
								bean.setChosed(false);
							}

						}
					}

				}

				// The global box mirrors whether every entry's own flag is set.
				if (allSelect() == productStoreBeanList.size()) {
					// 全选
					ck_all.setChecked(true);
				} else {
					ck_all.setChecked(false);
				}

				updateRecyclerView();
			}

			@Override
			public void OnItemCheckListener(boolean checked, int storePosition, int itemPosition) {
				OrderItemBean bean = productStoreBeanList.get(storePosition).getOrderItemList().get(itemPosition);
				// Outside edit mode, an item whose number exceeds stock cannot be checked. In edit
				// mode any item can be checked, so it can be deleted. Unchecking is always
				// accepted.
				if (checked && !editPro) {// 非编辑状态,库存不足不能修改选择状态
					int curStock = bean.getProduct().getVisStock(mContext);
					if (bean.getNumber() <= curStock) {

						bean.setChosed(checked);
					} else {
						Toast.makeText(mContext, bean.getProductname() + "库存不足啦", Toast.LENGTH_SHORT).show();
					}
				} else {
					bean.setChosed(checked);
				}
				// 选择商品后店铺处理
				int orderItemSize = productStoreBeanList.get(storePosition).getOrderItemList().size();
				// The entry flag is recomputed from its chosen-item count; 2 of 3 chosen gives
				// false.
				if (allProductSelect(storePosition) == orderItemSize) {
					productStoreBeanList.get(storePosition).setChosed(true);
				} else {
					productStoreBeanList.get(storePosition).setChosed(false);

				}
				// 所有店铺全选
				if (allSelect() == productStoreBeanList.size()) {
					ck_all.setChecked(true);
				} else {
					ck_all.setChecked(false);
				}
				updateRecyclerView();
			}

			@Override
			public void OnAddProductNum(int storePosition, int curPosition) {
				OrderItemBean orderItem = productStoreBeanList.get(storePosition).getOrderItemList().get(curPosition);
				if (!isModifyNum) {
					isModifyNum = true;
					int oldCount = orderItem.getNumber();
					int curStock = orderItem.getProduct().getVisStock(mContext);
					int discountMaxBuyNumber = orderItem.getProduct().getDiscountMaxBuyNumber();
					if (oldCount < curStock) {
						// 对活动商品限购处理
						if (discountMaxBuyNumber > 0) {
							if (oldCount < discountMaxBuyNumber) {
								oldCount += 1;
								orderItem.setNumber(oldCount);
								modifyCartNum(orderItem, oldCount);
							} else {
								isModifyNum = false;
								Toast
										.makeText(mContext, "活动商品，限购" + discountMaxBuyNumber + "件",
												Toast.LENGTH_SHORT)
										.show();
							}
						} else {
							oldCount += 1;
							orderItem.setNumber(oldCount);
							modifyCartNum(orderItem, oldCount);
						}

					} else {
						isModifyNum = false;
						Toast.makeText(mContext, "库存不足，不能再添加啦", Toast.LENGTH_SHORT).show();
					}

				}

			}

			@Override
			public void OnDecreaseProductNum(int storePosition, int curPosition) {
				OrderItemBean orderItem = productStoreBeanList.get(storePosition).getOrderItemList().get(curPosition);
				int count = orderItem.getNumber();

				if (!isModifyNum) {
					isModifyNum = true;
					if (count > 1) {
						count--;
						cardProductsRV.getAdapter().notifyDataSetChanged();
						orderItem.setNumber(count);
						modifyCartNum(orderItem, count);

					} else {
						isModifyNum = false;
						Toast.makeText(mContext, "商品数量不能小于1", Toast.LENGTH_SHORT).show();
					}

				}

			}

			// 输入的数量
			@Override
			public void OnModifyProductNum(int number, int storePosition, int curPosition) {
				OrderItemBean orderItem = productStoreBeanList.get(storePosition).getOrderItemList().get(curPosition);
				int curStock = orderItem.getProduct().getVisStock(mContext);
				int discountMaxBuyNumber = orderItem.getProduct().getDiscountMaxBuyNumber();
				if (number <= curStock) {
					if (discountMaxBuyNumber > 0) {
						if (number < discountMaxBuyNumber) {
							orderItem.setNumber(number);
						} else {
							orderItem.setNumber(discountMaxBuyNumber);
						}
					} else {
						orderItem.setNumber(number);
					}

				} else {// 超过库存
					if (discountMaxBuyNumber > 0) {
						if (curStock < discountMaxBuyNumber) {
							orderItem.setNumber(curStock);
						} else {
							orderItem.setNumber(discountMaxBuyNumber);
						}
					} else {
						orderItem.setNumber(curStock);
					}
				}
				modifyCartNum(orderItem, orderItem.getNumber());
			}

			@Override
			public void OnClickExchangeProduct(OrderItemBean bean) {
				ProductManageActivity.actionStart(getActivity(), ProductManageActivity.FRAGMENT_PRODUCTDETAIL,
						bean.getProduct(), null);

			}

			@Override
			public void OnClickItemViewListener(int storePosition, int itemPosition) {

				OrderItemBean bean = productStoreBeanList.get(storePosition).getOrderItemList().get(itemPosition);
				ProductManageActivity.actionStart(getActivity(), ProductManageActivity.FRAGMENT_PRODUCTDETAIL,
						bean.getProduct(), null);
				ck_all.setChecked(false);
			}

			@Override
			public void OnClickStoreListener(TbAdminBean store) {


			}

			@Override
			public void onClickToExchange(OrderItemBean orderItem, int storePosition, int productPosition) {
				Bundle bundle = new Bundle();

				bundle.putInt("productOiid", orderItem.getId());
				ProductManageActivity.actionStart(getActivity(), ProductManageActivity.FRAGMENT_EXCHANGE,
						bundle);

			}

		});

		cardProductsRV.setAdapter(shopcartStoreViewAdapter);
	}

	/**
	 * Unchecks select-all and shows the loading dialog. On state 1 it replaces the list contents,
	 * re-marks ids from selectOrderitemList, refreshes, then sends handler message 0 or 1
	 * depending on emptiness. Any other state shows errmsg and keeps the old list. The loading
	 * dialog is closed on both the success and the error path.
	 */
	private void updateShopCart(UserBean customerUser) {
		ck_all.setChecked(false);
		LoadingDialogUtil.getInstance().showLoadingDialog(mContext, R.drawable.loading);
		HttpDataRequest.customerCartShow(customerUser.getId(), new HttpRequestManage.httpCallback() {

			@Override
			public void success(String data, int id) {
				JsonResultData productsJsonResult = JSON.parseObject(data, JsonResultData.class);
				if (productsJsonResult.getState() == 1) {
					productStoreBeanList.clear();
					List<TbAdminBean> storeList = JSON.parseArray(productsJsonResult.getData(), TbAdminBean.class);
					productStoreBeanList.addAll(storeList);
					if (selectOrderitemList != null) {
						for (TbAdminBean store : productStoreBeanList) {
							for (OrderItemBean orderItem : store.getOrderItemList()) {
								for (OrderItemBean selectOrderItem : selectOrderitemList) {
									if (orderItem.getId() == selectOrderItem.getId()) {
										orderItem.setChosed(true);
									}
								}
							}

						}
					}

					updateRecyclerView();
					if (productStoreBeanList.size() < 1) {
						handler.sendEmptyMessage(0);
					} else {
						handler.sendEmptyMessage(1);

					}
					EventBus.getDefault().post(new EventOfUpdateCartNum());
				} else {
					Toast.makeText(mContext, productsJsonResult.getErrmsg(), Toast.LENGTH_SHORT).show();
				}
				LoadingDialogUtil.getInstance().closeLoadingDialog();

			}

			@Override
			public void error(Call call, Exception e, int id) {
				LoadingDialogUtil.getInstance().closeLoadingDialog();

				Toast.makeText(mContext, "网络连接出错，请检查网络配置", Toast.LENGTH_SHORT).show();

			}
		});

	}

	/**
	 * Asks for confirmation first. The negative button only closes the dialog. On a successful
	 * delete the cart is reloaded, which also resets select-all and reruns statistics through
	 * updateRecyclerView.
	 */
	private void deleteProducts(final List<OrderItemBean> delOrderItemList, UserBean user) {
		final AlertDialog dialog = new AlertDialog.Builder(mContext).create();
		dialog.setMessage("您确定要将这些商品从购物车中移除吗？");
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "我再想想", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				LoadingDialogUtil.getInstance().showLoadingDialog(mContext, R.drawable.loading);
				HttpDataRequest.deleteShopcartProduct(user.getId(), delOrderItemList, new HttpRequestManage.httpCallback() {

					@Override
					public void success(String data, int id) {
						JsonResultData jsonResult = JSON.parseObject(data, JsonResultData.class);

						if (jsonResult.getState() == 1) {
							updateShopCart(user);
						} else {
							Toast.makeText(mContext, "购物车删除失败", Toast.LENGTH_SHORT).show();
						}
						LoadingDialogUtil.getInstance().closeLoadingDialog();

					}

					@Override
					public void error(Call call, Exception e, int id) {
						Toast.makeText(mContext, "购物车删除失败", Toast.LENGTH_SHORT).show();
						LoadingDialogUtil.getInstance().closeLoadingDialog();
					}
				});
			}
		});
		dialog.show();
	}

	/**
	 * 修改购物车商品数量
	 */
	private void modifyCartNum(OrderItemBean orderItem, int count) {
		if (customerUser == null) {
			return;
		}
		HttpDataRequest.updateCartNumOiid(customerUser.getId(), orderItem.getId(), count, new HttpRequestManage.httpCallback() {

			@Override
			public void success(String data, int id) {

				JsonResultData jsonResult = JSON.parseObject(data, JsonResultData.class);
				isModifyNum = false;
				if (jsonResult.getState() == 1) {
					updateRecyclerView();
				} else {
					updateShopCart(customerUser);
				}

			}

			@Override
			public void error(Call call, Exception e, int id) {
				isModifyNum = false;
				updateShopCart(customerUser);
			}
		});
	}

	private void showEdit() {
		// Leaving edit mode unchooses every item whose number exceeds stock, since edit mode
		// allowed checking such items for deletion.
		editPro = !editPro;
		if (editPro) {
			shopcartToolBar.setRightButtonText("完成");
			settle_ly.setVisibility(View.GONE);
			pro_settle.setVisibility(View.GONE);
			pro_del.setVisibility(View.VISIBLE);
		} else {
			shopcartToolBar.setRightButtonText("编辑");
			settle_ly.setVisibility(View.VISIBLE);
			pro_settle.setVisibility(View.VISIBLE);
			pro_del.setVisibility(View.GONE);
			for (TbAdminBean store : productStoreBeanList) {// 完成编辑，更新库存不足商品状态改变
				for (OrderItemBean orderItem : store.getOrderItemList()) {
					if (orderItem.getChosed()) {
						int stock = orderItem.getProduct().getVisStock(mContext);
						if (stock < orderItem.getNumber()) {
							orderItem.setChosed(false);
						}

					}
				}
			}
			updateRecyclerView();
		}
	}

	private void updateRecyclerView() {
		// A Handler created here posts to the current thread's looper, so statistics and
		// notifyDataSetChanged run on a later message rather than inside the callback that
		// triggered them.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				statistics();
				shopcartStoreViewAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Entry flags are set unconditionally, but when selecting, items whose number exceeds stock
	 * are skipped. An entry can therefore be flagged chosen while one of its items is not.
	 */
	private void changeAllSelectState(boolean isSelect) {
		for (TbAdminBean store : productStoreBeanList) {
			if (isSelect != store.isChosed()) {
				store.setChosed(isSelect);
			}

			for (OrderItemBean orderItem : store.getOrderItemList()) {
				if (isSelect != orderItem.getChosed()) {
					if (isSelect) {
						int curStock = orderItem.getProduct().getVisStock(mContext);
						if (orderItem.getNumber() <= curStock) {
							orderItem.setChosed(isSelect);
						}
					} else {
						orderItem.setChosed(isSelect);
					}

				}
			}
		}
	}

	/**
	 * Counts entries whose own flag is set, not items; callers compare the count with the list
	 * size to decide whether everything is chosen.
	 */
	private int allSelect() {
		int count = 0;
		for (int i = 0; i < productStoreBeanList.size(); i++) {
			if (productStoreBeanList.get(i).isChosed()) {
				count++;
			}
		}

		Logger.i("选择了" + count + "家店铺的商品");
		return count;
	}

	/**
	 * Counts the chosen items in one entry. An entry with no items returns 0, which equals its
	 * size and so counts as fully chosen.
	 */
	private int allProductSelect(int storePosition) {
		int count = 0;
		for (int i = 0; i < productStoreBeanList.get(storePosition).getOrderItemList().size(); i++) {
			if (productStoreBeanList.get(storePosition).getOrderItemList().get(i).getChosed()) {
				count++;
			}
		}
		Logger.i(productStoreBeanList.get(storePosition).getFullname() + " 选择了" + count + "件商品");
		return count;
	}

	/**
	 * The local sum is each chosen item's discount price times its number; 2 at 12.5 plus 1 at 3
	 * gives 28. The server is asked only when something is chosen and edit mode is off. Otherwise
	 * the price shows 0 and the discount hides, though totalPrice keeps the local sum.
	 */
	public void statistics() {
		totalCount = 0;
		totalPrice = 0f;
		List<OrderItemBean> orderItemList = new ArrayList<>();
		for (TbAdminBean tbAdmin : productStoreBeanList) {
			for (OrderItemBean bean : tbAdmin.getOrderItemList()) {
				if (bean.getChosed()) { // 所有选择条目

					int count = bean.getNumber();
					orderItemList.add(bean);
					totalCount += count;
					totalPrice += bean.getProduct().getDiscountPrice() * count;
				}

			}
		}
		if (orderItemList.size() > 0 && !editPro) {
			LoadingDialogUtil.getInstance().showLoadingDialog(mContext, R.drawable.loading);
			HttpDataRequest.countShopcartData(orderItemList, customerUser.getId(), new HttpRequestManage.httpCallback() {

				@Override
				public void success(String data, int id) {
					JsonResultData resultData = JSON.parseObject(data, JsonResultData.class);
					if (resultData.getState() == 1) {
						if (null != resultData.getData()) {
							ShopcartCount countBean = JSON.parseObject(resultData.getData(), ShopcartCount.class);
							totalPrice = countBean.getTotalMoney();
							// The discount is the item total minus the payable total; 100 minus 85
							// shows 15. A state-1 reply with null data leaves the display
							// unchanged.
							discountPrice = CommonUtil.formatPrice2(countBean.getTotalOrderitemPrice() - totalPrice);
							if (totalPrice != 0) {
								pro_show_price.setPriceText(CommonUtil.formatPrice2(totalPrice));
							} else {
								pro_show_price.setPriceText(0f);

							}

							if (discountPrice != 0) {
								pro_discount_price.setPriceTextWithDes("共减 ", discountPrice);
								pro_discount_price.setVisibility(View.VISIBLE);
							} else {
								pro_discount_price.setVisibility(View.GONE);
							}
						}

					} else {
						Toast.makeText(mContext, resultData.getErrmsg(), Toast.LENGTH_SHORT).show();

					}
					LoadingDialogUtil.getInstance().closeLoadingDialog();

				}

				@Override
				public void error(Call call, Exception e, int id) {
					// On a network error the displayed price keeps its previous value while
					// totalPrice already holds the new local sum.
					LoadingDialogUtil.getInstance().closeLoadingDialog();
				}
			});
		} else {
			pro_show_price.setPriceText(0f);
			pro_discount_price.setVisibility(View.GONE);
		}

	}

	@Override
	protected int getLayoutViewResourseId() {
		return R.layout.usershopcart_layout;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}
}
