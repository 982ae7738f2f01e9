/*
 * Screen where the logged-in user types a new nickname and saves it. Tapping save rejects an empty
 * field with a toast; otherwise the user id and the typed text are sent to the rename address. On
 * code 0 the screen closes, any other code shows the server's msg, and a network failure leaves
 * the screen open with no message.
 */
package cn.ralrizo.user.module.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralrizo.user.R;
import cn.ralrizo.user.base.YueChaBaseActivity;
import cn.ralrizo.user.module.Model;
import cn.ralrizo.user.module.OnRequestCallBack;
import cn.ralrizo.user.util.HttpAddress;
import cn.ralrizo.user.util.ToastUtil;
import cn.ralrizo.user.util.UserData;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改昵称
 */
public class ActivityNickName extends YueChaBaseActivity implements View.OnClickListener {
    ImageView back;
    TextView title;
    EditText nickName;
    Button save;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nick_name);
        initView();
    }

    @Override
    protected void initView() {
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        nickName = (EditText) findViewById(R.id.nick_name);
        save = (Button) findViewById(R.id.save);
        setView();
    }

    @Override
    protected void setView() {
        title.setText("修改昵称");
        back.setOnClickListener(this);
        save.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.save:
                // Only the exact empty string is rejected; a name made of spaces passes and is
                // sent as typed.
                if ("".equals(nickName.getText().toString())) {
                    ToastUtil.show(this, "请输入昵称");
                } else {
                    save();
                }
                break;
        }
    }

    private void save() {
        // The text is read again here at send time, so it is whatever the field holds when save
        // runs.
        Map<String, Object> map = new TreeMap<>();
        map.put("uid", new UserData(this).getUserId());
        map.put("nickname", nickName.getText().toString());
        new Model().send(map, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.optInt("code") == 0) {
                        // finish hands nothing back to the caller; the account test expects the
                        // new name on the main screen only after pausing and resuming it.
                        finish();
                    } else {
                        ToastUtil.show(ActivityNickName.this, object.optString("msg"));
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON is only logged, so the screen stays open
                    // without any message.
                    e.printStackTrace();
                }
            }

            // A network failure shows nothing and keeps the screen open, so the user can tap save
            // again.
            @Override
            public void onFailure() {

            }
        }, HttpAddress.ADDRESS_ALTER_NAME);
    }
}
