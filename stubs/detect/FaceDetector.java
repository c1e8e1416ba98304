/*
 * Stand-in for the face SDK's detector, which can't be had here. It finds the bright area of each
 * NV21 frame inside the detect rect and tells the user to move it to the rect's centre.
 */
package detect;

import android.graphics.Rect;

public class FaceDetector {
    private int rotation;
    private boolean soundOn;
    private Rect previewRect;
    private Rect detectRect;
    private DetectListener listener;

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    // The SDK speaks its tips while sound is on; this stand-in stays silent.
    public void setSoundOn(boolean soundOn) {
        this.soundOn = soundOn;
    }

    // previewRect is the frame as shown, turned by the rotation; detectRect lies within it.
    public void startDetect(Rect previewRect, Rect detectRect, DetectListener listener) {
        this.previewRect = previewRect;
        this.detectRect = detectRect;
        this.listener = listener;
    }

    public void onFrame(byte[] frame) {
        if (listener == null) {
            return;
        }
        int size = previewRect.width() * previewRect.height();
        long total = 0;
        for (int i = 0; i < size; i++) {
            total += frame[i] & 0xFF;
        }
        long mean = total / size;
        long sumX = 0;
        long sumY = 0;
        long count = 0;
        for (int y = detectRect.top; y < detectRect.bottom; y++) {
            for (int x = detectRect.left; x < detectRect.right; x++) {
                if (luminance(frame, x, y) > mean) {
                    sumX += x;
                    sumY += y;
                    count++;
                }
            }
        }
        if (count == 0) {
            return;
        }
        long dx = sumX / count - detectRect.centerX();
        long dy = sumY / count - detectRect.centerY();
        if (Math.max(Math.abs(dx), Math.abs(dy)) <= detectRect.width() / 8) {
            listener.onDetectResult(DetectStatus.OK, "检测成功", null, null);
        } else if (Math.abs(dy) > Math.abs(dx)) {
            listener.onDetectResult(dy < 0
                    ? DetectStatus.DetectRemindCodePitchOutofUpRange
                    : DetectStatus.DetectRemindCodePitchOutofDownRange,
                    dy < 0 ? "请将脸向下移" : "请将脸向上移", null, null);
        } else {
            listener.onDetectResult(dx < 0
                    ? DetectStatus.DetectRemindCodeYawOutofLeftRange
                    : DetectStatus.DetectRemindCodeYawOutofRightRange,
                    dx < 0 ? "请将脸向右移" : "请将脸向左移", null, null);
        }
    }

    // The luminance at (x, y) of the shown frame, read from the landscape frame turned back.
    private int luminance(byte[] frame, int x, int y) {
        int width = previewRect.width();
        int height = previewRect.height();
        switch (rotation) {
            case 90:
                return frame[(width - 1 - x) * height + y] & 0xFF;
            case 180:
                return frame[(height - 1 - y) * width + width - 1 - x] & 0xFF;
            case 270:
                return frame[x * height + height - 1 - y] & 0xFF;
            default:
                return frame[y * width + x] & 0xFF;
        }
    }

    public void release() {
        listener = null;
    }
}
