/*
 * Cycles a list of strings through a TextSwitcher whose two TextViews come from makeView, fading
 * between them. setResources resets to the first string, and setTextStillTime sets the delay.
 * Every change and every attach reschedules one posted Runnable, which advances index modulo the
 * list size and posts itself again. Nothing is posted while the delay is zero or less, fewer than
 * two strings exist, or the view is detached, and detaching removes any pending tick.
 */
package com.app.baseframe.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.syderen.ylyt.drugshop.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮换显示几行文字（粗体、大字）：setResources 显示第一行，
 * setTextStillTime 之后每隔这么多毫秒换下一行，循环显示。
 */
public class TextSwitchViewBoldBig extends TextSwitcher implements ViewSwitcher.ViewFactory {

    private final List<String> texts = new ArrayList<>();
    private int index;
    private long stillTime;

    /**
     * Self-rescheduling tick; with three strings the index runs 0, 1, 2, 0, and scheduleNext's
     * checks end the loop.
     */
    private final Runnable nextRunnable = new Runnable() {
        @Override
        public void run() {
            if (texts.size() > 1) {
                index = (index + 1) % texts.size();
                setText(texts.get(index));
            }
            scheduleNext();
        }
    };

    public TextSwitchViewBoldBig(Context context) {
        this(context, null);
    }

    public TextSwitchViewBoldBig(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFactory(this);
        setInAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
        setOutAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out));
    }

    /**
     * The switcher calls this for each of its two child views, so both share this styling.
     */
    @Override
    public View makeView() {
        TextView textView = new TextView(getContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setTextColor(getResources().getColor(R.color.bf_title_text));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        return textView;
    }

    public void setResources(List<String> list) {
        texts.clear();
        if (list != null) {
            texts.addAll(list);
        }
        index = 0;
        // setCurrentText shows the first string without animation; an empty list shows an empty
        // string.
        setCurrentText(texts.isEmpty() ? "" : texts.get(0));
        scheduleNext();
    }

    public void setTextStillTime(long time) {
        stillTime = time;
        scheduleNext();
    }

    private void scheduleNext() {
        // Removing first keeps at most one tick pending, so repeated calls never shorten the
        // interval.
        removeCallbacks(nextRunnable);
        if (stillTime > 0 && texts.size() > 1 && isAttachedToWindow()) {
            postDelayed(nextRunnable, stillTime);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleNext();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(nextRunnable);
        super.onDetachedFromWindow();
    }
}
