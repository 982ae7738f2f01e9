/*
 * Loads a venue's details by cid, lets the user pick an hour and half-hour, a party size and a
 * phone number, and submits a reservation. When a user id and phone are already stored, the
 * schedule button goes straight to createOrder. Otherwise schedule asks the server to text a code
 * to the typed phone, then shows a dialog with a 59-second resend countdown, and the dialog's
 * login button calls createOrder. A successful order opens ActivityOrderInfo, stores the returned
 * user id and login flag, registers a push alias and finishes.
 */
package cn.ralrizo.user.module.shop;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralrizo.user.R;
import cn.ralrizo.user.base.YueChaBaseActivity;
import cn.ralrizo.user.module.Model;
import cn.ralrizo.user.module.OnRequestCallBack;
import cn.ralrizo.user.module.shop.adapter.AdapterShopImage;
import cn.ralrizo.user.module.shop.adapter.AdapterShopInfoText;
import cn.ralrizo.user.module.user.ActivityOrderInfo;
import cn.ralrizo.user.util.AppUtil;
import cn.ralrizo.user.util.HttpAddress;
import cn.ralrizo.user.util.LogUtil;
import cn.ralrizo.user.util.PickerView;
import cn.ralrizo.user.util.ToastUtil;
import cn.ralrizo.user.util.UserData;
import cn.finalteam.toolsfinal.coder.MD5Coder;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityKaZuoSchedule extends YueChaBaseActivity implements View.OnClickListener{
    ImageView back;
    TextView title;
    TextView name;
    EditText num;
    TextView price;
    TextView address;
    TextView timeView;
    TextView shopName;
    ImageView shalou;
    Button selectTime;
    Button getCode;
    Button schedule;
    EditText phone;
    TextView countNum;
    EditText code;
    View phoneMarger;
    LinearLayout countTime;
    TextView current;
    ImageView goCall;
    ViewPager viewPager;
    AdapterShopImage adapterImage;
    PopupWindow popupWindow;
    AdapterShopInfoText adapter;
    RecyclerView facilityList;
    Dialog dialog;
    /**
     * Backing list of adapterImage; it is filled in place and then notified, never replaced.
     */
    List<String> images = new ArrayList<>();
    /**
     * Backing list of the facility adapter, likewise filled in place.
     */
    List<String> facilitys = new ArrayList<>();
    /**
     * Hour labels for the picker, from the next hour up to 23; getTime fills it once, in setView.
     */
    List<String> timeList = new ArrayList<>();
    /**
     * The two minute choices offered by the picker.
     */
    List<String> minutes = new ArrayList<>();
    /**
     * Venue id taken from the intent extra "cid"; it is sent both when loading details and when
     * creating the order.
     */
    String cid = "";
    /**
     * Stored phone, read once in initView; an empty value or the literal text "null" counts as not
     * logged in, both in isLogin and in schedule.
     */
    String phoneTxt = "";
    /**
     * Set from MerchantInfo.CorporationTel in getData and used to build the dial intent.
     */
    String shopPhone;
    /**
     * Created along with the activity, so it runs on the main thread; the countdown thread posts
     * here, and only this handler touches getCode during the countdown.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The message's what is the remaining seconds; at 0 the button is restored and made
            // clickable again.
            if (msg.what <= 0) {
                getCode.setBackgroundResource(R.drawable.orange_button);
                getCode.setText("重新获取");
                getCode.setClickable(true);
            } else {
                // The label reads the shared time field; after the first tick, time is 58 and the
                // label reads "58s后重试".
                getCode.setText(time+"s后重试");
            }
            return false;
        }
    });
    /**
     * Seconds left before a code may be requested again. A click on schedule or get_code resets it
     * to 59, the countdown thread decrements it, and volatile lets the main thread see each
     * decrement.
     */
    volatile int time = 59;
    // The countdown thread; one runs at a time.
    Thread countdown;
    /**
     * Wraps the stored login data; it is also read again inside schedule and createOrder.
     */
    UserData userData;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kazuo_schedule);
        initView();
    }

    @Override
    protected void initView() {
        if (getIntent() != null) {
            cid = getIntent().getStringExtra("cid");
        }
        userData = new UserData(this);
        // The phone is cached here only, so isLogin and schedule both test this one snapshot.
        phoneTxt = userData.getPhone();
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        current = (TextView) findViewById(R.id.current);
        countNum = (TextView) findViewById(R.id.count_num);
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        name = (TextView) findViewById(R.id.name);
        shopName = (TextView) findViewById(R.id.shop_name);
        address = (TextView) findViewById(R.id.address);
        price = (TextView) findViewById(R.id.price);
        selectTime = (Button) findViewById(R.id.select_time);
        goCall = (ImageView) findViewById(R.id.go_call);
        num = (EditText) findViewById(R.id.num);
        phoneMarger = findViewById(R.id.phone_marger);
        phone = (EditText) findViewById(R.id.phone);
        schedule = (Button) findViewById(R.id.schedule);
        countTime = (LinearLayout) findViewById(R.id.count_time);
        timeView = (TextView) findViewById(R.id.time);
        shalou = (ImageView) findViewById(R.id.shalou);
        facilityList = (RecyclerView) findViewById(R.id.facility_list);
        // setView needs every view found above, so it runs last.
        setView();
    }


    @Override
    protected void setView() {
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        // The facility labels scroll horizontally in a single row.
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        facilityList.setLayoutManager(manager);
        adapter = new AdapterShopInfoText(this,facilitys);
        facilityList.setAdapter(adapter);

        selectTime.setOnClickListener(this);
        schedule.setOnClickListener(this);
        goCall.setOnClickListener(this);
        // The hour list must be built before any picker opens; selectTime reads it.
        getTime();
        adapterImage = new AdapterShopImage(this,images);
        viewPager.setAdapter(adapterImage);
        phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // String.matches needs the whole text to match AppUtil.phoneType, so schedule
                // stays unclickable until a complete number is typed.
                if (s.toString().matches(AppUtil.phoneType)){
                    schedule.setBackgroundResource(R.drawable.bottom_button_true);
                    schedule.setClickable(true);
                }else {
                    schedule.setBackgroundResource(R.color.hint_color);
                    schedule.setClickable(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Keeps the party size within 1 to 20.
        num.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!"".equals(s.toString())) {
                    // For example, typing "25" rewrites the field to "20", and "0" or "00"
                    // rewrites it to "1". Each setText fires this watcher again, but with a value
                    // already in range, so it stops there.
                    int people = Integer.valueOf(s.toString());
                    if (people==0){
                        num.setText("1");
                    }else if (people > 20) {
                        num.setText("20");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The pager index starts at 0, while the indicator shows a count starting at 1.
                current.setText(""+(position+1));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Runs after the phone watcher is attached; when not logged in it makes schedule
        // unclickable until a valid phone is typed.
        isLogin();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // getFacilityList and getImageList append to these lists, so both are cleared before every
        // reload to avoid duplicate entries after returning to this screen.
        facilitys.clear();
        adapter.notifyDataSetChanged();
        images.clear();
        adapterImage.notifyDataSetChanged();
        getData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.go_call:
                // FLAG_ACTIVITY_NEW_TASK is set on the dial intent, which opens the dialer with
                // the shop's number filled in.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+shopPhone));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.select_time:
                Date date = new Date();
                // getTime starts at the current hour plus one, so during 23:xx the hour list is
                // empty; booking is refused instead of opening an empty picker.
                if (date.getHours() == 23){
                    ToastUtil.show(this,"当前暂无法预定");
                }else {
                    selectTime();
                }
                break;
            case R.id.schedule:
                // getCode exists only after the first successful code request, so it is
                // null-checked here.
                time = 59;
                if (getCode != null) {
                    getCode.setBackgroundResource(R.drawable.button_false);
                }
                schedule();
                break;
            case R.id.get_code:
                // Resending from the dialog goes through schedule again, which checks the fields
                // again and requests a new code.
                time = 59;
                getCode.setBackgroundResource(R.drawable.button_false);
                schedule();
                break;
            // The dialog's login button submits the order together with the entered code.
            case R.id.login:
                createOrder();
                break;
        }
    }

    /**
     * Posts cid to the venue-info address. Only a reply whose code is 0 fills the views; any
     * failure leaves the screen as it was.
     */
    private void getData(){
        Map map = new TreeMap<>();
        map.put("cid",cid);
        new Model().send(map, new OnRequestCallBack() {
            @Override
            public void onResult(String json) {
                try {
                    JSONObject object = new JSONObject(json);
                    if (object.optInt("code")==0){
                        JSONObject data = object.getJSONObject("data");
                        if (data!=null){
                            // getJSONObject and getJSONArray throw when a key is missing. The
                            // catch then stops the remaining steps; for example, with no
                            // FacilityList the image list is never loaded.
                            JSONObject merchantInfo = data.getJSONObject("MerchantInfo");
                            shopPhone  = merchantInfo.optString("CorporationTel");
                            title.setText(data.optString("Title"));
                            name.setText(data.optString("Title"));
                            shopName.setText(merchantInfo.optString("Name"));
                            address.setText(merchantInfo.optString("DetailedAddress"));
                            // optInt yields 0 when Money is missing, and the value is shown as a
                            // whole number.
                            price.setText(""+data.optInt("Money"));
                            getFacilityList(data.getJSONArray("FacilityList"));
                            getImageList(data.getJSONArray("ImgList"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {

            }
        },HttpAddress.ADDRESS_GET_BAOJIAN_INFO);
    }

    /**
     * Appends each entry's ShowTxt. A null array does nothing, and an empty array only triggers a
     * notify.
     */
    private void getFacilityList(JSONArray array){
        if (array !=null){
            try {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    facilitys.add(item.optString("ShowTxt"));
                }
                adapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Logged in means a non-empty user id and a usable cached phone. The phone input is then
     * hidden and the button styled as enabled; otherwise the input is shown and the button stays
     * unclickable.
     */
    private void isLogin(){
        if (!"".equals(userData.getUserId()) && !phoneTxt.equals("") && !phoneTxt.equals("null")){
            phone.setVisibility(View.GONE);
            phoneMarger.setVisibility(View.GONE);
            schedule.setBackgroundResource(R.drawable.bottom_button_true);
        }else {
            phone.setVisibility(View.VISIBLE);
            schedule.setClickable(false);
        }
    }

    private void getTime(){
        // For example, at 14:20 this is 15, giving "15点" through "23点", nine labels; at 08:05 the
        // first label is "09点", padded to two digits.
        int currentTimeH = new Date().getHours()+1;
        for (int i = currentTimeH;i<24;i++){
            if (i<10){
                timeList.add("0"+i+"点");
            }else {
                timeList.add(i+"点");
            }
        }
        minutes.add("00分");
        minutes.add("30分");
    }

    /**
     * Builds a new full-screen popup on every call; both pickers start at their first entry.
     */
    private void selectTime(){
        View view = LayoutInflater.from(this).inflate(R.layout.popup_kazuo_schedule,null);
        final PickerView hourPicker = (PickerView) view.findViewById(R.id.data_2);
        final PickerView minutePicker = (PickerView) view.findViewById(R.id.data_3);
        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        TextView confirm = (TextView) view.findViewById(R.id.confirm);
        hourPicker.setData(timeList,0);
        minutePicker.setData(minutes,0);
        popupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Joins the two picks with a colon after passing each through AppUtil.text with
                // its unit character. schedule takes an empty button text to mean no time was
                // chosen, and createOrder sends this text as ordertime.
                selectTime.setText(AppUtil.text(hourPicker.getCurrentSelected(),'点')+":"+AppUtil.text(minutePicker.getCurrentSelected(),'分'));
            }
        });
        if (!popupWindow.isShowing()){
            popupWindow.showAsDropDown(view);
        }
    }

    /**
     * The checks run in a fixed order: time first, then party size, then login state. Only a
     * logged-in user skips the code step.
     */
    private void schedule(){
        if (selectTime.getText().toString().equals("")){
            ToastUtil.show(this,"请选择预定时间");
        }else if ("".equals(num.getText().toString())){
            ToastUtil.show(this,"请填写活动人数");
        }else if ("".equals(userData.getUserId()) || phoneTxt.equals("") || phoneTxt.equals("null")) {
            // Asks the code address to send a verification code to the typed phone.
            Map map = new TreeMap<>();
            map.put("phone",phone.getText().toString());
            new Model().send(map, new OnRequestCallBack() {
                @Override
                public void onResult(String json) {
                    try {
                        JSONObject object = new JSONObject(json);
                        if (object.optInt("code")==0){
                            // The dialog is built once and reused. getCode and code are assigned
                            // only here, so they stay null until the first successful code
                            // request, which is why other methods null-check them.
                            if (dialog == null){
                                dialog  = new Dialog(ActivityKaZuoSchedule.this,R.style.SetDialog);
                                dialog.setContentView(R.layout.dialog_schedule);
                                getCode = (Button) dialog.findViewById(R.id.get_code);
                                code = (EditText) dialog.findViewById(R.id.code);
                                Button login = (Button) dialog.findViewById(R.id.login);
                                login.setOnClickListener(ActivityKaZuoSchedule.this);
                                getCode.setOnClickListener(ActivityKaZuoSchedule.this);
                                // The resend button stays disabled until the countdown reaches 0.
                                getCode.setClickable(false);
                                dialog.show();
                            }else {
                                if (!dialog.isShowing()) {
                                    dialog.show();
                                }
                            }
                            // Countdown until the verification code may be requested again; a
                            // countdown still running goes on from the reset 59.
                            getCode.setClickable(false);
                            if (countdown != null && countdown.isAlive()) {
                                return;
                            }
                            countdown = new Thread(){
                                @Override
                                public void run() {
                                    // Starting from 59, this posts 58, 57 and so on down to 0, one
                                    // per second; the last message re-enables the button through
                                    // mHandler.
                                    while (time>0){
                                        try {
                                            Thread.sleep(1000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        time--;
                                        mHandler.sendEmptyMessage(time);
                                    }
                                }
                            };
                            countdown.start();
                        }else {
                            // A non-zero code shows the server's msg, and no dialog or countdown
                            // starts.
                            ToastUtil.show(ActivityKaZuoSchedule.this,object.optString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure() {

                }
            },HttpAddress.ADDRESS_SEND_ReserveCODE);
        }else {
           // Logged-in users need no code, and code stays null, so createOrder sends an empty
           // code.
           createOrder();
        }
    }

    private void createOrder(){
        Map map = new TreeMap<>();
        // The code is required only once the dialog exists; with code still null, the order goes
        // through.
        if (code != null && code.getText().toString().equals("")){
            ToastUtil.show(this,"请输入验证码");
        }else {
            // When not logged in the uid is empty, and the server returns the user id in its
            // reply.
            map.put("uid",new UserData(this).getUserId());
            map.put("cid",cid);
            // The phone field's text is sent even when isLogin has hidden that field.
            map.put("phone",phone.getText().toString());
            map.put("code",code == null ? "" : code.getText().toString());
            map.put("num",num.getText().toString());
            map.put("ordertime",selectTime.getText().toString());
            new Model().send(map, new OnRequestCallBack() {
                @Override
                public void onResult(String json) {
                    try {
                        JSONObject object = new JSONObject(json);
                        if (object.optInt("code") == 0) {
                            // The dialog is dismissed before the activity finishes.
                            if (dialog != null && dialog.isShowing()){
                                dialog.dismiss();
                            }
                            JSONObject data = object.getJSONObject("data");
                            Intent intent = new Intent(ActivityKaZuoSchedule.this, ActivityOrderInfo.class);
                            intent.putExtra("id", data.optString("orderid"));
                            startActivity(intent);
                            // Storing the returned user id and the login flag makes later screens
                            // treat the user as logged in.
                            new UserData(ActivityKaZuoSchedule.this).setUserId(data.optString("userid"));
                            new UserData(ActivityKaZuoSchedule.this).setLogin(true);
                            // finish comes after startActivity, so the order detail screen takes
                            // this screen's place.
                            setAlias(data.optString("userid"));
                            finish();
                        } else {
                            ToastUtil.show(ActivityKaZuoSchedule.this, object.optString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure() {
                    // On a network failure the dialog is closed, and the user can retry through
                    // schedule.
                    if (dialog != null && dialog.isShowing()){
                        dialog.dismiss();
                    }
                }
            },HttpAddress.ADDRESS_RESERVE_BAOJIAN);
        }
    }


    /**
     * Runs only with at least one image; for three images the indicator starts at "1" of "3".
     */
    private void getImageList(JSONArray array){
        if (array != null && array.length()>=1) {
            try {
                current.setText("1");
                countNum.setText("" + array.length());
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    images.add(item.optString("HttpsPath"));
                }
                adapterImage.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    // 极光推送
    private static final int MSG_SET_ALIAS = 1001;

    /**
     * The alias is characters 8 to 23 of the MD5Coder digest string of the user id. It is queued
     * through mAliasHandler, not registered directly.
     */
    private void setAlias(String alias){
        String ALIAS = MD5Coder.getMD5Code(alias).substring(8,24);
        LogUtil.d("TAG","ALIAS=="+ALIAS);
        if (TextUtils.isEmpty(ALIAS)) {
            Toast.makeText(this,"设置失败",Toast.LENGTH_SHORT).show();
            return;
        }
        mAliasHandler.sendMessage(mAliasHandler.obtainMessage(MSG_SET_ALIAS, ALIAS));
    }
    /**
     * Code 6002 (timeout) requeues the same alias through mAliasHandler after 60 s. Other failure
     * codes are not retried.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs ;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    Log.i("TAG", logs);
                    new UserData(ActivityKaZuoSchedule.this).setTag(true);
                    break;

                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.i("TAG", logs);

                    // The alias that failed is queued again through the same message type, so it
                    // retries once per 60-second timeout, for as long as timeouts continue.
                    mAliasHandler.sendMessageDelayed(mAliasHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    break;

                default:
                    logs = "Failed with errorCode = " + code;

            }
        }

    };
    /**
     * Created with the activity, so it runs on the main thread; it is the only caller of
     * JPushInterface.setAliasAndTags here, for both the first attempt and the retries.
     */
    private final Handler mAliasHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    Log.d("TAG", "Set alias in handler.");
                    // The message obj carries the alias string, tags are passed as null, and the
                    // result comes back to mAliasCallback.
                    JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
                    break;

                default:
                    Log.i("TAG", "Unhandled msg - " + msg.what);
            }
        }
    };
}
