/*
 * Launch screen that waits one second, then routes by app state. On the first run it calls
 * setIsFirst and opens GuideActivity; otherwise it asks the server for an ad page. The ad request
 * goes through Model.send to ADDRESS_GET_PAGE. A non-empty "data" array hands its first entry to
 * AbActivity as a JSON string, and every other outcome opens MainActivity. Each branch finishes
 * this screen, so pressing back does not return to it.
 */
package cn.ralrizo.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;

import cn.ralrizo.user.base.YueChaBaseActivity;
import cn.ralrizo.user.module.Model;
import cn.ralrizo.user.module.OnRequestCallBack;
import cn.ralrizo.user.util.HttpAddress;
import cn.ralrizo.user.util.UserData;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityStart extends YueChaBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        // A single 1000 ms countdown; only onFinish does any work.
        CountDownTimer timer=new CountDownTimer(1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                if(new UserData(ActivityStart.this).getIsFirst()){
                    // setIsFirst runs before navigating, so its stored state is already updated
                    // when the next launch checks getIsFirst.
                    new UserData(ActivityStart.this).setIsFirst();
                    Intent intent=new Intent(ActivityStart.this,GuideActivity.class);
                    startActivity(intent);
                    finish();
                }else{
                    getGuangGao();
                }
            }
        };
        timer.start();
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void setView() {

    }
    private void getGuangGao(){

        // A TreeMap iterates its keys in sorted order, so the parameters come out as appversion,
        // then pagetype.
        Map<String,Object> map=new TreeMap<>();
        map.put("pagetype",2);//广告页  2
        map.put("appversion",1);//versionName
        new Model().send(map, new OnRequestCallBack() {
            @Override
            public void onResult(String result) {

                try {
                    JSONObject object=new JSONObject(result);
                    int code=object.optInt("code");
                    // Code 0 shows the ad when there is one; any other code goes on to
                    // MainActivity, as a failed request does. A missing "data" array or an answer
                    // that is not JSON throws, and the catch goes on to MainActivity too.
                    if(code==0){

                        JSONArray array=object.getJSONArray("data");
                        if(array!=null&&array.length()>0){
                            Intent intent=new Intent(ActivityStart.this,AbActivity.class);
                            // Only the first ad is used; AbActivity reads its RemotePath, IsHref
                            // and HrefPath fields.
                            intent.putExtra("data",array.getJSONObject(0).toString());
                            startActivity(intent);
                            finish();
                        }else{
                            Intent intent = new Intent(ActivityStart.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        }

                    }else{
                        Intent intent = new Intent(ActivityStart.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Intent intent = new Intent(ActivityStart.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onFailure() {
                // A failed request skips the ad rather than leaving the user stuck on the launch
                // screen.
                Intent intent = new Intent(ActivityStart.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        },HttpAddress.ADDRESS_GET_PAGE);
    }
}
