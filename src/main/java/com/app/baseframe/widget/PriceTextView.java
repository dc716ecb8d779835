/*
 * A TextView that writes prices as "¥" followed by a two-decimal number, using one shared
 * formatter.
 */
package com.app.baseframe.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Locale;

/**
 * 价格文本：显示为 "¥" 加两位小数的价格。
 */
public class PriceTextView extends AppCompatTextView {

    private static final String PRICE_SIGN = "¥";

    public PriceTextView(Context context) {
        super(context);
    }

    public PriceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PriceTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPriceText(float price) {
        setText(PRICE_SIGN + formatPrice(price));
    }

    /**
     * 字符串价格按数字格式化；不是数字时原样显示在 "¥" 后面。
     */
    public void setPriceText(String price) {
        // A null price shows just "¥".
        if (price == null) {
            setText(PRICE_SIGN);
            return;
        }
        try {
            // Surrounding spaces are trimmed before parsing, so " 3 " shows "¥3.00". Text that
            // does not parse is shown unchanged after the sign.
            setPriceText(Float.parseFloat(price.trim()));
        } catch (NumberFormatException e) {
            setText(PRICE_SIGN + price);
        }
    }

    public void setPriceTextWithDes(String des, float price) {
        setText(des + PRICE_SIGN + formatPrice(price));
    }

    private static String formatPrice(float price) {
        // Locale.US fixes the decimal point as ".". For example, 12.5 gives "12.50" and 3.456
        // rounds to "3.46".
        return String.format(Locale.US, "%.2f", price);
    }
}
