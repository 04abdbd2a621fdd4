// Stand-in for Firebase's Realtime Database: a tree of values kept in this process (nested maps of
// String, Long, Double, Boolean), started from the classpath file firebase-database.json. Writes
// apply at once; value listeners hear about every change under, above or at their path.
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    static final Gson GSON = new Gson();

    private Map<String, Object> tree;
    private final List<Watch> watches = new ArrayList<>();

    /** A value listener and the last value it was given. */
    private static final class Watch {
        final Query source;
        final ValueEventListener listener;
        Object last;

        Watch(Query source, ValueEventListener listener) {
            this.source = source;
            this.listener = listener;
        }
    }

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    /** Puts the initial data back and drops all value listeners (Robolectric reuses the JVM). */
    public static void reset() {
        synchronized (INSTANCE) {
            INSTANCE.tree = loadInitialData();
            INSTANCE.watches.clear();
        }
    }

    public void setPersistenceEnabled(boolean enabled) {
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.<String>emptyList());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    // ---- tree access used by Query / DatabaseReference ----

    /** A copy of the value at the path, with array-like maps turned into lists; null when absent. */
    synchronized Object read(List<String> path) {
        Object node = root();
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return copyOut(node);
    }

    /** Stores a bean / plain value (null removes it), then tells the listeners whose value changed. */
    synchronized void write(List<String> path, Object value) {
        Object plain = value == null ? null : toPlain(GSON.toJsonTree(value));
        if (path.isEmpty()) {
            tree = plain instanceof Map ? asMap(plain) : new LinkedHashMap<String, Object>();
        } else {
            List<Map<String, Object>> parents = new ArrayList<>();
            Map<String, Object> node = root();
            for (int i = 0; i < path.size() - 1 && node != null; i++) {
                parents.add(node);
                Object next = node.get(path.get(i));
                if (!(next instanceof Map) && plain != null) {
                    next = new LinkedHashMap<String, Object>();
                    node.put(path.get(i), next);
                }
                node = next instanceof Map ? asMap(next) : null;
            }
            if (node != null) {
                parents.add(node);
                String last = path.get(path.size() - 1);
                if (plain == null) node.remove(last); else node.put(last, plain);
                for (int i = parents.size() - 1; i > 0 && parents.get(i).isEmpty(); i--) {
                    parents.get(i - 1).remove(path.get(i - 1)); // Firebase keeps no empty nodes
                }
            }
        }
        for (Watch w : watches) {
            List<String> p = w.source.path();
            if (!startsWith(p, path) && !startsWith(path, p)) continue;
            Object now = w.source.currentValue();
            if (!Objects.equals(now, w.last)) {
                w.last = now;
                w.source.deliver(w.listener, now);
            }
        }
    }

    synchronized void watch(Query source, ValueEventListener listener) {
        Watch w = new Watch(source, listener);
        w.last = source.currentValue();
        watches.add(w);
        source.deliver(listener, w.last);
    }

    synchronized void unwatch(ValueEventListener listener) {
        watches.removeIf(w -> w.listener == listener);
    }

    static Object fromPlain(Object plain, Type type) {
        return plain == null ? null : GSON.fromJson(GSON.toJsonTree(plain), type);
    }

    // ---- helpers ----

    private Map<String, Object> root() {
        if (tree == null) tree = loadInitialData();
        return tree;
    }

    private static Map<String, Object> loadInitialData() {
        try (InputStream in = FirebaseDatabase.class.getResourceAsStream("/firebase-database.json")) {
            if (in == null) return new LinkedHashMap<>();
            Object plain = toPlain(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)));
            return plain instanceof Map ? asMap(plain) : new LinkedHashMap<String, Object>();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read firebase-database.json", e);
        }
    }

    /** JSON → maps of String/Long/Double/Boolean; arrays become maps keyed "0","1",…; empty nodes vanish. */
    private static Object toPlain(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        if (e.isJsonPrimitive()) {
            JsonPrimitive p = e.getAsJsonPrimitive();
            if (p.isBoolean()) return p.getAsBoolean();
            if (p.isString()) return p.getAsString();
            return number(p.getAsNumber());
        }
        Map<String, Object> map = new LinkedHashMap<>();
        if (e.isJsonArray()) {
            for (int i = 0; i < e.getAsJsonArray().size(); i++) {
                Object v = toPlain(e.getAsJsonArray().get(i));
                if (v != null) map.put(String.valueOf(i), v);
            }
        } else {
            for (Map.Entry<String, JsonElement> en : ((JsonObject) e).entrySet()) {
                Object v = toPlain(en.getValue());
                if (v != null) map.put(en.getKey(), v);
            }
        }
        return map.isEmpty() ? null : map;
    }

    /** Whole numbers as Long, others as Double, as Firebase returns them. */
    private static Object number(Number n) {
        try {
            BigDecimal d = new BigDecimal(n.toString());
            if (d.signum() == 0 || d.stripTrailingZeros().scale() <= 0) return d.longValueExact();
            return d.doubleValue();
        } catch (ArithmeticException | NumberFormatException ex) {
            return n.doubleValue();
        }
    }

    /** Deep copy; a map whose keys are array indexes (over half the slots used) comes out as a list. */
    private static Object copyOut(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> map = asMap(node);
        int max = -1;
        for (String k : map.keySet()) {
            if (!k.matches("0|[1-9][0-9]{0,8}")) { max = Integer.MAX_VALUE; break; }
            max = Math.max(max, Integer.parseInt(k));
        }
        if (max >= 0 && max < 2 * map.size()) {
            List<Object> list = new ArrayList<>(Collections.nCopies(max + 1, null));
            for (Map.Entry<String, Object> en : map.entrySet()) list.set(Integer.parseInt(en.getKey()), copyOut(en.getValue()));
            return list;
        }
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> en : map.entrySet()) out.put(en.getKey(), copyOut(en.getValue()));
        return out;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object o) {
        return (Map<String, Object>) o;
    }

    private static boolean startsWith(List<String> full, List<String> prefix) {
        return full.size() >= prefix.size() && full.subList(0, prefix.size()).equals(prefix);
    }
}
