/*
 * Event object whose only data is the public changeState string.
 */
package com.syderen.drugshop.event;

public class EventOfUpdateOrder {
    public String changeState;
}
