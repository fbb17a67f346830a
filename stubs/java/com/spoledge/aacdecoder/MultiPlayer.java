/*
 * Stand-in for the stream decoder library's MultiPlayer, which no registry here serves. On its own
 * thread it asks the URL for ICY metadata, splits the body by icy-metaint into audio, written to an
 * AudioTrack as it comes, and metadata, whose each "Key='value';" it reports. It decodes nothing.
 */
package com.spoledge.aacdecoder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.DataInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MultiPlayer {

    private static final Pattern METADATA = Pattern.compile("(\\w+)='(.*?)';");

    private PlayerCallback callback;
    private volatile boolean stopped;
    private volatile HttpURLConnection connection;

    public void setPlayerCallback(PlayerCallback callback) {
        this.callback = callback;
    }

    public void playAsync(final String url) {
        new Thread(() -> play(url)).start();
    }

    /**
     * Does not wait for the player's thread, so a callback may call it. Closing the connection ends
     * a read that is under way.
     */
    public void stop() {
        stopped = true;
        HttpURLConnection open = connection;
        if (open != null)
            open.disconnect();
    }

    private void play(String url) {
        AudioTrack track = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestProperty("Icy-MetaData", "1");
            DataInputStream in = new DataInputStream(connection.getInputStream());
            int metaint = connection.getHeaderFieldInt("icy-metaint", 0);
            if (stopped)
                return;
            callback.playerStarted();
            byte[] audio = new byte[metaint > 0 ? metaint : 8192];
            while (!stopped) {
                int length = audio.length;
                if (metaint > 0)
                    in.readFully(audio);
                else if ((length = in.read(audio)) < 0)
                    break;
                if (track == null) {
                    // Always opens a 44100 Hz stereo 16-bit track whatever the stream holds, while
                    // the library's MultiPlayer sets the track from the decoded stream's format.
                    track = new AudioTrack(AudioManager.STREAM_MUSIC, 44100,
                            AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT,
                            audio.length, AudioTrack.MODE_STREAM);
                    callback.playerAudioTrackCreated(track);
                    track.play();
                }
                track.write(audio, 0, length);
                if (metaint > 0) {
                    byte[] metadata = new byte[in.readUnsignedByte() * 16];
                    in.readFully(metadata);
                    Matcher matcher = METADATA.matcher(new String(metadata, StandardCharsets.UTF_8));
                    while (matcher.find())
                        callback.playerMetadata(matcher.group(1), matcher.group(2));
                }
            }
        } catch (Exception e) {
            if (!stopped)
                callback.playerException(e);
        } finally {
            if (track != null)
                track.release();
            // Always reports 0, while the library passes a measured performance value that
            // compares decoding speed with playback.
            callback.playerStopped(0);
        }
    }
}
