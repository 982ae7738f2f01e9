package cn.ralrizo.user;

import android.app.Application;
import android.content.Context;

import cn.finalteam.galleryfinal.GalleryFinal;

import com.facebook.drawee.backends.pipeline.Fresco;

public class YueChaApp extends Application {
    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // Java-only image pipeline: no native libraries are loaded
        Fresco.initialize(this, null, null, false);
        GalleryFinal.init(this);
    }
}
