/*
 * Binds each product in the list to either a list-row or a grid-cell layout, chosen by showType.
 * It fills in the name, spec, price, stock, promotion labels and image, and wires the cart
 * controls: minus, a typed-quantity dialog, and plus. Each cart action goes through
 * ShopCartService with a CartCallBack. On success the new cart number is written back into the
 * ProductInfoBean, and the ItemProductShowListener is asked to refresh that position; the adapter
 * never calls notify itself. The setters only store flags that the next bind reads, so they take
 * effect on items bound after they are called. The plus handler dereferences user, so setUser must
 * run before any item can be tapped.
 */
package com.app.kangdian.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.baseframe.base.BaseRecyclerViewAdapter;
import com.app.baseframe.base.BaseRecyclerViewHolder;
import com.app.baseframe.http.LoadingDialogUtil;
import com.app.baseframe.tool.CommonUtil;
import com.app.baseframe.tool.DensityUtil;
import com.app.baseframe.tool.Logger;
import com.app.baseframe.widget.GlideRoundTransform;
import com.app.baseframe.widget.MyToast;
import com.app.baseframe.widget.PriceTextView;
import com.app.kangdian.callback.CartCallBack;
import com.app.kangdian.data.ActivityData;
import com.app.kangdian.data.ActivityFullreduction;
import com.app.kangdian.data.ActivityIntegral;
import com.app.kangdian.data.AddCartData;
import com.app.kangdian.data.ProductInfoBean;
import com.app.kangdian.data.UserBean;
import com.app.kangdian.service.ShopCartService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.syderen.ylyt.drugshop.R;

import java.util.List;

public class ItemProductShowViewAdapter extends BaseRecyclerViewAdapter<ProductInfoBean> {

    /**
     * Values of showType; they pick the inflated layout in getLayoutResourseId and the binding
     * path in convert.
     */
    public static final int ITEM_LINERLAYOUT_SHOW = 0;
    public static final int ITEM_GRIDLAYOUT_SHOW = 1;
    /**
     * Grid is the default until setShowType says otherwise; the same value is returned as the view
     * type.
     */
    private int showType = ITEM_GRIDLAYOUT_SHOW;
    /**
     * When false, each bind hides the price block and shows the placeholder text view instead. It
     * also keeps discount and full-reduction promotions off the grid cell.
     */
    boolean isShowPrice = true;
    /**
     * When true, the production company is shown: under the name in the grid, or in place of the
     * spec line in the list row.
     */
    boolean isShowscqy = false;
    /**
     * Gates the cart controls block in both layouts; in the grid it is overridden by
     * hidehomeaddcart.
     */
    boolean isSupportBuy = true;
    /**
     * Shows the hot icon in the grid only on home lists, and is passed negated as the boolean flag
     * of the service's update and plus-button add calls.
     */
    public boolean isHomeShow;
    /**
     * Receives item taps and refresh requests; every use checks it for null, so leaving it unset
     * only drops those callbacks.
     */
    private ItemProductShowListener itemProductShowListener;
    /**
     * Overwritten with the position of each grid cell as it is bound, so it holds the last bound
     * grid position; list binding never changes it.
     */
    private int scorllPosition;
    /**
     * Forwarded to ShopCartService for minus-button updates and plus-button adds; stays 0 unless
     * set.
     */
    private int bussinessType = 0;

    //隐藏加入购物车
    boolean hidehomeaddcart;
    /**
     * Needed for cart calls and for showing stock; when it is null the stock line is hidden.
     */
    UserBean user;
    /**
     * Source of the integral text in grid cells, used only when showJifen is also true.
     */
    private ActivityIntegral storeIntegral;
    private boolean showJifen;

    public void setShowJifen(boolean showJifen) {
        this.showJifen = showJifen;
    }

    public void setStoreIntegral(ActivityIntegral storeIntegral) {
        this.storeIntegral = storeIntegral;
    }

    public void setHomeShow(boolean homeShow) {
        isHomeShow = homeShow;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    public void setBussinessType(int bussinessType) {
        this.bussinessType = bussinessType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public void setShowPrice(boolean showPrice) {
        isShowPrice = showPrice;
    }

    public void setShowscqy(boolean showscqy) {
        isShowscqy = showscqy;
    }

    public void setSupportBuy(boolean supportBuy) {
        isSupportBuy = supportBuy;
    }

    public void setHidehomeaddcart(boolean hidehomeaddcart) {
        this.hidehomeaddcart = hidehomeaddcart;
    }

    public ItemProductShowListener getItemProductShowListener() {
        return itemProductShowListener;
    }

    public void setItemProductShowListener(ItemProductShowListener itemProductShowListener) {
        this.itemProductShowListener = itemProductShowListener;
    }

    public ItemProductShowViewAdapter(Context context, List<ProductInfoBean> datas) {
        super(context, datas);
    }

    /**
     * Callback from the adapter to its host: onItemViewClick for image and name taps,
     * updateItemNotifyItem after a cart number in the data list has changed.
     */
    public interface ItemProductShowListener {
        public void onItemViewClick(ProductInfoBean productInfoBean, int position);

        /**
         * Called with the item's position after its bean's cart number is updated, so the host can
         * rebind that one row.
         */
        public void updateItemNotifyItem(int position);
    }

    @Override
    protected int getLayoutResourseId() {
        // The layout follows showType at inflate time, so both the layout and the view type must
        // change together.
        int layoutResId;
        if (showType == ITEM_LINERLAYOUT_SHOW) {
            layoutResId = R.layout.item_product_line;
        } else {
            layoutResId = R.layout.item_product_grid;
        }
        return layoutResId;
    }

    /**
     * Returning showType as the view type keeps RecyclerView from reusing a holder inflated with
     * the other layout after setShowType changes the mode.
     */
    @Override
    public int getItemViewType(int position) {
        return showType;
    }

    /**
     * Left empty because taps are handled by listeners set on the image and name views during
     * binding.
     */
    @Override
    public void itemViewClickListener(ProductInfoBean data, int position) {

    }

    public int getScorllPosition() {
        return scorllPosition;
    }

    /**
     * Dispatches on the same showType that picked the layout, so the view ids looked up always
     * exist in the inflated holder.
     */
    @Override
    public void convert(BaseRecyclerViewHolder holder, ProductInfoBean data, int position) {
        if (showType == ITEM_LINERLAYOUT_SHOW) {
            updateLineProductLayout(holder, data, position);
        } else {
            updateGridProductLayout(holder, data, position);
        }
    }

    /**
     * Sends an absolute cart quantity for an existing item and shows a loading dialog until one of
     * the three callbacks closes it. Minus buttons use this with 0 when the count is at or below
     * the minimum.
     */
    private void modifyCartNumber(ProductInfoBean data, float nextBuyNumber, int position) {
        LoadingDialogUtil.getInstance().showLoadingDialog(mContext, R.drawable.loading);
        ShopCartService.getInstance().updateProductNumber(user, data, nextBuyNumber, bussinessType, !isHomeShow, new CartCallBack() {
            @Override
            public void success(AddCartData addCartData) {
                // The bean is looked up again by position when the reply arrives, and set to the
                // server's number instead of the requested one.
                getmDatas().get(position).setCartNumber(addCartData.getCartOrderitem().getNumber());
                if (itemProductShowListener != null)
                    itemProductShowListener.updateItemNotifyItem(position);
                LoadingDialogUtil.getInstance().closeLoadingDialog();
            }

            // On failed or error the message is shown and the dialog closed; the bean keeps
            // whatever value it had before the reply.
            @Override
            public void failed(String errorMsg, String muchStock) {
                Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
                LoadingDialogUtil.getInstance().closeLoadingDialog();
            }

            @Override
            public void error(String errorMsg) {
                Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
                LoadingDialogUtil.getInstance().closeLoadingDialog();
            }
        });
    }

    /**
     * Used by the typed-quantity dialog to set the cart to an exact amount. It shares the loading
     * dialog and position-based write-back of modifyCartNumber, but has its own stock message on
     * failure.
     */
    private void addCartNumber(ProductInfoBean data, float nextBuyNumber, int position) {
        LoadingDialogUtil.getInstance().showLoadingDialog(mContext, R.drawable.loading);
        // Passes fixed 0, 0 and true as the service's extra arguments, not bussinessType or the
        // home flag.
        ShopCartService.getInstance().addProductCart(user, data, nextBuyNumber, 0, 0, true, new CartCallBack() {

            @Override
            public void success(AddCartData addCartData) {
                getmDatas().get(position).setCartNumber(addCartData.getCartOrderitem().getNumber());
                if (itemProductShowListener != null)
                    itemProductShowListener.updateItemNotifyItem(position);
                LoadingDialogUtil.getInstance().closeLoadingDialog();
            }

            @Override
            public void failed(String errorMsg, String muchStock) {
                // When the error text mentions both 库存 and 只剩, the server text is replaced by a
                // locally computed stock figure. That figure uses the same showStock inputs as the
                // stock line in the item.
                if (errorMsg.contains("库存") && errorMsg.contains("只剩")) {
                    boolean limitStock = false;
                    if (getApp().getAppConfigMapList().containsKey("limitStock"))
                        limitStock = Boolean.parseBoolean(
                                getApp().getAppConfigMapList().get("limitStock"));
                    // limitStock comes from the app config key "limitStock" and is false when the
                    // key is absent; user.getUseStockRegion requires user to be non-null here.
                    float showStock = data.showStock(getApp().getBasicCompanyID(), getApp().isCheckStock(), limitStock,
                            user.getUseStockRegion(), getApp().getSalePriceType());
                    Toast.makeText(mContext, "该商品库存只剩" + showStock, Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
                LoadingDialogUtil.getInstance().closeLoadingDialog();
            }

            @Override
            public void error(String errorMsg) {
                Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
                LoadingDialogUtil.getInstance().closeLoadingDialog();
            }
        });
    }

    /**
     * 更新宫格商品布局
     */
    private void updateGridProductLayout(BaseRecyclerViewHolder mHolder, ProductInfoBean data, int position) {
        // Every view that a promotion or flag may show is first reset to GONE. A recycled holder
        // would otherwise keep visibility from the item it showed before.
        scorllPosition = position;
        ImageView productHoticon = (ImageView) mHolder.getView(R.id.productHoticon);
        RelativeLayout productReLy = (RelativeLayout) mHolder.getView(R.id.productReLy);
        ImageView gridProduct_img = (ImageView) mHolder.getView(R.id.gridProduct_img);
        LinearLayout jifenDesLy = (LinearLayout) mHolder.getView(R.id.jifenDesLy);
        TextView jifenDesTv = (TextView) mHolder.getView(R.id.jifenDesTv);
        jifenDesLy.setVisibility(View.GONE);

        TextView manjianpLabel = (TextView) mHolder.getView(R.id.manjianpLabel);
        manjianpLabel.setVisibility(View.GONE);
        TextView gridProduct_name = (TextView) mHolder.getView(R.id.gridProduct_name);
        TextView showGuigeTv = (TextView) mHolder.getView(R.id.showGuigeTv);
        TextView showscqyTv = (TextView) mHolder.getView(R.id.showscqyTv);
        showscqyTv.setVisibility(View.GONE);
        PriceTextView gridProduct_price = (PriceTextView) mHolder.getView(R.id.gridProduct_price);

        ImageView grid_priceIcon = (ImageView) mHolder.getView(R.id.grid_priceIcon);
        grid_priceIcon.setVisibility(View.GONE);

        PriceTextView grid_oriPrice = (PriceTextView) mHolder.getView(R.id.grid_oriPrice);
        TextView gridProductStockNum = (TextView) mHolder.getView(R.id.gridProductStockNum);
        RelativeLayout product_miaoshaLy = (RelativeLayout) mHolder.getView(R.id.product_miaoshaLy);
        product_miaoshaLy.setVisibility(View.GONE);
        LinearLayout gridProduct_priceLy = (LinearLayout) mHolder.getView(R.id.gridProduct_priceLy);

        TextView priceGone = (TextView) mHolder.getView(R.id.priceGone);
        priceGone.setVisibility(View.GONE);

        TextView product_miaoshaPrice = (TextView) mHolder.getView(R.id.product_miaoshaPrice);

        ImageView cart_reduce = (ImageView) mHolder.getView(R.id.cart_reduce);
        EditText cartnumberEt = (EditText) mHolder.getView(R.id.cartnumberEt);
        ImageView cart_add = (ImageView) mHolder.getView(R.id.cart_add);
        LinearLayout cartAddLy = (LinearLayout) mHolder.getView(R.id.cartAddLy);
        // The integral line needs both the flag and a store integral; it reads "每满" + full price +
        // "元送" + full number + "积分".
        if (showJifen && storeIntegral != null) {
            jifenDesTv.setText("每满" + storeIntegral.getFullprice() + "元送" + storeIntegral.getFullnumber() + "积分");
            jifenDesLy.setVisibility(View.VISIBLE);
        }

        // The hot-icon field depends on the app's basic company id: pubmaintype is checked when it
        // is 1, maintype otherwise. Either way the icon appears only on home lists with a value of
        // 1 or more.
        if (getApp().getBasicCompanyID() == 1) {
            if (isHomeShow && data.getPubmaintype() >= 1) {
                productHoticon.setVisibility(View.VISIBLE);
            } else {
                productHoticon.setVisibility(View.GONE);
            }
        } else {
            if (isHomeShow && data.getMaintype() >= 1) {
                productHoticon.setVisibility(View.VISIBLE);
            } else {
                productHoticon.setVisibility(View.GONE);
            }
        }

        // hidehomeaddcart wins over isSupportBuy; only when it is false does isSupportBuy decide
        // whether the cart controls show.
        if (hidehomeaddcart) {
            cartAddLy.setVisibility(View.GONE);
        } else {
            if (isSupportBuy) {
                cartAddLy.setVisibility(View.VISIBLE);
            } else {
                cartAddLy.setVisibility(View.GONE);
            }
        }

        // With sale price type 1 the field shows the integer display count; otherwise it shows the
        // float cart number, so 3 items read "3.0". A count of zero or less leaves the field empty
        // rather than showing 0.
        if (getApp().getSalePriceType() == 1) {
            int cartShowNumber = data.getCartShowNumber();
            if (cartShowNumber > 0) {
                cartnumberEt.setText(cartShowNumber + "");
            } else {
                cartnumberEt.setText("");
            }
        } else {
            float cartNumber = data.getCartNumber();
            if (cartNumber > 0) {
                cartnumberEt.setText(cartNumber + "");
            } else {
                cartnumberEt.setText("");
            }
        }
        //生产企业显示在名称下面
        if (isShowscqy) {
            showscqyTv.setText(data.getProductioncompany());
            showscqyTv.setVisibility(View.VISIBLE);
        }

        // Boolean.parseBoolean is true only for "true" in any case, so a missing or odd config
        // value means false.
        boolean limitStock = false;
        if (getApp().getAppConfigMapList().containsKey("limitStock"))
            limitStock = Boolean.parseBoolean(
                    getApp().getAppConfigMapList().get("limitStock"));
        // Both the image and the name report the same data and position to the listener; the rest
        // of the cell has no tap handler here.
        gridProduct_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemProductShowListener != null) {
                    itemProductShowListener.onItemViewClick(data, position);
                }
            }
        });
        gridProduct_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemProductShowListener != null) {
                    itemProductShowListener.onItemViewClick(data, position);
                }
            }
        });

        // Minus in the grid: nothing happens at zero. At or below the minimum buy number the
        // target is 0, for example a current 2 with a minimum of 2 gives 0. Above it,
        // ShopCartService.reduceCartNumber picks the next step down.
        cart_reduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float currentNumber = data.getCartNumber();
                float minBuyNumber = data.getMinnumber();
                if (currentNumber == 0)
                    return;
                float nextBuyNumber = 0;
                if (currentNumber > minBuyNumber) {
                    nextBuyNumber = ShopCartService.getInstance().reduceCartNumber(currentNumber, minBuyNumber);
                }
                // The bean and the row are updated before the request, so the number drops at
                // once; a successful reply then overwrites it with the server's number.
                data.setCartNumber(nextBuyNumber);
                if (itemProductShowListener != null)
                    itemProductShowListener.updateItemNotifyItem(position);
                modifyCartNumber(data, nextBuyNumber, position);
            }
        });

        // Tapping the number opens a dialog to type an exact quantity. It refuses to open without
        // a user, or when the user's audit type is -5, which shows the login prompt.
        cartnumberEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user == null) {
                    Toast.makeText(mContext, "获取用户信息出错", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (user.getAudittype() == -5) {
                    Toast.makeText(mContext, "您还未登录，请先去登录", Toast.LENGTH_SHORT).show();
                    return;
                }
                final EditText numberInput = new EditText(mContext);
                numberInput.setBackground(mContext.getDrawable(R.drawable.frame_rectangle_gray));
                numberInput.setFocusable(true);
                numberInput.setGravity(Gravity.CENTER);
                // The dialog starts with the text currently shown, so an empty field means the
                // cart has none of this item.
                numberInput.setText(cartnumberEt.getText());
                // Sale price type 1 takes whole counts only; other types allow a decimal point.
                if (getApp().getSalePriceType() == 1)
                    numberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                else {
                    numberInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                }
                numberInput.setSelectAllOnFocus(true);
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("请输入数量").setView(numberInput).setNegativeButton("取消",
                        null);
                // Read once when the dialog opens and captured by the confirm handler below.
                float minBuyNumber = data.getMinnumber();
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String nString = numberInput.getText().toString();
                        if (TextUtils.isEmpty(nString)) {
                            MyToast.show("请输入数量");
                            return;
                        }
                        // Nine characters keep Integer.parseInt inside int range: the largest
                        // nine-digit value, 999,999,999, is below 2,147,483,647.
                        if (nString.length() > 9) {
                            MyToast.show("您输入的数据过大");
                            return;
                        }

                        // In type 1 the typed value counts multiples of the minimum buy number.
                        // For example 3 with a minimum of 0.5 gives 1.5 after
                        // CommonUtil.formatScale2, and that amount is sent to addCartNumber.
                        if (getApp().getSalePriceType() == 1) {
                            int nIntNumber = Integer.parseInt(nString);
                            if (nIntNumber < 1) {
                                MyToast.show("商品数量不能小于1");
                                return;
                            }
                            float buyNewNumber = CommonUtil.formatScale2(nIntNumber * minBuyNumber);
                            addCartNumber(data, buyNewNumber, position);
                        } else {
                            float nFloatNumber;
                            try {
                                nFloatNumber = Float.valueOf(nString);
                            } catch (NumberFormatException e) {
                                // A lone decimal point is no number.
                                MyToast.show("请输入数量");
                                return;
                            }
                            // In decimal mode the typed amount itself is sent, and it must reach
                            // the minimum: with a minimum of 2, typing 1.5 is rejected with a
                            // message.
                            if (nFloatNumber < minBuyNumber) {
                                MyToast.show("商品数量不能小于" + minBuyNumber);
                                return;
                            }
                            addCartNumber(data, nFloatNumber, position);
                        }
                    }
                });
                // The input view only gets FrameLayout params once the shown dialog has added it
                // to its frame, so the margins (raw pixels) must be set after show().
                builder.show();
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) numberInput.getLayoutParams();
                lp.setMargins(50, 40, 50, 20);
                numberInput.setLayoutParams(lp);
                // Puts the caret after the prefilled number; select-all-on-focus was set earlier
                // for when the field gains focus.
                numberInput.setSelection(numberInput.getText().length());
            }
        });

        // Plus in the grid: ShopCartService.addCartNumber computes the next amount from the
        // current count and minimum. That amount is sent as an add, with bussinessType and the
        // negated home flag.
        cart_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user.getAudittype() == -5) {
                    Toast.makeText(mContext, "您还未登录，请先去登录", Toast.LENGTH_SHORT).show();
                    return;
                }
                float currentNumber = data.getCartNumber();
                float minBuyNumber = data.getMinnumber();
                // The bean is not changed until the server replies, unlike the grid minus button.
                float nextBuyNumber = ShopCartService.getInstance().addCartNumber(currentNumber, minBuyNumber);
                LoadingDialogUtil.getInstance().showLoadingDialog(mContext, R.drawable.loading);
                ShopCartService.getInstance().addProductCart(user, data, nextBuyNumber, bussinessType, 0, !isHomeShow, new CartCallBack() {

                    @Override
                    public void success(AddCartData addCartData) {
                        Logger.e("position===" + position);
                        Logger.e("getmDatas.size===" + getmDatas().size());
                        // On success the count comes from AddCartData.itemNumber, and the bean
                        // captured at bind time is updated, not a lookup by position.
                        data.setCartNumber(addCartData.itemNumber());
                        if (itemProductShowListener != null)
                            itemProductShowListener.updateItemNotifyItem(position);
                        LoadingDialogUtil.getInstance().closeLoadingDialog();
                    }

                    // Whatever the stock or limit check, the grid only shows the server message;
                    // the bean's count is left unchanged.
                    @Override
                    public void failed(String errorMsg, String muchStock) {
                        if (errorMsg.contains("库存") || errorMsg.contains("限购")) {
                            if (TextUtils.isEmpty(muchStock)) ;
                        }
                        MyToast.show(errorMsg);
                        LoadingDialogUtil.getInstance().closeLoadingDialog();
                    }

                    @Override
                    public void error(String errorMsg) {
                        MyToast.show(errorMsg);
                        LoadingDialogUtil.getInstance().closeLoadingDialog();
                    }
                });
            }
        });

        TextView manjianTv = (TextView) mHolder.getView(R.id.manjianTv);
        manjianTv.setVisibility(View.GONE);
        // A nonzero image height is one measured on an earlier load of this item. It is applied at
        // once with FIT_XY, and the same LayoutParams object goes to the promotion overlay so both
        // match in size.
        if (data.getImageHeight() != 0) {
            ViewGroup.LayoutParams img_lp = gridProduct_img.getLayoutParams();
            if (gridProduct_img.getScaleType() != ImageView.ScaleType.FIT_XY)
                gridProduct_img.setScaleType(ImageView.ScaleType.FIT_XY);

            gridProduct_img.setPadding(0, 0, 0, 0);
            img_lp.height = data.getImageHeight();
            gridProduct_img.setLayoutParams(img_lp);
            product_miaoshaLy.setLayoutParams(img_lp);
        } else {

            // On the first bind of an item the image gets a fixed 200dp height and FIT_CENTER
            // until the load completes and measures the real ratio.
            if (gridProduct_img.getScaleType() != ImageView.ScaleType.FIT_CENTER)
                gridProduct_img.setScaleType(ImageView.ScaleType.FIT_CENTER);

            ViewGroup.LayoutParams img_lp = gridProduct_img.getLayoutParams();

            img_lp.height = DensityUtil.dp2px(mContext, 200);
            gridProduct_img.setLayoutParams(img_lp);
            product_miaoshaLy.setLayoutParams(img_lp);

        }
        // With no image name the default product drawable is loaded; otherwise the URL is the app
        // server URL + "product/" + the first image name, cached on disk for both source and
        // transformed data.
        if (TextUtils.isEmpty(data.getFirstProductImageName())) {
            Glide.with(mContext).load(R.drawable.productdefaults).into(gridProduct_img);
        } else {
            GlideRoundTransform roundTransform = new GlideRoundTransform(mContext, 8);
            roundTransform.setExceptCorner(false, false, true, true);
            String productImgUrl = getApp().getAppServerUrl() + "product/" + data.getFirstProductImageName();
            Glide.with(mContext).load(productImgUrl).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            gridProduct_img.setImageResource(R.drawable.productdefaults);
                            // Returning false lets Glide go on to show the error drawable set
                            // below.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if (gridProduct_img == null) {
                                return false;
                            }
                            ViewGroup.LayoutParams img_lp = gridProduct_img.getLayoutParams();
                            // The height is measured only once per item, scaling the image to the
                            // view's width. For example, with a 300px view and a 600×800 image the
                            // scale is 0.5 and the height 400px. The result is stored in the bean,
                            // so later binds take the branch above.
                            if (data.getImageHeight() == 0) {
                                float scaleLevel = (float) gridProduct_img.getWidth() / resource.getIntrinsicWidth();
                                int height = Math.round(resource.getIntrinsicHeight() * scaleLevel);
                                if (gridProduct_img.getScaleType() != ImageView.ScaleType.FIT_XY)
                                    gridProduct_img.setScaleType(ImageView.ScaleType.FIT_XY);

                                gridProduct_img.setPadding(0, 0, 0, 0);
                                img_lp.height = height;
                                gridProduct_img.setLayoutParams(img_lp);
                                product_miaoshaLy.setLayoutParams(img_lp);
                                int imageHeight = gridProduct_img.getLayoutParams().height;
                                data.setImageHeight(imageHeight);
                            }
                            // Returning false lets Glide put the drawable into the view as usual.
                            return false;
                        }
                    })
                    .error(R.drawable.productdefaults)
                    .into(gridProduct_img);
        }
        // Company id 15 passes false as the second argument to getSyntheticalName; every other
        // company passes true. The list row makes the same split.
        if (data.getCompanyid() == 15) {
            gridProduct_name.setText(data.getSyntheticalName(getApp().getPackshowName(), false));
        } else {
            gridProduct_name.setText(data.getSyntheticalName(getApp().getPackshowName(), true));
        }

        boolean showCommonName = false;
        if (getApp().getAppConfigMapList().containsKey("showCommonName"))
            showCommonName = Boolean.parseBoolean(
                    getApp().getAppConfigMapList().get("showCommonName"));
        // The spec text depends on the "showCommonName" config key, which is false when absent.
        String productGuige = data.getGuige(showCommonName);
        showGuigeTv.setText(productGuige);

        // The displayed price comes from the discount price for the app's sale price type and
        // scale number. It is computed before the arrows and promotions, which compare against it.
        float salePrice = data.getDiscountPrice(getApp().getSalePriceType(), getApp().getScalenumber());
        grid_oriPrice.setVisibility(View.GONE);
        grid_priceIcon.setVisibility(View.GONE);

        // The unit is shown after prices and stock only in sale price type 0 and when the app
        // prices per unit.
        boolean iscompany = getApp().getSalePriceType() == 0 ? getApp().isPricecompany() : false;

        boolean showPriceArrow = false;
        if (getApp().getAppConfigMapList().containsKey("showPriceArrow"))
            showPriceArrow = Boolean.parseBoolean(
                    getApp().getAppConfigMapList().get("showPriceArrow"));
        float costPrice = data.getCostprice();
        // The arrow needs a positive cost price and the showPriceArrow config. A cost of 10
        // against a sale of 8 shows pricedown, a cost of 8 against 10 shows priceup, and equal
        // values show neither.
        if (costPrice > 0 && showPriceArrow) {
            if (costPrice == salePrice) {
                grid_oriPrice.setVisibility(View.GONE);
                grid_priceIcon.setVisibility(View.GONE);
            } else if (costPrice > salePrice) {
                grid_priceIcon.setImageResource(R.drawable.pricedown);
                grid_priceIcon.setVisibility(View.VISIBLE);
            } else {
                grid_priceIcon.setImageResource(R.drawable.priceup);
                grid_priceIcon.setVisibility(View.VISIBLE);
            }
        }

        // Promotions apply only when the bean has both an activity type and a nonzero activity id.
        if (data.getActivitytype() != null && data.getActivityid() != 0) {
            if (data.getActivitytype().equals(ActivityData.DISCOUNT)) {
                if (data.getActivityDiscount() != null) {
                    product_miaoshaPrice.setText(salePrice + "");

                    // The struck-through original price appears only when the promote price is
                    // higher than the sale price.
                    float buyPrice = data.getPromoteprice(getApp().getSalePriceType(), getApp().getScalenumber());
                    if (buyPrice > salePrice) {
                        grid_oriPrice.setPriceText(buyPrice);
                        grid_oriPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中间划线
                        grid_oriPrice.setVisibility(View.VISIBLE);
                    }
                    // The discount overlay needs prices shown and a promote price other than
                    // 888888.0F; the same test guards the full-reduction text below.
                    if (isShowPrice && data.getPromoteprice(getApp().getSalePriceType(), getApp().getScalenumber()) != 888888.0F) {
                        product_miaoshaLy.setVisibility(View.VISIBLE);
                    }
                    manjianTv.setVisibility(View.GONE);
                }
            } else if (data.getActivitytype().equals(ActivityData.FULLREDUCTION)) {
                ActivityFullreduction activityFullreduction = data.getActivityFullreduction();
                if (activityFullreduction != null) {
                    if (isShowPrice && data.getPromoteprice(getApp().getSalePriceType(), getApp().getScalenumber()) != 888888.0F) {
                        manjianTv.setText(data.getActivityFullreduction().getFullDesContent());
                        manjianTv.setVisibility(View.VISIBLE);
                        // The label depends on the reduction type and on whether the activity's
                        // company id is 1: 跨店 labels for 1, 店铺 for others. Types matching neither
                        // constant leave the label hidden.
                        if (activityFullreduction.getAftype().equals(ActivityFullreduction.BYAMOUNT)) {
                            if (activityFullreduction.getCompanyid() == 1)
                                manjianpLabel.setText("跨店满减");
                            else
                                manjianpLabel.setText("店铺满减");
                            manjianpLabel.setVisibility(View.VISIBLE);
                        } else if (activityFullreduction.getAftype().equals(ActivityFullreduction.BYNUMBER)) {
                            if (activityFullreduction.getCompanyid() == 1)
                                manjianpLabel.setText("跨店满折");
                            else
                                manjianpLabel.setText("店铺满折");
                            manjianpLabel.setVisibility(View.VISIBLE);
                        }


                    }

                }
            }
        }


        // The price is written with the unit only when iscompany is true, matching the stock line
        // below.
        gridProduct_price.setPriceTextWithCompany(salePrice, data.getCompany(), iscompany);

        boolean checkStock = getApp().isCheckStock();
        // Stock shows unless the app hides it or user is null. For example, a stock of 12 and unit
        // 盒 read "库存剩余12.0盒", because the float is concatenated directly.
        if (!getApp().isHideStock() && user != null) {
            float showStock = data.showStock(getApp().getBasicCompanyID(), checkStock, limitStock,
                    user.getUseStockRegion(), getApp().getSalePriceType());
            gridProductStockNum.setText("库存剩余" + showStock + (iscompany ? data.getCompany() : ""));
            gridProductStockNum.setVisibility(View.VISIBLE);
        } else {
            gridProductStockNum.setVisibility(View.GONE);
        }

        // Hiding prices swaps the price block for its placeholder; this runs last so it holds
        // whatever the promotion code set earlier.
        if (isShowPrice) {
            gridProduct_priceLy.setVisibility(View.VISIBLE);
            priceGone.setVisibility(View.GONE);
        } else {
            gridProduct_priceLy.setVisibility(View.GONE);
            priceGone.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Binds a list row. It follows the grid binding's steps, but the layout has no hot icon,
     * integral line or hidehomeaddcart override, and it loads the image through
     * ProductInfoBean.glideProductImage without measuring its height.
     */
    private void updateLineProductLayout(BaseRecyclerViewHolder mHolder, ProductInfoBean data, int position) {
        LinearLayout pLy = (LinearLayout) mHolder.getView(R.id.pLy);
        TextView manjianpLabel = (TextView) mHolder.getView(R.id.manjianpLabel);
        manjianpLabel.setVisibility(View.GONE);
        ImageView line_productImg = (ImageView) mHolder.getView(R.id.line_productImg);
        TextView line_prodcutName = (TextView) mHolder.getView(R.id.line_prodcutName);
        TextView line_ypqyTv = (TextView) mHolder.getView(R.id.line_ypqyTv);
        PriceTextView line_productPrice = (PriceTextView) mHolder.getView(R.id.line_productPrice);
        ImageView line_priceIcon = (ImageView) mHolder.getView(R.id.line_priceIcon);
        line_priceIcon.setVisibility(View.GONE);
        PriceTextView line_oriPrice = (PriceTextView) mHolder.getView(R.id.line_oriPrice);
        TextView line_productStockNum = (TextView) mHolder.getView(R.id.line_productStockNum);
        TextView line_discountLabel = (TextView) mHolder.getView(R.id.line_discountLabel);
        line_discountLabel.setVisibility(View.GONE);
        TextView line_manjianTv = (TextView) mHolder.getView(R.id.line_manjianTv);

        TextView linePriceGone = (TextView) mHolder.getView(R.id.linePriceGone);
        LinearLayout lineProduct_PriceLy = (LinearLayout) mHolder.getView(R.id.lineProduct_PriceLy);
        LinearLayout addCartLy = (LinearLayout) mHolder.getView(R.id.addCartLy);

        // Only isSupportBuy decides whether the row shows cart controls.
        if (isSupportBuy) {
            addCartLy.setVisibility(View.VISIBLE);
        } else {
            addCartLy.setVisibility(View.GONE);
        }
        boolean showCommonName = false;
        if (getApp().getAppConfigMapList().containsKey("showCommonName"))
            showCommonName = Boolean.parseBoolean(
                    getApp().getAppConfigMapList().get("showCommonName"));
        // Image loading is left to ProductInfoBean.glideProductImage with the server URL and first
        // image name.
        ProductInfoBean.glideProductImage(mContext, getApp().getAppServerUrl(), data.getFirstProductImageName(), line_productImg);
        // With isShowscqy the second line shows the production company and the spec is appended to
        // the name. Without it, the second line shows the spec and the name stands alone.
        if (isShowscqy) {
            line_ypqyTv.setText(data.getProductioncompany());
            if (data.getCompanyid() == 15) {
                line_prodcutName.setText(data.getSyntheticalName(getApp().getPackshowName(), false) + data.getGuige(showCommonName));
            } else {
                line_prodcutName.setText(data.getSyntheticalName(getApp().getPackshowName(), true) + data.getGuige(showCommonName));
            }
        } else {
            line_ypqyTv.setText(data.getGuige(showCommonName));
            if (data.getCompanyid() == 15) {
                line_prodcutName.setText(data.getSyntheticalName(getApp().getPackshowName(), false));
            } else {
                line_prodcutName.setText(data.getSyntheticalName(getApp().getPackshowName(), true));
            }
        }
        ImageView cart_reduce = (ImageView) mHolder.getView(R.id.cart_reduce);
        EditText cartnumberEt = (EditText) mHolder.getView(R.id.cartnumberEt);
        ImageView cart_add = (ImageView) mHolder.getView(R.id.cart_add);
        // Same display rule as the grid: an integer count in sale price type 1, otherwise the
        // float count, and empty at zero or less.
        if (getApp().getSalePriceType() == 1) {
            int cartShowNumber = data.getCartShowNumber();
            if (cartShowNumber > 0) {
                cartnumberEt.setText(cartShowNumber + "");
            } else {
                cartnumberEt.setText("");
            }
        } else {
            float cartNumber = data.getCartNumber();
            if (cartNumber > 0) {
                cartnumberEt.setText(cartNumber + "");
            } else {
                cartnumberEt.setText("");
            }
        }
        // The image and the whole row layout both report the tap to the listener.
        line_productImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemProductShowListener != null) {
                    itemProductShowListener.onItemViewClick(data, position);
                }
            }
        });
        pLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemProductShowListener != null) {
                    itemProductShowListener.onItemViewClick(data, position);
                }
            }
        });


        // Minus in the list computes the same target as the grid, 0 at or below the minimum, but
        // leaves the bean alone. The row changes only when modifyCartNumber's success writes the
        // server number.
        cart_reduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float currentNumber = data.getCartNumber();
                float minBuyNumber = data.getMinnumber();
                if (currentNumber == 0)
                    return;
                float nextBuyNumber = 0;
                if (currentNumber > minBuyNumber) {
                    nextBuyNumber = ShopCartService.getInstance().reduceCartNumber(currentNumber, minBuyNumber);
                }
                modifyCartNumber(data, nextBuyNumber, position);
            }
        });
        // Read at bind time and captured for the stock line at the end of this method.
        boolean limitStock = false;
        if (getApp().getAppConfigMapList().containsKey("limitStock"))
            limitStock = Boolean.parseBoolean(
                    getApp().getAppConfigMapList().get("limitStock"));
        // Same typed-quantity dialog as the grid. It checks only the audit type before opening, so
        // user must already be set.
        cartnumberEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user.getAudittype() == -5) {
                    Toast.makeText(mContext, "您还未登录，请先去登录", Toast.LENGTH_SHORT).show();
                    return;
                }
                final EditText numberInput = new EditText(mContext);
                numberInput.setBackground(mContext.getDrawable(R.drawable.frame_rectangle_gray));
                numberInput.setFocusable(true);
                numberInput.setGravity(Gravity.CENTER);
                numberInput.setText(cartnumberEt.getText());
                if (getApp().getSalePriceType() == 1)
                    numberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                else {
                    numberInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                }
                numberInput.setSelectAllOnFocus(true);
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("请输入数量").setView(numberInput).setNegativeButton("取消",
                        null);
                float minBuyNumber = data.getMinnumber();
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String nString = numberInput.getText().toString();
                        if (TextUtils.isEmpty(nString)) {
                            MyToast.show("请输入数量");
                            return;
                        }
                        if (nString.length() > 9) {
                            MyToast.show("您输入的数据过大");
                            return;
                        }

                        if (getApp().getSalePriceType() == 1) {
                            int nIntNumber = Integer.parseInt(nString);
                            if (nIntNumber < 1) {
                                MyToast.show("商品数量不能小于1");
                                return;
                            }
                            float buyNewNumber = CommonUtil.formatScale2(nIntNumber * minBuyNumber);
                            addCartNumber(data, buyNewNumber, position);
                        } else {
                            float nFloatNumber;
                            try {
                                nFloatNumber = Float.valueOf(nString);
                            } catch (NumberFormatException e) {
                                // A lone decimal point is no number.
                                MyToast.show("请输入数量");
                                return;
                            }
                            if (nFloatNumber < minBuyNumber) {
                                MyToast.show("商品数量不能小于" + minBuyNumber);
                                return;
                            }
                            addCartNumber(data, nFloatNumber, position);
                        }
                    }
                });
                builder.show();
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) numberInput.getLayoutParams();
                lp.setMargins(50, 40, 50, 20);
                numberInput.setLayoutParams(lp);
                numberInput.setSelection(numberInput.getText().length());
            }
        });

        // Plus in the list matches the grid's request and success handling, but its failure path
        // can correct the count.
        cart_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user.getAudittype() == -5) {
                    Toast.makeText(mContext, "您还未登录，请先去登录", Toast.LENGTH_SHORT).show();
                    return;
                }
                float currentNumber = data.getCartNumber();
                float minBuyNumber = data.getMinnumber();
                float nextBuyNumber = ShopCartService.getInstance().addCartNumber(currentNumber, minBuyNumber);
                LoadingDialogUtil.getInstance().showLoadingDialog(mContext, R.drawable.loading);
                ShopCartService.getInstance().addProductCart(user, data, nextBuyNumber, bussinessType, 0, !isHomeShow, new CartCallBack() {

                    @Override
                    public void success(AddCartData addCartData) {
                        data.setCartNumber(addCartData.itemNumber());
                        if (itemProductShowListener != null)
                            itemProductShowListener.updateItemNotifyItem(position);
                        LoadingDialogUtil.getInstance().closeLoadingDialog();
                    }

                    @Override
                    public void failed(String errorMsg, String muchStock) {
                        // When the server reports a stock or purchase limit and sends a quantity,
                        // that quantity becomes the cart number and the row is refreshed. For
                        // example, "5" sets the count to 5.0.
                        if (errorMsg.contains("库存") || errorMsg.contains("限购")) {
                            if (!TextUtils.isEmpty(muchStock)) {
                                float muchStockFloat = Float.parseFloat(muchStock);
                                data.setCartNumber(muchStockFloat);
                                if (itemProductShowListener != null)
                                    itemProductShowListener.updateItemNotifyItem(position);
                            }
                        }
                        MyToast.show(errorMsg);
                        LoadingDialogUtil.getInstance().closeLoadingDialog();
                    }

                    @Override
                    public void error(String errorMsg) {
                        MyToast.show(errorMsg);
                        LoadingDialogUtil.getInstance().closeLoadingDialog();
                    }
                });
            }
        });
        // Same unit rule as the grid: only sale price type 0 with per-unit pricing.
        boolean iscompany = getApp().getSalePriceType() == 0 ? getApp().isPricecompany() : false;
        boolean showPriceArrow = false;
        if (getApp().getAppConfigMapList().containsKey("showPriceArrow"))
            showPriceArrow = Boolean.parseBoolean(
                    getApp().getAppConfigMapList().get("showPriceArrow"));
        float salePrice = data.getDiscountPrice(getApp().getSalePriceType(), getApp().getScalenumber());
        float costPrice = data.getCostprice();
        // Unlike the grid, the list fills its original-price view with the struck-through cost
        // price before choosing the arrow. When the arrow config is off or the cost is not
        // positive, both views are hidden.
        if (costPrice > 0 && showPriceArrow) {
            line_oriPrice.setPriceTextWithCompany(costPrice, data.getCompany(), iscompany);
            line_oriPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中间划线
            if (costPrice == salePrice) {
                line_oriPrice.setVisibility(View.GONE);
                line_priceIcon.setVisibility(View.GONE);
            } else if (costPrice > salePrice) {
                line_priceIcon.setImageResource(R.drawable.pricedown);
                line_priceIcon.setVisibility(View.VISIBLE);
            } else {
                line_priceIcon.setImageResource(R.drawable.priceup);
                line_priceIcon.setVisibility(View.VISIBLE);
            }
        } else {
            line_oriPrice.setVisibility(View.GONE);
            line_priceIcon.setVisibility(View.GONE);
        }
        // Promotions need a type and a nonzero activity id; without them both promotion views are
        // hidden.
        if (data.getActivitytype() != null && data.getActivityid() != 0) {
            if (data.getActivitytype().equals(ActivityData.DISCOUNT)) {

                // A discount shows only the discount label, and hides the full-reduction text, the
                // original price and the arrow set above.
                line_discountLabel.setVisibility(View.VISIBLE);
                line_manjianTv.setVisibility(View.GONE);
                line_oriPrice.setVisibility(View.GONE);
                line_priceIcon.setVisibility(View.GONE);
            } else if (data.getActivitytype().equals(ActivityData.FULLREDUCTION)) {
                ActivityFullreduction activityFullreduction = data.getActivityFullreduction();
                if (activityFullreduction != null) {
                    // A full reduction shows its description and a label chosen by reduction type
                    // and company id, as in the grid, and it hides the discount label.
                    line_manjianTv.setText(data.getActivityFullreduction().getFullDesContent());
                    line_manjianTv.setVisibility(View.VISIBLE);
                    line_discountLabel.setVisibility(View.GONE);
                    if (activityFullreduction.getAftype().equals(ActivityFullreduction.BYAMOUNT)) {
                        if (activityFullreduction.getCompanyid() == 1)
                            manjianpLabel.setText("跨店满减");
                        else
                            manjianpLabel.setText("店铺满减");
                        manjianpLabel.setVisibility(View.VISIBLE);
                    } else if (activityFullreduction.getAftype().equals(ActivityFullreduction.BYNUMBER)) {
                        if (activityFullreduction.getCompanyid() == 1)
                            manjianpLabel.setText("跨店满折");
                        else
                            manjianpLabel.setText("店铺满折");
                        manjianpLabel.setVisibility(View.VISIBLE);
                    }

                } else {
                    // A full-reduction type with no reduction object hides both promotion views.
                    line_discountLabel.setVisibility(View.GONE);
                    line_manjianTv.setVisibility(View.GONE);
                }
            }
        } else {
            line_discountLabel.setVisibility(View.GONE);
            line_manjianTv.setVisibility(View.GONE);

        }

        // The sale price is written after the arrow and promotion checks, with the unit only when
        // iscompany is true.
        line_productPrice.setPriceTextWithCompany(salePrice, data.getCompany(), iscompany);

        boolean checkStock = getApp().isCheckStock();
        // Stock shows unless the app hides it or user is null, with the same text as the grid: the
        // float value plus the unit when iscompany is true.
        if (!getApp().isHideStock() && user != null) {
            float showStock = data.showStock(getApp().getBasicCompanyID(), checkStock, limitStock,
                    user.getUseStockRegion(), getApp().getSalePriceType());
            line_productStockNum.setText("库存剩余" + showStock + (iscompany ? data.getCompany() : ""));
            line_productStockNum.setVisibility(View.VISIBLE);
        } else {
            line_productStockNum.setVisibility(View.GONE);
        }

        // Last step, as in the grid: a price block when prices are shown, the placeholder text
        // otherwise.
        if (isShowPrice) {
            lineProduct_PriceLy.setVisibility(View.VISIBLE);
            lineProduct_PriceLy.setVisibility(View.VISIBLE);
            linePriceGone.setVisibility(View.GONE);
        } else {
            lineProduct_PriceLy.setVisibility(View.GONE);
            linePriceGone.setVisibility(View.VISIBLE);
        }

    }
}
