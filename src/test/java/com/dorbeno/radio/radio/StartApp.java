/*
 * Drives MainActivity through Host by hand and prints a line only when the station name, the
 * status or the stream title changes.
 */
package com.dorbeno.radio.radio;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbeno.radio.radio.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start, not part of the test run: opens the app, taps the first station, prints what
 * the screen shows as it changes while it plays for five seconds, then presses stop.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private String shown = "";

    private void show(Activity activity) {
        String now = "";
        for (int id : new int[] {R.id.station, R.id.status, R.id.title})
            now += " | " + ((TextView) activity.findViewById(id)).getText();
        // Each part starts with " | ", so substring(3) drops only the leading separator; shown
        // keeps the last printed line so that repeats are skipped.
        if (!now.equals(shown))
            System.out.println((shown = now).substring(3));
    }

    @Test
    public void start() throws Exception {
        Host host = new Host();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        show(activity);
        ListView list = activity.findViewById(R.id.list);
        // Row 0 is the first station in name order; since nothing is playing yet, the click stores
        // its id and sends action.startforeground.
        list.performItemClick(list.getChildAt(0), 0, 0);
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            // Each pass delivers the queued service starts and pending broadcasts, which the
            // screen reflects only after idling.
            host.idle();
            show(activity);
        }
        activity.findViewById(R.id.play).performClick();
        host.idle();
        show(activity);
    }
}
