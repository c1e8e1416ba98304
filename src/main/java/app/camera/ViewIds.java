package app.camera;

public final class ViewIds {
    public static final int rootView = R.id.rootView;
    public static final int previewContainer = R.id.previewContainer;
    public static final int backButton = R.id.backButton;
    public static final int roundView = R.id.roundView;
    public static final int volumeButton = R.id.volumeButton;
    public static final int tipText = R.id.tipText;
    public static final int captureButton = R.id.captureButton;
    public static final int leftLayout = R.id.leftLayout;
    public static final int rightLayout = R.id.rightLayout;
    public static final int bottomView = R.id.bottomView;
}
