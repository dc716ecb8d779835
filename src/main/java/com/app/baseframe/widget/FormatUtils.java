/*
 * Delegates size display to the platform Formatter, whose units and number style follow the
 * context's locale.
 */
package com.app.baseframe.widget;

import android.content.Context;
import android.text.format.Formatter;

public class FormatUtils {

    /**
     * 字节数转成 "1.2 MB" 这样的显示。
     */
    public static String formatSize(Context context, long bytes) {
        return Formatter.formatFileSize(context, bytes);
    }
}
