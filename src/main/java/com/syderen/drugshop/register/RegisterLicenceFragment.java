/*
 * Collects a drug shop's licence pictures, their expiry dates and a salesman for registration,
 * then checks them and uploads them in one request. Each picture frame opens a camera-or-album
 * popup, which stores the target list's code in takePhotoIndex once permissions are granted. The
 * picture comes back through pictureResult, and addImagetoView appends it to that list's matching
 * ImageView and File lists, which always change together so one index names the same picture in
 * both. Date fields are filled only by pickers, and the salesman field only from a popup over
 * lists that initData fills from the server. The commit button checks everything in a fixed order
 * and calls updateRegisterInfo, whose callback passes the outcome to a Handler that closes the
 * loading dialog and either moves on through the activity or shows a toast.
 */
package com.syderen.drugshop.register;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.app.baseframe.base.BaseFragment;
import com.app.baseframe.http.HttpRequestManage;
import com.app.baseframe.http.LoadingDialogUtil;
import com.app.baseframe.tool.Logger;
import com.app.baseframe.tool.SelectImageUtils;
import com.app.baseframe.tool.TimePickCallBack;
import com.app.baseframe.tool.TimeUtil;
import com.syderen.drugshop.adapter.ItemLicenceAdapter;
import com.syderen.drugshop.data.HttpDataRequest;
import com.syderen.drugshop.data.JsonResultData;
import com.syderen.drugshop.data.TbUsers;
import com.syderen.drugshop.data.UserBean;
import com.syderen.drugshop.popup.ImageExamplePopup;
import com.syderen.drugshop.popup.ImageShowPopup;
import com.syderen.drugshop.popup.SelectPhotoPopup;
import com.syderen.ylyt.drugshop.R;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.RequestCallback;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.Call;

/**
 * 营业执照/药品经营许可证 Fragment
 */
public class RegisterLicenceFragment extends BaseFragment implements SelectImageUtils.takePictureListener {

    /**
     * initView gives these fields no input type and no focus, so their text comes only from the
     * pickers or, for the business licence, the 长期 choice. The commit checks therefore parse text
     * in a known form.
     */
    EditText licenceDate,medicineLicenceDate,gspDate;  //营业执照/经营许可证/GSP有效期
    /**
     * Horizontal lists of picked pictures; initAdapter sets up the first three with their own
     * adapters and delete handlers.
     */
    RecyclerView licenceView,medicineLicenceView,gspView,contractlicenceView;
    /**
     * Tapping a frame starts picking a picture for the list beside it. A frame is hidden once its
     * list holds three pictures.
     */
    ImageView licenceFrame,medicinelicenceFrame,gspFrame,contractlicenceFrame,salesmanTip;
    RelativeLayout contractLy;
    TextView licenceLook,medicinelicenceLook,gspExample,eqc_alert;  //营业执照示例图,经营许可证示例图,采购证示例图,弹窗定位锚点
    EditText salesmanNameET;
    /**
     * These ImageView lists back the adapters. The File lists below hold the same pictures in the
     * same order for upload, so an index in one always matches the other.
     */
    private List<ImageView> licenceList = new ArrayList<>();
    private List<ImageView> medicinelicenceList = new ArrayList<>();
    private List<ImageView> gspList = new ArrayList<>();
    /**
     * takePhotoIndex holds one of these codes, and addImagetoView switches on it. In this class,
     * only the first three are passed to showSelectPhotoPopup.
     */
    private final int LICENCE_TAKEPHOTO = 0;  //营业执照拍摄
    private final int MEDICINE_TAKEPHOTO = 1; //药品经营许可证拍摄
    private final int GSP_TAKEPHOTO = 2;  //gsp拍摄
    private final int IDCARD1_TAKEPHOTO = 3; //身份证正面拍摄
    private final int IDCARD2_TAKEPHOTO = 4; //身份证反面拍摄
    private final int CONTRACT_TAKEPHOTO = 5; //合同照片拍摄
    /**
     * Set just before the camera or album opens and read when the picture returns, so a result
     * always goes to the list of the frame tapped last.
     */
    int takePhotoIndex; //拍照的索引
    Button registerLicence_commitBtn; //提交注册信息
    /**
     * updateRegisterInfo sends only the first File of each list. The business licence and drug
     * licence lists must hold at least one file, which the commit checks enforce.
     */
    private List<File> licencePic = new ArrayList<>();  //营业执照图片
    private List<File> medLicencePic = new ArrayList<>();  //药品经营许可证图片
    private List<File> gspPic = new ArrayList<>();  //GSP证书图片
    /**
     * Set only by the ID card cases of addImagetoView and passed to the upload as they stand, so
     * either may be null.
     */
    private File idCardFiles1,idCardFiles2; //身份证正反面图片
    /**
     * Three parallel lists with one entry per salesman in server order: the eCode is shown in the
     * popup, the nickname is stored as businessmen, and the uid is stored as businessmenid.
     */
    private List<String> salesmanNameList = new ArrayList<>();
    private List<String> salesmanAccountNameList = new ArrayList<>();
    private List<Integer> salesmanUidList = new ArrayList<>();
    /**
     * True while the salesman popup is showing. It is set after show and cleared by the popup's
     * dismiss listener.
     */
    private boolean isShowNameList;

    /**
     * A popup item click fills all three. On commit, salesmanName is read back from the field,
     * while the uid and account name go into the UserBean as they were picked.
     */
    String salesmanName,salesmanUid,salesmanAccountName;

    SelectImageUtils selectImageUtils; //选择图片工具
    RegisterCertification_Activity activity;

    /**
     * Each holds the last concrete date picked in its field and seeds that picker on the next tap.
     * Before any pick, it holds the time this fragment was created.
     */
    Calendar ca_selectDay1=Calendar.getInstance();  //营业执照
    Calendar ca_selectDay2=Calendar.getInstance();  //药品经营许可证
    Calendar ca_selectDay3=Calendar.getInstance();   //GSP
    /**
     * Formats picked dates as zero-padded year-month-day. The commit checks parse with a fresh
     * formatter using the same pattern.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");  //日期格式

    private UserBean userInfo;
    ContentResolver contentResolver;
    /**
     * Most click handlers here first use this to hide the soft keyboard, using the clicked view's
     * window token.
     */
    InputMethodManager imm;

    @SuppressLint("WrongConstant")
    @Override
    public void initView(View view) {
        // The host must be RegisterCertification_Activity: under any other activity this cast
        // throws ClassCastException, and showCommitSuccessFragment is later called on it.
        activity = (RegisterCertification_Activity) this.getActivity();
        imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Created with this fragment as its takePictureListener, so pictures it delivers arrive in
        // pictureResult and failures arrive in failed.
        selectImageUtils = new SelectImageUtils(activity,this);
        userInfo = app.getUserInfo();
        contentResolver = activity.getContentResolver();
        eqc_alert = (TextView) view.findViewById(R.id.eqc_alert);
        licenceDate = (EditText) view.findViewById(R.id.licenceDate);
        // With TYPE_NULL and no focus, the keyboard stays closed and typing is impossible, so a
        // tap reaches only the click listener that opens the picker.
        licenceDate.setInputType(InputType.TYPE_NULL);
        licenceDate.setFocusable(false);
        medicineLicenceDate = (EditText) view.findViewById(R.id.medicineLicenceDate);
        medicineLicenceDate.setInputType(InputType.TYPE_NULL);
        medicineLicenceDate.setFocusable(false);
        gspDate = (EditText) view.findViewById(R.id.gspDate);
        gspDate.setInputType(InputType.TYPE_NULL);
        gspDate.setFocusable(false);
        licenceView = (RecyclerView) view.findViewById(R.id.licenceView);
        medicineLicenceView = (RecyclerView) view.findViewById(R.id.medicinelicenceView);
        contractlicenceView = (RecyclerView) view.findViewById(R.id.contractlicenceView);
        licenceFrame = (ImageView) view.findViewById(R.id.licenceFrame);
        medicinelicenceFrame = (ImageView) view.findViewById(R.id.medicinelicenceFrame);
        contractlicenceFrame = (ImageView) view.findViewById(R.id.contractlicenceFrame);
        contractLy = (RelativeLayout) view.findViewById(R.id.contractLy);
        contractLy.setVisibility(View.GONE);
        licenceLook = (TextView) view.findViewById(R.id.licencelook);
        medicinelicenceLook = (TextView) view.findViewById(R.id.medicinelicenceLook);
        gspView = (RecyclerView) view.findViewById(R.id.GSPView);
        gspExample = (TextView) view.findViewById(R.id.gspExample);
        gspFrame = (ImageView) view.findViewById(R.id.GSPFrame);
        salesmanTip = (ImageView) view.findViewById(R.id.salesmanTip);
        salesmanNameET = (EditText) view.findViewById(R.id.salesmanNameET);
        salesmanNameET.setInputType(InputType.TYPE_NULL);
        salesmanNameET.setFocusable(false);
        registerLicence_commitBtn = (Button) view.findViewById(R.id.registerLicence_commitBtn);
        // initAdapter must run before any picture arrives, because addImagetoView and the delete
        // handlers call getAdapter on each list view.
        initAdapter();
        initListener();
    }

    @Override
    public void initData() {
        // Runs only when a user is logged in, whose company id selects the salesmen. With no user,
        // the lists stay empty, and every tap on the salesman field calls this method again.
        if(app.getUserInfo() != null){
            //公司账户请求业务员列表
            salesmanNameList.clear();
            salesmanAccountNameList.clear();
            salesmanUidList.clear();
            // The lists are also cleared before the request. While it runs, the field therefore
            // sees an empty list, and a tap sends another request instead of opening an outdated
            // popup.
            HttpDataRequest.getSalesmanList(app.getUserInfo().getCompanyid(), new HttpRequestManage.httpCallback() {
                @Override
                public void success(String response, int id) {
                    // State 1 marks success. Any other state, or a call to error, leaves the lists
                    // empty, and a tap on the salesman field then asks again. The three lists are
                    // filled in the same order, so one position gives the eCode, nickname and uid
                    // of the same user. Each answer replaces the lists, so a second request that
                    // a tap sent meanwhile lists no one twice.
                    JsonResultData resultData = JSON.parseObject(response, JsonResultData.class);
                    if(resultData.getState() == 1){
                        salesmanNameList.clear();
                        salesmanAccountNameList.clear();
                        salesmanUidList.clear();
                        List<TbUsers> usersList = JSON.parseArray(resultData.getData(),TbUsers.class);
                        for (TbUsers tbUsers:usersList){
                            salesmanNameList.add(tbUsers.geteCode());
                            salesmanAccountNameList.add(tbUsers.getNickname());
                            salesmanUidList.add(tbUsers.getUid().intValue());
                        }
                    }
                }

                @Override
                public void error(Call call, Exception e, int id) {
                    Toast.makeText(mContext, "网络连接出错，请检查网络设置", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * 营业执照和经营许可证和GSP放在 RecyclerView 横向显示
     */
    private void initAdapter() {
        // Each RecyclerView needs its own layout manager, so three are built, all laying items out
        // horizontally.
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(OrientationHelper.HORIZONTAL);

        LinearLayoutManager layoutManager1 = new LinearLayoutManager(mContext);
        layoutManager1.setOrientation(OrientationHelper.HORIZONTAL);

        LinearLayoutManager layoutManager2 = new LinearLayoutManager(mContext);
        layoutManager2.setOrientation(OrientationHelper.HORIZONTAL);

        licenceView.setLayoutManager(layoutManager);
        ItemLicenceAdapter adapter = new ItemLicenceAdapter(mContext, licenceList);
        adapter.setItemLicenceListener(new ItemLicenceAdapter.ItemLicenceListener() {
            @Override
            public void onClickDelete(int index) {
                imm.hideSoftInputFromWindow(licenceView.getWindowToken(), 0);
                // The ImageView and File at the same index are removed together to keep the two
                // lists aligned. For example, deleting index 1 of three pictures leaves two in
                // each, with the former third now at index 1.
                licenceList.remove(index);
                licencePic.remove(index);
                licenceView.getAdapter().notifyDataSetChanged();
                // The add frame is made visible again only once the list is empty.
                if (licenceList.size() < 1)
                    licenceFrame.setVisibility(View.VISIBLE);
            }

            @Override
            public void onClickItemView(ImageView itemImage) {
                // Shows the tapped picture's current drawable in a full-size popup through
                // showPhoto.
                showPhoto(itemImage.getDrawable());
            }
        });
        licenceView.setAdapter(adapter);

        medicineLicenceView.setLayoutManager(layoutManager1);
        ItemLicenceAdapter adapter1 = new ItemLicenceAdapter(mContext, medicinelicenceList);
        adapter1.setItemLicenceListener(new ItemLicenceAdapter.ItemLicenceListener() {
            @Override
            public void onClickDelete(int index) {
                imm.hideSoftInputFromWindow(medicineLicenceView.getWindowToken(), 0);
                medicinelicenceList.remove(index);
                medLicencePic.remove(index);
                medicineLicenceView.getAdapter().notifyDataSetChanged();
                if (medicinelicenceList.size() < 1)
                    medicinelicenceFrame.setVisibility(View.VISIBLE);
            }

            @Override
            public void onClickItemView(ImageView itemImage) {
                showPhoto(itemImage.getDrawable());
            }
        });
        medicineLicenceView.setAdapter(adapter1);

        gspView.setLayoutManager(layoutManager2);
        ItemLicenceAdapter adapter2 = new ItemLicenceAdapter(mContext, gspList);
        adapter2.setItemLicenceListener(new ItemLicenceAdapter.ItemLicenceListener() {
            @Override
            public void onClickDelete(int index) {
                imm.hideSoftInputFromWindow(gspView.getWindowToken(), 0);
                gspList.remove(index);
                gspPic.remove(index);
                gspView.getAdapter().notifyDataSetChanged();
                if (gspList.size() < 1)
                    gspFrame.setVisibility(View.VISIBLE);
            }

            @Override
            public void onClickItemView(ImageView itemImage) {
                showPhoto(itemImage.getDrawable());
            }
        });
        gspView.setAdapter(adapter2);
    }

    private void initListener(){
        // Each frame passes its list's code. The picker callbacks store that code in
        // takePhotoIndex only on the path that actually opens the camera or album.
        licenceFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                showSelectPhotoPopup(LICENCE_TAKEPHOTO);
            }
        });

        medicinelicenceFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                showSelectPhotoPopup(MEDICINE_TAKEPHOTO);
            }
        });

        gspFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                showSelectPhotoPopup(GSP_TAKEPHOTO);
            }
        });

        licenceLook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // All three example popups share the same request text; only the image and title
                // differ.
                String licenceRequest = mContext.getResources().getString(R.string.licencerequest);
                showExampleImage(R.drawable.photo_license,"营业执照示例图",licenceRequest);
            }
        });
        medicinelicenceLook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                String licenceRequest = mContext.getResources().getString(R.string.licencerequest);
                showExampleImage(R.drawable.photo_medicinelicense,"药品经营许可证示例图",licenceRequest);
            }
        });
        gspExample.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                String licenceRequest = mContext.getResources().getString(R.string.licencerequest);
                showExampleImage(R.drawable.photo_gsp,"采购许可证示例图",licenceRequest);
            }
        });

        salesmanTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // A plain untitled dialog with a fixed layout; nothing is read back from it.
                Dialog dialog = new Dialog(mContext);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.alertmessage_layout);
                dialog.show();
            }
        });

        //选择营业执照有效期
        licenceDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // Calendar.MONTH is zero-based (0 for January) and is passed to the picker
                // unchanged, together with the year and day of the stored calendar.
                int year = ca_selectDay1.get(Calendar.YEAR);
                int monthOfYear = ca_selectDay1.get(Calendar.MONTH);
                int dayOfMonth = ca_selectDay1.get(Calendar.DAY_OF_MONTH);
                // Only this picker gets true for its flag, and only its changqi callback writes
                // text, 长期, into the field.
                TimeUtil.showDatePicker(activity, "day", year, monthOfYear, dayOfMonth, true, new TimePickCallBack() {
                    @Override
                    public void time(Calendar time) {
                        ca_selectDay1 = time;
                        licenceDate.setText(dateFormat.format(ca_selectDay1.getTime()));
                    }

                    @Override
                    public void changqi() {
                        // ca_selectDay1 is left as it was, so the next tap still opens on the last
                        // concrete date. On commit, 长期 is turned into the fixed date 5000-12-31.
                        licenceDate.setText("长期");
                    }
                });
            }
        });

        //选择经营许可证有效期
        medicineLicenceDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                int year = ca_selectDay2.get(Calendar.YEAR);
                int monthOfYear = ca_selectDay2.get(Calendar.MONTH);
                int dayOfMonth = ca_selectDay2.get(Calendar.DAY_OF_MONTH);
                // Gets false and an empty changqi, so this field receives text only from time; the
                // GSP picker below is set up the same way.
                TimeUtil.showDatePicker(activity, "day", year, monthOfYear, dayOfMonth, false,  new TimePickCallBack() {
                    @Override
                    public void time(Calendar time) {
                        ca_selectDay2 = time;
                        medicineLicenceDate.setText(dateFormat.format(ca_selectDay2.getTime()));
                    }

                    @Override
                    public void changqi() {

                    }
                });
            }
        });

        //选择GSP有效期
        gspDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                int year = ca_selectDay3.get(Calendar.YEAR);
                int monthOfYear = ca_selectDay3.get(Calendar.MONTH);
                int dayOfMonth = ca_selectDay3.get(Calendar.DAY_OF_MONTH);
                TimeUtil.showDatePicker(activity, "day", year, monthOfYear, dayOfMonth, false,  new TimePickCallBack() {
                    @Override
                    public void time(Calendar time) {
                        ca_selectDay3 = time;
                        gspDate.setText(dateFormat.format(ca_selectDay3.getTime()));
                    }

                    @Override
                    public void changqi() {

                    }
                });
            }
        });

        //选择业务员姓名
        salesmanNameET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // isShowNameList keeps a second popup from opening over the first. The dismiss
                // listener resets it. An empty list is requested again instead.
                if(salesmanNameList.isEmpty()){
                    initData();
                }else if(!isShowNameList){
                    showListPopulWindow(salesmanNameET);
                }
            }
        });

        //提交注册,校验图片和信息项
        registerLicence_commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // Checks run in this order and stop at the first failure: business licence
                // picture, drug licence picture, both dates present, both dates parse, GSP date
                // present when a GSP picture exists, and finally the salesman.
                if(licenceList.size() < 1){
                    Toast.makeText(mContext,"请上传营业执照",Toast.LENGTH_SHORT).show();
                    return;
                }
                if(medicinelicenceList.size() < 1){
                    Toast.makeText(mContext,"请上传药品经营许可证",Toast.LENGTH_SHORT).show();
                    return;
                }

                String licenceDatestr = licenceDate.getText().toString();
                String medicineDatestr = medicineLicenceDate.getText().toString();
                String gspDatestr = gspDate.getText().toString();

                if(TextUtils.isEmpty(licenceDatestr)){
                    licenceDate.setError("营业执照效期不可为空");
                    Toast.makeText(mContext,"营业执照效期不可为空",Toast.LENGTH_SHORT).show();
                    return;
                }else if(TextUtils.isEmpty(medicineDatestr)){
                    medicineLicenceDate.setError("许可证效期不可为空");
                    Toast.makeText(mContext,"许可证效期不可为空",Toast.LENGTH_SHORT).show();
                    return;
                }
                // userBean comes from app.getUserInfo and is filled one field at a time as each
                // check passes. Fields set before a later check fails stay set on it.
                UserBean userBean = app.getUserInfo();
                //校验营业执照和药品经营许可证有效期格式
                SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    // contains, not equals, so any text holding 长期 counts. The value then parsed
                    // and stored is 5000-12-31, which passes the same check as a picked date.
                    if(licenceDatestr.contains("长期")){
                        licenceDatestr = "5000-12-31";
                    }
                    // parse only checks the form, and its Date is discarded; the text itself is
                    // stored. A ParseException stops the commit and marks the field with an error.
                    mSimpleDateFormat.parse(licenceDatestr);
                    userBean.setCardduedate(licenceDatestr);
                } catch (ParseException e) {
                    licenceDate.setError("营业执照效期格式不正确");
                    Toast.makeText(mContext,"营业执照效期格式不正确",Toast.LENGTH_SHORT).show();
                    return;
                }

                try {
                    mSimpleDateFormat.parse(medicineDatestr);
                    userBean.setManageduedate(medicineDatestr);
                } catch (ParseException e) {
                    medicineLicenceDate.setError("许可证效期格式不正确");
                    Toast.makeText(mContext,"许可证效期格式不正确",Toast.LENGTH_SHORT).show();
                    return;
                }

                // The GSP certificate is optional. An empty date fails only if a GSP picture was
                // added. A date given without a picture is still parsed and stored, and the upload
                // then sends no GSP file.
                if(TextUtils.isEmpty(gspDatestr)){
                    if(gspList.size() >= 1){
                        gspDate.setError("采购许可证效期不可为空");
                        Toast.makeText(mContext,"采购许可证效期不可为空",Toast.LENGTH_SHORT).show();
                        return;
                    }
                }else{
                    //校验GSP有效期格式
                    try {
                        mSimpleDateFormat.parse(gspDatestr);
                        userBean.setBuyduedate(gspDatestr);
                    } catch (ParseException e) {
                        gspDate.setError("采购许可证效期格式不正确");
                        Toast.makeText(mContext,"采购许可证效期格式不正确",Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // Only a popup choice writes text into this field, so a non-empty name means
                // salesmanUid and salesmanAccountName were set by that same choice.
                salesmanName = salesmanNameET.getText().toString();
                if(TextUtils.isEmpty(salesmanName)){
                    salesmanNameET.setError("请输入业务员姓名");
                    return;
                }else{
                    userBean.setBusinessmen(salesmanAccountName);
                    userBean.setBusinessmenid(salesmanUid);
                }
                updateRegisterInfo(userBean);
            }
        });
    }

    /**
     * 更新注册信息
     */
    private void updateRegisterInfo(UserBean userBean) {
        // Only the first GSP picture is sent, or null when none was added. Likewise, only index 0
        // of the two required lists is sent, and the commit checks guarantee those entries exist.
        File gspFile;
        if(gspPic.size() > 0){
            gspFile = gspPic.get(0);
        }else{
            gspFile = null;
        }
        // The loading dialog stays open until the Handler receives one of its three messages, and
        // every branch closes it.
        LoadingDialogUtil.getInstance().showLoadingDialog(mContext, R.drawable.loading);
        HttpDataRequest.updateRegisterInfo(licencePic.get(0), medLicencePic.get(0),
                gspFile, idCardFiles1,idCardFiles2,userBean, new HttpRequestManage.httpCallback() {
            @Override
            public void success(String response, int id) {
                Logger.i("response=="+response);
                // An empty body counts as a failure: what 1 is sent with an empty reason, and JSON
                // parsing is never attempted.
                if(TextUtils.isEmpty(response)){
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = "";
                    handler.sendMessage(msg);
                    return;
                }
                JsonResultData resultData = JSON.parseObject(response, JsonResultData.class);
                // State 1 is success (what 0). Any other state sends what 1, carrying the server's
                // errmsg for the error log.
                if(resultData.getState() == 1){
                    handler.sendEmptyMessage(0);
                }else{
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = resultData.getErrmsg();
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void error(Call call, Exception e, int id) {
                // what 2 marks a transport failure. The exception's message is logged instead of a
                // server reply.
                e.printStackTrace();
                Message msg = new Message();
                msg.what = 2;
                msg.obj = e.getMessage();
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * The upload callbacks reach the UI only through this Handler. It is built with no Looper
     * argument, so it uses the looper of the thread that creates the fragment. Codes: what 0 is
     * success, 1 is an empty or refused reply, and 2 is a connection error.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // On success, control passes to the activity, which shows the commit-success page.
            if(msg.what == 0){
                LoadingDialogUtil.getInstance().closeLoadingDialog();
                //跳转证件审核提交界面
                activity.showCommitSuccessFragment();
            }else if(msg.what == 1){
                LoadingDialogUtil.getInstance().closeLoadingDialog();
                Toast.makeText(mContext, "上传信息失败，请重新提交", Toast.LENGTH_SHORT).show();
                Logger.e("error:"+msg.obj);
            }else if(msg.what == 2){
                Logger.i((String) msg.obj);
                LoadingDialogUtil.getInstance().closeLoadingDialog();
                Toast.makeText(mContext, "连接服务器出错，请重新上传", Toast.LENGTH_SHORT).show();
            }
        }
    };

    //业务员名称下拉框选择
    private void showListPopulWindow(EditText salesmanField) {
        // A new popup is built on each call. Its rows are the eCodes in salesmanNameList, so a
        // row's position indexes all three parallel lists.
        ListPopupWindow popupWindow = new ListPopupWindow(mContext);
        ArrayAdapter adapter = new ArrayAdapter<>(mContext,android.R.layout.simple_list_item_1, salesmanNameList);
        popupWindow.setAdapter(adapter);
        popupWindow.setAnchorView(salesmanField); //以该控件下面为起始坐标
        popupWindow.setModal(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                isShowNameList = false;
            }
        });
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // One position reads all three lists; for example, row 2 gives the third eCode,
                // nickname and uid. The uid is kept as text for setBusinessmenid.
                salesmanField.setText(salesmanNameList.get(position));
                salesmanUid = String.valueOf(salesmanUidList.get(position));
                salesmanAccountName = salesmanAccountNameList.get(position);
                popupWindow.dismiss();
            }
        });
        popupWindow.show();
        // Set after show and cleared only by the dismiss listener, which an item click also
        // triggers through dismiss.
        isShowNameList = true;
    }

    private void showPhoto(Drawable drawable){
        ImageShowPopup mPopwindow = new ImageShowPopup(mContext);
        mPopwindow.setImgDrawable(drawable);
        // eqc_alert only gives the popup a window to attach to. Gravity.BOTTOM with a y offset of
        // navigationBarHeight lifts the popup that far above the bottom edge.
        mPopwindow.showAtLocation(eqc_alert, Gravity.BOTTOM, 0, navigationBarHeight);
    }

    /**
     * 展示样例图片和请求说明
     */
    private void showExampleImage(int imageId,String itemNmae, String licenceRequest) {
        ImageExamplePopup popup = new ImageExamplePopup(mContext);
        popup.setContent(itemNmae,imageId,licenceRequest);
        // Shown with no bottom offset, unlike the picture popups. Tapping its image opens the same
        // example drawable in a full-size popup.
        popup.showAtLocation(eqc_alert, Gravity.BOTTOM, 0, 0);
        popup.setClickListener(new ImageExamplePopup.OnItemClickListener() {
            @Override
            public void onImageClick() {
                ImageShowPopup mPopwindow = new ImageShowPopup(mContext);
                mPopwindow.setImgDrawable(mContext.getResources().getDrawable(imageId));
                mPopwindow.showAtLocation(eqc_alert, Gravity.BOTTOM, 0, navigationBarHeight);
            }
        });
    }

    /**
     * Both callbacks capture index. A denied request leaves takePhotoIndex unchanged and lists the
     * denied permissions in a toast.
     */
    private void showSelectPhotoPopup(final int index) {
        SelectPhotoPopup popup = new SelectPhotoPopup(mContext, new SelectPhotoPopup.onSelectClickListener() {
            @Override
            public void takePhotoClick() throws IOException {
                // The branch is chosen by SDK level. Levels 21 through 28 request camera and both
                // storage permissions. Above 28, ACCESS_MEDIA_LOCATION is added, so SDK 29 asks
                // for four. Below 21, there is no runtime request and the camera opens at once.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT <= 28){
                    PermissionX.init(activity).permissions(
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ).explainReasonBeforeRequest().request(new RequestCallback() {
                        @Override
                        public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                            if (allGranted) {
                                takePhotoIndex = index;
                                selectImageUtils.toCamera("registerLicence",false);
                            } else {
                                Toast.makeText(mContext, "您拒绝了如下权限：" + deniedList, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }else if(Build.VERSION.SDK_INT >28 ) {
                    PermissionX.init(activity).permissions(
                            Manifest.permission.CAMERA,
                            Manifest.permission.ACCESS_MEDIA_LOCATION,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ).explainReasonBeforeRequest().request(new RequestCallback() {
                        @Override
                        public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                            if (allGranted) {
                                takePhotoIndex = index;
                                selectImageUtils.toCamera("registerLicence",false);
                            } else {
                                Toast.makeText(mContext, "您拒绝了如下权限：" + deniedList, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }else {
                    takePhotoIndex = index;
                    selectImageUtils.toCamera("registerLicence",false);
                }
            }

            @Override
            public void selectPhotoClick() {

                // Album selection requests exactly the same permission sets as taking a photo,
                // camera included, before calling toAlbum.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT <= 28){
                    PermissionX.init(activity).permissions(
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ).explainReasonBeforeRequest().request(new RequestCallback() {
                        @Override
                        public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                            if (allGranted) {
                                takePhotoIndex = index;
                                selectImageUtils.toAlbum(false);
                            } else {
                                Toast.makeText(mContext, "您拒绝了如下权限：" + deniedList, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }else if(Build.VERSION.SDK_INT >28 ) {
                    PermissionX.init(activity).permissions(
                            Manifest.permission.CAMERA,
                            Manifest.permission.ACCESS_MEDIA_LOCATION,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ).explainReasonBeforeRequest().request(new RequestCallback() {
                        @Override
                        public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                            if (allGranted) {
                                takePhotoIndex = index;
                                selectImageUtils.toAlbum(false);
                            } else {
                                Toast.makeText(mContext, "您拒绝了如下权限：" + deniedList, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }else {
                    takePhotoIndex = index;
                    selectImageUtils.toAlbum(false);
                }
            }
        });
        popup.showAtLocation(eqc_alert, Gravity.BOTTOM, 0, navigationBarHeight);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK reaches dealImageData, so a cancelled camera or album adds nothing and
        // leaves every list as it was.
        if(resultCode == Activity.RESULT_OK)
            selectImageUtils.dealImageData(requestCode, resultCode, data);
    }

    @Override
    protected int getLayoutViewResourseId() {
        return R.layout.register_licencephoto_layout;
    }

    /**
     * Routes a returned picture by takePhotoIndex. The three licence cases append the view and the
     * file at the end of their lists, so indices keep matching. Any code without a case adds
     * nothing.
     */
    private void addImagetoView(ImageView imageView , File picfile){
        switch (takePhotoIndex){
            case LICENCE_TAKEPHOTO:
                licenceList.add(imageView);
                licencePic.add(picfile);
                // The frame hides when the third picture arrives: sizes 1 and 2 keep it visible,
                // and size 3 hides it, so no tap can start a fourth.
                if(licenceList.size() == 3)
                    licenceFrame.setVisibility(View.GONE);
                licenceView.getAdapter().notifyDataSetChanged();
                break;
            case MEDICINE_TAKEPHOTO:
                medicinelicenceList.add(imageView);
                medLicencePic.add(picfile);
                if(medicinelicenceList.size() == 3)
                    medicinelicenceFrame.setVisibility(View.GONE);
                medicineLicenceView.getAdapter().notifyDataSetChanged();
                break;
            case GSP_TAKEPHOTO:
                gspList.add(imageView);
                gspPic.add(picfile);
                if(gspList.size() == 3)
                    gspFrame.setVisibility(View.GONE);
                gspView.getAdapter().notifyDataSetChanged();
                break;
            // The ID card cases keep one file each, replacing any earlier one, and have no view to
            // show.
            case IDCARD1_TAKEPHOTO:
                idCardFiles1 = picfile;
                break;
            case IDCARD2_TAKEPHOTO:
                idCardFiles2 = picfile;
                break;

        }

    }

    @Override
    public void pictureResult(Bitmap bitmap,File tempFile) {
        // Each picture gets a new ImageView holding the bitmap, which addImagetoView places in the
        // list chosen by takePhotoIndex.
        ImageView imageView = new ImageView(mContext);
        imageView.setImageBitmap(bitmap);
        addImagetoView(imageView,tempFile);
    }

    @Override
    public void failed() {
        // A failed pick only shows a toast. takePhotoIndex and all lists are left as they were.
        Toast.makeText(mContext,"图片获取异常",Toast.LENGTH_SHORT).show();
    }
}
