/*
 * Shows a front-camera preview in a SurfaceView under a round overlay, passes preview frames to a
 * face detector and shows the detector's tips on the overlay. onCreate builds the views, reads the
 * screen size and SDK config, and sets the initial sound state. onResume and surfaceChanged both
 * call startCamera, which reopens and configures the camera; onPause calls stopCamera to release
 * it and the detector. The detector is built lazily in onPreviewFrame and gets frames until a
 * result with status OK sets detectionComplete. soundOn is shared by the volume button, the volume
 * receiver and the detector.
 */
package app.camera;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.idl.face.platform.ui.widget.FaceDetectRoundView;

import detect.DetectConfig;
import detect.DetectListener;
import detect.DetectStatus;
import detect.FaceDetector;
import detect.FaceSdk;
import device.DeviceCheck;
import util.CameraSizeUtil;
import util.CameraUtil;
import util.ReceiverUtil;
import util.WindowUtil;

import java.util.HashMap;

public abstract class FaceCameraActivity extends Activity
        implements SurfaceHolder.Callback,
                Camera.PreviewCallback,
                Camera.ErrorCallback,
                ReceiverUtil.ReceiverCallback,
                DetectListener {
    public FaceDetectRoundView roundView;
    public View bottomView;
    public View rootView;
    public FrameLayout previewContainer;
    public SurfaceView surfaceView;
    public ImageView backButton;
    public TextView tipText;
    public ImageView captureButton;
    public LinearLayout leftLayout;
    public LinearLayout rightLayout;
    /**
     * When true, onResume neither registers the receiver nor starts the camera.
     */
    public boolean stopped;
    public int cameraId;
    public int previewWidth;
    public int previewHeight;
    public int displayRotation;
    public boolean surfaceReady;

    public Camera camera;
    public FaceDetector faceDetector;
    /**
     * Set by the first OK detection result; from then on, frames and results are ignored until
     * onPause clears it. Volatile so a write from one callback thread is seen by others.
     */
    public volatile boolean detectionComplete = false;
    /**
     * Each change to this flag is also pushed to the detector if one exists.
     */
    public volatile boolean soundOn = true;

    public ImageView volumeButton;

    public HashMap extras = new HashMap();
    public int screenWidth;
    public int screenHeight;
    public int surfaceWidth;
    public int surfaceHeight;
    public BroadcastReceiver receiver;
    public Camera.Parameters cameraParams;
    public SurfaceHolder surfaceHolder;
    /**
     * Preview bounds in portrait order, filled in by startCamera.
     */
    public Rect previewRect = new Rect();
    public DetectConfig sdkConfig;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adjustScreenBrightness();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.face_detect_activity);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        SdkInitializer.init();
        sdkConfig = FaceSdk.getInstance().getConfig();

        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Sound starts on only when the music stream volume is above zero and the SDK config
        // enables it. At volume 0 the config is not consulted.
        soundOn = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) > 0
                ? sdkConfig.isSoundEnabled()
                : false;

        rootView = findViewById(R.id.rootView);
        previewContainer = rootView.findViewById(R.id.previewContainer);

        surfaceView = new SurfaceView(this);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.setSizeFromLayout();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // The surface is 0.675 of the screen width with a 4:3 portrait aspect. A 1080-pixel-wide
        // screen gives 729 by 972 after the int casts.
        float width = screenWidth * 0.75f * 0.9f;
        FrameLayout.LayoutParams previewParams =
                new FrameLayout.LayoutParams(
                        (int) width, (int) (width * 640f / 480f), Gravity.CENTER);
        surfaceView.setLayoutParams(previewParams);
        previewContainer.addView(surfaceView);

        rootView
                .findViewById(R.id.backButton)
                .setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                onBackPressed();
                            }
                        });

        roundView = rootView.findViewById(R.id.roundView);
        roundView.setIsActiveLive(false);
        backButton = rootView.findViewById(R.id.backButton);

        volumeButton = rootView.findViewById(R.id.volumeButton);
        volumeButton.setImageResource(soundOn
                ? R.drawable.sound_on
                : R.drawable.sound_off);
        volumeButton.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        soundOn = !soundOn;
                        volumeButton.setImageResource(soundOn
                                ? R.drawable.sound_on
                                : R.drawable.sound_off);

                        // A local copy, so the null check and the call use the same reference.
                        FaceDetector detector = faceDetector;
                        if (detector != null) {
                            detector.setSoundOn(soundOn);
                        }
                    }
                });

        tipText = rootView.findViewById(R.id.tipText);
        captureButton = rootView.findViewById(R.id.captureButton);
        leftLayout = rootView.findViewById(R.id.leftLayout);
        rightLayout = rootView.findViewById(R.id.rightLayout);
        bottomView = findViewById(R.id.bottomView);
        if (extras != null) {
            extras.clear();
        }
    }

    @Override
    public void onPause() {
        if (faceDetector != null) {
            faceDetector.release();
        }
        super.onPause();
        // The receiver is registered again on every onResume, so it is dropped here to keep the
        // two calls paired.
        ReceiverUtil.unregister(this, receiver);
        receiver = null;
        // Cleared so that after a resume, frames reach a new detector again.
        detectionComplete = false;
        // stopCamera also nulls faceDetector, so the next preview frame builds a fresh one.
        stopCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!stopped) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            receiver = ReceiverUtil.register(this, this);
            if (roundView != null) {
                roundView.setTipTopText("请将脸移入取景框");
            }
            // The camera can also be started from surfaceChanged; each call first releases any
            // camera already open.
            startCamera();
        }
    }

    @Override
    public void onVolumeChanged() {
        try {
            AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            if (audioManager != null) {
                // Unlike onCreate, this uses only the volume and ignores the SDK sound setting.
                soundOn = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) > 0;
                volumeButton.setImageResource(soundOn
                        ? R.drawable.sound_on
                        : R.drawable.sound_off);
                FaceDetector detector = faceDetector;
                if (detector != null) {
                    detector.setSoundOn(soundOn);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The sizes are stored even when there is no surface yet; the camera is started only once
        // one exists.
        surfaceWidth = width;
        surfaceHeight = height;

        if (holder.getSurface() == null) {
            return;
        }
        startCamera();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (detectionComplete) {
            return;
        }
        // The detector is created once the round view has been laid out.
        if (faceDetector == null
                && roundView != null
                && roundView.getRound() > 0) {
            faceDetector = FaceSdk.getInstance().createDetector();
            faceDetector.setRotation(displayRotation);
            faceDetector.setSoundOn(soundOn);
            Rect detectRect =
                    FaceDetectRoundView.getPreviewDetectRect(
                            screenWidth, previewHeight, previewWidth);
            faceDetector.startDetect(previewRect, detectRect, this);
        }

        FaceDetector detector = faceDetector;
        if (detector != null) {
            detector.onFrame(data);
        }
    }

    @Override
    public void onError(int error, Camera camera) {
    }

    @Override
    public void onDetectResult(
            DetectStatus status,
            String msg,
            HashMap resolution,
            HashMap imageData) {
        // Results after the first OK are dropped, so the success tip stays on screen.
        if (detectionComplete) {
            return;
        }
        showTip(status, msg);
        if (status == DetectStatus.OK) {
            detectionComplete = true;
        }
    }

    public void startCamera() {
        // Adding the callback again restores it after stopCamera removed it.
        if (surfaceView != null && surfaceView.getHolder() != null) {
            surfaceHolder = surfaceView.getHolder();
            surfaceHolder.addCallback(this);
        }
        // Any open camera is released first, so each call starts from a closed camera.
        if (camera != null) {
            CameraUtil.release(camera);
            camera = null;
        }
        if (camera == null) {
            try {
                camera = openCamera();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        if (camera != null) {
            // The parameters are fetched once and reused, also for cameras reopened later.
            if (cameraParams == null) {
                cameraParams = camera.getParameters();
            }
            cameraParams.setPictureFormat(ImageFormat.JPEG);
            // openCamera has just set cameraId, which calculateDisplayOrientation reads, so this
            // order matters.
            int angle = calculateDisplayOrientation(this);
            camera.setDisplayOrientation(angle);
            // The same angle becomes the JPEG rotation parameter and is given to any existing
            // detector.
            cameraParams.set("rotation", angle);
            displayRotation = angle;
            if (faceDetector != null) {
                faceDetector.setRotation(displayRotation);
            }
            // Passes 640 by 480 as the target size; the returned size becomes previewWidth and
            // previewHeight.
            Point previewSize = CameraSizeUtil.getOptimalSize(cameraParams, new Point(640, 480));
            previewWidth = previewSize.x;
            previewHeight = previewSize.y;
            // Width and height are swapped: a 640 by 480 preview gives a rect 480 wide and 640
            // tall.
            previewRect.set(0, 0, previewHeight, previewWidth);
            cameraParams.setPreviewSize(previewWidth, previewHeight);
            camera.setParameters(cameraParams);

            // If any step fails, the camera is released and nulled, so stopCamera later has
            // nothing to release.
            try {
                camera.setPreviewDisplay(surfaceHolder);
                camera.stopPreview();
                camera.setErrorCallback(this);
                camera.setPreviewCallback(this);
                camera.startPreview();
            } catch (RuntimeException e) {
                e.printStackTrace();
                CameraUtil.release(camera);
                camera = null;
            } catch (Exception e) {
                e.printStackTrace();
                CameraUtil.release(camera);
                camera = null;
            }
        }
    }

    public void stopCamera() {
        if (camera != null) {
            try {
                // Callbacks are cleared first so no frames or errors arrive while the camera
                // stops.
                camera.setErrorCallback(null);
                camera.setPreviewCallback(null);
                camera.stopPreview();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            } finally {
                CameraUtil.release(camera);
                camera = null;
            }
        }
        if (surfaceHolder != null) {
            // startCamera adds this callback back.
            surfaceHolder.removeCallback(this);
        }
        if (faceDetector != null) {
            faceDetector.release();
            // Nulling lets onPreviewFrame build a new detector with the next session's rotation
            // and rects.
            faceDetector = null;
        }
    }

    // Returns the camera display orientation for the current screen rotation.
    public final int calculateDisplayOrientation(Context context) {
        int degrees;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // With no window manager, 90 is returned as the fallback.
        if (wm == null) {
            return 90;
        }
        switch (wm.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                degrees = 0;
                break;
        }
        // By default, screen rotation 90 gives (360 - 90) % 360 = 270, and rotation 0 gives 0.
        int result = (360 - degrees) % 360;
        // On devices flagged by DeviceCheck, the angle is derived from the camera's mounting
        // orientation instead.
        if (DeviceCheck.needsRotationFix()) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                // Front camera: the outer % 360 maps 360 back to 0. For
                // example, orientation 270 and degrees 0 give (360 - 270) % 360 = 90.
                return (360 - (info.orientation + degrees) % 360) % 360;
            }
            // For other cameras, orientation 90 with degrees 270 gives (90 - 270 + 360) % 360 =
            // 180.
            result = (info.orientation - degrees + 360) % 360;
        }
        return result;
    }

    public final void adjustScreenBrightness() {
        // Sets the brightness 100 above the current value read through WindowUtil.
        WindowUtil.setBrightness(this, WindowUtil.getBrightness(this) + 100);
    }

    public final void showTip(DetectStatus status, String tip) {
        switch (status) {
            case OK:
                roundView.setTipTopText(tip);
                break;
            case DetectRemindCodePitchOutofUpRange:
            case DetectRemindCodePitchOutofDownRange:
            case DetectRemindCodeYawOutofLeftRange:
            case DetectRemindCodeYawOutofRightRange:
                roundView.setTipTopText(tip);
                break;
            default:
                roundView.setTipTopText(tip);
                break;
        }
    }

    // Opens the first front-facing camera, falling back to camera 0.
    public final Camera openCamera() {
        int numberOfCameras = Camera.getNumberOfCameras();
        if (numberOfCameras == 0) {
            return null;
        }
        int cameraIndex = 0;
        // Scans cameras in index order; the first front-facing one is opened and its index stored
        // in cameraId.
        while (cameraIndex < numberOfCameras) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraIndex, info);
            if (info.facing != Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraIndex++;
            } else {
                Camera instance = Camera.open(cameraIndex);
                cameraId = cameraIndex;
                return instance;
            }
        }
        // Reached only when no camera is front-facing. Any exception from Camera.open here is
        // caught by startCamera.
        Camera instance = Camera.open(0);
        cameraId = 0;
        return instance;
    }
}
