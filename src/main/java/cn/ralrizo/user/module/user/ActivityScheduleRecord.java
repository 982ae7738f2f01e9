/*
 * Paged list of the user's bookings, built like the message list. onCreate calls initView, which
 * finds the views and calls setView to attach an AdapterScheduleRecord over mList and register
 * this class for pull callbacks. onResume and onRefresh clear mList and request page 1, while
 * onLoad requests the page after the rows already shown. getData turns each returned item into an
 * Order, appends it and notifies the adapter, and finishes the pull gesture on every outcome.
 */
package cn.ralrizo.user.module.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralrizo.user.R;
import cn.ralrizo.user.base.YueChaBaseActivity;
import cn.ralrizo.user.module.Model;
import cn.ralrizo.user.module.OnRequestCallBack;
import cn.ralrizo.user.module.user.adapter.AdapterScheduleRecord;
import cn.ralrizo.user.module.user.entity.Order;
import cn.ralrizo.user.util.HttpAddress;
import cn.ralrizo.user.util.UserData;

import com.xiaosu.pulllayout.PullLayout;
import com.xiaosu.pulllayout.base.BasePullLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预定记录
 */

public class ActivityScheduleRecord extends YueChaBaseActivity implements View.OnClickListener, BasePullLayout.OnPullCallBackListener {

    ImageView back;
    TextView title;
    RecyclerView recy;
    PullLayout pull;

    AdapterScheduleRecord adapter;
    /**
     * Given to the adapter at construction; each change is followed by notifyDataSetChanged so
     * getItemCount reflects it when the next page index is computed.
     */
    List<Order> mList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_record);
        initView();
    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        recy = (RecyclerView) findViewById(R.id.recy);
        pull = (PullLayout) findViewById(R.id.pull);
        setView();
    }

    @Override
    protected void setView() {
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        title.setText("预订记录");
        recy.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AdapterScheduleRecord(this, mList);
        recy.setAdapter(adapter);
        pull.setOnPullListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing first makes the item count 0, so the request asks for index 1 each time the
        // screen is shown.
        mList.clear();
        adapter.notifyDataSetChanged();
        getData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }


    private void getData() {
        Map<String, Object> map = new TreeMap<>();
        map.put("uid", new UserData(this).getUserId());
        // 10 rows per page: 0 shown gives index 1, 20 shown gives 3, 15 shown gives 15/10+1 = 2.
        map.put("index", (adapter.getItemCount() / 10) + 1);
        map.put("size", 10);
        new Model().send(map, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optInt("code") == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONArray list = data.getJSONArray("list");
                        // Items are added only while the server total exceeds the rows shown; with
                        // total 10 and 10 rows, the response is ignored and no message is shown.
                        if (list != null && data.optInt("total") > adapter.getItemCount()) {
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject item = list.getJSONObject(i);
                                Order order = new Order();
                                order.setId(item.optString("Id"));
                                // Merchant id stored with each order alongside its own id.
                                order.setmId(item.optString("Mid"));
                                // Numeric order state taken from "Statet"; 0 when absent.
                                order.setState(item.optInt("Statet"));
                                order.setImagePath(item.optString("Cover"));
                                order.setTime(item.optString("CreateTimeTxts"));
                                order.setShopName(item.optString("MerchantName"));
                                order.setName(item.optString("DueName"));
                                order.setWc(item.optBoolean("IsToilet"));
                                order.setWindow(item.optBoolean("IsWindow"));
                                order.setFinish(item.optBoolean("IsFinish"));
                                order.setEvaluate(item.optBoolean("IsEvaluate"));
                                order.setBaoJianType(item.optInt("ParlorType"));
                                mList.add(order);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after success, a non-zero code or a JSON error, so the pull indicator is
                // always released; onFailure does the same.
                pull.finishPull();
            }

            @Override
            public void onFailure() {
                pull.finishPull();
            }
        }, HttpAddress.ADDRESS_ORDER_LIST);
    }

    @Override
    public void onRefresh() {
        // Refresh drops the current rows so the following request starts again at page 1.
        mList.clear();
        adapter.notifyDataSetChanged();
        getData();
    }

    @Override
    public void onLoad() {
        // Load keeps the rows and appends the following page.
        getData();
    }
}
