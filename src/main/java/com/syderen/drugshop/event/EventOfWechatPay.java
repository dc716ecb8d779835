package com.syderen.drugshop.event;

/**
 * The outcome of a WeChat payment: 0 paid, -1 failed, -2 cancelled, -3 the order could not be placed with WeChat.
 */
public class EventOfWechatPay {
    public int resultCode;
}
