/*
 * Stand-in for the phone's speaker through the Nokia UI API's Sound (no registry serves it, and
 * the speaker is a device): it takes the tone data the game gives it and plays nothing.
 */
package com.nokia.mid.sound;

public class Sound {

    public static final int FORMAT_TONE = 1;

    public Sound(byte[] data, int type) {
    }

    public void init(byte[] data, int type) {
    }

    public void setGain(int gain) {
    }

    public void play(int loop) {
    }
}
