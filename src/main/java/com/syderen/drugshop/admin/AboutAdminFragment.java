/*
 * Shows the admin "about" page: a PDF from the app assets in a vertically swiping viewer. When the
 * showaboutVedio boolean resource is true, it also shows a video streamed from a URL built from
 * the server url and the company id. Player setup and release follow the API level: above 23 the
 * player is built in onStart and released in onStop. At 23 and below it is built in onResume and
 * released in onPause. The toolbar's left button goes back.
 */
package com.syderen.drugshop.admin;

import android.net.Uri;
import android.os.Build;
import android.view.View;

import com.app.baseframe.base.BaseFragment;
import com.app.baseframe.widget.EnjoyshopToolBar;
import com.syderen.ylyt.drugshop.R;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;

public class AboutAdminFragment extends BaseFragment {


    EnjoyshopToolBar aboutAdmin_Toolbar;
    AdminManageActivity activity;
    PDFView pdfView;
    ExoPlayer player;
    private StyledPlayerView aboutPlayerView;
    /**
     * Stays 0 when the app has no admin bean, giving video_0.mp4 in the URL.
     */
    int companyId;
    private boolean showVideo;

    @Override
    protected int getLayoutViewResourseId() {
        return R.layout.aboutadmin;
    }

    @Override
    public void initView(View view) {
        // Throws ClassCastException unless the hosting activity is an AdminManageActivity.
        activity= (AdminManageActivity) getActivity();
        showVideo=activity.getResources().getBoolean(R.bool.showaboutVedio);
        if(app.getAdminBean()!=null){
            companyId=app.getAdminBean().getId();
        }
        aboutAdmin_Toolbar=view.findViewById(R.id.aboutAdmin_Toolbar);
        aboutPlayerView = view.findViewById(R.id.aboutPlayerView);
        // GONE hides the player view and frees its layout space.
        if(showVideo){
            aboutPlayerView.setVisibility(View.VISIBLE);
        }else{
            aboutPlayerView.setVisibility(View.GONE);
        }
        pdfView=view.findViewById(R.id.pdfView);
        // Loads aboutadmin.pdf from the assets with vertical swiping between pages; the load
        // callback does nothing.
        pdfView.fromAsset("aboutadmin.pdf")
                        .enableSwipe(true)
                        .swipeHorizontal(false)
                        .onLoad(new OnLoadCompleteListener() {
                            @Override
                            public void loadComplete(int nbPages) {

                            }
                        })
                        .enableAntialiasing(true)
                        .load();

        initBtnListener();
    }
    private void initPlayerView() {
        // Example: with companyId 12 the URI is the serverurl string followed by
        // certificate/admin/video_12.mp4.
        String videoURL = mContext.getResources().getString(R.string.serverurl)+"certificate/admin/";
        Uri videoUri = Uri.parse(videoURL+"video_"+companyId+".mp4");
        // Each call builds a new player and stores it in the field that onPause or onStop
        // releases.
        player = new ExoPlayer.Builder(mContext).build();
        player.addListener(new Player.Listener() {
            @Override
            public void onEvents(Player player, Player.Events events) {
                Player.Listener.super.onEvents(player, events);
            }
        });
        // The playback controls are not shown automatically; they appear when the user touches the
        // view.
        aboutPlayerView.setControllerAutoShow(false);
        aboutPlayerView.setPlayer(player);
        // 设置视频源
        MediaItem mediaItem = MediaItem.fromUri(videoUri);
        player.setMediaItem(mediaItem);
        // prepare loads the media, and play starts playback as soon as it is ready.
        player.prepare();
        player.play();
    }

    @Override
    public void onStart() {
        super.onStart();

        if(showVideo){
            // Above API 23 the player lives from onStart to onStop, so it keeps playing while the
            // fragment is visible but not resumed.
            if (Build.VERSION.SDK_INT > 23) {
                initPlayerView();
                if (aboutPlayerView != null) {
                    aboutPlayerView.onResume();
                }
            }
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        // At API 23 and below, setup happens here instead, paired with the release in onPause.
        if ((showVideo && Build.VERSION.SDK_INT <= 23)||aboutPlayerView==null) {
            initPlayerView();
            if (aboutPlayerView != null) {
                aboutPlayerView.onResume();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(showVideo){
            if (Build.VERSION.SDK_INT<=23){
                if (aboutPlayerView != null) {
                    aboutPlayerView.onPause();
                }
                // Released and nulled so the next onResume builds a fresh player.
                player.release();
                player=null;
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(showVideo){
            if (Build.VERSION.SDK_INT > 23) {
                if (aboutPlayerView != null) {
                    aboutPlayerView.onPause();
                }
                player.release();
                player = null;
            }
        }
    }

    private void initBtnListener() {

        aboutAdmin_Toolbar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

}
