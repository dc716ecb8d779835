/*
 * Holds one after-sale request tied to a single order line, with a refund amount and a status
 * string. exRefundList nests further requests of the same type, so one request can carry others
 * beneath it. Getters and setters only.
 */
package com.syderen.drugshop.data;

import java.util.List;

/**
 * An after-sale request for one order line; type 0 return and refund, 1 refund only.
 */
public class RefundBean {
    private int id;
    /**
     * The class stores any int here without checking it.
     */
    private int type;
    /**
     * A float amount; nothing here checks it against the order line's prices.
     */
    private float refundamount;
    private String status;
    private OrderItemBean orderitem;
    private List<RefundBean> exRefundList;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public float getRefundamount() {
        return refundamount;
    }

    public void setRefundamount(float refundamount) {
        this.refundamount = refundamount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public OrderItemBean getOrderitem() {
        return orderitem;
    }

    public void setOrderitem(OrderItemBean orderitem) {
        this.orderitem = orderitem;
    }

    public List<RefundBean> getExRefundList() {
        return exRefundList;
    }

    public void setExRefundList(List<RefundBean> exRefundList) {
        this.exRefundList = exRefundList;
    }
}
