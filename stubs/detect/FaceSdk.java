/* Stand-in for the face SDK's entry point, which can't be had here. */
package detect;

public final class FaceSdk {
    private static final FaceSdk INSTANCE = new FaceSdk();
    private DetectConfig config = new DetectConfig();

    public static FaceSdk getInstance() {
        return INSTANCE;
    }

    public void setConfig(DetectConfig config) {
        this.config = config;
    }

    public DetectConfig getConfig() {
        return config;
    }

    public FaceDetector createDetector() {
        return new FaceDetector();
    }
}
