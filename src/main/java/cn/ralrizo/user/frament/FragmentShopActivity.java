/*
 * Lists the merchants that run activities in the region id stored in UserData, ten per page,
 * inside a pull layout. onResume and pull-down refresh clear the list and request page 1, while
 * pull-up requests the next page. Each reply appends its rows and ends the pull animation.
 * Requests are numbered through asked, so a reply is applied only if no newer request was sent
 * after it.
 */
package cn.ralrizo.user.frament;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.ralrizo.user.R;
import cn.ralrizo.user.adapter.AdapterShopActivity;
import cn.ralrizo.user.base.YueChaBaseFragment;
import cn.ralrizo.user.entity.ShopActivity;
import cn.ralrizo.user.module.Model;
import cn.ralrizo.user.module.OnRequestCallBack;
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
 * 商家活动: the list of merchants with activities, paged 10 at a time.
 */
public class FragmentShopActivity extends YueChaBaseFragment implements BasePullLayout.OnPullCallBackListener {
    PullLayout pull;
    RecyclerView recy;
    AdapterShopActivity adapter;
    List<ShopActivity> mList = new ArrayList<>();
    /**
     * Last page requested; reset to 0 so the next getData asks for page 1.
     */
    int index = 0;
    // Each request is numbered; only the answer to the latest one is listed.
    int asked = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_shop_activity, container, false);
        initView(v);
        return v;
    }


    @Override
    protected void initView(View v) {
        recy = (RecyclerView) v.findViewById(R.id.recy);
        pull = (PullLayout) v.findViewById(R.id.pull);
        setView(v);
    }

    @Override
    protected void setView(View v) {
        recy.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new AdapterShopActivity(getActivity(), mList);
        recy.setAdapter(adapter);
        pull.setOnPullListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from page 1 every time the fragment resumes, such as on return from another
        // screen.
        mList.clear();
        adapter.notifyDataSetChanged();
        index = 0;
        getData();
    }

    private void getData() {
        // Incremented before sending, so the first call after a reset asks for page 1.
        index++;
        Map<String, Object> params = new TreeMap<>();
        // Uses the region saved by FragmentHome's region lookup.
        params.put("region", new UserData(getActivity()).getRegion());
        params.put("index", index);
        params.put("size", 10);
        // Captures this request's number. For example, if a load sends 2 and a refresh then sends
        // 3, the late reply to 2 fails n == asked and is dropped.
        final int n = ++asked;
        new Model().send(params, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.optInt("code") == 0 && n == asked) {
                        JSONArray data = object.getJSONArray("data");
                        if (data != null) {
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject value = data.getJSONObject(i);
                                JSONObject info = value.getJSONObject("MainInfo");
                                ShopActivity shop = new ShopActivity();
                                shop.setId(info.optString("Id"));
                                shop.setIcon(value.optString("ShowImg"));
                                // StarLavel is passed through unscaled here, unlike the halved
                                // value on the home list.
                                shop.setEvaluate(info.optDouble("StarLavel"));
                                shop.setName(info.optString("Name"));
                                JSONArray activitys = value.optJSONArray("ActivityList");
                                if (activitys != null && activitys.length() > 0) {
                                    List<String> tags = new ArrayList<>();
                                    for (int x = 0; x < activitys.length(); x++) {
                                        // Tag images come from
                                        // LittleImgResourcesInfoDto.HttpsPath; activities without
                                        // that object add no tag.
                                        JSONObject tig = activitys.getJSONObject(x).optJSONObject("LittleImgResourcesInfoDto");
                                        if (tig != null) {
                                            tags.add(tig.optString("HttpsPath"));
                                        }
                                    }
                                    shop.setTag(tags);
                                }
                                mList.add(shop);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs for stale replies too, so the pull animation always ends.
                pull.finishPull();
            }

            @Override
            public void onFailure() {
                pull.finishPull();
            }
        }, HttpAddress.ADDRESS_GET_SHOP_ACTIVITY);
    }

    @Override
    public void onRefresh() {
        // Refresh restarts at page 1; only the latest request's answer is listed, so a slower
        // earlier response does not append to the cleared list.
        mList.clear();
        adapter.notifyDataSetChanged();
        index = 0;
        getData();
    }

    @Override
    public void onLoad() {
        // Also bumps asked, so a refresh still in flight when a load starts has its reply dropped.
        getData();
    }
}
