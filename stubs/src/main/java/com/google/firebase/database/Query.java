// Stand-in for Firebase's Query: a path in the in-process database tree, optionally narrowed by
// orderByChild(key).equalTo(value) to the children whose child `key` equals `value` (compared as text).
// Results are delivered on the main thread, one Handler post per event.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Query {
    final FirebaseDatabase base;
    final List<String> segs;
    private final String orderKey;
    private final String equalValue;

    Query(FirebaseDatabase base, List<String> segs, String orderKey, String equalValue) {
        this.base = base;
        this.segs = segs;
        this.orderKey = orderKey;
        this.equalValue = equalValue;
    }

    /**
     * Without equalTo, the query returns the whole node as it is stored; the children are not
     * reordered by this key as Firebase orders them.
     */
    public Query orderByChild(String key) {
        return new Query(base, segs, key, equalValue);
    }

    public Query equalTo(String value) {
        return new Query(base, segs, orderKey, value);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(base, segs);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        deliver(listener, currentValue());
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        base.watch(this, listener);
        return listener;
    }

    /**
     * Drops this listener from every query it was added to, not only from this one as Firebase
     * does.
     */
    public void removeEventListener(ValueEventListener listener) {
        base.unwatch(listener);
    }

    List<String> path() {
        return segs;
    }

    /** The value this query sees now: the node itself, or the matching children keyed by their keys. */
    Object currentValue() {
        Object node = base.read(segs);
        if (orderKey == null || equalValue == null || node == null) return node;
        Map<String, Object> matches = new TreeMap<>();
        if (node instanceof Map) {
            for (Map.Entry<?, ?> en : ((Map<?, ?>) node).entrySet()) keepIfMatches(matches, String.valueOf(en.getKey()), en.getValue());
        } else if (node instanceof List) {
            List<?> list = (List<?>) node;
            for (int i = 0; i < list.size(); i++) keepIfMatches(matches, String.valueOf(i), list.get(i));
        }
        return matches.isEmpty() ? null : matches;
    }

    private void keepIfMatches(Map<String, Object> matches, String key, Object child) {
        if (child instanceof Map && equalValue.equals(String.valueOf(((Map<?, ?>) child).get(orderKey)))) {
            matches.put(key, child);
        }
    }

    void deliver(final ValueEventListener listener, Object value) {
        final DataSnapshot snapshot = new DataSnapshot(segs.isEmpty() ? null : segs.get(segs.size() - 1), value, getRef());
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(snapshot));
    }

    static List<String> join(List<String> segs, String path) {
        List<String> out = new ArrayList<>(segs);
        for (String s : path.split("/")) if (!s.isEmpty()) out.add(s);
        return out;
    }
}
