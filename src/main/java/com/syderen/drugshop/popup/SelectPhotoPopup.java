/*
 * Bottom popup offering to take a photo, pick one from the album, or cancel, and passing the
 * choice to an onSelectClickListener. Each button first dismisses, which also restores the
 * activity's alpha, and only then calls the listener, so whatever the listener opens starts with
 * the popup already closed. An IOException from takePhotoClick is caught here and shown as a
 * "cannot open camera" toast.
 */
package com.syderen.drugshop.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.app.baseframe.tool.CommonUtil;
import com.syderen.ylyt.drugshop.R;

import java.io.IOException;

/**
 * Bottom popup offering 拍照 / 从相册选择 / 取消. It dims the activity while shown.
 */
public class SelectPhotoPopup extends PopupWindow {
    private Context mContext;
    private onSelectClickListener selectClickListener;

    public SelectPhotoPopup(Context context, onSelectClickListener listener) {
        super(context);
        this.mContext = context;
        this.selectClickListener = listener;
        View contentView = View.inflate(mContext, R.layout.selectphoto_layout, null);
        setContentView(contentView);
        setBackgroundDrawable(new BitmapDrawable());
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.PopupWindow);
        // Half alpha on the host activity. The overridden dismiss sets it back to 1.
        CommonUtil.bgAlpha((Activity) mContext, 0.5f);

        TextView takePhoto = contentView.findViewById(R.id.selectPhoto_take);
        TextView selectPhoto = contentView.findViewById(R.id.selectPhoto_album);
        TextView cancel = contentView.findViewById(R.id.selectPhoto_cancel);
        takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the callback undoes the dimming even when the callback throws.
                dismiss();
                try {
                    selectClickListener.takePhotoClick();
                } catch (IOException e) {
                    // Only IOException is caught. By this point the popup is already gone, so the
                    // toast is the only feedback.
                    Toast.makeText(mContext, "无法打开相机", Toast.LENGTH_SHORT).show();
                }
            }
        });
        selectPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                selectClickListener.selectPhotoClick();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        CommonUtil.bgAlpha((Activity) mContext, 1f);
    }

    public interface onSelectClickListener {
        /**
         * May throw IOException. The popup shows it as a toast instead of passing it on.
         */
        void takePhotoClick() throws IOException;

        void selectPhotoClick();
    }
}
