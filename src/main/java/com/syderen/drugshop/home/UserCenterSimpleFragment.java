/*
 * Shows a short "my account" tab whose four rows open the user info, order list, address list and
 * settings screens through the host activity. updateInfo fills the avatar, name and account line
 * from the app's current user, or a sign-in prompt when there is none. It runs on every onResume
 * and each time the tab is shown again. Both are needed because showing a hidden fragment does not
 * call onResume, so edits made on the other screens appear when the user comes back either way.
 */
package com.syderen.drugshop.home;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.baseframe.base.BaseFragment;
import com.app.baseframe.tool.CommonUtil;
import com.app.baseframe.widget.EnjoyshopToolBar;
import com.bumptech.glide.Glide;
import com.syderen.drugshop.address.AddressManager_Activity;
import com.syderen.drugshop.data.UserBean;
import com.syderen.drugshop.order.OrderManageActivity;
import com.syderen.drugshop.userset.UserManageActivity;
import com.syderen.ylyt.drugshop.R;

/**
 * 简版“我的”页面：头像、名称，订单、地址、设置入口
 */
public class UserCenterSimpleFragment extends BaseFragment {
    private ShopMainActivity shopMainActivity;
    private EnjoyshopToolBar simpleCenter_toolBar;
    private LinearLayout simpleCenter_headLy, simpleCenter_orderLy, simpleCenter_addressLy, simpleCenter_setLy;
    private ImageView simpleCenter_head;
    private TextView simpleCenter_name, simpleCenter_acount;

    @Override
    protected int getLayoutViewResourseId() {
        return R.layout.usercentersimple_layout;
    }

    @Override
    public void initView(View view) {
        // Set by casting the host, so this fragment only works inside ShopMainActivity; the host
        // also starts each of the row screens and receives the radioBtnVis call.
        shopMainActivity = (ShopMainActivity) getActivity();
        simpleCenter_toolBar = (EnjoyshopToolBar) view.findViewById(R.id.simpleCenter_toolBar);
        simpleCenter_toolBar.setTitleTextColor(Color.BLACK);
        simpleCenter_toolBar.setTitle("我的");
        // This tab page shows no back icon in its toolbar.
        simpleCenter_toolBar.hideLeftIcon();
        simpleCenter_headLy = (LinearLayout) view.findViewById(R.id.simpleCenter_headLy);
        simpleCenter_head = (ImageView) view.findViewById(R.id.simpleCenter_head);
        simpleCenter_name = (TextView) view.findViewById(R.id.simpleCenter_name);
        simpleCenter_acount = (TextView) view.findViewById(R.id.simpleCenter_acount);
        simpleCenter_orderLy = (LinearLayout) view.findViewById(R.id.simpleCenter_orderLy);
        simpleCenter_addressLy = (LinearLayout) view.findViewById(R.id.simpleCenter_addressLy);
        simpleCenter_setLy = (LinearLayout) view.findViewById(R.id.simpleCenter_setLy);

        simpleCenter_headLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserManageActivity.actionStart(shopMainActivity, UserManageActivity.FRAGMENT_USERINFO);
            }
        });
        simpleCenter_orderLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderManageActivity.actionStartOrderList(shopMainActivity, "");
            }
        });
        simpleCenter_addressLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddressManager_Activity.actionStart(shopMainActivity, AddressManager_Activity.FRAGMENT_ADDRESSLIST, false);
            }
        });
        simpleCenter_setLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserManageActivity.actionStart(shopMainActivity, UserManageActivity.FRAGMENT_USERSET);
            }
        });
    }

    private void updateInfo() {
        UserBean userInfo = app.getUserInfo();
        // With no user, the name shows the sign-in prompt and the account line is emptied; the
        // avatar image is left as it was.
        if (userInfo == null) {
            simpleCenter_name.setText("登录/注册");
            simpleCenter_acount.setText("");
            return;
        }
        String avatarName = userInfo.getAvatarname();
        // Glide is skipped when the avatar name is empty or the activity is destroyed, because
        // Glide refuses to start a load for a destroyed activity. The URL is serverurl +
        // "avatar/user/" + name; for example "a.png" becomes serverurl followed by
        // "avatar/user/a.png", so serverurl has to end with a slash.
        if (!TextUtils.isEmpty(avatarName) && !CommonUtil.isDestroy((Activity) mContext)) {
            Glide.with(mContext).load(mContext.getResources().getString(R.string.serverurl) + "avatar/user/" + avatarName).into(simpleCenter_head);
        }
        simpleCenter_name.setText(userInfo.getFullname());
        simpleCenter_acount.setText("账号：" + userInfo.getUsername());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on every resume, so changes made in the user info screen show up on return.
        updateInfo();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // The host hides and shows this fragment instead of resuming it, so this path does the
            // refresh that onResume would not. It first passes VISIBLE and this tab's button id to
            // the host.
            shopMainActivity.radioBtnVis(View.VISIBLE, R.id.userBtn);
            updateInfo();
        }
    }
}
