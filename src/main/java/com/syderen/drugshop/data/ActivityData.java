package com.syderen.drugshop.data;

import java.io.Serializable;
import java.util.List;

/**
 * A promotion: its limited-time price sections (activityDiscountList) and its full-reduction
 * rules (activityFullList). activitytype values of products name the kind they take part in.
 */
public class ActivityData implements Serializable {
    public static final String DISCOUNT = "discount";
    public static final String FULLREDUCTION = "fullreduction";

    private int id;
    private String activityname;
    private List<ActivityDiscount> activityDiscountList;
    private List<ActivityFullreduction> activityFullList;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getActivityname() {
        return activityname;
    }

    public void setActivityname(String activityname) {
        this.activityname = activityname;
    }

    public List<ActivityDiscount> getActivityDiscountList() {
        return activityDiscountList;
    }

    public void setActivityDiscountList(List<ActivityDiscount> activityDiscountList) {
        this.activityDiscountList = activityDiscountList;
    }

    public List<ActivityFullreduction> getActivityFullList() {
        return activityFullList;
    }

    public void setActivityFullList(List<ActivityFullreduction> activityFullList) {
        this.activityFullList = activityFullList;
    }

    /**
     * The rule texts of the full-reduction rules, joined by "，"; empty when there are none.
     */
    public String getFullDesContent() {
        StringBuilder des = new StringBuilder();
        if (activityFullList != null) {
            for (ActivityFullreduction fullreduction : activityFullList) {
                if (des.length() > 0) {
                    des.append("，");
                }
                des.append(fullreduction.getFullDesContent());
            }
        }
        return des.toString();
    }
}
