/*
 * Runs ForegroundService through Host against the stub station on port 8000. It checks the state
 * broadcasts and the foreground notification for start, stop, errors, station changes and headset
 * events. Stations A and C stream from the stub, while B points at port 1, where nothing is
 * expected to answer.
 */
package com.dorbeno.radio.radio.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import com.dorbeno.radio.radio.Host;
import com.dorbeno.radio.radio.classes.Radio;
import com.dorbeno.radio.radio.database.DBHelperLocal;
import com.dorbeno.radio.radio.util.DataHelper;
import com.dorbeno.radio.radio.util.HelperHandler;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ForegroundServiceTest {

    /**
     * The notification id, then its title (the station name) and text, then the three actions with
     * the intent action each one sends.
     */
    private static final String PLAYING = "101 A: Playing, Previous action.prev, Stop action.stop, Next action.next";
    private Host host;

    @BeforeClass
    public static void startStation() throws Exception {
        Host.startStation();
    }

    @Before
    public void setUp() throws Exception {
        host = new Host();
        DBHelperLocal.getInstance(host.app).insertAllRadios(Arrays.asList(
                new Radio(1, "A", "http://localhost:8000/a", "", "", false),
                new Radio(2, "B", "http://localhost:1/b", "", "", false),
                new Radio(3, "C", "http://localhost:8000/c", "", "", false)));
        HelperHandler.setLastItemId(host.app, 1);
    }

    private String last() {
        // Reads the newest state; tests clear states wherever they need to see only the later
        // ones.
        return host.states.get(host.states.size() - 1);
    }

    /** The notification's id, title and text, then each action's title and intent. */
    private String notification() {
        Notification notification = shadowOf(host.service.get()).getLastForegroundNotification();
        String shown = shadowOf(host.service.get()).getLastForegroundNotificationId() + " "
                + notification.extras.get(Notification.EXTRA_TITLE) + ": " + notification.extras.get(Notification.EXTRA_TEXT);
        for (Notification.Action action : notification.actions)
            shown += ", " + action.title + " " + shadowOf(action.actionIntent).getSavedIntent().getAction();
        return shown;
    }

    private void play() throws Exception {
        // Playing counts only once both the play state and a first stream title have arrived.
        host.waitFor(() -> host.states.contains("action.play") && host.states.contains("action.title"));
        assertEquals(PLAYING, notification());
    }

    @Test
    public void startBuffersThenPlaysWithTitleUntilStopped() throws Exception {
        // Both stop actions must broadcast action.stop and end the service, which Host reports as
        // a null service.
        for (String stop : new String[] {"action.stop", "action.stopforeground"}) {
            host.send("action.startforeground");
            assertEquals("action.buffering", host.states.get(0));
            play();
            // action.resume does not change playback; it only repeats the current state as a new
            // broadcast.
            host.send("action.resume");
            assertEquals("action.play", last());
            host.send(stop);
            assertEquals("action.stop", last());
            assertNull(host.service);
            host.states.clear();
        }
    }

    @Test
    public void unreachableStationGivesErrorAndPauseWhoseMiddleButtonRetries() throws Exception {
        HelperHandler.setLastItemId(host.app, 2);
        host.send("action.startforeground");
        // After the error, the notification still names B, but its middle action, still titled
        // Stop, sends action.play to try again.
        host.waitFor(() -> host.states.contains("action.error") && notification().equals(
                "101 B: This station cannot be played, Previous action.prev, Stop action.play, Next action.next"));
        host.send("action.resume");
        assertEquals("action.error", last());
    }

    @Test
    public void nextAndPreviousPlayTheNeighbours() throws Exception {
        // Id 9 is not stored, so next starts from the first station, A, and previous then wraps
        // back to C.
        HelperHandler.setLastItemId(host.app, 9);
        host.send("action.startforeground");
        host.send("action.next");
        host.send("action.prev");
        assertEquals("C", DataHelper.getItemById(host.app).getName());
        // From C, next wraps to A, which is reachable, so playback follows.
        host.send("action.next");
        assertEquals("action.next", last());
        host.states.clear();
        play();
        host.send("action.stop");
    }

    @Test
    public void headsetUnplugStopsAndPlugStarts() throws Exception {
        host.send("action.startforeground");
        play();
        // State 1 means plugged in and 0 means unplugged; only the unplug is expected to broadcast
        // a stop.
        for (int state : new int[] {1, 0, 1}) {
            host.states.clear();
            host.app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state));
            host.idle();
            assertEquals(state == 0, host.states.contains("action.stop"));
        }
        // The last plug event is expected to start playback again, so this waits for a fresh play
        // state and title.
        play();
        host.send("action.stop");
    }
}
