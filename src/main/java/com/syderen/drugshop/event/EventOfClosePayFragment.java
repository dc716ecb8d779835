package com.syderen.drugshop.event;

/**
 * Asks the pay selection screen to close.
 */
public class EventOfClosePayFragment {
}
