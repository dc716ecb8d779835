package com.syderen.drugshop.event;

import android.app.Activity;

/**
 * Asks the main screen to show the home tab; currentActivity is the screen that asked, closed
 * unless it is the main screen itself.
 */
public class EventOfBackHome {
    public Activity currentActivity;
}
