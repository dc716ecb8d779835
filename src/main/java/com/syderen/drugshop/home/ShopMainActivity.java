/*
 * Hosts the shop's bottom tab bar and swaps content fragments (home, orders, cart, user center) in
 * through addToFragment, keeping the matching radio button checked. On init it registers with
 * EventBus and shows a login layer for users whose audittype is -5. It then styles the cart badge,
 * requests the cart count and the top-level categories, and wires the tab listeners. The home
 * fragment is shown only when the category request finishes, whether it succeeds or fails, so on
 * success getHomeCategotyList is filled before that fragment reads it. EventBus events refresh the
 * badge or return to the home tab. Back presses exit only on a second press within 1500 ms while
 * the tab bar is visible.
 */
package com.syderen.drugshop.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.baseframe.base.ActivityCollector;
import com.app.baseframe.base.BaseActivity;
import com.app.baseframe.http.HttpRequestManage;
import com.app.baseframe.tool.CommonUtil;
import com.app.baseframe.tool.DensityUtil;
import com.app.baseframe.widget.BadgeView;
import com.syderen.drugshop.activity.ActionActivity;
import com.syderen.drugshop.data.CategoryBean;
import com.syderen.drugshop.data.DataUtil;
import com.syderen.drugshop.data.HttpDataRequest;
import com.syderen.drugshop.data.JsonResultData;
import com.syderen.drugshop.event.EventOfBackHome;
import com.syderen.drugshop.event.EventOfDetailCartNum;
import com.syderen.drugshop.event.EventOfUpdateCartNum;
import com.syderen.drugshop.login.LoginActivity;
import com.syderen.ylyt.drugshop.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShopMainActivity extends BaseActivity{

    private RelativeLayout bottom_btnLy;
    private RadioButton homeBtn;//药品商城按钮
    private RadioButton orderBtn;//订单按钮
    private RadioButton actionBtn;//活动专场按钮
    private RadioButton cartBtn;//购物车按钮
    private RadioButton userBtn;//用户按钮
    List<String> areaList=new ArrayList<>();

    private Button activityBadgeBtn;
    private Button cartBadgeBtn;
    private BadgeView cartBadgeView;//购物车数量标志
    RelativeLayout showLoginLy;
    TextView goLoginBtn;//未登录点击登录按钮

    /**
     * Holds null until getAllCategory succeeds; fragments read it through getHomeCategotyList.
     */
    private List<CategoryBean> homeCategotyList;//药品商城首页分类数据
    private FloatingActionButton floatingTopButton;

    //记录触摸返回键次数
    int touchCount=0;

    @Override
    protected void init() {
        CommonUtil.checkPermission(this,DataUtil.PERMISSIONS_STORAGE);

        // EventBus throws on a duplicate registration, so registration is guarded.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        bottom_btnLy=(RelativeLayout)findViewById(R.id.bottom_btnLy);
        homeBtn=(RadioButton) findViewById(R.id.mainBtn);
        orderBtn=(RadioButton) findViewById(R.id.orderBtn);
        actionBtn=(RadioButton) findViewById(R.id.activityBtn);
        cartBtn=(RadioButton) findViewById(R.id.cartBtn);
        userBtn=(RadioButton) findViewById(R.id.userBtn);
        showLoginLy=(RelativeLayout) findViewById(R.id.showLoginLy);
        goLoginBtn=(TextView) findViewById(R.id.goLoginBtn);
        activityBadgeBtn=(Button) findViewById(R.id.activityBadgeBtn);
        cartBadgeBtn=(Button) findViewById(R.id.cartBadgeBtn);
        // The badge is drawn against cartBadgeBtn, so that button's placement decides where the
        // count appears.
        cartBadgeView=new BadgeView(ShopMainActivity.this, cartBadgeBtn);

        //游客登录时显示未登录页面
        if(app.getUserInfo()!=null && app.getUserInfo().getAudittype()==-5){
            showLoginLy(true);
        }else{
            showLoginLy(false);
        }
        actionBtnShow(false);

        // The badge is styled before requestCartNum, which may call updateCartNum synchronously
        // for audittype -5 users. The tab listeners are attached last.
        initCartBadge();
        requestCartNum();
        getHomeCategoty();
        initBtnListener();
    }

    private void initCartBadge(){
        cartBadgeView.setTextColor(Color.WHITE);
        cartBadgeView.setBadgeBackgroundColor(Color.RED);
        cartBadgeView.setTextSize(8);
        cartBadgeView.setBadgePosition(5);
        // The margins are half of these sizes: if dp2px returns 30 and 60, the badge margin
        // becomes 15 by 30 pixels.
        int baseWidth=DensityUtil.dp2px(ShopMainActivity.this,15);
        int baseHeight=DensityUtil.dp2px(ShopMainActivity.this,30);
        cartBadgeView.setBadgeMargin(baseWidth/2,baseHeight/2);
    }

    //专区显示
    public void actionBtnShow(boolean show){
        if(show){
            activityBadgeBtn.setVisibility(View.VISIBLE);
            actionBtn.setVisibility(View.VISIBLE);
            activityBadgeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

        }else{
            activityBadgeBtn.setVisibility(View.GONE);
            actionBtn.setVisibility(View.GONE);
        }

    }

    public void showLoginLy(boolean show){
        if(show){
            showLoginLy.setVisibility(View.VISIBLE);
        }else{
            showLoginLy.setVisibility(View.GONE);
        }

    }

    //显示药品商城首页
    public void showHomeFragment(){
        // radioBtnVis also makes the bottom bar visible again if something had hidden it.
        addToFragment(HomeTabLayoutFragment.class);
        radioBtnVis(View.VISIBLE,R.id.mainBtn);
    }

    //显示我的页面
    public void showUserCenterFragment(){
        // A boolean resource picks the full user center or the simple one.
        if(getResources().getBoolean(R.bool.proFavorite)){
            addToFragment(UserCenterFragment.class);
        }else{
            addToFragment(UserCenterSimpleFragment.class);
        }

        radioBtnVis(View.VISIBLE,R.id.userBtn);
    }
    //显示购物车页面
    public void showShopcartFragment(){
        addToFragment(UserShopcartFragment.class);
        radioBtnVis(View.VISIBLE,R.id.cartBtn);
    }
    //显示订单页面
    public void showOrderListFragment(String orderStatus){
        Bundle bundle=new Bundle();
        // The status string reaches the order list as the "orderStatus" argument; the order tab
        // passes an empty string.
        bundle.putString("orderStatus",orderStatus);
        addToFragment(UserOrderListFragment.class,bundle);
        radioBtnVis(View.VISIBLE,R.id.orderBtn);
    }


    //显示活动专场页面
    public void showActionFragment(int sellerid,int activityid,String activityType){
        // Only activityid and activityType are forwarded, under the extra keys "activityId" and
        // "actionType".
        Intent intent=new Intent(ShopMainActivity.this, ActionActivity.class);
        intent.putExtra("activityId",activityid);
        intent.putExtra("actionType",activityType);
        startActivity(intent);
    }

    //初始化底部按钮的点击事件
    private void initBtnListener(){
        homeBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                showHomeFragment();
            }
        });

        orderBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Clicking has already checked the order button, so for audittype -5 the check is
                // moved back to home and no fragment changes. A null user falls through to the
                // order list here.
                if(app.getUserInfo()!=null && app.getUserInfo().getAudittype()==-5){
                    radioBtnVis(View.VISIBLE,R.id.mainBtn);
                    Toast.makeText(mContext,"您现在是游客登录模式，注册账号后查看",Toast.LENGTH_SHORT).show();
                }else{
                    showOrderListFragment("");
                }
            }
        });

        cartBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The same -5 check as the order tab; a null user also reaches the cart.
                if(app.getUserInfo()!=null && app.getUserInfo().getAudittype()==-5){
                    radioBtnVis(View.VISIBLE,R.id.mainBtn);
                    Toast.makeText(mContext,"您现在是游客登录模式，注册账号后查看",Toast.LENGTH_SHORT).show();
                }else{
                    showShopcartFragment();
                }

            }
        });

        userBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(app.getUserInfo()!=null && app.getUserInfo().getAudittype()==-5){
                    radioBtnVis(View.VISIBLE,R.id.mainBtn);
                    Toast.makeText(mContext,"您现在是游客登录模式，请登录后查看",Toast.LENGTH_SHORT).show();
                }else if(app.getUserInfo()==null){
                    radioBtnVis(View.VISIBLE,R.id.mainBtn);
                    Toast.makeText(mContext,"账号出现异常，请重新登录!",Toast.LENGTH_SHORT).show();
                }else{
                    showUserCenterFragment();
                }


            }
        });

        goLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(ShopMainActivity.this, LoginActivity.class);
                startActivity(intent);
                // Zero animation resources turn off the transition into the login screen.
                overridePendingTransition(0,0);
            }
        });
    }

    //切换底部按钮显示状态,status: View.VISIBLE可见，View.GONE不可见
    public void radioBtnVis(int status,int radioId){
        // Visibility is changed only when it differs from the requested status.
        if(bottom_btnLy.getVisibility()!=status){
            bottom_btnLy.setVisibility(status);
        }
        // An id not listed here leaves every button's check state unchanged.
        switch (radioId){
            case R.id.mainBtn:
                homeBtn.setChecked(true);
                break;
            case R.id.userBtn:
                userBtn.setChecked(true);
                break;
            case R.id.cartBtn:
                cartBtn.setChecked(true);
                break;
            case R.id.orderBtn:
                orderBtn.setChecked(true);
                break;
            case R.id.activityBtn:
                actionBtn.setChecked(true);
                break;
        }
    }

    public List<CategoryBean> getHomeCategotyList() {
        return homeCategotyList;
    }

    public void setHomeCategotyList(List<CategoryBean> homeCategotyList) {
        this.homeCategotyList = homeCategotyList;
    }

    //请求购物车数量
    private void requestCartNum(){
        // With no user, the badge is left exactly as it is.
        if(app.getUserInfo()==null){
            return;
        }
        // For audittype -5, the count is forced to 0 and the badge hidden without any network
        // call, and listeners of EventOfDetailCartNum are still notified.
        if(app.getUserInfo().getAudittype()==-5){
            app.getUserInfo().setShopcartnumber(0);
            updateCartNum(0);
            EventBus.getDefault().post(new EventOfDetailCartNum());
            return;
        }

        HttpDataRequest.getShopcartNum(app.getUserInfo().getId(), new HttpRequestManage.httpCallback() {
            @Override
            public void success(String data, int taskcount) {
                JsonResultData resultData= JSON.parseObject(data,JsonResultData.class);
                if(resultData.getState()==1){
                    // The data field must be a plain integer string; Integer.parseInt throws
                    // NumberFormatException otherwise.
                    int cartNum=Integer.parseInt(resultData.getData());
                    // User info is checked again, because it may have gone null while the request
                    // was running.
                    if(app.getUserInfo()!=null){
                        app.getUserInfo().setShopcartnumber(cartNum);
                    }
                    updateCartNum(cartNum);
                    EventBus.getDefault().post(new EventOfDetailCartNum());
                }
            }
            @Override
            public void error(Call call, Exception e, int taskcount) {

            }
        });
    }

    private void updateCartNum(int cartNum){
        // Zero or a negative count hides the badge, and any positive count shows it as text.
        if(cartNum>0){
            cartBadgeView.setText(String.valueOf(cartNum));
            cartBadgeView.show();
        }else{
            cartBadgeView.hide();
        }
    }


    public void getHomeCategoty(){
        // With no admin bean, no request is sent and no fragment is shown from here.
        if(app.getAdminBean()==null){
            return;
        }
        HttpDataRequest.getAllCategory(app.getAdminBean().getId(), new HttpRequestManage.httpCallback() {
            @Override
            public void success(String data, int taskcount) {
                JsonResultData resultData= JSON.parseObject(data,JsonResultData.class);
                if(resultData.getState()==1){
                    List<CategoryBean> categoryBeanList=JSON.parseArray(resultData.getData(),CategoryBean.class);
                    setHomeCategotyList(categoryBeanList);
                }
                // Runs whatever the state is, so the home tab appears even when the category list
                // stays null.
                showHomeFragment();
            }
            @Override
            public void error(Call call, Exception e, int taskcount) {

                showHomeFragment();
            }
        });
    }

    @Subscribe(threadMode= ThreadMode.MAIN)
    public void updateShopCart(EventOfUpdateCartNum eventOfUpdateCartNum){
        requestCartNum();
    }

    //返回药品商城首页
    @Subscribe(threadMode= ThreadMode.MAIN)
    public void backMainHome(EventOfBackHome eventOfBackHome){
        // An event from another activity starts ShopMainActivity in a new task that clears the old
        // one. This instance still switches to home as well.
        if(eventOfBackHome.currentActivity!=null && !eventOfBackHome.currentActivity.getClass().equals(ShopMainActivity.class)){
            Intent intent = new Intent(this, ShopMainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);//在新任务中启动并清除原任务栈
            startActivity(intent);
            showHomeFragment();
        }else{
            showHomeFragment();
        }
    }

    @Override
    public void onBackPressed() {
        // Back exits only from a screen where the tab bar is visible; with the bar hidden, it
        // returns to the home tab instead.
        if(bottom_btnLy.getVisibility()==View.VISIBLE){
            if (touchCount<1){
                Toast.makeText(ShopMainActivity.this,"再按一次退出应用",Toast.LENGTH_SHORT).show();
                touchCount++;
                // The Handler uses the current main looper; a second press within 1500 ms finishes
                // every collected activity and then kills the process.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        touchCount=0;
                    }
                },1500);
            }else{
                ActivityCollector.finishAll();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
            }
        }else{
            showHomeFragment();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //注销EventBus
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected int getContentViewResourseId() {
        return R.layout.shopmain_layout;
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.id.basefragmentContainer;
    }




}
