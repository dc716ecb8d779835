/*
 * Shows a browsing history of BrowseLog rows in item_browseproductview, each with the product's
 * image, name, packing, discount price, an out-of-stock mark and an activity badge. An edit mode
 * set through setEditList reveals a checkbox on each row. Checkbox taps and row taps in edit mode
 * both go to onClickCheckBoxListener, and the adapter never writes the choice into the BrowseLog
 * itself. Outside edit mode a row tap opens the product, and the cart icon reports it, both
 * through the same ItemBrowseProductClickListener.
 */
package com.syderen.drugshop.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.baseframe.base.BaseRecyclerViewAdapter;
import com.app.baseframe.base.BaseRecyclerViewHolder;
import com.app.baseframe.widget.PriceTextView;
import com.syderen.drugshop.data.ActivityData;
import com.syderen.drugshop.data.BrowseLog;
import com.syderen.drugshop.data.ProductInfoBean;
import com.syderen.ylyt.drugshop.R;

import java.util.List;

public class ItemBrowseProductAdapter extends BaseRecyclerViewAdapter<BrowseLog>{
    private ItemBrowseProductClickListener itemClickListener;
    /**
     * Read at each bind and each row tap, so visible rows show or hide their checkboxes only once
     * they are rebound.
     */
    private boolean isEditList;
    private boolean isChose;
    public void setEditList(boolean editList) {
        isEditList = editList;
    }

    public ItemBrowseProductAdapter(Context context,List<BrowseLog> beans) {
        super(context,beans);
    }


    public void setItemClickListener(ItemBrowseProductClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void convert(BaseRecyclerViewHolder holder, BrowseLog data, int position) {
        CheckBox itembrowse_chose=(CheckBox) holder.getView(R.id.itembrowse_chose);
        // The checkbox is reset from the bean on every bind, so a tick survives scrolling only if
        // the listener stores it in the BrowseLog.
        if (data.isChose()) {
            itembrowse_chose.setChecked(true);
        } else {
            itembrowse_chose.setChecked(false);
        }
        if (isEditList) {
            itembrowse_chose.setVisibility(View.VISIBLE);
        } else {
            itembrowse_chose.setVisibility(View.GONE);
        }

        ImageView itembrowse_productImg=(ImageView) holder.getView(R.id.itembrowse_productImg);
        ImageView itembrowse_productNoStock = (ImageView) holder.getView(R.id.itembrowse_productNoStock);
        // The stock mark, activity row and discount label start hidden on each bind, so a reused
        // holder does not keep the previous product's badges; later checks switch on only what
        // this product needs.
        itembrowse_productNoStock.setVisibility(View.GONE);
        TextView itembrowse_productName=(TextView)holder.getView(R.id.itembrowse_productName);
        TextView itembrowse_productNorm=(TextView)holder.getView(R.id.itembrowse_productNorm);
        PriceTextView itembrowse_productPrice=(PriceTextView) holder.getView(R.id.itembrowse_productPrice);
        LinearLayout itembrowse_activityLy=(LinearLayout) holder.getView(R.id.itembrowse_activityLy);
        itembrowse_activityLy.setVisibility(View.GONE);
        TextView discountLabel=(TextView)holder.getView(R.id.discountLabel);
        discountLabel.setVisibility(View.GONE);
        TextView itembrowse_activityTitle=(TextView)holder.getView(R.id.itembrowse_activityTitle);
        ImageView itembrowse_Addcart=(ImageView)holder.getView(R.id.itembrowse_Addcart);
        final ProductInfoBean productInfoBean=data.getProduct();
        itembrowse_chose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // The checkbox has already toggled itself when onClick runs, so isChecked
                    // gives the new state passed to the listener.
                    isChose = itembrowse_chose.isChecked();
                    itemClickListener.onClickCheckBoxListener(data, position, itembrowse_chose.isChecked());
                }
            }
        });
        ProductInfoBean.glideProductImage(mContext,productInfoBean.getFirstProductImageName(),itembrowse_productImg);
        // A visible stock of 0 or less, as getVisStock computes it for this context, shows the
        // no-stock mark.
        if (productInfoBean.getVisStock(mContext)<= 0) {
            itembrowse_productNoStock.setVisibility(View.VISIBLE);
        }
        itembrowse_productName.setText(productInfoBean.getSyntheticalName(mContext));
        itembrowse_productNorm.setText("规格："+productInfoBean.getPacknorms());
        itembrowse_productPrice.setPriceText(productInfoBean.getDiscountPrice());
        // No activity type or an activity id of 0 means no badge. A discount shows the label, and
        // a full reduction shows its description row only when its details exist. Any other type
        // keeps both hidden from the reset above.
        if (productInfoBean.getActivitytype() == null || productInfoBean.getActivityid() == 0) {
            itembrowse_activityLy.setVisibility(View.GONE);
            discountLabel.setVisibility(View.GONE);
        } else if (productInfoBean.getActivitytype().equals(ActivityData.DISCOUNT)) {
            discountLabel.setVisibility(View.VISIBLE);
            itembrowse_activityLy.setVisibility(View.GONE);
        } else if (productInfoBean.getActivitytype().equals(ActivityData.FULLREDUCTION)) {
            if(productInfoBean.getActivityFullreduction()!=null) {
                itembrowse_activityTitle.setText(productInfoBean.getActivityFullreduction().getFullDesContent());
                itembrowse_activityLy.setVisibility(View.VISIBLE);
                discountLabel.setVisibility(View.GONE);
            }else{
                itembrowse_activityLy.setVisibility(View.GONE);
                discountLabel.setVisibility(View.GONE);
            }
        }
        itembrowse_Addcart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(itemClickListener!=null) {
                    itemClickListener.OnClickCartListener(productInfoBean);
                }
            }
        });
    }

    @Override
    protected int getLayoutResourseId() {
        return R.layout.item_browseproductview;
    }

    /**
     * In edit mode a row tap reports the row's flipped choice without reading the checkbox view.
     * Outside edit mode it opens the product.
     */
    @Override
    public void itemViewClickListener(BrowseLog data, int position) {
        if (itemClickListener != null) {
            if (isEditList) {
                // The assignment stores the flipped value in isChose and passes it on; for a row
                // whose bean is unchosen, true is reported.
                itemClickListener.onClickCheckBoxListener(data, position, isChose = !data.isChose());
            } else {
                itemClickListener.OnClickItemViewListener(data.getProduct(), position);
            }
        }
    }

    /**
     * The checkbox callback arrives both from the checkbox itself and from row taps in edit mode,
     * so an implementation sees one kind of event for both.
     */
    public interface ItemBrowseProductClickListener{
        void OnClickItemViewListener(ProductInfoBean productInfoBean,int position);
        void OnClickCartListener(ProductInfoBean productInfoBean);

        void onClickCheckBoxListener(BrowseLog data, int position, boolean isChecked);
    }


}
