/*
 * Application entry point that stores itself in a static context field. It also sets up the Fresco
 * image pipeline and GalleryFinal once per process, before any activity is created.
 */
package cn.ralrizo.user;

import android.app.Application;
import android.content.Context;

import cn.finalteam.galleryfinal.GalleryFinal;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;

public class YueChaApp extends Application {
    /**
     * Holds the application object rather than an activity, so it outlives every screen. It is
     * null until onCreate runs.
     */
    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // Java-only image pipeline: Java heap buffers, no native libraries are loaded
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).build(), null, false);
        GalleryFinal.init(this);
    }
}
