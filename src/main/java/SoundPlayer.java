import com.nokia.mid.sound.Sound;

public final class SoundPlayer {

    /**
     * Capacity is fixed at 20 clips; a 21st add throws and clipCount has already grown.
     */
    static void addClip(byte[] data) {
        SoundPlayer.clipCount++;
        if (SoundPlayer.clips == null) {
            SoundPlayer.clips = new byte[20][];
        }
        SoundPlayer.clips[SoundPlayer.clipCount - 1] = data;
    }

    /**
     * Any failure, including an unknown index, is swallowed and nothing plays.
     */
    static void play(int clipIndex) {
        SoundPlayer.currentClip = clipIndex;
        try {
            // The previous Sound is stopped and released before it is replaced.
            releaseSound();
            SoundPlayer.currentSound = new Sound(SoundPlayer.clips[SoundPlayer.currentClip], 1);
            SoundPlayer.currentSound.play(1);
        } catch (Exception e) {
        }

    }

    private static void releaseSound() {
        if (SoundPlayer.currentSound != null) {
            try {
                SoundPlayer.currentSound.stop();
                SoundPlayer.currentSound.release();
                SoundPlayer.currentSound = null;
            } catch (Exception e) {
            }

        }
    }

    static void stop() {
        releaseSound();
    }

    static Sound currentSound = null;
    static int currentClip = -1;
    static int clipCount = 0;
    static byte clips[][] = null;
}
