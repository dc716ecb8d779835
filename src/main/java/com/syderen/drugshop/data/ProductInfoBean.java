/*
 * Holds one product as the shop lists it, plus helpers that turn its fields into what screens
 * show. getDiscountPrice and getActivityTitleDes both apply a promotion only when activityid is
 * non-zero, activitytype matches, and the matching section or rule object is set. When those
 * checks fail, the normal price and an empty label result. getSyntheticalName and getVisStock read
 * app resources through a Context, so their results depend on the build's companyName and
 * checkStock values. glideProductImage builds a server URL from an image file name and loads it
 * with Glide.
 */
package com.syderen.drugshop.data;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.syderen.ylyt.drugshop.R;

import java.io.Serializable;
import java.util.List;

/**
 * A product as the shop lists it. promoteprice is the normal selling price, originalprice the list
 * price, costprice the earlier price the grid compares with, activityprice the price during a
 * limited-time (DISCOUNT) promotion. Pictures are file names under DataUtil.PRODUCTPATH.
 */
public class ProductInfoBean implements Serializable {
    private int id;
    private int cid;
    private int state;
    private int sale;
    private int stock;
    private int favoriteState;
    /**
     * Stored only; none of the methods here limits quantities with it.
     */
    private int discountMaxBuyNumber;
    /**
     * 0 means no promotion to both getDiscountPrice and getActivityTitleDes; any other value lets
     * activitytype decide.
     */
    private int activityid;
    /**
     * Compared with equals against ActivityData.DISCOUNT and FULLREDUCTION, so spelling and case
     * must match exactly; null matches neither.
     */
    private String activitytype;
    private float promoteprice;
    private float costprice;
    private float originalprice;
    /**
     * Returned by getDiscountPrice only when the DISCOUNT check passes; otherwise these methods
     * ignore it.
     */
    private float activityprice;
    private String name;
    private String norms;
    private String packnorms;
    private String productionarea;
    private String productioncompany;
    private String category;
    private String company;
    private String remarks;
    private String standard;
    private boolean hasExchange;
    /**
     * File names, not URLs; the first entry is what getFirstProductImageName returns.
     */
    private List<String> productSingleImageNames;
    private List<String> productDetailImageNames;
    private TbAdminBean tbAdmin;
    private ActivityDiscount activityDiscount;
    private ActivityFullreduction activityFullreduction;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getSale() {
        return sale;
    }

    public void setSale(int sale) {
        this.sale = sale;
    }

    public int getStock() {
        return stock;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public int getFavoriteState() {
        return favoriteState;
    }

    public void setFavoriteState(int favoriteState) {
        this.favoriteState = favoriteState;
    }

    public int getDiscountMaxBuyNumber() {
        return discountMaxBuyNumber;
    }

    public void setDiscountMaxBuyNumber(int discountMaxBuyNumber) {
        this.discountMaxBuyNumber = discountMaxBuyNumber;
    }

    public int getActivityid() {
        return activityid;
    }

    public void setActivityid(int activityid) {
        this.activityid = activityid;
    }

    public String getActivitytype() {
        return activitytype;
    }

    public void setActivitytype(String activitytype) {
        this.activitytype = activitytype;
    }

    public float getPromoteprice() {
        return promoteprice;
    }

    public void setPromoteprice(float promoteprice) {
        this.promoteprice = promoteprice;
    }

    public float getCostprice() {
        return costprice;
    }

    public void setCostprice(float costprice) {
        this.costprice = costprice;
    }

    /**
     * Returns a boxed Float while the field and setter use float, so the value is autoboxed on
     * each call and is never null.
     */
    public Float getOriginalprice() {
        return originalprice;
    }

    public void setOriginalprice(float originalprice) {
        this.originalprice = originalprice;
    }

    public float getActivityprice() {
        return activityprice;
    }

    public void setActivityprice(float activityprice) {
        this.activityprice = activityprice;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNorms() {
        return norms;
    }

    public void setNorms(String norms) {
        this.norms = norms;
    }

    public String getPacknorms() {
        return packnorms;
    }

    public void setPacknorms(String packnorms) {
        this.packnorms = packnorms;
    }

    public String getProductionarea() {
        return productionarea;
    }

    public void setProductionarea(String productionarea) {
        this.productionarea = productionarea;
    }

    public String getProductioncompany() {
        return productioncompany;
    }

    public void setProductioncompany(String productioncompany) {
        this.productioncompany = productioncompany;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getStandard() {
        return standard;
    }

    public void setStandard(String standard) {
        this.standard = standard;
    }

    public boolean isHasExchange() {
        return hasExchange;
    }

    public void setHasExchange(boolean hasExchange) {
        this.hasExchange = hasExchange;
    }

    public List<String> getProductSingleImageNames() {
        return productSingleImageNames;
    }

    public void setProductSingleImageNames(List<String> productSingleImageNames) {
        this.productSingleImageNames = productSingleImageNames;
    }

    public List<String> getProductDetailImageNames() {
        return productDetailImageNames;
    }

    public void setProductDetailImageNames(List<String> productDetailImageNames) {
        this.productDetailImageNames = productDetailImageNames;
    }

    public TbAdminBean getTbAdmin() {
        return tbAdmin;
    }

    public void setTbAdmin(TbAdminBean tbAdmin) {
        this.tbAdmin = tbAdmin;
    }

    public ActivityDiscount getActivityDiscount() {
        return activityDiscount;
    }

    public void setActivityDiscount(ActivityDiscount activityDiscount) {
        this.activityDiscount = activityDiscount;
    }

    public ActivityFullreduction getActivityFullreduction() {
        return activityFullreduction;
    }

    public void setActivityFullreduction(ActivityFullreduction activityFullreduction) {
        this.activityFullreduction = activityFullreduction;
    }

    /**
     * A null or empty name gives a null URL. Otherwise the URL is the serverurl string resource,
     * then DataUtil.PRODUCTPATH, then the name, joined with no separator added between them.
     * Placeholder and error are both productdefaults, so a null URL or a failed load shows that
     * same image.
     */
    public static void glideProductImage(Context context, String imageName, ImageView imageView) {
        String url = TextUtils.isEmpty(imageName) ? null
                : context.getResources().getString(R.string.serverurl) + DataUtil.PRODUCTPATH + imageName;
        Glide.with(context).load(url).placeholder(R.drawable.productdefaults)
                .error(R.drawable.productdefaults).into(imageView);
    }

    /**
     * The display name: the production area before the name, or the plain name for the company
     * whose screens show name and unit apart.
     */
    public String getSyntheticalName(Context context) {
        // A substring test on the companyName resource: any company name containing that text
        // takes the plain-name branch. An empty or null productionarea takes it too, which avoids
        // a leading space. For example, area "X" with name "Y" gives "X Y"; a null name with a set
        // area gives "X null".
        if (context.getResources().getString(R.string.companyName).contains("汇中州")
                || TextUtils.isEmpty(productionarea)) {
            return name;
        }
        return productionarea + " " + name;
    }

    /**
     * The stock the buyer may order against; unlimited when the shop does not check stock.
     */
    public int getVisStock(Context context) {
        // checkStock is a boolean resource fixed per build. When it is true, a negative stock is
        // clamped, so -3 gives 0 and 12 gives 12. When it is false, Integer.MAX_VALUE stands for
        // no limit, and adding to it wraps to a negative int.
        if (context.getResources().getBoolean(R.bool.checkStock)) {
            return Math.max(stock, 0);
        }
        return Integer.MAX_VALUE;
    }

    public String getFirstProductImageName() {
        // Returns null for a null or empty list instead of throwing; a null name passed to
        // glideProductImage shows the default image.
        if (productSingleImageNames == null || productSingleImageNames.isEmpty()) {
            return null;
        }
        return productSingleImageNames.get(0);
    }

    /**
     * The price to pay: the limited-time price while a DISCOUNT promotion applies, else the normal
     * price.
     */
    public float getDiscountPrice() {
        // All three parts must hold. With type DISCOUNT but activityDiscount null, promoteprice is
        // returned. For example, activityid 5, type DISCOUNT, section set, activityprice 8.5 and
        // promoteprice 10 give 8.5; the same product with activityid 0 gives 10. The section's
        // enddate is not compared with the current time here.
        if (activityid != 0 && ActivityData.DISCOUNT.equals(activitytype) && activityDiscount != null) {
            return activityprice;
        }
        return promoteprice;
    }

    /**
     * The label of the promotion the product takes part in: "限时特价" or the full-reduction rule;
     * empty when none applies.
     */
    public String getActivityTitleDes() {
        // Uses the same DISCOUNT test as getDiscountPrice, so the label and the price agree on
        // whether the limited-time price applies.
        if (activityid != 0 && ActivityData.DISCOUNT.equals(activitytype) && activityDiscount != null) {
            return "限时特价";
        }
        // The text comes from ActivityFullreduction.getFullDesContent: a byNumber rule with
        // fullvalue 5 and reducevalue 8 gives "满5件打8折", and another aftype falls back to the
        // activity name.
        if (activityid != 0 && ActivityData.FULLREDUCTION.equals(activitytype) && activityFullreduction != null) {
            return activityFullreduction.getFullDesContent();
        }
        return "";
    }
}
