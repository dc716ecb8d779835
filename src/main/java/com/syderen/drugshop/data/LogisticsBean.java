package com.syderen.drugshop.data;

import java.io.Serializable;

/**
 * A store's free-shipping rule: the order amount for free shipping, and the lower amount that
 * applies while the promotion period (actionDate) is on.
 */
public class LogisticsBean implements Serializable {
    private float defaultamount;
    private float intervalamount;
    private boolean actionDate;
    private String remarks;

    public float getDefaultamount() {
        return defaultamount;
    }

    public void setDefaultamount(float defaultamount) {
        this.defaultamount = defaultamount;
    }

    public float getIntervalamount() {
        return intervalamount;
    }

    public void setIntervalamount(float intervalamount) {
        this.intervalamount = intervalamount;
    }

    public boolean isActionDate() {
        return actionDate;
    }

    public void setActionDate(boolean actionDate) {
        this.actionDate = actionDate;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
