package device;

import android.hardware.Camera;

public final class DeviceCheck {
    // The unfixed orientation formula holds only for a sensor mounted at 0 degrees.
    public static boolean needsRotationFix() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.orientation != 0) {
                return true;
            }
        }
        return false;
    }
}
