/*
 * Shows a single image in a full-width popup with a close button that dismisses it. The
 * constructor inflates the layout and finds the views; setImgDrawable then puts the image into
 * them.
 */
package com.syderen.drugshop.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.syderen.ylyt.drugshop.R;

public class ImageShowPopup extends PopupWindow {
    private Context mContext;
    private ImageView imageshow;
    private ImageView imageshowClose;

    public ImageShowPopup(Context mContext) {
        super(mContext);
        this.mContext=mContext;
        initView();
    }

    /**
     * Works only after initView has found imageshow, which the constructor guarantees.
     */
    public void  setImgDrawable(Drawable drawable){
        imageshow.setImageDrawable(drawable);
    }

    private void initView(){
        View contentView=View.inflate(mContext,R.layout.imageshow_layout,null);
        setContentView(contentView);
        setBackgroundDrawable(new BitmapDrawable());

        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // The height is the display height times 0.92, truncated to an int: a 2000-pixel display
        // gives 1840.
        setHeight((int) (wm.getDefaultDisplay().getHeight()*0.92));
        setFocusable(true);
        if (Build.VERSION.SDK_INT >= 3.0) {
            setClippingEnabled(false);
            setOutsideTouchable(false);
        }
        setAnimationStyle(R.style.popwindow_anim);

        imageshow=(ImageView)contentView.findViewById(R.id.imageshow);
        imageshowClose=(ImageView)contentView.findViewById(R.id.imageshowClose);

        imageshowClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               dismiss();
            }
        });
    }
}
