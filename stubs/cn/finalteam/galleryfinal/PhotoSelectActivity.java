// Stand-in for GalleryFinal's picture picker (cn.finalteam.galleryfinal.PhotoSelectActivity): lists the
// pictures of the Pictures folder with check boxes; 确定 returns the ticked ones, back cancels.
package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PhotoSelectActivity extends Activity {
    private List<String> checked = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list);
        root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        // Only .jpg, .jpeg and .png files lying directly in the public Pictures folder are listed,
        // sorted by path; the GalleryFinal picker instead reads pictures from the device's media
        // store across all folders.
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (final File f : files) {
                String name = f.getName().toLowerCase();
                if (!name.endsWith(".jpg") && !name.endsWith(".jpeg") && !name.endsWith(".png")) {
                    continue;
                }
                CheckBox box = new CheckBox(this);
                box.setText(f.getName());
                box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (!isChecked) {
                            checked.remove(f.getPath());
                        } else if (checked.size() < GalleryFinal.config.maxSize) {
                            checked.add(f.getPath());
                        } else {
                            buttonView.setChecked(false);
                        }
                    }
                });
                list.addView(box);
            }
        }
        Button ok = new Button(this);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<PhotoInfo> result = new ArrayList<>();
                for (String path : checked) {
                    result.add(new PhotoInfo(path));
                }
                GalleryFinal.callback.onHanlderSuccess(GalleryFinal.requestCode, result);
                finish();
            }
        });
        root.addView(ok);
        setContentView(root);
    }

    @Override
    public void onBackPressed() {
        GalleryFinal.callback.onHanlderFailure(GalleryFinal.requestCode, "取消选择");
        finish();
    }
}
