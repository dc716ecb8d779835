package com.syderen.drugshop.home;

/**
 * The home tab of the first top-level category: the same paged product grid as HomeThreeFragment,
 * for the category in the "firstCategoryId" argument.
 */
public class HomeSecondFragment extends HomeThreeFragment {
}
