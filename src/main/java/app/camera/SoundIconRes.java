package app.camera;

public final class SoundIconRes {
    public static final int soundOn = R.drawable.sound_on;
    public static final int soundOff = R.drawable.sound_off;
}
