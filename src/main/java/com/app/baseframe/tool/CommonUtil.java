/*
 * Gathers unrelated static helpers that share no state; each works only from its arguments and the
 * platform calls it makes. Two checked exceptions, a missing MD5 algorithm and the app's own
 * package not being found, are rethrown as IllegalStateException instead of being returned as a
 * value.
 */
package com.app.baseframe.tool;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class CommonUtil {

    /**
     * The request code sent with every permission request. The activity's
     * onRequestPermissionsResult receives it back.
     */
    private static final int PERMISSION_REQUEST = 1;
    /**
     * Mobile numbers are 1, a digit from 3 to 9, then nine more digits, such as 13812345678.
     * Landlines are 0 plus two or three digits, an optional hyphen, then seven or eight digits,
     * such as 010-12345678.
     */
    private static final Pattern PHONE = Pattern.compile("^(1[3-9]\\d{9}|0\\d{2,3}-?\\d{7,8})$");

    /** Dims the window behind a popup: 1 is clear, lower is darker. */
    public static void bgAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Changes the opacity of the whole window. Calling again with 1 makes it fully opaque
        // again.
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

    /** Asks for those of the permissions that are not granted yet. */
    public static void checkPermission(Activity activity, String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // When everything is already granted, nothing is requested, so no dialog appears and no
        // result callback arrives.
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), PERMISSION_REQUEST);
        }
    }

    /** The lowercase hex MD5 of the UTF-8 bytes of text. */
    public static String convertMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns a signed byte such as -1 into 255, printed as ff. Every
                // byte gives two digits, 32 in all.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The price rounded half up to 2 decimals. */
    public static float formatPrice2(float price) {
        return formatScale2(price);
    }

    /** The value rounded half up to 2 decimals. */
    public static float formatScale2(float value) {
        // Goes through Float.toString so that the decimal as printed is rounded, not the binary
        // float value. 2.675f becomes "2.675" and rounds to 2.68, where new BigDecimal(2.675f)
        // would give 2.67. The result is a float again, so it is the nearest float to that value.
        return new BigDecimal(Float.toString(value)).setScale(2, RoundingMode.HALF_UP).floatValue();
    }

    public static int getVersionCode(Context context) {
        return packageInfo(context).versionCode;
    }

    public static String getVersionName(Context context) {
        return packageInfo(context).versionName;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean isDestroy(Activity activity) {
        // Null counts as destroyed, so a getActivity() result can be passed straight in.
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /** A mainland mobile number (11 digits) or a landline with its area code. */
    public static boolean isPhoneNumberValid(String phone) {
        // Surrounding spaces are trimmed before matching, and null gives false.
        return phone != null && PHONE.matcher(phone.trim()).matches();
    }
}
