// Stand-in for ActiveAndroid (com.activeandroid.ActiveAndroid): opens the SQLite database and runs transactions.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** Entry point: initialize once with a Configuration; tables of models are created when first used. */
public final class ActiveAndroid {
    private static SQLiteOpenHelper helper;
    private static final Set<String> createdTables = Collections.synchronizedSet(new HashSet<String>());

    private ActiveAndroid() {
    }

    public static void initialize(Context context) {
        initialize(new Configuration.Builder(context).create());
    }

    public static synchronized void initialize(final Configuration configuration) {
        if (helper != null) return;
        helper = new SQLiteOpenHelper(configuration.getContext(), configuration.getDatabaseName(), null,
                configuration.getDatabaseVersion()) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // tables are kept; missing columns are added when a model is first used
            }
        };
        for (Class<? extends Model> c : configuration.getModelClasses()) {
            TableInfo.of(c);
        }
    }

    public static synchronized void dispose() {
        if (helper != null) {
            helper.close();
            helper = null;
        }
        createdTables.clear();
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (helper == null) throw new IllegalStateException("ActiveAndroid is not initialized");
        return helper.getWritableDatabase();
    }

    public static void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        getDatabase().endTransaction();
    }

    /** Makes sure the table of info exists in the open database (with all its columns). */
    static void ensureTable(TableInfo info) {
        // no lock held here: another thread may hold the database in a transaction
        if (createdTables.contains(info.name)) return;
        info.create(getDatabase());
        createdTables.add(info.name);
    }
}
