/*
 * Shows an ad image from a JSON description passed in by the launching screen, then moves on to
 * MainActivity. Three things can move it on: a three-second timer, the skip button, or a tap on
 * the image that also opens a web page. setView parses the "data" extra, sets the image and the
 * optional link, then starts the timer. onClick and the timer's onFinish both finish this screen,
 * and the shared isMain flag stops the timer from opening MainActivity a second time after a tap.
 */
package cn.ralrizo.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;

import cn.ralrizo.user.base.YueChaBaseActivity;

import com.facebook.drawee.view.SimpleDraweeView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry image screen. It shows the image named in the "data" extra for three seconds, then opens
 * MainActivity unless a tap has already navigated away or the user has left the screen.
 */
public class AbActivity extends YueChaBaseActivity implements View.OnClickListener {

    SimpleDraweeView icon;
    Button skip;
    String data="";
    /**
     * Either navigating tap sets this flag. finish() does not destroy the screen at once, so the
     * timer can still fire before onDestroy cancels it; this flag stops that late tick from
     * starting a second MainActivity.
     */
    boolean isMain;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ab_activity);
        initView();
    }

    @Override
    protected void initView() {

        icon=(SimpleDraweeView) findViewById(R.id.icon);
        skip=(Button) findViewById(R.id.skip);
        setView();

    }

    @Override
    protected void setView() {
        skip.setOnClickListener(this);
        icon.setOnClickListener(this);
        if(getIntent()!=null){
            data=getIntent().getStringExtra("data");
            try {
                JSONObject object=new JSONObject(data);
                icon.setImageURI(object.optString("RemotePath"));
                // HrefPath is kept only when IsHref is true, so otherwise hrefPath stays null and
                // image taps do nothing.
                if(object.optBoolean("IsHref")){
                    hrefPath=object.optString("HrefPath");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The timer runs 3000 ms in total with 1000 ms ticks; onTick does nothing and only
        // onFinish acts.
        timer=new CountDownTimer(3000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                if(!isMain) {
                    Intent intent = new Intent(AbActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        };
        timer.start();
    }

    String hrefPath;
    CountDownTimer timer;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the screen (back) before the three seconds are up opens nothing.
        timer.cancel();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.skip:
                isMain=true;
                Intent intent = new Intent(AbActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.icon:
                if(hrefPath!=null){
                    isMain=true;
                    // MainActivity is started before WebActivity, so the web page sits on top and
                    // backing out of it lands on MainActivity instead of leaving the app.
                    Intent mainIntent = new Intent(AbActivity.this, MainActivity.class);
                    startActivity(mainIntent);
                    Intent webIntent = new Intent(AbActivity.this, WebActivity.class);
                    webIntent.putExtra("url",hrefPath);
                    startActivity(webIntent);
                    finish();
                }
                break;
        }
    }
}
