/*
 * Looks up the current station and steps from it through the unfiltered, name-ordered list,
 * wrapping around at both ends.
 */
package com.dorbeno.radio.radio.util;

import android.content.Context;

import com.dorbeno.radio.radio.classes.Radio;
import com.dorbeno.radio.radio.database.DBHelperLocal;

import java.util.ArrayList;

/**
 * Finds the last chosen station and its neighbours in the whole station list, ordered by name.
 */
public class DataHelper {

    public static Radio getItemById(Context context) {
        return getItem(context, 0);
    }

    /**
     * After the last station, or with none chosen, comes the first.
     */
    public static Radio getNextItem(Context context) {
        return getItem(context, 1);
    }

    /**
     * Before the first station, or with none chosen, comes the last.
     */
    public static Radio getPreviousItem(Context context) {
        return getItem(context, -1);
    }

    /**
     * With step 0, returns null when no station has the last item id. Items come from getAllRadios,
     * so they carry their id.
     */
    private static Radio getItem(Context context, int step) {
        // Every call queries the whole table again, so the order and the neighbours reflect the
        // database as it is at that moment.
        ArrayList<Radio> itemlist = DBHelperLocal.getInstance(context).getAllRadios("All", "", false);
        int id = HelperHandler.getLastItemId(context);
        for (int i = 0; i < itemlist.size(); i++) {
            // Adding the size keeps the index non-negative before the modulo. With ids 3, 2, 1 in
            // name order and id 1 at index 2, next gives (2+1+3)%3 = 0, which is id 3. From index
            // 0, previous gives (0-1+3)%3 = 2.
            if (itemlist.get(i).getId() == id)
                return itemlist.get((i + step + itemlist.size()) % itemlist.size());
        }
        return step == 0 || itemlist.isEmpty() ? null : itemlist.get(step > 0 ? 0 : itemlist.size() - 1);
    }
}
