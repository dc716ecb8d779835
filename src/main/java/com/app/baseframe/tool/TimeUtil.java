package com.app.baseframe.tool;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;

import com.syderen.ylyt.drugshop.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TimeUtil {

    /** The time in milliseconds of date written in pattern, or 0 when it does not parse. */
    public static long getStringToDate(String date, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(date).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    /**
     * Date picker opened on year/month (0-based)/day. mode "day" picks a day. With longTerm, a
     * 长期 button answers changqi() instead of a date.
     */
    public static void showDatePicker(Activity activity, String mode, int year, int month, int day,
                                      boolean longTerm, final TimePickCallBack callBack) {
        DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int y, int m, int d) {
                Calendar time = Calendar.getInstance();
                time.clear();
                time.set(y, m, d);
                callBack.time(time);
            }
        }, year, month, day);
        if (longTerm) {
            dialog.setButton(DialogInterface.BUTTON_NEUTRAL, activity.getString(R.string.bf_longterm),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            callBack.changqi();
                        }
                    });
        }
        dialog.show();
    }
}
