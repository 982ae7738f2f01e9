/*
 * Screen whose onCreate only sets activity_er_code as its content; it never calls initView or
 * setView, whose bodies do nothing, so no views are looked up or given listeners.
 */
package cn.ralrizo.user.module.user;

import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.ralrizo.user.R;
import cn.ralrizo.user.base.YueChaBaseActivity;

/**
 * 二维码
 */

public class ActivityErCode extends YueChaBaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_er_code);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void setView() {

    }

}
