/*
 * Supplies an AdapterView with product cells showing an image, the combined name and the discount
 * price. Full-reduction products also get one of two description labels, depending on whether the
 * reduction is by amount or by number. The product list is kept as the same object that was passed
 * in. Each cell comes from GridViewHolder, using the recycled view handed to getView, and its
 * convert view is returned. Taps on the cart icon and on the whole cell go with the product and
 * position to an optional listener.
 */
package com.syderen.drugshop.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.baseframe.base.GridViewHolder;
import com.app.baseframe.widget.PriceTextView;
import com.syderen.drugshop.data.ActivityData;
import com.syderen.drugshop.data.ActivityFullreduction;
import com.syderen.drugshop.data.ProductInfoBean;
import com.syderen.ylyt.drugshop.R;

import java.util.List;

public class ItemManjianActionBaseAdapter extends BaseAdapter {
    private OnManjianAdapterClickListener manjianAdapterClickListener;
    /**
     * The same list object the caller passed. A null list yields a count of 0 and a null item, but
     * getView indexes it directly.
     */
    private List<ProductInfoBean> productList;
    private Context mContext;
    public ItemManjianActionBaseAdapter(Context context,List<ProductInfoBean> products ){
        this.productList=products;
        this.mContext=context;
    }
    @Override
    public int getCount() {
        // A null list counts as empty, so the AdapterView requests no cells.
        if (productList!=null){
            return productList.size();
        }
        return 0;
    }
    public void setManjianAdapterClickListener(OnManjianAdapterClickListener manjianAdapterClickListener){
        this.manjianAdapterClickListener=manjianAdapterClickListener;
    }
    @Override
    public Object getItem(int i) {
        if (productList!=null){
            return productList.get(i);
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so an id names a slot rather than a product.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // The holder is built from the view passed in, and the view it returns replaces the local
        // variable so it is the one configured and returned.
        GridViewHolder viewHolder = GridViewHolder.getViewHolder(view, mContext, R.layout.item_actionmanjian);
        view = viewHolder.getConvertView();
        ImageView proImg=viewHolder.getView(R.id.itemmanjian_proImg);
        TextView proName=viewHolder.getView(R.id.itemmanjian_proName);
        PriceTextView price=viewHolder.getView(R.id.itemmanjian_proPrice);
        ImageView addCart=viewHolder.getView(R.id.itemmanjian_addcart);
        TextView jineDes= viewHolder.getView(R.id.manjianjinedes);
        // Both labels are hidden first so a reused cell never keeps a label from its previous
        // product; at most one is shown again below.
        jineDes.setVisibility(View.GONE);
        TextView dazheDes= viewHolder.getView(R.id.manjiandazhedes);
        dazheDes.setVisibility(View.GONE);
        final ProductInfoBean productInfo=productList.get(i);
        ProductInfoBean.glideProductImage(mContext,productInfo.getFirstProductImageName(),proImg);
        proName.setText(productInfo.getSyntheticalName(mContext));
        price.setPriceText(productInfo.getDiscountPrice());
        // The activity type is dereferenced without a null check, so every product given to this
        // adapter must carry one.
        if(productInfo.getActivitytype().equals(ActivityData.FULLREDUCTION)){
            ActivityFullreduction activityFullreduction=productInfo.getActivityFullreduction();
            if(activityFullreduction!=null){
                // BYAMOUNT fills jineDes and BYNUMBER fills dazheDes, both with the same title
                // description; any other aftype leaves both hidden. getAftype() must be non-null.
                if(activityFullreduction.getAftype().equals(ActivityFullreduction.BYAMOUNT)){
                    jineDes.setText(productInfo.getActivityTitleDes());
                    jineDes.setVisibility(View.VISIBLE);
                }else if(activityFullreduction.getAftype().equals(ActivityFullreduction.BYNUMBER)){
                    dazheDes.setText(productInfo.getActivityTitleDes());
                    dazheDes.setVisibility(View.VISIBLE);
                }else {
                    jineDes.setVisibility(View.GONE);
                    dazheDes.setVisibility(View.GONE);
                }
            }else {
                jineDes.setVisibility(View.GONE);
                dazheDes.setVisibility(View.GONE);
            }

        }else {
            jineDes.setVisibility(View.GONE);
            dazheDes.setVisibility(View.GONE);
        }
        // The listeners are set again on each call and capture the current position and product,
        // so a reused cell reports the item it now shows.
        addCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(manjianAdapterClickListener!=null){
                    manjianAdapterClickListener.addCart(productInfo,i);
                }
            }
        });
        // The click listener is set on the whole cell view, so a tap anywhere in the cell outside
        // the cart icon reports a product click.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(manjianAdapterClickListener!=null){
                    manjianAdapterClickListener.onProductClick(productInfo,i);
                }
            }
        });
        return view;
    }

    /**
     * Both callbacks receive the product and its position in the list.
     */
    public interface OnManjianAdapterClickListener{
        void addCart(ProductInfoBean productInfo,int position);
        void onProductClick(ProductInfoBean productInfo,int position);
    }
}
