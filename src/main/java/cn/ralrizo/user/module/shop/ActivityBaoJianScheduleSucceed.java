/*
 * Shows a result screen with one wired button, invite_weixin, which opens ActivityYiqilaiWan.
 * onCreate sets the layout and calls initView, which finds the button and then calls setView to
 * attach the listener, so the listener is never set on a null button.
 */
package cn.ralrizo.user.module.shop;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;

import cn.ralrizo.user.R;
import cn.ralrizo.user.base.YueChaBaseActivity;

public class ActivityBaoJianScheduleSucceed extends YueChaBaseActivity implements View.OnClickListener {

    Button inviteWeixin;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baojian_schedule_succeed);
        initView();
    }

    @Override
    protected void initView() {
        inviteWeixin = (Button) findViewById(R.id.invite_weixin);
        setView();
    }

    @Override
    protected void setView() {
        inviteWeixin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only invite_weixin is handled; clicks from any other view fall through and do nothing.
        switch (v.getId()){
            case R.id.invite_weixin:
                Intent intent  = new Intent(this,ActivityYiqilaiWan.class);
                startActivity(intent);
                break;
        }
    }
}
