package com.syderen.drugshop.event;

/**
 * Asks the order lists to reload.
 */
public class EventOfUpdateOrderList {
}
