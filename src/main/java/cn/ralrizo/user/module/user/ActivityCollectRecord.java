/*
 * Screen listing the shops the logged-in user has collected, fetched ten at a time from the
 * collect-list address into a RecyclerView that supports pull to refresh and pull to load more.
 * mList is passed to the adapter when it is built and afterwards only cleared or appended in
 * place, each change followed by notifyDataSetChanged. onResume and onRefresh empty the list
 * before fetching, while onLoad fetches the page after the rows already shown. Every response, on
 * success, on a server error code, on a parse failure or on a network failure, ends with
 * finishPull so the pull indicator stops.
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
import cn.ralrizo.user.module.shop.entity.Shop;
import cn.ralrizo.user.module.user.adapter.AdapterCollrectRecord;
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
 * 我的收藏
 */
public class ActivityCollectRecord extends YueChaBaseActivity implements View.OnClickListener, BasePullLayout.OnPullCallBackListener {

    ImageView back;
    TextView title;
    RecyclerView recy;
    PullLayout pull;

    AdapterCollrectRecord adapter;
    List<Shop> mList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_record);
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
        title.setText("我的收藏");
        recy.setLayoutManager(new LinearLayoutManager(this));
        // The adapter must exist before onResume runs, because onResume notifies it and getData
        // reads its count; creating it here, inside onCreate's initView call, meets that order.
        adapter = new AdapterCollrectRecord(this, mList);
        recy.setAdapter(adapter);
        pull.setOnPullListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from another screen reloads from scratch: the list is emptied and the view
        // told before a fresh request computes its page from the adapter's count.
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
        // A TreeMap keeps the request parameters ordered by key name.
        Map<String, Object> map = new TreeMap<>();
        map.put("uid", new UserData(this).getUserId());
        // Page index is rows already shown divided by ten, plus one: 0 rows asks for page 1, 20
        // rows for page 3, and 25 rows also gives 25 / 10 = 2, so page 3.
        map.put("index", (adapter.getItemCount() / 10) + 1);
        map.put("size", 10);
        new Model().send(map, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optInt("code") == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // Rows are parsed only while the server's total is larger than what the
                        // adapter holds; otherwise an empty array is used, so a further pull adds
                        // nothing but still stops the indicator. Example: total 23 with 20 shown
                        // parses the page, total 20 with 20 shown skips it.
                        JSONArray list = data.optInt("total") > adapter.getItemCount() ? data.getJSONArray("list") : new JSONArray();
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject item = list.getJSONObject(i);
                            // An item without a MainInfo object makes getJSONObject throw: items
                            // added before it stay in mList, the notify below is skipped, and
                            // finishPull still runs after the catch.
                            JSONObject info = item.getJSONObject("MainInfo");
                            Shop shop = new Shop();
                            shop.setId(info.optString("Id"));
                            shop.setShopName(info.optString("Name"));
                            shop.setAddress(info.optString("DetailedAddress"));
                            shop.setEvaluate(info.optDouble("StarLavel"));
                            shop.setImage(item.optString("ShowImg"));
                            mList.add(shop);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        // A nonzero code leaves the list as it is and shows the server's msg as a
                        // toast.
                        ToastUtil.show(ActivityCollectRecord.this, jsonObject.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                pull.finishPull();
            }

            @Override
            public void onFailure() {
                // A failed request adds no rows and shows no message; it only stops the pull
                // indicator.
                pull.finishPull();
            }
        }, HttpAddress.ADDRESS_GET_COLLECT_LIST);
    }

    @Override
    public void onRefresh() {
        // Pull-down starts over exactly as onResume does.
        mList.clear();
        adapter.notifyDataSetChanged();
        getData();
    }

    @Override
    public void onLoad() {
        // Pull-up appends the next page after the rows already present, without clearing.
        getData();
    }
}
