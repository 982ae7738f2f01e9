/*
 * Participant screen for the order whose id arrives in the "id" extra. onResume clears mList, and
 * getData reloads the shop name, DueName, order time and join list into a four-column grid. The
 * current user counts as owner only if an entry with IsFanZhu carries their user id. Only then is
 * the remove button shown and the other members given setGouGou(true). tiRen sends the ids of
 * selected members and reloads on success. invite fetches a share string and opens the system
 * share chooser with a message built from the texts shown on screen.
 */
package cn.ralrizo.user.module.shop;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralrizo.user.R;
import cn.ralrizo.user.base.YueChaBaseActivity;
import cn.ralrizo.user.module.Model;
import cn.ralrizo.user.module.OnRequestCallBack;
import cn.ralrizo.user.module.shop.adapter.AdapterHead;
import cn.ralrizo.user.module.user.entity.User;
import cn.ralrizo.user.util.AppUtil;
import cn.ralrizo.user.util.HttpAddress;
import cn.ralrizo.user.util.ToastUtil;
import cn.ralrizo.user.util.UserData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一起来玩：订单的参与人，房主可移除，邀请好友
 */
public class ActivityYiqilaiWan extends YueChaBaseActivity implements View.OnClickListener {

    ImageView back;
    TextView title, shopName, name, time;
    RecyclerView recy;
    Button tiRen, invite;

    AdapterHead adapter;
    List<User> mList = new ArrayList<>();
    /**
     * Stays empty when the intent has no "id" extra.
     */
    String orderId = "";
    /**
     * Read once in initView and reused for every request on this screen.
     */
    String userId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yiqilai_wan);
        initView();
    }

    @Override
    protected void initView() {
        if (getIntent() != null && getIntent().hasExtra("id"))
            orderId = getIntent().getStringExtra("id");
        userId = new UserData(this).getUserId();
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        shopName = (TextView) findViewById(R.id.shop_name);
        name = (TextView) findViewById(R.id.name);
        time = (TextView) findViewById(R.id.time);
        recy = (RecyclerView) findViewById(R.id.recy);
        tiRen = (Button) findViewById(R.id.ti_ren);
        invite = (Button) findViewById(R.id.invite);
        setView();
    }

    @Override
    protected void setView() {
        title.setText("一起来玩");
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        tiRen.setOnClickListener(this);
        invite.setOnClickListener(this);
        // Four avatars per row.
        recy.setLayoutManager(new GridLayoutManager(this, 4));
        adapter = new AdapterHead(this, mList);
        recy.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // getData appends to mList, so it is emptied first to avoid repeating members each time
        // the screen resumes.
        mList.clear();
        getData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.ti_ren:
                tiRen();
                break;
            case R.id.invite:
                invite();
                break;
        }
    }

    private void getData() {
        Map<String, Object> map = new TreeMap<>();
        map.put("uid", userId);
        map.put("orderid", orderId);
        new Model().send(map, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.optInt("code") == 0) {
                        JSONObject data = object.getJSONObject("data");
                        shopName.setText(data.optString("MerchantName"));
                        name.setText(data.optString("DueName"));
                        time.setText(AppUtil.textTimeReplace(data.optString("OrderTime")));
                        JSONArray joinList = data.getJSONArray("JoinList");
                        // Two passes are used because the owner check must be known before any
                        // User is built, including entries listed before the owner's own entry.
                        boolean isOwner = false;
                        for (int i = 0; i < joinList.length(); i++) {
                            JSONObject value = joinList.getJSONObject(i);
                            // Both conditions must hold on the same entry. For example, if user 7
                            // is the IsFanZhu entry, only user 7 is the owner.
                            if (value.optBoolean("IsFanZhu") && userId.equals(value.optString("UserId"))) {
                                isOwner = true;
                            }
                        }
                        for (int i = 0; i < joinList.length(); i++) {
                            JSONObject value = joinList.getJSONObject(i);
                            User user = new User();
                            user.setId(value.optString("UserId"));
                            user.setImagePath(value.optString("HeadImg"));
                            user.setUserName(value.optString("NickName"));
                            user.setFanZhu(value.optBoolean("IsFanZhu"));
                            // Entries marked IsFanZhu always get false. When the owner is viewing,
                            // every other member gets true; for any other viewer, every entry gets
                            // false.
                            user.setGouGou(isOwner && !value.optBoolean("IsFanZhu"));
                            mList.add(user);
                        }
                        adapter.notifyDataSetChanged();
                        // GONE also frees the button's space for non-owners.
                        tiRen.setVisibility(isOwner ? View.VISIBLE : View.GONE);
                    } else {
                        ToastUtil.show(ActivityYiqilaiWan.this, object.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {

            }
        }, HttpAddress.ADDRESS_GETORDER_INFO);
    }

    private void tiRen() {
        // Selection lives on the User objects in mList, which the grid adapter holds as well.
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).isSelect()) {
                ids.add(mList.get(i).getId());
            }
        }
        // With nothing selected, a toast is shown and no request is sent.
        if (ids.size() == 0) {
            ToastUtil.show(this, "请选择要移除的人");
            return;
        }
        Map<String, Object> map = new TreeMap<>();
        map.put("uid", userId);
        map.put("orderid", orderId);
        // userids carries the selected ids in the form AppUtil.getArrJson produces.
        map.put("userids", AppUtil.getArrJson(ids));
        new Model().send(map, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.optInt("code") == 0) {
                        // On success the list is reloaded from the server rather than edited
                        // locally, so it reflects who actually remains.
                        mList.clear();
                        getData();
                    } else {
                        ToastUtil.show(ActivityYiqilaiWan.this, object.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {

            }
        }, HttpAddress.ADDRESS_ORDER_TI_REN);
    }

    private void invite() {
        Map<String, Object> map = new TreeMap<>();
        map.put("uid", userId);
        map.put("orderid", orderId);
        new Model().send(map, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.optInt("code") == 0) {
                        // The message uses the texts currently displayed, so if getData has not
                        // answered yet, the shop and room names are whatever the layout holds. The
                        // share string from data is appended at the end.
                        String text = "我在" + shopName.getText() + "订了" + name.getText() + "，一起来玩吧：" + object.optString("data");
                        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
                        startActivity(Intent.createChooser(intent, "邀请好友"));
                    } else {
                        ToastUtil.show(ActivityYiqilaiWan.this, object.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {

            }
        }, HttpAddress.ADDRESS_GET_WX_SHARE);
    }
}
