/*
 * Shows the signed-in user's delivery addresses, read from the app object's cache, and lets the
 * user make one the default, edit, delete or add one; in select mode, tapping a row hands the
 * address back. initData asks the server to refresh that cache, and the success callback redraws
 * the list from it. onResume and onHiddenChanged redraw from the cache without any request.
 * Setting a default and deleting both go through HttpDataRequest with the shared changeCallback,
 * which asks for the list again on every outcome. Adding and editing are handed to the host
 * activity's showAddAddressFragment.
 */
package com.syderen.drugshop.address;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.app.baseframe.base.BaseFragment;
import com.app.baseframe.base.BaseRecyclerViewAdapter;
import com.app.baseframe.base.BaseRecyclerViewHolder;
import com.app.baseframe.http.HttpRequestManage;
import com.app.baseframe.widget.EnjoyshopToolBar;
import com.syderen.drugshop.callback.SimpleCallback;
import com.syderen.drugshop.data.AddressBean;
import com.syderen.drugshop.data.HttpDataRequest;
import com.syderen.drugshop.data.JsonResultData;
import com.syderen.drugshop.event.EventOfSelectedAddress;
import com.syderen.ylyt.drugshop.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 收货地址列表：设为默认、修改、删除、新增；选择模式下点击地址返回所选地址
 */
public class AddressListFragment extends BaseFragment {
    /**
     * Host activity, set in initView; it answers isSelectAction, opens the add/edit page and is
     * finished after a selection.
     */
    private AddressManager_Activity addressActivity;
    private EnjoyshopToolBar addressList_toolBar;
    private RecyclerView addressList_Rv;
    private LinearLayout addressList_emptyLy;
    private TextView addressList_addBtn;
    /**
     * The adapter holds this same list object, so showAddressList refills it in place; replacing
     * the reference would leave the adapter drawing the old list.
     */
    private List<AddressBean> addressList = new ArrayList<>();
    private ItemAddressAdapter addressAdapter;

    @Override
    protected int getLayoutViewResourseId() {
        return R.layout.addresslist_layout;
    }

    @Override
    public void initView(View view) {
        // The cast assumes the host is always AddressManager_Activity; any other host throws
        // ClassCastException here.
        addressActivity = (AddressManager_Activity) getActivity();
        addressList_toolBar = (EnjoyshopToolBar) view.findViewById(R.id.addressList_toolBar);
        addressList_toolBar.setTitleTextColor(Color.BLACK);
        addressList_toolBar.setTitle(addressActivity.isSelectAction() ? "选择收货地址" : "收货地址");
        addressList_Rv = (RecyclerView) view.findViewById(R.id.addressList_Rv);
        addressList_emptyLy = (LinearLayout) view.findViewById(R.id.addressList_emptyLy);
        addressList_addBtn = (TextView) view.findViewById(R.id.addressList_addBtn);
        // Hidden until showAddressList knows whether there are rows, so it does not flash before
        // the first redraw.
        addressList_emptyLy.setVisibility(View.GONE);

        addressList_Rv.setLayoutManager(new LinearLayoutManager(mContext));
        addressAdapter = new ItemAddressAdapter(mContext, addressList);
        addressList_Rv.setAdapter(addressAdapter);

        addressList_toolBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        addressList_addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing null opens an empty form for a new address; the row's modify button
                // passes its bean instead.
                addressActivity.showAddAddressFragment(null);
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        // Only this first load goes to the network; later redraws reuse whatever the app has
        // cached.
        requestAddressList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws from the cached list without a request, so whatever the cache holds on return is
        // shown.
        showAddressList();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A fragment shown again after being hidden does not get onResume, so the list is redrawn
        // here as well.
        if (!hidden) {
            showAddressList();
        }
    }

    private void requestAddressList() {
        // The success data is ignored; showAddressList reads app.getUserAddress() back, so this
        // call is relied on to update that cache.
        app.getUserAddressListInfo(new SimpleCallback() {
            @Override
            public void succcess(String data) {
                showAddressList();
            }

            @Override
            public void failed(String msg) {
                Toast.makeText(mContext, "网络连接出错，请检查网络设置", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showAddressList() {
        addressList.clear();
        // A null cache counts as no addresses: the list stays empty, so the empty layout becomes
        // visible.
        if (app.getUserAddress() != null) {
            addressList.addAll(app.getUserAddress());
        }
        addressAdapter.notifyDataSetChanged();
        // For example, 0 addresses shows the empty layout with its add button, and 2 addresses
        // hide it.
        addressList_emptyLy.setVisibility(addressList.size() > 0 ? View.GONE : View.VISIBLE);
    }

    private void setDefaultAddress(AddressBean addressBean) {
        // The row's own bean is marked as default before the server answers, and the whole bean is
        // sent as an update; the rows are only redrawn once changeCallback reloads the list.
        addressBean.setDefaul(1);
        HttpDataRequest.updateUserAddress(app.getUserInfo().getId(), addressBean, changeCallback);
    }

    private void deleteAddress(final AddressBean addressBean) {
        // Only the positive button sends the delete; the negative button has no listener and just
        // closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage("确定删除该收货地址吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                HttpDataRequest.deleteAddress(app.getUserInfo().getId(), addressBean.getId(), changeCallback);
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    /**
     * Shared by set-default and delete; a response with state other than 1 shows the server's
     * errmsg.
     */
    private HttpRequestManage.httpCallback changeCallback = new HttpRequestManage.httpCallback() {
        @Override
        public void success(String response, int id) {
            JsonResultData resultData = JSON.parseObject(response, JsonResultData.class);
            if (resultData.getState() != 1) {
                Toast.makeText(mContext, resultData.getErrmsg(), Toast.LENGTH_SHORT).show();
            }
            // The list is reloaded after a refusal too, so a row edited locally is replaced by the
            // server's version.
            requestAddressList();
        }

        @Override
        public void error(Call call, Exception e, int id) {
            Toast.makeText(mContext, "网络连接出错，请检查网络设置", Toast.LENGTH_SHORT).show();
            // Also reloads after a network error; if the network is down, that reload fails as
            // well and shows its own toast.
            requestAddressList();
        }
    };

    /**
     * Binds item_address rows and routes their buttons to the outer setDefaultAddress,
     * deleteAddress and host activity.
     */
    private class ItemAddressAdapter extends BaseRecyclerViewAdapter<AddressBean> {

        ItemAddressAdapter(Context context, List<AddressBean> data) {
            super(context, data);
        }

        @Override
        public void convert(BaseRecyclerViewHolder holder, final AddressBean data, int position) {
            TextView name = holder.getView(R.id.itemaddress_name);
            TextView phone = holder.getView(R.id.itemaddress_phone);
            TextView address = holder.getView(R.id.itemaddress_address);
            TextView defaultLabel = holder.getView(R.id.itemaddress_defaultLabel);
            TextView setDefault = holder.getView(R.id.itemaddress_setDefault);
            TextView modify = holder.getView(R.id.itemaddress_modify);
            TextView delete = holder.getView(R.id.itemaddress_delete);
            name.setText(data.getAddressee());
            phone.setText(data.getTelephone());
            // The two address parts are joined with no separator between them.
            address.setText(data.getFuzzyAddress() + data.getDetailedAddress());
            // A defaul value of 1 marks the default: the label is shown and the set-default button
            // hidden; any other value, e.g. 0, does the reverse.
            boolean isDefault = data.getDefaul() == 1;
            defaultLabel.setVisibility(isDefault ? View.VISIBLE : View.GONE);
            setDefault.setVisibility(isDefault ? View.GONE : View.VISIBLE);
            // Listeners are set on every bind, so a reused row always acts on the bean it now
            // shows.
            setDefault.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setDefaultAddress(data);
                }
            });
            modify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addressActivity.showAddAddressFragment(data);
                }
            });
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteAddress(data);
                }
            });
        }

        @Override
        protected int getLayoutResourseId() {
            return R.layout.item_address;
        }

        @Override
        public void itemViewClickListener(AddressBean data, int position) {
            // Outside select mode a row tap does nothing; in select mode the tapped bean is posted
            // on EventBus and the host activity is closed.
            if (addressActivity.isSelectAction()) {
                EventOfSelectedAddress event = new EventOfSelectedAddress();
                event.addressBean = data;
                EventBus.getDefault().post(event);
                addressActivity.finish();
            }
        }
    }
}
