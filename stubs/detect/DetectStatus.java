/* Stand-in for the face SDK's detect statuses, which can't be had here. */
package detect;

public enum DetectStatus {
    OK,
    DetectRemindCodePitchOutofUpRange,
    DetectRemindCodePitchOutofDownRange,
    DetectRemindCodeYawOutofLeftRange,
    DetectRemindCodeYawOutofRightRange
}
