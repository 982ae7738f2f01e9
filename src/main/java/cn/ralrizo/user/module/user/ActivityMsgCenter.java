/*
 * Paged message list that refills from the first page whenever the screen resumes or the user
 * pulls to refresh, and fetches the next page on pull-up. onCreate calls initView, which finds the
 * views and calls setView to attach an adapter built over mList and register this class as the
 * pull listener. getData works out the page from how many rows the adapter already shows, then
 * appends the parsed Msg items to mList and notifies the adapter. The pull indicator is finished
 * after every response or failure.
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
import cn.ralrizo.user.module.user.adapter.AdapterMsgCentre;
import cn.ralrizo.user.module.user.entity.Msg;
import cn.ralrizo.user.util.HttpAddress;
import cn.ralrizo.user.util.ToastUtil;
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
 * 消息中心
 */

public class ActivityMsgCenter extends YueChaBaseActivity implements BasePullLayout.OnPullCallBackListener {

    TextView title;
    ImageView back;
    RecyclerView recy;

    AdapterMsgCentre adapter;
    /**
     * Given to the adapter at construction; each clear or append below is followed by
     * notifyDataSetChanged so the list and the adapter's item count stay in step.
     */
    List<Msg> mList = new ArrayList<>();

    PullLayout pullLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_center);
        initView();
    }

    /**
     * 获取控件
     */
    @Override
    protected void initView() {
        title = (TextView) findViewById(R.id.title);
        back = (ImageView) findViewById(R.id.back);
        recy = (RecyclerView) findViewById(R.id.recy);
        pullLayout = (PullLayout) findViewById(R.id.pull);
        setView();
    }

    /**
     * 设置控件的点击事件或者初始化信息
     */
    @Override
    protected void setView() {
        title.setText("消息中心");
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        recy.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AdapterMsgCentre(this, mList);
        recy.setAdapter(adapter);
        pullLayout.setOnPullListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Emptying the list first makes the item count 0, so getData asks for index 1 and the
        // screen always restarts from the first page when it comes back into view.
        mList.clear();
        adapter.notifyDataSetChanged();
        getData();
    }

    private void getData() {
        Map<String, Object> map = new TreeMap<>();
        map.put("userid", new UserData(this).getUserId());
        map.put("shopid", "");
        // Page index comes from rows already shown, with 10 per page: 0 rows gives 1, 10 rows
        // gives 2, 25 rows gives 25/10+1 = 3.
        map.put("index", (adapter.getItemCount() / 10) + 1);
        map.put("size", 10);
        new Model().send(map, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optInt("code") == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // When the server's total is not above the rows already shown (for example
                        // total 20 with 20 shown), nothing is appended and a "no more data" toast
                        // is shown instead.
                        if (data.optInt("total") <= adapter.getItemCount()) {
                            ToastUtil.show(ActivityMsgCenter.this, "没有更多数据");
                        } else {
                            JSONArray list = data.getJSONArray("list");
                            if (list != null) {
                                for (int i = 0; i < list.length(); i++) {
                                    Msg msg = new Msg();
                                    JSONObject item = list.getJSONObject(i);
                                    msg.setId(item.optString("Id"));
                                    msg.setTitle(item.optString("MsgTypeTxt"));
                                    msg.setContent(item.optString("Content"));
                                    msg.setTime(item.optString("CreateTimeTxts"));
                                    mList.add(msg);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached after success, a non-zero code, or a JSON error, so the pull gesture is
                // always released; onFailure does the same for network failures.
                pullLayout.finishPull();
            }

            @Override
            public void onFailure() {
                pullLayout.finishPull();
            }
        }, HttpAddress.ADDRESS_GET_MSG);
    }

    @Override
    public void onRefresh() {
        // Refresh discards the loaded rows so the following request is for page 1.
        mList.clear();
        adapter.notifyDataSetChanged();
        getData();
    }

    @Override
    public void onLoad() {
        // Load keeps the current rows, so getData asks for the page after them and appends.
        getData();
    }
}
