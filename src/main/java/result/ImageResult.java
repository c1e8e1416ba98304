package result;

/** What a FrameConverter returns for a processed frame. */
public class ImageResult {
}
