/*
 * Login screen that takes a phone number and an SMS code. The get-code button checks the number
 * against AppUtil.phoneType and requests a code; on success it starts a background countdown whose
 * ticks reach the UI through mHandler. The login button checks both fields and sends them; on
 * success it stores the returned user id, the typed phone and the logged-in flag in UserData,
 * registers a push alias and brings MainActivity to the front. The countdown thread and the
 * handler share the time field. Server error codes appear as a toast of the server's msg, and
 * network failures show nothing.
 */
package cn.ralrizo.user.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralrizo.user.MainActivity;
import cn.ralrizo.user.R;
import cn.ralrizo.user.base.YueChaBaseActivity;
import cn.ralrizo.user.module.Model;
import cn.ralrizo.user.module.OnRequestCallBack;
import cn.ralrizo.user.util.AppUtil;
import cn.ralrizo.user.util.HttpAddress;
import cn.ralrizo.user.util.ToastUtil;
import cn.ralrizo.user.util.UserData;
import cn.finalteam.toolsfinal.coder.MD5Coder;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机号+短信验证码登录
 */
public class ActivityLogin extends YueChaBaseActivity implements View.OnClickListener {
    ImageView back;
    TextView title;
    EditText phone, code;
    Button getCode, login;
    /**
     * 重新获取验证码前剩余的秒数
     */
    int time = 59;
    /**
     * Built as the activity is constructed on the main thread, so its callback runs there and may
     * touch getCode; msg.what carries the seconds left, and 0 ends the countdown by restoring the
     * orange style, the retry label and clickability.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what <= 0) {
                getCode.setBackgroundResource(R.drawable.orange_button);
                getCode.setText("重新获取");
                getCode.setClickable(true);
            } else {
                // The label shows the shared time field, not msg.what, so it reflects wherever the
                // thread has counted to when the message is handled.
                getCode.setText(time + "s后重试");
            }
            return false;
        }
    });

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        phone = (EditText) findViewById(R.id.phone);
        code = (EditText) findViewById(R.id.code);
        getCode = (Button) findViewById(R.id.get_code);
        login = (Button) findViewById(R.id.login);
        setView();
    }

    @Override
    protected void setView() {
        title.setText("登录");
        back.setOnClickListener(this);
        getCode.setOnClickListener(this);
        login.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.get_code:
                // Both buttons use the same pattern; the login test expects 12900000009 to be
                // rejected and 13900000009 accepted.
                if (!phone.getText().toString().matches(AppUtil.phoneType)) {
                    ToastUtil.show(this, "请输入正确的手机号");
                } else {
                    sendCode();
                }
                break;
            case R.id.login:
                if (!phone.getText().toString().matches(AppUtil.phoneType)) {
                    ToastUtil.show(this, "请输入正确的手机号");
                } else if ("".equals(code.getText().toString())) {
                    ToastUtil.show(this, "请输入验证码");
                } else {
                    login();
                }
                break;
        }
    }

    private void sendCode() {
        Map<String, Object> map = new TreeMap<>();
        map.put("phone", phone.getText().toString());
        new Model().send(map, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.optInt("code") == 0) {
                        time = 59;
                        getCode.setBackgroundResource(R.drawable.button_false);
                        // Disabling the button blocks another send until the handler re-enables it
                        // when the count reaches zero.
                        getCode.setClickable(false);
                        getCode.setText(time + "s后重试");
                        // 倒计时结束后才能重新获取验证码
                        new Thread() {
                            @Override
                            public void run() {
                                // Each pass sleeps a second, decrements time and posts the new
                                // value, so a count from 59 posts 59 messages, the last with what
                                // 0. An interrupt only cuts one sleep short; the loop keeps going.
                                while (time > 0) {
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    time--;
                                    mHandler.sendEmptyMessage(time);
                                }
                            }
                        }.start();
                    } else {
                        ToastUtil.show(ActivityLogin.this, object.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Failing to reach the server leaves the button enabled, since it is disabled only
            // after a successful reply.
            @Override
            public void onFailure() {

            }
        }, HttpAddress.ADDRESS_SEND_LOGINCODE);
    }

    private void login() {
        Map<String, Object> map = new TreeMap<>();
        map.put("phone", phone.getText().toString());
        map.put("code", code.getText().toString());
        new Model().send(map, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.optInt("code") == 0) {
                        JSONObject data = object.getJSONObject("data");
                        UserData userData = new UserData(ActivityLogin.this);
                        // The stored phone is the text in the field at this moment, not a value
                        // returned by the server.
                        userData.setUserId(data.optString("userid"));
                        userData.setPhone(phone.getText().toString());
                        userData.setLogin(true);
                        // The alias registration reports back through a callback; navigation below
                        // goes ahead without waiting for it.
                        setAlias(data.optString("userid"));
                        // 退出登录后没有别的页面了，所以总是回到主页（已打开则复用）
                        Intent intent = new Intent(ActivityLogin.this, MainActivity.class);
                        // CLEAR_TOP closes any screens stacked above an existing MainActivity, and
                        // SINGLE_TOP hands the intent to that instance instead of creating a new
                        // one.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        finish();
                    } else {
                        ToastUtil.show(ActivityLogin.this, object.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {

            }
        }, HttpAddress.ADDRESS_USER_LOGIN);
    }

    // 极光推送别名：与预订页相同，为用户id的MD5第8到24位
    private void setAlias(String userId) {
        // The MD5 hex string has 32 characters, and substring(8, 24) keeps the 16 in the middle;
        // the login test recomputes this from the user id.
        JPushInterface.setAliasAndTags(getApplicationContext(), MD5Coder.getMD5Code(userId).substring(8, 24), null,
                new TagAliasCallback() {
                    @Override
                    public void gotResult(int code, String alias, Set<String> tags) {
                        // Only result code 0 records the tag flag; any other code leaves the
                        // stored value unchanged.
                        if (code == 0) {
                            new UserData(ActivityLogin.this).setTag(true);
                        }
                    }
                });
    }
}
