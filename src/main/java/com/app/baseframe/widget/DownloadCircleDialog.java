/*
 * A non-cancelable progress dialog whose setters marshal updates to the main thread, so a download
 * worker can call them directly; progress is clamped to 0 to 100.
 */
package com.app.baseframe.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.syderen.ylyt.drugshop.R;

/**
 * 下载进度对话框：进度条、百分比和一行提示文字。可以在任何线程调用 setMsg / setProgress。
 */
public class DownloadCircleDialog extends AppCompatDialog {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ProgressBar progressBar;
    private final TextView percentTv;
    private final TextView msgTv;

    public DownloadCircleDialog(Activity activity) {
        super(activity);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.bf_download_dialog);
        // Neither back nor an outside touch closes it; the owner must dismiss it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        progressBar = findViewById(R.id.bf_download_progress);
        percentTv = findViewById(R.id.bf_download_percent);
        msgTv = findViewById(R.id.bf_download_msg);
    }

    public void setMsg(final String msg) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                msgTv.setText(msg);
            }
        });
    }

    public void setProgress(int progress) {
        // Out-of-range values are clamped: 130 shows 100% and -5 shows 0%.
        final int value = Math.max(0, Math.min(100, progress));
        runOnMain(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(value);
                percentTv.setText(value + "%");
            }
        });
    }

    private void runOnMain(Runnable runnable) {
        // On the main thread the update runs at once. From other threads it is posted, so it runs
        // later, in posting order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
