/*
 * A Toolbar that inflates its own layout with left, title and right controls, and routes the
 * standard title setters to the inflated title view. Title and colour calls made before that
 * layout exists are parked in pending fields and applied at the end of the constructor.
 */
package com.app.baseframe.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.syderen.ylyt.drugshop.R;

/**
 * 标题栏：左侧返回按钮，居中标题，右侧文字按钮和图片按钮。
 * 标题和标题颜色可以在布局中用 Toolbar 自带的 app:title / app:titleTextColor 给出。
 */
public class EnjoyshopToolBar extends Toolbar {

    private ImageButton mLeftButton;
    private TextView mTitleView;
    private TextView mRightText;
    private ImageButton mRightButton;

    /**
     * Toolbar's own constructor may call setTitle or setTitleTextColor from XML attributes before
     * the views above exist. These fields must keep no initializer, because Java runs field
     * initializers after super() and would reset the values stored during it.
     */
    private CharSequence pendingTitle;
    private Integer pendingTitleColor;

    public EnjoyshopToolBar(Context context) {
        this(context, null);
    }

    public EnjoyshopToolBar(Context context, AttributeSet attrs) {
        // Uses the theme's toolbarStyle attribute as the default style.
        this(context, attrs, R.attr.toolbarStyle);
    }

    public EnjoyshopToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Zero content insets let the inflated layout reach both edges.
        setContentInsetsAbsolute(0, 0);
        LayoutInflater.from(context).inflate(R.layout.bf_toolbar, this, true);
        mLeftButton = findViewById(R.id.bf_toolbar_leftButton);
        mTitleView = findViewById(R.id.bf_toolbar_title);
        mRightText = findViewById(R.id.bf_toolbar_rightText);
        mRightButton = findViewById(R.id.bf_toolbar_rightButton);
        if (pendingTitle != null) {
            mTitleView.setText(pendingTitle);
        }
        if (pendingTitleColor != null) {
            mTitleView.setTextColor(pendingTitleColor);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        if (mTitleView == null) {
            pendingTitle = title;
        } else {
            mTitleView.setText(title);
        }
    }

    @Override
    public void setTitleTextColor(int color) {
        if (mTitleView == null) {
            pendingTitleColor = color;
        } else {
            mTitleView.setTextColor(color);
        }
    }

    public void setLeftButtonOnClickListener(View.OnClickListener listener) {
        mLeftButton.setOnClickListener(listener);
    }

    public void setLeftIcon() {
        mLeftButton.setVisibility(View.VISIBLE);
    }

    public void hideLeftIcon() {
        mLeftButton.setVisibility(View.GONE);
    }

    public void setLeftButtonColor(int color) {
        mLeftButton.setColorFilter(color);
    }

    /**
     * Setting text also makes the right text button visible.
     */
    public void setRightButtonText(String text) {
        mRightText.setText(text);
        mRightText.setVisibility(View.VISIBLE);
    }

    public void hideRightButtonText() {
        mRightText.setVisibility(View.GONE);
    }

    public void setRightButtonTextOnClickListener(View.OnClickListener listener) {
        mRightText.setOnClickListener(listener);
    }

    /**
     * Setting a listener is also what makes the right image button visible.
     */
    public void setmRightButtonOnClickListener(View.OnClickListener listener) {
        mRightButton.setOnClickListener(listener);
        mRightButton.setVisibility(View.VISIBLE);
    }
}
