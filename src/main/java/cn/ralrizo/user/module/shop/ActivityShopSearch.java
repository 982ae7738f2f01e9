/*
 * Lists shops from the shop list endpoint ten per page, filtered by region, type and price range
 * taken from ActivityShopScreen's extras and by the text in the search field. A search restarts at
 * page 1 when the text reaches three characters, when the search button is tapped, on pull refresh
 * or on arrival with the state extra; pull load asks for the next page and appends it. getData
 * raises index before each request and tags it with asked, and an answer is added to shopList only
 * while its tag still equals asked, so an answer for an outdated text or page is dropped. The
 * adapter shares shopList and shows its clears and additions once notified.
 */
package cn.ralrizo.user.module.shop;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralrizo.user.R;
import cn.ralrizo.user.base.YueChaBaseActivity;
import cn.ralrizo.user.module.Model;
import cn.ralrizo.user.module.OnRequestCallBack;
import cn.ralrizo.user.module.shop.adapter.AdapterShopSearch;
import cn.ralrizo.user.module.shop.entity.Shop;
import cn.ralrizo.user.util.AppUtil;
import cn.ralrizo.user.util.HttpAddress;

import com.xiaosu.pulllayout.PullLayout;
import com.xiaosu.pulllayout.base.BasePullLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityShopSearch extends YueChaBaseActivity implements View.OnClickListener, TextWatcher, BasePullLayout.OnPullCallBackListener {
    ImageView back, editDelete;
    EditText search;
    List<Shop> shopList = new ArrayList<>();
    RecyclerView recy;
    PullLayout pull;
    TextView searchButton;
    AdapterShopSearch adapter;
    String shopName = "";//搜索字段
    /**
     * Last page requested; getData increments it before sending, so resetting it to 0 makes the
     * next request ask for page 1.
     */
    int index = 0;//页码
    // Each request is numbered; only the answer to the latest one is listed.
    int asked = 0;
    String region = "";    //地区
    String minPrice = "";//最低价
    String maxPrice = "";//最高价
    int type = -1;//类型

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_search);
        initView();
    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        search = (EditText) findViewById(R.id.search);
        editDelete = (ImageView) findViewById(R.id.edit_delete);
        searchButton = (TextView) findViewById(R.id.search_button);
        recy = (RecyclerView) findViewById(R.id.recy);
        pull = (PullLayout) findViewById(R.id.pull);
        setView();
    }

    @Override
    protected void setView() {
        back.setOnClickListener(this);
        recy.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AdapterShopSearch(this, shopList);
        recy.setAdapter(adapter);
        search.addTextChangedListener(this);
        editDelete.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        pull.setOnPullListener(this);
        // Filters are read only with the state extra; the search field is still empty here, so
        // this first request sends an empty name.
        if (getIntent() != null && getIntent().hasExtra("state")) {
            region = getIntent().getStringExtra("region");
            minPrice = getIntent().getStringExtra("minPrice");
            maxPrice = getIntent().getStringExtra("maxPrice");
            type = getIntent().getIntExtra("type", -1);
            shopList.clear();
            index = 0;
            getData();
        }
        // The isEdit extra opens the page with the search field focused and the keyboard
        // requested.
        if (getIntent() != null && getIntent().hasExtra("isEdit")) {
            search.setFocusable(true);
            search.requestFocus();
            onFocusChange(search.isFocused());
        }
    }

    private void onFocusChange(final boolean hasFocus) {
        // The keyboard call runs 100 ms later on a handler of the main thread, after setView has
        // returned.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                InputMethodManager imm = (InputMethodManager) search.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (hasFocus) {
                    // toggleSoftInput shows the keyboard if it is hidden at that moment and hides
                    // it if it is shown.
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                } else {
                    imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
                }
            }
        }, 100L);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search_button:
                // A tap on the button searches even with fewer than three characters, unlike
                // typing.
                shopName = search.getText().toString();
                shopList.clear();
                adapter.notifyDataSetChanged();
                adapter.setShopName(shopName);
                shopList.clear();
                index = 0;
                getData();
                break;
            case R.id.back:
                finish();
                break;
            case R.id.edit_delete:
                search.setText("");
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    private void getData() {
        Map<String, Object> map = new TreeMap<String, Object>();
        map.put("region", region);
        map.put("parlortype", type);
        map.put("minmoney", minPrice);
        map.put("maxmoney", maxPrice);
        // Without a location fix yet, no coordinates are sent.
        if (AppUtil.mLocation != null) {
            map.put("lng", AppUtil.mLocation.getLongitude());
            map.put("lat", AppUtil.mLocation.getLatitude());
        }
        // The name sent is the field's text at request time, not the shopName field.
        map.put("name", search.getText().toString());
        index++;
        map.put("index", index);
        map.put("size", "10");
        // n is this request's tag; a later getData call or a short-text edit raises asked, after
        // which this answer is ignored. For example, typing abc sends tag 1 and abcd tag 2, so a
        // late answer to tag 1 is dropped.
        final int n = ++asked;
        new Model().send(map, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    int code = object.optInt("code");
                    // An older answer (another text or page) is dropped.
                    if (code == 0 && n == asked) {
                        JSONArray arr = object.optJSONArray("data");
                        if (arr != null) {
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject value = arr.getJSONObject(i);
                                JSONObject info = value.optJSONObject("MainInfo");
                                Shop shop = new Shop();
                                shop.setId(info.optString("Id"));
                                shop.setShopName(info.optString("Name"));
                                // Missing numeric fields fall back to 0 through optInt, and a
                                // missing rating to NaN through optDouble.
                                shop.setDistance(info.optInt("Distance"));
                                shop.setPrice(info.optInt("MinMoney"));
                                shop.setAddress(info.optString("DetailedAddress"));
                                shop.setEvaluate(info.optDouble("StarLavel"));
                                shop.setImage(value.optString("ShowImg"));
                                // A shop without ActivityList gets no tags.
                                JSONArray activitys = value.optJSONArray("ActivityList");
                                if (activitys != null && activitys.length() > 0) {
                                    List<String> tags = new ArrayList<>();
                                    for (int x = 0; x < activitys.length(); x++) {
                                        // Only activities carrying TigImgResourcesInfoDto add a
                                        // tag, so the tag list can be shorter than ActivityList.
                                        JSONObject tig = activitys.getJSONObject(x).optJSONObject("TigImgResourcesInfoDto");
                                        if (tig != null) {
                                            tags.add(tig.optString("HttpsPath"));
                                        }
                                    }
                                    shop.setTag(tags);
                                }
                                shopList.add(shop);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The pull is finished for every answer that reaches here, including dropped ones,
                // so a stale reply still stops the indicator.
                pull.finishPull();
            }

            @Override
            public void onFailure() {
                pull.finishPull();
            }
        }, HttpAddress.ADDRESS_SHOP_LIST);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // From three characters on, each keystroke starts a new search at page 1 with the whole
        // current text.
        if (charSequence.length() >= 3) {
            shopName = charSequence.toString();
            shopList.clear();
            adapter.notifyDataSetChanged();
            adapter.setShopName(shopName);
            shopList.clear();
            index = 0;
            getData();
        } else {
            // The delete icon's visibility is set only below three characters, so it stays as last
            // set while the text is longer.
            if (charSequence.length() > 0) {
                editDelete.setVisibility(View.VISIBLE);
            } else {
                editDelete.setVisibility(View.GONE);
            }
            shopList.clear();
            adapter.notifyDataSetChanged();
            asked++;//an answer still on the way is for a longer text
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void onRefresh() {
        // Refresh clears the list and starts again at page 1, so results are replaced rather than appended.
        shopList.clear();
        index = 0;
        getData();
    }

    @Override
    public void onLoad() {
        // Load keeps shopList and index, so the next page is appended to what is already listed.
        getData();
    }
}
