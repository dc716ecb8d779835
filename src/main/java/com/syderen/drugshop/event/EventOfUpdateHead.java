package com.syderen.drugshop.event;

/**
 * Tells that the user's avatar changed.
 */
public class EventOfUpdateHead {
}
