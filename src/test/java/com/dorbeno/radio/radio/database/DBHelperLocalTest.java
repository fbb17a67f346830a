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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DBHelperLocalTest {

    private Host host;
    private DBHelperLocal db;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        db = DBHelperLocal.getInstance(host.app);
        db.insertAllRadios(Arrays.asList(
                new Radio(1, "Rock One", "http://one", "Rock", "", false),
                new Radio(2, "Jazz Two", "http://two", "Jazz", "", false),
                new Radio(3, "Alpha Jazz", "http://three", "Jazz", "", false)));
    }

    private static List<String> names(List<Radio> radios) {
        List<String> names = new ArrayList<>();
        for (Radio radio : radios)
            names.add(radio.getId() + " " + radio.getName() + " " + radio.getStream() + " "
                    + radio.getDescription() + (radio.isFavorited() ? " *" : ""));
        return names;
    }

    @Test
    public void mergeInsertsNewRewritesChangedAndKeepsFavourites() {
        Radio favourite = db.getAllRadios("All", "Two", false).get(0);
        favourite.setFavorited(true);
        db.setFavorited(favourite);

        db.insertAllRadios(Arrays.asList(
                new Radio(1, "Rock Uno", "http://one", "Rock", "", false),
                new Radio(2, "Jazz Two", "http://two", "Blues", "", false),
                new Radio(3, "Alpha Jazz", "http://new", "Jazz", "", false),
                new Radio(4, "Zulu", "http://four", "Pop", "", false)));

        assertEquals(Arrays.asList("3 Alpha Jazz http://new Jazz", "2 Jazz Two http://two Jazz *",
                "1 Rock Uno http://one Rock", "4 Zulu http://four Pop"), names(db.getAllRadios("All", "", false)));
    }

    @Test
    public void filtersByCategorySearchAndFavourites() {
        Radio favourite = db.getAllRadios("All", "", false).get(2);
        favourite.setFavorited(true);
        db.setFavorited(favourite);

        assertEquals(Arrays.asList("All", "Jazz", "Rock"), db.getAllCategories());
        assertEquals(Arrays.asList("3 Alpha Jazz http://three Jazz", "2 Jazz Two http://two Jazz"),
                names(db.getAllRadios("Jazz", "", false)));
        assertEquals(Arrays.asList("3 Alpha Jazz http://three Jazz", "2 Jazz Two http://two Jazz"),
                names(db.getAllRadios("All", "jazz", false)));
        assertEquals(Arrays.asList("1 Rock One http://one Rock *"), names(db.getAllRadios("All", "", true)));
        assertEquals(0, db.getAllRadios("Jazz", "", true).size());
    }

    @Test
    public void nextAndPreviousWrapAroundTheList() {
        assertNull(DataHelper.getItemById(host.app));
        HelperHandler.setLastItemId(host.app, 1);
        assertEquals("Rock One", DataHelper.getItemById(host.app).getName());
        assertEquals(3, DataHelper.getNextItem(host.app).getId());
        assertEquals(2, DataHelper.getPreviousItem(host.app).getId());
        HelperHandler.setLastItemId(host.app, 3);
        assertEquals(1, DataHelper.getPreviousItem(host.app).getId());
    }
}
