/*
 * Pager adapter for the shop image carousel that shows each URL in the shared list in its own
 * SimpleDraweeView. Tapping a page opens ActivityImageBrowse with a copy of all URLs and the
 * tapped position.
 */
package cn.ralrizo.user.module.shop.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import cn.ralrizo.user.ActivityImageBrowse;
import cn.ralrizo.user.util.AppUtil;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * 店铺图片轮播，每页一张图，点击打开大图浏览
 */
public class AdapterShopImage extends PagerAdapter {
    Context context;
    List<String> urls;

    public AdapterShopImage(Context context, List<String> urls) {
        this.context = context;
        this.urls = urls;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return urls == null ? 0 : urls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // 列表重新加载后重建页面
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        SimpleDraweeView v = new SimpleDraweeView(context);
        AppUtil.setImage(v, urls.get(position), 600);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ActivityImageBrowse.class);
                // The copy is made at click time, so it holds the URLs current then, and as an
                // ArrayList because putStringArrayListExtra requires that type.
                intent.putStringArrayListExtra("list", new ArrayList<>(urls));
                intent.putExtra("position", position);
                context.startActivity(intent);
            }
        });
        container.addView(v);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
