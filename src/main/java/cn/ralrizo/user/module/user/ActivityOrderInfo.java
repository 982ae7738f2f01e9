/*
 * Order detail screen driven by an order id and a state code passed in the intent. setView reads
 * both, applies setState to choose which labels, button and cancel-reason row are visible, and
 * shows the countdown only for state 1. Each onResume calls getData, which fills the views from
 * the server, stores the merchant id in cId and restarts a one-second CountDownTimer that writes
 * the remaining mm:ss into four digit views. The button either opens a confirmation dialog that
 * leads to cancel, or opens ActivityShopInfo for cId; onDestroy cancels the timer.
 */
package cn.ralrizo.user.module.user;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralrizo.user.R;
import cn.ralrizo.user.base.YueChaBaseActivity;
import cn.ralrizo.user.module.Model;
import cn.ralrizo.user.module.OnRequestCallBack;
import cn.ralrizo.user.module.shop.ActivityShopInfo;
import cn.ralrizo.user.util.AppUtil;
import cn.ralrizo.user.util.HttpAddress;
import cn.ralrizo.user.util.ToastUtil;
import cn.ralrizo.user.util.UserData;

import com.facebook.drawee.view.SimpleDraweeView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情
 */

public class ActivityOrderInfo extends YueChaBaseActivity implements View.OnClickListener {
    ImageView back;
    TextView title;
    /**
     * Holds the countdown digits; visible only when the intent's state is 1.
     */
    LinearLayout count;
    SimpleDraweeView icon;
    TextView orederId;
    TextView state;
    TextView crateTime;
    TextView shopName;
    TextView name;
    ImageView isWc;
    ImageView isWindow;
    TextView price;
    TextView orderTime;
    TextView activityNum;
    LinearLayout cancelReason;
    TextView reason;
    TextView time1;
    TextView time2;
    TextView time3;
    TextView time4;
    TextView button;

    /**
     * Order id from the intent, sent as "orderid" by both getData and cancel.
     */
    String id = "";
    /**
     * Taken from the intent only and never updated from the server response; it decides the button
     * action and which views are visible.
     */
    int stateCode;
    String time = "";
    /**
     * Replaced on each successful getData response and cancelled in onDestroy.
     */
    CountDownTimer timer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_info);
        initView();
    }

    /**
     * 获取控件
     */
    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        count = (LinearLayout) findViewById(R.id.count);
        icon = (SimpleDraweeView) findViewById(R.id.icon);
        orederId = (TextView) findViewById(R.id.oreder_id);
        state = (TextView) findViewById(R.id.state);
        crateTime = (TextView) findViewById(R.id.crate_time);
        shopName = (TextView) findViewById(R.id.shop_name);
        name = (TextView) findViewById(R.id.name);
        isWc = (ImageView) findViewById(R.id.is_wc);
        isWindow = (ImageView) findViewById(R.id.is_window);
        price = (TextView) findViewById(R.id.price);
        orderTime = (TextView) findViewById(R.id.order_time);
        activityNum = (TextView) findViewById(R.id.activity_num);
        cancelReason = (LinearLayout) findViewById(R.id.cancel_reason);
        reason = (TextView) findViewById(R.id.reason);
        time1 = (TextView) findViewById(R.id.time_1);
        time2 = (TextView) findViewById(R.id.time_2);
        time3 = (TextView) findViewById(R.id.time_3);
        time4 = (TextView) findViewById(R.id.time_4);
        button = (TextView) findViewById(R.id.button);
        setView();
    }

    /**
     * 设置控件的点击事件或者初始化信息
     */
    @Override
    protected void setView() {
        if (getIntent() != null) {
            id = getIntent().getStringExtra("id");
            // A missing "state" extra defaults to 1, which is treated as the cancellable case.
            stateCode = getIntent().getIntExtra("state", 1);
            setState(stateCode);
            // Reads the same extra with the same default, so this agrees with stateCode.
            if (getIntent().getIntExtra("state", 1) != 1) {
                count.setVisibility(View.GONE);
            } else {
                count.setVisibility(View.VISIBLE);
            }
        }
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        title.setText("订单详情");
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.button:
                // State 1 cancels; any other state opens the shop page. cId stays null until the
                // first getData response stores it, so before then a tap does nothing.
                if (stateCode == 1) {
                    cancelOrder();
                } else {
                    if (cId != null) {
                        Intent intent = new Intent(this, ActivityShopInfo.class);
                        intent.putExtra("id", cId);
                        startActivity(intent);
                    }
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        getData();
    }

    private void getData() {
        Map<String, Object> map = new TreeMap<>();
        map.put("uid", new UserData(this).getUserId());
        map.put("orderid", id);
        new Model().send(map, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optInt("code") == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        AppUtil.setImage(icon, data.optString("Cover"), 400);
                        // Merchant id kept for the "再来一单" button; optString gives an empty string
                        // rather than null when the key is absent.
                        cId = data.optString("Mid");
                        orederId.setText(data.optString("OrderId"));
                        crateTime.setText(data.optString("CreateTimeTxts"));
                        shopName.setText(data.optString("MerchantName"));
                        // optInt truncates a decimal amount, so 12.5 is shown as "￥12".
                        price.setText("￥"+data.optInt("ActualMoney"));
                        name.setText(data.optString("DueName"));
                        // Same threshold setState uses to show the cancel-reason row, so the text
                        // is filled only when that row is visible.
                        if (stateCode > 3) {
                            reason.setText(data.optString("StatetTxt"));
                        }
                        // onResume refetches each time the screen returns; cancelling the old
                        // timer first stops two timers from writing to the same digit views.
                        if (timer != null) {
                            timer.cancel();
                        }
                        // DownTime is taken as milliseconds remaining (0 when absent), with a tick
                        // every 1000 ms.
                        timer = new CountDownTimer(data.optLong("DownTime"), 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                // Example: 125000 ms formats as "02:05", giving digits 0, 2, 0, 5;
                                // index 2 is the colon and is skipped.
                                SimpleDateFormat format = new SimpleDateFormat("mm:ss");
                                Date date = new Date(millisUntilFinished);
                                time = format.format(date);
                                time1.setText(time.charAt(0) + "");
                                time2.setText(time.charAt(1) + "");
                                time3.setText(time.charAt(3) + "");
                                time4.setText(time.charAt(4) + "");
                            }
                            @Override
                            public void onFinish() {
                            }
                        }.start();
                        if (data.optBoolean("IsWindow"))
                            isWindow.setVisibility(View.VISIBLE);
                        else
                            isWindow.setVisibility(View.GONE);
                        if (data.optBoolean("IsToilet"))
                            isWc.setVisibility(View.VISIBLE);
                        else
                            isWc.setVisibility(View.GONE);
                        // OrderTime is passed through AppUtil.textTimeReplace before it is
                        // displayed.
                        orderTime.setText(AppUtil.textTimeReplace(data.optString("OrderTime")));
                        activityNum.setText(data.optInt("PeopleNum") + "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // On failure nothing changes; views keep their layout values or the data from an
            // earlier response.
            @Override
            public void onFailure() {
            }
        }, HttpAddress.ADDRESS_ORDER_INFO);
    }
    String cId;
    /**
     * 设置状态
     */
    private void setState(int stateCode) {
        // States above 3 are the failure cases below and show the cancel-reason row.
        if (stateCode > 3) {
            cancelReason.setVisibility(View.VISIBLE);
        } else
            cancelReason.setVisibility(View.GONE);
        // 1 shows a cancel button and hides the state label, 3 shows success with a reorder
        // button, 4 to 6 show failure with no button; any other value matches no case and leaves
        // the label and button as the layout set them.
        switch (stateCode) {
            case 1:
                state.setVisibility(View.GONE);
                button.setText("取消订单");
                button.setVisibility(View.VISIBLE);
                button.setTextColor(getResources().getColor(R.color.text_2));
                break;
            case 3:
                state.setVisibility(View.VISIBLE);
                button.setVisibility(View.VISIBLE);
                state.setText("订单成功");
                button.setText("再来一单");
                button.setTextColor(getResources().getColor(R.color.text_main));
                break;
            case 4:
            case 5:
            case 6:
                button.setVisibility(View.GONE);
                state.setVisibility(View.VISIBLE);
                state.setText("订单失败");
                break;
        }
    }

    /**
     * The order is cancelled only after the user confirms in this dialog; the negative button just
     * dismisses it.
     */
    private void cancelOrder() {
        final Dialog dialog = new Dialog(this, R.style.SetDialog);//初始化Dialog
        dialog.setContentView(R.layout.dialog);//设置填充的布局
        TextView text = (TextView) dialog.findViewById(R.id.text);
        text.setText("确定取消订单?");
        Button positiveButton = (Button) dialog.findViewById(R.id.positiveButton);
        Button negativeButton = (Button) dialog.findViewById(R.id.negativeButton);
        positiveButton.setOnClickListener(new View.OnClickListener() {//添加确认按钮监听事件
            public void onClick(View v) {
                dialog.dismiss();
                cancel();
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {//添加取消按钮监听事件
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Sends the cancel request; on code 0 the screen closes, otherwise the server's msg is shown
     * as a toast, and a network failure shows "网络异常".
     */
    private void cancel() {
        Map<String, Object> map = new TreeMap<>();
        map.put("uid", new UserData(this).getUserId());
        map.put("orderid", id);
        map.put("reason", "");
        new Model().send(map, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optInt("code") == 0) {
                        finish();
                    } else {
                        ToastUtil.show(ActivityOrderInfo.this, jsonObject.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
                ToastUtil.show(ActivityOrderInfo.this, "网络异常");
            }
        }, HttpAddress.ADDRESS_CANCEL_ORDER);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further ticks from writing to this activity's views after it is destroyed.
        if (timer != null) {
            timer.cancel();
        }
    }

}
