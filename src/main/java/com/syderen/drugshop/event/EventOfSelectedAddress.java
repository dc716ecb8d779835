package com.syderen.drugshop.event;

import com.syderen.drugshop.data.AddressBean;

/**
 * The delivery address chosen in the address list.
 */
public class EventOfSelectedAddress {
    public AddressBean addressBean;
}
