// Stand-in for Firebase's DatabaseReference: a location in the in-process database tree that can be
// written (beans are stored through Gson as plain maps, null removes) and read like any Query.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase base, List<String> segs) {
        super(base, segs, null, null);
    }

    /** A reference below this one; the path may contain '/'. */
    public DatabaseReference child(String path) {
        return new DatabaseReference(base, join(segs, path));
    }

    public Task<Void> setValue(Object value) {
        try {
            base.write(segs, value);
            return Tasks.forResult(null);
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public void keepSynced(boolean keepSynced) {
    }

    @Override
    public DatabaseReference getRef() {
        return this;
    }

    public String getKey() {
        return segs.isEmpty() ? null : segs.get(segs.size() - 1);
    }

    @Override
    public String toString() {
        return "/" + String.join("/", segs);
    }
}
