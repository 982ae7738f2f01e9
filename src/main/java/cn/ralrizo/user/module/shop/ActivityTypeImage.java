/*
 * Shows a three-column grid of images whose data arrives as JSON strings in the list extra, titled
 * from the title extra. initView reads the extras, parses the strings into imageList in getData
 * and only then builds the adapter over that list in setView, so the grid starts filled without
 * any change notification. The back button, the only click handled, closes the screen.
 */
package cn.ralrizo.user.module.shop;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralrizo.user.R;
import cn.ralrizo.user.base.YueChaBaseActivity;
import cn.ralrizo.user.module.shop.entity.Image;
import cn.ralrizo.user.util.UserData;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityTypeImage extends YueChaBaseActivity implements View.OnClickListener{
    RecyclerView recy;
    AdapterTypeImage adapter;
    TextView title;
    ImageView back;

    /**
     * Replaced by the title extra whenever an intent is present.
     */
    String titleText="标题";
    boolean isSet;
    ArrayList<Image> imageList=new ArrayList<>();
    /**
     * Raw JSON strings from the list extra; stays null when that extra is absent.
     */
    ArrayList<String> mList;
    String token="";
    String imageKey="";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_type_image);
        initView();
    }

    @Override
    protected void initView() {
        if (getIntent()!=null){
            titleText=getIntent().getStringExtra("title");
            if (getIntent().hasExtra("list")){
                mList=getIntent().getStringArrayListExtra("list");
            }
        }
        getData();
        UserData userData=new UserData(this);
        token=userData.getToken();

        title=(TextView)findViewById(R.id.title);
        back=(ImageView)findViewById(R.id.back);
        recy=(RecyclerView)findViewById(R.id.recy);
        setView();
    }

    @Override
    protected void setView() {
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        title.setText(titleText);
        recy.setLayoutManager(new GridLayoutManager(this,3));
        adapter=new AdapterTypeImage(this,imageList);
        recy.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back:
                finish();
                break;
        }
    }

    private void getData() {
        //没有传入图片列表时不解析
        if (mList==null){
            return;
        }
        for (int i=0;i<mList.size();i++){
            try {
                // Each string is read for Id and HttpsPath; a string that fails to parse is logged
                // and skipped while the rest still load.
                JSONObject v=new JSONObject(mList.get(i));
                Image image=new Image();
                image.setId(v.optString("Id"));
                image.setPath(v.optString("HttpsPath"));
                imageList.add(image);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
