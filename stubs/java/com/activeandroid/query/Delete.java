// Stand-in for ActiveAndroid (no registry serves it): start of a DELETE query, new Delete().from(Model.class)...
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Delete {

    public Delete() {
    }

    public From from(Class<? extends Model> table) {
        return new From(table, true);
    }
}
