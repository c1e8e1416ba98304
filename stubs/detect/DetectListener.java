/* Stand-in for the face SDK's detect listener, which can't be had here. */
package detect;

import java.util.HashMap;

public interface DetectListener {
    void onDetectResult(DetectStatus status, String msg, HashMap resolution, HashMap imageData);
}
