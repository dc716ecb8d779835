/*
 * Bottom popup that shows an example picture with a title and an explanation, filled in by callers
 * through setContent after construction. A tap on the picture goes to the listener given to
 * setClickListener, if one has been set. The close button dismisses the popup. Unlike the other
 * popups here, it doesn't dim the activity behind it.
 */
package com.syderen.drugshop.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syderen.ylyt.drugshop.R;

/**
 * Bottom popup with an example picture, its title and the requirement text. A tap on the picture
 * goes to OnItemClickListener.
 */
public class ImageExamplePopup extends PopupWindow {
    private TextView titleTv, contentTv;
    private ImageView exampleImg;
    /**
     * Null until setClickListener is called.
     */
    private OnItemClickListener clickListener;

    public ImageExamplePopup(Context context) {
        super(context);
        View contentView = View.inflate(context, R.layout.imageexample_layout, null);
        setContentView(contentView);
        setBackgroundDrawable(new BitmapDrawable());
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.PopupWindow);

        titleTv = contentView.findViewById(R.id.imageExample_title);
        exampleImg = contentView.findViewById(R.id.imageExample_img);
        contentTv = contentView.findViewById(R.id.imageExample_content);
        exampleImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picture taps made before a listener is set are ignored.
                if (clickListener != null) {
                    clickListener.onImageClick();
                }
            }
        });
        contentView.findViewById(R.id.imageExample_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * drawableRes must be a drawable resource id. All three views are overwritten, so one popup
     * can be reused for several examples.
     */
    public void setContent(String title, int drawableRes, String content) {
        titleTv.setText(title);
        exampleImg.setImageResource(drawableRes);
        contentTv.setText(content);
    }

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnItemClickListener {
        void onImageClick();
    }
}
