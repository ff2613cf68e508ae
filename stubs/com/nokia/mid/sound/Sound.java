package com.nokia.mid.sound;

/**
 * Stand-in for the Nokia phone's sound device, which no registry serves. It keeps the clip it is
 * given and whether it is playing; no sound is made. Only what SoundPlayer calls is here.
 */
public class Sound {

    private final byte[] data;
    private boolean playing;

    public Sound(byte[] data, int type) {
        this.data = data;
    }

    /** Starts the clip, repeated loop times (0 loops for ever). */
    public void play(int loop) {
        if (data == null) {
            throw new IllegalStateException("released");
        }
        playing = true;
    }

    public void stop() {
        playing = false;
    }

    public void release() {
        playing = false;
    }
}
