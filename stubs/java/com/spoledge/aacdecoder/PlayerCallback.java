/*
 * Stand-in for the stream decoder library's PlayerCallback, which no registry here serves: the
 * callbacks that ForegroundService overrides, as MultiPlayer (the stand-in beside it) calls them.
 */
package com.spoledge.aacdecoder;

import android.media.AudioTrack;

public interface PlayerCallback {

    void playerStarted();

    void playerPCMFeedBuffer(boolean isPlaying, int bufferSize, int bufferCapacity);

    void playerStopped(int status);

    void playerException(Throwable t);

    void playerMetadata(String key, String value);

    void playerAudioTrackCreated(AudioTrack audioTrack);
}
