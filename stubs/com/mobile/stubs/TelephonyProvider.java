/*
 * In-memory imitation of the telephony provider's APN table, for tests.
 */
package com.mobile.stubs;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Stand-in for Android's telephony provider (authority "telephony"), which Robolectric lacks:
 * an in-memory table carriers (_id, name, apn, user, current). carriers/preferapn gives the rows
 * marked current. Like the platform's provider, it refuses queries from an app without
 * WRITE_APN_SETTINGS. Register it with Robolectric.setupContentProvider(TelephonyProvider.class,
 * "telephony").
 */
public class TelephonyProvider extends ContentProvider {
    private static final String TABLE = "carriers";

    private SQLiteDatabase mDatabase;

    @Override
    public boolean onCreate() {
        mDatabase = SQLiteDatabase.create(null);
        mDatabase.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY,"
                + " name TEXT, apn TEXT, user TEXT, current INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        if (getContext().checkCallingOrSelfPermission(Manifest.permission.WRITE_APN_SETTINGS)
                != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("No permission to access APN settings");
        }
        if ("preferapn".equals(uri.getLastPathSegment())) {
            return mDatabase.query(TABLE, projection, "current = ?", new String[] {"1"},
                    null, null, sortOrder);
        }
        return mDatabase.query(TABLE, projection, selection, selectionArgs, null, null,
                sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, mDatabase.insert(TABLE, null, values));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Delete and update always throw in this stub, whereas Android's telephony provider
        // changes matching APN rows.
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
