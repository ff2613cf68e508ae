import com.nokia.mid.sound.Sound;

public final class SoundPlayer {

    /**
     * Capacity is fixed at 20 clips; a 21st add throws and count has already grown.
     */
    static void addClip(byte[] data) {
        SoundPlayer.count++;
        if (SoundPlayer.clips == null) {
            SoundPlayer.clips = new byte[20][];
        }
        SoundPlayer.clips[SoundPlayer.count - 1] = data;
    }

    /**
     * Any failure, including an unknown index, is swallowed and nothing plays.
     */
    static void play(int i) {
        SoundPlayer.currentIndex = i;
        try {
            // The previous Sound is stopped and released before it is replaced.
            stopPlayer();
            SoundPlayer.player = new Sound(SoundPlayer.clips[SoundPlayer.currentIndex], 1);
            SoundPlayer.player.play(1);
        } catch (Exception e) {
        }

    }

    private static void stopPlayer() {
        if (SoundPlayer.player != null) {
            try {
                SoundPlayer.player.stop();
                SoundPlayer.player.release();
                SoundPlayer.player = null;
            } catch (Exception e) {
            }

        }
    }

    static void stop() {
        stopPlayer();
    }

    static Sound player = null;
    static int currentIndex = -1;
    static int count = 0;
    static byte clips[][] = (byte[][]) null;
}
