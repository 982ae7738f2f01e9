/*
 * Main screen with a three-tab bottom bar (home, activity, my) that swaps one fragment container
 * between three fragments held as fields. initView finds the tab views, puts the home fragment in
 * the container on first creation, then calls setView to wire the tab clicks. Each tab method
 * restyles all three icons and labels so exactly one is highlighted. It then replaces the
 * container's fragment and changes the page background. The my tab opens the login screen instead
 * when the stored user id is empty.
 */
package cn.ralrizo.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ralrizo.user.base.YueChaBaseActivity;
import cn.ralrizo.user.frament.FragmentHome;
import cn.ralrizo.user.frament.FragmentShopActivity;
import cn.ralrizo.user.module.user.FragmentUser;
import cn.ralrizo.user.util.UserData;
import cn.ralrizo.user.wxapi.ActivityLogin;

public class MainActivity extends YueChaBaseActivity implements View.OnClickListener {

    /**
     * The three fragments are created once with the screen and reused on every switch, so a
     * replace shows the same instance again rather than a fresh one.
     */
    FragmentHome fragmentHome=new FragmentHome();
    FragmentUser fragmentUser=new FragmentUser();
    FragmentShopActivity fragmentShopActivity=new FragmentShopActivity();
    LinearLayout home,activity,my,layout;
    ImageView homeImage,activityImage,myImage;
    TextView homeText,activityText,myText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
    }

    @Override
    protected void initView() {
        layout=(LinearLayout)findViewById(R.id.layout);
        home=(LinearLayout)findViewById(R.id.home);
        activity=(LinearLayout)findViewById(R.id.activity);
        my=(LinearLayout)findViewById(R.id.my);

        homeImage=(ImageView)findViewById(R.id.home_image);
        activityImage=(ImageView)findViewById(R.id.activity_image);
        myImage=(ImageView)findViewById(R.id.my_image);

        homeText=(TextView)findViewById(R.id.home_text);
        activityText=(TextView)findViewById(R.id.activity_text);
        myText=(TextView)findViewById(R.id.my_text);
        // This uses add rather than replace because the container is still empty on first
        // creation; a recreated screen keeps the fragment restored into it. Later switches use
        // replace.
        if(getSupportFragmentManager().findFragmentById(R.id.conenxt)==null){
            getSupportFragmentManager().beginTransaction().add(R.id.conenxt,fragmentHome).commit();
        }
        setView();
    }

    @Override
    protected void setView() {
        home.setOnClickListener(this);
        activity.setOnClickListener(this);
        my.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.home:
                home();
                break;
            case R.id.activity:
                activity();
                break;
            case R.id.my:
                // An empty stored user id means nobody is logged in; the login screen opens and
                // the tab bar is left unchanged.
                if("".equals(new UserData(this).getUserId())){
                    Intent intent=new Intent(this,ActivityLogin.class);
                    startActivity(intent);
                }else{
                    my();
                }
                break;

        }
    }

    private void my(){
        // Each tab method sets all three icons and all three label colours, not just the ones that
        // change, so the result does not depend on which tab was selected before.
        homeImage.setBackgroundResource(R.mipmap.btn_home_normall);
        activityImage.setBackgroundResource(R.mipmap.btn_activity_normal);
        myImage.setBackgroundResource(R.mipmap.btn_mine_highlight);

        homeText.setTextColor(getResources().getColor(R.color.text_3));
        activityText.setTextColor(getResources().getColor(R.color.text_3));
        myText.setTextColor(getResources().getColor(R.color.text_main));

        // replace removes whatever fragment is in the container and adds this one, so only one
        // tab's fragment is attached at a time.
        getSupportFragmentManager().beginTransaction().replace(R.id.conenxt,fragmentUser).commit();
        layout.setBackgroundResource(R.mipmap.user_img_bg);
    }

    private void activity(){
        homeImage.setBackgroundResource(R.mipmap.btn_home_normall);
        activityImage.setBackgroundResource(R.mipmap.btn_acticity_highlight);
        myImage.setBackgroundResource(R.mipmap.btn_mine_normal);

        homeText.setTextColor(getResources().getColor(R.color.text_3));
        activityText.setTextColor(getResources().getColor(R.color.text_main));
        myText.setTextColor(getResources().getColor(R.color.text_3));

        getSupportFragmentManager().beginTransaction().replace(R.id.conenxt,fragmentShopActivity).commit();
        layout.setBackgroundResource(R.mipmap.activity_all_bak);


    }

    private void home(){
        homeImage.setBackgroundResource(R.mipmap.btn_home_higlight);
        activityImage.setBackgroundResource(R.mipmap.btn_activity_normal);
        myImage.setBackgroundResource(R.mipmap.btn_mine_normal);

        homeText.setTextColor(getResources().getColor(R.color.text_main));
        activityText.setTextColor(getResources().getColor(R.color.text_3));
        myText.setTextColor(getResources().getColor(R.color.text_3));
        getSupportFragmentManager().beginTransaction().replace(R.id.conenxt,fragmentHome).commit();
        // The home tab uses a colour as its background, while the other two tabs use images.
        layout.setBackgroundResource(R.color.text_3);

    }
}
