/*
 * Lets the signed-in user view their profile and replace their avatar. initView binds the views
 * and builds SelectImageUtils with this fragment as its listener. Tapping the head row opens
 * SelectPhotoPopup, which requests runtime permissions according to the API level and then
 * launches the camera or the album. The hosting UserManageActivity forwards activity results here,
 * and onActivityResult passes the successful ones to SelectImageUtils, which calls back
 * pictureResult or failed. pictureResult uploads the file, and the network callback hands UI work
 * to handler as message code 1 or 2, with saveBitmap carrying the image between them.
 */
package com.syderen.drugshop.userset;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.baseframe.base.BaseFragment;
import com.app.baseframe.http.HttpRequestManage;
import com.app.baseframe.tool.CommonUtil;
import com.app.baseframe.tool.SelectImageUtils;
import com.app.baseframe.widget.EnjoyshopToolBar;
import com.bumptech.glide.Glide;
import com.syderen.drugshop.data.HttpDataRequest;
import com.syderen.drugshop.data.JsonResultData;
import com.syderen.drugshop.data.UserBean;
import com.syderen.drugshop.event.EventOfUpdateHead;
import com.syderen.drugshop.popup.SelectPhotoPopup;
import com.syderen.ylyt.drugshop.R;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.RequestCallback;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class UserInfoFragment extends BaseFragment implements SelectImageUtils.takePictureListener {
    EnjoyshopToolBar userinfo_toolBar;
    /**
     * Snapshot of the app's user taken in initView; initData renders the profile from it.
     */
    UserBean userInfo;
    UserManageActivity userActivity;
    LinearLayout userHeadLy;
    ImageView userinfo_head;
    TextView userinfo_userName;
    TextView userinfo_userType;
    TextView userinfo_userAddress;
    ContentResolver contentResolver;

    private SelectImageUtils selectImageUtils;

    private final int TAKE_PHOTO = 0;
    private final int SELECT_PIC = 1;
    private final int CROP_REQUEST_CODE = 2;

    /**
     * Last bitmap passed to pictureResult; kept so handler can show it again after a successful
     * upload.
     */
    private Bitmap saveBitmap;

    @Override
    public void initView(View contextView) {
        // The cast requires the host to be UserManageActivity; any other host throws
        // ClassCastException here.
        userActivity = (UserManageActivity) getActivity();
        userinfo_toolBar = (EnjoyshopToolBar) contextView.findViewById(R.id.userinfo_toolBar);

        userHeadLy = (LinearLayout) contextView.findViewById(R.id.userHeadLy);
        userinfo_head = (ImageView) contextView.findViewById(R.id.userinfo_head);
        userinfo_userName = (TextView) contextView.findViewById(R.id.userinfo_userName);
        userinfo_userType = (TextView) contextView.findViewById(R.id.userinfo_userType);
        userinfo_userAddress = (TextView) contextView.findViewById(R.id.userinfo_userAddress);
        contentResolver = userActivity.getContentResolver();

        userInfo = app.getUserInfo();
        // Passing this registers the fragment as the takePictureListener, so picture results come
        // back through pictureResult or failed.
        selectImageUtils = new SelectImageUtils(userActivity, this);
        initClickListener();
    }

    private void initClickListener() {
        userinfo_toolBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The whole head row, not just the image, opens the photo source popup.
        userHeadLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSelectPhotoPopup();
            }
        });
    }

    /**
     * Builds the popup with two callbacks. Each one gates the camera or the album behind a
     * permission request chosen by API level. If any permission is refused, nothing is opened and
     * a toast lists the denied ones.
     */
    private void showSelectPhotoPopup() {
        SelectPhotoPopup selectPhotoPopup = new SelectPhotoPopup(mContext,
                new SelectPhotoPopup.onSelectClickListener() {
                    @Override
                    public void takePhotoClick() throws IOException {
                        // API 21 to 28 asks for camera plus storage read and write. API 29 also
                        // asks for ACCESS_MEDIA_LOCATION. From 30 up only the camera is asked
                        // for. Below 21 the camera opens with no runtime request.
                        if (Build.VERSION.SDK_INT >= 21 && Build.VERSION.SDK_INT <= 28) {
                            PermissionX.init(userActivity)
                                    .permissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    .explainReasonBeforeRequest()
                                    .request(new RequestCallback() {
                                        @Override
                                        public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                                            if (allGranted) {
                                                selectImageUtils.toCamera("userhead", true);
                                            } else {
                                                // deniedList is joined through its toString, so a
                                                // refused camera shows as
                                                // [android.permission.CAMERA] after the prefix.
                                                Toast.makeText(mContext, "您拒绝了如下权限：" + deniedList, Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                        } else {
                            if (Build.VERSION.SDK_INT > 28 && Build.VERSION.SDK_INT < 30) {
                                PermissionX.init(userActivity)
                                        .permissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_MEDIA_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                        .explainReasonBeforeRequest()
                                        .request(new RequestCallback() {
                                            @Override
                                            public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                                                if (allGranted) {
                                                    selectImageUtils.toCamera("userhead", true);
                                                } else {
                                                    Toast.makeText(mContext, "您拒绝了如下权限：" + deniedList, Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                            } else if (Build.VERSION.SDK_INT >= 30) {
                                PermissionX.init(userActivity)
                                        .permissions(Manifest.permission.CAMERA)
                                        .explainReasonBeforeRequest()
                                        .request(new RequestCallback() {
                                            @Override
                                            public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                                                if (allGranted) {
                                                    selectImageUtils.toCamera("userhead", true);
                                                } else {
                                                    Toast.makeText(mContext, "您拒绝了如下权限：" + deniedList, Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                            } else {
                                selectImageUtils.toCamera("userhead", true);
                            }
                        }
                    }

                    @Override
                    public void selectPhotoClick() {
                        // Asks for the same permission sets as the camera path for 21 to 28 and
                        // for 29. From 30 up, and below 21, the album opens with no runtime
                        // request.
                        if (Build.VERSION.SDK_INT >= 21 && Build.VERSION.SDK_INT <= 28) {
                            PermissionX.init(userActivity)
                                    .permissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    .explainReasonBeforeRequest()
                                    .request(new RequestCallback() {
                                        @Override
                                        public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                                            if (allGranted) {
                                                selectImageUtils.toAlbum(true);
                                            } else {
                                                Toast.makeText(mContext, "您拒绝了如下权限：" + deniedList, Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                        } else {
                            if (Build.VERSION.SDK_INT > 28 && Build.VERSION.SDK_INT < 30) {
                                PermissionX.init(userActivity)
                                        .permissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_MEDIA_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                        .explainReasonBeforeRequest()
                                        .request(new RequestCallback() {
                                            @Override
                                            public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                                                if (allGranted) {
                                                    selectImageUtils.toAlbum(true);
                                                } else {
                                                    Toast.makeText(mContext, "您拒绝了如下权限：" + deniedList, Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                            } else {
                                selectImageUtils.toAlbum(true);
                            }
                        }
                    }
                });
        // Anchored to the bottom and raised by navigationBarHeight from BaseFragment, so the popup
        // clears the navigation bar.
        selectPhotoPopup.showAtLocation(userinfo_head, Gravity.BOTTOM, 0, navigationBarHeight);
    }

    @Override
    public void initData() {
        super.initData();
        if (userInfo != null) {
            String avatarname = userInfo.getAvatarname();
            if (avatarname != null) {
                // An empty or null avatar name skips the image load and leaves the layout's
                // default head.
                if (!TextUtils.isEmpty(avatarname)) {
                    String avatarBaseUrl = mContext.getResources().getString(R.string.serverurl) + "avatar/user/";
                    // For example, avatar name a.png gives the serverurl resource followed by
                    // avatar/user/a.png.
                    String avatarUrl = avatarBaseUrl + avatarname;
                    // Glide.with rejects an Activity that is already destroyed, so the load is
                    // skipped in that case.
                    if (!CommonUtil.isDestroy((Activity) mContext)) {
                        Glide.with(mContext).load(avatarUrl).into(userinfo_head);
                    }
                }
            }

            userinfo_userName.setText(userInfo.getFullname());
            userinfo_userType.setText(userInfo.getOurcompanytype());
            // Region and address are joined with no separator; region X and address Y show as XY.
            userinfo_userAddress.setText(userInfo.getRegion() + userInfo.getAddress());
        }
    }

    @Override
    protected int getLayoutViewResourseId() {
        return R.layout.userinfo_layout;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only RESULT_OK reaches SelectImageUtils. A cancelled camera or album call triggers
        // neither pictureResult nor failed.
        if (resultCode == Activity.RESULT_OK) {
            selectImageUtils.dealImageData(requestCode, resultCode, intent);
        }
    }

    @Override
    public void pictureResult(final Bitmap bitmap, final File file) {
        int userId = app.getUserInfo().getId();
        saveBitmap = bitmap;
        HttpDataRequest.updateUserHead(userId, file, new HttpRequestManage.httpCallback() {
            @Override
            public void success(String data, int code) {
                // State 1 means the upload succeeded. Any other state is reported through message
                // 2.
                JsonResultData resultData = JSON.parseObject(data, JsonResultData.class);
                if (resultData.getState() == 1) {
                    UserBean userBean = JSON.parseObject(resultData.getData(), UserBean.class);
                    // Replaces the app's user with the copy the server returned, then posts
                    // EventOfUpdateHead so subscribers elsewhere can refresh their avatar.
                    app.setUserInfo(userBean);
                    EventBus.getDefault().post(new EventOfUpdateHead());
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                } else {
                    Message message = new Message();
                    message.what = 2;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void error(Call call, Exception e, int code) {
                // Shows the exception message, then reports failure through message 2 like a non-1
                // state.
                Toast.makeText(mContext, "e11==" + e.getMessage(), Toast.LENGTH_LONG).show();
                Message message = new Message();
                message.what = 2;
                handler.sendMessage(message);
            }
        });
        // The new picture is shown as soon as the upload starts, without waiting for a reply;
        // message 1 later sets the same bitmap again.
        userinfo_head.setImageBitmap(bitmap);
    }

    @Override
    public void failed() {
        Toast.makeText(mContext, "图片获取异常", Toast.LENGTH_SHORT).show();
    }

    /**
     * Receives the upload outcome from the network callbacks. Code 1 re-applies saveBitmap and
     * code 2 shows the upload-failed toast; any other code is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    try {
                        userinfo_head.setImageBitmap(saveBitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    Toast.makeText(mContext, "上传头像失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

}
