/*
 * Full-screen image viewer: the launching screen passes a "list" of image paths and a starting
 * "position". A ViewPager shows one ImageView per path, each loaded through xUtils BitmapUtils. A
 * counter shows the current page, one-based, against the total and updates as pages change.
 * Tapping any image closes the screen.
 */
package cn.ralrizo.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralrizo.user.base.YueChaBaseActivity;

import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

public class ActivityImageBrowse extends YueChaBaseActivity implements  ViewPager.OnPageChangeListener{

    ViewPager viewPager;
    TextView num,title,imageTitle,count;
    BitmapUtils bitmapUtils;
    ArrayList<String> array;
    /**
     * Zero-based index of the first page to show; it stays 0 when the "position" extra is absent.
     */
    int position=0;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_browse);
        initView();
    }

    @Override
    protected void initView() {
        if(getIntent()!=null){
            if(getIntent().hasExtra("list"))
                array=getIntent().getStringArrayListExtra("list");
            if(getIntent().hasExtra("position"))
                position=getIntent().getIntExtra("position",0);
        }
        title=(TextView) findViewById(R.id.title);
        num=(TextView) findViewById(R.id.position);
        count=(TextView) findViewById(R.id.count);
        bitmapUtils=new BitmapUtils(this);
        viewPager=(ViewPager) findViewById(R.id.view_pager);
        ImagePager pager=new ImagePager();
        viewPager.setAdapter(pager);
        // The listener is added after setCurrentItem, so onPageSelected does not run for the
        // starting page; setView writes that first counter value itself.
        viewPager.setCurrentItem(position);
        viewPager.addOnPageChangeListener(this);
        imageTitle=(TextView) findViewById(R.id.image_title);
        setView();
    }

    @Override
    protected void setView() {
        // Converts the zero-based index to the one-based label, so position 2 shows "3".
        num.setText((position + 1) + "");
        count.setText(array.size() + "");
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Here the parameter shadows the field, so the field keeps the starting index while the
        // label follows the swipe.
        num.setText((position + 1) + "");
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    class ImagePager extends PagerAdapter{
        public ImagePager(){

        }
        @Override
        public int getCount() {
            // A missing "list" extra leaves array null, which gives an empty pager here.
            return array==null?0:array.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so an identity
            // comparison is enough.
            return view==object;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new ImageView is built for each page and removed again in destroyItem; none are
            // reused.
            final ImageView v=new ImageView(ActivityImageBrowse.this);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityImageBrowse.this.finish();
                }
            });
            bitmapUtils.display(v, array.get(position));
            container.addView(v);
            return v;
        }
    }
}
