// Stand-in for Firebase's DataSnapshot: a copy of one node of the in-process database, read back into
// beans with Gson (by public field name).
package com.google.firebase.database;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String nodeKey;
    private final Object nodeValue;
    private final DatabaseReference nodeRef;

    DataSnapshot(String key, Object value, DatabaseReference ref) {
        this.nodeKey = key;
        this.nodeValue = value;
        this.nodeRef = ref;
    }

    public boolean exists() {
        return nodeValue != null;
    }

    public String getKey() {
        return nodeKey;
    }

    public DatabaseReference getRef() {
        return nodeRef;
    }

    /** The plain value: String, Long, Double, Boolean, Map or List; null when absent. */
    public Object getValue() {
        return nodeValue;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> type) {
        // The mapping uses Gson by field name, so getter/setter properties and Firebase
        // annotations such as @PropertyName are not applied, unlike Firebase's own mapper.
        return (T) FirebaseDatabase.fromPlain(nodeValue, type);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(GenericTypeIndicator<T> indicator) {
        Type type = ((ParameterizedType) indicator.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        return (T) FirebaseDatabase.fromPlain(nodeValue, type);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> out = new ArrayList<>();
        // Children come in the stored map's insertion order, not sorted by key as Firebase's own
        // snapshots return them.
        if (nodeValue instanceof Map) {
            for (Map.Entry<?, ?> en : ((Map<?, ?>) nodeValue).entrySet()) {
                String k = String.valueOf(en.getKey());
                out.add(new DataSnapshot(k, en.getValue(), nodeRef.child(k)));
            }
        } else if (nodeValue instanceof List) {
            List<?> list = (List<?>) nodeValue;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) != null) out.add(new DataSnapshot(String.valueOf(i), list.get(i), nodeRef.child(String.valueOf(i))));
            }
        }
        return out;
    }
}
