/*
 * Hosts the user-related screens in one container and chooses which fragment to show from an
 * integer extra. actionStart packs the ID, and init reads it and queues it on handler. The
 * handler's switch calls the matching show method, which adds that fragment to
 * userfragmentContainer. Activity results are forwarded to the current fragment, and
 * UserInfoFragment depends on this for its camera and album results.
 */
package com.syderen.drugshop.userset;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.app.baseframe.base.BaseActivity;
import com.syderen.ylyt.drugshop.R;

public class UserManageActivity extends BaseActivity {
    /**
     * For example, actionStart(activity, FRAGMENT_USERINFO) stores 1 under fragmentId, and init
     * then shows UserInfoFragment.
     */
    public static void actionStart(Activity activity, int fragmentId) {
        Intent intent = new Intent(activity, UserManageActivity.class);
        intent.putExtra("fragmentId", fragmentId);
        activity.startActivity(intent);
    }

    public static final int FRAGMENT_USERSET = 0;//用户设置
    public static final int FRAGMENT_USERINFO = 1;//用户信息
    public static final int FRAGMENT_REQUESTION = 2;//用户反馈
    public static final int FRAGMENT_ABOUT = 3;//关于我们
    public static final int FRAGMENT_AGREEMENT = 4;//用户协议
    public static final int FRAGMENT_ACOUNT = 5;//账号信息
    public static final int FRAGMENT_FIXPASSWORD = 6;//修改登录密码
    public static final int FRAGMENT_FAVORITE = 7;//收藏中心
    public static final int FRAGMENT_BROWSE = 8;//浏览记录


    /**
     * Stays 0, the settings screen, when the launching intent carries no fragmentId.
     */
    private int selectIndex = 0;

    @Override
    protected int getFragmentLayoutId() {
        return R.id.userfragmentContainer;
    }

    @Override
    protected int getContentViewResourseId() {
        return R.layout.usermanage_layout;
    }

    @Override
    protected void init() {
        app.addActivity(this);
        if (getIntent().hasExtra("fragmentId")) {
            selectIndex = getIntent().getIntExtra("fragmentId", FRAGMENT_USERSET);
        }
        // Queuing the ID instead of calling directly means the fragment is added after init
        // returns. IDs with no case below, such as 2, 3, 4 and 6, leave the container empty.
        handler.sendEmptyMessage(selectIndex);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FRAGMENT_USERSET:
                    showUserSetFragment();
                    break;
                case FRAGMENT_USERINFO:
                    showUserInfoFragment();
                    break;
                case FRAGMENT_ACOUNT:
                    showAcountInfoFragment();
                    break;
                case FRAGMENT_FAVORITE:
                    showFavoriteFragment();
                    break;
                case FRAGMENT_BROWSE:
                    showBrowseFragment();
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result on to the fragment currently shown, whatever the result code.
        getNowFragment().onActivityResult(requestCode, resultCode, data);
    }

    //用户设置
    public void showUserSetFragment() {
        addToFragment(UserSetFragment.class);
    }

    //用户信息
    public void showUserInfoFragment() {
        addToFragment(UserInfoFragment.class);
    }

    //账号信息
    public void showAcountInfoFragment() {
        addToFragment(UserAcountFragment.class);
    }

    //修改登录密码
    public void showFixPasswordFragment() {
        addToFragment(UserFixPasswordFragment.class);
    }

    //我的收藏
    public void showFavoriteFragment() {
        addToFragment(FavoriteCenterFragment.class);
    }

    //我的浏览
    public void showBrowseFragment() {
        addToFragment(BrowseLogFragment.class);
    }



}
