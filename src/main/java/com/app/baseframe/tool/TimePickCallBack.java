package com.app.baseframe.tool;

import java.util.Calendar;

public interface TimePickCallBack {

    /** The picked date. */
    void time(Calendar time);

    /** The "long-term" (长期) button was pressed instead of a date. */
    void changqi();
}
