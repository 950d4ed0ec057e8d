// Stand-in for LitePal's chained query (org.litepal.crud.ClusterQuery): where/order/limit,
// then find or count.
package org.litepal.crud;

import java.util.Arrays;
import java.util.List;

/**
 * Only where, order and limit chain here; LitePal's ClusterQuery also has select, offset and
 * aggregates.
 */
public class ClusterQuery {

    String where;
    String[] whereArgs = new String[0];
    String order;
    int limit = -1;

    /** conditions[0] is the clause with ? marks, the rest are its values, e.g. ("type = ?", "a"). */
    public ClusterQuery where(String... conditions) {
        if (conditions != null && conditions.length > 0) {
            where = conditions[0];
            whereArgs = Arrays.copyOfRange(conditions, 1, conditions.length);
        }
        return this;
    }

    /** Column order, e.g. "id desc". */
    public ClusterQuery order(String column) {
        order = column;
        return this;
    }

    public ClusterQuery limit(int value) {
        limit = value;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return DataSupport.query(modelClass, this);
    }

    public int count(Class<?> modelClass) {
        return DataSupport.count(modelClass, this);
    }
}
