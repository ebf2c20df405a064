// Stand-in for ActiveAndroid's Configuration (com.activeandroid.Configuration).
package com.activeandroid;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Database name, version and the model classes whose tables are created at once. */
public class Configuration {
    private final Context context;
    private final String databaseName;
    private final int databaseVersion;
    private final List<Class<? extends Model>> modelClasses;

    private Configuration(Builder b) {
        context = b.context;
        databaseName = b.databaseName;
        databaseVersion = b.databaseVersion;
        modelClasses = b.modelClasses;
    }

    public Context getContext() {
        return context;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public int getDatabaseVersion() {
        return databaseVersion;
    }

    public List<Class<? extends Model>> getModelClasses() {
        return modelClasses;
    }

    public static class Builder {
        private final Context context;
        private String databaseName = "Application.db";
        private int databaseVersion = 1;
        private final List<Class<? extends Model>> modelClasses = new ArrayList<>();

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder setDatabaseName(String databaseName) {
            this.databaseName = databaseName;
            return this;
        }

        public Builder setDatabaseVersion(int databaseVersion) {
            this.databaseVersion = databaseVersion;
            return this;
        }

        public Builder addModelClass(Class<? extends Model> modelClass) {
            modelClasses.add(modelClass);
            return this;
        }

        @SafeVarargs
        public final Builder addModelClasses(Class<? extends Model>... classes) {
            modelClasses.addAll(Arrays.asList(classes));
            return this;
        }

        /**
         * create() builds from the builder's values alone: unlike ActiveAndroid's Builder, it
         * never reads the AA_DB_NAME or AA_DB_VERSION manifest meta-data, so the database is named
         * Application.db at version 1 unless the setters say otherwise.
         */
        public Configuration create() {
            return new Configuration(this);
        }
    }
}
