/*
 * Shop detail screen for the shop id passed in the "id" extra. setView binds five adapters to
 * lists owned by this activity. onResume empties those lists and sends two independent requests:
 * getData fills name, address, rating, phone, favourite state, the image carousel, facilities,
 * room types and promotions, while getPhoto fills the photo albums. The call and favourite buttons
 * use shopPhone and isCollect as stored by getData. collect asks for the opposite of the current
 * favourite state and flips it only after a reply with code 0. Favouriting with an empty user id
 * opens the login screen instead.
 */
package cn.ralrizo.user.module.shop;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.ralrizo.user.R;
import cn.ralrizo.user.base.YueChaBaseActivity;
import cn.ralrizo.user.module.Model;
import cn.ralrizo.user.module.OnRequestCallBack;
import cn.ralrizo.user.module.shop.adapter.AdapterShopActivity;
import cn.ralrizo.user.module.shop.adapter.AdapterShopBaoJianType;
import cn.ralrizo.user.module.shop.adapter.AdapterShopImage;
import cn.ralrizo.user.module.shop.adapter.AdapterShopInfoText;
import cn.ralrizo.user.module.shop.entity.BaoJIanType;
import cn.ralrizo.user.module.shop.entity.Photo;
import cn.ralrizo.user.module.shop.entity.ShopActivity;
import cn.ralrizo.user.util.HttpAddress;
import cn.ralrizo.user.util.ToastUtil;
import cn.ralrizo.user.util.UserData;
import cn.ralrizo.user.wxapi.ActivityLogin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家详情
 */
public class ActivityShopInfo extends YueChaBaseActivity implements View.OnClickListener {

    ImageView back, goCall;
    TextView title, current, countNum, name, address;
    RatingBar rating;
    Button collect;
    ViewPager viewPager;
    RecyclerView facilityList, baojianList, activityList, photoList;

    AdapterShopImage adapterImage;
    AdapterShopInfoText adapterFacility;
    AdapterShopBaoJianType adapterBaoJian;
    AdapterShopActivity adapterActivity;
    AdapterShopPhoto adapterPhoto;

    /**
     * Backing lists are handed to the adapters by reference and refilled in place. Assigning new
     * lists to these fields would leave the adapters showing the old ones.
     */
    List<String> images = new ArrayList<>();
    List<String> facilitys = new ArrayList<>();
    List<BaoJIanType> baoJianTypes = new ArrayList<>();
    List<ShopActivity> activitys = new ArrayList<>();
    List<Photo> photos = new ArrayList<>();

    /**
     * Sent as "mid" in every request. It starts empty and becomes whatever the "id" extra holds
     * once initView runs.
     */
    String id = "";
    /**
     * Filled from CorporationTel by getData and read only by the dial button.
     */
    String shopPhone;
    /**
     * Favourite state as last reported or confirmed by the server. It decides which value collect
     * sends and which text the button shows.
     */
    boolean isCollect;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_info);
        initView();
    }

    @Override
    protected void initView() {
        if (getIntent() != null)
            id = getIntent().getStringExtra("id");
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        current = (TextView) findViewById(R.id.current);
        countNum = (TextView) findViewById(R.id.count_num);
        name = (TextView) findViewById(R.id.name);
        address = (TextView) findViewById(R.id.address);
        rating = (RatingBar) findViewById(R.id.rating);
        goCall = (ImageView) findViewById(R.id.go_call);
        collect = (Button) findViewById(R.id.collect);
        facilityList = (RecyclerView) findViewById(R.id.facility_list);
        baojianList = (RecyclerView) findViewById(R.id.baojian_list);
        activityList = (RecyclerView) findViewById(R.id.activity_list);
        photoList = (RecyclerView) findViewById(R.id.photo_list);
        setView();
    }

    @Override
    protected void setView() {
        title.setText("商家详情");
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        goCall.setOnClickListener(this);
        collect.setOnClickListener(this);
        // The carousel adapter reads images directly, so its page count follows whatever onResume
        // and getData put into that list.
        adapterImage = new AdapterShopImage(this, images);
        viewPager.setAdapter(adapterImage);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Positions are zero-based, so the counter shows position + 1. For example, the
                // third image displays 3.
                current.setText((position + 1) + "");
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Only the facility row scrolls sideways; the other three lists keep the default vertical
        // layout.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        facilityList.setLayoutManager(linearLayoutManager);
        adapterFacility = new AdapterShopInfoText(this, facilitys);
        facilityList.setAdapter(adapterFacility);
        baojianList.setLayoutManager(new LinearLayoutManager(this));
        adapterBaoJian = new AdapterShopBaoJianType(this, baoJianTypes);
        baojianList.setAdapter(adapterBaoJian);
        activityList.setLayoutManager(new LinearLayoutManager(this));
        adapterActivity = new AdapterShopActivity(this, activitys);
        activityList.setAdapter(adapterActivity);
        photoList.setLayoutManager(new LinearLayoutManager(this));
        adapterPhoto = new AdapterShopPhoto(this, photos);
        photoList.setAdapter(adapterPhoto);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.go_call:
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + shopPhone));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.collect:
                // An empty user id is treated as not logged in and leads to the login screen
                // instead of a request.
                if ("".equals(new UserData(this).getUserId())) {
                    startActivity(new Intent(this, ActivityLogin.class));
                } else {
                    collect();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both replies append to these lists, so clearing first keeps a second resume from
        // duplicating every entry.
        images.clear();
        facilitys.clear();
        baoJianTypes.clear();
        activitys.clear();
        photos.clear();
        // The carousel is notified at once so it drops its old pages. AdapterShopImage returns
        // POSITION_NONE, so every page is rebuilt.
        adapterImage.notifyDataSetChanged();
        // The two requests are independent, and their replies may arrive in either order. Each
        // reply touches only its own lists and views.
        getData();
        getPhoto();
    }

    private void getData() {
        // TreeMap keeps the request parameters sorted by key.
        Map<String, Object> map = new TreeMap<>();
        map.put("mid", id);
        map.put("uid", new UserData(this).getUserId());
        new Model().send(map, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // Any code other than 0 shows the server's msg as a toast and leaves the
                    // screen unchanged.
                    if (object.optInt("code") == 0) {
                        // getJSONObject and getJSONArray throw when a key is missing. Control then
                        // jumps to the catch and skips every later section of this reply. The optX
                        // calls instead fall back to empty text, 0 or false.
                        JSONObject data = object.getJSONObject("data");
                        JSONObject info = data.getJSONObject("ShopInfo");
                        name.setText(info.optString("Name"));
                        address.setText(info.optString("DetailedAddress"));
                        // StarLavel is halved for the bar; for example, 9 becomes 4.5 stars.
                        rating.setRating((float) (info.optDouble("StarLavel") / 2.0));
                        shopPhone = info.optString("CorporationTel");
                        isCollect = data.optBoolean("IsCollect");
                        collect.setText(isCollect ? "已收藏" : "收藏");

                        JSONArray imgList = data.getJSONArray("ImgList");
                        for (int i = 0; i < imgList.length(); i++) {
                            images.add(imgList.getJSONObject(i).optString("HttpsPath"));
                        }
                        // With no images the counter texts are left as they were.
                        if (imgList.length() >= 1) {
                            current.setText("1");
                            countNum.setText(imgList.length() + "");
                        }
                        adapterImage.notifyDataSetChanged();

                        JSONArray facilityArr = data.getJSONArray("FacilityList");
                        for (int i = 0; i < facilityArr.length(); i++) {
                            facilitys.add(facilityArr.getJSONObject(i).optString("ShowTxt"));
                        }
                        adapterFacility.notifyDataSetChanged();

                        JSONArray parlorList = data.getJSONArray("ParlorList");
                        for (int i = 0; i < parlorList.length(); i++) {
                            JSONObject value = parlorList.getJSONObject(i);
                            BaoJIanType type = new BaoJIanType();
                            type.setId(value.optString("Id"));
                            type.setImage(value.optString("ShowImg"));
                            type.setName(value.optString("Title"));
                            type.setNum(value.optInt("Num"));
                            type.setPrice(value.optInt("Money"));
                            type.setActivityPrice(value.optInt("ActivityMoney"));
                            type.setType(value.optInt("ParlorType"));
                            type.setActivity(value.optBoolean("IsActivity"));
                            type.setWc(value.optBoolean("IsToilet"));
                            type.setWindow(value.optBoolean("IsWindow"));
                            // Each room type gets the shop-level IsOpen flag from ShopInfo, not a
                            // value from its own ParlorList entry.
                            type.setOpen(info.optBoolean("IsOpen"));
                            baoJianTypes.add(type);
                        }
                        adapterBaoJian.notifyDataSetChanged();

                        JSONArray activityArr = data.getJSONArray("ActivityList");
                        for (int i = 0; i < activityArr.length(); i++) {
                            JSONObject value = activityArr.getJSONObject(i);
                            ShopActivity shopActivity = new ShopActivity();
                            shopActivity.setTime(value.optString("ActivityTime"));
                            shopActivity.setManJiuSong(value.optString("ManJiuSong"));
                            // Each activity entry must contain XiangZheKou and
                            // TigImgResourcesInfoDto. optString turns each discount element into
                            // text whatever its JSON type.
                            JSONArray zheKou = value.getJSONArray("XiangZheKou");
                            List<String> zheKouList = new ArrayList<>();
                            for (int x = 0; x < zheKou.length(); x++) {
                                zheKouList.add(zheKou.optString(x));
                            }
                            shopActivity.setXiangZheKou(zheKouList);
                            shopActivity.setTag(value.getJSONObject("TigImgResourcesInfoDto").optString("HttpsPath"));
                            activitys.add(shopActivity);
                        }
                        adapterActivity.notifyDataSetChanged();
                    } else {
                        ToastUtil.show(ActivityShopInfo.this, object.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {

            }
        }, HttpAddress.ADDRESS_GET_SHOP_INFO);
    }

    private void getPhoto() {
        Map<String, Object> map = new TreeMap<>();
        map.put("mid", id);
        new Model().send(map, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.optInt("code") == 0) {
                        JSONArray data = object.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject value = data.getJSONObject(i);
                            Photo photo = new Photo();
                            photo.setTitle(value.optString("Title"));
                            JSONArray imgList = value.getJSONArray("ImgList");
                            ArrayList<String> list = new ArrayList<>();
                            for (int x = 0; x < imgList.length(); x++) {
                                // Each image entry is kept as its whole JSON object rendered as a
                                // string.
                                list.add(imgList.getJSONObject(x).toString());
                            }
                            photo.setList(list);
                            photos.add(photo);
                        }
                        // Only the photo adapter is notified here; its list was emptied in
                        // onResume, before this reply arrived.
                        adapterPhoto.notifyDataSetChanged();
                    } else {
                        ToastUtil.show(ActivityShopInfo.this, object.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {

            }
        }, HttpAddress.ADDRESS_GET_SHOP_PHOTO);
    }

    private void collect() {
        Map<String, Object> map = new TreeMap<>();
        map.put("mid", id);
        map.put("uid", new UserData(this).getUserId());
        // Sends the desired new state: 1 when the shop is not yet favourited, 0 when it already
        // is.
        map.put("iscollect", isCollect ? 0 : 1);
        new Model().send(map, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.optInt("code") == 0) {
                        // The state flips only on success, so a rejected or failed request leaves
                        // isCollect and the button text as they were.
                        isCollect = !isCollect;
                        collect.setText(isCollect ? "已收藏" : "收藏");
                    } else {
                        ToastUtil.show(ActivityShopInfo.this, object.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {

            }
        }, HttpAddress.ADDRESS_COLLECT_SHOP);
    }
}
