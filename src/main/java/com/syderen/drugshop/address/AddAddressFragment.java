/*
 * Shows a delivery-address form, blank for a new address or prefilled when the arguments carry
 * modifyAddressBean. Save validates the fields in order and stops at the first error it marks,
 * then sends an update or an add request. On success it reloads the app's address list. After
 * either outcome of that reload, it posts the address if the activity opened straight into this
 * page to select one, then leaves. Leaving returns to the list and removes this fragment when the
 * activity started on the list; otherwise it finishes the activity. Picked contacts arrive as
 * EventBus events while registered, from initView until onDestroy.
 */
package com.syderen.drugshop.address;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.app.baseframe.base.BaseFragment;
import com.app.baseframe.http.HttpRequestManage;
import com.app.baseframe.http.LoadingDialogUtil;
import com.app.baseframe.tool.CommonUtil;
import com.app.baseframe.widget.EnjoyshopToolBar;
import com.syderen.drugshop.callback.SimpleCallback;
import com.syderen.drugshop.data.AddressBean;
import com.syderen.drugshop.data.HttpDataRequest;
import com.syderen.drugshop.data.JsonResultData;
import com.syderen.drugshop.event.EventOfSelectContact;
import com.syderen.drugshop.event.EventOfSelectedAddress;
import com.syderen.ylyt.drugshop.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import okhttp3.Call;

/**
 * 新增或修改收货地址（参数 modifyAddressBean 为要修改的地址）
 */
public class AddAddressFragment extends BaseFragment {
    private AddressManager_Activity addressActivity;
    private EnjoyshopToolBar addAddress_toolBar;
    private EditText addAddress_receiver, addAddress_phone, addAddress_region, addAddress_detail;
    private TextView addAddress_contactBtn, addAddress_saveBtn;
    private CheckBox addAddress_defaultCk;
    private AddressBean modifyAddressBean;

    @Override
    protected int getLayoutViewResourseId() {
        return R.layout.addaddress_layout;
    }

    @Override
    public void initView(View view) {
        // The guard avoids EventBus throwing on a second register of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The host must be AddressManager_Activity, or the cast throws ClassCastException.
        addressActivity = (AddressManager_Activity) getActivity();
        addAddress_toolBar = (EnjoyshopToolBar) view.findViewById(R.id.addAddress_toolBar);
        addAddress_toolBar.setTitleTextColor(Color.BLACK);
        addAddress_receiver = (EditText) view.findViewById(R.id.addAddress_receiver);
        addAddress_phone = (EditText) view.findViewById(R.id.addAddress_phone);
        addAddress_region = (EditText) view.findViewById(R.id.addAddress_region);
        addAddress_detail = (EditText) view.findViewById(R.id.addAddress_detail);
        addAddress_contactBtn = (TextView) view.findViewById(R.id.addAddress_contactBtn);
        addAddress_saveBtn = (TextView) view.findViewById(R.id.addAddress_saveBtn);
        addAddress_defaultCk = (CheckBox) view.findViewById(R.id.addAddress_defaultCk);

        Bundle args = getArguments();
        // An absent or null argument leaves the form in add mode.
        if (args != null && args.containsKey("modifyAddressBean")) {
            modifyAddressBean = (AddressBean) args.getSerializable("modifyAddressBean");
        }
        if (modifyAddressBean != null) {
            addAddress_toolBar.setTitle("修改收货地址");
            addAddress_receiver.setText(modifyAddressBean.getAddressee());
            addAddress_phone.setText(modifyAddressBean.getTelephone());
            addAddress_region.setText(modifyAddressBean.getFuzzyAddress());
            addAddress_detail.setText(modifyAddressBean.getDetailedAddress());
            // A default flag of 1 checks the box; any other value leaves it clear.
            addAddress_defaultCk.setChecked(modifyAddressBean.getDefaul() == 1);
        } else {
            addAddress_toolBar.setTitle("新增收货地址");
        }
        initListener();
    }

    private void initListener() {
        addAddress_toolBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        addAddress_contactBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picks from phone-number rows, so the result names one specific number.
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                try {
                    // Started on the activity, so the result goes to the activity's
                    // onActivityResult with request code 1, not to this fragment.
                    addressActivity.startActivityForResult(intent, 1);
                } catch (ActivityNotFoundException e) {
                    // Devices without a contacts picker get a toast instead of a crash.
                    Toast.makeText(mContext, "无法打开通讯录", Toast.LENGTH_SHORT).show();
                }
            }
        });
        addAddress_saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAddress();
            }
        });
    }

    private void saveAddress() {
        String receiver = addAddress_receiver.getText().toString().trim();
        String phone = addAddress_phone.getText().toString().trim();
        String region = addAddress_region.getText().toString().trim();
        String detail = addAddress_detail.getText().toString().trim();
        // Checks run receiver, phone, phone format, region, then detail; only the first failing
        // field gets an error mark.
        if (TextUtils.isEmpty(receiver)) {
            addAddress_receiver.setError("请输入收货人");
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            addAddress_phone.setError("请输入联系电话");
            return;
        }
        if (!CommonUtil.isPhoneNumberValid(phone)) {
            addAddress_phone.setError("请输入正确的联系电话");
            return;
        }
        if (TextUtils.isEmpty(region)) {
            addAddress_region.setError("请输入所在地区");
            return;
        }
        if (TextUtils.isEmpty(detail)) {
            addAddress_detail.setError("请输入详细地址");
            return;
        }
        final AddressBean addressBean = new AddressBean();
        // In edit mode the existing id is kept so the server updates that record; a new address is
        // sent without one.
        if (modifyAddressBean != null) {
            addressBean.setId(modifyAddressBean.getId());
        }
        addressBean.setAddressee(receiver);
        addressBean.setTelephone(phone);
        addressBean.setFuzzyAddress(region);
        addressBean.setDetailedAddress(detail);
        addressBean.setDefaul(addAddress_defaultCk.isChecked() ? 1 : 0);

        HttpRequestManage.httpCallback callback = new HttpRequestManage.httpCallback() {
            @Override
            public void success(String response, int id) {
                LoadingDialogUtil.getInstance().closeLoadingDialog();
                // State 1 means success; any other state shows errmsg and leaves the form open for
                // another try.
                JsonResultData resultData = JSON.parseObject(response, JsonResultData.class);
                if (resultData.getState() == 1) {
                    Toast.makeText(mContext, "保存成功", Toast.LENGTH_SHORT).show();
                    // Leaving happens on both callbacks, so a failed list reload does not keep the
                    // user on the form after a successful save.
                    app.getUserAddressListInfo(new SimpleCallback() {
                        @Override
                        public void succcess(String data) {
                            addressSaved(addressBean);
                        }

                        @Override
                        public void failed(String msg) {
                            addressSaved(addressBean);
                        }
                    });
                } else {
                    Toast.makeText(mContext, resultData.getErrmsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void error(Call call, Exception e, int id) {
                LoadingDialogUtil.getInstance().closeLoadingDialog();
                Toast.makeText(mContext, "网络连接出错，请检查网络设置", Toast.LENGTH_SHORT).show();
            }
        };
        // Both success and error close this dialog, so each request path must still reach one of
        // them.
        LoadingDialogUtil.getInstance().showLoadingDialog(mContext, R.drawable.loading);
        if (modifyAddressBean != null) {
            // Update sends only the user id; add also sends the company id.
            HttpDataRequest.updateUserAddress(app.getUserInfo().getId(), addressBean, callback);
        } else {
            HttpDataRequest.addAddressInfo(app.getUserInfo().getId(), app.getUserInfo().getCompanyid(), addressBean, callback);
        }
    }

    private boolean startedFromList() {
        // A missing fragmentId counts as FRAGMENT_ADDADDRESS, meaning the activity opened straight
        // into this page.
        return addressActivity.getIntent().getIntExtra("fragmentId", AddressManager_Activity.FRAGMENT_ADDADDRESS)
                == AddressManager_Activity.FRAGMENT_ADDRESSLIST;
    }

    /**
     * 直接进入新增页的选择动作，保存后即作为所选地址返回
     */
    private void addressSaved(AddressBean addressBean) {
        // Posts only when the activity opened on this page and is in select mode; saves started
        // from the list post nothing.
        if (!startedFromList() && addressActivity.isSelectAction()) {
            EventOfSelectedAddress event = new EventOfSelectedAddress();
            event.addressBean = addressBean;
            EventBus.getDefault().post(event);
        }
        goBack();
    }

    /**
     * 回到地址列表时移除本页，下次新增或修改重新创建
     */
    private void goBack() {
        if (startedFromList()) {
            addressActivity.showAddressListFragment();
            // commitAllowingStateLoss lets the removal run even after state is saved, for example
            // when the response lands while the activity is stopped; the removal may be lost on
            // restore.
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        } else {
            addressActivity.finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void selectContact(EventOfSelectContact event) {
        // Stays registered while hidden, so a hidden instance ignores contacts meant for the
        // visible form.
        if (isHidden()) {
            return;
        }
        if (!TextUtils.isEmpty(event.contactName)) {
            addAddress_receiver.setText(event.contactName);
        }
        if (!TextUtils.isEmpty(event.phoneNumber)) {
            // Strips whitespace and dashes, then a leading +86: "+86 138-0000-0000" becomes
            // "13800000000".
            String number = event.phoneNumber.replaceAll("[\\s-]", "");
            if (number.startsWith("+86")) {
                number = number.substring(3);
            }
            addAddress_phone.setText(number);
        }
    }

    @Override
    public void onDestroy() {
        // The single unregister point, matching the register in initView.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
