// Stand-in for the GalleryFinal library (cn.finalteam.galleryfinal.GalleryFinal): opens
// PhotoSelectActivity to pick pictures and hands the chosen paths to the callback.
package cn.finalteam.galleryfinal;

import android.content.Context;
import android.content.Intent;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.util.List;

public class GalleryFinal {
    static Context context;
    static int requestCode;
    static FunctionConfig config;
    static OnHanlderResultCallback callback;

    /**
     * This init takes a Context, while the library's GalleryFinal.init takes a CoreConfig.
     */
    public static void init(Context c) {
        context = c.getApplicationContext();
    }

    public static void openGalleryMuti(int requestCode, FunctionConfig config, OnHanlderResultCallback callback) {
        GalleryFinal.requestCode = requestCode;
        GalleryFinal.config = config;
        GalleryFinal.callback = callback;
        Intent intent = new Intent(context, PhotoSelectActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public interface OnHanlderResultCallback {
        void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }
}
