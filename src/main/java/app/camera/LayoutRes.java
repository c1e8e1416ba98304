package app.camera;

public final class LayoutRes {
    public static final int faceDetectActivity = R.layout.face_detect_activity;
}
