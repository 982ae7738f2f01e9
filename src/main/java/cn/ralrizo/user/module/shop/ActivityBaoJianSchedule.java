/*
 * Shows a private-room booking screen. On each resume it fetches the room's details by the "cid"
 * extra and fills the header text, the image pager, the facility list and a day-to-time-slot
 * table. In a popup the user picks a day, an hour and a half hour, then submits. A user with a
 * stored id and phone goes straight to order creation; otherwise a code is sent to the typed
 * phone, and a dialog collects it with a 59-second resend countdown driven by a background thread
 * and mHandler. On success it opens the order detail, stores the returned user id and login flag,
 * and registers an MD5-derived push alias through mAliasHandler and mAliasCallback, retrying a
 * minute later when the callback reports 6002.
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
import android.view.ViewGroup;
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
import cn.ralrizo.user.module.shop.entity.BaoJIanTimeValue;
import cn.ralrizo.user.module.shop.entity.BaoJianTime;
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
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener: onClick dispatches by view id for the screen's buttons and for
 * the get_code and login buttons inside the code dialog.
 */
public class ActivityBaoJianSchedule extends YueChaBaseActivity implements View.OnClickListener {

    ImageView back,wc,window,goCall;
    EditText  num,phone,code;
    TextView current,countNum,name,shopName,address,startPrice,overTimePrice,
            chaNum,chaText,timeView,zengping;

    Button  selectTime,getCode,schedule;
    LinearLayout countTime;

    ViewPager viewPager;
    PopupWindow popupWindow;

    AdapterShopImage adapterImage;
    AdapterShopInfoText adapter;

    RecyclerView facilityList;
    View phoneMarger;
    /**
     * Minute choices for the third picker, filled with the two half-hour labels in initView.
     */
    List<String> minutes = new ArrayList<>();
    List<String> images = new ArrayList<>();
    List<String> facilitys = new ArrayList<>();
    /**
     * Room id taken from the launching intent and sent with both the detail request and the order
     * request.
     */
    String cid ="";
    /**
     * One entry per day with its bookable time slots. onResume clears it and getTime refills it;
     * selectTime reads index 0, so it must hold at least one day before the popup opens.
     */
    List<BaoJianTime> timeList = new ArrayList<>();
    /**
     * Stored phone, read once in initView; together with the stored user id it decides whether the
     * code step is skipped.
     */
    String phoneTxt = "";
    ImageView shalou;
    /**
     * surplus is the remaining count for the slot last confirmed in the picker and gates resending
     * the code. dayIndex is the timeList position of the picked day, reset to 0 whenever the popup
     * opens.
     */
    int surplus,dayIndex;
    /**
     * Merchant phone from MerchantInfo.CorporationTel, handed to the dialer by the go_call button.
     */
    String shopPhone;
    /**
     * Receives the remaining seconds as msg.what from the countdown thread. At zero it restores
     * the orange background, the retry label and clickability; otherwise it shows the label from
     * the time field, e.g. "30s后重试".
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what <= 0) {
                getCode.setBackgroundResource(R.drawable.orange_button);
                getCode.setText("重新获取");
                getCode.setClickable(true);
            } else {
                getCode.setText(time + "s后重试");
            }
            // Returning false lets Handler's own handleMessage run too, which does nothing here.
            return false;
        }
    });

    /**
     * Seconds left on the resend countdown. The countdown thread decrements it and UI clicks reset
     * it to 59; volatile so the thread sees a reset. Example: a tap at 20 puts it back to 59, and
     * the running thread counts on from there.
     */
    volatile int time = 59;
    // The countdown thread; one runs at a time.
    Thread countdown;
    UserData userData;

    /**
     * Built lazily on the first successful code send and reused afterwards; getCode and code stay
     * null until then.
     */
    Dialog dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baojian_schedule);

        initView();
    }

    @Override
    protected void initView() {
        // Without an intent, cid keeps its empty-string default.
        if(getIntent()!=null)
         cid = getIntent().getStringExtra("cid");
        userData = new UserData(this);

        phoneTxt = userData.getPhone();
        current = (TextView) findViewById(R.id.current);
        countNum = (TextView) findViewById(R.id.count_num);
        back = (ImageView) findViewById(R.id.back);
        name = (TextView) findViewById(R.id.name);
        wc = (ImageView) findViewById(R.id.wc);
        window = (ImageView) findViewById(R.id.window);
        goCall = (ImageView) findViewById(R.id.go_call);
        shopName = (TextView) findViewById(R.id.shop_name);
        address = (TextView) findViewById(R.id.address);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        startPrice = (TextView) findViewById(R.id.start_price);
        overTimePrice = (TextView) findViewById(R.id.over_time_price);
        facilityList = (RecyclerView) findViewById(R.id.facility_list);
        num = (EditText) findViewById(R.id.num);
        chaNum = (TextView) findViewById(R.id.cha_num);
        chaText = (TextView) findViewById(R.id.cha_text);
        zengping = (TextView) findViewById(R.id.zengping);

        // initView runs once from onCreate, so the list gets exactly these two entries.
        minutes.add("00分");
        minutes.add("30分");
        selectTime = (Button) findViewById(R.id.select_time);
        phoneMarger = findViewById(R.id.phone_marger);
        phone = (EditText) findViewById(R.id.phone);

        schedule = (Button) findViewById(R.id.schedule);
        countTime = (LinearLayout) findViewById(R.id.count_time);
        timeView = (TextView) findViewById(R.id.time);
        shalou = (ImageView) findViewById(R.id.shalou);
        // setView attaches listeners and adapters to the views just looked up, so it must come
        // after them.
        setView();
    }

    @Override
    protected void setView() {
        back.setOnClickListener(this);
        selectTime.setOnClickListener(this);
        schedule.setOnClickListener(this);
        goCall.setOnClickListener(this);
        adapterImage = new AdapterShopImage(this,images);
        viewPager.setAdapter(adapterImage);
        // Enables the booking button only while the typed phone matches AppUtil.phoneType;
        // anything else greys it out and blocks clicks.
        phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.toString().matches(AppUtil.phoneType)){
                    schedule.setBackgroundResource(R.drawable.bottom_button_true);
                    schedule.setClickable(true);
                }else{
                    schedule.setBackgroundResource(R.color.hint_color);
                    schedule.setClickable(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        /*
          设置recyclerview
         */
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        facilityList.setLayoutManager(linearLayoutManager);
        adapter = new AdapterShopInfoText(this,facilitys);
        facilityList.setAdapter(adapter);
        // Clamps the people count to 1..20: "0" becomes "1" and "25" becomes "20". setText fires
        // this watcher again, which then finds the value in range and stops. Empty text is left
        // alone so the field can be cleared; schedule then asks for a number.
        num.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(!"".equals(s.toString())){
                    int people = Integer.valueOf(s.toString());
                    if(people==0){
                        num.setText("1");
                    }else{
                        if(people>20){
                            num.setText("20");
                        }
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
                // Pager positions are zero-based, so the first image shows "1".
                current.setText((position+1)+"");
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Runs after the phone watcher is in place, so a logged-in user starts with the phone
        // field hidden and the button styled active.
        isLogin();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.select_time:
                // Guards selectTime, which reads timeList.get(0) and would fail on an empty list.
                if(timeList!=null && timeList.size()>=1)
                selectTime();
                break;
            case R.id.schedule:
                /**
                 * 发送验证码
                 */
                time = 59;
                // getCode exists only once the code dialog has been built.
                if(getCode!=null) {
                    getCode.setBackgroundResource(R.drawable.button_false);
                }

                schedule();


                break;
            case R.id.go_call:
                // Opens the dialer prefilled with the merchant number; the call itself is left to
                // the user.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+shopPhone));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.get_code:
                // Resending is allowed only while the last confirmed slot reports rooms left;
                // surplus stays 0 until a slot is confirmed.
                if(surplus>0) {
                    time = 59;
                    getCode.setBackgroundResource(R.drawable.button_false);
                    schedule();
                }else{
                    ToastUtil.show(this,"当前包间不足");
                }
                break;
            case R.id.login:
                /**
                 * 创建订单
                 */
                createOrder();
                break;

        }
    }

    /**
     * Treats a stored non-empty user id plus a phone that is neither empty nor the text "null" as
     * logged in and hides the phone input. Otherwise the input stays visible and the button is
     * unclickable until the phone watcher accepts a number.
     */
    private void isLogin(){
        if(!"".equals(userData.getUserId()) && !phoneTxt.equals("") && !phoneTxt.equals("null")){
            /*
             隐藏手机号码
             */
            phone.setVisibility(View.GONE);
            phoneMarger.setVisibility(View.GONE);
            schedule.setBackgroundResource(R.drawable.bottom_button_true);
        }else{
           phone.setVisibility(View.VISIBLE);
            schedule.setClickable(false);
        }
    }

    /**
     * Checks in order that a time was chosen and a people count entered, then creates the order
     * directly for a logged-in user or requests a verification code for the typed phone.
     */
    private  void schedule(){
        if(selectTime.getText().toString().equals("")){
           ToastUtil.show(this,"请选择预定时间");
        }else{
           if("".equals(num.getText().toString())){
               ToastUtil.show(this,"请填写活动人数");
           }else{
              if(!"".equals(userData.getUserId()) && !phoneTxt.equals("")&& !phoneTxt.equals("null") ){
                  /* 调用登录 */
                  createOrder();
              }else{
                  // TreeMap keeps the request parameters in key order.
                  Map<String,String> data= new TreeMap<>();
                  data.put("phone",phone.getText().toString());
                  new Model().send(data, new OnRequestCallBack() {
                      @Override
                      public void onResult(String result) {
                          try {
                              JSONObject object = new JSONObject(result);
                              // A response code of 0 is the success case throughout this screen;
                              // any other code, or an onFailure call, leaves the dialog unshown.
                              if(object.optInt("code")==0){
                                  //跳转到登录
                                  if(dialog==null) {
                                      // The dialog's buttons route to this activity's onClick, so
                                      // the get_code and login cases only arrive after this block
                                      // has run once.
                                      dialog = new Dialog(ActivityBaoJianSchedule.this, R.style.SetDialog);
                                      dialog.setContentView(R.layout.dialog_schedule);
                                      getCode = (Button) dialog.findViewById(R.id.get_code);
                                      code =  (EditText)dialog.findViewById(R.id.code);
                                      Button login = (Button)dialog.findViewById(R.id.login);
                                      login.setOnClickListener(ActivityBaoJianSchedule.this);
                                      getCode.setOnClickListener(ActivityBaoJianSchedule.this);

                                      // get_code stays disabled until mHandler sees the countdown
                                      // reach zero.
                                      getCode.setClickable(false);
                                      dialog.show();
                                  }else{
                                      if (!dialog.isShowing()){
                                          dialog.show();
                                      }
                                  }

                                  // Unclickable until the countdown ends; a countdown still running goes on from the reset 59.
                                  getCode.setClickable(false);
                                  // Keeps a single countdown thread; the reset of time to 59
                                  // already extended the one still running.
                                  if (countdown != null && countdown.isAlive()) {
                                      return;
                                  }
                                  countdown = new Thread() {
                                      @Override
                                      public void run() {
                                          // Each pass sleeps a second, decrements and posts the
                                          // new value. From 59 it sends 58 down to 0, i.e. 59
                                          // messages, and the final 0 re-enables the button.
                                          while (time > 0) {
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

                              }
                          } catch (JSONException e) {
                              e.printStackTrace();
                          }
                      }

                      @Override
                      public void onFailure() {

                      }
                  },HttpAddress.ADDRESS_SEND_ReserveCODE);
              }
           }

        }
    }

    /**
     * Sends the booking. When the code dialog exists, an empty code is rejected with a toast. On
     * the logged-in path no dialog was built, code is null, and an empty code is sent.
     */
    private  void createOrder(){

        Map<String,String> data = new TreeMap<>();
        if(code!=null && code.getText().toString().equals("")){
            ToastUtil.show(this,"请输入验证码");
        }else{
            // For a new user the id may be empty; the response supplies the user id that is stored
            // below.
            data.put("uid",new UserData(this).getUserId());
            data.put("cid",cid);
            data.put("phone",phone.getText().toString());
            data.put("code",code!=null ? code.getText().toString() : "");
            data.put("num",num.getText().toString());
            // ordertime is produced by AppUtil.getTime from the label the picker wrote onto the
            // select-time button.
            data.put("ordertime", AppUtil.getTime(selectTime.getText().toString()));
            new Model().send(data, new OnRequestCallBack() {

                @Override
                public void onResult(String result) {
                    try {
                        JSONObject object = new JSONObject(result);
                        if(object.optInt("code")==0){
                            // Closes the code dialog before leaving the screen.
                            if(dialog!=null && dialog.isShowing()){
                                dialog.dismiss();
                            }
                            JSONObject data = object.getJSONObject("data");
                            Intent intent = new Intent(ActivityBaoJianSchedule.this,ActivityOrderInfo.class);
                            intent.putExtra("id",data.optString("orderid"));
                            startActivity(intent);
                            // Registers the push alias for the returned user id, then saves that
                            // id and the login flag so later screens see the user as logged in.
                            setAlias(data.optString("userid"));
                            new UserData(ActivityBaoJianSchedule.this).setUserId(data.optString("userid"));
                            new UserData(ActivityBaoJianSchedule.this).setLogin(true);
                            // Finished so that going back from the order detail does not return to
                            // this booking form.
                            finish();
                        }else{
                            ToastUtil.show(ActivityBaoJianSchedule.this,object.optString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure() {

                }
            },HttpAddress.ADDRESS_RESERVE_BAOJIAN);
        }

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Clears every list and refreshes its adapter before refetching; the parse helpers only
        // append, so returning to the screen would otherwise duplicate entries.
        timeList.clear();
        facilitys.clear();
        adapter.notifyDataSetChanged();
        images.clear();
        adapterImage.notifyDataSetChanged();
        getData();
    }

    /**
     * Fetches the room detail for cid and hands each part of the "data" object to a parse helper.
     * A missing required key throws JSONException, which stops the remaining steps.
     */
    private void getData(){
        Map<String,String> params = new TreeMap<>();
        params.put("cid",cid);
        new Model().send(params, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if(object.optInt("code")==0){
                        JSONObject data = object.getJSONObject("data");
                        if(data!=null){
                           JSONObject info = data.getJSONObject("MerchantInfo");
                            shopPhone = info.optString("CorporationTel");
                            name.setText(data.optString("Title"));
                            if(data.optBoolean("IsWindow")){
                                window.setVisibility(View.VISIBLE);
                            }else{
                                window.setVisibility(View.GONE);
                            }
                            if(data.optBoolean("IsToilet")){
                                wc.setVisibility(View.VISIBLE);
                            }else{
                                wc.setVisibility(View.GONE);
                            }
                            shopName.setText(info.optString("Name"));
                            address.setText(info.optString("DetailedAddress"));
                            // Runs while timeList is empty after onResume's clear, so getTime can
                            // show the first slot's prices as defaults.
                            getTime(data.getJSONObject("Repertory").getJSONArray("InfoList"));
                            getFacilityList(data.getJSONArray("FacilityList"));
                            chaNum.setText(data.optInt("TeaNum")+"");
                            getTea(data.getJSONArray("TeaData"));
                            getGiving(data.getJSONArray("GivingList"));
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
     * Only a non-empty image array sets the pager indicator to "1" of N and appends the HttpsPath
     * of each image.
     */
    private void getImageList(JSONArray array){
        JSONObject value;
        if(array!=null && array.length()>=1)
        try {
        current.setText("1");
        countNum.setText(array.length()+"");
            for(int i=0;i<array.length();i++){
                value = array.getJSONObject(i);
                images.add(value.optString("HttpsPath"));
            }
            adapterImage.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds one BaoJianTime per day with its slots' id, time, start price, overtime price and
     * remaining count. A day whose Value array is empty is skipped, so a timeList position can
     * differ from the InfoList position.
     */
    private void getTime(JSONArray arr) {
        JSONObject value;
        if (arr != null) {
            try {
                for (int i = 0; i < arr.length(); i++) { // 天数
                    value = arr.getJSONObject(i);
                    BaoJianTime time = new BaoJianTime();
                    time.setKey(value.optString("Key"));
                    JSONArray arrValue = value.getJSONArray("Value");
                    List<BaoJIanTimeValue> baojianTimes = new ArrayList<>();
                    if(arrValue!=null && arrValue.length()>0){
                        for (int x=0;x<arrValue.length();x++) { // 时间点
                            JSONObject timeValue = arrValue.getJSONObject(x);
                            BaoJIanTimeValue baojianTime = new BaoJIanTimeValue();
                            baojianTime.setId(timeValue.optString("ChargeStandardId"));
                            baojianTime.setTime(timeValue.optString("Time"));
                            baojianTime.setStartPrice(timeValue.getJSONObject("ChargeStandard").optInt("StaMoney"));
                            baojianTime.setOverTimePrice(timeValue.getJSONObject("ChargeStandard").optInt("Overtime"));
                            baojianTime.setSurplus(timeValue.optInt("SurplusNum"));
                            // True only for the first slot of the first day kept, whose prices
                            // become the shown defaults until a slot is confirmed.
                            if(timeList.isEmpty() && x==0){
                                startPrice.setText(""+timeValue.getJSONObject("ChargeStandard").optInt("StaMoney"));
                                overTimePrice.setText(""+timeValue.getJSONObject("ChargeStandard").optInt("Overtime"));
                            }
                            baojianTimes.add(baojianTime);
                        }
                        time.setmList(baojianTimes);
                        timeList.add(time);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Appends each facility's ShowTxt and refreshes the horizontal list.
     */
    private void getFacilityList(JSONArray array){
        JSONObject value;
        if(array!=null)
        try {
            for(int i = 0;i<array.length();i++){
                value = array.getJSONObject(i);
                facilitys.add(value.optString("ShowTxt"));
            }
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Joins the tea texts inside the prefix and a closing parenthesis: ["A","B"] gives "杯(A,B)".
     * The trailing comma is trimmed, and an empty array gives "杯()".
     */
    private void getTea(JSONArray array){
        JSONObject value;
        if(array!=null)
        try {
          String str = "杯(";
          for(int i =0;i<array.length();i++){
              value = array.getJSONObject(i);
              str +=value.optString("ShowTxt")+",";
          }
          if(str.endsWith(","))
              str = str.substring(0,str.length()-1);
          str +=")";
          chaText.setText(str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts a comma before every item except the first: ["A","B"] gives "A,B", and an empty array
     * gives an empty string.
     */
    private void getGiving(JSONArray array){
        JSONObject value;
        if(array!=null)
        try {
           String str = "";
           for(int i = 0;i< array.length();i++){
               value = array.getJSONObject(i);
               str += (i > 0 ? "," : "") + value.optString("ShowTxt");
           }
           zengping.setText(str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new full-screen popup on each call with day, hour and minute pickers, each starting
     * at index 0 and the hours taken from the first day.
     */
    private void selectTime(){
        View v = LayoutInflater.from(this).inflate(R.layout.popup_baojian_schedule_time,null);
        final PickerView dayPicker = (PickerView) v.findViewById(R.id.data);
        final PickerView hourPicker = (PickerView) v.findViewById(R.id.data_2);
        final PickerView minutePicker = (PickerView) v.findViewById(R.id.data_3);
       final  TextView cancel = (TextView)v.findViewById(R.id.cancel);
       TextView confirm = (TextView)v.findViewById(R.id.confirm);
        /*
         *初始化picker
         */
        dayPicker.setData(timeList, 0);
        dayIndex = 0;
        hourPicker.setData(timeList.get(0).getmList(),0);
        minutePicker.setData(minutes, 0);
        dayPicker.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text,int position) {
                // Reloads the hours for the chosen day. dayIndex changes only when a day's
                // toString equals the selected text, and that day's slots are then loaded again.
                hourPicker.setData(timeList.get(position).getmList(), 0);
                for(int x=0;x<timeList.size();x++){
                    if(text.equals(timeList.get(x).toString())){
                        dayIndex =x;
                      hourPicker.setData(timeList.get(x).getmList(), 0);
                    }
                }
            }
        });
        hourPicker.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text,int position) {

            }
        });

        popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
       confirm.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               popupWindow.dismiss();
               LogUtil.d("TAG",dayPicker.getCurrentSelected()+"----");
               // Label format is the day, a space, the hour part, a colon and the minute part,
               // both parts produced by AppUtil.text from the picker selections.
               selectTime.setText(""+dayPicker.getCurrentSelected()+" "
                       +AppUtil.text(hourPicker.getCurrentSelected(),':')
                       +":"+AppUtil.text(minutePicker.getCurrentSelected(),'分'));

               // Finds the slot of the chosen day whose toString equals the hour selection and
               // takes its remaining count and prices. If none matches, the previous surplus and
               // prices stay.
               int count = timeList.get(dayIndex).getmList().size();
               for(int x=0;x<count;x++){
                   if(hourPicker.getCurrentSelected().equals(timeList.get(dayIndex).getmList().get(x).toString())){
                       surplus = timeList.get(dayIndex).getmList().get(x).getSurplus();
                       startPrice.setText(timeList.get(dayIndex).getmList().get(x).getStartPrice()+"");
                       overTimePrice.setText(timeList.get(dayIndex).getmList().get(x).getOverTimePrice()+"");
                   }
               }

           }
       });
        // Shown anchored to its own content view; as the popup fills the screen, it covers the
        // activity.
        if (!popupWindow.isShowing()) {
            popupWindow.showAsDropDown(v);
        }
    }

    /**
     * The only message type mAliasHandler handles; any other what value is just logged.
     */
    private static final int MSG_SET_ALIAS = 1001;
            /**
             * Handles the push registration result. Code 0 marks the tag as set in UserData; 6002
             * (a timeout, per the log text) reposts the same alias after 60,000 ms; any other code
             * only builds a log string.
             */
            private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
                @Override
                public void gotResult(int code, String alias, Set<String> tags) {
                    String logs ;
                    switch (code) {
                        case 0:
                            logs = "Set tag and alias success";
                            Log.i("TAG", logs);
                            /**
                             * 标记设别tag alias
                             */
                            new UserData(ActivityBaoJianSchedule.this).setTag(true);
                            break;
                        case 6002:
                            logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                            Log.i("TAG", logs);
                            mAliasHandler.sendMessageDelayed(mAliasHandler.obtainMessage(MSG_SET_ALIAS, alias),  1000 * 60);
                            break;
                        default:
                            logs = "Failed with errorCode = " + code;
                    }
                }
            };


            /**
             * Calls JPushInterface.setAliasAndTags with the alias carried in msg.obj and null
             * tags, and reports back through mAliasCallback, which may post here again on timeout.
             */
            private final Handler mAliasHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {

                        case MSG_SET_ALIAS:
                            Log.d("TAG", "Set alias in handler.");
                            JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
                            break;

                        default:
                            Log.i("TAG", "Unhandled msg - " + msg.what);
                    }
                }
            };
            /**
             * Derives the alias as characters 8 through 23 of the MD5 text of the user id, 16
             * characters in all, logs it and queues it for registration. An empty result shows a
             * failure toast and registers nothing.
             */
            private void setAlias(String alias) {
                String  md5 =MD5Coder.getMD5Code(alias).substring(8,24);
                LogUtil.d("TAG","ALIAS=="+md5);
                if (TextUtils.isEmpty(md5)) {
                    Toast.makeText(this, "设置失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                mAliasHandler.sendMessage(mAliasHandler.obtainMessage(MSG_SET_ALIAS, md5));
            }
}
