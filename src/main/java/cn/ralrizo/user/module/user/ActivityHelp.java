/*
 * Opens the help web page by writing its url and title into the launching intent before
 * WebActivity's onCreate runs, which is why both puts come ahead of super.onCreate.
 */
package cn.ralrizo.user.module.user;

import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.ralrizo.user.WebActivity;
import cn.ralrizo.user.util.HttpAddress;

/**
 * 帮助：规则说明里的帮助页，与其他网页一样由WebActivity显示
 */
public class ActivityHelp extends WebActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        getIntent().putExtra("url", HttpAddress.ADDRESS_GET_WEB + "Help");
        getIntent().putExtra("title", "帮助");
        super.onCreate(savedInstanceState);
    }
}
