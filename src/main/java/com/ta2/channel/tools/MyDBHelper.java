/*
 * Creates and versions the SQLite schema behind LocalStorageHelper: a single users table keyed by
 * account, holding a password and an updatetime in epoch milliseconds.
 */
package com.ta2.channel.tools;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class MyDBHelper extends SQLiteOpenHelper {
    public static final String CREATE_USERS = "create table users ("
            + " account text primary key,"
            + "password text,"
            + "updatetime bigint)";

    private Context context;
    public MyDBHelper(Context context, String name, SQLiteDatabase.CursorFactory cursorFactory,
                      int version) {
        super(context, name, cursorFactory, version);
        this.context = context;
    }
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(CREATE_USERS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // A version increase drops the users table and recreates it empty, discarding every saved
        // account.
        sqLiteDatabase.execSQL("drop table if exists users");
        onCreate(sqLiteDatabase);
    }
}
