/*
 * Creates the local "user_data" SQLite database at version 1. onCreate builds the radio table and
 * its indexes on first open. onUpgrade is empty, so raising dbversion leaves the existing tables
 * unchanged.
 */
package com.dorbeno.radio.radio.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseCreateLocal extends SQLiteOpenHelper {

	public static int dbversion = 1;

	public DataBaseCreateLocal(Context context) {
		super(context, "user_data", null, dbversion);

	}

	@Override
	public void onCreate(SQLiteDatabase database) {
        DataBaseCreateLocal.createTables(database);
	}

    /**
     * id is neither a primary key nor unique. The column order here is the order that
     * DBHelperLocal.getAllRadios reads by position, and isFavorited starts at 0 for each new row.
     */
    public static void createTables(SQLiteDatabase database) {
		database
				.execSQL("CREATE TABLE radio (id integer NOT NULL, name        TEXT    NOT NULL, stream       TEXT    NOT NULL, description       TEXT    , image       TEXT    , isFavorited       integer    DEFAULT 0);");
	
		database.execSQL("CREATE INDEX IX_001 ON radio (id);");
        database.execSQL("CREATE INDEX IX_002 ON radio (isFavorited);");
		database.execSQL("CREATE INDEX IX_003 ON radio (name);");


	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
