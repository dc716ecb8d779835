/*
 * Builds and shows the user agreement and privacy consent dialog through chained setters that each
 * return the same instance. `create` reads the text fields once, fills the layout, wires four
 * clickable texts to the listener and shows the dialog. The dialog cannot be cancelled, and none
 * of its clicks close it, so the listener decides when to call `dismiss`.
 */
package com.syderen.drugshop.view;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.syderen.ylyt.drugshop.R;

/**
 * 用户协议与隐私政策确认弹窗，空字符串的文字使用默认内容
 */
public class PrivateDialog {
    private String message;
    private String sure;
    private String cancle;
    private OnTipItemClickListener onTipItemClickListener;
    private Dialog dialog;

    /**
     * Returns a new instance on every call, so no settings carry over between dialogs.
     */
    public static PrivateDialog getInstace() {
        return new PrivateDialog();
    }

    public PrivateDialog message(String message) {
        this.message = message;
        return this;
    }

    public PrivateDialog sure(String sure) {
        this.sure = sure;
        return this;
    }

    public PrivateDialog cancle(String cancle) {
        this.cancle = cancle;
        return this;
    }

    public PrivateDialog setOnTipItemClickListener(OnTipItemClickListener onTipItemClickListener) {
        this.onTipItemClickListener = onTipItemClickListener;
        return this;
    }

    /**
     * The message, sure and cancle texts must be set before this call because they are read only
     * here. The listener, however, is read at click time, so setting it afterwards still takes
     * effect.
     */
    public PrivateDialog create(Activity activity) {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.privatedialog_layout);
        // Back and outside touches do not close it; only `dismiss()` does.
        dialog.setCancelable(false);
        TextView messageTv = (TextView) dialog.findViewById(R.id.private_message);
        TextView userTv = (TextView) dialog.findViewById(R.id.private_user);
        TextView termsTv = (TextView) dialog.findViewById(R.id.private_terms);
        TextView sureTv = (TextView) dialog.findViewById(R.id.private_sure);
        TextView cancleTv = (TextView) dialog.findViewById(R.id.private_cancle);
        String appName = activity.getResources().getString(R.string.app_name);
        // The default message is the `private_message` string formatted with the app name as its
        // argument.
        messageTv.setText(TextUtils.isEmpty(message) ? activity.getResources().getString(R.string.private_message, appName) : message);
        // Null or empty button texts keep the layout's own text.
        if (!TextUtils.isEmpty(sure)) sureTv.setText(sure);
        if (!TextUtils.isEmpty(cancle)) cancleTv.setText(cancle);
        userTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTipItemClickListener != null) onTipItemClickListener.userClick();
            }
        });
        termsTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTipItemClickListener != null) onTipItemClickListener.termsClick();
            }
        });
        sureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTipItemClickListener != null) onTipItemClickListener.sureClick();
            }
        });
        cancleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTipItemClickListener != null) onTipItemClickListener.cancleClick();
            }
        });
        dialog.show();
        return this;
    }

    /**
     * Does nothing before `create` has run or once the dialog is already closed.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * One callback for each of the four clickable texts; a null listener makes every click a
     * no-op.
     */
    public interface OnTipItemClickListener {
        void userClick();

        void termsClick();

        void cancleClick();

        void sureClick();
    }
}
