/*
 * Bottom popup that shows a title over a list of strings supplied by the caller. A tap on a row
 * passes its text and index to onTypeSelect and closes the popup; cancel just closes it. The
 * activity is dimmed from construction until dismiss restores it, so the context must be an
 * Activity.
 */
package com.syderen.drugshop.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.baseframe.tool.CommonUtil;
import com.syderen.ylyt.drugshop.R;

import java.util.List;

/**
 * Bottom popup listing choices under a title; a tap reports the chosen text and its position.
 */
public class SelectCompanyTypePopup extends PopupWindow {
    private Context mContext;

    /**
     * items and typeSelect are final so the click listener can capture them. The row positions
     * line up with the indexes in items.
     */
    public SelectCompanyTypePopup(Context context, String title, final List<String> items, final onTypeSelect typeSelect) {
        super(context);
        this.mContext = context;
        View contentView = View.inflate(mContext, R.layout.selecttype_layout, null);
        setContentView(contentView);
        setBackgroundDrawable(new BitmapDrawable());
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.PopupWindow);
        // Half alpha on the host activity while the popup exists.
        CommonUtil.bgAlpha((Activity) mContext, 0.5f);

        TextView titleTv = contentView.findViewById(R.id.selectType_title);
        titleTv.setText(title);
        ListView listView = contentView.findViewById(R.id.selectType_list);
        listView.setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: with items ["A", "B", "C"], a tap on the second row calls onSelect("B",
                // 1) and then closes.
                typeSelect.onSelect(items.get(position), position);
                dismiss();
            }
        });
        contentView.findViewById(R.id.selectType_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        // Restores full alpha after every close path, whether a row tap, cancel or an outside
        // dismissal.
        super.dismiss();
        CommonUtil.bgAlpha((Activity) mContext, 1f);
    }

    public interface onTypeSelect {
        void onSelect(String type, int position);
    }
}
