package app.camera;

import detect.DetectConfig;
import detect.FaceSdk;

public final class SdkInitializer {
    // Hands the face SDK the app's detect config before the activity reads it back.
    public static void init() {
        DetectConfig config = new DetectConfig();
        config.setSoundEnabled(true);
        FaceSdk.getInstance().setConfig(config);
    }
}
