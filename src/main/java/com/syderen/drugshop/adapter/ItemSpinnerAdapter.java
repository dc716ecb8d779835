/*
 * Binds each SpinnerData to a row with its type label and a NiceSpinner of its options. Selections
 * are reported to ISpinnerClickListener as that type label plus the chosen position. The listener
 * field is read when a selection happens, so it may be set after binding.
 */
package com.syderen.drugshop.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.app.baseframe.base.BaseRecyclerViewAdapter;
import com.app.baseframe.base.BaseRecyclerViewHolder;
import com.syderen.drugshop.data.SpinnerData;
import com.syderen.ylyt.drugshop.R;

import org.angmarch.views.NiceSpinner;
import org.angmarch.views.OnSpinnerItemSelectedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * One filter per row: its label and a spinner of its options. A rebind starts the spinner at the
 * first option again. A choice is reported with the row's label and the option's position.
 */
public class ItemSpinnerAdapter extends BaseRecyclerViewAdapter<SpinnerData> {
    private ISpinnerClickListener spinnerClickListener;

    public ItemSpinnerAdapter(Context context, List<SpinnerData> data) {
        super(context, data);
    }

    public void setSpinnerClickListener(ISpinnerClickListener spinnerClickListener) {
        this.spinnerClickListener = spinnerClickListener;
    }

    @Override
    public void convert(BaseRecyclerViewHolder holder, final SpinnerData data, int position) {
        TextView typeTv = holder.getView(R.id.itemSpinner_type);
        NiceSpinner spinner = holder.getView(R.id.itemSpinner_content);
        typeTv.setText(data.getSpinnerType());
        List<String> content = data.getSpinnerContent();
        // A null option list becomes an empty one, so the spinner still gets a data source.
        spinner.attachDataSource(content == null ? new ArrayList<String>() : content);
        // A fresh listener on each bind replaces the one from the row's previous item, so a
        // recycled spinner reports its current label.
        spinner.setOnSpinnerItemSelectedListener(new OnSpinnerItemSelectedListener() {
            @Override
            public void onItemSelected(NiceSpinner parent, View view, int position, long id) {
                if (spinnerClickListener != null) {
                    // The position indexes the attached option list, so the receiver must look
                    // options up in that same order.
                    spinnerClickListener.OnSpinnerSelected(data.getSpinnerType(), position);
                }
            }
        });
    }

    @Override
    protected int getLayoutResourseId() {
        return R.layout.item_spinner;
    }

    @Override
    public void itemViewClickListener(SpinnerData data, int position) {

    }

    public interface ISpinnerClickListener {
        void OnSpinnerSelected(String itemType, int position);
    }
}
