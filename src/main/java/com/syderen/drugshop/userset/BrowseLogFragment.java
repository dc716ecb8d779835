/*
 * Lists the user's browse history from the server. Tapping a row opens product detail, and each
 * row has an add-to-cart action. The toolbar's right button toggles edit mode, which shows the
 * delete bar and passes the flag to the adapter, while row checkboxes flip a chose flag on each
 * BrowseLog. Deleting the chosen rows or clearing all asks for confirmation first, then sends the
 * request with one shared callback that reloads the whole list on success. Every load replaces the
 * list, drops entries without a product, and leaves edit mode when nothing remains.
 */
package com.syderen.drugshop.userset;

import android.app.AlertDialog;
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
import com.app.baseframe.http.HttpRequestManage;
import com.app.baseframe.http.LoadingDialogUtil;
import com.app.baseframe.widget.EnjoyshopToolBar;
import com.syderen.drugshop.adapter.ItemBrowseProductAdapter;
import com.syderen.drugshop.data.BrowseLog;
import com.syderen.drugshop.data.HttpDataRequest;
import com.syderen.drugshop.data.JsonResultData;
import com.syderen.drugshop.data.ProductInfoBean;
import com.syderen.drugshop.event.EventOfUpdateCartNum;
import com.syderen.drugshop.product.ProductManageActivity;
import com.syderen.ylyt.drugshop.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 浏览记录：查看、加入购物车，编辑状态下删除选中或清空
 */
public class BrowseLogFragment extends BaseFragment {
    private EnjoyshopToolBar browse_toolBar;
    private RecyclerView browse_Rv;
    private LinearLayout browse_emptyLy, browse_editLy;
    private TextView browse_delBtn, browse_clearBtn;
    /**
     * Backing list shared with the adapter; loads clear and refill it in place, so the adapter
     * keeps the same reference.
     */
    private List<BrowseLog> browseLogList = new ArrayList<>();
    private ItemBrowseProductAdapter browseAdapter;
    /**
     * Only setEdit changes this flag.
     */
    private boolean isEdit = false;

    @Override
    protected int getLayoutViewResourseId() {
        return R.layout.browselog_layout;
    }

    @Override
    public void initView(View view) {
        browse_toolBar = (EnjoyshopToolBar) view.findViewById(R.id.browse_toolBar);
        browse_toolBar.setTitleTextColor(Color.BLACK);
        browse_toolBar.setTitle("我的足迹");
        browse_toolBar.setRightButtonText("编辑");
        browse_Rv = (RecyclerView) view.findViewById(R.id.browse_Rv);
        browse_emptyLy = (LinearLayout) view.findViewById(R.id.browse_emptyLy);
        browse_editLy = (LinearLayout) view.findViewById(R.id.browse_editLy);
        browse_delBtn = (TextView) view.findViewById(R.id.browse_delBtn);
        browse_clearBtn = (TextView) view.findViewById(R.id.browse_clearBtn);
        // Both are hidden until a load shows whether the list is empty and until edit mode is
        // turned on.
        browse_emptyLy.setVisibility(View.GONE);
        browse_editLy.setVisibility(View.GONE);

        browse_Rv.setLayoutManager(new LinearLayoutManager(mContext));
        browseAdapter = new ItemBrowseProductAdapter(mContext, browseLogList);
        browseAdapter.setItemClickListener(new ItemBrowseProductAdapter.ItemBrowseProductClickListener() {
            @Override
            public void OnClickItemViewListener(ProductInfoBean productInfoBean, int position) {
                ProductManageActivity.actionStart(getActivity(), ProductManageActivity.FRAGMENT_PRODUCTDETAIL, productInfoBean, null);
            }

            @Override
            public void OnClickCartListener(ProductInfoBean productInfoBean) {
                addProductCart(productInfoBean);
            }

            @Override
            public void onClickCheckBoxListener(BrowseLog data, int position, boolean isChecked) {
                // Toggles the stored flag rather than using isChecked, then redraws just that row
                // so its box shows the new value.
                data.setChose(!data.isChose());
                browseAdapter.notifyItemChanged(position);
            }
        });
        browse_Rv.setAdapter(browseAdapter);
        // Listeners are set after the adapter exists, because the edit toggle calls setEdit, which
        // uses browseAdapter.
        initListener();
    }

    private void initListener() {
        browse_toolBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        browse_toolBar.setRightButtonTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEdit(!isEdit);
            }
        });
        browse_delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is read from the flags on browseLogList at click time; the list is
                // final so the confirm Runnable deletes exactly these rows.
                final List<BrowseLog> choseList = new ArrayList<>();
                for (BrowseLog browseLog : browseLogList) {
                    if (browseLog.isChose()) {
                        choseList.add(browseLog);
                    }
                }
                // With nothing chosen, a toast shows and no dialog opens.
                if (choseList.size() == 0) {
                    Toast.makeText(mContext, "请选择要删除的记录", Toast.LENGTH_SHORT).show();
                    return;
                }
                confirm("确定删除选中的" + choseList.size() + "条浏览记录吗？", new Runnable() {
                    @Override
                    public void run() {
                        // The request runs only after the positive button; deleteCallback then
                        // reloads from the server.
                        HttpDataRequest.deleteBrowseData(choseList, deleteCallback);
                    }
                });
            }
        });
        browse_clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm("确定清空全部浏览记录吗？", new Runnable() {
                    @Override
                    public void run() {
                        // Clear-all sends only the user id, not the rows, so it does not depend on
                        // what is currently loaded.
                        HttpDataRequest.deleteAllBrowseData(app.getUserInfo().getId(), deleteCallback);
                    }
                });
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        // First load of the list; later loads follow only a successful delete or clear.
        loadBrowseLog();
    }

    /**
     * Sets the flag, button text, delete bar and adapter mode together so they stay in agreement.
     */
    private void setEdit(boolean edit) {
        isEdit = edit;
        browse_toolBar.setRightButtonText(edit ? "完成" : "编辑");
        browse_editLy.setVisibility(edit ? View.VISIBLE : View.GONE);
        browseAdapter.setEditList(edit);
        // Full redraw, since the edit flag applies to every row.
        browseAdapter.notifyDataSetChanged();
    }

    private void loadBrowseLog() {
        LoadingDialogUtil.getInstance().showLoadingDialog(mContext, R.drawable.loading);
        HttpDataRequest.getBrowsLogData(app.getUserInfo().getId(), new HttpRequestManage.httpCallback() {
            @Override
            public void success(String response, int id) {
                LoadingDialogUtil.getInstance().closeLoadingDialog();
                JsonResultData resultData = JSON.parseObject(response, JsonResultData.class);
                if (resultData.getState() == 1) {
                    List<BrowseLog> list = JSON.parseArray(resultData.getData(), BrowseLog.class);
                    // Cleared and refilled in place; a null parsed list leaves it empty.
                    browseLogList.clear();
                    if (list != null) {
                        for (BrowseLog browseLog : list) {
                            // Entries whose product is null are left out and never reach the
                            // adapter.
                            if (browseLog.getProduct() != null) {
                                browseLogList.add(browseLog);
                            }
                        }
                    }
                    browseAdapter.notifyDataSetChanged();
                    browse_emptyLy.setVisibility(browseLogList.size() > 0 ? View.GONE : View.VISIBLE);
                    // Leaves edit mode when a load returns nothing, for example after clearing
                    // all, which also hides the delete bar.
                    if (browseLogList.size() == 0 && isEdit) {
                        setEdit(false);
                    }
                } else {
                    // On a failed state the list keeps its previous rows.
                    Toast.makeText(mContext, resultData.getErrmsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void error(Call call, Exception e, int id) {
                LoadingDialogUtil.getInstance().closeLoadingDialog();
                Toast.makeText(mContext, "网络连接出错，请检查网络设置", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shared by delete-selected and clear-all. Success reloads everything from the server instead
     * of removing rows locally, and reloadBrowseLog shows the loading dialog again.
     */
    private HttpRequestManage.httpCallback deleteCallback = new HttpRequestManage.httpCallback() {
        @Override
        public void success(String response, int id) {
            JsonResultData resultData = JSON.parseObject(response, JsonResultData.class);
            if (resultData.getState() == 1) {
                loadBrowseLog();
            } else {
                Toast.makeText(mContext, resultData.getErrmsg(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void error(Call call, Exception e, int id) {
            Toast.makeText(mContext, "网络连接出错，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * The action runs only on the positive button; cancel just closes the dialog.
     */
    private void confirm(String message, final Runnable action) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(message);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                action.run();
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    private void addProductCart(ProductInfoBean productInfoBean) {
        // Sends a quantity of 1 with no local shelf or stock check, so the server's state and
        // errmsg decide the outcome.
        HttpDataRequest.addProductToCart(productInfoBean.getId(), app.getUserInfo().getId(), 1, new HttpRequestManage.httpCallback() {
            @Override
            public void success(String response, int id) {
                JsonResultData resultData = JSON.parseObject(response, JsonResultData.class);
                if (resultData.getState() == 1) {
                    Toast.makeText(mContext, "加入购物车成功", Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post(new EventOfUpdateCartNum());
                } else {
                    Toast.makeText(mContext, resultData.getErrmsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void error(Call call, Exception e, int id) {
                Toast.makeText(mContext, "网络连接出错，请检查网络设置", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
