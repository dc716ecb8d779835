/*
 * Binds order items into RecyclerView rows for choosing products to exchange. Each row shows the
 * product image, name, struck original price, exchange price, a selection checkbox, a quantity
 * field with add and subtract buttons, and optionally the stock. The adapter never changes item
 * data itself. Every action (checking, add, subtract, a typed quantity, a row tap) goes with the
 * item and its bind-time position to one registered listener, which must update the data and
 * refresh the list. Typed quantities pass through a dialog that rejects non-numeric input and
 * values below 1.
 */
package com.syderen.drugshop.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.baseframe.base.BaseRecyclerViewAdapter;
import com.app.baseframe.base.BaseRecyclerViewHolder;
import com.app.baseframe.widget.PriceTextView;
import com.syderen.drugshop.data.OrderItemBean;
import com.syderen.drugshop.data.ProductInfoBean;
import com.syderen.ylyt.drugshop.R;

import java.util.List;

/**
 * 兑换页面Adapter
 */
public class ItemExchangeProductAdapter extends BaseRecyclerViewAdapter<OrderItemBean> {
    /**
     * The only receiver of row actions; while it is null, every tap is ignored.
     */
    private ItemExchangeProductClickListener exchangeProductClickListener;
    public ItemExchangeProductAdapter(Context context, List<OrderItemBean> data) {
        super(context, data);
    }

    public void setExchangeProductClickListener(ItemExchangeProductClickListener exchangeProductClickListener){
        this.exchangeProductClickListener=exchangeProductClickListener;
    }
    @Override
    public void convert(BaseRecyclerViewHolder holder, final OrderItemBean data, final int position) {
        CheckBox checkBox=holder.getView(R.id.itemex_checkBox);
        // Re-enabled on each bind because a recycled row may have been disabled for an
        // out-of-stock product.
        checkBox.setEnabled(true);
        ImageView pImg=holder.getView(R.id.itemex_ProductPic);
        ImageView pOutStock=holder.getView(R.id.itemex_ProductOutStock);
        // Reset on every bind because rows are reused. It is only made visible again, and the
        // checkbox disabled, when stock is checked and at or below 0.
        pOutStock.setVisibility(View.GONE);
        TextView pName=holder.getView(R.id.itemex_productName);
        PriceTextView oPrice=holder.getView(R.id.itemex_productPrice);
        PriceTextView ePrice=holder.getView(R.id.itemex_productExchangePrice);
        ImageView sub=holder.getView(R.id.itemex_sub);
        final EditText numberET=holder.getView(R.id.itemex_numberET);
        ImageView add=holder.getView(R.id.itemex_add);
        TextView stock=holder.getView(R.id.itemex_stock);
        // All display details come from the nested product, which is dereferenced at once and so
        // must be non-null.
        final ProductInfoBean productInfoBean=data.getProduct();
        ProductInfoBean.glideProductImage(mContext,productInfoBean.getFirstProductImageName(),pImg);
        pName.setText(productInfoBean.getSyntheticalName(mContext));
        oPrice.setPriceText(data.getOriginalprice());
        // ORs the strike-through flag into the existing paint flags so that the others are kept.
        oPrice.getPaint().setFlags(oPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        ePrice.setPriceText(productInfoBean.getPromoteprice());
        // Reflects the stored chosen state; a rebind restores whatever the data holds.
        checkBox.setChecked(data.getChosed());
        // The number is turned into a String first, because setText with an int would be taken as
        // a resource id.
        numberET.setText(data.getNumber()+"");
        int vStock=productInfoBean.getVisStock(mContext);
        // A boolean resource switches stock checking; when it is false, stock is hidden and the
        // checkbox is never disabled for stock.
        if(mContext.getResources().getBoolean(R.bool.checkStock)){
            // For example, a visible stock of 0 shows the out-of-stock badge and disables the
            // checkbox, and the stock line still shows 0.
            if (vStock<=0){
                pOutStock.setVisibility(View.VISIBLE);
                checkBox.setEnabled(false);
            }
            stock.setText("库存："+vStock);
            stock.setVisibility(View.VISIBLE);
        }else {
            stock.setVisibility(View.GONE);
        }
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click toggles the box on screen only; the listener must store the new state,
                // or the next bind brings back the old one.
                boolean checked= ((CheckBox)v).isChecked();
                if (exchangeProductClickListener!=null){
                    // The position is the one captured at bind time.
                    exchangeProductClickListener.OnCheckListener(data,checked,position);
                }
            }
        });
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (exchangeProductClickListener!=null){
                    // Add and subtract only report the tap; any limits on the quantity are left to
                    // the listener.
                    exchangeProductClickListener.OnAddProductNum(data,position);
                }
            }
        });
        sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (exchangeProductClickListener!=null){
                    exchangeProductClickListener.OnDecreaseProductNum(data,position);
                }
            }
        });
        // Tapping the quantity opens a dialog whose field is prefilled with the current number,
        // rather than editing the value in place.
        numberET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EditText numberInput = new EditText(mContext);
                numberInput.setFocusable(true);
                numberInput.setText(data.getNumber()+"");
                // Digit-only input blocks signs, but an empty field or too many digits still reach
                // parseInt.
                numberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                // A null negative-button listener just dismisses the dialog and changes nothing.
                builder.setTitle("修改购买数量").setView(numberInput)
                        .setNegativeButton("取消", null);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String sNum=numberInput.getText().toString();
                        int num;
                        try {
                            num= Integer.parseInt(sNum);
                        } catch (NumberFormatException e) {
                            // 空输入或超出范围
                            Toast.makeText(mContext,"商品数量不能小于1",Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // For example, "0" parses but is rejected here, while "5" passes; both
                        // error paths leave the item unchanged.
                        if (num<1){
                            Toast.makeText(mContext,"商品数量不能小于1",Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (exchangeProductClickListener!=null){
                            // The listener receives the checked number; the adapter does not write
                            // it into the item.
                            exchangeProductClickListener.OnModifyProductNum(data,num,position);
                        }
                    }
                });
                builder.show();
            }
        });

    }

    @Override
    public void itemViewClickListener(OrderItemBean data, int position) {
        // Row taps are forwarded with the item and its position, and are ignored while no listener
        // is set.
        if (exchangeProductClickListener!=null){
            exchangeProductClickListener.OnClickItemViewListener(data,position);
        }
    }

    @Override
    protected int getLayoutResourseId() {
        return R.layout.item_exchangeproduct;
    }

    /**
     * Callbacks for every row action; each position is the value captured when the row was bound.
     */
    public interface ItemExchangeProductClickListener{
        /**选择是否购买*/
        void OnCheckListener(OrderItemBean data,boolean isChecked,int position);
        /**添加购买数量*/
        void OnAddProductNum(OrderItemBean data,int position);
        /**减少购买数量*/
        void OnDecreaseProductNum(OrderItemBean data,int position);
        /**直接修改商品数量*/
        void OnModifyProductNum(OrderItemBean data,int newNum,int position);
        /**点击商品详情*/
        void OnClickItemViewListener(OrderItemBean data,int position);
    }
}
