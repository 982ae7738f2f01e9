package cn.ralrizo.user.base;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * fragment基类
 */

public abstract class YueChaBaseFragment extends Fragment {
    /**
     * 注册控件
     */
    protected abstract void initView(View view);

    /**
     * 设置控件属性
     */
    protected abstract void setView(View view);
}
