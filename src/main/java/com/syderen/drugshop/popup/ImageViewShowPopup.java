/*
 * Full-screen popup that shows one picture loaded from a URL with Glide. setImageView starts the
 * load, and a tap on the picture closes the popup.
 */
package com.syderen.drugshop.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.bumptech.glide.Glide;
import com.syderen.ylyt.drugshop.R;

/**
 * Full-screen popup showing one server picture; a tap closes it.
 */
public class ImageViewShowPopup extends PopupWindow {
    private Context mContext;
    private ImageView imageView;

    public ImageViewShowPopup(Context context) {
        super(context);
        this.mContext = context;
        View contentView = View.inflate(mContext, R.layout.imageviewshow_layout, null);
        setContentView(contentView);
        setBackgroundDrawable(new BitmapDrawable());
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // With clipping turned off, the window may extend past the screen edges, so a full-screen
        // popup can cover the status bar area as well.
        setClippingEnabled(false);
        setAnimationStyle(R.style.popwindow_anim);
        imageView = contentView.findViewById(R.id.imageViewShow_img);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setImageView(String imageUrl) {
        // The load runs asynchronously and is bound to mContext through Glide.with. The picture
        // can appear after the popup is already showing.
        Glide.with(mContext).load(imageUrl).into(imageView);
    }
}
