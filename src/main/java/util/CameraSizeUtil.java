/*
 * Picks a camera preview size by the smallest summed width and height gap to a wanted point.
 */
package util;

import android.graphics.Point;
import android.hardware.Camera;

import java.util.List;

public final class CameraSizeUtil {
    // The supported preview size nearest the desired one, else the current preview size.
    public static Point getOptimalSize(Camera.Parameters params, Point desired) {
        // The current size is kept when the supported list is null or empty.
        Camera.Size best = params.getPreviewSize();
        List<Camera.Size> sizes = params.getSupportedPreviewSizes();
        if (sizes != null) {
            int bestDistance = Integer.MAX_VALUE;
            for (Camera.Size size : sizes) {
                // For a desired 640x480, 800x600 scores 160+120=280, 320x240 scores 560 and
                // 1280x720 scores 880, so 800x600 wins.
                int distance = Math.abs(size.width - desired.x) + Math.abs(size.height - desired.y);
                // A strict comparison means a tie keeps the size listed first.
                if (distance < bestDistance) {
                    best = size;
                    bestDistance = distance;
                }
            }
        }
        return new Point(best.width, best.height);
    }
}
