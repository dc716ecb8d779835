/*
 * Runs the home tab of the shop activity. It swaps child fragments in one container between a mall
 * layout and a minimal wholesale-search layout, and it fills the shared header with a banner, a
 * paged category grid, a filter row and company info. initView binds views and wires listeners;
 * initData then loads the banner and company data, reads the saved mode, calls jijianChange to
 * show the matching layout, and checks license dates. modelType, homeFlag and changeCategoryId
 * together decide which child fragment jijianChange shows, and addToFragment records every
 * fragment it shows in historyList so it can hide the others. Categories come from
 * ShopMainActivity and from EventBus, and searches and refreshes leave as EventBus posts.
 */
package com.syderen.drugshop.home;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.app.baseframe.base.BaseFragment;
import com.app.baseframe.base.FragmentFactory;
import com.app.baseframe.http.HttpRequestManage;
import com.app.baseframe.tool.DensityUtil;
import com.app.baseframe.tool.Logger;
import com.app.baseframe.widget.AnimationNestedScrollView;
import com.app.baseframe.widget.SharedPreferencesData;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.syderen.drugshop.adapter.HomeCategoryAdapter;
import com.syderen.drugshop.adapter.ItemSpinnerAdapter;
import com.syderen.drugshop.adapter.ViewPaperAdapter;
import com.syderen.drugshop.admin.AdminManageActivity;
import com.syderen.drugshop.customer.CustomerActivity;
import com.syderen.drugshop.data.CategoryBean;
import com.syderen.drugshop.data.HttpDataRequest;
import com.syderen.drugshop.data.JsonResultData;
import com.syderen.drugshop.data.Lunbotu;
import com.syderen.drugshop.data.ProductInfoBean;
import com.syderen.drugshop.data.SpinnerData;
import com.syderen.drugshop.data.TbAdminBean;
import com.syderen.drugshop.data.UserBean;
import com.syderen.drugshop.event.EventOfUpdateCartNum;
import com.syderen.drugshop.event.EventOfUpdateCategory;
import com.syderen.drugshop.event.EventOfUpdateJijianProduct;
import com.syderen.drugshop.event.EventofUpdataHome;
import com.syderen.drugshop.product.ProductManageActivity;
import com.syderen.drugshop.search.SearchTitleActivity;
import com.syderen.ylyt.drugshop.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.config.IndicatorConfig;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnBannerListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Must be hosted by ShopMainActivity, because initView casts getActivity() to it and later reads
 * its category list and calls its showActionFragment.
 */
public class HomeTabLayoutFragment extends BaseFragment {


    ShopMainActivity mainActivity;

    SmartRefreshLayout home_smartRefresh;//下拉刷新控件

    private AnimationNestedScrollView sv_view;//可以监听滑动的view

    private LinearLayout ll_search;
    private RelativeLayout search_rl_top;
    private ViewGroup.MarginLayoutParams searchLayoutParams;

    private TextView tv_title;
    TextView tv_title2;

    private ViewGroup.MarginLayoutParams titleLayoutParams;
    private ViewGroup.MarginLayoutParams topbgLayoutParams;
    
    TextView home_searchview;


    /**
     * Pixel bounds for the collapsing header, computed once in initView from dp values and the
     * screen width; the scroll listener clamps the search bar's width, top margin and left margin
     * between them.
     */
    private float LL_SEARCH_MAX_LEFT;
    private float LL_SEARCH_LEFT;
    private float LL_SEARCH_MIN_WIDTH;
    private float LL_SEARCH_MAX_WIDTH;

    private float LL_SEARCH_MIN_TOP_MARGIN;
    private float LL_SEARCH_MAX_TOP_MARGIN;

    private float TV_TITLE_MAX_TOP_MARGIN;


    //分类相关
    List<CategoryBean> allCategoryList;

    RadioGroup homeTitleRadioGroup;

    LinearLayout homeCategoryLy;
    private ViewPager categoryViewPager;
    private LinearLayout pointsLy;

    private int totalPage; //我们应该显示的总页数
    private int currentPage; //当前的页数是第一页,当滑动的时候当前页数会发生变化
    private int mPageSize = 10;//默认我们每页显示10条数据
    private ImageView[] ivPoints;//小圆点图片的集合
    private List<View> viewPagerList;//GridView作为一个View对象添加到ViewPager集合中

    /**
     * Read from a boolean resource; when true a row of radio buttons is built, but initRadioButton
     * sets it back to false when no categories exist, so jijianChange keeps the row hidden.
     */
    boolean homeMoreChange;

    /**
     * Read from a boolean resource; when false, initData hides the mode switch and forces
     * modelType to 0.
     */
    boolean isSupportJijian;
    Banner home_lunbobanner;
    LinearLayout modelChangeLy;
    TextView modelText;
    LinearLayout modelJijianChangeLy;//切换到商城模式布局
    LinearLayout home_jijianLy;
    RecyclerView jijianSearchRv;
    /**
     * Always holds three filters in the order type, attribute, origin, so the code reads them by
     * index 0, 1 and 2.
     */
    private List<SpinnerData> spinnerDataList = new ArrayList<>();
    EditText pKeywordEd;
    TextView productListSearch;
    InputMethodManager imm;
    ImageView companyHead;
    TextView companyName;

    LinearLayout adminInfoLy;
    LinearLayout home_serviceLy;

    /**
     * Top-level categories in the same order as the type filter after its leading all-types entry,
     * so filter position p maps to index p - 1.
     */
    List<CategoryBean> firstCategory = new ArrayList<>();
    /**
     * Second-level categories behind the attribute filter; also offset by one, for its leading
     * unrestricted entry.
     */
    List<CategoryBean> secondCategory = new ArrayList<>();
    /**
     * Origin strings with the placeholder kept at index 0, so, unlike the two category lists, it
     * is indexed by the filter position directly.
     */
    List<String> areaList = new ArrayList<>();

    int modelType;//0:代表商城模式   1：代表极简模式


    /**
     * Filters sent with a minimal-mode search; 0 and the empty string mean no restriction.
     */
    int selectFirstCid, selectSecondCid ;
    String selectArea = "";

    TextView areaTitle;
    /**
     * Read from a boolean resource; only jijianChange reads it, to decide whether the banner
     * appears in mall mode.
     */
    boolean showHomeBanner;

    //没有轮播图数据时显示的默认三张图
    int[] imageResourceID = {R.drawable.bannerbg1,R.drawable.bannerbg2,R.drawable.bannerbg3};
    TbAdminBean userAdminInfo;
    /**
     * Resource ids handed to the banner when the server returns no images.
     */
    List<Integer> imgeList = new ArrayList<>();

    //分类点击之前标记：1--首页列表，2--二级页面列表，3--三级页面列表
    int homeFlag = 1;
    int changeCategoryId;//要操作分类的id

    /**
     * Child fragments that addToFragment has shown and removeNowFragment has not taken out;
     * addToFragment hides every one of them except the one it shows.
     */
    List<BaseFragment> historyList = new ArrayList<>();


    @Override
    protected int getLayoutViewResourseId() {
        return R.layout.homemaintab_layout;
    }

    @Override
    public void initView(View view) {
        mainActivity = (ShopMainActivity)getActivity();

        // Guarded so that a repeated initView on the same instance does not register twice, which
        // EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)){
            //注册event bus
            EventBus.getDefault().register(this);
        }

        imm = (InputMethodManager)mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // May be null if the activity's category request failed or has not answered;
        // initRadioButton and showJijianFragment read it again for that reason.
        allCategoryList = mainActivity.getHomeCategotyList();
        homeMoreChange = getResources().getBoolean(R.bool.homeMoreChange);
        homeCategoryLy = view.findViewById(R.id.homeCategoryLy);
        // The category grid, dots, radio row, mode switch, minimal layout and banner all start
        // hidden; jijianChange and the category event decide what becomes visible.
        homeCategoryLy.setVisibility(View.GONE);
        categoryViewPager = view.findViewById(R.id.categoryViewPager);
        pointsLy = view.findViewById(R.id.pointsLy);
        pointsLy.setVisibility(View.GONE);
        showHomeBanner = getResources().getBoolean(R.bool.showHomeBanner);

        home_smartRefresh = view.findViewById(R.id.home_smartRefresh);

        sv_view = view.findViewById(R.id.search_sv_view);
        ll_search = view.findViewById(R.id.search_ll_search);
        tv_title = view.findViewById(R.id.search_tv_title);
        tv_title2 = view.findViewById(R.id.search_tv_title2);
        searchLayoutParams = (ViewGroup.MarginLayoutParams) ll_search.getLayoutParams();
        titleLayoutParams = (ViewGroup.MarginLayoutParams) tv_title.getLayoutParams();

        home_searchview = (TextView)view.findViewById(R.id.home_searchview);


        // The search bar starts 10dp from the top and can rise to -36dp; its width shrinks from
        // screen width minus 10dp to screen width minus 95dp while its left margin grows from 15dp
        // to 50dp.
        LL_SEARCH_MIN_TOP_MARGIN = DensityUtil.dp2px(mContext, -36);         //顶部搜索框距离顶部大小
        LL_SEARCH_MAX_TOP_MARGIN = DensityUtil.dp2px(mContext, 10);          //顶部搜索框距离顶部大小

        LL_SEARCH_MAX_WIDTH = DensityUtil.getScreenWidth(mContext) - DensityUtil.dp2px(mContext, 10);  //顶部搜索框最大长度
        LL_SEARCH_MIN_WIDTH = DensityUtil.getScreenWidth(mContext) - DensityUtil.dp2px(mContext, 95);  //顶部搜索框最小长度

        TV_TITLE_MAX_TOP_MARGIN = DensityUtil.dp2px(mContext, 0);             //标题距离顶部大小

        LL_SEARCH_LEFT = DensityUtil.dp2px(mContext, 15);
        LL_SEARCH_MAX_LEFT = DensityUtil.dp2px(mContext, 50);
        tv_title.setText(getResources().getString(R.string.app_name)+"商城");
        tv_title2.setText(getResources().getString(R.string.app_name)+"商城");

        homeTitleRadioGroup = view.findViewById(R.id.homeTitleRadioGroup);
        homeTitleRadioGroup.setVisibility(View.GONE);


        isSupportJijian = getResources().getBoolean(R.bool.jijianmodel);
        modelChangeLy = view.findViewById(R.id.modelChangeLy);
        modelChangeLy.setVisibility(View.GONE);
        modelText = (TextView)view.findViewById(R.id.model);
        home_jijianLy = view.findViewById(R.id.home_jijianLy);
        home_jijianLy.setVisibility(View.GONE);
        modelJijianChangeLy = view.findViewById(R.id.modelJijianChangeLy);
        pKeywordEd = view.findViewById(R.id.pKeywordEd);
        jijianSearchRv = view.findViewById(R.id.jijianSearchRv);
        areaTitle = (TextView) view.findViewById(R.id.areaTitle);
        home_lunbobanner = view.findViewById(R.id.home_lunbobanner);//首页轮播图

        //动态设置轮播图的高度为宽度的2.2/5
        try {
            // Posted so the banner has been measured before its width is read; a 1000px wide
            // banner gets a height of 1000 * 2.2 / 5 = 440px.
            home_lunbobanner.post(new Runnable() {
                @Override
                public void run() {

                    int height =  (int)(home_lunbobanner.getWidth() * 2.2f / 5);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(home_lunbobanner.getWidth(), height);
                    params.setMargins(1, 1, 1, 1);
                    home_lunbobanner.setLayoutParams(params);

                }


            });
        }catch (Exception e){
            e.printStackTrace();
        }
        // Stays hidden until jijianChange shows mall mode with showHomeBanner set.
        home_lunbobanner.setVisibility(View.GONE);
        productListSearch = view.findViewById(R.id.productListSearch);
        companyHead = (ImageView)view.findViewById(R.id.companyHead);
        companyName = (TextView)view.findViewById(R.id.companyName);
        adminInfoLy = (LinearLayout)view.findViewById(R.id.adminInfoLy);
        home_serviceLy = (LinearLayout)view.findViewById(R.id.home_serviceLy);

        // These must run before initData calls jijianChange, which reads spinnerDataList, the
        // filter adapter and the radio row.
        initRadioButton();

        initSearchTypeRv();
        initListener();
    }


    /**
     * Sets up the horizontal filter row for minimal mode. The three entries start with no options
     * until showJijianFragment fills them, and a selection only updates the select fields until
     * the search button posts them.
     */
    private void initSearchTypeRv(){
        LinearLayoutManager llm = new LinearLayoutManager(mContext);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        jijianSearchRv.setLayoutManager(llm);

        SpinnerData spinnerData1 = new SpinnerData();
        spinnerData1.setSpinnerType("药品类型");
        spinnerDataList.add(spinnerData1);

        SpinnerData spinnerData2 = new SpinnerData();
        spinnerData2.setSpinnerType("药品属性");
        spinnerDataList.add(spinnerData2);

        SpinnerData spinnerData3 = new SpinnerData();
        spinnerData3.setSpinnerType("产地/厂家");
        spinnerDataList.add(spinnerData3);

        ItemSpinnerAdapter itemSpinnerAdapter = new ItemSpinnerAdapter(mContext, spinnerDataList);
        jijianSearchRv.setAdapter(itemSpinnerAdapter);

        itemSpinnerAdapter.setSpinnerClickListener(new ItemSpinnerAdapter.ISpinnerClickListener() {
            @Override
            public void OnSpinnerSelected(String itemType, int position) {
                // Choosing a type rebuilds the attribute and origin options from that category
                // alone; position 0 is the all-types entry, so the category sits at position - 1.
                if (itemType.equals("药品类型")){
                    if (position > 0) {
                        CategoryBean oneCategory = firstCategory.get(position - 1);
                        selectFirstCid = oneCategory.getId();

                        List<String> areaStrList = new ArrayList<>();
                        // Categories whose name contains 颗粒 get a manufacturer placeholder instead
                        // of an origin one; either way it stays at index 0, so
                        // areaList.get(position) lines up.
                        if (oneCategory.getName().contains("颗粒")) {
                            areaStrList.add("不限厂家");
                        } else {
                            areaStrList.add("不限产地");
                        }
                        if (oneCategory.getProductArea() != null && oneCategory.getProductArea().size() > 0) {
                            areaStrList.addAll(oneCategory.getProductArea());
                        }

                        areaList = areaStrList;
                        // May become null when the category has no second level; the attribute
                        // list then holds only its placeholder, so only position 0 can be chosen
                        // and secondCategory is never indexed.
                        secondCategory = oneCategory.getSecondCategorys();
                        List<String> attributeStrList = new ArrayList<>();
                        attributeStrList.add("不限属性");
                        if (secondCategory != null && secondCategory.size() > 0) {
                            for (CategoryBean secondBean : secondCategory) {
                                attributeStrList.add(secondBean.getName());
                            }
                        }

                        // The attribute filter gets the attribute list and the origin filter the
                        // origin list; notifyItemRangeChanged(1, 2) redraws two items starting at
                        // index 1, leaving the type filter alone.
                        spinnerDataList.get(1).setSpinnerContent(attributeStrList);
                        spinnerDataList.get(2).setSpinnerContent(areaStrList);

                        jijianSearchRv.getAdapter().notifyItemRangeChanged(1, 2);
                    } else {
                        // With "全部类型" chosen, the attribute and area lists are merged from all
                        // first categories. A category without an area or second-category list
                        // adds nothing.
                        selectFirstCid = 0;
                        List<String> areaStrList = new ArrayList<>();
                        areaStrList.add("全部产地/厂家");
                        List<CategoryBean> secondCategory = new ArrayList<>();
                        List<String> attributeStrList = new ArrayList<>();
                        attributeStrList.add("不限属性");
                        for (CategoryBean oneBean : firstCategory) {
                            if (oneBean.getProductArea() != null) {
                                areaStrList.addAll(oneBean.getProductArea());
                            }
                            if (oneBean.getSecondCategorys() != null) {
                                secondCategory.addAll(oneBean.getSecondCategorys());
                            }
                        }
                        // The local list shadows the field, so the qualified name is needed to
                        // store it where the attribute selection reads it.
                        HomeTabLayoutFragment.this.secondCategory = secondCategory;
                        areaList = areaStrList;
                        for (CategoryBean oneBean : secondCategory) {
                            attributeStrList.add(oneBean.getName());
                        }
                        spinnerDataList.get(1).setSpinnerContent(attributeStrList);
                        spinnerDataList.get(2).setSpinnerContent(areaStrList);

                        jijianSearchRv.getAdapter().notifyItemRangeChanged(1, 2);
                    }
                } else if (itemType.equals("药品属性")){
                    // Example: with attribute options [unrestricted, A, B], choosing B is position
                    // 2 and reads secondCategory.get(1).
                    if (position > 0){
                        selectSecondCid = secondCategory.get(position - 1).getId();
                    } else {
                        selectSecondCid = 0;
                    }
                } else if (itemType.equals("产地/厂家")){
                    if (position > 0){
                        // Not offset by one, because areaList keeps its placeholder at index 0.
                        selectArea = areaList.get(position);
                    } else {
                        selectArea = "";
                    }
                }
            }
        });
    }


    /**
     * Builds a recommend button, which returns to the mall home fragment, and then one button for
     * each of the first two categories. The body runs only when homeMoreChange is set.
     */
    private void initRadioButton(){
        //初始化顶部热门分类
        allCategoryList = mainActivity.getHomeCategotyList();
        if (homeMoreChange){//多按钮样式
            RadioButton rb = new RadioButton(mContext);
            setRaidBtnAttribute(rb, "推荐", 0);
            rb.setChecked(true);
            homeTitleRadioGroup.addView(rb);

            rb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFirstShopFragment();
                }
            });

            if (allCategoryList!=null&&allCategoryList.size() > 0){
                for (int i = 0 ; i < allCategoryList.size(); i++){
                    if (i < 2){
                        // The first category gets flag 2 (HomeSecondFragment) and the second gets
                        // flag 3 (HomeThreeFragment), matching the homeFlag codes; categories
                        // after the second get no button.
                        int flagIndex = i + 2;
                        CategoryBean categoryBean = allCategoryList.get(i);
                        RadioButton radioButton = new RadioButton(mContext);
                        setRaidBtnAttribute(radioButton, categoryBean.getName(), categoryBean.getId());
                        radioButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showCategoryFragment(flagIndex, categoryBean.getId());
                            }
                        });
                        homeTitleRadioGroup.addView(radioButton);
                    }
                }
            } else {
                homeMoreChange = false;
            }
        }
    }


    /**
     * Records homeFlag 1 and clears changeCategoryId, so a later mode switch returns here and the
     * search entry is no longer tied to a category.
     */
    private void showFirstShopFragment(){
        addToFragment(HomeShopModelFragment.class,null);
        changeCategoryId = 0;
        homeFlag = 1;
    }

    /**
     * Stores homeFlag and changeCategoryId so jijianChange can reopen the same level after a
     * switch back from minimal mode. Because addToFragment reuses an existing instance of the
     * class, the bundle reaches a fragment only the first time its class is shown.
     */
    private void showCategoryFragment(int flag,int categoryId){
        Bundle bundle = new Bundle();
        bundle.putInt("firstCategoryId",categoryId);
        homeFlag = flag;
        changeCategoryId = categoryId;
        if (flag == 2){
            addToFragment(HomeSecondFragment.class,bundle);
        } else {
            addToFragment(HomeThreeFragment.class,bundle);
        }


    }

    /**
     * Rebuilds the options of all three filters from the activity's categories, keeps
     * firstCategory aligned with the type options, and then shows the minimal-mode fragment.
     */
    private void showJijianFragment(){
        allCategoryList = mainActivity.getHomeCategotyList();
        firstCategory.clear();
        List<String> typeStrList = new ArrayList<>();
        typeStrList.add("全部类型");
        // The activity's categories are still null when their request failed or has not answered.
        if (allCategoryList != null) {
            for (CategoryBean oneCategory : allCategoryList) {
                typeStrList.add(oneCategory.getName());
                firstCategory.add(oneCategory);
            }
        }
        spinnerDataList.get(0).setSpinnerContent(typeStrList);

        List<CategoryBean> secondCategory = new ArrayList<>();
        List<String> attributeStrList = new ArrayList<>();
        attributeStrList.add("不限制属性");
        List<String> areaList = new ArrayList<>();
        areaList.add("全部产地/厂家");
        for (CategoryBean oneBean : firstCategory){
            if (oneBean.getProductArea() != null) {
                areaList.addAll(oneBean.getProductArea());
            }
            if (oneBean.getSecondCategorys() != null) {
                secondCategory.addAll(oneBean.getSecondCategorys());
            }
        }
        // When no category has a second level, the attribute filter keeps its previous options and
        // secondCategory keeps its previous list.
        if (secondCategory.size() > 0) {
            for (CategoryBean oneBean : secondCategory) {
                attributeStrList.add(oneBean.getName());
            }
            this.secondCategory = secondCategory;
            spinnerDataList.get(1).setSpinnerContent(attributeStrList);
        }
        this.areaList = areaList;
        spinnerDataList.get(2).setSpinnerContent(areaList);

        // A full refresh is needed here because the type options changed too.
        jijianSearchRv.getAdapter().notifyDataSetChanged();

        addToFragment(HomeJijianModelFragment.class,null);

    }


    /**
     * Delivered on the main thread; a null or empty list hides the grid instead of building zero
     * pages.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateCategoty(EventOfUpdateCategory eventOfUpdateCategory){
        if (eventOfUpdateCategory.categoryList != null && eventOfUpdateCategory.categoryList.size() > 0) {
            updateChannelType(eventOfUpdateCategory.categoryList);
            homeCategoryLy.setVisibility(View.VISIBLE);
        }
        else {
            homeCategoryLy.setVisibility(View.GONE);
        }
    }

    private void updateChannelType(List<CategoryBean> listinfo){
        LayoutInflater inflater = LayoutInflater.from(mContext);
        GridView gridView;
        //初始化数据

        currentPage = 0;

        // Example: 23 categories at 10 per page gives ceil(2.3) = 3 pages, and the last page holds
        // 3 items; the dots appear only from 2 pages up.
        totalPage = (int)Math.ceil(listinfo.size() * 1.0 / mPageSize);//计算我们应该显示多少页

        //判断应该显示几页
        if (totalPage >= 2){

            pointsLy.setVisibility(View.VISIBLE);
        }else {
            pointsLy.setVisibility(View.GONE);
        }

        //初始化需要显示的view数据
        viewPagerList = new ArrayList<View>();
        for (int i=0;i<totalPage;i++){
            // The pager height does not depend on the page, so each pass sets the same value: 65dp
            // for at most 5 categories, otherwise 135dp.
            int height = 135;
            //分类不超过5个时只显示一行的高度
            if (listinfo.size() <= 5){
                height = 65;
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(mContext, height));
            categoryViewPager.setLayoutParams(layoutParams);

            gridView = (GridView) inflater.inflate(R.layout.gridviewlayout,categoryViewPager,false);
            // Each page's adapter receives the whole list together with its page index i and the
            // page size.
            HomeCategoryAdapter homeCategoryAdapter = new HomeCategoryAdapter(mainActivity,listinfo,i,mPageSize);

            gridView.setAdapter(homeCategoryAdapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The grid position is local to its page, so it is offset by the current page:
                    // position 3 on page 1 is category 13. This relies on the page listener below
                    // keeping currentPage current.
                    int pos = position + currentPage * mPageSize;
                    Logger.i("position的值为："+position+"-->pos的值为："+pos);

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("category",listinfo.get(pos));
                    ProductManageActivity.actionStart(mainActivity,ProductManageActivity.FRAGMENT_PRODUCTLIST,bundle);

                }
            });
            viewPagerList.add(gridView);//将GridView添加到ViewPager中
        }

        //初始化指引图片
        ivPoints = new ImageView[totalPage];
        // Old dots are removed first so that repeated category events do not stack them; the array
        // is sized to the new page count.
        pointsLy.removeAllViews();
        for (int i=0;i<ivPoints.length;i++){
            ImageView imageView = new ImageView(mContext);
            // Dots are 6 by 6 pixels with 5 pixel side margins, not dp, so they look smaller on
            // dense screens.
            imageView.setLayoutParams(new ViewGroup.LayoutParams(6, 6));//设置ImageView的大小

            if (i == 0){ //默认进入时候，选中第一个图标
                //设置图片是选中还是被选中的样式
                imageView.setBackgroundResource(R.drawable.point_focused);
            }else { //其他图标是未选中的状态
                imageView.setBackgroundResource(R.drawable.point_unfocused);
            }
            ivPoints[i] = imageView;

            //添加到LinearLayout
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            //设置每个小圆点的距离
            layoutParams.leftMargin = 5;
            layoutParams.rightMargin = 5;

            //将小圆点图片加到布局中
            pointsLy.addView(imageView,layoutParams);
        }

        //设置viewpager的适配器
        categoryViewPager.setAdapter(new ViewPaperAdapter(viewPagerList,mContext));

        // Keeps currentPage and the highlighted dot in step with the visible page.
        categoryViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            //页面选中状态监听
            @Override
            public void onPageSelected(int position) {
                //设置底部小点选中状态
                setImageBackground(position);
                currentPage = position;
                Logger.i("currentPage=="+currentPage);
            }

            //页面滚动状态
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }
    /**
     *
     * 设置底部分页选中的图片
     * @param selectItemPosition 当前选中的位置
     */
    private void setImageBackground(int selectItemPosition){

        // ivPoints must already hold the dots built in updateChannelType; only the selected index
        // gets the focused drawable.
        for (int i = 0;i<ivPoints.length;i++){
            if (i == selectItemPosition){
                ivPoints[i].setBackgroundResource(R.drawable.point_focused);
            }else {
                ivPoints[i].setBackgroundResource(R.drawable.point_unfocused);
            }
        }
    }


    /**
     * With no server images, it shows the bundled drawables and sets no click handler. Otherwise
     * it builds full image URLs, and a tap opens that entry's product or activity.
     */
    private void setBanner(List<Lunbotu> bannerList){
        List banList ;
        if (bannerList == null || bannerList.size() == 0){

            for (int i=0;i<imageResourceID.length;i++){
                imgeList.add(imageResourceID[i]);
            }
            banList = imgeList;
            //首页轮播图
            home_lunbobanner.setAdapter(new BannerImageAdapter<Integer>(banList) {
                @Override
                public void onBindView(BannerImageHolder holder, Integer data, int position, int size) {
                    //图片加载自己实现
                    Glide.with(holder.itemView)
                            .load(data)
                            .apply(RequestOptions.bitmapTransform(new RoundedCorners(20)))
                            .into(holder.imageView);
                }
            });
        } else {
            banList = new ArrayList();
            // Example: an image path a.jpg becomes the serverurl string followed by lunbotu/a.jpg.
            String lunboUrl = mContext.getResources().getString(R.string.serverurl)+"lunbotu/";
            for (Lunbotu lunbotu:bannerList){
                banList.add(lunboUrl+lunbotu.getImgpath());
            }
            //首页轮播图
            home_lunbobanner.setAdapter(new BannerImageAdapter<String>(banList) {
                @Override
                public void onBindView(BannerImageHolder holder, String data, int position, int size) {
                    //图片加载自己实现
                    Glide.with(holder.itemView)
                            .load(data)
                            .apply(RequestOptions.bitmapTransform(new RoundedCorners(20)))
                            .into(holder.imageView);
                }
            });
            home_lunbobanner.setOnBannerListener(new OnBannerListener() {
                @Override
                public void OnBannerClick(Object data, int position) {

                    // The click position indexes bannerList, which has the same order as the URL
                    // list built above; image types other than product and activity do nothing on
                    // tap.
                    Lunbotu lunbotu  = bannerList.get(position);
                    if (lunbotu.getImgtype().equals("product")){
                        ProductInfoBean productInfoBean = lunbotu.getProduct();
                        ProductManageActivity.actionStart(mainActivity,ProductManageActivity.FRAGMENT_PRODUCTDETAIL,productInfoBean, null);
                    } else if (lunbotu.getImgtype().equals("activity")){
                        //跳转到首页活动列表
                        mainActivity.showActionFragment(8, lunbotu.getImgid(),"tejia");
                    }

                }
            });
        }


        home_lunbobanner.setIndicatorGravity(IndicatorConfig.Direction.CENTER);//指示器显示的位置
        home_lunbobanner.setIndicator(new CircleIndicator(getContext()));//添加图片指示器
        // Slides advance every 3500 ms.
        home_lunbobanner.setLoopTime(3500);//设置轮播图滚动时间间隔
    }





    /**
     * Wires the collapsing header, the search entry, both mode switches, the company and service
     * entries, and the minimal-mode search button.
     */
    private void initListener() {
        //滑动监听
        sv_view.setOnAnimationScrollListener(new AnimationNestedScrollView.OnAnimationScrollChangeListener() {
            @Override
            public void onScrollChanged(float scrollY) {

                // Worked example at scrollY 18: the top margin is 10dp minus 18, the width shrinks
                // by 27, the left margin grows by 18 up to 50dp, and the title alpha is 255 * 18 /
                // 36 = 127.
                float lltTopMargin = LL_SEARCH_MAX_TOP_MARGIN - scrollY;
                float lltWidth = LL_SEARCH_MAX_WIDTH - (scrollY * 1.5f);

                float tvTopMargin =  TV_TITLE_MAX_TOP_MARGIN - scrollY;

                //控制最小值
                if (lltWidth < LL_SEARCH_MIN_WIDTH ) {

                    lltWidth = LL_SEARCH_MIN_WIDTH;
                }

                if (lltTopMargin < LL_SEARCH_MIN_TOP_MARGIN ) {

                    lltTopMargin = LL_SEARCH_MIN_TOP_MARGIN;
                }

                if(lltWidth < LL_SEARCH_MIN_WIDTH ) {

                    lltWidth = LL_SEARCH_MIN_WIDTH;
                }



                // The left margin grows with scroll but stays within 15dp to 50dp; the lower clamp
                // matters only when scrollY is negative.
                float searchMarginLeft = LL_SEARCH_LEFT + scrollY;
                if (searchMarginLeft > LL_SEARCH_MAX_LEFT){
                    searchMarginLeft = LL_SEARCH_MAX_LEFT;
                }

                if (searchMarginLeft < LL_SEARCH_LEFT){
                    searchMarginLeft = LL_SEARCH_LEFT;
                }

                //修改透明度


                float alpha = 255f * (36f - scrollY) / 36f;
                if (alpha < 0){
                    alpha = 0;
                }

                int intAlpha = (int) alpha;
                tv_title.setTextColor(tv_title.getTextColors().withAlpha(intAlpha));


                // The title's top margin follows scrollY with no clamp, so it slides up as the
                // search bar rises.
                titleLayoutParams.topMargin = (int)tvTopMargin;
                tv_title.setLayoutParams(titleLayoutParams);


                searchLayoutParams.topMargin = (int)(lltTopMargin);
                searchLayoutParams.width = (int) lltWidth;
                searchLayoutParams.leftMargin = (int)searchMarginLeft;
                ll_search.setLayoutParams(searchLayoutParams);

            }
        });


        home_searchview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Passes changeCategoryId as the category argument, which is 0 on the home list
                // and in minimal mode.
                SearchTitleActivity.actionStart(mainActivity, "", SearchTitleActivity.SEARCH_PRODUCT,changeCategoryId,0);

            }
        });

        //切换到极简版模式

        modelChangeLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user with audit type -5, which the service entry's message calls a guest,
                // cannot switch; with no user at all, the switch goes ahead.
                if (app.getUserInfo() != null && app.getUserInfo().getAudittype() == -5){
                    //不允许切换到极简模式
                    Toast.makeText(mContext, "登录后可切换极简批发模式", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Saved so that initData restores the same mode on the next start.
                SharedPreferencesData.getInstance(mContext).saveData("shopModel", "极简");
                modelType = 1;
                jijianChange();
            }
        });

        //切换到商城模式按钮
        modelJijianChangeLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferencesData.getInstance(mContext).saveData("shopModel", "商城");

                modelType = 0;
                jijianChange();
            }
        });


        adminInfoLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdminManageActivity.actionStart(mainActivity, AdminManageActivity.FRAGMENT_ABOUTADMIN);
            }
        });

        home_serviceLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until getAdminInfo has stored the company, and then it also
                // requires a logged-in user whose audit type is not -5.
                if (userAdminInfo != null){
                    if (app.getUserInfo() == null){
                        Toast.makeText(mContext, "您还没有登录，请先登录", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (app.getUserInfo().getAudittype() == -5){
                        Toast.makeText(mContext, "您现在是游客身份，请先登录", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    CustomerActivity.actionStart(mainActivity,userAdminInfo, null, null);
                }
            }
        });

        productListSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden first; the keyword and the last filter selections are
                // then posted together as one EventOfUpdateJijianProduct.
                imm.hideSoftInputFromWindow(productListSearch.getWindowToken(), 0);
                String searchWord = pKeywordEd.getText().toString();
                Logger.i("searchWord=="+searchWord+"  firstCid=="+selectFirstCid+"  secondCid=="+selectSecondCid+"   area=="+selectArea);

                EventOfUpdateJijianProduct eventOfUpdateJijianProduct = new EventOfUpdateJijianProduct();
                eventOfUpdateJijianProduct.setSearchNameKeyword(searchWord);
                eventOfUpdateJijianProduct.setFirstCid(selectFirstCid);
                eventOfUpdateJijianProduct.setSecondCid(selectSecondCid);
                eventOfUpdateJijianProduct.setAreaStr(selectArea);

                EventBus.getDefault().post(eventOfUpdateJijianProduct);
            }
        });
    }




    /**
     * Returns early while the fragment is detached, because getResources would throw then. The
     * category id becomes the view id, so the recommend button gets 0, and width 0 with weight 1
     * splits the row evenly.
     */
    private void setRaidBtnAttribute(RadioButton rb, String categoryName, int categoryId){
        if (rb == null){
            return;
        }

        if (!isAdded()) {
            return;
        }
        rb.setBackgroundResource(R.drawable.buttonbg_bottomline);
        rb.setTextColor(getResources().getColorStateList(R.drawable.selector_title_color));
        rb.setTextAppearance(R.style.text_bold);

        rb.setId(categoryId);
        rb.setText(categoryName);
        rb.setButtonDrawable(null);//去掉安卓自带样式
        rb.setGravity(Gravity.CENTER);//居中显示

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, DensityUtil.dp2px(mainActivity, 36));
        layoutParams.weight = 1;
        rb.setLayoutParams(layoutParams);
    }


    /**
     * Loads the banner first, using whatever admin bean the app already holds, then restores the
     * saved mode and shows it, fetches company info and checks license dates. Any saved value
     * other than 极简 means mall mode.
     */
    @Override
    public void initData() {

        //获取轮播图
        getLunboData();

        if (isSupportJijian){
            //显示极简切换按钮
            String shopModel = SharedPreferencesData.getInstance(mContext).getData("shopModel");
            if (!TextUtils.isEmpty(shopModel)){
                if (shopModel.equals("极简")){
                    modelType = 1;
                } else {
                    modelType = 0;
                }
            } else {
                modelType = 0;
            }
            modelChangeLy.setVisibility(View.VISIBLE);
        } else {
            modelChangeLy.setVisibility(View.GONE);
            modelType = 0;
        }
        jijianChange();

        getAdminInfo();


        getUserInfo();

        home_smartRefresh.setEnableAutoLoadMore(false);//禁止上拉加载更多操作
        home_smartRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // finishRefresh(1000) ends the spinner after a one-second delay, whether or not
                // the posted events bring new data.
                refreshLayout.finishRefresh(1000);
                EventBus.getDefault().post(new EventofUpdataHome());
                //更新购物车的数量
                EventBus.getDefault().post(new EventOfUpdateCartNum());
            }
        });
    }


    /**
     * Sends no request unless an admin bean is already stored in the app, and sends 0 as the user
     * id when nobody is logged in. Failures and any state other than 1 leave the banner as it was.
     */
    private void getLunboData(){
        TbAdminBean adminBean = app.getAdminBean();
        UserBean userBean = app.getUserInfo();
        int buid = userBean==null?0:userBean.getId();
        if (adminBean != null) {
            HttpDataRequest.getLunbotuData(adminBean.getId(), buid, new HttpRequestManage.httpCallback() {
                @Override
                public void success(String result, int responseCode) {
                    // Only state 1 counts as success, and its data field then holds the image
                    // array as JSON.
                    JsonResultData jsonResultData = JSON.parseObject(result, JsonResultData.class);
                    if (jsonResultData.getState() == 1) {
                        //list数据回来
                        List<Lunbotu> lunbotuList = JSON.parseArray(jsonResultData.getData(), Lunbotu.class);
                        setBanner(lunbotuList);
                    }
                }

                @Override
                public void error(Call call, Exception e, int flag) {

                }
            });
        }
    }



    /**
     * Applies modelType. Mode 0 reopens the mall fragment that homeFlag names and shows the mall
     * header parts; mode 1 rebuilds the filters, shows the minimal fragment and hides the mall
     * parts. Mode 1 clears changeCategoryId but keeps homeFlag, so a switch back reopens that
     * level with category id 0.
     */
    private void jijianChange(){
        if (modelType == 0){
            //商城模式
            ll_search.setVisibility(View.VISIBLE);
            tv_title.setVisibility(View.VISIBLE);
            tv_title2.setVisibility(View.GONE);
            if (homeFlag == 1){
                showFirstShopFragment();
            }else {
                showCategoryFragment(homeFlag,changeCategoryId);
            }

            if (homeMoreChange){
                homeTitleRadioGroup.setVisibility(View.VISIBLE);
            }
            else {
                homeTitleRadioGroup.setVisibility(View.GONE);
            }

            // The banner is only ever made visible here, so it stays hidden in mall mode when the
            // resource is false.
            if (showHomeBanner) {
                home_lunbobanner.setVisibility(View.VISIBLE);
            }

            homeCategoryLy.setVisibility(View.VISIBLE);
            home_jijianLy.setVisibility(View.GONE);
            modelJijianChangeLy.setVisibility(View.GONE);
        } else {//变成极简模式
            showJijianFragment();
            ll_search.setVisibility(View.GONE);
            tv_title.setVisibility(View.GONE);
            tv_title2.setVisibility(View.VISIBLE);
            modelJijianChangeLy.setVisibility(View.VISIBLE);
            changeCategoryId = 0;
            homeTitleRadioGroup.setVisibility(View.GONE);
            home_lunbobanner.setVisibility(View.GONE);
            homeCategoryLy.setVisibility(View.GONE);
            home_jijianLy.setVisibility(View.VISIBLE);
        }
    }



    /**
     * Fetches the company for the user's company id and stores it both for the service entry and
     * in the app. It then shows the company's full name and, when an avatar path exists, loads the
     * avatar from the server address plus avatar/admin/.
     */
    private void getAdminInfo(){
        // The company id is read from the logged-in user; without one the header stays as it is.
        if (app.getUserInfo() == null){
            return;
        }
        HttpDataRequest.getAdminInfo(app.getUserInfo().getCompanyid(), new HttpRequestManage.httpCallback() {
            @Override
            public void success(String result, int responseCode) {
                // Only state 1 updates anything; other states and errors leave the header
                // unchanged.
                JsonResultData jsonResultData = JSON.parseObject(result, JsonResultData.class);
                if (jsonResultData.getState() == 1){
                    //保存信息
                    TbAdminBean adminBean = JSON.parseObject(jsonResultData.getData(),TbAdminBean.class);
                    userAdminInfo = adminBean;
                    //加载头像
                    String headPath = adminBean.getAvatarName();
                    if (headPath != null && !TextUtils.isEmpty(headPath)){
                        headPath = mContext.getResources().getString(R.string.serverurl)+"avatar/admin/"+headPath;
                        Glide.with(mContext).load(headPath).into(companyHead);
                    }
                    app.setAdminBean(userAdminInfo);

                    companyName.setText(adminBean.getFullname());
                }

            }

            @Override
            public void error(Call call, Exception e, int flag) {
                Logger.e(e.getMessage());
            }
        });
    }

    /**
     * Warns about business license and drug-trade permit expiry. A date under 30 days away adds a
     * warning, and a passed date adds an expiry notice and sets audit type 3 on the user bean. All
     * notices share one dialog, and any parse failure, including a missing date, skips the whole
     * check silently.
     */
    private void getUserInfo(){
        UserBean userBean = app.getUserInfo();
        if (userBean != null) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date nowDate = new Date();
                Date cardduedate = sdf.parse(userBean.getCardduedate());
                Date manageDueDate = sdf.parse(userBean.getManageduedate());
                String errInfo = "";

                long timeLong = cardduedate.getTime() - nowDate.getTime();
                if (timeLong <= 0) {
                    errInfo += "" +
                            "您的营业执照已到期，请联系商户更新，现已无法采购！\n";
                    userBean.setAudittype(3);
                } else {
                    // Whole days come from the millisecond difference: 10.5 days left is 907200
                    // seconds, and 907200 / 60 / 60 / 24 = 10, which is under 30, so the warning
                    // is added.
                    int distance = Integer.parseInt("" + timeLong / 1000) / 60 / 60 / 24;
                    if (distance < 30){
                        errInfo += "" +
                                "您的营业执照快要过期了，请联系商户更新，否则到期后将无法采购！\n";
                    }
                }

                timeLong = manageDueDate.getTime() - nowDate.getTime();
                if (timeLong <= 0) {
                    errInfo += "您的药品经营许可证已到期，请联系商户更新，现已无法采购";
                    userBean.setAudittype(3);
                } else {
                    // Same day count as for the business license; the two messages are joined in
                    // the order license, then permit.
                    int distance = Integer.parseInt("" + timeLong / 1000) / 60 / 60 / 24;
                    if (distance < 30){
                        errInfo += "" +
                                "您的药品经营许可证快要过期了，请联系商户更新，否则到期后将无法采购！";
                    }
                }


                if (!TextUtils.isEmpty(errInfo)) {
                    new AlertDialog.Builder(mContext ).setTitle("效期到期提醒").setMessage(errInfo).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
                }
            } catch (Exception e) {

            }

        }
    }

    /**
     * Unregisters the subscriber that initView registered, so EventBus stops delivering category
     * events to this fragment.
     */
    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)){
            //解绑
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }



    /**
     * Shows one child fragment of the given class in hometabFL. On first use it creates the
     * fragment through FragmentFactory and tags it with the class name; later calls reuse the
     * tagged instance. Every other fragment in historyList is hidden, each call adds a back-stack
     * entry, and commitAllowingStateLoss lets it commit even after state is saved.
     */
    private void addToFragment(Class fragmentClass, Bundle bundle) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        //1、获取存在的fragment
        BaseFragment fragment = (BaseFragment) fm.findFragmentByTag(fragmentClass.getName());
        //2、如果不存在
        if (fragment == null) {
            fragment = (BaseFragment) FragmentFactory.getFragmentFactory().getFragment(fragmentClass,false);
            if (bundle != null) {
                fragment.setArguments(bundle);
            }
            transaction.add(R.id.hometabFL, fragment, fragmentClass.getName());
        } else {
            //3、如果存在，直接显示
            transaction.show(fragment);
        }



        //4、隐藏其他fragment
        if (!historyList.contains(fragment)) {
            // Adding each fragment only once keeps the hide loop below from touching it twice.
            historyList.add(fragment);
        }
        for (BaseFragment baseFragment : historyList) {
            if (baseFragment != fragment) {
                transaction.hide(baseFragment);
                baseFragment.setFragmentHidden(true);
            }
        }
        //5、提交事务
        transaction.addToBackStack(fragmentClass.getName()).commitAllowingStateLoss();

    }

    /**
     * Looks up hometabFL by id; since fragments there are hidden rather than removed, several can
     * match, and the manager returns the most recently added one.
     */
    public Fragment   getNowFragment(){
        FragmentManager fm = getChildFragmentManager();
        return fm.findFragmentById(R.id.hometabFL);
    }

    /**
     * Removes that fragment and also drops it from historyList, so addToFragment no longer tries
     * to hide it.
     */
    public void removeNowFragment() {
        FragmentManager manager = getChildFragmentManager();
        Fragment oldFragment = getNowFragment();

        if (oldFragment != null) {
            historyList.remove(oldFragment);
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.remove(oldFragment);
            transaction.commitAllowingStateLoss();
        }
    }


}
