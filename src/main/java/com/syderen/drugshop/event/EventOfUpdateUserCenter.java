package com.syderen.drugshop.event;

/**
 * Asks the user centre to reload.
 */
public class EventOfUpdateUserCenter {
}
