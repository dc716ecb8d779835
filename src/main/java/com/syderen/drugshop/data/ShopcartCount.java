/*
 * Carries the results of a shopping-cart calculation: two float sums and a list of
 * ActivityOrderitem objects. Each is set and read through plain accessors, with no arithmetic done
 * inside.
 */
package com.syderen.drugshop.data;

import java.util.List;

/**辅助购物车计算的类*/
public class ShopcartCount {
    /**
     * The capitalised field name makes the setter parameter totalMoney differ only in case, so the
     * assignment in setTotalMoney needs no this. The accessors are still named getTotalMoney and
     * setTotalMoney.
     */
    private float TotalMoney;
    private List<ActivityOrderitem> activityOiList;

    public List<ActivityOrderitem> getActivityOiList() {
        return activityOiList;
    }

    public void setActivityOiList(List<ActivityOrderitem> activityOiList) {
        this.activityOiList = activityOiList;
    }

    public float getTotalOrderitemPrice() {
        return totalOrderitemPrice;
    }

    public void setTotalOrderitemPrice(float totalOrderitemPrice) {
        this.totalOrderitemPrice = totalOrderitemPrice;
    }

    private float totalOrderitemPrice;

    public float getTotalMoney() {
        return TotalMoney;
    }

    public void setTotalMoney(float totalMoney) {
        TotalMoney = totalMoney;
    }
}
