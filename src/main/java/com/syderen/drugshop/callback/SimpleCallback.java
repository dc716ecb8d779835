package com.syderen.drugshop.callback;

import android.util.Log;

/**
 * A request outcome; callers override the branch they care about, the other one is logged.
 */
public class SimpleCallback {
    private static final String TAG = "SimpleCallback";

    public void succcess(String data) {
        Log.d(TAG, "success: " + data);
    }

    public void failed(String msg) {
        Log.w(TAG, "failed: " + msg);
    }
}
