/*
 * Robolectric tests of the launcher screen, reached by resolving the manifest's launch intent to a
 * FaceCameraActivity subclass. They pin down the setup the screen must do: keep-screen-on and
 * brightness, sound state taken from the music volume and its toggles, the front camera's preview
 * size and orientation, and the tips that preview frames produce. Pause must release the camera,
 * the detector and the volume receiver, and resume must open a new camera. The tests read and
 * replace the activity's fields directly, so renaming those fields breaks them.
 */
package app.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.Surface;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import detect.FaceDetector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDisplay;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FaceDetectActivityTest {
    /**
     * The same action ReceiverUtil registers for, so sending it reaches the activity's receiver
     * whenever one is registered.
     */
    private static final Intent VOLUME_CHANGED = new Intent("android.media.VOLUME_CHANGED_ACTION");
    private final Application app = RuntimeEnvironment.getApplication();

    // A detector that records what it is told of the sound.
    private static class SoundDetector extends FaceDetector {
        /**
         * Boxed, so null means setSoundOn was never called, which a plain false could not show.
         */
        Boolean soundOn;

        @Override
        public void setSoundOn(boolean soundOn) {
            this.soundOn = soundOn;
        }
    }

    // Starts the activity that the manifest names as the launcher, as far as a shown screen.
    private ActivityController<? extends FaceCameraActivity> start() throws Exception {
        // Looks the activity up through the manifest instead of naming it, so the tests follow
        // whichever subclass is the launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends FaceCameraActivity> controller = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName())
                        .asSubclass(FaceCameraActivity.class), launch).setup();
        // Runs the work posted to the main looper during setup, so it has finished before any
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static void addCamera(int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        // Adds the camera at the next free id: the first call adds camera 0 and the second adds
        // camera 1.
        ShadowCamera.addCameraInfo(Camera.getNumberOfCameras(), info);
    }

    // A dark 640x480 NV21 frame with a bright 80 px square centred at (x, y).
    private static byte[] frame(int x, int y) {
        // NV21 holds a full-size luma plane followed by half as many chroma bytes: 640*480*3/2 =
        // 460800.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        for (int row = y - 40; row < y + 40; row++) {
            // Only luma is written, with 200 in columns x-40 to x+39 of rows y-40 to y+39; x must
            // stay within 40..600 and y within 40..440, or the fill wraps across rows or runs out
            // of the array.
            Arrays.fill(frame, row * 640 + x - 40, row * 640 + x + 40, (byte) 200);
        }
        return frame;
    }

    private static int icon(ImageView view) {
        // Compares the resource id that the shadow records when the drawable is loaded from a
        // resource.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private void setMusicVolume(int volume) {
        app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    @Before
    public void setUp() {
        // Each test starts with audible music, so sound starts on unless a test mutes it first.
        setMusicVolume(5);
    }

    @Test
    public void opensFaceDetectScreen() throws Exception {
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        FaceCameraActivity activity = start().get();

        assertNotNull(activity.bottomView);
        WindowManager.LayoutParams window = activity.getWindow().getAttributes();
        assertTrue((window.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // The expected value is 200/255, not the stored 100, so the screen sets its own brightness
        // instead of copying the system setting.
        assertEquals(200 / 255f, window.screenBrightness, 0.001f);
        assertTrue(activity.soundOn);
        assertEquals(R.drawable.sound_on, icon(activity.volumeButton));
        assertSame(activity.previewContainer, activity.surfaceView.getParent());
        ViewGroup.LayoutParams preview = activity.surfaceView.getLayoutParams();
        // The width is 67.5% of the screen: a 1080 px screen gives 729.
        assertEquals(Math.round(activity.screenWidth * 0.675f), preview.width);
        // The height keeps the 640x480 frame's ratio stood upright: a width of 729 gives 972.
        assertEquals(Math.round(preview.width * 640 / 480f), preview.height);
    }

    @Test
    public void mutedMusicStartsWithSoundOff() throws Exception {
        // Muting before start shows that the activity reads the music volume while it sets up
        // sound.
        setMusicVolume(0);
        FaceCameraActivity activity = start().get();

        assertFalse(activity.soundOn);
        assertEquals(R.drawable.sound_off, icon(activity.volumeButton));
    }

    @Test
    public void backButtonClosesScreen() throws Exception {
        FaceCameraActivity activity = start().get();
        activity.backButton.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void volumeButtonTogglesSound() throws Exception {
        FaceCameraActivity activity = start().get();
        SoundDetector detector = new SoundDetector();
        // Replacing the detector after start lets the test see what the activity forwards; a pause
        // clears this field.
        activity.faceDetector = detector;

        activity.volumeButton.performClick();
        assertFalse(activity.soundOn);
        assertEquals(R.drawable.sound_off, icon(activity.volumeButton));
        // Boolean.FALSE, not null: the toggle must reach the detector, not only the icon.
        assertEquals(Boolean.FALSE, detector.soundOn);
    }

    @Test
    public void volumeChangeSetsSoundFromMusicVolume() throws Exception {
        FaceCameraActivity activity = start().get();
        SoundDetector detector = new SoundDetector();
        activity.faceDetector = detector;

        setMusicVolume(0);
        app.sendBroadcast(VOLUME_CHANGED);
        // The broadcast is queued; idling the main looper delivers it to the receiver.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.soundOn);
        assertEquals(R.drawable.sound_off, icon(activity.volumeButton));
        assertEquals(Boolean.FALSE, detector.soundOn);
    }

    @Test
    public void resumeStartsFrontCameraPreview() throws Exception {
        // The back camera is added first, so the expected id 1 shows that the camera is picked by
        // its facing, not as camera 0.
        addCamera(Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        FaceCameraActivity activity = start().get();

        assertEquals(1, activity.cameraId);
        ShadowCamera camera = shadowOf(activity.camera);
        assertTrue(camera.isPreviewing());
        // A front sensor at 270 with the default screen rotation is expected to give 90.
        assertEquals(90, camera.getDisplayOrientation());
        assertEquals(640, activity.previewWidth);
        assertEquals(480, activity.previewHeight);
        // A centred frame must reach the detector without an exception.
        camera.invokePreviewCallback(frame(320, 240));
        assertNotNull(activity.faceDetector);
    }

    private int orientation(int facing, int sensor, int screenRotation) throws Exception {
        // Clears the cameras from earlier calls in the same test, so each case has exactly one
        // camera, at id 0.
        ShadowCamera.clearCameraInfo();
        addCamera(facing, sensor);
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(screenRotation);
        FaceCameraActivity activity = start().get();
        // The orientation given to the camera must equal the activity's own displayRotation field.
        assertEquals(activity.displayRotation, shadowOf(activity.camera).getDisplayOrientation());
        return activity.displayRotation;
    }

    @Test
    public void displayOrientationFollowsCameraAndRotationFix() throws Exception {
        // Front 270 with no screen rotation gives 90, the sensor mirrored; back 90 on a screen
        // turned 90 gives 0, the sensor minus the screen rotation.
        assertEquals(90, orientation(Camera.CameraInfo.CAMERA_FACING_FRONT, 270, Surface.ROTATION_0));
        assertEquals(0, orientation(Camera.CameraInfo.CAMERA_FACING_BACK, 90, Surface.ROTATION_90));
        // A sensor at 0 needs no fix: the screen rotation is only mirrored.
        assertEquals(270, orientation(Camera.CameraInfo.CAMERA_FACING_FRONT, 0, Surface.ROTATION_90));
    }

    @Test
    public void previewSizeIsNearestSupportedElseCurrent() throws Exception {
        addCamera(Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        FaceCameraActivity activity = start().get();

        // Replaces the supported list on the activity's own parameters, then restarts the camera
        // so the size is chosen again from that list.
        activity.cameraParams.set("preview-size-values", "1280x720,800x600,320x240");
        activity.startCamera();
        assertEquals(800, activity.previewWidth);
        assertEquals(600, activity.previewHeight);

        // With the list gone, the current size of 352x288 must be used, which matches
        // CameraSizeUtil's fallback.
        activity.cameraParams.remove("preview-size-values");
        activity.cameraParams.setPreviewSize(352, 288);
        activity.startCamera();
        assertEquals(352, activity.previewWidth);
        assertEquals(288, activity.previewHeight);
    }

    @Test
    public void noCameraLeavesCameraNull() throws Exception {
        ActivityController<? extends FaceCameraActivity> controller = start();
        // With no camera added, both setup and a pause and resume cycle must leave camera null
        // without throwing.
        assertNull(controller.get().camera);
        controller.pause().resume();
        assertNull(controller.get().camera);
    }

    @Test
    public void previewFramesShowDetectionTips() throws Exception {
        addCamera(Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        FaceCameraActivity activity = start().get();
        ShadowCamera camera = shadowOf(activity.camera);

        // The front sensor at 270 turns the frame by 90: its top rows show on the right.
        camera.invokePreviewCallback(frame(320, 100));
        // A square at row 100 of 480 is off centre, so the first result is a movement tip; centred
        // at row 240, it is the success tip.
        assertEquals("请将脸向左移", activity.roundView.getContentDescription());
        camera.invokePreviewCallback(frame(320, 240));
        assertEquals("检测成功", activity.roundView.getContentDescription());
        // Once detection succeeds, an off-centre frame must not replace the success tip.
        camera.invokePreviewCallback(frame(320, 100));
        assertEquals("检测成功", activity.roundView.getContentDescription());
    }

    @Test
    public void pauseReleasesAndResumeStartsOver() throws Exception {
        addCamera(Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        ActivityController<? extends FaceCameraActivity> controller = start();
        FaceCameraActivity activity = controller.get();
        Camera first = activity.camera;
        shadowOf(first).invokePreviewCallback(frame(320, 240));
        // One centred frame is enough to complete detection.
        assertTrue(activity.detectionComplete);

        controller.pause();
        // Pause must release the camera, drop the detector, reset completion and unregister the
        // volume receiver.
        assertTrue(shadowOf(first).isReleased());
        assertNull(activity.faceDetector);
        assertFalse(activity.detectionComplete);
        assertFalse(shadowOf(app).hasReceiverForIntent(VOLUME_CHANGED));

        controller.resume();
        // Resume opens a new camera instead of reusing the released one, and detection can then
        // succeed again.
        assertNotSame(first, activity.camera);
        assertTrue(shadowOf(app).hasReceiverForIntent(VOLUME_CHANGED));
        shadowOf(activity.camera).invokePreviewCallback(frame(320, 240));
        assertTrue(activity.detectionComplete);
    }
}
