/*
 * Bundles two float totals, total and oriTotal, with a list of TbAdminBean objects through plain
 * accessors that store and return values unchanged. Both totals read 0 and the list null until
 * set.
 */
package com.syderen.drugshop.data;

import java.util.List;

public class ProductOrderBean {
    private float total;
    private float oriTotal;

    private List<TbAdminBean> admins;

    public float getTotal() {
        return total;
    }

    public void setTotal(float total) {
        this.total = total;
    }

    public List<TbAdminBean> getAdmins() {
        return admins;
    }

    public void setAdmins(List<TbAdminBean> admins) {
        this.admins = admins;
    }

    public float getOriTotal() {
        return oriTotal;
    }

    public void setOriTotal(float oriTotal) {
        this.oriTotal = oriTotal;
    }
}
