// Stand-in for ActiveAndroid's Select query (com.activeandroid.query.Select).
package com.activeandroid.query;

import com.activeandroid.Model;

/** SELECT * FROM the table of a model class. */
public final class Select {
    public From from(Class<? extends Model> table) {
        return new From(table, false);
    }
}
