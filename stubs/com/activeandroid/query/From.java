// Stand-in for ActiveAndroid's From query part (com.activeandroid.query.From).
package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.List;

/** The table, WHERE clauses (values bound as parameters) and ORDER BY of a Select or Delete. */
public final class From {
    private final Class<? extends Model> type;
    private final boolean delete;
    private final StringBuilder where = new StringBuilder();
    private final List<String> args = new ArrayList<>();
    private String orderBy;

    From(Class<? extends Model> type, boolean delete) {
        this.type = type;
        this.delete = delete;
    }

    public From where(String clause, Object... values) {
        return and(clause, values);
    }

    public From and(String clause, Object... values) {
        if (where.length() > 0) where.append(" AND ");
        where.append('(').append(clause).append(')');
        for (Object v : values) {
            if (v instanceof Model) v = ((Model) v).getId();
            else if (v instanceof Boolean) v = (Boolean) v ? 1 : 0;
            args.add(v == null ? null : v.toString());
        }
        return this;
    }

    public From orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    /**
     * The matching models (a Select) or null after deleting the matching rows (a Delete). Raw, as
     * callers both assign it to typed lists and cast it.
     */
    @SuppressWarnings("rawtypes")
    public List execute() {
        return run(null);
    }

    public <T extends Model> T executeSingle() {
        List<T> list = run("1");
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    private <T extends Model> List<T> run(String limit) {
        TableInfo info = TableInfo.of(type);
        String[] a = args.toArray(new String[0]);
        if (delete) {
            ActiveAndroid.getDatabase().delete("\"" + info.name + "\"", where.length() > 0 ? where.toString() : null, a);
            return null;
        }
        String sql = "SELECT * FROM \"" + info.name + "\"" + (where.length() > 0 ? " WHERE " + where : "")
                + (orderBy != null ? " ORDER BY " + orderBy : "") + (limit != null ? " LIMIT " + limit : "");
        return info.load(ActiveAndroid.getDatabase().rawQuery(sql, a));
    }
}
