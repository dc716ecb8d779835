/*
 * Runs the company details step of registration: fields are prefilled from the shared user object,
 * the user fills them in by typing or through popups, and then the input is checked, saved and
 * sent. Region, company type and settlement type are chosen in bottom popups that write the chosen
 * label back into their TextViews. On "next", hasInputError reads every field, stops at the first
 * invalid one, and otherwise copies the values into app.getUserInfo(). Only then does
 * updateRegisterMessageInfo send that object, and on success the host activity moves to the
 * licence image step. initData and the click handlers depend on initView having bound the views
 * and imm first.
 */
package com.syderen.drugshop.register;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.app.baseframe.base.BaseFragment;
import com.app.baseframe.http.HttpRequestManage;
import com.app.baseframe.http.LoadingDialogUtil;
import com.app.baseframe.tool.CommonUtil;
import com.blankj.utilcode.util.RegexUtils;
import com.syderen.drugshop.data.HttpDataRequest;
import com.syderen.drugshop.data.UserBean;
import com.syderen.drugshop.popup.CityPickerPopup;
import com.syderen.drugshop.popup.SelectCompanyTypePopup;
import com.syderen.ylyt.drugshop.R;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 基本信息认证界面
 */

public class RegisterMessageFragment extends BaseFragment {

    private ImageView eqc_back;
    private Button registermessage_nextBtn;//保存提交信息按钮
    /**
     * Host activity, used to move to the next step, to get the system input service and to change
     * the window alpha.
     */
    private RegisterCertification_Activity activity;
    private Button eqc_nextBtn;
    private TextView eqc_SettleType;
    private TextView eqc_officeType;

    private TextView eqc_officeAddressMain;
    private EditText eqc_officeName;
    private EditText eqc_officeAddressDetail;
    private EditText eqc_Email;
    private EditText eqc_societyCode;
    private EditText eqc_legalpersonName;
    private EditText eqc_legalpersonNumber;
    private EditText eqc_phoneNum;

    //表单参数变量
    private String officeName;
    private String societyCode;
    private String officeType;
    /**
     * Position picked in the settlement popup: 0 means cash and 1 means account period. It stays 0
     * until the popup or initData sets it, and it is saved even when the settlement row is hidden.
     */
    private int userSettleType;
    private String officeRegionAdd;
    private String officeDetailAdd;
    private String legalpersonName;
    private String legalIdCard;
    private String phone;
    private String email;
    private String businessScope;//经营范围，暂无

    private CityPickerPopup cityPicker;

    private LinearLayout settleTypeLy;//配置是否支持账期
    /**
     * Read once in initView and checked again by hasInputError.
     */
    boolean supportBill;//账期配置变量
    InputMethodManager imm;

    @Override
    protected int getLayoutViewResourseId() {
        return R.layout.register_basemessage_layout;
    }

    @Override
    public void initView(View rootView) {
        // The cast throws ClassCastException if this fragment is placed in any other activity.
        activity = (RegisterCertification_Activity) getActivity();
        eqc_officeName = rootView.findViewById(R.id.eqc_officeName);
        eqc_societyCode = rootView.findViewById(R.id.eqc_societyCode);
        eqc_officeAddressDetail = rootView.findViewById(R.id.eqc_officeAddressDetail);
        eqc_legalpersonName =rootView. findViewById(R.id.eqc_legalpersonName);
        eqc_legalpersonNumber =rootView. findViewById(R.id.eqc_legalpersonNumber);
        eqc_phoneNum = rootView.findViewById(R.id.eqc_phoneNum);
        eqc_Email = rootView.findViewById(R.id.eqc_Email);

        eqc_officeType = rootView.findViewById(R.id.eqc_officeType);
        settleTypeLy =  rootView.findViewById(R.id.settleTypeLy);
        // This build-level resource both shows the settlement row and makes that field required in
        // hasInputError.
        supportBill = getResources().getBoolean(R.bool.supportzhangqi);
        if (supportBill ){
            settleTypeLy.setVisibility(View.VISIBLE);
        }else {
            settleTypeLy.setVisibility(View.GONE);
        }

        eqc_SettleType = rootView.findViewById(R.id.eqc_SettleType);
        eqc_officeAddressMain = rootView.findViewById(R.id.eqc_officeAddressMain);
        registermessage_nextBtn = rootView.findViewById(R.id.registermessage_nextBtn);
        // Each click handler uses this to hide the soft keyboard before acting, so the popups are
        // not covered.
        imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        initListener();
    }

    private void initListener() {
        registermessage_nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // hasInputError returns true when input is invalid, so the request runs only after
                // every check passes and the form has already been copied into the shared user
                // object.
                if (!hasInputError()) {
                    // The loading dialog is closed in both the success and the error callback, so
                    // it cannot stay open after the request ends.
                    LoadingDialogUtil.getInstance().showLoadingDialog(mContext, R.drawable.loading);
                    HttpDataRequest.updateRegisterMessageInfo(app.getUserInfo(), new HttpRequestManage.httpCallback() {
                        @Override
                        public void success(String response, int id) {
                            // The response body is not read here; any success callback moves the
                            // flow on to the licence image step.
                            activity.showLicenceImageFragment();
                            LoadingDialogUtil.getInstance().closeLoadingDialog();
                        }

                        @Override
                        public void error(Call call, Exception e, int id) {
                            // The user stays on this form, but the shared user object already
                            // holds the values copied by hasInputError.
                            Toast.makeText(mContext, "网络连接出错，请检查网络设置", Toast.LENGTH_SHORT).show();
                            LoadingDialogUtil.getInstance().closeLoadingDialog();
                        }
                    });
                }
            }
        });

        eqc_officeAddressMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // A new picker is built on every click, and the field keeps only the most recent
                // one.
                cityPicker = new CityPickerPopup(mContext, new CityPickerPopup.onCitySelect() {
                    @Override
                    public void onSelect(String curProvince, String curCity, String curArea) {
                        // The parts are joined with single spaces, e.g. province "A", city "B" and
                        // area "C" give "A B C". hasInputError later reads this text back as the
                        // region.
                        String citystr = curProvince + " " + curCity + " " + curArea;
                        eqc_officeAddressMain.setText(citystr);
                    }
                });
                // The inherited navigationBarHeight is used as the y offset, which lifts the popup
                // above the navigation bar.
                cityPicker.showAtLocation(eqc_officeAddressMain, Gravity.BOTTOM, 0, navigationBarHeight);
                cityPicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Sets the window fully opaque again whenever the popup closes.
                        bgAlpha(1f);
                    }
                });
            }
        });

        eqc_officeType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // Only the chosen label text is kept as the company type; the position from the
                // popup is ignored.
                List<String> list = new ArrayList<>();
                list.add("公立医院");
                list.add("民营医院");
                list.add("卫生院");
                list.add("医疗门诊");
                list.add("批发企业");
                list.add("生产企业");
                list.add("连锁药店");
                list.add("单体药店");
                list.add("其他机构");
                SelectCompanyTypePopup selectTypePopup = new SelectCompanyTypePopup(mContext, "选择企业类型", list, new SelectCompanyTypePopup.onTypeSelect() {
                    @Override
                    public void onSelect(String type, int position) {
                        eqc_officeType.setText(type);
                    }
                });
                selectTypePopup.showAtLocation(eqc_officeType, Gravity.BOTTOM, 0, navigationBarHeight);
                selectTypePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        bgAlpha(1f);
                    }
                });
            }
        });

        eqc_SettleType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                List<String> list = new ArrayList<>();
                // The order is significant: position 0 is cash and 1 is account period, which
                // matches how initData maps usertype 0 and 1 back to these labels.
                list.add("现金结算");
                list.add("账期结算");
                SelectCompanyTypePopup settleTypePopup = new SelectCompanyTypePopup(mContext, "选择结算类型", list, new SelectCompanyTypePopup.onTypeSelect() {
                    @Override
                    public void onSelect(String type, int position) {
                        eqc_SettleType.setText(type);
                        // The index is stored as well as the label, because the index is what gets
                        // saved through setUsertype.
                        userSettleType = position;
                    }
                });
                settleTypePopup.showAtLocation(eqc_SettleType, Gravity.BOTTOM, 0, navigationBarHeight);
                settleTypePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        bgAlpha(1f);
                    }
                });
            }
        });

    }

    /**
     * Sets the alpha of the host window's layout attributes and applies them again. In this class
     * it is only called with 1f, from the popups' dismiss listeners.
     */
    private void bgAlpha(float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

    /***
     * 获取输入框内容，检查内容的正确性
     * @return 输入有误时返回 true
     */
    private boolean hasInputError() {
        // All fields are read before any check, so the member strings hold the current input even
        // when validation fails partway through.
        officeName = eqc_officeName.getText().toString();
        societyCode = eqc_societyCode.getText().toString();
        officeType = eqc_officeType.getText().toString();
        officeRegionAdd = eqc_officeAddressMain.getText().toString();
        officeDetailAdd = eqc_officeAddressDetail.getText().toString();
        legalpersonName = eqc_legalpersonName.getText().toString();
        legalIdCard = eqc_legalpersonNumber.getText().toString();
        phone = eqc_phoneNum.getText().toString();
        email = eqc_Email.getText().toString();
        // Cleared on every call, but never copied into the user object.
        businessScope = "";

        // The checks follow the on-screen order and return at the first failure, so only one field
        // shows an error at a time.
        if (TextUtils.isEmpty(officeName)) {
            eqc_officeName.setError("请输入企业名称");
            return true;
        } else if (TextUtils.isEmpty(societyCode)) {
            eqc_societyCode.setError("请输入统一社会信用代码");
            return true;
        }

        if (TextUtils.isEmpty(officeType)) {
            eqc_officeType.setError("请选择企业类型");
            return true;
        }

        // When the settlement row is hidden this check is skipped, and userSettleType keeps the
        // value from initData or its default of 0.
        if (supportBill){
            if (TextUtils.isEmpty(eqc_SettleType.getText())) {
                eqc_SettleType.setError("请选择结算类型");
                return true;
            }
        }

        // These two checks read the views directly; the texts match officeRegionAdd and
        // officeDetailAdd, which were read just above.
        if (TextUtils.isEmpty(eqc_officeAddressMain.getText())) {
            eqc_officeAddressMain.setError("请选择企业地区");
            return true;
        } else if (TextUtils.isEmpty(eqc_officeAddressDetail.getText())) {
            eqc_officeAddressDetail.setError("请填写企业的详细地址");
            return true;
        }
        if (TextUtils.isEmpty(legalpersonName)) {
            eqc_legalpersonName.setError("请填写法人姓名");
            return true;
        } else if (TextUtils.isEmpty(legalIdCard)) {
            eqc_legalpersonNumber.setError("请填写法人身份证号");
            return true;
        } else if (!RegexUtils.isIDCard18(legalIdCard)) {//如果身份证输入错误
            eqc_legalpersonNumber.setError("请输入正确的身份证号");
            return true;
        } else if (TextUtils.isEmpty(phone)) {
            eqc_phoneNum.setError("请填写法人联系方式");
            return true;
        } else if (!CommonUtil.isPhoneNumberValid(phone)) {
            eqc_phoneNum.setError("请填写正确的联系方式");
            return true;
        } else if (TextUtils.isEmpty(email)) {
            eqc_Email.setError("请填写邮箱地址");
            return true;
        } else if (!RegexUtils.isEmail(email)) {
            eqc_Email.setError("请填写正确的邮箱地址");
            return true;
        }
        // With no logged-in user, nothing is saved and no request is sent.
        UserBean user = app.getUserInfo();
        if (user == null) {
            Toast.makeText(mContext, "您还没有登录，请先登录", Toast.LENGTH_SHORT).show();
            return true;
        }
        // The shared user object is changed in place before the request is sent, so these values
        // remain in memory even if the upload fails.
        user.setFullname(officeName);
        user.setBusinesslicensecode(societyCode);
        user.setOurcompanytype(officeType);
        // Saves the popup position (0 cash, 1 account period) as the user type.
        user.setUsertype(userSettleType);
        user.setRegion(officeRegionAdd);
        user.setAddress(officeDetailAdd);
        user.setLegalperson(legalpersonName);
        user.setLegalpersonid(legalIdCard);
        user.setPhone(phone);
        user.setMailbox(email);
        return false;
    }

    @Override
    public void initData() {
        super.initData();
        // Without a user the form is left blank and userSettleType keeps its default.
        UserBean user = app.getUserInfo();
        if (user == null) {
            return;
        }
        eqc_officeName.setText(user.getFullname());
        eqc_officeType.setText(user.getOurcompanytype());
        eqc_societyCode.setText(user.getBusinesslicensecode());
        eqc_officeAddressMain.setText(user.getRegion());
        eqc_officeAddressDetail.setText(user.getAddress());
        eqc_legalpersonName.setText(user.getLegalperson());
        eqc_legalpersonNumber.setText(user.getLegalpersonid());
        eqc_phoneNum.setText(user.getPhone());
        eqc_Email.setText(user.getMailbox());
        // A usertype other than 0 or 1 leaves the settlement label empty and userSettleType
        // unchanged. If supportBill is true, the user then has to pick one before hasInputError
        // passes.
        if (user.getUsertype() == 0) {
            userSettleType = 0;
            eqc_SettleType.setText("现金结算");
        } else if (user.getUsertype() == 1) {
            userSettleType = 1;
            eqc_SettleType.setText("账期结算");
        }

    }
}
