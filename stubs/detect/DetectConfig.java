/* Stand-in for the face SDK's detect config, which can't be had here. */
package detect;

public class DetectConfig {
    private boolean soundEnabled;

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }
}
