/*
 * Checks, on a fresh database for each test, how insertAllRadios merges a list into the stored
 * stations, how getAllRadios filters and orders them, and how DataHelper steps through them.
 */
package com.dorbeno.radio.radio.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dorbeno.radio.radio.Host;
import com.dorbeno.radio.radio.classes.Radio;
import com.dorbeno.radio.radio.util.DataHelper;
import com.dorbeno.radio.radio.util.HelperHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DBHelperLocalTest {

    private Host host;
    private DBHelperLocal db;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        db = DBHelperLocal.getInstance(host.app);
        // The name order is Alpha Jazz (3), Jazz Two (2), Rock One (1), which differs from the id
        // order.
        db.insertAllRadios(Arrays.asList(new Radio(1, "Rock One", "http://one", "Rock", "", false),
                new Radio(2, "Jazz Two", "http://two", "Jazz", "", false),
                new Radio(3, "Alpha Jazz", "http://three", "Jazz", "", false)));
    }

    /**
     * Flattens each row into one string, with a star for favourites, so a single assertion covers
     * both the order and every field.
     */
    private String radios(String category, String search, boolean isFavorited) {
        String shown = "";
        for (Radio radio : db.getAllRadios(category, search, isFavorited))
            shown += radio.getId() + " " + radio.getName() + " " + radio.getStream() + " "
                    + radio.getDescription() + (radio.isFavorited() ? " *" : "") + "; ";
        return shown;
    }

    private void favourite(int position) {
        // The position counts in name order, so favourite(1) marks Jazz Two (id 2) and
        // favourite(2) marks Rock One (id 1).
        Radio radio = db.getAllRadios("All", "", false).get(position);
        radio.setFavorited(true);
        db.setFavorited(radio);
    }

    @Test
    public void mergeInsertsNewRewritesChangedAndKeepsFavourites() {
        favourite(1);
        db.insertAllRadios(Arrays.asList(new Radio(1, "Rock Uno", "http://one", "Rock", "", false),
                new Radio(2, "Jazz Two", "http://two", "Blues", "", false),
                new Radio(3, "Alpha Jazz", "http://new", "Jazz", "", false),
                new Radio(4, "Zulu", "http://four", "Pop", "", false)));
        // The new id 4 is added, Rock One is renamed and Alpha Jazz takes its new stream, while
        // the favourited id 2 keeps its Jazz category and its star.
        assertEquals("3 Alpha Jazz http://new Jazz; 2 Jazz Two http://two Jazz *; "
                + "1 Rock Uno http://one Rock; 4 Zulu http://four Pop; ", radios("All", "", false));
    }

    @Test
    public void filtersByCategorySearchAndFavourites() {
        favourite(2);
        // A list holding only id 4 leaves ids 1 to 3 and the favourite in place, and its null
        // category is not offered.
        db.insertAllRadios(Arrays.asList(new Radio(4, "Zulu", "http://four", null, "", false)));
        assertEquals(Arrays.asList("All", "Jazz", "Rock"), db.getAllCategories());
        String jazz = "3 Alpha Jazz http://three Jazz; 2 Jazz Two http://two Jazz; ";
        assertEquals(jazz, radios("Jazz", "", false));
        // The search ignores case and matches names, and it gives the same two stations as the
        // category filter.
        assertEquals(jazz, radios("All", "jazz", false));
        assertEquals("1 Rock One http://one Rock *; ", radios("All", "", true));
        // The filters combine: the only favourite is not in Jazz.
        assertEquals("", radios("Jazz", "", true));
    }

    @Test
    public void nextAndPreviousWrapAroundTheList() {
        assertNull(DataHelper.getItemById(host.app));
        // Id 1 is at index 2, so next wraps to index 0 (id 3); id 3 is at index 0, so previous
        // wraps to index 2 (id 1).
        HelperHandler.setLastItemId(host.app, 1);
        assertEquals("Rock One", DataHelper.getItemById(host.app).getName());
        assertEquals(3, DataHelper.getNextItem(host.app).getId());
        assertEquals(2, DataHelper.getPreviousItem(host.app).getId());
        HelperHandler.setLastItemId(host.app, 3);
        assertEquals(1, DataHelper.getPreviousItem(host.app).getId());
    }
}
