/*
 * Shows one page of a shared category list in a grid. Each page's adapter holds the whole list and
 * maps its local positions onto the slice starting at pageIndex * pageSize. Each cell shows the
 * name, plus an image loaded from the server when a picture name exists.
 */
package com.syderen.drugshop.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.baseframe.base.GridViewHolder;
import com.bumptech.glide.Glide;
import com.syderen.drugshop.data.CategoryBean;
import com.syderen.drugshop.data.DataUtil;
import com.syderen.ylyt.drugshop.R;

import java.util.List;

/**
 * One page of the home category grid: the cells pageIndex * pageSize up to the next page. Clicks
 * are handled by the grid's item click listener.
 */
public class HomeCategoryAdapter extends BaseAdapter {
    private Context mContext;
    private List<CategoryBean> categoryList;
    private int pageIndex;
    private int pageSize;

    public HomeCategoryAdapter(Context context, List<CategoryBean> categoryList, int pageIndex, int pageSize) {
        this.mContext = context;
        this.categoryList = categoryList;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }

    @Override
    public int getCount() {
        // Page size clipped to what remains, floored at zero: with 10 categories and pageSize 8,
        // page 0 shows 8, page 1 shows 2 and page 2 shows 0 (10 - 16 = -6, raised to 0).
        return Math.max(0, Math.min(pageSize, categoryList.size() - pageIndex * pageSize));
    }

    @Override
    public Object getItem(int position) {
        return categoryList.get(position + pageIndex * pageSize);
    }

    @Override
    public long getItemId(int position) {
        // The id is the index in the full list, so ids stay distinct across pages.
        return position + pageIndex * pageSize;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridViewHolder viewHolder = GridViewHolder.getViewHolder(convertView, mContext, R.layout.item_homecategory);
        ImageView categoryImg = viewHolder.getView(R.id.homeCategory_img);
        TextView categoryName = viewHolder.getView(R.id.homeCategory_name);
        CategoryBean categoryBean = (CategoryBean) getItem(position);
        categoryName.setText(categoryBean.getName());
        // A blank picture hides the image; the explicit VISIBLE in the other branch restores it
        // when a recycled cell is reused.
        if (TextUtils.isEmpty(categoryBean.getPicture())) {
            categoryImg.setVisibility(View.GONE);
        } else {
            categoryImg.setVisibility(View.VISIBLE);
            // The URL is the serverurl string resource, then DataUtil.CATEGORYPATH, then the
            // picture name.
            String url = mContext.getResources().getString(R.string.serverurl) + DataUtil.CATEGORYPATH + categoryBean.getPicture();
            Glide.with(mContext).load(url).into(categoryImg);
        }
        return viewHolder.getConvertView();
    }
}
