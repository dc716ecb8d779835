/*
 * Wraps an Android CountDownTimer and writes the remaining time to a TextView on each tick.
 * remainingMillis is updated on every tick, so cancel followed by start resumes from the last
 * tick. showTime keeps any text placed before the previously shown time.
 */
package com.app.baseframe.widget;

import android.os.CountDownTimer;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * 倒计时：按给定格式把剩余时间显示在 TextView 上（格式按 UTC 计算，"mm:ss" 即剩余的分:秒），
 * 结束时回调 timeFinish()。调用方在时间前面加的文字（如 "剩余："）在每次刷新时保留。
 * cancel() 之后再 start() 从剩下的时间继续。
 */
public class CountDownTimerView {

    private final long interval;
    private final SimpleDateFormat format;
    private final TextView textView;
    private long remainingMillis;
    private String shownTime;
    private CountDownTimer timer;
    private countDownTimerListener listener;

    public interface countDownTimerListener {
        void timeFinish();
    }

    public CountDownTimerView(long millisInFuture, long countDownInterval, SimpleDateFormat format, TextView textView) {
        this.remainingMillis = millisInFuture;
        this.interval = countDownInterval;
        this.format = format;
        // The formatter passed in is switched to UTC, so 125000 ms remaining prints as "02:05"
        // with "mm:ss" in any device time zone.
        this.format.setTimeZone(TimeZone.getTimeZone("UTC"));
        this.textView = textView;
    }

    public void setCountDownTimerListener(countDownTimerListener listener) {
        this.listener = listener;
    }

    public void start() {
        // Starting again cancels any running timer first, so two timers never write to the same
        // view.
        cancel();
        showTime(remainingMillis);
        timer = new CountDownTimer(remainingMillis, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                remainingMillis = millisUntilFinished;
                showTime(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                remainingMillis = 0;
                showTime(0);
                if (listener != null) {
                    listener.timeFinish();
                }
            }
        };
        timer.start();
    }

    public void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void showTime(long millis) {
        String time = format.format(new Date(millis));
        String current = textView.getText().toString();
        String prefix = "";
        // The prefix is whatever comes before the previously shown time: "剩余：05:00" after "05:00"
        // keeps "剩余：". On the first call there is no previous time, so the whole text is replaced.
        if (shownTime != null && current.endsWith(shownTime)) {
            prefix = current.substring(0, current.length() - shownTime.length());
        }
        shownTime = time;
        textView.setText(prefix + time);
    }
}
