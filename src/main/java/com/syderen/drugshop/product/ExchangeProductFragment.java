/*
 * Lets the user pick exchange products offered for one main cart item and send those picks to the
 * cart. initData reads the cart item id from the "productOiid" argument, fetches the offers and
 * fills exchangeProductList. The adapter built in initProductRv reads that same list, so the
 * adapter must be attached before the fetch returns. Row callbacks change each OrderItemBean in
 * place (its chosen flag and number). The confirm button then sends the same list with the item id
 * and leaves the screen when the server answers with state 1.
 */
package com.syderen.drugshop.product;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.app.baseframe.base.BaseFragment;
import com.app.baseframe.http.HttpRequestManage;
import com.app.baseframe.http.LoadingDialogUtil;
import com.app.baseframe.widget.EnjoyshopToolBar;
import com.syderen.drugshop.adapter.ItemExchangeProductAdapter;
import com.syderen.drugshop.data.HttpDataRequest;
import com.syderen.drugshop.data.JsonResultData;
import com.syderen.drugshop.data.OrderItemBean;
import com.syderen.ylyt.drugshop.R;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 换购商品
 */
public class ExchangeProductFragment extends BaseFragment {
    EnjoyshopToolBar exProduct_toolBar;
    RecyclerView exProductListRv;
    TextView exProduct_sure;
    /**
     * Shared by reference with the adapter: initData fills it, the row callbacks edit its beans,
     * and the confirm button passes it whole, chosen items and unchosen items alike.
     */
    List<OrderItemBean> exchangeProductList=new ArrayList<>();
    /**
     * Stays 0 when the fragment has no arguments, because initData reads it only inside the bundle
     * null check.
     */
    int productOiid;//主商品购物车id

    /**
     * Guard for the plus and minus handlers. Every branch of those handlers sets it back to false,
     * so a later tap is never locked out.
     */
    private boolean isModifyNum;

    @Override
    protected int getLayoutViewResourseId() {
        return R.layout.exchangeproduct_layout;
    }

    @Override
    public void initView(View view) {
        exProduct_toolBar=view.findViewById(R.id.exProduct_toolBar);
        exProductListRv=view.findViewById(R.id.exProductListRv);
        exProduct_sure=view.findViewById(R.id.exProduct_sure);

        initProductRv();
        initClickListener();
    }

    private void initClickListener(){
        exProduct_toolBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Shows the loading dialog before sending, and both callbacks close it. Only state 1
        // leaves the screen; any other state shows the server's errmsg.
        exProduct_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoadingDialogUtil.getInstance().showLoadingDialog(mContext,R.drawable.loading);
                // The entire list is passed, so the chosen flag and number that the row callbacks
                // stored on each bean are what reach the request.
                HttpDataRequest.addExchangeProductToShopcart(productOiid, exchangeProductList, new HttpRequestManage.httpCallback() {
                    @Override
                    public void success(String response, int key) {
                        JsonResultData resultData= JSON.parseObject(response,JsonResultData.class);
                        if(resultData.getState()==1){
                            onBackPressed();
                        }else{
                            Toast.makeText(mContext,resultData.getErrmsg(),Toast.LENGTH_SHORT).show();
                        }
                        LoadingDialogUtil.getInstance().closeLoadingDialog();
                    }

                    @Override
                    public void error(Call call, Exception e, int key) {
                        Toast.makeText(mContext,"服务器更新中，请稍后再试",Toast.LENGTH_SHORT).show();
                        LoadingDialogUtil.getInstance().closeLoadingDialog();
                    }
                });
            }
        });
    }

    private void initProductRv() {
        final LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(RecyclerView.VERTICAL);
        exProductListRv.setLayoutManager(manager);
        // The adapter wraps the same list object that initData fills, so notifyDataSetChanged is
        // enough to show rows added later.
        final ItemExchangeProductAdapter exchangeProductAdapter=new ItemExchangeProductAdapter(mContext,exchangeProductList);
        exProductListRv.setAdapter(exchangeProductAdapter);

        exchangeProductAdapter.setExchangeProductClickListener(new ItemExchangeProductAdapter.ItemExchangeProductClickListener() {
            @Override
            public void OnClickItemViewListener(OrderItemBean itemBean, int position) {
                // Opens the detail screen of the row's product through ProductManageActivity,
                // without a bundle.
                ProductManageActivity.actionStart(getActivity(),ProductManageActivity.FRAGMENT_PRODUCTDETAIL,itemBean.getProduct(),null);
            }

            @Override
            public void OnCheckListener(OrderItemBean itemBean, boolean isChosed, int position) {
                // Stores the check state on the bean, so it is kept in the list that the confirm
                // button sends.
                itemBean.setChosed(isChosed);
                exchangeProductAdapter.notifyDataSetChanged();
            }

            @Override
            public void OnAddProductNum(OrderItemBean itemBean, int position) {
                if(!isModifyNum) {
                    isModifyNum = true;
                    int proCount = itemBean.getNumber();
                    // The number may grow only while it is below the visible stock and, when exNum
                    // is above 0, below the exchange limit; an exNum of 0 or less means no limit.
                    // Example: number 2, stock 5, limit 2 passes 2 < 5 but fails 2 < 2, so the
                    // limit toast shows and the number stays 2.
                    final int visStock = itemBean.getProduct().getVisStock(mContext);
                    int exNum=itemBean.getExchangeMaxNum();
                    if (proCount < visStock) {
                        if(exNum>0){
                            if (proCount < exNum) {
                                itemBean.setNumber(proCount+1);
                                exchangeProductAdapter.notifyDataSetChanged();
                                isModifyNum = false;
                            } else {
                                isModifyNum = false;
                                Toast.makeText(mContext, "换购商品，限购"+exNum+"件", Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            itemBean.setNumber(proCount+1);
                            exchangeProductAdapter.notifyDataSetChanged();
                            isModifyNum = false;
                        }
                    } else {
                        isModifyNum = false;
                        Toast.makeText(mContext, "库存不足，不能再添加啦", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void OnDecreaseProductNum(OrderItemBean itemBean, int position) {
                int proCount = itemBean.getNumber();
                if (!isModifyNum) {
                    isModifyNum = true;
                    // Keeps the number at 1 or more: at 1, a tap only shows a toast.
                    if (proCount > 1) {
                        proCount--;
                        itemBean.setNumber(proCount);
                        exchangeProductAdapter.notifyDataSetChanged();
                        isModifyNum = false;
                    } else {
                        isModifyNum = false;
                        Toast.makeText(mContext, "商品数量不能小于1", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void OnModifyProductNum(OrderItemBean itemBean, int proCount, int position) {
                // Caps the typed count at the smaller of the visible stock and, when exNum is
                // positive, the exchange limit. Example: typed 8, stock 5, limit 3 takes the else
                // branch, 5 < 3 fails, so 3 is set with the limit toast. With limit 10, stock 5 is
                // set with no toast. A count equal to the limit is also set to the limit and shows
                // the toast.
                final int visStock = itemBean.getProduct().getVisStock(mContext);
                int exNum=itemBean.getExchangeMaxNum();
                if (proCount < visStock) {
                    if(exNum>0){
                        if (proCount < exNum) {
                            itemBean.setNumber(proCount);
                        } else {
                            itemBean.setNumber(exNum);
                            Toast.makeText(mContext, "换购商品，限购"+exNum+"件", Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        itemBean.setNumber(proCount);
                    }
                } else {
                    if(exNum>0){
                        if (visStock < exNum) {
                            itemBean.setNumber(visStock);
                        } else {
                            itemBean.setNumber(exNum);
                            Toast.makeText(mContext, "换购商品，限购"+exNum+"件", Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        itemBean.setNumber(visStock);
                    }
                }
                // Redraws once after whichever branch ran, since each branch only updates the
                // bean.
                exchangeProductAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void initData() {
        Bundle bundle=getArguments();
        // Emptied before the request, so a repeated call does not append a second copy of the
        // offers.
        exchangeProductList.clear();
        if(bundle!=null){
            productOiid=bundle.getInt("productOiid");
            LoadingDialogUtil.getInstance().showLoadingDialog(mContext,R.drawable.loading);
            HttpDataRequest.getShopcartProductExchangelistData(productOiid, new HttpRequestManage.httpCallback() {
                @Override
                public void success(String response, int key) {
                    JsonResultData resultData= JSON.parseObject(response,JsonResultData.class);
                    // Rows are added only for state 1 with non-null data; otherwise the list stays
                    // empty. The dialog is closed on every path.
                    if(resultData.getState()==1&&resultData.getData()!=null){
                        List<OrderItemBean> list= JSON.parseArray(resultData.getData(), OrderItemBean.class);
                        exchangeProductList.addAll(list);
                        // Reads the adapter from the view, so initProductRv must have run before
                        // this callback arrives.
                        exProductListRv.getAdapter().notifyDataSetChanged();
                    }
                    LoadingDialogUtil.getInstance().closeLoadingDialog();
                }

                @Override
                public void error(Call call, Exception e, int key) {
                    LoadingDialogUtil.getInstance().closeLoadingDialog();
                }
            });
        }
    }
}
