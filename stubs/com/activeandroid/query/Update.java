// Small stand-in for the ActiveAndroid library, written from this app's callers: starts an UPDATE.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Update {
    final Class<? extends Model> type;

    public Update(Class<? extends Model> type) {
        this.type = type;
    }

    /** set is the SET list with "?" marks, e.g. "is_processed = ?". */
    public Set set(String set, Object... args) {
        return new Set(this, set, args);
    }
}
