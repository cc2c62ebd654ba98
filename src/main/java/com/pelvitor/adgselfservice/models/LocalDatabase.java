/*
 * Keeps the models in one SQLite table, keyed by the class's simple name, with each object
 * serialized to JSON by Gson. The models call readAll, insert, insertAll and deleteAll, which all
 * go through one lazily created helper. Reads parse every matching row into a fresh object. Writes
 * append rows, so models that need a single row delete before inserting. A model's nested objects
 * travel inside its own JSON.
 */
package com.pelvitor.adgselfservice.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelvitor.adgselfservice.repositories.Repository;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Local storage of the models: one table where each row holds the model's class name and the row
 * as JSON. Rows come back in insertion order (rowid).
 */
public class LocalDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "adg_self_service.db";
    /**
     * Raising this runs onUpgrade, which drops the table and every stored row.
     */
    private static final int DATABASE_VERSION = 1;

    // Plain Gson, so fields without @Expose (is_selected, local_host) are stored too.
    private static final Gson gson = new Gson();
    private static LocalDatabase instance;

    private LocalDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized, so concurrent first calls create only one helper. On the first call,
     * Repository.getActivity() must return an activity, because its application context is taken.
     */
    private static synchronized SQLiteDatabase getDatabase() {
        // The helper is created on first use, from the application context.
        if (instance == null)
            instance = new LocalDatabase(Repository.getActivity().getApplicationContext());
        return instance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No key and no index: rows are told apart only by the model name and their rowid.
        db.execSQL("CREATE TABLE records (model TEXT, json TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS records");
        onCreate(db);
    }

    /**
     * Matches rows by getSimpleName(), so the name a model is stored under is its class name
     * without the package.
     */
    public static <T> ArrayList<T> readAll(Class<T> type) {
        ArrayList<T> rows = new ArrayList<>();
        try (Cursor cursor = getDatabase().rawQuery("SELECT json FROM records WHERE model = ? ORDER BY rowid",
                new String[]{type.getSimpleName()})) {
            // Each row is parsed anew. Changing a returned object does not change the store until
            // it is written again.
            while (cursor.moveToNext())
                rows.add(gson.fromJson(cursor.getString(0), type));
        }
        return rows;
    }

    /**
     * A null row is ignored, so a missing nested object (e.g. deal.product) stores nothing.
     */
    public static void insert(Class<?> type, Object row) {
        if (row == null)
            return;
        ContentValues values = new ContentValues();
        values.put("model", type.getSimpleName());
        values.put("json", gson.toJson(row));
        getDatabase().insert("records", null, values);
    }

    /**
     * Wraps the inserts in one transaction. insert uses the same database, so its rows join it,
     * and if one insert throws, endTransaction rolls back all of them.
     */
    public static void insertAll(Class<?> type, List<?> rows) {
        if (rows == null)
            return;
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            // Null elements are skipped by insert, so a list containing nulls stores only its
            // non-null rows.
            for (Object row : rows)
                insert(type, row);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes only the rows of this class. Nested objects stored inside another model's JSON are
     * not affected.
     */
    public static void deleteAll(Class<?> type) {
        getDatabase().delete("records", "model = ?", new String[]{type.getSimpleName()});
    }
}
