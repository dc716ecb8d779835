/*
 * Lets an operator pick products for a customer and add them to that customer's cart. initData
 * reads the customer from the fragment arguments, fills the header and cart badge, and loads the
 * area names into the spinner. The search button queries products by keyword and selected area,
 * then refills the productList that the adapter reads. Tapping a product's cart button checks its
 * state and visible stock, opens a quantity popup, and on confirm posts to the customer's cart;
 * the badge then shows the count the server returns. The badge is fetched again each time the
 * fragment goes from hidden to shown.
 */
package com.syderen.drugshop.repalceorder;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.app.baseframe.base.BaseFragment;
import com.app.baseframe.http.HttpRequestManage;
import com.app.baseframe.http.LoadingDialogUtil;
import com.app.baseframe.tool.DensityUtil;
import com.app.baseframe.widget.BadgeView;
import com.app.baseframe.widget.EnjoyshopToolBar;
import com.syderen.drugshop.adapter.ItemReplaceProductAdapter;
import com.syderen.drugshop.data.HttpDataRequest;
import com.syderen.drugshop.data.JsonResultData;
import com.syderen.drugshop.data.ProductInfoBean;
import com.syderen.drugshop.data.UserBean;
import com.syderen.drugshop.popup.ProductConfirmPopup;
import com.syderen.drugshop.product.ProductManageActivity;
import com.syderen.ylyt.drugshop.R;

import java.util.ArrayList;
import java.util.List;

import org.angmarch.views.NiceSpinner;
import org.angmarch.views.OnSpinnerItemSelectedListener;

public class SelectProductFragment extends BaseFragment {

	/**
	 * Host activity, cast in initView; the fragment must sit in a RepalceOrderActivity or the cast
	 * throws ClassCastException.
	 */
	RepalceOrderActivity activity;

	EnjoyshopToolBar selectproduct_toolBar;

	EditText selectProductwordEd;
	NiceSpinner selectOriginSp;
	/**
	 * Spinner entries; once the area request succeeds, index 0 holds the "all areas" label, so a
	 * spinner position is also an index into this list.
	 */
	List<String> areaList =new ArrayList<>();
	TextView productListSearch;
	RecyclerView selectProductRecycleView;
	/**
	 * The same instance is given to the adapter, so search results are cleared and added in place;
	 * assigning a new list here would leave the adapter showing the old one.
	 */
	List<ProductInfoBean> productList = new ArrayList<>();
	BadgeView customerCartBadgeView;
	Button customerCartBadge;
	/**
	 * Area filter passed as origin to the product query; an empty string means no area filter.
	 */
	String selectArea="";
	/**
	 * Set from the arguments in initData; it stays null when no arguments are given, and
	 * updateCartNum then does nothing.
	 */
	UserBean customerUser;
	TextView customer_phone,customer_region;

	@Override
	public void initView(View view) {
		activity = ((RepalceOrderActivity)getActivity());

		selectproduct_toolBar = view.findViewById(R.id.selectproduct_toolBar);
		selectProductwordEd = view.findViewById(R.id.selectProductwordEd);
		selectOriginSp = view.findViewById(R.id.selectOriginSp);
		selectOriginSp.setBackgroundResource(R.drawable.frame_rectangle_gray);
		productListSearch = view.findViewById(R.id.productListSearch);
		selectProductRecycleView = view.findViewById(R.id.selectProductRecycleView);
		// Attaches the still-empty list; the area request in initData fills it and attaches it
		// again.
		selectOriginSp.attachDataSource(areaList);

		customer_phone=view.findViewById(R.id.customer_phone);
		customer_region=view.findViewById(R.id.customer_region);
		customerCartBadge = view.findViewById(R.id.userCartBadge);

		customerCartBadgeView = new BadgeView(mContext,customerCartBadge);

		LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
		layoutManager.setOrientation(RecyclerView.VERTICAL);
		selectProductRecycleView.setLayoutManager(layoutManager);
		ItemReplaceProductAdapter productAdapter=new ItemReplaceProductAdapter(mContext,productList);
		productAdapter.setItemClickListener(new ItemReplaceProductAdapter.ItemProductClickListener() {
			@Override
			public void OnClickCartListener(ProductInfoBean productInfo) {
				int visStock=productInfo.getVisStock(mContext);
				// The off-shelf check (state 0) runs before the stock check, so an off-shelf
				// product with stock still shows the off-shelf message.
				if (productInfo.getState()==0){
					Toast.makeText(mContext,"商品已下架，去看看其他商品吧！",Toast.LENGTH_SHORT).show();
					return;
				}
				if (visStock <= 0){
					Toast.makeText(mContext,"商品库存不足啦，去看看其他商品吧！",Toast.LENGTH_SHORT).show();
					return;
				}
				//加入购物车
				final ProductConfirmPopup buyPopup = new ProductConfirmPopup(activity,productInfo);
				// Anchored at the bottom of the list and raised by navigationBarHeight, a value
				// inherited from BaseFragment.
				buyPopup.showAtLocation(selectProductRecycleView, Gravity.BOTTOM, 0, navigationBarHeight);
				buyPopup.setPopupClickListener(new ProductConfirmPopup.ProductPopupClickListener() {
					@Override
					public void OnClickConfirmListener( final ProductInfoBean boughtProduct, int num) {

						// Adds the popup's product with the chosen quantity to the selected
						// customer's cart, not to the logged-in operator's cart.
						HttpDataRequest.addCustomerProductCart(boughtProduct.getId(), customerUser.getId(),num, new HttpRequestManage.httpCallback() {
							@Override
							public void success(String resultData, int id) {
								JsonResultData jsonResultData = JSON.parseObject(resultData, JsonResultData.class);
								if (jsonResultData.getState() == 1) {
									Toast.makeText(mContext,"加入购物车成功",Toast.LENGTH_SHORT).show();
									// Data carries the cart's product count as a decimal string,
									// e.g. "3" shows a badge of 3; empty data leaves the badge as
									// it was.
									if(!TextUtils.isEmpty(jsonResultData.getData())) {
										int productNum=Integer.parseInt(jsonResultData.getData());
										updateCustomerCartNum(productNum);
									}
								} else {
									Toast.makeText(mContext, jsonResultData.getErrmsg(), Toast.LENGTH_SHORT).show();
								}
								// Dismissed for both server states, but not in error(), so after a
								// network failure the popup stays open and the user can confirm
								// again.
								buyPopup.dismiss();
							}

							@Override
							public void error(okhttp3.Call call, Exception e, int id) {
								Toast.makeText(mContext,"网络连接出错，请检查网络配置",Toast.LENGTH_SHORT).show();
							}
						});
					}
				});
			}

			@Override
			public void OnClickItemViewListener(ProductInfoBean productInfo, int position) {
				ProductManageActivity.actionStart(activity,ProductManageActivity.FRAGMENT_PRODUCTDETAIL,productInfo,null);
			}

		});
		selectProductRecycleView.setAdapter(productAdapter);

		initCartBadge();
		initClickListener();
	}

	/**
	 * Styles the badge and starts it hidden; only updateCustomerCartNum shows it, once a positive
	 * count arrives.
	 */
	private void initCartBadge() {
		customerCartBadgeView.setTextColor(Color.RED);
		customerCartBadgeView.setBadgeBackgroundColor(Color.WHITE);
		customerCartBadgeView.setTextSize(10);
		customerCartBadgeView.setBadgePosition(5);
		int btnWidth= DensityUtil.dp2px(mContext,30);
		int btnHeigh= DensityUtil.dp2px(mContext,30);
		//以x轴偏移量来调整小圆点在水平位置的显示
		customerCartBadgeView.setBadgeMargin(btnWidth/2,btnHeigh/2);
		customerCartBadgeView.hide();
	}
	//更新购物车数量
	private void updateCustomerCartNum(int num) {
		// A count of zero or less hides the badge rather than showing "0".
		if(num>0) {
			customerCartBadgeView.setText(String.valueOf(num));
			customerCartBadgeView.show();
		}else{
			customerCartBadgeView.hide();
		}
	}

	private void initClickListener() {
		selectproduct_toolBar.setLeftButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		selectOriginSp.setOnSpinnerItemSelectedListener(new OnSpinnerItemSelectedListener() {
			@Override
			public void onItemSelected(NiceSpinner parent, View view, int position, long id) {
				// Position 0 is the "all areas" entry, so it clears the filter.
				if(position == 0) {
					selectArea="";
				}else if(areaList.size()>1){
					selectArea = areaList.get(position);
				}
			}
		});

		customerCartBadge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Bundle cartBundle = new Bundle();
				cartBundle.putSerializable("customerUser", customerUser);
				RepalceOrderActivity.actionStart(activity, RepalceOrderActivity.FRAGMENT_CUSTOMERCART, cartBundle);
			}
		});

		productListSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Reads the keyword and area at click time; picking an area alone does not start a
				// search.
				getProductList(selectProductwordEd.getText().toString(),selectArea);
			}
		});
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Runs when the fragment is shown again, for example after returning from the cart screen,
		// so the badge matches the server's cart.
		if(!hidden) {
			updateCartNum();
		}
	}

	/**
	 * Fills the customer header and fetches the cart count, with a loading dialog that closes on
	 * both callbacks. A network error hides the badge by passing 0, while a non-1 state leaves it
	 * unchanged.
	 */
	private void updateCartNum() {
		if(customerUser!=null) {
			customer_phone.setText(customerUser.getFullname()+"，"+customerUser.getPhone());
			// Removes every space from the region before bracketing it, e.g. "A B" becomes "[AB] "
			// followed by the company type.
			customer_region.setText("["+customerUser.getRegion().replaceAll(" ","")+"] "+customerUser.getOurcompanytype());
			LoadingDialogUtil.getInstance().showLoadingDialog(mContext, R.drawable.loading);
			HttpDataRequest.replaceCartProductNum(customerUser.getId(), new HttpRequestManage.httpCallback() {
				@Override
				public void success(String resultData, int id) {
					JsonResultData jsonResultData = JSON.parseObject(resultData, JsonResultData.class);
					if(jsonResultData.getState() == 1) {
						if(!TextUtils.isEmpty(jsonResultData.getData())) {
							int productNum=Integer.parseInt(jsonResultData.getData());
							updateCustomerCartNum(productNum);
						}
					}
					LoadingDialogUtil.getInstance().closeLoadingDialog();
				}

				@Override
				public void error(okhttp3.Call call, Exception e, int id) {
					updateCustomerCartNum(0);
					LoadingDialogUtil.getInstance().closeLoadingDialog();
				}
			});
		}
	}

	@Override
	public void initData() {
		super.initData();
		// The customer is stored under the same "customerUser" key that the cart button uses when
		// it opens the cart screen.
		Bundle bundle = getArguments();
		if(bundle !=null) {
			customerUser= (UserBean) bundle.getSerializable("customerUser");
			updateCartNum();
		}

		// Areas are requested for the logged-in operator's company; on error the spinner stays
		// empty, so only the empty-filter search is possible.
		HttpDataRequest.getProductAreaList(app.getUserInfo().getCompanyid(), new HttpRequestManage.httpCallback() {
			@Override
			public void success(String resultData, int id) {
				JsonResultData jsonResultData = JSON.parseObject(resultData, JsonResultData.class);
				if(jsonResultData.getState() ==1) {
					List<String> areaStrList = JSON.parseArray(jsonResultData.getData(),String.class);
					// Rebuilt from scratch each time, e.g. a server result of ["A","B"] becomes
					// ["全部地区","A","B"], and spinner position 2 then selects "B".
					areaList.clear();
					areaList.add("全部地区");
					areaList.addAll(areaStrList);
					selectOriginSp.attachDataSource(areaList);
				}
			}

			@Override
			public void error(okhttp3.Call call, Exception e, int id) {
			}
		});
	}

	private void getProductList(String searchWord,String origin) {
		LoadingDialogUtil.getInstance().showLoadingDialog(mContext, R.drawable.loading);
		HttpDataRequest.getConditionProductList(0, app.getUserInfo().getId(),
				app.getUserInfo().getCompanyid(), 0, 0,origin, searchWord,
				new HttpRequestManage.httpCallback() {
					@Override
					public void success(String resultData, int id) {
						JsonResultData jsonResultData= JSON.parseObject(resultData, JsonResultData.class);
						// Only a state of 1 replaces the list; any other state keeps the previous
						// results on screen and shows a failure toast.
						if(jsonResultData.getState()==1) {
							productList.clear();
							List<ProductInfoBean> productInfoBeanList = JSON.parseArray(jsonResultData.getData(), ProductInfoBean.class);
							productList.addAll(productInfoBeanList);
							selectProductRecycleView.getAdapter().notifyDataSetChanged();
							LoadingDialogUtil.getInstance().closeLoadingDialog();
						}else{
							LoadingDialogUtil.getInstance().closeLoadingDialog();
							Toast.makeText(mContext,"获取商品失败，请重试!",Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void error(okhttp3.Call call, Exception e, int id) {
						Toast.makeText(mContext,"获取商品失败，请重试!",Toast.LENGTH_SHORT).show();
						LoadingDialogUtil.getInstance().closeLoadingDialog();
					}
				});
	}

	@Override
	protected int getLayoutViewResourseId() {
		return R.layout.replace_selectproduct;
	}
}
