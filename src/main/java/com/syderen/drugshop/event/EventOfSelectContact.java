package com.syderen.drugshop.event;

/**
 * A contact picked from the phone book for the address form.
 */
public class EventOfSelectContact {
    public String phoneNumber;
    public String contactName;
}
