/*
 * A modal message dialog with one OK button, built from a layout resource; the listener may be
 * null.
 */
package com.app.baseframe.widget;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.syderen.ylyt.drugshop.R;

/**
 * 提示对话框：一段说明文字和一个“确定”按钮，点确定关闭对话框并回调 onOkClick()。
 */
public class CakeResolveDialog extends AppCompatDialog {

    public interface OnOkListener {
        void onOkClick();
    }

    public CakeResolveDialog(Context context, String message, final OnOkListener listener) {
        super(context);
        // This must run before setContentView, because a window feature cannot be requested once
        // content is set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.bf_cake_resolve_dialog);
        setCanceledOnTouchOutside(false);
        TextView msgTv = findViewById(R.id.bf_resolve_msg);
        msgTv.setText(message);
        findViewById(R.id.bf_resolve_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs with this dialog already dismissed.
                dismiss();
                if (listener != null) {
                    listener.onOkClick();
                }
            }
        });
    }
}
