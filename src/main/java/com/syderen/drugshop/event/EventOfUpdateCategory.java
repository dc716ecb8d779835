package com.syderen.drugshop.event;

import com.syderen.drugshop.data.CategoryBean;

import java.util.List;

/**
 * The categories the home category grid should show.
 */
public class EventOfUpdateCategory {
    public List<CategoryBean> categoryList;
    public int categoryType;
    public boolean showParentName;
}
