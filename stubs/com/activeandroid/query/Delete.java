// Stand-in for ActiveAndroid's Delete query (com.activeandroid.query.Delete).
package com.activeandroid.query;

import com.activeandroid.Model;

/** DELETE FROM the table of a model class. */
public final class Delete {
    public From from(Class<? extends Model> table) {
        return new From(table, true);
    }
}
