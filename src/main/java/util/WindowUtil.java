/*
 * Reads the system brightness setting and applies a brightness to one activity's window.
 */
package util;

import android.app.Activity;
import android.provider.Settings;
import android.view.WindowManager;

public final class WindowUtil {
    // The system screen brightness, 0 to 255.
    public static int getBrightness(Activity activity) {
        // Falls back to 0 when the setting is absent.
        return Settings.System.getInt(
                activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
    }

    // Sets this window's brightness, kept within 0 to 255.
    public static void setBrightness(Activity activity, int brightness) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // Clamps, then scales to the window's 0 to 1 range: 200 gives about 0.784, and 300 clamps
        // to 255 and gives 1.0.
        params.screenBrightness = Math.max(0, Math.min(255, brightness)) / 255f;
        activity.getWindow().setAttributes(params);
    }
}
