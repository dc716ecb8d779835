package com.syderen.drugshop.data;

/**
 * The cart lines one promotion applies to, as countShopcart reports them; the app reads nothing
 * from it.
 */
public class ActivityOrderitem {
}
