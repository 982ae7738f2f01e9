/*
 * Abstract base for the app's screens: each instance registers with ActivityManage when created
 * and unregisters when destroyed. Subclasses supply initView and setView; the subclasses shown
 * call initView from onCreate, and initView ends by calling setView.
 */
package cn.ralrizo.user.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import cn.ralrizo.user.util.ActivityManage;

/**
 * activity基类：创建时登记到ActivityManage，销毁时移除，退出登录时由ActivityManage.clear()统一关闭
 */
public abstract class YueChaBaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManage.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        ActivityManage.deleteActivity(this);
        super.onDestroy();
    }

    /**
     * 注册控件
     */
    protected abstract void initView();

    /**
     * 设置控件属性
     */
    protected abstract void setView();
}
