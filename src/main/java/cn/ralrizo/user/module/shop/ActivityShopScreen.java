/*
 * Builds a shop filter screen: a city and a district chosen from pickers, a price range typed into
 * two fields and one of four radio types, then hands them to ActivityShopSearch as intent extras.
 * onCreate runs initView, which binds the views, starts the asynchronous region request in getData
 * and then wires the listeners in setView. The region answer fills mList with cities; confirming a
 * city swaps in its districts list, and confirming a district stores its id in region. The city
 * and district taps do nothing until those lists are non-empty, and both popups share the
 * popupWindow field so that the one cancel handler can close whichever is open.
 */
package cn.ralrizo.user.module.shop;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.ralrizo.user.R;
import cn.ralrizo.user.base.YueChaBaseActivity;
import cn.ralrizo.user.module.Model;
import cn.ralrizo.user.module.OnRequestCallBack;
import cn.ralrizo.user.module.activity.Address;
import cn.ralrizo.user.module.activity.BaoJianType;
import cn.ralrizo.user.util.HttpAddress;
import cn.ralrizo.user.util.PickerView;
import cn.ralrizo.user.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityShopScreen extends YueChaBaseActivity implements View.OnClickListener,TextWatcher{
    ImageView back;
    TextView title,chengshi,qu;
    CheckBox price;
    EditText minPriceView,maxPriceView;
    RadioGroup radioGroup;
    RadioButton radio1,radio2,radio3,radio4;
    Button query;
    /**
     * Districts of the city last confirmed; empty until a city is confirmed, so the qu tap is
     * ignored before that.
     */
    List<BaoJianType> districts =new ArrayList<>();
    /**
     * City entries parsed from the region answer, each carrying its own districts list; filled
     * asynchronously after initView returns.
     */
    List<Address> mList=new ArrayList<>();

    /**
     * Id of the confirmed district, sent as the region extra; cleared again when a different city
     * is confirmed.
     */
    String region="";
    int type=-1;//类型


    /**
     * The popup open now; the cancel view of either popup is routed to onClick, which dismisses
     * whatever this field holds at that moment.
     */
    PopupWindow popupWindow=null;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_screen);
        initView();
    }
    @Override
    protected void initView() {
        back=(ImageView)findViewById(R.id.back);
        title=(TextView)findViewById(R.id.title);
        chengshi=(TextView)findViewById(R.id.chengshi);
        qu=(TextView)findViewById(R.id.qu);
        price=(CheckBox)findViewById(R.id.price);
        minPriceView=(EditText)findViewById(R.id.min_price);
        maxPriceView=(EditText)findViewById(R.id.max_price);
        radioGroup=(RadioGroup)findViewById(R.id.radio_group);
        radio1=(RadioButton)findViewById(R.id.radio_1);
        radio2=(RadioButton)findViewById(R.id.radio_2);
        radio3=(RadioButton)findViewById(R.id.radio_3);
        radio4=(RadioButton)findViewById(R.id.radio_4);
        query=(Button)findViewById(R.id.query);
        getData();
        setView();
    }

    @Override
    protected void setView() {
        // radio1 is checked before the listener is attached, so this first check does not run the
        // colour switch below.
        radioGroup.check(radio1.getId());
        // Exactly one button gets the main text colour and the other three the secondary one,
        // following the checked id.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                switch (id){
                    case R.id.radio_1:
                        radio1.setTextColor(getResources().getColor(R.color.text_main));
                        radio2.setTextColor(getResources().getColor(R.color.text_2));
                        radio3.setTextColor(getResources().getColor(R.color.text_2));
                        radio4.setTextColor(getResources().getColor(R.color.text_2));
                        break;
                    case R.id.radio_2:
                        radio1.setTextColor(getResources().getColor(R.color.text_2));
                        radio2.setTextColor(getResources().getColor(R.color.text_main));
                        radio3.setTextColor(getResources().getColor(R.color.text_2));
                        radio4.setTextColor(getResources().getColor(R.color.text_2));
                        break;
                    case R.id.radio_3:
                        radio1.setTextColor(getResources().getColor(R.color.text_2));
                        radio2.setTextColor(getResources().getColor(R.color.text_2));
                        radio3.setTextColor(getResources().getColor(R.color.text_main));
                        radio4.setTextColor(getResources().getColor(R.color.text_2));
                        break;
                    case R.id.radio_4:
                        radio1.setTextColor(getResources().getColor(R.color.text_2));
                        radio2.setTextColor(getResources().getColor(R.color.text_2));
                        radio3.setTextColor(getResources().getColor(R.color.text_2));
                        radio4.setTextColor(getResources().getColor(R.color.text_main));
                        break;
                }
            }
        });

        back.setVisibility(View.VISIBLE);
        title.setText("筛选");
        back.setOnClickListener(this);
        chengshi.setOnClickListener(this);
        qu.setOnClickListener(this);
        query.setOnClickListener(this);
        //价格选项选中状态改变时切换文字颜色
        price.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked){
                    price.setTextColor(getResources().getColor(R.color.text_main));
                }else {
                    price.setTextColor(getResources().getColor(R.color.text_2));
                }
            }
        });
        //最低价格最高价格添加修改监听
        minPriceView.addTextChangedListener(this);
        maxPriceView.addTextChangedListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.chengshi:
                // Before the region answer arrives mList is empty, so the tap does nothing.
                if (mList!=null&&mList.size()>0){
                    showCityPopup();
                }
                break;
            case R.id.qu:
                if (districts!=null&&districts.size()>0){
                    showDistrictPopup();
                }
                break;
            case R.id.query:
                // The order check runs only when both fields hold text: min 200 with max 100 shows
                // the toast and stays here, while max 100 with an empty min goes on. Equal values
                // pass.
                if (!"".equals(maxPriceView.getText().toString())&&!"".equals(minPriceView.getText().toString())){
                    if (Integer.valueOf(maxPriceView.getText().toString())<Integer.valueOf(minPriceView.getText().toString())){
                        ToastUtil.show(this,"最高价不能小于最低价");
                        // Leaves the switch without starting the search.
                        break;
                    }
                }
                // ActivityShopSearch reads the filter extras and requests its first page only when
                // the state extra is present.
                Intent  intent=new Intent(this, ActivityShopSearch.class);
                intent.putExtra("state",1);
                intent.putExtra("region",region);
                intent.putExtra("minPrice",minPriceView.getText().toString());
                intent.putExtra("maxPrice",maxPriceView.getText().toString());
                // Each radio maps to a fixed type code: radio1 -1, radio2 2, radio3 1, radio4 0.
                // If none were checked no type extra is set and the receiver falls back to -1.
                if (radio1.isChecked()){//全部
                    intent.putExtra("type",-1);
                }else if (radio2.isChecked()){
                    intent.putExtra("type",2);
                } else if (radio3.isChecked()){
                    intent.putExtra("type",1);
                }else if (radio4.isChecked()){
                    intent.putExtra("type",0);
                }
                startActivity(intent);
                break;
            // Reached only from the cancel view of a popup, which is given this listener.
            case R.id.cancel:
                popupWindow.dismiss();
                break;
        }
    }
    //选择城市时弹窗
    private void showCityPopup() {
        // Each tap inflates a new popup and stores it in popupWindow, replacing the reference to
        // any earlier one.
        View v= LayoutInflater.from(ActivityShopScreen.this).inflate(R.layout.poppup_address_select,null);
        popupWindow=new PopupWindow(v,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        final PickerView pickerView=(PickerView)v.findViewById(R.id.data);
        pickerView.setData(mList,0);
        TextView cancel=(TextView)v.findViewById(R.id.cancel);
        TextView confirm=(TextView)v.findViewById(R.id.confirm);
        cancel.setOnClickListener(this);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                for (Address address:mList){
                    // The label is written on every loop pass, so it shows the picker's selection
                    // even when no entry matches.
                    chengshi.setText(pickerView.getCurrentSelected());
                    // Matches on the displayed text. If several entries share the same text, the
                    // last match wins. Another city's districts are new, so none is chosen yet.
                    if (address.toString().equals(pickerView.getCurrentSelected()) && districts!=address.getList()){
                        // The != test compares list references: confirming the city already chosen
                        // keeps districts, the qu label and region as they were.
                        districts=address.getList();
                        qu.setText("选择区县");
                        region="";
                    }
                }
            }
        });
        popupWindow.showAsDropDown(v);
    }
    //选择地区时弹窗
    private void showDistrictPopup() {
        View v= LayoutInflater.from(ActivityShopScreen.this).inflate(R.layout.poppup_address_select,null);
        popupWindow=new PopupWindow(v,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        final PickerView pickerView=(PickerView)v.findViewById(R.id.data);
        // Lists the districts of the city last confirmed in the city popup.
        pickerView.setData(districts,0);
        TextView cancel=(TextView)v.findViewById(R.id.cancel);
        TextView confirm=(TextView)v.findViewById(R.id.confirm);
        cancel.setOnClickListener(this);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                // The label follows the picker even if no entry matches below; region then keeps
                // its earlier value.
                qu.setText(""+pickerView.getCurrentSelected());
                //确定地区id
                for (BaoJianType b:districts) {
                    if (b.toString().equals(pickerView.getCurrentSelected())) {
                        // When several districts share the same text, the id of the last one is
                        // kept.
                        region=b.getId();
                    }
                }
            }
        });
        popupWindow.showAsDropDown(v);
    }

    //获取地址列表
    private void getData() {
        // The map holds only a url entry; the endpoint constant is passed separately as the last
        // argument of send.
        Map<String, Object> map = new TreeMap<String, Object>();
        map.put("url", "api/Merchant/GetRegionList");
        new Model().send(map, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject object=new JSONObject(result);
                    // Only code 0 is parsed; any other code, or a failure, leaves mList empty and
                    // the city tap inactive.
                    int code=object.optInt("code");
                    if (code==0){
                        // Expected shape: data is an array of cities, each with a Key string and a
                        // Value array of districts carrying RegionName and Id.
                        JSONArray data=object.getJSONArray("data");
                        if (data!=null&&data.length()>0){
                            for (int i=0;i<data.length();i++){
                                Address address=new Address();
                                JSONObject city=data.getJSONObject(i);
                                address.setParent(city.optString("Key"));
                                JSONArray array=city.getJSONArray("Value");
                                List<BaoJianType> list=new ArrayList<>();
                                for (int x=0;x<array.length();x++){
                                    JSONObject value=array.getJSONObject(x);
                                    BaoJianType qu=new BaoJianType();
                                    qu.setText(value.optString("RegionName"));
                                    qu.setId(value.optString("Id"));
                                    list.add(qu);
                                }
                                address.setList(list);
                                // A city is added only after its whole Value array is read; a
                                // JSONException ends parsing, keeping the cities already added.
                                mList.add(address);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure() {

            }
        },HttpAddress.ADDRESS_GET_REGION_LIST);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }
    //输入价格后取消价格选项
    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Any non-empty text in either price field unchecks the price box, whose listener in
        // setView then turns its text to the secondary colour. Clearing a field does not check it
        // again.
        if (charSequence.toString().length()>0){
            price.setChecked(false);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
