// Stand-in for ActiveAndroid's Model (com.activeandroid.Model): a row of the table named by @Table.
package com.activeandroid;

import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.query.Select;

import java.util.List;

/** Base of the stored beans: save() inserts or updates the row, delete() removes it. */
public abstract class Model {
    private Long mId;

    public Model() {
    }

    public final Long getId() {
        return mId;
    }

    final void setId(Long id) {
        mId = id;
    }

    /** Inserts the row (first save) or updates it; returns its id. */
    public final Long save() {
        TableInfo info = TableInfo.of(getClass());
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        if (mId == null) {
            mId = db.insertOrThrow("\"" + info.name + "\"", null, info.values(this));
        } else {
            db.update("\"" + info.name + "\"", info.values(this), "\"" + TableInfo.ID + "\" = ?",
                    new String[]{String.valueOf(mId)});
        }
        return mId;
    }

    public final void delete() {
        if (mId == null) return;
        TableInfo info = TableInfo.of(getClass());
        ActiveAndroid.getDatabase().delete("\"" + info.name + "\"", "\"" + TableInfo.ID + "\" = ?",
                new String[]{String.valueOf(mId)});
    }

    /** The rows of type whose column foreignKey holds this model's id. */
    protected final <T extends Model> List<T> getMany(Class<T> type, String foreignKey) {
        return new Select().from(type).where(foreignKey + " = ?", getId()).execute();
    }

    static <T extends Model> T load(Class<T> type, long id) {
        return new Select().from(type).where("\"" + TableInfo.ID + "\" = ?", id).executeSingle();
    }
}
