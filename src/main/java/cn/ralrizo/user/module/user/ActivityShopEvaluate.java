/*
 * Lets a user rate a merchant for an order and leave a remark. The order and merchant ids arrive
 * as intent extras. Every resume reloads the merchant's cover image, name and address. Star
 * changes and typing both re-run one check that decides whether the submit button can be pressed.
 * Pressing it posts the ids, the current user id, the star value and the remark, and a reply with
 * code 0 closes the screen.
 */
package cn.ralrizo.user.module.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.ralrizo.user.R;
import cn.ralrizo.user.base.YueChaBaseActivity;
import cn.ralrizo.user.module.Model;
import cn.ralrizo.user.module.OnRequestCallBack;
import cn.ralrizo.user.util.AppUtil;
import cn.ralrizo.user.util.HttpAddress;
import cn.ralrizo.user.util.ToastUtil;
import cn.ralrizo.user.util.UserData;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityShopEvaluate extends YueChaBaseActivity implements View.OnClickListener {
    SimpleDraweeView icon;
    ImageView back;
    TextView title, name, address;
    RatingBar ratingBar;
    /**
     * Holds the last star value reported by the rating bar. It stays 0.0 until the user touches
     * the bar, and it is the value that gets submitted.
     */
    float rating = 0.0f;
    EditText content;
    Button submit;
    /**
     * Both default to empty, but initView overwrites them with getStringExtra, which yields null
     * when an extra is absent.
     */
    String orderId = "", mId = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_evaluate);
        initView();
    }

    @Override
    protected void initView() {
        if (getIntent() != null) {
            orderId = getIntent().getStringExtra("orderId");
            mId = getIntent().getStringExtra("mId");
        }
        icon = (SimpleDraweeView) findViewById(R.id.icon);
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        name = (TextView) findViewById(R.id.name);
        address = (TextView) findViewById(R.id.address);
        ratingBar = (RatingBar) findViewById(R.id.rating);
        content = (EditText) findViewById(R.id.content);
        submit = (Button) findViewById(R.id.submit);
        setView();
    }

    @Override
    protected void setView() {
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        title.setText("商户评价");
        submit.setOnClickListener(this);
        // This must come after setOnClickListener, because that call makes a view clickable again.
        // Without it the button could be pressed before any rating or text.
        submit.setClickable(false);
        ratingBar.setNumStars(5);
        // Five stars in half steps gives the values 0, 0.5, … 5.0, so the "above 3" tests here and
        // in setSubmit first pass at 3.5.
        ratingBar.setStepSize(0.5f);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float stars, boolean fromUser) {
                rating = stars;
                // Ratings of 3.0 or lower switch the remark hint to the text_toast color; 3.5 and
                // up use the normal hint color.
                if (stars > 3.0) {
                    content.setHintTextColor(getResources().getColor(R.color.hint_color));
                } else {
                    content.setHintTextColor(getResources().getColor(R.color.text_toast));
                }
                setSubmit();
            }
        });
        content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // onTextChanged fires after each edit, so clearing the box disables the button
                // again when the rating is 3 or less.
                setSubmit();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Submit is on for a rating above 3 or some words.
     */
    private void setSubmit() {
        // Example: 3.0 stars with an empty box disables the button, while 3.0 with any typed
        // character, or 3.5 with nothing typed, enables it. Only clickability and background
        // change, so the button stays visible either way.
        if (rating > 3.0 || !content.getText().toString().equals("")) {
            submit.setClickable(true);
            submit.setBackgroundResource(R.drawable.button_true);
        } else {
            submit.setClickable(false);
            submit.setBackgroundResource(R.drawable.button_false);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.submit:
                submit();
                break;
        }
    }

    private void submit() {
        // TreeMap keeps the request keys in alphabetical order: mid, orderid, remark, star, uid.
        Map<String, Object> map = new TreeMap<>();
        map.put("mid", mId);
        map.put("uid", new UserData(this).getUserId());
        map.put("orderid", orderId);
        // The Float from the rating bar goes out as is, for example 3.5, with no rounding.
        map.put("star", rating);
        map.put("remark", content.getText().toString());
        new Model().send(map, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // optInt returns 0 for a missing code, so a reply without one is also treated
                    // as success and closes the screen.
                    if (object.optInt("code") == 0) {
                        finish();
                    } else {
                        ToastUtil.show(ActivityShopEvaluate.this, object.optString("msg"));
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON is only logged, and the screen stays open with no
                    // message.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
                ToastUtil.show(ActivityShopEvaluate.this, "网络异常");
            }
        }, HttpAddress.ADDRESS_Evaluate);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every return to the foreground, so the merchant header is fetched again
        // each time, not only on creation.
        getData();
    }

    private void getData() {
        Map<String, Object> map = new TreeMap<>();
        map.put("mid", mId);
        map.put("uid", new UserData(this).getUserId());
        new Model().send(map, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.optInt("code") == 0) {
                        JSONObject data = object.getJSONObject("data");
                        // getJSONObject throws when data or ShopInfo is missing, and the catch
                        // then skips every view update below.
                        JSONObject info = data.getJSONObject("ShopInfo");
                        // The cover comes from data itself, while the name and address come from
                        // the nested ShopInfo object.
                        AppUtil.setImage(icon, data.optString("CoverPath"), 300);
                        name.setText(info.optString("Name"));
                        address.setText(info.optString("DetailedAddress"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A network failure leaves the header as it was and shows no message.
            @Override
            public void onFailure() {

            }
        }, HttpAddress.ADDRESS_GET_SHOP_INFO);
    }
}
