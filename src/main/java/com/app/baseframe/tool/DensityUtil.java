/*
 * Converts dp to pixels with the screen density, rounding to the nearest pixel: 10 dp at density
 * 1.5 gives 15. It also reads the screen width in pixels.
 */
package com.app.baseframe.tool;

import android.content.Context;

public class DensityUtil {

    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
