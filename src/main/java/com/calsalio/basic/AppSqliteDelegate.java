/*
 * Keeps the database name, version and model list in static state and hands them to ActiveAndroid
 * when an initActiveAndroid overload runs. Libraries register Model subclasses with addModelClass
 * first, because the builder reads the list once, during initialization. The overloads that take
 * resource ids set or add to the version, or set the name, and then call the basic overload.
 * onTerminate disposes the database that initialization opened.
 */
package com.calsalio.basic;

import android.app.Application;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Configuration;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the ActiveAndroid database with the model classes the libraries registered.
 */
public class AppSqliteDelegate {

    /**
     * Default name, replaced by setDatabaseName or by the three-argument overload before it
     * initializes.
     */
    private static String databaseName = "het_app.db";
    private static int databaseVersion = 1;
    /**
     * Guarded by its own lock, so registration from another thread can't change the list while the
     * init loop walks it.
     */
    private static final List<Class<? extends Model>> modelClasses = new ArrayList<>();

    public static void initActiveAndroid(Application application) {
        Configuration.Builder builder = new Configuration.Builder(application)
                .setDatabaseName(databaseName)
                .setDatabaseVersion(databaseVersion);
        synchronized (modelClasses) {
            for (Class<? extends Model> c : modelClasses) {
                builder.addModelClass(c);
            }
        }
        ActiveAndroid.initialize(builder.create());
    }

    /**
     * resId: an integer resource holding the database version.
     */
    public static void initActiveAndroid(Application application, int resId) {
        databaseVersion = application.getResources().getInteger(resId);
        initActiveAndroid(application);
    }

    public static void initActiveAndroid(Application application, String dbName, int dbResId) {
        databaseName = dbName;
        initActiveAndroid(application, dbResId);
    }

    /**
     * resId: an integer resource counted on top of the version set so far.
     */
    public static void initActiveAndroidRelative(Application application, int resId) {
        // The resource adds to whatever version is already set, so each call raises it again: a
        // version of 1 and a resource of 2 give 3, and a second call gives 5.
        databaseVersion += application.getResources().getInteger(resId);
        initActiveAndroid(application);
    }

    @SuppressWarnings("unchecked")
    public static void addModelClass(Class... classes) {
        synchronized (modelClasses) {
            for (Class c : classes) {
                // Null entries, classes that aren't Model subclasses and repeats are skipped
                // without error. The isAssignableFrom check is what makes the unchecked cast below
                // hold.
                if (c != null && Model.class.isAssignableFrom(c) && !modelClasses.contains(c)) {
                    modelClasses.add((Class<? extends Model>) c);
                }
            }
        }
    }

    public static void setDatabaseName(String name) {
        databaseName = name;
    }

    public static void setDatabaseVersion(int version) {
        databaseVersion = version;
    }

    public static void onTerminate() {
        ActiveAndroid.dispose();
    }
}
