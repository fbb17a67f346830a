/*
 * Exercises MainActivity on the bundled station list through Host. It covers filtering,
 * favourites, tapping a row to play and stop against the stub station, and showing a stream error.
 */
package com.dorbeno.radio.radio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorbeno.radio.radio.Host;
import com.dorbeno.radio.radio.R;
import com.dorbeno.radio.radio.classes.Radio;
import com.dorbeno.radio.radio.database.DBHelperLocal;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Host host;
    private MainActivity activity;
    private ListView list;

    @BeforeClass
    public static void startStation() throws Exception {
        Host.startStation();
    }

    @Before
    public void setUp() throws Exception {
        host = new Host();
        activity = Robolectric.setupActivity(MainActivity.class);
        list = activity.findViewById(R.id.list);
    }

    private String names() {
        // Idles first so that posted callbacks, such as the spinner's selection handler, have
        // reloaded the list before it is read.
        host.idle();
        String names = "";
        for (int i = 0; i < list.getCount(); i++)
            names += ((Radio) list.getItemAtPosition(i)).getName() + "; ";
        return names;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private View row(int position) {
        // Builds a fresh row view for the item at that position, so clicking its checkbox runs the
        // same listener as a shown row.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void bundledListIsShownAndFiltered() {
        // The five bundled stations in name order, with no filter.
        assertEquals("City Jazz; Classic Hits; Morning News; Night Blues; World Report; ", names());
        Spinner category = activity.findViewById(R.id.category);
        assertEquals("All", category.getItemAtPosition(0));
        // Position 0 is All; position 1 is the first of the sorted categories.
        category.setSelection(1);
        assertEquals("City Jazz; Night Blues; ", names());
        category.setSelection(0);
        ((TextView) activity.findViewById(R.id.search)).setText("news");
        assertEquals("Morning News; ", names());
    }

    @Test
    public void favouriteTogglePersistsAndFiltersTheList() {
        // performClick toggles the checkbox before its listener runs, so row 2, Morning News,
        // becomes a favourite and is stored.
        row(2).findViewById(R.id.favorite).performClick();
        activity.findViewById(R.id.favorites_only).performClick();
        assertEquals("Morning News; ", names());
        assertEquals("Morning News", DBHelperLocal.getInstance(activity).getAllRadios("All", "", true).get(0).getName());
        row(0).findViewById(R.id.favorite).performClick();
        // Unticking the only favourite while the filter is on empties the list at once.
        assertEquals("", names());
    }

    @Test
    public void tappingAStationPlaysItWithItsTitleAndStopStops() throws Exception {
        // Before a station is chosen, sendCommand sends nothing, so no service is created.
        activity.findViewById(R.id.play).performClick();
        host.idle();
        assertNull(host.service);
        list.performItemClick(row(0), 0, 0);
        assertEquals("City Jazz", text(R.id.station));
        // The title is the name of the file that the stub station is streaming.
        host.waitFor(() -> text(R.id.title).equals("Test Tone.wav"));
        assertEquals("Playing", text(R.id.status));
        activity.findViewById(R.id.play).performClick();
        host.idle();
        assertEquals("Stopped", text(R.id.status));
    }

    @Test
    public void unreachableStationShowsTheError() throws Exception {
        // Rewrites id 3 with a stream on port 1, where nothing is expected to answer; the row
        // tapped is Morning News at position 2.
        DBHelperLocal.getInstance(activity).insertAllRadios(Arrays.asList(
                new Radio(3, "Morning News", "http://localhost:1/news", "News", "", false)));
        host.idle();
        list.performItemClick(row(2), 2, 0);
        host.waitFor(() -> text(R.id.status).equals("This station cannot be played"));
    }
}
