package util;

import android.hardware.Camera;

public final class CameraUtil {
    // Called after failures too, so a failing release is only logged.
    public static void release(Camera camera) {
        try {
            camera.release();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
