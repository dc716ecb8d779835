package com.syderen.drugshop.pay;

/**
 * Told how a payment started by AlipayPay or BillPay ended.
 */
public interface IPayChangeListener {
    void paySuccess(String orderCode);

    void payFailed(String orderCode);

    void payCancel();
}
