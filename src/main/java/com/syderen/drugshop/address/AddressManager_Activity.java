/*
 * Hosts the address screens. It reads two extras from the launching intent: which screen to open,
 * and whether the user is picking an address. It then queues that screen index on a handler, which
 * adds either the add-address fragment or the address list fragment; the fragments can query
 * isSelectAction(). When a result with request code 1 returns a URI, the number and display name
 * are read from it. One EventOfSelectContact is posted on the default EventBus for each row found.
 */
package com.syderen.drugshop.address;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;

import com.app.baseframe.base.BaseActivity;
import com.syderen.drugshop.data.AddressBean;
import com.syderen.drugshop.event.EventOfSelectContact;
import com.syderen.ylyt.drugshop.R;

import org.greenrobot.eventbus.EventBus;

public class AddressManager_Activity extends BaseActivity {
    /**
     * Message codes for the handler, and the values callers pass as fragmentId.
     */
    public static final int FRAGMENT_ADDADDRESS= 0;
    public static final int FRAGMENT_ADDRESSLIST= 1;
    private boolean isSelectAction;
    /**
     * Defaults to 0, so an intent without the extra opens the add-address screen.
     */
    private int fragmentIndex=0;
    /**
     * Handler on the thread that creates the activity; the message code picks the fragment, and
     * any code other than the two constants adds nothing.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case FRAGMENT_ADDADDRESS:
                    // Passing null opens an empty add form with no bean in its arguments.
                    showAddAddressFragment(null);
                    break;
                case FRAGMENT_ADDRESSLIST:
                    showAddressListFragment();
                    break;
            }
        }
    };

    /**
     * fragmentId should be FRAGMENT_ADDADDRESS or FRAGMENT_ADDRESSLIST, since it is passed straight
     * on as the handler's message code.
     */
    public static void actionStart(Activity context,int fragmentId,boolean isSelectAction){
        Intent intent=new Intent(context,AddressManager_Activity.class);
        intent.putExtra("fragmentId",fragmentId);
        intent.putExtra("isSelectAction",isSelectAction);
        context.startActivity(intent);
    }

    @Override
    protected int getContentViewResourseId() {
        return R.layout.addressmanage_layout;
    }
    @Override
    protected void init() {
        app.addActivity(this);
        Intent intent=getIntent();
        //将启动的fragment和是否选择页面动作传值过来
        if(intent.hasExtra("fragmentId"))fragmentIndex=intent.getIntExtra("fragmentId",0);
        // Guarded by hasExtra, so the true default is never reached; without the extra the field
        // stays false.
        if(intent.hasExtra("isSelectAction"))isSelectAction=intent.getBooleanExtra("isSelectAction",true);
        // Queues the index instead of adding the fragment at once, so the fragment is added on a
        // later turn of the message loop, after init returns.
        handler.sendEmptyMessage(fragmentIndex);
    }
    public boolean isSelectAction() {
        return isSelectAction;
    }
    @Override
    protected int getFragmentLayoutId() {
        return R.id.addressfragmentContainer;
    }
    /**
     * 显示新增地址fragment
     */
    public void showAddAddressFragment(AddressBean bean) {
        if(bean!=null){
            Bundle args=new Bundle();
            args.putSerializable("modifyAddressBean",bean);
            addToFragment(AddAddressFragment.class,args);
        }else{
            addToFragment(AddAddressFragment.class);
        }
    }
    public void showAddressListFragment(){
        addToFragment(AddressListFragment.class);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if(requestCode==1){
                if(data!=null){
                    Uri contactData = data.getData();
                    if(contactData!=null){
                        // Only number and display name are requested, so columns 0 and 1 below are
                        // those two, in that order.
                        Cursor cursor = this.getContentResolver().query(contactData, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER,ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
                        // Each row posts its own event, so a URI matching several rows sends
                        // several events.
                        while (cursor.moveToNext()) {
                            String num = cursor.getString(0);//拿到手机号码
                            String phoneName = cursor.getString(1);//拿到联系人姓名
                            EventOfSelectContact eventOfSelectContact=new EventOfSelectContact();
                            eventOfSelectContact.phoneNumber=num;
                            eventOfSelectContact.contactName=phoneName;
                            EventBus.getDefault().post(eventOfSelectContact);
                        }
                        cursor.close();
                    }
                }
            }
        }
    }
    @Override
    public void finish() {
        super.finish();
        // Zero animation ids turn off the closing transition.
        overridePendingTransition(0, 0);
    }

}
