/*
 * Binds each string in the list as the label of one button. itemViewClickListener is empty, so
 * this class takes no action on a tap.
 */
package com.syderen.drugshop.adapter;

import android.content.Context;
import android.widget.TextView;

import com.app.baseframe.base.BaseRecyclerViewAdapter;
import com.app.baseframe.base.BaseRecyclerViewHolder;
import com.syderen.ylyt.drugshop.R;

import java.util.List;

/**
 * 一排带边框的文字按钮，点击由 setRecycleViewCliclListener 的监听者按按钮文字处理
 */
public class ItemFrameButtonAdapter extends BaseRecyclerViewAdapter<String> {

    public ItemFrameButtonAdapter(Context context, List<String> buttonTexts) {
        super(context, buttonTexts);
    }

    @Override
    protected int getLayoutResourseId() {
        return R.layout.item_framebutton;
    }

    @Override
    public void convert(BaseRecyclerViewHolder holder, String text, int position) {
        TextView buttonTv = holder.getView(R.id.item_frameButton);
        buttonTv.setText(text);
    }

    @Override
    public void itemViewClickListener(String text, int position) {

    }
}
