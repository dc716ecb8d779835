package com.syderen.drugshop.event;

/**
 * Asks the product detail screen to refresh its cart count.
 */
public class EventOfDetailCartNum {
}
