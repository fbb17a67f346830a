/*
 * Stores the current station's id in the app's private "radio" preferences, so the id survives
 * restarts.
 */
package com.dorbeno.radio.radio.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the id of the station that was chosen last, which is the one the service plays.
 */
public class HelperHandler {

    private static final String LAST_ITEM_ID = "last_item_id";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("radio", Context.MODE_PRIVATE);
    }

    public static void setLastItemId(Context context, int id) {
        // apply() writes to disk in the background but updates the in-memory value at once, so a
        // following getLastItemId sees the new id.
        getPreferences(context).edit().putInt(LAST_ITEM_ID, id).apply();
    }

    /**
     * -1 until a station has been chosen.
     */
    public static int getLastItemId(Context context) {
        return getPreferences(context).getInt(LAST_ITEM_ID, -1);
    }
}
