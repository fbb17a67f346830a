/*
 * Stores radio stations in a local SQLite table and reads them back for lists, category menus and
 * single lookups. One shared instance holds a writable database, which DataBaseCreateLocal opens
 * and creates on first use. insertAllRadios merges an incoming list into the table: it uses
 * getRadio to decide for each station whether to insert, update or skip it. Updates never touch
 * isFavorited, so favourite flags set through setFavorited survive later merges. The description
 * column acts as the category that getAllCategories lists and getAllRadios filters on.
 */
package com.dorbeno.radio.radio.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dorbeno.radio.radio.classes.Radio;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DBHelperLocal{



    private static DBHelperLocal instance = null;

    private SQLiteDatabase db;

    /**
     * The first call creates the instance from its context, and every later call returns that same
     * instance whatever context it passes.
     */
    public static DBHelperLocal getInstance(Context context) {
        if(instance == null)
            instance = new DBHelperLocal(context);

        return instance;
    }

    private DBHelperLocal(Context context) {

        db = new DataBaseCreateLocal(context).getWritableDatabase();
    }

    /**
     * Runs inside one transaction so the whole merge commits together. A station whose id exists
     * is rewritten only when its name or stream differs. For example, if id 5 is stored with the
     * same name and stream but a new image, nothing is written.
     */
    public void insertAllRadios(List<Radio> allitems) {
        db.beginTransaction();
        Radio item;
        for (Iterator<Radio> iterator = allitems.iterator(); iterator.hasNext();) {

            item = iterator.next();
            Log.i("MULOG", "insertAllRadios " + allitems.size()+ "/ " + item.getName());
            // Only name, stream and image come back from getRadio, so only the name and stream can
            // be compared here.
            Radio db_item = getRadio(item.getId());
            if (db_item != null) {
                if (!item.getName().equals(db_item.getName())
                        || !item.getStream().equals(db_item.getStream())) {
                    updateRadio(item);
                }
            } else {
                addRadio(item);
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }   
    private void addRadio(Radio radio) {
        ContentValues values = new ContentValues();
        values.put("id", radio.getId());
        values.put("name", radio.getName());
        values.put("stream", radio.getStream());
        values.put("description", radio.getDescription());
        values.put("image", radio.getImage());
        db.insert("radio", null, values);
    }

    /**
     * Returns null when no row has this id. If several rows share the id, the loop keeps the last
     * one, because the id column is not unique.
     */
    public Radio getRadio(int id) {
        Cursor cursor = db.rawQuery("SELECT name, stream, image" + " from radio where id = " + id, null);

        Radio item = null;
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
                .moveToNext()) {
            item = new Radio(cursor.getString(0), cursor.getString(1),
                    cursor.getString(2));
        }
        cursor.close();
        return item;
    }

    // Updating single item
    private void updateRadio(Radio item) {


        ContentValues values = new ContentValues();
        values.put("name", item.getName());
        values.put("stream", item.getStream());
        values.put("description", item.getDescription());
        values.put("image", item.getImage());
        db.update("radio", values, "id =" + item.getId(), null);
    }

    public void setFavorited(Radio item) {
        ContentValues values = new ContentValues();
        values.put("isFavorited", item.isFavorited() ? 1 : 0);
        db.update("radio", values, "id =" + item.getId(), null);

    }

        /**
         * category must be non-null. "All", which getAllCategories puts first, turns off the
         * description filter. The search text is wrapped in % for a substring match, so an empty
         * search matches every name. Example: category "Rock", search "fm", favourites only gives
         * "... WHERE name LIKE ? AND isFavorited = 1 AND description = ? ORDER BY name ASC" with
         * args {"%fm%", "Rock"}.
         */
        public ArrayList<Radio> getAllRadios(String category, String search_string, boolean isFavorited ) {
        ArrayList<Radio> itemlist = new ArrayList<Radio>();

            String favoriteFilter = isFavorited ? " AND isFavorited = 1 " : "";

        String statement = "SELECT * FROM radio" ;
        String[] args;

        if (category.equals("All")) {
            statement = statement + " WHERE name LIKE ?" + favoriteFilter + " ORDER BY name ASC";
            args = new String[]{"%" + search_string + "%"};
        } else {
            statement = statement + " WHERE name LIKE ?" + favoriteFilter
                    + " AND description = ? ORDER BY name ASC";
            args = new String[]{"%" + search_string + "%", category};
        }
        Cursor cursor = db.rawQuery(statement, args);





        Radio item;
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
                .moveToNext()) {

            // Reads columns by position, so this relies on the table's column order: id, name,
            // stream, description, image, isFavorited. Any non-zero isFavorited counts as true.
            item = new Radio(cursor.getInt(0), cursor.getString(1),
                    cursor.getString(2), cursor.getString(3),
                    cursor.getString(4), cursor.getInt(5)!=0);

            itemlist.add(item);
        }
        cursor.close();

        return itemlist;
    }

    /**
     * Puts "All" first, then each distinct non-null description in ascending order.
     */
    public ArrayList<String> getAllCategories() {
        ArrayList<String> itemlist = new ArrayList<String>();
        itemlist.add("All");
        Cursor cursor = db
                .rawQuery(
                        "SELECT DISTINCT description FROM radio WHERE description IS NOT NULL ORDER BY description ASC",
                        null);
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
                .moveToNext()) {
            itemlist.add(cursor.getString(0));
        }
        cursor.close();

        return itemlist;
    }



}
