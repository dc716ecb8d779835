package com.syderen.drugshop.event;

/**
 * Asks the home product lists to reload.
 */
public class EventofUpdataHome {
}
