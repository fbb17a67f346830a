/*
 * Defines the playback states that select what the notification shows.
 */
package com.dorbeno.radio.radio.classes;

public class Constants {

    /**
     * What the playback notification shows: playing, buffering, or PAUSE after a stream error.
     */
    public enum PLAY_TYPE {
        PLAY, BUFFERING, PAUSE
    }
}
