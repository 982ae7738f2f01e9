/*
 * Shows a swipeable three-page introduction built from layout resources. The last page's start
 * button opens MainActivity and closes this screen. onCreate sets the layout and then calls
 * initView, which finds the pager and calls setView. setView installs an inline PagerAdapter whose
 * page count is the length of pages. Pages are inflated when the pager needs them and removed when
 * it drops them, and only the page at the final index gets a click listener.
 */
package cn.ralrizo.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.ralrizo.user.base.YueChaBaseActivity;

/**
 * 首次启动的引导页，最后一页的按钮进入主页
 */
public class GuideActivity extends YueChaBaseActivity {
    ViewPager viewPager;
    /**
     * Layouts in display order. The last index decides which page carries the start button, so
     * adding a layout moves the button to the new last page.
     */
    int[] pages = {R.layout.item_guide_1, R.layout.item_guide_2, R.layout.item_guide_3};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        initView();
    }

    @Override
    protected void initView() {
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        setView();
    }

    @Override
    protected void setView() {
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page View itself as the key, so comparing by
                // identity is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // attachToRoot is false because the view is added explicitly below. Passing true
                // would attach it here and return the container instead of the page.
                View v = LayoutInflater.from(GuideActivity.this).inflate(pages[position], container, false);
                if (position == pages.length - 1) {
                    v.findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startActivity(new Intent(GuideActivity.this, MainActivity.class));
                            // finish removes the guide from the back stack, so Back from
                            // MainActivity does not return here.
                            finish();
                        }
                    });
                }
                container.addView(v);
                return v;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }
}
