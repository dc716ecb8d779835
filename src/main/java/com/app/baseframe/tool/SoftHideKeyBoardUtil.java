/*
 * Listens to every global layout of the activity's first content child. When the visible window
 * bottom has moved, it sets that child's height to end at the visible bottom, or back to
 * match_parent.
 */
package com.app.baseframe.tool;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Keeps the screen's content above the soft keyboard: while the keyboard is up, the content view
 * ends where the visible part of the window ends.
 */
public class SoftHideKeyBoardUtil {

    private final View content;
    /**
     * Last seen visible bottom. It starts at 0, so the first layout always gets through the early
     * return.
     */
    private int visibleBottomBefore;

    public static void assistActivity(Activity activity) {
        new SoftHideKeyBoardUtil(activity);
    }

    private SoftHideKeyBoardUtil(Activity activity) {
        ViewGroup frame = activity.findViewById(android.R.id.content);
        content = frame.getChildAt(0);
        // With an empty content frame no listener is added and the helper does nothing.
        if (content == null) {
            return;
        }
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resizeContent();
            }
        });
    }

    private void resizeContent() {
        Rect visible = new Rect();
        content.getWindowVisibleDisplayFrame(visible);
        if (visible.bottom == visibleBottomBefore) {
            return;
        }
        visibleBottomBefore = visible.bottom;
        int rootHeight = content.getRootView().getHeight();
        ViewGroup.LayoutParams params = content.getLayoutParams();
        // The keyboard counts as open when it hides more than a quarter of the root. Example: root
        // 2000 and visible bottom 1200 hide 800, which is more than 500, so with the content top
        // at 100 its height becomes 1100.
        if (rootHeight - visible.bottom > rootHeight / 4) {
            int[] location = new int[2];
            content.getLocationOnScreen(location);
            params.height = visible.bottom - location[1];
        } else {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        content.requestLayout();
    }
}
