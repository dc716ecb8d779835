/*
 * Lets the user choose a purchase quantity for one product in a popup and passes the product and
 * count to a registered listener. The constructor fills the views from the ProductInfoBean, starts
 * the quantity at 1 and sets the background alpha to 0.3; dismiss sets it back to 1. The quantity
 * lives in productNum. The plus and minus buttons and the typed-entry dialog each clamp it and
 * write it back into the quantity field, which the confirm button then reads. Stock comes from
 * getVisStock, and an optional purchase limit comes from getDiscountMaxBuyNumber, where 0 or less
 * means no limit.
 */
package com.syderen.drugshop.popup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.app.baseframe.tool.CommonUtil;
import com.app.baseframe.widget.PriceTextView;
import com.syderen.drugshop.data.ProductInfoBean;
import com.syderen.ylyt.drugshop.R;

public class ProductConfirmPopup extends PopupWindow {
    Activity mContext;
    ProductInfoBean productInfo;
    /**
     * Holds the current quantity and is kept in step with the text of productbuy_num.
     */
    int productNum;

    public ProductPopupClickListener getPopupClickListener() {
        return popupClickListener;
    }

    public void setPopupClickListener(ProductPopupClickListener popupClickListener) {
        this.popupClickListener = popupClickListener;
    }

    /**
     * Optional; while it is null, the confirm button does nothing.
     */
    private ProductPopupClickListener popupClickListener;


    ImageView productbuy_close; //关闭
    ImageView product_smallImg; //小图
    TextView buy_productName;   //商品名称
    PriceTextView productbuy_price; //价格
    LinearLayout guigeLy; //规格
    TextView productbuy_guig;//规格
    TextView buy_kucun;  //库存
    TextView buy_minNum;    //最小数量

    EditText productbuy_num;//数量
    ImageView productbuy_sub;   //-
    ImageView productbuy_add;//+
    TextView productConfirm; //确定

    float totalPrice;//总价
    boolean isGroupBuy;
    String groupOrderCode;

    /**
     * The product must be non-null because initView reads it immediately. initView runs before
     * initListener because the listeners attach to the views it finds.
     */
    public ProductConfirmPopup(Activity context,ProductInfoBean product){
        mContext=context;
        productInfo=product;
        productNum =1;

        initView();
        initListener();
    }



    private void initView(){
        View contentView=View.inflate(mContext, R.layout.productbuy_layout,null);
        setContentView(contentView);
        setBackgroundDrawable(new BitmapDrawable());

        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // The height is 65% of the display height, truncated to an int: a 2000-pixel display gives
        // 1300.
        setHeight((int) (wm.getDefaultDisplay().getHeight()*0.65));
        setFocusable(true);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if (Build.VERSION.SDK_INT >= 3.0) {
            setClippingEnabled(false);
            setOutsideTouchable(false);
        }
        setAnimationStyle(R.style.PopupWindow);

        productbuy_close=(ImageView)contentView.findViewById(R.id.productbuy_close);
        product_smallImg=(ImageView)contentView.findViewById(R.id.product_smallImg);
        buy_productName=(TextView)contentView.findViewById(R.id.buy_productName);
        productbuy_price=(PriceTextView) contentView.findViewById(R.id.productbuy_price);

        guigeLy=(LinearLayout)contentView.findViewById(R.id.guigeLy);
        productbuy_guig=(TextView)contentView.findViewById(R.id.productbuy_guig);
        buy_kucun=(TextView)contentView.findViewById(R.id.buy_kucun);
        buy_minNum=(TextView)contentView.findViewById(R.id.buy_minNum);

        productbuy_num=(EditText)contentView.findViewById(R.id.productbuy_num);
        productbuy_sub=(ImageView)contentView.findViewById(R.id.productbuy_sub);
        productbuy_add=(ImageView)contentView.findViewById(R.id.productbuy_add);

        productConfirm=(TextView)contentView.findViewById(R.id.productConfirm);


        ProductInfoBean.glideProductImage(mContext,productInfo.getFirstProductImageName(),product_smallImg);

        //指定公司只显示产品名，其他显示合成名称
        if(mContext.getResources().getString(R.string.companyName).contains("汇中州")){
            buy_productName.setText(productInfo.getName());
        }else{
            buy_productName.setText(productInfo.getSyntheticalName(mContext));

        }

        //价格
        float price =productInfo.getDiscountPrice();

        productbuy_price.setPriceText(price);

        //规格
        String guig = "";
        // The pack spec takes priority over the general spec; if both are empty, the whole spec
        // row is hidden.
        if (TextUtils.isEmpty(productInfo.getPacknorms())) {
            guig = productInfo.getNorms();
        } else {
            guig = productInfo.getPacknorms();
        }
        if (!TextUtils.isEmpty(guig)) {
            guigeLy.setVisibility(View.VISIBLE);
            productbuy_guig.setText(guig);
        } else {
            guigeLy.setVisibility(View.GONE);
        }
        int kucun=productInfo.getVisStock(mContext);

        // The stock row appears only when the checkStock resource flag is true. A count below 10
        // is drawn in the price color, and any other count in black2.
        if(mContext.getResources().getBoolean(R.bool.checkStock)){
            buy_kucun.setText("库存"+kucun+"件");
            if(kucun<10){
                buy_kucun.setTextColor(mContext.getResources().getColor(R.color.pricecolor));
            }else{
                buy_kucun.setTextColor(mContext.getResources().getColor(R.color.black2));
            }
            buy_kucun.setVisibility(View.VISIBLE);
        }else{
            buy_kucun.setVisibility(View.GONE);
        }

        productbuy_num.setText(productNum +"");

        // Sets the background alpha to 0.3; dismiss calls the same helper with 1 to undo it.
        CommonUtil.bgAlpha(mContext,0.3f);
    }

    private void initListener(){
        productbuy_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Tapping the quantity opens a dialog for typing a number directly instead of stepping it.
        productbuy_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EditText numberInput = new EditText(mContext);
                numberInput.setFocusable(true);
                numberInput.setText(productNum+"");
                numberInput.setInputType(InputType.TYPE_CLASS_NUMBER);

                AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
                builder.setTitle("修改购买数量");
                builder.setView(numberInput);
                builder.setNegativeButton("取消",null);
                builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String num=numberInput.getText().toString();
                        // Empty input, or input that cannot be parsed, such as a number too large
                        // for an int, leaves the quantity unchanged.
                        if(TextUtils.isEmpty(num)){
                            Toast.makeText(mContext,"请输入有效的数字",Toast.LENGTH_SHORT).show();
                            return;
                        }
                        int orderNum;
                        try {
                            orderNum=Integer.parseInt(num);
                        } catch (NumberFormatException e) {
                            Toast.makeText(mContext,"请输入有效的数字",Toast.LENGTH_SHORT).show();
                            return;
                        }

                        int kucun=productInfo.getVisStock(mContext);

                        // Clamps the entry to the range 1 to stock, then to the purchase limit.
                        // With stock 20, typing 25 gives 20 and typing 0 gives 1; with a limit of
                        // 5, typing 8 gives 5. When stock is 0, any entry yields 0.
                        if(orderNum<kucun){
                            if(orderNum<1){
                                productNum=1;
                            }else{
                                productNum=orderNum;
                            }
                        }else{
                            productNum=kucun;
                        }

                        if(productInfo.getDiscountMaxBuyNumber()>0 && productNum>productInfo.getDiscountMaxBuyNumber()){
                            productNum=productInfo.getDiscountMaxBuyNumber();
                        }

                        productbuy_num.setText(productNum +"");
                    }
                });
                builder.show();
            }
        });

        productbuy_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int kucun=productInfo.getVisStock(mContext);
                // Increments only while the count is below stock and, if a limit is set, below
                // that limit. With a limit of 3 and a quantity of 3, a toast names the limit and
                // the count stays at 3.
                if (productNum < kucun) {

                    if(productInfo.getDiscountMaxBuyNumber()>0) {
                        if(productNum < productInfo.getDiscountMaxBuyNumber()) {
                            productNum++;
                        }else{
                            Toast.makeText(mContext, "活动商品，限购"+productInfo.getDiscountMaxBuyNumber()+"件", Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        productNum++;
                    }
                } else {
                    Toast.makeText(mContext, "该商品库存不足啦！", Toast.LENGTH_SHORT).show();
                }


                productbuy_num.setText(productNum +"");
            }
        });

        productbuy_sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button never takes the quantity below 1.
                if (productNum <= 1) {
                    return;
                }

                productNum--;
                productbuy_num.setText(productNum +"");
            }
        });

        productConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupClickListener != null) {
                    // Reads the count from the field's text rather than from productNum; the two
                    // match because every change path writes productNum into the field.
                    int num = Integer.parseInt(productbuy_num.getText().toString());
                    popupClickListener.OnClickConfirmListener(productInfo, num);
                }
            }
        });
    }


    private void buyConfirmClick(){
        productConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private void addCartConfirmClick(){
        productConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }


    @Override
    public void dismiss() {
        // Restores the alpha after any dismissal, including the close button.
        super.dismiss();
        CommonUtil.bgAlpha(mContext,1f);
    }


    /**
     * Receives the product and the confirmed quantity when the confirm button is tapped.
     */
    public interface ProductPopupClickListener{
        //点击确定
        void OnClickConfirmListener(ProductInfoBean productInfo, int productNumber);
    }
}
