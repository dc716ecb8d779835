package com.syderen.drugshop.event;

/**
 * Asks the main screen to reload the cart count.
 */
public class EventOfUpdateCartNum {
}
