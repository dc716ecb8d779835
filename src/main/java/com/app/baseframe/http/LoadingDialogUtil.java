/*
 * Keeps at most one loading dialog, held in a shared instance. showLoadingDialog first closes any
 * dialog already open. It then builds a new one from bf_loading_dialog, with drawableRes spinning
 * once per second and the message text, and stores it so that closeLoadingDialog can dismiss it
 * later.
 */
package com.app.baseframe.http;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.syderen.ylyt.drugshop.R;

/**
 * The one loading dialog of the app: a turning picture and a message over the current screen.
 * Nothing is shown when the context is not a live activity.
 */
public class LoadingDialogUtil {

    private static final LoadingDialogUtil instance = new LoadingDialogUtil();
    private Dialog dialog;

    public static LoadingDialogUtil getInstance() {
        return instance;
    }

    public void showLoadingDialog(Context context, int drawableRes) {
        showLoadingDialog(context, context.getString(R.string.bf_loading), drawableRes);
    }

    public void showLoadingDialog(Context context, String msg, int drawableRes) {
        // Closing first keeps the single-field rule, so a second show never leaves an earlier
        // dialog on screen with nothing pointing to it.
        closeLoadingDialog();
        Activity activity = findActivity(context);
        // A Dialog needs a live activity window, and showing one on a finishing or destroyed
        // activity can throw BadTokenException, so in that case the call does nothing.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        Dialog loading = new Dialog(activity);
        loading.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loading.setContentView(R.layout.bf_loading_dialog);
        Window window = loading.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Outside taps do not close the dialog. The back key still can, because setCancelable is
        // left at its default.
        loading.setCanceledOnTouchOutside(false);
        ImageView image = loading.findViewById(R.id.bf_loading_img);
        image.setImageResource(drawableRes);
        // Turns from 0 to 360 degrees around the image centre (pivot 0.5, 0.5 of its own size),
        // taking 1000 ms per turn, repeated forever at constant speed.
        RotateAnimation turn = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        turn.setDuration(1000);
        turn.setRepeatCount(Animation.INFINITE);
        turn.setInterpolator(new LinearInterpolator());
        image.startAnimation(turn);
        TextView text = loading.findViewById(R.id.bf_loading_msg);
        text.setText(msg);
        loading.show();
        dialog = loading;
    }

    public void closeLoadingDialog() {
        Dialog loading = dialog;
        // The field is cleared before dismissing, so a later close does nothing even if this one
        // returns early.
        dialog = null;
        if (loading == null || !loading.isShowing()) {
            return;
        }
        Activity owner = findActivity(loading.getContext());
        // A dialog whose activity is already destroyed is left alone, since dismissing it then can
        // throw. A dialog whose context has no activity is still dismissed.
        if (owner == null || !owner.isDestroyed()) {
            loading.dismiss();
        }
    }

    private static Activity findActivity(Context context) {
        // Unwraps ContextWrapper layers until an Activity is found. An application context or any
        // other non-activity context gives null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
