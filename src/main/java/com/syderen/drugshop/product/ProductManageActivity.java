/*
 * Hosts one product screen, chosen by the int "fragmentId" extra. actionStart packs the id, an
 * optional product and an optional Bundle into the Intent. init reads them and posts the id to
 * handler, whose switch adds the matching fragment and passes the "bundle" extra on as that
 * fragment's arguments. The argument keys are set by the caller, for example "productOiid" for the
 * exchange screen and "category" for the category list.
 */
package com.syderen.drugshop.product;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.app.baseframe.base.BaseActivity;
import com.syderen.drugshop.data.ProductInfoBean;
import com.syderen.ylyt.drugshop.R;

public class ProductManageActivity extends BaseActivity {

    public static final int FRAGMENT_PRODUCTDETAIL=0;//详情
    public static final int FRAGMENT_PRODUCTLIST=1;
    public static final int FRAGMENT_SHOPCART=2;
    public static final int FRAGMENT_NONEPRODUCT=3;
    public static final int FRAGMENT_EXCHANGE=4;//换购商品

    /**
     * Defaults to 0, the detail screen, when the extra is missing.
     */
    private int fragmentIndex=0;
    private ProductInfoBean productInfoData;


    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // An id outside 0 to 4 matches no case, so no fragment is added.
            switch (msg.what){
                case FRAGMENT_PRODUCTDETAIL:
                    // Without a "product" extra, the detail screen is not added.
                    if(productInfoData!=null){
                        showProductDetailFragment(productInfoData);
                    }
                    break;
                case FRAGMENT_PRODUCTLIST:
                    showCatgoryProductList();
                    break;
                case FRAGMENT_SHOPCART:
                    showShopCart();
                    break;
                case FRAGMENT_NONEPRODUCT:
                    showNoneProductFragment();
                    break;
                case FRAGMENT_EXCHANGE:
                    showExchangeProductFragment();
                    break;
            }
        }
    };


    /**
     * The product travels as a Serializable extra under "product". The Bundle under "bundle" is
     * handed unchanged to the chosen fragment.
     */
    public static void actionStart(Activity activity, int fragmentId, ProductInfoBean productInfoData,Bundle bundle) {
        Intent intent = new Intent(activity,ProductManageActivity.class);
        intent.putExtra("fragmentId",fragmentId);
        if(productInfoData!=null)
            intent.putExtra("product", productInfoData);
        if(bundle!=null)
            intent.putExtra("bundle",bundle);
        activity.startActivity(intent);
    }

    public static void actionStart(Activity activity,int fragmentId,Bundle bundle) {
        Intent intent = new Intent(activity,ProductManageActivity.class);
        intent.putExtra("fragmentId",fragmentId);
        if(bundle!=null)
            intent.putExtra("bundle",bundle);
        activity.startActivity(intent);
    }


    @Override
    protected int getContentViewResourseId() {
        return R.layout.productmanage_layout;
    }

    @Override
    protected void init() {
        app.addActivity(this);
        Intent intent=getIntent();
        if(intent.hasExtra("fragmentId"))
            fragmentIndex=intent.getIntExtra("fragmentId",0);
        if(intent.hasExtra("product"))
            productInfoData=(ProductInfoBean)intent.getSerializableExtra("product");
        // sendEmptyMessage queues the message on the handler, so the fragment is added after init
        // returns rather than during it.
        handler.sendEmptyMessage(fragmentIndex);
    }

    private void showProductDetailFragment(ProductInfoBean productInfoData){
        Bundle bundle=new Bundle();
        bundle.putSerializable("productData", productInfoData);
        addToFragment(ProductDetailFragment.class,bundle);
    }

    /**
     * The category list, like the exchange screen, is added only when a "bundle" extra exists;
     * otherwise the activity shows no fragment.
     */
    private void showCatgoryProductList(){
        Intent intent=getIntent();
        if(intent.hasExtra("bundle")) {
            Bundle bundle = intent.getBundleExtra("bundle");
            addToFragment(ProductCategoryListFragment.class, bundle);
        }
    }

    /**
     * The cart screen is added with or without arguments.
     */
    private void showShopCart(){
        Intent intent=getIntent();
        if(intent.hasExtra("bundle")) {
            addToFragment(ProductShopcartFragment.class,intent.getBundleExtra("bundle"));
        }else{
            addToFragment(ProductShopcartFragment.class);
        }
    }

    private void showNoneProductFragment(){
        addToFragment(ProductNoneFragment.class);
    }

    private void showExchangeProductFragment(){
        Intent intent=getIntent();
        if(intent.hasExtra("bundle")) {
            Bundle bundle = intent.getBundleExtra("bundle");
            addToFragment(ExchangeProductFragment.class, bundle);
        }
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.id.productfragmentContainer;
    }
}
