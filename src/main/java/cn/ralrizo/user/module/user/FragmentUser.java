/*
 * Backs the user tab: on each resume it reloads the user's nickname and head image and fetches a
 * fresh upload token for Qiniu cloud storage. Most row clicks build an intent, which one shared
 * startActivity call at the end of onClick launches. The head image and logout rows run their own
 * flows instead. Changing the head image chains three async steps: pick one photo, upload it to
 * Qiniu with the token held in the field, then send the returned storage key to the server and
 * show the image path it replies with. Logging out clears stored user data after a confirmation
 * dialog.
 */
package cn.ralrizo.user.module.user;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralrizo.user.R;
import cn.ralrizo.user.WebActivity;
import cn.ralrizo.user.base.YueChaBaseFragment;
import cn.ralrizo.user.module.Model;
import cn.ralrizo.user.module.OnRequestCallBack;
import cn.ralrizo.user.util.ActivityManage;
import cn.ralrizo.user.util.AppUtil;
import cn.ralrizo.user.util.HttpAddress;
import cn.ralrizo.user.util.LogUtil;
import cn.ralrizo.user.util.ToastUtil;
import cn.ralrizo.user.util.UserData;
import cn.ralrizo.user.wxapi.ActivityLogin;
import cn.ralrizo.user.zxing.android.CaptureActivity;
import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.facebook.drawee.view.SimpleDraweeView;
import com.qiniu.android.common.AutoZone;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentUser extends YueChaBaseFragment implements View.OnClickListener {
    LinearLayout scheduleRecord, myCollect, msg, erCode, help, my, userTreaty;
    TextView nickName, exitLogin;
    ImageView editNick;
    /**
     * The upload token is set only by a successful getToken reply. upImage reads whatever value it
     * holds at the moment of the upload.
     */
    String token;
    /**
     * Counts the token requests that got a non-zero code since the last resume. It caps retries so
     * that at most three requests go out per resume.
     */
    int tokenTries;
    SimpleDraweeView head;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_user, container, false);
        initView(v);
        return v;
    }

    @Override
    protected void initView(View v) {
        editNick = (ImageView) v.findViewById(R.id.edit_nick);
        scheduleRecord = (LinearLayout) v.findViewById(R.id.schedule_record);
        myCollect = (LinearLayout) v.findViewById(R.id.my_collect);
        msg = (LinearLayout) v.findViewById(R.id.msg);
        head = (SimpleDraweeView) v.findViewById(R.id.head);
        nickName = (TextView) v.findViewById(R.id.name);
        erCode = (LinearLayout) v.findViewById(R.id.er_code);
        exitLogin = (TextView) v.findViewById(R.id.exit_login);
        help = (LinearLayout) v.findViewById(R.id.help);
        my = (LinearLayout) v.findViewById(R.id.my);
        userTreaty = (LinearLayout) v.findViewById(R.id.user_treaty);
        setView(v);
    }

    @Override
    protected void setView(View v) {
        editNick.setOnClickListener(this);
        scheduleRecord.setOnClickListener(this);
        myCollect.setOnClickListener(this);
        msg.setOnClickListener(this);
        erCode.setOnClickListener(this);
        exitLogin.setOnClickListener(this);
        head.setOnClickListener(this);
        help.setOnClickListener(this);
        my.setOnClickListener(this);
        userTreaty.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getData();
        // The counter is reset before getToken so that each resume gets its own three attempts.
        tokenTries = 0;
        getToken();
    }

    @Override
    public void onClick(View view) {
        // The intent stays null for the head and exit_login cases, which handle themselves, so the
        // final startActivity is skipped for them.
        Intent intent = null;
        switch (view.getId()) {
            case R.id.my:
                intent = new Intent(getActivity(), WebActivity.class);
                // The web screen gets a page address built from the web base address plus a page
                // name, and a fixed title.
                intent.putExtra("url", HttpAddress.ADDRESS_GET_WEB + "AboutUser");
                intent.putExtra("title", "关于我们");
                break;
            case R.id.head:
                head();
                break;
            case R.id.er_code:
                intent = new Intent(getActivity(), CaptureActivity.class);
                break;
            case R.id.edit_nick:
                intent = new Intent(getActivity(), ActivityNickName.class);
                break;
            case R.id.schedule_record://预约记录
                intent = new Intent(getActivity(), ActivityScheduleRecord.class);
                break;
            case R.id.my_collect:
                intent = new Intent(getActivity(), ActivityCollectRecord.class);
                break;
            case R.id.msg:
                intent = new Intent(getActivity(), ActivityMsgCenter.class);
                break;
            case R.id.help:
                intent = new Intent(getActivity(), ActivityHelp.class);
                break;
            case R.id.user_treaty:
                intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("url", HttpAddress.ADDRESS_GET_WEB + "UserAgreement");
                intent.putExtra("title", "用户协议");
                break;
            case R.id.exit_login:
                // The text and both buttons are looked up by id in R.layout.dialog, so that layout
                // must contain text, positiveButton and negativeButton.
                final Dialog dialog = new Dialog(getActivity(), R.style.SetDialog);
                // 获取Dialog布局
                dialog.setContentView(R.layout.dialog);
                TextView text = (TextView) dialog.findViewById(R.id.text);
                text.setText("确定退出账号?");
                // 获取按钮布局
                Button positiveButton = (Button) dialog
                        .findViewById(R.id.positiveButton);
                Button negativeButton = (Button) dialog
                        .findViewById(R.id.negativeButton);

                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Each call builds a new UserData on the host activity. The four writes
                        // blank the user id, phone and WeChat code and mark the user as logged
                        // out, all before the login screen opens.
                        new UserData(getActivity()).setUserId("");
                        new UserData(getActivity()).setPhone("");
                        new UserData(getActivity()).setLogin(false);
                        new UserData(getActivity()).setWxCode("");
                        ActivityManage.clear();
                        Intent intent = new Intent(getActivity(), ActivityLogin.class);
                        startActivity(intent);
                    }
                });

                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
        }
        if (intent != null)
            startActivity(intent);
    }

    public void getData() {
        Map<String, Object> map = new TreeMap<>();
        // Only uid is sent. After a logout has blanked it, the empty id is sent as is.
        map.put("uid", new UserData(getActivity()).getUserId());
        new Model().send(map, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.optInt("code") == 0) {
                        JSONObject data = object.getJSONObject("data");
                        // optString renders a JSON null as the text "null", so this branch catches
                        // a null nickname and falls back to a name that AppUtil.getNickName
                        // derives from the Pheone field. A missing NickName key gives an empty
                        // string instead, and that is shown as is.
                        if ("null".equals(data.optString("NickName"))) {
                            nickName.setText(AppUtil.getNickName(data.optString("Pheone")));
                        } else {
                            nickName.setText(data.optString("NickName"));
                        }
                        LogUtil.d("TAG", data.optString("HeadImg"));
                        if ("null".equals(data.optString("HeadImg"))) {
                            Uri uri = Uri.parse("res:///" + R.mipmap.user_head_default);
                            head.setImageURI(uri);
                        } else {
                            // Here the head is loaded with 600 passed to AppUtil.setImage, while
                            // the upload reply later passes 400.
                            AppUtil.setImage(head, data.optString("HeadImg"), 600);
                        }
                    } else {
                        ToastUtil.show(getActivity(), object.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {

            }
        }, HttpAddress.ADDRESS_GET_USER_INFO);
    }

    private void head() {
        // Selection is capped at one photo, and 123 is the request code handed back to the
        // callback.
        FunctionConfig functionConfig = new FunctionConfig.Builder().setMutiSelectMaxSize(1).build();
        GalleryFinal.openGalleryMuti(123, functionConfig, new GalleryFinal.OnHanlderResultCallback() {
            @Override
            public void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList) {
                // The loop uploads each returned photo, which under the cap of one means a single
                // upload.
                for (PhotoInfo p : resultList) {
                    upImage(p.getPhotoPath());
                }
            }

            @Override
            public void onHanlderFailure(int requestCode, String errorMsg) {
            }
        });
    }

    private void upImage(String path) {
        // AutoZone lets the Qiniu SDK resolve the upload region instead of fixing one in the
        // configuration.
        Zone z = new AutoZone(true, null);
        Configuration config = new Configuration.Builder().zone(z).build();

        UploadManager uploadManager = new UploadManager(config);
        // A null key leaves naming to the storage service, and the stored key is read back from
        // jsonObject in the completion handler. The trailing null passes no extra upload options.
        uploadManager.put(path, null, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo responseInfo, JSONObject jsonObject) {
                // A failed upload ends here with a fixed network-error toast and never reaches the
                // server call below.
                if (!responseInfo.isOK()) {
                    ToastUtil.show(getActivity(), "网络异常");
                } else {
                    Map<String, Object> map = new TreeMap<>();
                    map.put("accountid", new UserData(getActivity()).getUserId());
                    // The server receives the Qiniu key as qiniucode and replies with the image
                    // path to display.
                    map.put("qiniucode", jsonObject.optString("key"));
                    new Model().send(map, new OnRequestCallBack() {
                        @Override
                        public void onResult(String result) {
                            LogUtil.d("TAG", result);
                            try {
                                JSONObject object = new JSONObject(result);
                                if (object.optInt("code") == 0) {
                                    // getJSONObject throws if data is missing. The catch then
                                    // leaves the old head image in place.
                                    AppUtil.setImage(head, object.getJSONObject("data").optString("Path"), 400);
                                } else {
                                    ToastUtil.show(getActivity(), object.optString("msg"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure() {

                        }
                    }, HttpAddress.ADDRESS_SET_USER_HEAD);
                }
            }
        }, null);
    }

    private void getToken() {
        Map<String, Object> map = new TreeMap<>();
        // The request carries only an empty url parameter.
        map.put("url", "");
        new Model().send(map, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // On code 0 the token is stored. A JSON parse error or a network failure stops
                    // without retrying.
                    if (object.optInt("code") == 0) {
                        token = object.optString("data");
                    } else if (++tokenTries < 3) {
                        getToken();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
            }
        }, "https://api.shopapp.example/api/Other/GetQiNiuToken");
    }
}
