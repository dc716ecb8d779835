package com.syderen.drugshop.callback;

/**
 * The outcome of checking an order's payment with the server.
 */
public interface DesPayCallback {
    void onResult(int code, String orderCode, String msg);
}
