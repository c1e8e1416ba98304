package app.camera;

/** The app's launcher: the face-detect screen as FaceCameraActivity sets it up. */
public class FaceDetectActivity extends FaceCameraActivity {
}
