/*
 * Builds a rounded red count label and lays it over an existing view. The constructor styles and
 * hides the label, then rewraps the target. A non-clipping FrameLayout takes the target's slot and
 * layout params in its parent, and holds the target at full size with the badge on top. The
 * position and margin setters store their values and call applyPosition, which rebuilds gravity,
 * margins and translation from scratch each time.
 */
package com.app.baseframe.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 角标：把目标控件包进一个 FrameLayout（占用目标原来的位置和布局参数），
 * 在目标上面显示一个小圆形数字角标。创建后隐藏，show() 显示，hide() 隐藏。
 * 位置：1 左上，2 右上，3 左下，4 右下（边距为离开对应两边的距离）；
 * 5 以目标中心为基准，水平边距向右移、垂直边距向上移（边距取目标宽高的一半时落在目标右上角）。
 */
public class BadgeView extends AppCompatTextView {

    private static final int POSITION_TOP_LEFT = 1;
    private static final int POSITION_TOP_RIGHT = 2;
    private static final int POSITION_BOTTOM_LEFT = 3;
    private static final int POSITION_BOTTOM_RIGHT = 4;
    private static final int POSITION_CENTER = 5;

    /**
     * applyPosition treats any value outside 1 to 5 as top-right.
     */
    private int badgePosition = POSITION_TOP_RIGHT;
    private int horizontalMargin;
    private int verticalMargin;

    public BadgeView(Context context, View target) {
        super(context);
        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setGravity(Gravity.CENTER);
        setIncludeFontPadding(false);
        // Padding is 4 dp horizontally and 2 dp vertically; at density 2 that is 8 and 4 px.
        int padding = dp(4);
        setPadding(padding, padding / 2, padding, padding / 2);
        setMinWidth(dp(16));
        setMinHeight(dp(16));
        setBadgeBackgroundColor(Color.RED);
        // The badge stays hidden until show() is called, so a freshly attached badge takes no
        // space.
        setVisibility(View.GONE);
        attachTo(target);
    }

    private void attachTo(View target) {
        // The target must already sit in a ViewGroup. Its index and layout params are captured
        // before removal so the container takes exactly its place.
        ViewGroup parent = (ViewGroup) target.getParent();
        ViewGroup.LayoutParams targetParams = target.getLayoutParams();
        int index = parent.indexOfChild(target);
        parent.removeView(target);

        FrameLayout container = new FrameLayout(getContext());
        // Clipping is off so the badge still draws when margins or translation push it outside the
        // target.
        container.setClipChildren(false);
        container.setClipToPadding(false);
        parent.addView(container, index, targetParams);
        container.addView(target, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(this, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Only now does the badge have FrameLayout params, so this first applyPosition takes
        // effect. Before attachment, applyPosition returns at its null check.
        applyPosition();
    }

    public void setBadgeBackgroundColor(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // A radius of 8 dp is half the 16 dp minimum height, which rounds the ends of a one-digit
        // badge into a circle.
        drawable.setCornerRadius(dp(8));
        drawable.setColor(color);
        setBackground(drawable);
    }

    public void setBadgePosition(int position) {
        badgePosition = position;
        applyPosition();
    }

    public void setBadgeMargin(int horizontal, int vertical) {
        horizontalMargin = horizontal;
        verticalMargin = vertical;
        applyPosition();
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    private void applyPosition() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        if (lp == null) {
            return;
        }
        // Margins and translation are cleared first so that switching position keeps no offsets
        // from the previous case.
        lp.setMargins(0, 0, 0, 0);
        setTranslationX(0);
        setTranslationY(0);
        switch (badgePosition) {
            case POSITION_TOP_LEFT:
                lp.gravity = Gravity.LEFT | Gravity.TOP;
                lp.leftMargin = horizontalMargin;
                lp.topMargin = verticalMargin;
                break;
            case POSITION_BOTTOM_LEFT:
                lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
                lp.leftMargin = horizontalMargin;
                lp.bottomMargin = verticalMargin;
                break;
            case POSITION_BOTTOM_RIGHT:
                lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                lp.rightMargin = horizontalMargin;
                lp.bottomMargin = verticalMargin;
                break;
            case POSITION_CENTER:
                lp.gravity = Gravity.CENTER;
                // Translation, not margins, moves the centred badge. A positive vertical margin
                // moves it up.
                setTranslationX(horizontalMargin);
                setTranslationY(-verticalMargin);
                break;
            case POSITION_TOP_RIGHT:
            default:
                lp.gravity = Gravity.RIGHT | Gravity.TOP;
                lp.rightMargin = horizontalMargin;
                lp.topMargin = verticalMargin;
                break;
        }
        setLayoutParams(lp);
    }

    /**
     * Converts dp to pixels and truncates: 16 dp at density 2.75 gives 44 px.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
