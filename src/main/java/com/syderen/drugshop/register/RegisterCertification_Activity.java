/*
 * Runs the post-registration certification flow inside one activity. init shows the enterprise
 * information fragment, or the licence fragment when the "fragmentId" extra equals
 * FRAGMENT_LICENCE. The two public show methods let the flow move on from outside init. The
 * success step is not a fragment: it hides the fragment container and shows a layout already in
 * the page, whose link opens login and closes this screen. Activity results are passed on to
 * whichever fragment is current.
 */
package com.syderen.drugshop.register;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.baseframe.base.BaseActivity;
import com.app.baseframe.widget.EnjoyshopToolBar;
import com.syderen.drugshop.login.LoginActivity;
import com.syderen.ylyt.drugshop.R;

/**
 * Certification after registration: enterprise information, then the licence pictures, then the
 * commit-success view. The "fragmentId" extra picks the first step.
 */
public class RegisterCertification_Activity extends BaseActivity {

    /**
     * Values of the "fragmentId" extra. Any other value, or a missing extra, starts at the
     * information step.
     */
    public static final int FRAGMENT_MESSAGE = 0;//基本信息
    public static final int FRAGMENT_LICENCE = 1;//证照上传

    private EnjoyshopToolBar toolBar;
    private View fragmentContainer;
    private LinearLayout commitSuccessLy;

    /**
     * Opens this screen at the given step; pass FRAGMENT_MESSAGE or FRAGMENT_LICENCE.
     */
    public static void actionStart(Activity activity, int fragmentId) {
        Intent intent = new Intent(activity, RegisterCertification_Activity.class);
        intent.putExtra("fragmentId", fragmentId);
        activity.startActivity(intent);
    }

    @Override
    protected int getContentViewResourseId() {
        return R.layout.registercertification_layout;
    }

    @Override
    protected int getFragmentLayoutId() {
        // Id handed to the base class as the fragment host; it is the same view kept in
        // fragmentContainer, which showCommitSuccessFragment hides.
        return R.id.registerfragmentContainer;
    }

    @Override
    protected void init() {
        toolBar = findViewById(R.id.certification_toolBar);
        toolBar.setTitle(getResources().getString(R.string.certification_title));
        toolBar.setTitleTextColor(Color.WHITE);
        toolBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        fragmentContainer = findViewById(R.id.registerfragmentContainer);
        commitSuccessLy = findViewById(R.id.commitSuccessLy);
        // Hidden at start so only the first step shows until the commit succeeds.
        commitSuccessLy.setVisibility(View.GONE);
        TextView backLogin = findViewById(R.id.commitSuccess_backLogin);
        backLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RegisterCertification_Activity.this, LoginActivity.class));
                // finish takes this screen out of the back stack, so back from login does not
                // return to a finished certification.
                finish();
            }
        });
        if (getIntent().getIntExtra("fragmentId", FRAGMENT_MESSAGE) == FRAGMENT_LICENCE) {
            showLicenceImageFragment();
        } else {
            addToFragment(RegisterMessageFragment.class);
        }
    }

    public void showLicenceImageFragment() {
        addToFragment(RegisterLicenceFragment.class);
    }

    /**
     * Swaps views rather than fragments: the current fragment stays attached but out of sight
     * behind the success layout.
     */
    public void showCommitSuccessFragment() {
        fragmentContainer.setVisibility(View.GONE);
        commitSuccessLy.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera and album results come back to this activity; the licence step reads them.
        if (getNowFragment() != null) {
            getNowFragment().onActivityResult(requestCode, resultCode, data);
        }
    }
}
