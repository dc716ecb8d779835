/*
 * Binds one cart product row: image, name, promote price, quantity, checkbox, activity tag, stock
 * text and exchange entry, plus a nested list of exchange items drawn by
 * ItemShopcartExchangeProductAdapter. The adapter never changes quantities or checked state
 * itself. Every user action is reported through ItemShopcartProductClickListener with this
 * adapter's row position, and the listener makes the change. Quantity edits go through a dialog
 * that rejects values below 1 before anything is reported. Views that a previous binding may have
 * changed are reset on every bind, because rows are reused.
 */
package com.syderen.drugshop.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.baseframe.base.BaseRecyclerViewAdapter;
import com.app.baseframe.base.BaseRecyclerViewHolder;
import com.app.baseframe.widget.PriceTextView;
import com.syderen.drugshop.data.ActivityData;
import com.syderen.drugshop.data.OrderItemBean;
import com.syderen.drugshop.data.ProductInfoBean;
import com.syderen.ylyt.drugshop.R;

import java.util.List;

public class ItemShopcartProductAdapter extends BaseRecyclerViewAdapter<OrderItemBean> {
    private ItemShopcartProductClickListener itemShopcartProductClickListener;



    public ItemShopcartProductAdapter(Context context, List<OrderItemBean> objects) {
        super(context, objects);
    }

    public void setItemShopcartProductClickListener(ItemShopcartProductClickListener itemShopcartProductClickListener) {
        this.itemShopcartProductClickListener = itemShopcartProductClickListener;
    }

    /**
     * A whole-row click forwards only the position.
     */
    @Override
    public void itemViewClickListener(OrderItemBean data, int position) {
        if (itemShopcartProductClickListener!=null){
            itemShopcartProductClickListener.OnClickItemViewListener(position);
        }
    }

    @Override
    protected int getLayoutResourseId() {
        return R.layout.item_shopcartproduct;
    }

    @Override
    public void convert(BaseRecyclerViewHolder hodler, OrderItemBean orderItem, final int position) {
        // This flag is read from resources on each bind and decides whether the stock line shows
        // at all.
        boolean shopCheckStock = mContext.getResources().getBoolean(R.bool.checkStock);
        LinearLayout exchange = hodler.getView(R.id.shopcartPro_exchangeLy);
        // Hidden by default and shown again below only when the product has an exchange. Without
        // this reset, a reused row could keep the entry from another product.
        exchange.setVisibility(View.GONE);
        ImageView proPic = hodler.getView(R.id.product_pic);
        ImageView outStck = hodler.getView(R.id.productState_pic);
        TextView proName = hodler.getView(R.id.pro_name);

        LinearLayout numBar = hodler.getView(R.id.cartNumEdit);
        ImageView leftBtn = hodler.getView(R.id.pro_sub);
        ImageView rightBtn = hodler.getView(R.id.pro_add);
        PriceTextView proPrice = hodler.getView(R.id.pro_price);
        EditText proNum = hodler.getView(R.id.pro_num);
        CheckBox itemCheck = hodler.getView(R.id.prochose);
        TextView activitytv = hodler.getView(R.id.shopcartActivityDes);
        // Hidden by default; it is shown only when one of the activity branches below sets its
        // text.
        activitytv.setVisibility(View.GONE);
        TextView kucun = hodler.getView(R.id.shopcartKucunTv);

        ProductInfoBean productInfoBean = orderItem.getProduct();
        if (productInfoBean.isHasExchange())
            exchange.setVisibility(View.VISIBLE);
        ProductInfoBean.glideProductImage(mContext,productInfoBean.getFirstProductImageName(),proPic);
        proName.setText(productInfoBean.getSyntheticalName(mContext));
        int activityId = productInfoBean.getActivityid();
        String ActivityType = productInfoBean.getActivitytype();
        // The tag needs both a non-null type and a nonzero activity id. DISCOUNT shows a fixed
        // label. FULLREDUCTION shows the description from getActivityFullreduction, and stays
        // hidden when that is null. Any other type leaves the tag hidden.
        if (ActivityType != null && activityId != 0){
            if (ActivityType.equals(ActivityData.DISCOUNT)){
                activitytv.setText("限时特价");
                activitytv.setVisibility(View.VISIBLE);
            }else if (ActivityType.equals(ActivityData.FULLREDUCTION)){
                ActivityData activityData = productInfoBean.getActivityFullreduction();
                if (activityData != null){
                    activitytv.setText(activityData.getFullDesContent());
                    activitytv.setVisibility(View.VISIBLE);
                }
            }
        }


        proPrice.setPriceText(orderItem.getPromoteprice());
        // The checkbox is forced visible on every bind.
        itemCheck.setVisibility(View.VISIBLE);
        // Concatenating with "" passes a String. TextView.setText(int) would treat the number as a
        // resource id.
        proNum.setText(""+orderItem.getNumber());
        // State 0 is checked before stock. A product with state 0 shows the outstate image even
        // when it is also out of stock. In both cases the quantity bar is hidden; otherwise it
        // shows and the image goes, as rows are reused.
        if (productInfoBean.getState()==0){
            numBar.setVisibility(View.GONE);
            outStck.setImageResource(R.drawable.outstate);
            outStck.setVisibility(View.VISIBLE);
        }else if (productInfoBean.getVisStock(mContext) <= 0){
            numBar.setVisibility(View.GONE);
            outStck.setImageResource(R.drawable.outstock);
            outStck.setVisibility(View.VISIBLE);
        }else{
            numBar.setVisibility(View.VISIBLE);
            outStck.setVisibility(View.GONE);
        }

        itemCheck.setChecked(orderItem.getChosed());
        // This is the same visible stock used above. A count above 10 is drawn in black3, and 10
        // or less, including 0 or a negative value, in pricecolor. For example, 11 is black and 10
        // is the price colour.
        int num = productInfoBean.getVisStock(mContext);
        if (shopCheckStock){
            if (num > 10){
                kucun.setTextColor(mContext.getResources().getColor(R.color.black3));
            }else{
                kucun.setTextColor(mContext.getResources().getColor(R.color.pricecolor));
            }
            // The label text is followed directly by the count.
            kucun.setText("库存剩余"+num);
            kucun.setVisibility(View.VISIBLE);
        }else{
            kucun.setVisibility(View.GONE);
        }
        RecyclerView recyclerView = hodler.getView(R.id.exchangeOrderitemsRv);
        List<OrderItemBean> exchangeItems = orderItem.getExchangeItemList();
        // The nested list is set up only when the exchange list is non-null and non-empty. A new
        // adapter is created each bind; otherwise the list is hidden, so a reused row drops a
        // previous product's exchanges.
        if (exchangeItems != null && exchangeItems.size() > 0){
            LinearLayoutManager manager = new LinearLayoutManager(mContext);
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(manager);
            //盛放组合商品的订单列表
            ItemShopcartExchangeProductAdapter adapter = new ItemShopcartExchangeProductAdapter(mContext,orderItem.getExchangeItemList());
            recyclerView.setAdapter(adapter);
            // A tap on an exchange row arrives as Object and is cast to OrderItemBean before it is
            // forwarded.
            adapter.setRecycleViewCliclListener(new onRecycleViewCliclListener() {
                @Override
                public void onItemViewClick(Object data, int pos) {
                    OrderItemBean orderItem = (OrderItemBean) data;
                    if (itemShopcartProductClickListener!=null){
                        itemShopcartProductClickListener.OnClickExchangeProduct(orderItem);
                    }
                }
            });
            recyclerView.setVisibility(View.VISIBLE);
        }else{
            recyclerView.setVisibility(View.GONE);
        }
        // Listeners are set again on every bind, replacing earlier ones, so each captures this
        // bind's orderItem and position.
        exchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemShopcartProductClickListener!=null){
                    itemShopcartProductClickListener.onClickToExchange(orderItem,position);
                }
            }
        });
        // This is a click listener, so the setChecked call above does not trigger it. The state
        // sent is the one read after the user's toggle.
        itemCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = ((CheckBox)v).isChecked();
                if (itemShopcartProductClickListener!=null){
                    itemShopcartProductClickListener.OnCheckListener(checked,position);
                }
            }
        });
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemShopcartProductClickListener!=null){
                    itemShopcartProductClickListener.OnAddProductNum(position);
                }
            }
        });
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemShopcartProductClickListener!=null){
                    itemShopcartProductClickListener.OnDecreaseProductNum(position);
                }
            }
        });
        // Tapping the quantity opens a dialog with a numeric keyboard, prefilled with the current
        // number. Cancel reports nothing.
        proNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EditText numberInput = new EditText(mContext);
                numberInput.setFocusable(true);
                numberInput.setText(""+orderItem.getNumber());
                numberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("修改购买数量").setView(numberInput).setNegativeButton("取消", null);
                builder.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int which) {
                                int number;
                                try {
                                    // Empty text, or digits too large for an int, throw
                                    // NumberFormatException and fall through to 0.
                                    number = Integer.parseInt(numberInput.getText().toString());
                                } catch (NumberFormatException e) {
                                    // 空或无效输入按非法数量处理
                                    number = 0;
                                }
                                // Any value below 1, including the 0 from a failed parse, shows a
                                // toast and reports nothing. For example, "" becomes 0 and shows
                                // the toast, while "5" calls OnModifyProductNum(5, position).
                                if (number < 1){
                                    Toast.makeText(mContext,"商品数量不能小于1",Toast.LENGTH_SHORT).show();
                                }else{
                                    if (itemShopcartProductClickListener != null) {
                                        itemShopcartProductClickListener.OnModifyProductNum(number,position);
                                    }
                                }


                            }
                        });
                builder.show();

            }
        });
    }

    /**
     * All positions are indexes into this adapter's list only.
     */
    public interface ItemShopcartProductClickListener{
        void OnClickItemViewListener(int position);
        void OnCheckListener(boolean isChecked,int position); //商品选项框选中监听
        void OnAddProductNum(int position);
        void OnDecreaseProductNum(int position);
        void OnModifyProductNum(int number,int position);
        /**
         * onClickToExchange carries this row's item and position. OnClickExchangeProduct carries
         * only the tapped nested exchange item.
         */
        void onClickToExchange(OrderItemBean orderItemBean,int position);
        void OnClickExchangeProduct(OrderItemBean orderItemBean);
    }
}
