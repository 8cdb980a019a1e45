package com.dallelix.insurance.appbase;

import android.content.Context;

import com.dallelix.insurance.location.LocationService;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;

/**
 * App singleton: holds the application context and the location service, and sets up Fresco.
 */
public class HQAppManager {
    public static HQAppManager instance = new HQAppManager();

    private static boolean splashFinish;
    private static boolean loginFlag;

    private Context applicationContext;
    public LocationService locationService;

    /**
     * Called once from the Application's onCreate.
     */
    public void init(Context context) {
        applicationContext = context.getApplicationContext();
        locationService = new LocationService(applicationContext);
        // Java buffers need no native memory chunks.
        Fresco.initialize(applicationContext, ImagePipelineConfig.newBuilder(applicationContext)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).build());
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public static void setSplashFinish(boolean finish) {
        splashFinish = finish;
    }

    public static void setLoginFlag(boolean login) {
        loginFlag = login;
    }
}
