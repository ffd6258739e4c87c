/*
 * Stand-in for the Firebase Realtime Database's Query (see FirebaseDatabase): a path, optionally
 * limited to its last children in key order.
 */
package com.google.firebase.database;

import java.util.Map;
import java.util.TreeMap;

public class Query {
    final FirebaseDatabase database;
    final String path;
    private final int limit;

    Query(FirebaseDatabase database, String path, int limit) {
        this.database = database;
        this.path = path;
        this.limit = limit;
    }

    /**
     * Here a limit of zero or below means no limit, whereas Firebase rejects a limit that is not
     * positive.
     */
    public Query limitToLast(int limit) {
        return new Query(database, path, limit);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(this, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(path, listener);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.deliver(this, listener);
    }

    DataSnapshot snapshot() {
        Object value = database.get(path);
        if (limit > 0 && value instanceof TreeMap) {
            TreeMap<String, Object> last = new TreeMap<>();
            for (Map.Entry<String, Object> entry : ((TreeMap<String, Object>) value).descendingMap().entrySet()) {
                if (last.size() == limit) {
                    break;
                }
                last.put(entry.getKey(), entry.getValue());
            }
            value = last;
        }
        return new DataSnapshot(value);
    }
}
